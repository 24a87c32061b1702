package telleRa;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table over rows. Column 0 is the 1-based row number; the last column is a percentage.
 */
public class MediaLossTableModel extends AbstractTableModel
{
	public static final long serialVersionUID=-2587040781010112055L;
	public DecimalFormat percentFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
	public String[] columnNames = { "",
			Resources.bundle.getString("second"),
			Resources.bundle.getString("loss"),
			Resources.bundle.getString("mediaLossHope"),
			Resources.bundle.getString("lossPercent") };
    public ArrayList<Triple> rows=null;
 
	/**
	 * Columns 0 to 3 are Integer and column 4 is Float.
	 */
	public Class getColumnClass(int c) 
	{
		if(c <= 3) 
		     return Integer.class; 
		return Float.class;
	}
	
	public int getColumnCount() 
	{
		return columnNames.length;
	}

	public String getColumnName(int c) 
	{
		return columnNames[c];
	}
	
	public int getRowCount()  
	{
		// Reports zero rows until rows is assigned.
		return rows == null? 0: rows.size();
	}
	
	public boolean isCellEditable(int row, int col) 
	{
        return false;
	}
	
	public Object getValueAt(int row, int col) 
	{
		if(col == 0)
		  return (row + 1); 
		else if(col == 1)
	      return rows.get(row).first;
        else if(col == 2)
		  return rows.get(row).second;
		else if(col == 3)
          return rows.get(row).third;
		else
		{
		  double percent = rows.get(row).second*100.0/rows.get(row).third;
		  if(Double.isNaN(percent) || Double.isInfinite(percent))
		    return (float) percent;
		  return Float.valueOf(percentFormat.format(percent));
		}
	}

	public void rowInserted(int row) 
	{
	    fireTableRowsInserted(row, row);
	}			
	
	public void rowDeleted(int row) 
	{
	    fireTableRowsDeleted(row, row);
	}

	public void rowUpdated(int row) 
	{
	    fireTableRowsUpdated(row, row);	
	}
	
}
