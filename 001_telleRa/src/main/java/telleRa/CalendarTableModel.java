package telleRa;

import javax.swing.table.DefaultTableModel;

/**
 * Day grid of CalendarDialog: row 0 holds the weekday names, the rows below the days of the
 * month. The dialog fills the cells; the user only selects them.
 */
public class CalendarTableModel extends DefaultTableModel {
	public static final long serialVersionUID = -2487040781006112459L;

	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
