/*
 * Table cell renderer that left-aligns columns 0 and 2 and right-aligns column 9. It paints
 * columns 6 and 7 red when column 7's value, read as seconds, exceeds a threshold in milliseconds.
 */
package telleRa;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ThresholdCellRenderer extends DefaultTableCellRenderer {
    int threshold = 5000;

    public ThresholdCellRenderer(int ms) {
        threshold = ms;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {

        // One renderer instance draws every cell, so the icon and border are reset before the
        // default renderer fills in the value.
        setIcon(null);
        setBorder(null);

        super.getTableCellRendererComponent(table, value, isSelected,
                hasFocus, row, column);

        if (column == 0 || column == 2) {
            setHorizontalAlignment(SwingConstants.LEFT);
            setForeground(Color.BLACK);
        } else if (column == 6 || column == 7) {
            // Both columns use column 7's value, so they turn red together. For example, "6.2"
            // gives 6200, which is above a 5000 threshold, so the cell is red.
            double delay = Double.valueOf(String.valueOf(table.getValueAt(row, 7))) * 1000;
            if (delay > threshold)
                setForeground(Color.RED);
            else
                setForeground(Color.BLACK);
        } else if (column == 9)
            setHorizontalAlignment(SwingConstants.RIGHT);

        return this;
    }
}
