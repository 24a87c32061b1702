package telleRa;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

//customized cell renderer in the result table
public class ResultCellRenderer extends DefaultTableCellRenderer {    
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)  {
		// One renderer component is reused for every cell, so the icon and border from the
		// previous cell are cleared first.
		setIcon(null);

		setBorder(null);
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Build B's media table (MediaRecordTableModel) keeps its mode flag and thresholds apart from build A's.
		boolean buildB = table.getModel() instanceof MediaRecordTableModel;
		boolean shortWindows = buildB ? Statistic.multiResolution : StatsRecorder.useShortWindows;
		float[] values = buildB ? MediaRecordTableModel.current.values : StatTableModel.current.values;
		
		// select an icon for the cell text
    	if (!shortWindows && column == 5) { 
    		if ((Integer) value == 1) {
    			setIcon(Resources.redIcon);
    		}
    		else {
    			setIcon(Resources.greenIcon);
    		}
    		setText("");
    	}
    	else if (value != null) {
    		// With the flag set, column 5 compares against threshold 0 and column 6 against 1;
    		// otherwise columns 8-10 share threshold 0, 11-13 threshold 1. Values at or below the
    		// threshold get greenIcon.
    		if (column > (shortWindows ? 4 : 7)) {
        		if (shortWindows) {
        			if (Float.valueOf((String) value) <=  values[column - 5]) {
                		setIcon(Resources.greenIcon);
            		}
        			else{
                		setIcon(Resources.redIcon);
            		}    			
        		}
        		else {
        			if (Float.valueOf((String) value) <=  values[(column - 8) / 3]) {
                		setIcon(Resources.greenIcon);
            		}
        			else{
                		setIcon(Resources.redIcon);
            		}
        		}
    		}
    	}
		return this; 
	}
	 
}
