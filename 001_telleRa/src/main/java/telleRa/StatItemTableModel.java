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
	
	public ArrayList<Statistic> items = new ArrayList<Statistic>();
	
	//column headers defined as parameter in table
	public static String[] plainColumns = {Resources.bundle.getString("name"),
		Resources.bundle.getString("total"),Resources.bundle.getString("max"),
		Resources.bundle.getString("min"),Resources.bundle.getString("ave"),
		Resources.bundle.getString("last"),Resources.bundle.getString("show")};
	
	public static String[] percentColumns = {Resources.bundle.getString("name"),
		Resources.bundle.getString("total"),Resources.bundle.getString("max"),
		Resources.bundle.getString("min"),Resources.bundle.getString("ave"),
		Resources.bundle.getString("last"),"50%/90%/95%/99%",Resources.bundle.getString("show")}; 
	
	public String[] columns = null;
	//true for main statistics table, show check box or not
	boolean main = true;
	//for sorters entry, not main statistics table
	RealtimeChart sortHandler = null;
	
	//number format for double and float
	public static DecimalFormat formatter = new DecimalFormat("0.###");
	//number format with three fixed decimals
	public static DecimalFormat preciseFormatter = new DecimalFormat("0.000");
	
	//for sorters entry, the fifth column becomes the show check box
	public StatItemTableModel(boolean main, RealtimeChart sorter) {
		this.main = main;
		if (main == false) {
			// plainColumns and percentColumns are static, so this header change is seen by every
			// instance, including main tables created later.
			plainColumns[5] = Resources.bundle.getString("show");
			percentColumns[5] = Resources.bundle.getString("show");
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
			if (itemCount > 1 && r < itemCount && c == 5) {
				return true;
			}
			return false;
		}
		if (itemCount > 1 && r < itemCount && c == columns.length - 1) {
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
			Statistic item =   items.get(row);
			if(item == null)
				return null;
			
			if(col == 0){ //get name
				String addedOn = "";
				try{

					// The series type picks the suffix added to the label. Any exception in this
					// lookup is swallowed, leaving only the plain label.
					int type = RunStatisticsTree.series[RunStatisticsTree.tickCount].node.id;
					if(type == 5)
					{
						addedOn = " ["+Resources.bundle.getString("timeMill")+"]";
					}
					else if(type == 12)
					{
						addedOn = Resources.bundle.getString("transactionTime")+" ["+Resources.bundle.getString("timeMill")+"]";
					}
					else if(type == 13)
					{
						addedOn = Resources.bundle.getString("transStd");
					}
					else if(type == 14)
					{
						addedOn = Resources.bundle.getString("transactionSuccess_s");
					}
					else if(type == 15)
					{
						addedOn = Resources.bundle.getString("transactionFailed_s");
					}

					else{
						if(item.scaled)
							addedOn = " [Mb]";
						else
							addedOn = "";
					}
					
				}catch(Exception e){}
				return item.label + addedOn;
			}
			else if(col == 1){ //get value
				if(item.seconds == true){
					return "/";
				}
				// Values with scaled set are divided by 128, so a total of 256 shows as "2".
				if(item.scaled == true) 
					return formatter.format(item.sum*1.0d/128d);
				else
					return formatter.format(item.sum);
			}
			else if(col == 2){ // get max
				// Seconds rows with a positive sampleMax show the group value first and the item
				// value in brackets, e.g. "12.500 [3.000]".
				if(item.seconds == true && item.sampleMax > 0){
					return preciseFormatter.format(item.sampleMax) + " [" + preciseFormatter.format(item.max)+ "]";
				}
				
				// Reading this cell also raises the max of the current series, so the peak only
				// tracks rows that have been rendered.
				if(Statistic.multiResolution){
					if (item.max > RunStatisticsTree.series[RunStatisticsTree.tickCount].max) {
						RunStatisticsTree.series[RunStatisticsTree.tickCount].max = item.max;
					}
				}
								
				return formatter.format(item.max);
			}
			else if(col == 3){ // get min
				if(item.seconds == true && item.sampleMax > 0){
					// The bracketed item minimum uses the same 1147483 cutoff as the plain branch
					// below.
					return preciseFormatter.format(item.sampleMin) + " [" + preciseFormatter.format(item.min > 1147483d ? 0d : item.min)  + "]";
				}
				
				//very large minimum is shown as 0
				if(item.min > 1147483d)
					return "0";
				else
					return formatter.format(item.min); 
			}
			else if(col == 4){ // get average
				if(item.seconds == true && item.sampleMax > 0){
					return ByteFileUtil.formatNumber(item.sampleAverage ) + " [" + ByteFileUtil.formatNumber(item.average) + "]" ;
				}
				// For these two labels the average is divided by 1000, so 2500 shows as "2.500".
				if(Resources.bundle.getString("wholeTranStd").equals(item.label)||Resources.bundle.getString("connectionTime").equals(item.label))
					return preciseFormatter.format(1.0d* item.average/(1000d));
				
				if(item.scaled == true)
					return preciseFormatter.format(1.0d*item.average/128d);
				else
					return preciseFormatter.format(item.average);
			}
			else if(col == 5){ // get current
				// Column 5 holds the last value in the main table. In a sorter table it is the
				// check box, checked when sampleAccum is not negative.
				if(main == true){
					if(item.scaled == true)
						return formatter.format(1.0d* item.current/128d);
					else if(item.seconds == true)
						return ByteFileUtil.formatNumber((long)item.current);
					else
						return String.valueOf(item.current);
				}
				else
					return item.sampleAccum >= 0;
			}
			else if (col == 6 && columns == percentColumns) {
				return item.buildReport(null,false);
			}
			else if(col == columns.length - 1){ //get whether checked
				// The box shows the inverse of reported: a reported item is shown unchecked.
				if(main == true)
					return !item.reported;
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
		Statistic item =  items.get(row);
		if(item == null)
			return;
		
		// A sorter table always uses its own handler. In the main table it is replaced below by
		// the sorter for the current series.
		RealtimeChart sorts = sortHandler;

		double max = 0d;
		if(main == true)
		{
			// Series index 0..3 maps to the sorters in reverse order (0 to fourth, 3 to first),
			// using the detailed variant when MenuActionListener.switchFlag is set. Any other index keeps
			// sortHandler.
			if(RunStatisticsTree.tickCount == 0){
				if(MenuActionListener.switchFlag == true)
					sorts = LicenseChecker.currentShell.upperChart1;
				else
					sorts = LicenseChecker.currentShell.upperChart2;
			}
			else if(RunStatisticsTree.tickCount == 1){
				if(MenuActionListener.switchFlag == true)
					sorts = LicenseChecker.currentShell.lowerChart1;
				else
					sorts =LicenseChecker.currentShell.lowerChart2;
			}
			else if(RunStatisticsTree.tickCount == 2){
				if(MenuActionListener.switchFlag == true)
					sorts = LicenseChecker.currentShell.detailUp1;
				else
					sorts = LicenseChecker.currentShell.detailUp2;
			}
			else if(RunStatisticsTree.tickCount == 3){
				if(MenuActionListener.switchFlag == true)
					sorts = LicenseChecker.currentShell.detailDown1;
				else
					sorts = LicenseChecker.currentShell.detailDown2;
			}
			
			// The flag is flipped before select/deselect so the handler call matches the new
			// state.
			item.reported = !item.reported;
			if(item.reported == true){
				sorts.removeSeriesFromAxis(item.rawSeries, row);
			}
			else
			{
				sorts.addSeriesToAxis(item.rawSeries, row);
			}
			
			//search for max value in all
			for(int i = 0; i < itemCount; i++)
			{
				Statistic ci =   items.get(i);
				if(ci.reported == true)
					continue;
				if(ci.max > max)//set as selected, not considered
				{
					max = ci.max;
				}
			}
			
		}
		else{
			// sampleAccum toggles between -1 and 1, where -1 means selected. Any other starting value
			// becomes -1.
			item.sampleAccum = (item.sampleAccum == -1)?1:-1;
			if(item.sampleAccum == -1){
				sortHandler.removeSeriesFromAxis(item.rawSeries, row);
			}
			else {
				sortHandler.addSeriesToAxis(item.rawSeries, row);
			}
			// Only the periodTotal of items not marked -1 count toward max.
			for(int j = 0; j < itemCount; j++)
			{
				Statistic ci =  items.get(j);
				if(ci.sampleAccum != -1)//considered as not selected
				{
					if(ci.periodTotal > max)
						max = ci.periodTotal;
				}
			}
		}
		
		// Called after the scan so the sorter receives the maximum of the remaining items.
		sorts.updateRange(max);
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
