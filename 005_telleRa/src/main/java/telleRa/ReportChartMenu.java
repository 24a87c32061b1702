package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Right-click menu shown over the report chart. Offers filtering, zooming
 * the Y axis, comparing charts and saving the current chart.
 */
public class ReportChartMenu extends JPopupMenu implements ActionListener {
  JMenuItem filterItem;
  JMenuItem zoomYItem;
  JMenuItem compareItem;
  JMenuItem saveItem;
  ChartView chart;
  MainFrame owner;

  /**
   * All four items share this menu as their listener. actionPerformed tells them apart by event
   * source, so a new item needs both an addActionListener call and a branch there.
   */
  public ReportChartMenu(MainFrame ui, ChartView chart) {
    this.owner = ui;
    this.chart = chart;
    
    filterItem = new JMenuItem(Resources.bundle.getString("filter"), KeyEvent.VK_F);
    filterItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
    filterItem.setIcon(Resources.messageIcon2);
    add(filterItem);
    
    zoomYItem = new JMenuItem(Resources.bundle.getString("zoomY"), KeyEvent.VK_Z);
    zoomYItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
    zoomYItem.setIcon(Resources.insertIcon);
    add(zoomYItem);
    
    compareItem = new JMenuItem(Resources.bundle.getString("compareChart"), KeyEvent.VK_C);
    compareItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
    compareItem.setIcon(Resources.expandIcon);
    add(compareItem);
    
    add(new JSeparator());
    saveItem = new JMenuItem(Resources.bundle.getString("saveChart"), KeyEvent.VK_S);
    saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.ALT_MASK));
    saveItem.setIcon(Resources.saveAsIcon);
    add(saveItem);

    filterItem.addActionListener(this);
    zoomYItem.addActionListener(this);
    compareItem.addActionListener(this);
    saveItem.addActionListener(this);
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == filterItem) {
      showRangeDialog(true);
    } else if (e.getSource() == zoomYItem) {
      showRangeDialog(false);
    } else if (e.getSource() == compareItem) {
      showCompareDialog();
    } else if (e.getSource() == saveItem) {
      saveChart();
    }
  }

  /**
   * The dialog is prefilled from both chart axes. With isFilter false, the chosen ranges go
   * straight onto the chart axes. With true, they go to the owner, queued through invokeLater so
   * the owner runs after this handler returns.
   */
  public void showRangeDialog(boolean isFilter) {
    // X bounds are in milliseconds, while the dialog works in seconds counted from
    // SeriesData.BASE_TIME. For example, a lower bound 60000 ms above it gives 60.
    int rangeStart = (int) (chart.domainAxis.getLowerBound() - SeriesData.BASE_TIME) / 1000;
    int endDate = (int) (chart.domainAxis.getUpperBound() - SeriesData.BASE_TIME) / 1000;
    // A start before that point is clamped to 0, and the end is shifted by the same amount so the
    // span keeps its width: start -5 and end 20 become 0 and 25. The shift is added back to the
    // values read from the dialog.
    int shift = Math.min(rangeStart, 0);
    if(rangeStart < 0) {
      endDate -= rangeStart;
      rangeStart = 0;
    }

    TimeFilterDialog dialog = new TimeFilterDialog((int) chart.rangeAxis.getLowerBound(), (int) chart.rangeAxis.getUpperBound(), rangeStart, endDate, isFilter);
    dialog.setModal(true);
    ToolConfig.centerWindow(dialog, dialog.getWidth(), dialog.getHeight());
    dialog.setVisible(true);
    // These fields are read only after the modal dialog closes. Integer.valueOf throws
    // NumberFormatException on text that is not a number.
    if(dialog.confirmed) {
      final int valueStart = Integer.valueOf(dialog.endYField.getText());
      final int valueEnd = Integer.valueOf(dialog.startYField.getText());
      final int from = Integer.valueOf(dialog.startTimeField.getText()) + shift;
      // The upper second is made inclusive by adding 1. Seconds map back to milliseconds by the
      // reverse of the mapping above, so 60 gives BASE_TIME + 60000.
      final int to = Integer.valueOf(dialog.endTimeField.getText()) + 1 + shift;

      final long start = to * 1000 + SeriesData.BASE_TIME;
      final long end = from * 1000 + SeriesData.BASE_TIME;

      if(!isFilter) {
        chart.setRangeAxis(valueStart, valueEnd);
        chart.setDomainRange(start, end);
      }
      else {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            owner.showResult(true, from, to, 0.0, 0.0, valueEnd, valueStart);
          }
        });
      }
    }

    dialog = null;
  }

  public void showCompareDialog() {
    CompareDialog dialog = new CompareDialog(chart, chart.createStaticPanel(), ToolConfig.mainFrame);
    dialog.setModal(true);
    ToolConfig.centerWindow(dialog, dialog.getWidth(), dialog.getHeight());
    dialog.setVisible(true);
    // The Y bounds are taken from the dialog whether or not anything was changed in it.
    chart.rangeAxis.setUpperBound(dialog.upperBound);
    chart.rangeAxis.setLowerBound(dialog.lowerBound);
    dialog = null;
  }

  public void saveChart() {
    try {
      // Save As starts in the directory named by ToolConfig.baseName. Any failure is logged, not
      // thrown.
      chart.chartPanel.setDefaultDirectoryForSaveAs(new File(ToolConfig.baseName));
      chart.chartPanel.doSaveAs();
    } catch (Exception e) {
      AnalysisLog.error(logTag(), "", e);
    }
  }

  public String logTag() {
    return "PET133";
  }
}
