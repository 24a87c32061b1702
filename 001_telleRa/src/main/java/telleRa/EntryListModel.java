/*
 * Swing list model that ignores its own storage and exposes the labels of CipherSuiteTable.suites,
 * read on each call.
 */
package telleRa;

import javax.swing.DefaultListModel;

public class EntryListModel extends DefaultListModel {

	public static final long serialVersionUID = -2487444781006112455L;

	public int getSize() {
		return CipherSuiteTable.suites.size();
	}

	public String getElementAt(int index) {
		return CipherSuiteTable.suites.get(index).label;
	}
}
