package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;

/**
 * Filter settings live in the fields below and survive reloads and paging. Only the reload button
 * resets them.
 */
public class TableController implements ActionListener, MouseListener, KeyListener {
  public static final long serialVersionUID = -2522340791020122556L;
  ResultTablePanel owner;
  /**
   * These defaults mean no filter: the full value range and no category, search text or subject.
   * The reload button restores exactly these values.
   */
  int fromValue = 0;
  int toValue = Integer.MAX_VALUE;
  String category = null;
  int categoryIndex = 3;
  String searchText = null;
  String subject = null;
  int page = 1;
  public TableController(ResultTablePanel ui) {
    owner = ui;
  }

  public void actionPerformed(ActionEvent e) {
    if(e.getSource() == owner.bottomBar.filterButton) {
      // Neither filter nor reload does anything while ToolConfig.baseName is null.
      if(ToolConfig.baseName == null) return;
      // filter
      openFilterDialog();
    }

    if(e.getSource() == owner.bottomBar.allLogsButton) {
      if(ToolConfig.baseName == null) return;
      // reload
      fromValue = 0;
      toValue = Integer.MAX_VALUE;
      category = null;
      categoryIndex = 3;
      searchText = null;
      subject = null;

      reload();
    } else if(e.getSource() == owner.bottomBar.exportButton) {
      // The row count is taken here, on the event thread, and handed to the export thread. With no
      // rows, no file is asked for.
      final int rowCount = owner.table.getRowCount();
      if(rowCount == 0) return;

      FileChooserDialog fileBox = new FileChooserDialog(ToolConfig.mainFrame, ToolConfig.settings.get("toolPath"), "Save File", "Log File", new String[] {
      "xls", "xlsx"      }, false);
      if(fileBox.result == JFileChooser.CANCEL_OPTION) {
        return;
      }
      final String filePath = fileBox.selectedFile.getAbsolutePath();
      fileBox = null;

      Runnable saveExcel = new Runnable() {
        public void run() {
          new XlsExporter(filePath).exportTable(owner.table, rowCount);

        }
      };
      // The file is written off the event thread so the table stays responsive.
      new Thread(saveExcel).start();
    } else if(e.getSource() == owner.bottomBar.previousButton) {
      loadPage(page - 1);
    } else if(e.getSource() == owner.bottomBar.nextButton) {
      loadPage(page + 1);
    } else if(e.getSource() == owner.bottomBar.goButton || e.getSource() == owner.bottomBar.pageField) {
      // Pages are 1-based. Page p spans boundaries p-1 and p of ToolConfig.timestamps, so 0 becomes
      // 1 and anything past the last page is clamped to size()-1.
      int param;
      try {
        param = Integer.valueOf(owner.bottomBar.pageField.getText());
      } catch(NumberFormatException ex) {
        return;
      }
      if(param == 0) param = 1;
      else if(param > ToolConfig.timestamps.size() - 1) {
        param = ToolConfig.timestamps.size() - 1;
      }
      loadPage(param);
    }
  }

  public void openFilterDialog() {
    int row = owner.table.getSelectedRow();
    LogRow selectedRow = null;
    if(row >= 0) {
      int index = Integer.valueOf((String) owner.table.getValueAt(row, 5));
      selectedRow = LogRow.instances.get(index);
    }

    LogFilterDialog dialog = new LogFilterDialog(selectedRow);
    dialog.setModal(true);
    ToolConfig.centerWindow(dialog, dialog.getWidth(), dialog.getHeight());
    dialog.setVisible(true);
    if(dialog.confirmed) {
      fromValue = Integer.valueOf(dialog.startTextField.getText());
      toValue = Integer.valueOf(dialog.endTextField.getText());
      String str = (String) dialog.originCombo.getSelectedItem();
      if(str.equals("All")) category = null;
      else category = str;
      categoryIndex = dialog.levelCombo.getSelectedIndex();
      str = dialog.userField.getText();
      if(str.length() == 0) searchText = null;
      else searchText = str;
      str = (String) dialog.desCombo.getSelectedItem();
      if(str == null || str.length() == 0) subject = null;
      else subject = str;

      reload();
    }
    dialog = null;
  }

  public void reload() {
    // Rows-deleted is fired for indexes 0 to old size-1 before the list is cleared. With no rows,
    // nothing is fired.
    int oldRowCount = LogRow.instances.size();
    if(oldRowCount > 0) {
      owner.model.fireTableRowsDeleted(0, oldRowCount - 1);
      LogRow.instances.clear();
    }

    // The page boundaries are rebuilt from scratch by the workers below.
    ToolConfig.timestamps.clear();
    owner.bottomBar.updatePageControls(false, 0, 0);
    final LogReader worker = new LogReader(0, 0, ToolConfig.baseName, owner.model, false);
    worker.setFilters(fromValue, toValue, category, categoryIndex, searchText, subject);
    worker.load();
    // A first load of exactly ToolConfig.maxSize rows means more may follow. A background thread
    // continues from the time at boundary index 1, then re-enables the pager with the full count
    // and size()-1 pages.
    if(LogRow.instances.size() == ToolConfig.maxSize) {
      new Thread() {
        public void run() {
          long startTime = ToolConfig.timestamps.get(1);
          ToolConfig.timestamps.remove(1);

          final LogReader worker = new LogReader(startTime, 0, ToolConfig.baseName, owner.model, true);
          worker.setFilters(fromValue, toValue, category, categoryIndex, searchText, subject);
          worker.load();
          owner.bottomBar.updatePageControls(true, worker.recordCount + ToolConfig.maxSize, ToolConfig.timestamps.size() - 1);
        }
      }.start();
    }
    else owner.bottomBar.updatePageControls(true, worker.recordCount, 1);
    page = 1;
  }

  /**
   * param must be in 1..size()-1 of the boundary list, or get() throws. The rows loaded lie
   * between boundaries param-1 and param.
   */
  public void loadPage(int param) {
    int oldRowCount = LogRow.instances.size();
    if(oldRowCount > 0) {
      owner.model.fireTableRowsDeleted(0, oldRowCount - 1);
      LogRow.instances.clear();
    }
    long start = ToolConfig.timestamps.get(param - 1);
    long end = ToolConfig.timestamps.get(param);

    final LogReader worker = new LogReader(start, end, ToolConfig.baseName, owner.model, false);
    worker.setFilters(fromValue, toValue, category, categoryIndex, searchText, subject);
    worker.load();

    page = param;
    owner.bottomBar.pageField.setText(String.valueOf(param));
    if(page == 1) {
      owner.bottomBar.previousButton.setEnabled(false);
      owner.bottomBar.nextButton.setEnabled(true);
    } else if(page == ToolConfig.timestamps.size() - 1) {
      owner.bottomBar.nextButton.setEnabled(false);
      owner.bottomBar.previousButton.setEnabled(true);
    } else {
      owner.bottomBar.previousButton.setEnabled(true);
      owner.bottomBar.nextButton.setEnabled(true);
    }
  }

  public void mouseClicked(MouseEvent e) {
    if(e.getClickCount() == 2) {
      // view detail information
      int row = owner.table.getSelectedRow();
      // Column 5 holds, as text, the row's index into LogRow.instances.
      int index = Integer.valueOf((String) owner.table.getValueAt(row, 5));
      LogRow log = LogRow.instances.get(index);
      if(log.type > 3) {
        FragmentChartDialog report = new FragmentChartDialog(ToolConfig.mainFrame, false);
        report.chartPanel.onDataReceived(log.bytes);
        report.setModal(true);
        report.setVisible(true);
        return;
      }
      // With no extra and no content starting with two backquotes, only the plain detail dialog can be
      // shown.
      if(log.extra == null && (log.content == null || !log.content.startsWith("``"))) {
        LogDialog dialog = new LogDialog(ToolConfig.mainFrame, log);
        dialog.setModal(true);
        dialog.setVisible(true);
        return;
      }
      TaskStatus param = new TaskStatus();
      int id;
      if(log.extra != null) {
        param.message = log.extra;
        // extra is underscore-separated: id, then two integers, then an optional fourth that is
        // stored plus 1. Without the fourth, errors is the third value plus 1. For example, "7_2_5"
        // gives id 7, bytes 2, success 5 and errors 6.
        StringTokenizer st = new StringTokenizer(log.extra, "_");
        id = Integer.valueOf(st.nextToken());
        param.bytes = Integer.valueOf(st.nextToken());
        param.success = Integer.valueOf(st.nextToken());
        if(st.hasMoreTokens()) param.errors = Integer.valueOf(st.nextToken()) + 1;
        else param.errors = param.success + 1;
        param.pending = 0;
        if(AgentReceiver.agentCodes.containsKey(log.name)) {
          param.pending = AgentReceiver.agentCodes.get(log.name);
        }
      } else {
        // After the two-backquote prefix, content holds id and three integers separated by commas. For
        // example, "``7,2,5,9" gives id 7, bytes 2, success 5 and delay 9. A missing token throws
        // NoSuchElementException.
        StringTokenizer st = new StringTokenizer(log.content.substring(2), ",");
        id = Integer.valueOf(st.nextToken());
        param.bytes = Integer.valueOf(st.nextToken());
        param.success = Integer.valueOf(st.nextToken());
        param.delay = Integer.valueOf(st.nextToken());
        param.pending = 0;
      }
      LogViewerDialog dialog = new LogViewerDialog(ToolConfig.mainFrame, param.bytes, param.pending,
          ToolConfig.baseName, param, id);
      // The dialog is shown only when its splitPane came out non-null.
      if(dialog.splitPane != null) {
        dialog.setModal(true);
        Settings.centerWindow(ToolConfig.mainFrame, dialog, dialog.getWidth(), dialog.getHeight());
        dialog.setVisible(true);
      }
    }
  }

  public void keyPressed(KeyEvent e) {
    // Tab on the table moves focus to the control that opens the filter dialog instead of the next
    // cell.
    if(e.getID() == KeyEvent.KEY_PRESSED
    && e.getKeyCode() == KeyEvent.VK_TAB
    && e.getSource() == owner.table) {
      owner.bottomBar.filterButton.requestFocus();
    }
  }

  public void keyReleased(KeyEvent e) {}

  public void keyTyped(KeyEvent e) {}

  public void mousePressed(MouseEvent e) {}

  public void mouseReleased(MouseEvent e) {}

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}
}
