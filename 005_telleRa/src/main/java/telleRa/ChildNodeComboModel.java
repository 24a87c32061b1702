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
     * Rebuilds the list from siblings after template._$36. The walk stops at the first sibling
     * whose _$6 is 1000 or more, other than 5000 and 5001. For each sibling matching key, it
     * collects the node that follows it and that node's siblings, except _$32 and any node whose
     * _$6 is 93.
     */
    public void populate(String key, StatisticsTree template) {
        nodes.clear();
        ResourceNode node = (ResourceNode) template.rootNode.getNextNode();
        while (node != null && (node._$6 < 1000 || node._$6 == 5001 || node._$6 == 5000)) {
            if (((String) node.getUserObject()).equals(key)) {
                ResourceNode lastChild = (ResourceNode) node.getNextNode();
                while (lastChild != null) {
                    if (lastChild != LogPanel.selectedNode && lastChild._$6 != 93)
                        nodes.add(lastChild);
                    lastChild = (ResourceNode) lastChild.getNextSibling();
                }
            }
            node = (ResourceNode) node.getNextSibling();
        }
    }
}
