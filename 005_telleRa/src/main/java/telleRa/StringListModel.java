package telleRa;

import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;

public class StringListModel extends DefaultComboBoxModel {
	public static final long serialVersionUID = -2487444781006112456L;

	ArrayList<String> items;

	public StringListModel(ArrayList<String> items) {
		// Keeps the caller's list itself, so later changes show in getSize and getElementAt.
		this.items = items;
	}

	public int getSize() {
		return items.size();
	}

	public String getElementAt(int index) {
		return items.get(index);
	}
}
