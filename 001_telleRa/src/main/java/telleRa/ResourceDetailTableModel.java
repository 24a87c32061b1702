package telleRa;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only model of recorded requests for one group. Each row holds timing values; name, method
 * and similar columns come from the matching detail record.
 */
public class ResourceDetailTableModel extends AbstractTableModel{
  public static final long serialVersionUID = -2587040781010112453L;
  /**
   * The untitled first column shows the 1-based row number. The order of these names must match
   * the column indexes used in getValueAt.
   */
  public String[] columnNames = { "", Resources.bundle.getString("name"), Resources.bundle.getString("method"), Resources.bundle.getString("type"), Resources.bundle.getString("resposeCode"), Resources.bundle.getString("record"), "DNS " + Resources.bundle.getString("time"), "TCP+SSL+Send", Resources.bundle.getString("firstTime"), Resources.bundle.getString("leftData"), Resources.bundle.getString("recordDiff"), Resources.bundle.getString("recordTime"), Resources.bundle.getString("length") + " Bytes", Resources.bundle.getString("record") };

  HashMap<Integer, ResourceInfo> detailMap;
  public ArrayList<TranRecord> rows = null;
  int groupId;

  /**
   * paramInt1 is only the initial capacity of rows. paramInt2 picks the group searched when a
   * detail is missing from detailMap.
   */
  public ResourceDetailTableModel(HashMap<Integer, ResourceInfo> paramHashMap, int paramInt1, int paramInt2) {
    this.detailMap = paramHashMap;
    this.groupId = paramInt2;
    this.rows = new ArrayList(paramInt1);
  }

  public Class getColumnClass(int paramInt)
  {
    // Column 7 is declared String although it falls in the 6-and-above range, because it returns
    // "0" or text with a "+ " prefix.
    if (paramInt == 7)
      return String.class;
    if ((paramInt == 0) || (paramInt >= 6)) {
      return Integer.class;
    }
    return String.class;
  }

  public int getColumnCount() {
    return this.columnNames.length;
  }

  public String getColumnName(int paramInt) {
    return this.columnNames[paramInt];
  }

  public int getRowCount() {
    return this.rows == null ? 0 : this.rows.size();
  }

  public boolean isCellEditable(int paramInt1, int paramInt2) {
    return false;
  }

  /**
   * Looks up the detail by the row's okCount id, first in detailMap and then in the shared map for
   * groupId.
   */
  public ResourceInfo getDetailAt(int paramInt) {
    ResourceInfo detail = (ResourceInfo)this.detailMap.get(Integer.valueOf(((TranRecord)this.rows.get(paramInt)).okCount));

    if (detail == null){
      detail = (ResourceInfo)MonitorState.sessionCacheById.get(this.groupId).get(Integer.valueOf(((TranRecord)this.rows.get(paramInt)).okCount));
    }

    return detail;
  }

  public Object getValueAt(int paramInt1, int paramInt2) {
    // Rows past the end give null instead of an index error.
    if (paramInt1 >= getRowCount()) {
      return null;
    }

    if (paramInt2 == 0)
      return Integer.valueOf(paramInt1 + 1);
    if ((paramInt2 <= 4 || (paramInt2 >= 10 && paramInt2 <= 13)) && getDetailAt(paramInt1) == null)
      return "";
    if (paramInt2 == 1) {
      String str = getDetailAt(paramInt1).url;
      if (str == null)
        return "";
      return ByteFileUtil.urlText(str);
    }if (paramInt2 == 2){
      ResourceInfo detail = getDetailAt(paramInt1);
      if (detail.ssl)
        return detail.title + "-HTTPs";
      return detail.title;
    }if (paramInt2 == 3)
      return RequestTableModel.httpTypeName(getDetailAt(paramInt1).category);
    if (paramInt2 == 4){
      TranRecord record = (TranRecord)this.rows.get(paramInt1);

      // websocket send information
      if (getDetailAt(paramInt1).depth == 100000000){
        return Resources.bundle.getString("websocketSend") + record.name;
      }

      // Status text is shown only for row kinds 0 and 1. A level above 1 goes through a formatter
      // instead, and a stored "99" is shown blank.
      if ((record.errorCount == 0) || (record.errorCount == 1)){
        if (record.level > 1) {
          return LogResultTableModel.failText(record.level, null);
        }
        if((record.name != null)&&(record.name.equals("99"))) return "";

        return record.name == null ? "" : record.name;
      }

      return "";
    }if (paramInt2 == 5){
      // Row ids above 10000 are shown as embedded, with no detail lookup.
      if (((TranRecord)this.rows.get(paramInt1)).okCount > 10000) {
        return Resources.bundle.getString("embedded");
      }
      ResourceInfo detail = getDetailAt(paramInt1);
      String str = detail == null ? null : detail.name;
      // A stored "0" is displayed as the text "null".
      if ((str != null) && (str.equals("0"))){
        return "null";
      }

      return str == null ? "" : str;
    }
    if (paramInt2 == 6)
      return ByteFileUtil.formatNumber((long)((TranRecord)this.rows.get(paramInt1)).sampleCount);
    if (paramInt2 == 7){
      TranRecord record = (TranRecord)this.rows.get(paramInt1);
      // Kinds 1, 2 and 3 show "0". When failCount is positive the value is shown as an increment, and a
      // zero or negative difference still shows "+ 0.001".
      if ((record.errorCount == 2) || (record.errorCount == 3) || (record.errorCount == 1)){
        return "0";
      }if (record.failCount > 0) {
        long l = record.minTime - record.totalTime;
        if (l <= 0L)
          return "+ 0.001";
        return "+ " + ByteFileUtil.formatNumber(l);
      }

      return ByteFileUtil.formatNumber(record.minTime - record.totalTime);
    }if (paramInt2 == 8){
      TranRecord record = (TranRecord)this.rows.get(paramInt1);
      // Kinds 10 and 3 show 0. A non-positive difference shows one unit when level is 0, and 0
      // otherwise.
      if ((record.errorCount == 10) || (record.errorCount == 3)){
        return Integer.valueOf(0);
      }
      long l = record.maxTime - record.minTime;
      if (l <= 0L){
        if (record.level == 0)
          return ByteFileUtil.formatNumber(1L);
        return Integer.valueOf(0);
      }
      return ByteFileUtil.formatNumber(l);
    }if (paramInt2 == 9){
      TranRecord record = (TranRecord)this.rows.get(paramInt1);

      long l = record.sumTime - record.maxTime;

      // Negative differences are clamped to 0.
      if (l < 0L) {
        return Integer.valueOf(0);
      }
      return ByteFileUtil.formatNumber(l);
    }if (paramInt2 == 10){
      TranRecord record = (TranRecord)this.rows.get(paramInt1);
      ResourceInfo detail = getDetailAt(paramInt1);
      // Computed only when the detail's depth is positive; a result that is not positive shows 0.
      if (detail.depth > 0){
        long l = record.sumTime - record.totalTime - detail.depth;
        if (l > 0L){
          return ByteFileUtil.formatNumber(l);
        }
      }
      return Integer.valueOf(0);
    }if (paramInt2 == 11){
      ResourceInfo detail = getDetailAt(paramInt1);
      // Websocket entries leave this cell blank.
      if(getDetailAt(paramInt1).depth == 100000000)
        return "";
      return ByteFileUtil.formatNumber((long)detail.depth);
    }if (paramInt2 == 12){
      // websocket receiver information
      if(getDetailAt(paramInt1).depth == 100000000)
        return Resources.bundle.getString("websocketRec") + ((TranRecord)this.rows.get(paramInt1)).type;
      else
        return ((TranRecord)this.rows.get(paramInt1)).type;
    }
    if (paramInt2 == 13) {
      return getDetailAt(paramInt1).port;
    }
    // Any column outside 0 to 13 returns -1.
    return Integer.valueOf(-1);
  }

  /**
   * Each of these helpers notifies listeners about exactly one row, at the given index.
   */
  public void rowInserted(int paramInt) {
    fireTableRowsInserted(paramInt, paramInt);
  }

  public void rowDeleted(int paramInt) {
    fireTableRowsDeleted(paramInt, paramInt);
  }

  public void rowUpdated(int paramInt) {
    fireTableRowsUpdated(paramInt, paramInt);
  }
}
