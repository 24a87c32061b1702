package telleRa;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Centres the days of CalendarDialog; row 0, the weekday names, is drawn as a header.
 */
public class CalendarCellRenderer extends DefaultTableCellRenderer {
	public static final long serialVersionUID = -2487040781006112461L;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected && row > 0, hasFocus && row > 0, row, column);
		setHorizontalAlignment(SwingConstants.CENTER);
		if (row == 0) {
			setBackground(Color.LIGHT_GRAY);
		} else if (!isSelected) {
			setBackground(Color.WHITE);
		}
		return this;
	}
}
