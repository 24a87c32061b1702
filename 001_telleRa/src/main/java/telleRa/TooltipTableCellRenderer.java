package telleRa;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TooltipTableCellRenderer extends DefaultTableCellRenderer
{
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		JLabel renderer = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The tooltip is the user object of the model's child at the same index. The table must
		// use an MonitorResourceTableModel model, and the child's user object must be a String. The view
		// row is used directly as the child index.
		renderer.setToolTipText((String)((MonitorResourceNode)((MonitorResourceTableModel)table.getModel()).root.getChildAt(row)).getUserObject());
		return renderer;
	}
}
