/*
 * Right-aligns cell text and clears the icon and border before default rendering, because the same
 * renderer instance is returned for every cell.
 */
package telleRa;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class RightAlignedCellRenderer
extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        this.setIcon(null);
        this.setBorder(null);
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // 4 is SwingConstants.RIGHT.
        this.setHorizontalAlignment(4);
        return this;
    }
}
