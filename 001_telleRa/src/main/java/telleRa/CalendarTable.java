package telleRa;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Day grid of CalendarDialog: one cell is selected at a time.
 */
public class CalendarTable extends JTable {
	public static final long serialVersionUID = -2487040781006112460L;

	public CalendarTable() {
		setCellSelectionEnabled(true);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getTableHeader().setReorderingAllowed(false);
		setRowHeight(29);
	}
}
