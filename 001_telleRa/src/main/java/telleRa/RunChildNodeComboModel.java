package telleRa;

import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Build B's chart combo model of ChartPairDialog: the charts of one group of the analyser's monitor
 * tree (ScatterPanel). The list entries are the nodes' user objects, the selection a String.
 */
public class RunChildNodeComboModel extends AbstractListModel implements ComboBoxModel {
    public static final long serialVersionUID = 1L;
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
     * Rebuilds the list from the groups under template.rootNode, up to the first merge group (id
     * 1000 or more, other than 5000 and 5001): the charts of the group named key, except the
     * current chart and media charts (id 93).
     */
    public void populate(String key, RunStatisticsTree template) {
        nodes.clear();
        ResourceNode node = (ResourceNode) template.rootNode.getNextNode();
        while (node != null && (node.id < 1000 || node.id == 5001 || node.id == 5000)) {
            if (((String) node.getUserObject()).equals(key)) {
                ResourceNode child = (ResourceNode) node.getNextNode();
                while (child != null) {
                    if (child != RunStatisticsTree.lastNode && child.id != 93)
                        nodes.add(child);
                    child = (ResourceNode) child.getNextSibling();
                }
            }
            node = (ResourceNode) node.getNextSibling();
        }
    }
}
