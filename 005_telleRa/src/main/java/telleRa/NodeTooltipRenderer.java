package telleRa;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Item table renderer of the resources panel: the tooltip of a row is the title of the monitor
 * agent's item node at that row (the table uses a NodeTableModel).
 */
public class NodeTooltipRenderer extends DefaultTableCellRenderer
{
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		JLabel renderer = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		renderer.setToolTipText((String)((ItemNode)((NodeTableModel)table.getModel()).root.getChildAt(row)).getUserObject());
		return renderer;
	}
}
