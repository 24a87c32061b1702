package telleRa;

import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;

// a customized model for combo box backed by a list of strings
public class StringListComboModel extends DefaultComboBoxModel {
	public static final long serialVersionUID = -2487444781006112456L;
	ArrayList<String> items;  
	
	/**
	 * Size and elements are read straight from this list, not from the superclass's own storage.
	 */
	public StringListComboModel(ArrayList<String> items) {
		this.items = items;
	}

	public int getSize() {
		return (items.size());  
	}
 
	public String getElementAt(int index) {
		return (items.get(index));
	} 
}
