/*
 * Holds four string columns and maps a column index to one of them.
 */
package telleRa;

public class StringTable {

	public String[] zeroRows, oneRows, twoRows, fourRows;

	public void clear() {
		zeroRows = oneRows = twoRows = fourRows = null;
	}

	/**
	 * Indexes 0 and 1 map to their namesakes, 4 to fourRows and 5 to twoRows; any other index
	 * gives a one-entry "Total" array when oneRows is set, otherwise null.
	 */
	public String[] getColumn(int idx) {
		if (idx == 0)
			return zeroRows;
		if (idx == 1)
			return oneRows;
		if (idx == 4)
			return fourRows;
		if (idx == 5)
			return twoRows;
		return oneRows == null ? null : new String[] { "Total" };
	}

}
