package telleRa;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Icons of build B's task tree. A node that cannot run gets the error icon, checked set and the
 * reason in tag, which the tree shows as its tooltip.
 */
public class RunTaskTreeRenderer extends DefaultTreeCellRenderer {

	public static final long serialVersionUID = 1L;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		SettingNode node = (SettingNode) value;
		node.checked = false;
		if (row < 0) return this;

		if (leaf && node.data != null) {
			boolean connected = false;
			AgentLink agent = node.data;
			if (agent.host != null && agent.host.length() > 0) {
				connected = agent.isConnected();
			}
			if (connected) {
				ProjectData script = ((SettingNode) node.getParent()).info;
				if (!script.enabled && node.stats == null
						|| ControlToolBar.sourceIpMode > 0 && agent.entryCount == 0
						|| ControlToolBar.sourceIpMode != 2 && script.minLevel == 5) {
					this.setIcon(Resources.errorIcon);
					node.checked = true;
					if (ControlToolBar.sourceIpMode > 0 && agent.entryCount == 0) node.tag = Resources.bundle.getString("nosrcIP");
					else if (!script.enabled && node.stats == null) node.tag = Resources.bundle.getString("nomodel");
					else node.tag = Resources.bundle.getString("noipspoof");
				} else this.setIcon(Resources.connectIcon);
			} else {
				this.setIcon(Resources.disconnectIcon);
				node.checked = true;
				node.tag = Resources.bundle.getString("noconnect");
			}
		} else if (leaf) {
			this.setIcon(Resources.errorIcon);
			node.checked = true;
			node.tag = Resources.bundle.getString("noagent");
		} else if (node.info.filePath == null || node.info.enabled && node.stats == null) {
			this.setIcon(Resources.errorIcon);
			node.checked = true;
			if (node.info.filePath == null) node.tag = Resources.bundle.getString("noscript");
			else node.tag = Resources.bundle.getString("nomodel");
		} else this.setIcon(Resources.taskIcon);

		return this;
	}
}
