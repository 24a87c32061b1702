/*
 * Draws each ResourceNode in a JTree with an icon chosen from its state. Disabled leaves turn
 * light gray. The node held in StatisticsTree.selectedNode or lastNode gets the start icon ahead
 * of every other leaf rule. Nodes with id 5000 or 90 show a connected or disconnected icon based
 * on their link state, other leaves show red when selected, and other inner nodes show the new
 * icon.
 */
package telleRa;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ResourceTreeRenderer extends DefaultTreeCellRenderer{
	public static final long serialVersionUID = -2487030221002112455L;

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// The superclass call sets the text, colors and default icon first; the lines after it
		// only override the foreground and the icon.
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);	
		
		ResourceNode node = (ResourceNode)value;

		if(leaf){
			if(!node.enabled) {
				setForeground(Color.LIGHT_GRAY);
			}
			if((StatisticsTree.selectedNode != null && node == StatisticsTree.selectedNode) 
				|| (StatisticsTree.lastNode != null && node == StatisticsTree.lastNode)) {
				this.setIcon(Resources.startIcon);
			}
			else if(node.id == 5000) {
				this.setIconFor5000(node);
			}
			else if(node.id == 90) {
				this.setIconFor90(node);
			}
			else if(node.selected) {
				this.setIcon(Resources.redIcon);
			}
			else{
				this.setIcon(Resources.toRightIcon);
			}
		}
		else{
			if(node.id == 5000) {
				this.setIconFor5000(node);
			}
			else if(node.id == 90) {
				this.setIconFor90(node);
			}
			else
				this.setIcon(Resources.newIcon);
		}
		
		return this;
	}

	public void setIconFor5000(ResourceNode node) {
		// The cast assumes every node with id == 5000 is an MonitorAgentNode. Any other node
		// throws ClassCastException.
		MonitorAgentNode tns = (MonitorAgentNode)node;
		// A missing connection counts as disconnected, and so does a null view in setIconFor90.
		if(tns.connection != null && tns.connection.isSocketConnected()) {
			this.setIcon(Resources.connectIcon);
		}
		else
			this.setIcon(Resources.disconnectIcon);
	}
	public void setIconFor90(ResourceNode node) {
		// The same rule applies here: nodes with id == 90 must be an MediaStatsNode.
		MediaStatsNode tns = (MediaStatsNode)node;
		if(tns.view != null && tns.view.isSocketConnected()) {
			this.setIcon(Resources.connectIcon);
		}
		else
			this.setIcon(Resources.disconnectIcon);
	}
	
}
