package telleRa;

import javax.swing.DefaultListModel;

/**
 * Size and elements come only from items; a null items array reads as an empty list.
 */
public class StringItemsListModel extends DefaultListModel
{
    public static final long serialVersionUID = -2487444781006112455L;
    
    String[] items;

    public int getSize()
	{
		return items == null ? 0 : items.length;
	}


	public String getElementAt(int index)
	{
		return items[index];
	}
}
