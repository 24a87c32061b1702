package telleRa;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class StatusTreeCellRenderer extends DefaultTreeCellRenderer {

	public static final long serialVersionUID = 1L;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		TaskNode node = (TaskNode)value;
		// Cleared on every paint, so it ends true only when this pass picks a warning icon; a
		// negative row returns with it cleared.
		node.hasError = false;
		if(row < 0) return this;

		// Leaves holding an agent get connection checks; other leaves and inner nodes are checked for
		// missing parts below.
		if (leaf && node.agent != null) { //处于测试状态
			//判断连接状态
			boolean connected = false;
			AgentConnection docker = node.agent;
			// Only an agent whose host is non-empty is asked whether it is connected; otherwise the
			// leaf counts as not connected.
			if (docker != null && docker.host != null && docker.host.length()>0) {
				connected = docker.isSocketConnected();
			}
			if (connected) {
				if (!((TaskNode)node.getParent()).script.enabled && node.runConfig == null
						|| ControllerToolBar.sourceIpMode > 0 && node.agent.entryCount == 0
						|| ControllerToolBar.sourceIpMode != 2
							&& ((TaskNode)node.getParent()).script.majorVersion==5) {	
					this.setIcon(Resources.errorIcon);
					node.hasError = true;
					// The messages test the same conditions in another order, so when several
					// hold, the source-IP message wins over the model message.
					if(ControllerToolBar.sourceIpMode>0 && node.agent.entryCount==0) node.errorText = Resources.bundle.getString("nosrcIP");
					else if (!((TaskNode)node.getParent()).script.enabled && node.runConfig == null) 
						node.errorText = Resources.bundle.getString("nomodel");
					else node.errorText = Resources.bundle.getString("noipspoof");
				} else this.setIcon(Resources.connectIcon);
			} else {
				this.setIcon(Resources.disconnectIcon);
				node.hasError = true;
				node.errorText = Resources.bundle.getString("noconnect");
			}
		} else {
			if (leaf) {	//:缺少Agent
				this.setIcon(Resources.errorIcon);
				node.hasError = true;
				node.errorText = Resources.bundle.getString("noagent");
			} else if (node.script.scriptPath == null  //:缺少Script
					|| node.script.enabled && node.runConfig == null) { //:缺少模板
				this.setIcon(Resources.errorIcon);
				node.hasError = true;
				if (node.script.scriptPath == null) 
					node.errorText = Resources.bundle.getString("noscript");
				else node.errorText = Resources.bundle.getString("nomodel");
			} else this.setIcon(Resources.taskIcon);
		}
		
		return this;
	}
}
