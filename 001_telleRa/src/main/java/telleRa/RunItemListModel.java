package telleRa;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

/**
 * Build B: list model over a list owned by the caller, showing each item's agentName; list changes fire no
 * events here.
 */
public class RunItemListModel extends AbstractListModel
{
    ArrayList<AgentLink> items;
    
    public RunItemListModel(ArrayList<AgentLink> v)
    {
        super();
        items = v;
    }
    
    public Object getElementAt(int idx)
    {
        return items.get(idx).agentName;
    }
    
    public int getSize()
    {
        // A null list reads as empty, but getElementAt has no such guard.
        return items == null ? 0 : items.size();
    }
}
