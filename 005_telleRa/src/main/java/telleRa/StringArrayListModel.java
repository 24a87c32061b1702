/*
 * Serves the list's size and elements from the items array, counting a null array as empty.
 */
package telleRa;

import javax.swing.DefaultListModel;

public class StringArrayListModel extends DefaultListModel {

	public static final long serialVersionUID = -2487444781006112455L;

	String[] items;

	@Override
	public int getSize() {
		return (items == null) ? 0 : items.length;
	}

	@Override
	public String getElementAt(int i) {
		return (items[i]);
	}

}
