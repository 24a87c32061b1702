package telleRa;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class EventTableModel extends AbstractTableModel{

	public static final long serialVersionUID = -2487040781006112455L;

	public String columnNames[]={" ",
			Resources.bundle.getString("des"), Resources.bundle.getString("dir")};	

	/**
	 * Static, so every instance of this model shares one row list. Null is shown as an empty
	 * table.
	 */
	public static ArrayList<RunReportModel> rows=null;
	
	RunCrossResultDialog owner;

	public EventTableModel(RunCrossResultDialog owner) {
		super();
		this.owner=owner;	
   }  
   
   /**
    * Column 0 reports Boolean so JTable draws it as a checkbox.
    */
   public Class<?> getColumnClass(int columnIndex) {   			
       if (columnIndex == 0) {    	      
    	   return Boolean.class;
       }
       return String.class;
   }
   
   public int getColumnCount() {
       return columnNames.length;
   }
   
   public String getColumnName(int column) {
       return columnNames[column];            
   }
   
   public int getRowCount() {
       if (rows == null)                
           return 0;     
       else                 
           return rows.size();     
   }  
   
   public boolean isCellEditable(int row, int column) {
	   if (column == 2) {    		   
		   return false;      	 
       } else {    		   
           return true;    	 
       }     
   } 

   public Object getValueAt(int rowIndex, int columnIndex) {
       
       RunReportModel eventRow = null;   
       
       if (rows == null) {
                  return null; 
       } else {
                              
           eventRow = (RunReportModel)rows.get(rowIndex);     
       }

       if (columnIndex == 0)     
           return eventRow.enabled;     
       else if (columnIndex == 1) 
           return eventRow.title;     
       else 
           return eventRow.displayName;    
   } 
   
   public void setValueAt(Object value, int rowIndex, int columnIndex) { 
	   RunReportModel eventRow = (RunReportModel) rows.get(rowIndex);

      if (columnIndex == 0){
         // The edit value is ignored and the flag is toggled, so each checkbox edit must arrive
         // exactly once.
         eventRow.enabled=!eventRow.enabled;         
      } else {
         eventRow.title = (String) value;
      }
      // Every edit marks the owner as having unsaved changes.
      owner.changed=true;
      fireTableCellUpdated(rowIndex, columnIndex);  
   }

   /**
    * Call these only after the row list has already changed at index, so the table reads the new
    * state.
    */
   public void notifyInserted(int index) {
       fireTableRowsInserted(index, index);
   }
   
   public void notifyDeleted(int index) {
       fireTableRowsDeleted(index, index);
   }
   
   public void notifyUpdated(int index) {
       fireTableRowsUpdated(index, index);
   }
}
