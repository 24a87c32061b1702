package telleRa;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

// Shows a row in red when the value in its third column starts with "e"
public class ColorCellRenderer extends DefaultTableCellRenderer{
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,int row, int col){
		setIcon(null);
		setBorder(null);
		super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,col);
		// Columns 0 and 1 take their colour from column 2 of the same row, so the whole row
		// matches.
		if((col==0 || col==1) && table.getValueAt(row, 2)!=null){
			setColorFor(table.getValueAt(row, 2));
		}else if(value!=null && col==2){
			setColorFor(value);
		}
		return this;
    }
	
	public void setColorFor(Object value){
		// The value must be a String; anything else throws ClassCastException, and a null
		// throws NullPointerException.
		String text=(String)value;
		if(text.startsWith("e")) setForeground(Color.RED);
		else setForeground(Color.BLACK);
	}
}
