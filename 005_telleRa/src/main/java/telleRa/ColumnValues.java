/*
 * Holds four optional string arrays for columns 0, 1, 4 and 5; get returns the matching array, and
 * for any other column returns a one-entry Total array once column1 is set, otherwise null.
 */
package telleRa;

public class ColumnValues {
	public String[] column0 = null;
	public String[] column1 = null;
	public String[] column5 = null;
	public String[] column4 = null;

	public void clear() {
		column0 = null;
		column1 = null;
		column5 = null;
		column4 = null;
	}

	public String[] get(int col) {
		if (col == 0) {
			return column0;
		} else if (col == 1) {
			return column1;
		} else if (col == 4) {
			return column4;
		} else if (col == 5) {
			return column5;
		}
		if (column1 == null)
			return null;
		return new String[] { "Total" };
	}
}
