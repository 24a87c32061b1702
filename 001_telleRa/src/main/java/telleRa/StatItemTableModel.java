package telleRa;

import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for a statistics table. In the main table the last column is a show check box. In a
 * sorter table (main false) column 5 is the check box instead. columns must be assigned before the
 * table asks for columns or cells.
 */
public class StatItemTableModel extends AbstractTableModel {

	public static final long serialVersionUID = -2487040206006112455L;
	
	//minimum rows in table, determine row boundary as null is returned
	public static int minRows = 3;
	
	//number of items, updated in getRowCount
	int itemCount = 0;
	
	public ArrayList<StatItem> items = new ArrayList<StatItem>();
	
	//column headers defined as parameter in table
	public static String[] plainColumns = {Messages.bundle.getString("name"),
		Messages.bundle.getString("total"),Messages.bundle.getString("max"),
		Messages.bundle.getString("min"),Messages.bundle.getString("ave"),
		Messages.bundle.getString("last"),Messages.bundle.getString("show")};
	
	public static String[] percentColumns = {Messages.bundle.getString("name"),
		Messages.bundle.getString("total"),Messages.bundle.getString("max"),
		Messages.bundle.getString("min"),Messages.bundle.getString("ave"),
		Messages.bundle.getString("last"),"50%/90%/95%/99%",Messages.bundle.getString("show")}; 
	
	public String[] columns = null;
	//true for main statistics table, show check box or not
	boolean main = true;
	//for sorters entry, not main statistics table
	SortHandler sortHandler = null;
	
	//number format for double and float
	public static DecimalFormat formatter = new DecimalFormat("0.###");
	//number format with three fixed decimals
	public static DecimalFormat preciseFormatter = new DecimalFormat("0.000");
	
	//for sorters entry, the fifth column becomes the show check box
	public StatItemTableModel(boolean main, SortHandler sorter) {
		this.main = main;
		if (main == false) {
			// plainColumns and percentColumns are static, so this header change is seen by every
			// instance, including main tables created later.
			plainColumns[5] = Messages.bundle.getString("show");
			percentColumns[5] = Messages.bundle.getString("show");
			this.sortHandler = sorter;			
		}

	}	
	
	public Class<?> getColumnClass(int c) {
		if(main == false) {
			if (c == 5) {
				return Boolean.class; //show check box
			}
			return String.class;
		}
		if (c == columns.length -1) { //check box
			return Boolean.class;
		}
		return String.class;
	}
	
	
	/*****************************************************************
	 *detect number of columns
	 ****************************************************************/
	public int getColumnCount() {
		return columns.length;
	}
	
	public String getColumnName(int columnIndex) {
		return columns[columnIndex];
	}
	
	/*****************************************************************
	 *detect number of rows
	 ****************************************************************/
	// at least minRows rows are reported
	public int getRowCount() {
		if (items == null)
			return minRows;
		
		// itemCount is refreshed only here. getValueAt, isCellEditable and setValueAt all use the
		// count from the last getRowCount call.
		itemCount = items.size();	
		// Rows from itemCount up to minRows are padding, and getValueAt returns null for them.
		if (itemCount < minRows)
			return minRows;
				 
		return itemCount;
	}
	
	
	//only allow check box changed
	public boolean isCellEditable(int r, int c) {
		
		if(main == false) {
			// Check boxes can only be edited when there is more than one item.
			if (itemCount > 1 && c == 5) {
				return true;
			}
			return false;
		}
		if (itemCount > 1 && c == columns.length - 1) {
			return true;
		}
		return false;
	}
	
	/***************************************************************
	 * return value of table cells 
	 *should return null to improve performance
	 **************************************************************/
	
	public Object getValueAt(int row, int col) {
		// Rows at or beyond itemCount are padding and show blank cells.
		if(items!=null && itemCount> row){
			StatItem item =   items.get(row);
			if(item == null)
				return null;
			
			if(col == 0){ //get name
				String addedOn = "";
				try{

					// The series type picks the suffix added to the label. Any exception in this
					// lookup is swallowed, leaving only the plain label.
					int type = StatRegistry.series[StatRegistry.current].info.type;
					if(type == 5)
					{
						addedOn = " ["+Messages.bundle.getString("timeMill")+"]";
					}
					else if(type == 12)
					{
						addedOn = Messages.bundle.getString("transactionTime")+" ["+Messages.bundle.getString("timeMill")+"]";
					}
					else if(type == 13)
					{
						addedOn = Messages.bundle.getString("transStd");
					}
					else if(type == 14)
					{
						addedOn = Messages.bundle.getString("transactionSuccess_s");
					}
					else if(type == 15)
					{
						addedOn = Messages.bundle.getString("transactionFailed_s");
					}

					else{
						if(item.inMb)
							addedOn = " [Mb]";
						else
							addedOn = "";
					}
					
				}catch(Exception e){}
				return item.label + addedOn;
			}
			else if(col == 1){ //get value
				if(item.grouped == true){
					return "/";
				}
				// Values with inMb set are divided by 128, so a total of 256 shows as "2".
				if(item.inMb == true) 
					return formatter.format(item.total*1.0d/128d);
				else
					return formatter.format(item.total);
			}
			else if(col == 2){ // get max
				// Grouped rows with a positive groupMax show the group value first and the item
				// value in brackets, e.g. "12.500 [3.000]".
				if(item.grouped == true && item.groupMax > 0){
					return preciseFormatter.format(item.groupMax) + " [" + preciseFormatter.format(item.max)+ "]";
				}
				
				// Reading this cell also raises peakMax of the current series, so the peak only
				// tracks rows that have been rendered.
				if(StatItem.trackPeak){
					if (item.max > StatRegistry.series[StatRegistry.current].peakMax) {
						StatRegistry.series[StatRegistry.current].peakMax = item.max;
					}
				}
								
				return formatter.format(item.max);
			}
			else if(col == 3){ // get min
				if(item.grouped == true && item.groupMax > 0){
					// The bracketed item minimum uses the same 1147483 cutoff as the plain branch
					// below.
					return preciseFormatter.format(item.groupMin) + " [" + preciseFormatter.format(item.min > 1147483d ? 0d : item.min)  + "]";
				}
				
				//very large minimum is shown as 0
				if(item.min > 1147483d)
					return "0";
				else
					return formatter.format(item.min); 
			}
			else if(col == 4){ // get average
				if(item.grouped == true && item.groupMax > 0){
					return TimeFormat.format(item.groupAve ) + " [" + TimeFormat.format(item.ave) + "]" ;
				}
				// For these two labels the average is divided by 1000, so 2500 shows as "2.500".
				if(Messages.bundle.getString("wholeTranStd").equals(item.label)||Messages.bundle.getString("connectionTime").equals(item.label))
					return preciseFormatter.format(1.0d* item.ave/(1000d));
				
				if(item.inMb == true)
					return preciseFormatter.format(1.0d*item.ave/128d);
				else
					return preciseFormatter.format(item.ave);
			}
			else if(col == 5){ // get current
				// Column 5 holds the last value in the main table. In a sorter table it is the
				// check box, checked when sortDir is not negative.
				if(main == true){
					if(item.inMb == true)
						return formatter.format(1.0d* item.last/128d);
					else if(item.grouped == true)
						return TimeFormat.format((long)item.last);
					else
						return String.valueOf(item.last);
				}
				else
					return item.sortDir >= 0;
			}
			else if (col == 6 && columns == percentColumns) {
				return item.percentiles(null,false);
			}
			else if(col == columns.length - 1){ //get whether checked
				// The box shows the inverse of selected: a selected item is shown unchecked.
				if(main == true)
					return !item.selected;
				else return "";
			}
			return null;
		}
		return null;
	}
	
	
	/*****************************************************************
	 *set check box value
	 *****************************************************************/
	//toggles the check box of the row
	public void setValueAt(Object value, int row, int col) {
		StatItem item =  items.get(row);
		if(item == null)
			return;
		
		// A sorter table always uses its own handler. In the main table it is replaced below by
		// the sorter for the current series.
		SortHandler sorts = sortHandler;

		double max = 0d;
		if(main == true)
		{
			// Series index 0..3 maps to the sorters in reverse order (0 to fourth, 3 to first),
			// using the detailed variant when ViewOptions.detailed is set. Any other index keeps
			// sortHandler.
			if(StatRegistry.current == 0){
				if(ViewOptions.detailed == true)
					sorts = SorterHolder.sorters.fourthDetailed;
				else
					sorts = SorterHolder.sorters.fourth;
			}
			else if(StatRegistry.current == 1){
				if(ViewOptions.detailed == true)
					sorts = SorterHolder.sorters.thirdDetailed;
				else
					sorts =SorterHolder.sorters. third;
			}
			else if(StatRegistry.current == 2){
				if(ViewOptions.detailed == true)
					sorts = SorterHolder.sorters.secondDetailed;
				else
					sorts = SorterHolder.sorters.second;
			}
			else if(StatRegistry.current == 3){
				if(ViewOptions.detailed == true)
					sorts = SorterHolder.sorters.firstDetailed;
				else
					sorts = SorterHolder.sorters.first;
			}
			
			// The flag is flipped before select/deselect so the handler call matches the new
			// state.
			item.selected = !item.selected;
			if(item.selected == true){
				sorts.select(item.key, row);
			}
			else
			{
				sorts.deselect(item.key, row);
			}
			
			//search for max value in all
			for(int i = 0; i < itemCount; i++)
			{
				StatItem ci =   items.get(i);
				if(ci.selected == true)
					continue;
				if(ci.max > max)//set as selected, not considered
				{
					max = ci.max;
				}
			}
			
		}
		else{
			// sortDir toggles between -1 and 1, where -1 means selected. Any other starting value
			// becomes -1.
			item.sortDir = (item.sortDir == -1)?1:-1;
			if(item.sortDir == -1){
				sortHandler.select(item.key, row);
			}
			else {
				sortHandler.deselect(item.key, row);
			}
			// Only the peaks of items not marked -1 count toward max.
			for(int j = 0; j < itemCount; j++)
			{
				StatItem ci =  items.get(j);
				if(ci.sortDir != -1)//considered as not selected
				{
					if(ci.peak > max)
						max = ci.peak;
				}
			}
		}
		
		// Called after the scan so the sorter receives the maximum of the remaining items.
		sorts.update(max);
		fireTableCellUpdated(row,col);
	}
	
	
	//add a row into table
	public void rowInserted(int row)
	{
		fireTableRowsInserted(row, row);
	}
	
	//remove a row from table
	public void rowDeleted(int row)
	{
		fireTableRowsDeleted(row, row);
	}
	
	//update a row in table
	public void rowUpdated(int row)
	{
		fireTableRowsUpdated(row, row);
	}

}
