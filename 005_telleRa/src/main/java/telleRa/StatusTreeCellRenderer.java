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
		node._$7 = false;
		if(row < 0) return this;

		// Leaves holding _$11 get connection checks; other leaves and inner nodes are checked for
		// missing parts below.
		if (leaf && node._$11 != null) { //处于测试状态
			//判断连接状态
			boolean connected = false;
			AgentConnection docker = node._$11;
			// Only an _$11 whose _$12 is non-empty is asked whether it is connected; otherwise the
			// leaf counts as not connected.
			if (docker != null && docker.host != null && docker.host.length()>0) {
				connected = docker._$9();
			}
			if (connected) {
				if (!((TaskNode)node.getParent())._$12._$10 && node._$9 == null
						|| ControllerToolBar._$57 > 0 && node._$11._$4 == 0
						|| ControllerToolBar._$57 != 2
							&& ((TaskNode)node.getParent())._$12._$9==5) {	
					this.setIcon(Resources.errorIcon);
					node._$7 = true;
					// The messages test the same conditions in another order, so when several
					// hold, the source-IP message wins over the model message.
					if(ControllerToolBar._$57>0 && node._$11._$4==0) node._$6 = Resources.bundle.getString("nosrcIP");
					else if (!((TaskNode)node.getParent())._$12._$10 && node._$9 == null) 
						node._$6 = Resources.bundle.getString("nomodel");
					else node._$6 = Resources.bundle.getString("noipspoof");
				} else this.setIcon(Resources.connectIcon);
			} else {
				this.setIcon(Resources.disconnectIcon);
				node._$7 = true;
				node._$6 = Resources.bundle.getString("noconnect");
			}
		} else {
			if (leaf) {	//:缺少Agent
				this.setIcon(Resources.errorIcon);
				node._$7 = true;
				node._$6 = Resources.bundle.getString("noagent");
			} else if (node._$12._$11 == null  //:缺少Script
					|| node._$12._$10 && node._$9 == null) { //:缺少模板
				this.setIcon(Resources.errorIcon);
				node._$7 = true;
				if (node._$12._$11 == null) 
					node._$6 = Resources.bundle.getString("noscript");
				else node._$6 = Resources.bundle.getString("nomodel");
			} else this.setIcon(Resources.taskIcon);
		}
		
		return this;
	}
}
