package telleRa;

import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * The list entries are the nodes' user objects. The selection is kept as a String, so a non-String
 * item throws ClassCastException.
 */
public class ChildNodeComboModel extends AbstractListModel implements ComboBoxModel {
    public ArrayList<ResourceNode> nodes = new ArrayList<ResourceNode>();
    String selectedItem = null;

    public Object getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(Object item) {
        selectedItem = (String) item;
    }

    public Object getElementAt(int index) {
        return nodes.get(index).getUserObject();
    }

    public int getSize() {
        return nodes.size();
    }

    public ResourceNode getNode(int item) {
        return nodes.get(item);
    }

    /**
     * Rebuilds the list from siblings after root, a tree's rootNode. The walk stops at the first sibling
     * whose id is 1000 or more, other than 5000 and 5001. For each sibling matching key, it
     * collects the node that follows it and that node's siblings, except current (the chart shown:
     * LogPanel.selectedNode, in build B RunStatisticsTree.lastNode) and any node whose id is 93.
     */
    public void populate(String key, ResourceNode root, ResourceNode current) {
        nodes.clear();
        ResourceNode node = (ResourceNode) root.getNextNode();
        while (node != null && (node.id < 1000 || node.id == 5001 || node.id == 5000)) {
            if (((String) node.getUserObject()).equals(key)) {
                ResourceNode lastChild = (ResourceNode) node.getNextNode();
                while (lastChild != null) {
                    if (lastChild != current && lastChild.id != 93)
                        nodes.add(lastChild);
                    lastChild = (ResourceNode) lastChild.getNextSibling();
                }
            }
            node = (ResourceNode) node.getNextSibling();
        }
    }
}
