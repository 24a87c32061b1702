package telleRa;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Colors time cells red when they exceed the threshold, given in milliseconds.
 */
public class ThresholdCellRendererBuildB extends DefaultTableCellRenderer
{
	int threshold = 5000;
	public ThresholdCellRendererBuildB(int threshold)
    {			
		this.threshold = threshold;
    }
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{	
		// The same label instance renders every cell, so icon and border are cleared before each
		// use.
		this.setIcon(null);
		this.setBorder(null);
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		if(column == 0 || column == 2)
		{
			this.setHorizontalAlignment(JLabel.LEFT);
			this.setForeground(Color.BLACK);
		}
		else if(column == 6 || column == 7)
		{
			// column 7 is shown in seconds, the threshold is in milliseconds
			double d = Double.valueOf(String.valueOf(table.getValueAt(row, 7)))*1000;
			if(d > threshold)				
				this.setForeground(Color.RED);
			else
				this.setForeground(Color.BLACK);
		}
		else if(column == 9)
			this.setHorizontalAlignment(JLabel.RIGHT);
		
		return this;
	}
}
