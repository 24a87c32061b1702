/*
 * Read-only Swing table model that shows two string columns over a caller-supplied list of
 * two-element arrays. Callers change that shared list directly, then call the row notification
 * methods so attached tables refresh.
 */
package telleRa;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class IpRangeTableModel extends AbstractTableModel {

  public String columnNames[] = {Resources.bundle.getString("startIP"), Resources.bundle.getString("endIP")};
  public ArrayList<String []> rows;

  /**
   * Pads the given list in place with empty two-slot rows up to defaultRowCount; e.g. 3 rows with
   * a default of 10 gains 7.
   */
  protected IpRangeTableModel(ArrayList<String []> list, int defaultRowCount) {
    this.rows = list;
    int cur = this.rows.size();
    while (cur < defaultRowCount) {
      String [] string = new String[2];
      this.rows.add(string);
      cur++;
    }
    
  }

  @Override
  public Class<String> getColumnClass(int columnIndex) {
    return String.class;
  }

  @Override
  public int getColumnCount() {
    return columnNames.length;
  }

  @Override
  public String getColumnName(int column) {
    return columnNames[column];
  }

  @Override
  public int getRowCount() {
    return rows.size();
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return false;
  }

  @Override
  public String getValueAt(int rowIndex, int columnIndex) {
    // Padded rows hold nulls, so their cells return null.
    String [] row = rows.get(rowIndex);
    return row[columnIndex];
  }
  
  /**
   * Only notifies listeners; the row must already be in the list at index.
   */
  public void rowInserted(int index) {
    fireTableRowsInserted(index, index);
  }
  
  public void rowDeleted(int index) {
    fireTableRowsDeleted(index, index);    
  }
  
  public void rowUpdated(int row) {
    fireTableRowsUpdated(row, row);
  }
  
  public static final long serialVersionUID = -2487040781010112455L;

}
