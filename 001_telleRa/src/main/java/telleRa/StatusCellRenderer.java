/*
 * Renders JTable cells red when the row's status text in column 2 starts with "e", and black
 * otherwise.
 */
package telleRa;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class StatusCellRenderer extends DefaultTableCellRenderer{
	public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column) {
		// One renderer component is reused for every cell, so the icon and border are cleared
		// before the superclass configures it.
		setIcon(null);
		setBorder(null);
		
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
		// the first two columns take their colour from the status in column 2
		if(column == 0 || column == 1){
			this.setStatusColor(table.getValueAt(row, 2));
		}if(value!=null && column == 2){
			this.setStatusColor(value);
		}
		return this;
	}
	
	public void setStatusColor(Object value){
		// The cast assumes the status value is a String; any other non-null type throws
		// ClassCastException.
		if(value != null && ((String)value).startsWith("e"))
			this.setForeground(Color.RED);
		else
			this.setForeground(Color.BLACK);
	}
}
