/*
 * Shows two lists of FragmentSample points, success and fail, as a JFreeChart XY chart in a
 * dialog. Controls filter the points by value, by index range and by success state, and cap how
 * many points each series plots. The constructor builds the controls and calls createChart, which
 * sets the plot, renderer and rangeAxis fields that later calls use. Callers then set context with
 * configure and setInfoPanel, and draw with refreshChart. The OK button reads the range fields
 * into the bounds fields, may reload both lists through TaskReportPanel.fetchChartData, then
 * redraws; the combo boxes only redraw.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;

public class AnalysisChartDialog extends JDialog
  implements ActionListener, FocusListener {
  /**
   * Selection index 0 draws points only and index 1 also joins them with lines, as applied in
   * refreshChart.
   */
  JComboBox<String> chartTypeBox;
  /**
   * Index 0 shows both series, 1 shows success only and 2 shows fail only.
   */
  JComboBox<String> successFilterBox;
  JButton okButton;
  XYSeriesCollection seriesCollection;
  JFreeChart chart;
  /**
   * Counts every point that passes the filters, including points past pointLimit, so the title can
   * report the full matching total.
   */
  int successCount;
  int failCount;
  String rangeAxisLabel;
  XYLineAndShapeRenderer renderer;
  NumberAxis rangeAxis;
  XYPlot plot;
  ArrayList<FragmentSample> successList;
  String baseTitle;
  public JTextField pointMinField;
  public JLabel pointRangeLabel;
  public JTextField pointMaxField;
  public JTextField toOnePointsField;
  JComboBox<String> pointLimitBox;
  /**
   * pointMin and pointMax bound FragmentSample.count, inclusive; pointMax defaults to
   * Integer.MAX_VALUE, which means no upper bound.
   */
  int pointMin;
  int pointMax;
  /**
   * Caps the points added to each series separately, so up to twice this many can be plotted when
   * both series are shown.
   */
  int pointLimit;
  /**
   * runTimeMin and runTimeMax bound FragmentSample.index, inclusive, and are also handed to the
   * info panel.
   */
  int runTimeMin;
  int runTimeMax;
  public JTextField runTimeMinField;
  public JLabel runTimeRangeLabel;
  public JTextField runTimeMaxField;
  public JLabel timeUnitLabel;
  public JLabel timeUnitDisplay;
  ArrayList<FragmentSample> failList;
  boolean isFailMode;
  String taskName;
  ChartRequest filter;
  boolean runtimeEnabled;
  String sourceName;
  JFrame parentFrame;
  /**
   * Compared with pointLimit on OK to decide whether the lists must be fetched again in reduced
   * form.
   */
  long totalCount;
  /**
   * The last applied selection, so a combo event that leaves the selection unchanged does not
   * redraw.
   */
  int chartTypeIndex;
  int successFilterIndex;
  StatisticsTree taskInfo;
  TaskNode pointInfo;
  AddChartPanel infoPanel;
  JPanel northPanel;
  boolean showSuccess;
  /**
   * Only the value 0 lets the OK button fetch data again; setRunStatus changes it.
   */
  int runStatus;

  public AnalysisChartDialog(ArrayList<FragmentSample> successList, String title, boolean totalLabel, ArrayList<FragmentSample> failList)
  {
    this.totalCount = 0L;
    this.successCount = 0;
    this.failCount = 0;
    this.chartTypeIndex = 0;
    this.successFilterIndex = 0;
    this.rangeAxisLabel = Resources.bundle.getString("ms");
    this.pointMin = 0;
    // Integer.MAX_VALUE, so no count is excluded until the user enters a maximum.
    this.pointMax = 2147483647;
    this.pointLimit = 100000;
    this.runTimeMin = 0;
    this.runTimeMax = 2147483647;
    this.runStatus = 0;
    this.successList = successList;
    this.baseTitle = title;
    this.failList = failList;
    // A true totalLabel switches the y-axis label from the time unit to the total label before
    // createChart reads rangeAxisLabel.
    if (totalLabel)
      this.rangeAxisLabel = Resources.bundle.getString("total");
    setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
    setSize((int)Toolkit.getDefaultToolkit().getScreenSize().getWidth() - 40, (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 30);
    getContentPane().setLayout(new BorderLayout(0, 0));

    this.northPanel = new JPanel();
    this.northPanel.setLayout(new BorderLayout());
    getContentPane().add(this.northPanel, "North");

    JPanel southPanel = new JPanel();
    FlowLayout flowLayout = (FlowLayout)southPanel.getLayout();
    // Alignment 0 is FlowLayout.LEFT, so the controls pack to the left edge.
    flowLayout.setAlignment(0);
    getContentPane().add(southPanel, "South");

    JPanel filterPanel = new JPanel();
    flowLayout = (FlowLayout)filterPanel.getLayout();
    flowLayout.setAlignment(0);
    this.northPanel.add(filterPanel, "Center");

    JLabel successLabel = new JLabel(Resources.bundle.getString("successDes") + ":");
    // Alignment 4 is SwingConstants.RIGHT, so the label sits next to its combo box.
    successLabel.setHorizontalAlignment(4);
    successLabel.setPreferredSize(new Dimension(80, 20));
    filterPanel.add(successLabel);

    this.successFilterBox = new JComboBox(new String[] { Resources.bundle.getString("all"), Resources.bundle.getString("successDes"), Resources.bundle.getString("isFail") });

    this.successFilterBox.setPreferredSize(new Dimension(80, 22));
    filterPanel.add(this.successFilterBox);
    // With no fail list there is nothing to filter, so the success filter and its label are hidden
    // and no listener is added.
    if (failList == null) {
      this.successFilterBox.setVisible(false);
      successLabel.setVisible(false);
    }
    else {
      this.successFilterBox.addActionListener(this);
    }
    JLabel chartLabel = new JLabel(Resources.bundle.getString("chart"));
    chartLabel.setHorizontalAlignment(4);
    chartLabel.setPreferredSize(new Dimension(80, 22));
    filterPanel.add(chartLabel);

    this.chartTypeBox = new JComboBox(new String[] { Resources.bundle.getString("hash"), Resources.bundle.getString("line") });

    filterPanel.add(this.chartTypeBox);
    // The selection is set before the listener is added, so the default choice fires no redraw;
    // chartTypeIndex then records it.
    this.chartTypeBox.setSelectedIndex(Settings.defaultChartType);
    this.chartTypeIndex = this.chartTypeBox.getSelectedIndex();
    this.chartTypeBox.addActionListener(this);

    this.okButton = new JButton(Resources.bundle.getString("ok"));
    this.okButton.addActionListener(this);
    southPanel.add(this.okButton);
    southPanel.add(new JLabel(Resources.bundle.getString("range") + ":"));

    this.pointMinField = new JTextField();
    InputFilters.setDigitField(this, this.pointMinField);
    this.pointMinField.setText("0");
    southPanel.add(this.pointMinField);
    this.pointMinField.setColumns(10);

    this.pointRangeLabel = new JLabel(" -- ");
    southPanel.add(this.pointRangeLabel);

    this.pointMaxField = new JTextField();
    InputFilters.setDigitField(this, this.pointMaxField);
    southPanel.add(this.pointMaxField);
    this.pointMaxField.setColumns(10);
    southPanel.add(new JLabel("    "));

    southPanel.add(new JLabel(Resources.bundle.getString("runTimeRange") + ":"));

    this.runTimeMinField = new JTextField();
    InputFilters.setDigitField(this, this.runTimeMinField);
    this.runTimeMinField.setText(String.valueOf(Settings.timeRangeStart));
    southPanel.add(this.runTimeMinField);
    this.runTimeMinField.setColumns(10);
    this.runTimeMinField.addFocusListener(this);
    this.runTimeRangeLabel = new JLabel(" -- ");
    southPanel.add(this.runTimeRangeLabel);

    this.runTimeMaxField = new JTextField();
    InputFilters.setDigitField(this, this.runTimeMaxField);
    southPanel.add(this.runTimeMaxField);
    // A stored end of 0 or less leaves the field blank, which actionPerformed reads as no upper
    // bound.
    if (Settings.timeRangeEnd > 0) {
      this.runTimeMaxField.setText(String.valueOf(Settings.timeRangeEnd));
    }
    this.runTimeMaxField.setColumns(10);
    this.runTimeMaxField.addFocusListener(this);

    this.timeUnitLabel = new JLabel(Resources.bundle.getString("timeUnit"));
    southPanel.add(this.timeUnitLabel);
    this.timeUnitDisplay = new JLabel("");
    southPanel.add(this.timeUnitDisplay);
    // Must run after timeUnitDisplay exists, since it writes the formatted range into it.
    updateTimeUnitLabel();

    this.timeUnitDisplay.setPreferredSize(new Dimension(180, 20));

    southPanel.add(new JLabel(Resources.bundle.getString("pointLimit") + ":"));
    // The first entry, 100000, matches the default pointLimit; actionPerformed parses the selected
    // text.
    this.pointLimitBox = new JComboBox(new String[] { "100000", "200000", "500000", "1000000", "2000000" });

    southPanel.add(this.pointLimitBox);
    southPanel.add(new JLabel(Resources.bundle.getString("toOnePoints")));
    this.toOnePointsField = new JTextField();
    InputFilters.setDigitField(this, this.toOnePointsField);

    southPanel.add(this.toOnePointsField);
    this.toOnePointsField.setText("1");
    this.toOnePointsField.setColumns(10);

    this.seriesCollection = new XYSeriesCollection();
    // createChart assigns plot, renderer and rangeAxis as a side effect; refreshChart and
    // setInfoPanel depend on them.
    this.chart = createChart(this.seriesCollection);
    ChartPanel chartPanel = new ChartPanel(this.chart);
    getContentPane().add(chartPanel, "Center");
  }

  public void configure(boolean failMode, String taskName, ChartRequest filter, boolean runtimeEnabled, String sourceName, JFrame parentFrame, long totalCount, boolean showSuccess) {
    this.isFailMode = failMode;
    this.taskName = taskName;
    this.filter = filter;
    this.runtimeEnabled = runtimeEnabled;
    this.sourceName = sourceName;
    this.parentFrame = parentFrame;
    this.totalCount = totalCount;
    this.showSuccess = showSuccess;
    // The chart already exists with the old label, so the new label must also be pushed onto its
    // range axis.
    if (!showSuccess) {
      this.rangeAxisLabel = Resources.bundle.getString("total");
      this.chart.getXYPlot().getRangeAxis().setLabel(this.rangeAxisLabel);
    }
  }

  public void setInfoPanel(StatisticsTree taskInfo, TaskNode pointInfo) {
    this.taskInfo = taskInfo;
    this.pointInfo = pointInfo;
    // Uses parentFrame, taskName and sourceName, so configure must run first; the current run-time
    // bounds are passed now and updated on each OK.
    this.infoPanel = new AddChartPanel(this.plot, taskInfo, pointInfo, this.parentFrame, this.taskName, this.sourceName, this.runTimeMin, this.runTimeMax);

    this.northPanel.add(this.infoPanel, "West");
  }

  public void setRunStatus(int runStatus) {
    this.runStatus = runStatus;
  }

  /**
   * Rebuilds every series from the current lists and bounds; warnOnLimit is true only for the OK
   * button.
   */
  public void refreshChart(boolean warnOnLimit) {
    this.successCount = 0;
    this.failCount = 0;
    int shownPoints = 0;

    // Old series are dropped first so the success series, when present, always takes series index
    // 0.
    this.seriesCollection.removeAllSeries();
    XYSeries successSeries = new XYSeries(Resources.bundle.getString("successDes"));
    int maxValue = 0;
    int maxX = 0;
    if (this.successFilterBox.getSelectedIndex() != 2) {
      int size = this.successList.size();
      for (int i = 0; i < size; i++) {
        FragmentSample point = this.successList.get(i);
        // The value field count must lie within pointMin..pointMax and index within
        // runTimeMin..runTimeMax, both ends inclusive.
        if ((point.count >= this.pointMin) && (point.count <= this.pointMax) && (point.index >= this.runTimeMin) && (point.index <= this.runTimeMax))
        {
          this.successCount += 1;

          // Points beyond the limit are still counted but not added. For example, 150000 matching
          // points with a limit of 100000 give successCount 150000 and 100000 plotted.
          if (this.successCount <= this.pointLimit)
          {
            if (maxValue < point.count) maxValue = point.count;
            maxX = point.index;
            // The x value is ratio unless it holds the -1 marker, in which case index is used.
            successSeries.add(point.ratio != -1.0F ? (double)point.ratio : point.index, point.count);

            shownPoints++;
          }
        }
      }
      this.seriesCollection.addSeries(successSeries);
      this.renderer.setSeriesPaint(0, Color.blue);
    }
    // Skipped when only success is selected or there is no fail list.
    if ((this.successFilterBox.getSelectedIndex() != 1) && (this.failList != null))
    {
      XYSeries failSeries = new XYSeries(Resources.bundle.getString("isFail"));
      int size = this.failList.size();
      for (int i = 0; i < size; i++) {
        FragmentSample point = this.failList.get(i);
        if ((point.count >= this.pointMin) && (point.count <= this.pointMax) && (point.index >= this.runTimeMin) && (point.index <= this.runTimeMax))
        {
          this.failCount += 1;

          if (this.failCount <= this.pointLimit)
          {
            if (maxValue < point.count) maxValue = point.count;
            if (maxX < point.index) maxX = point.index;
            failSeries.add(point.ratio != -1.0F ? (double)point.ratio : point.index, point.count);

            shownPoints++;
          }
        }
      }
      this.seriesCollection.addSeries(failSeries);
      // The fail series is index 1 when the success series was added before it and index 0
      // otherwise, so red goes to whichever index it holds.
      if (this.seriesCollection.getSeriesCount() > 1)
        this.renderer.setSeriesPaint(1, Color.red);
      else {
        this.renderer.setSeriesPaint(0, Color.red);
      }
    }
    if ((this.failList != null) || (this.seriesCollection.getSeriesCount() > 1)) {
      // The y-axis is given about 5% headroom with at least 1. For example, maxValue 400 gives
      // margin 20 and range 0 to 420, while maxValue 10 gives margin 0, raised to 1, and range 0
      // to 11.
      int margin = maxValue / 20;
      if (margin == 0) margin = 1;
      this.rangeAxis.setRange(0.0D, maxValue + margin);

      // The x-axis gets the same 5% headroom plus 1; maxX 200 gives 0 to 211.
      this.plot.getDomainAxis().setRange(0.0D, maxX + maxX / 20 + 1);
    }
    // Shapes stay on at all times, so index 0 gives a scatter of points and index 1 joins them
    // with lines.
    if (this.chartTypeBox.getSelectedIndex() == 0)
      this.renderer.setBaseLinesVisible(false);
    else {
      this.renderer.setBaseLinesVisible(true);
    }
    // The fail part appears only when failCount is not 0, for example "title [success total = 12,
    // fail total = 3, points = 15]" with the localized words.
    setTitle(this.baseTitle + " [" + Resources.bundle.getString("success") + " " + Resources.bundle.getString("total") + " = " + this.successCount + ", " + (this.failCount == 0 ? "" : new StringBuilder().append(Resources.bundle.getString("isFail")).append(" ").append(Resources.bundle.getString("total")).append(" = ").append(this.failCount).append(", ").toString()) + Resources.bundle.getString("showPoints") + " = " + shownPoints + "]");

    // Only the success count is compared with the limit.
    if ((warnOnLimit) && (this.successCount >= this.pointLimit))
      showLimitWarning(this);
  }

  /**
   * Resources.languageIndex equal to 1 selects the Chinese text; any other value selects English.
   */
  public static void showLimitWarning(JDialog dialog)
  {
    Object message = null;
    if (Resources.languageIndex == 1)
      message = "为防止内存溢出与显示时间，限制了点数个数的显示，导致只显示部分点数，请根据标题自己修改限制数";
    else {
      message = "Limiting the number of points, leading to only display part of the number, according to the title of their own to modify the number of restrictions";
    }
    InputFilters.showWarning(dialog, (String)message);
  }

  public JFreeChart createChart(XYDataset dataset) {
    // The three booleans request a legend and tooltips but no URLs; the empty title is later
    // replaced by setTitle on the dialog.
    JFreeChart newChart = ChartFactory.createXYLineChart("", Resources.bundle.getString("changeXDes"), this.rangeAxisLabel, dataset, PlotOrientation.VERTICAL, true, true, false);
    newChart.setBackgroundPaint(Color.white);

    this.plot = ((XYPlot)newChart.getPlot());
    this.plot.setBackgroundPaint(Color.lightGray);
    this.plot.setAxisOffset(new RectangleInsets(5.0D, 5.0D, 5.0D, 5.0D));
    this.plot.setDomainGridlinePaint(Color.white);
    this.plot.setRangeGridlinePaint(Color.white);

    this.plot.setBackgroundPaint(Color.white);
    this.plot.getRangeAxis().setLabelFont(new Font("????", Font.BOLD, 12));
    this.plot.getDomainAxis().setLabelFont(new Font("????", Font.BOLD, 12));
    newChart.getLegend().setItemFont(new Font("????", Font.BOLD, 12));

    // ChartFactory.createXYLineChart installs an XYLineAndShapeRenderer, which makes this cast
    // hold; shapes are turned on so each point is drawn.
    this.renderer = ((XYLineAndShapeRenderer)this.plot.getRenderer());
    this.renderer.setBaseShapesVisible(true);
    this.renderer.setBaseShapesFilled(true);
    this.renderer.setShape(new Rectangle(2, 2));

    this.rangeAxis = ((NumberAxis)this.plot.getRangeAxis());
    // Integer tick units keep the y-axis ticks on whole numbers, matching the integer count
    // values.
    this.rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

    return newChart;
  }

  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == this.okButton)
    {
      String text = this.pointMinField.getText().trim();
      // A blank or unparsable minimum falls back to 0; for example, "abc" gives 0.
      if (text.length() == 0)
        this.pointMin = 0;
      else {
        try {
          this.pointMin = Integer.valueOf(text).intValue();
        } catch (Exception e) {
          this.pointMin = 0;
        }
      }
      text = this.pointMaxField.getText().trim();
      // A blank or unparsable maximum falls back to Integer.MAX_VALUE, removing the upper bound.
      if (text.length() == 0)
        this.pointMax = 2147483647;
      else {
        try {
          this.pointMax = Integer.valueOf(text).intValue();
        } catch (Exception e) {
          this.pointMax = 2147483647;
        }
      }
      text = this.runTimeMinField.getText().trim();
      if (text.length() == 0)
        this.runTimeMin = 0;
      else {
        try {
          this.runTimeMin = Integer.valueOf(text).intValue();
        } catch (Exception e) {
          this.runTimeMin = 0;
        }
      }
      text = this.runTimeMaxField.getText().trim();
      if (text.length() == 0)
        this.runTimeMax = 2147483647;
      else {
        try {
          this.runTimeMax = Integer.valueOf(text).intValue();
        } catch (Exception e) {
          this.runTimeMax = 2147483647;
        }
      }
      // The info panel may not exist yet if setInfoPanel was not called.
      if (this.infoPanel != null) {
        this.infoPanel.start = this.runTimeMin;
        this.infoPanel.end = this.runTimeMax;
      }
      // Reads the selected option from the point limit box.
      this.pointLimit = Integer.valueOf((String)this.pointLimitBox.getSelectedItem()).intValue();
      String pointsText = this.toOnePointsField.getText();
      int pointsPerOne = 1;
      // The text is not trimmed, so " 5" fails to parse and pointsPerOne stays 1; the value is
      // only used by the reload call below.
      if (pointsText.length() != 0)
        try {
          pointsPerOne = Integer.valueOf(pointsText).intValue();
        }
        catch (Exception e) {
        }
      // Too many points for the limit: reload the data reduced to the chosen ranges
      if ((this.totalCount > this.pointLimit) && (this.runStatus == 0)) {
        // All current bounds, the limit and pointsPerOne are passed on; result index 0 holds the
        // success list and index 1, when present, the fail list.
        ArrayList result = TaskReportPanel.fetchChartData(this.isFailMode, this.taskName, this.filter, this.runtimeEnabled, this.sourceName, this.parentFrame, this.runTimeMin, this.runTimeMax, this.pointMin, this.pointMax, this.pointLimit, this.totalCount, pointsPerOne, this.showSuccess);

        this.successList = ((ArrayList)result.get(0));
        if (result.size() > 1) this.failList = ((ArrayList)result.get(1));
      }

      // Always redraws, with the limit warning enabled.
      refreshChart(true);
    } else if (event.getSource() == this.chartTypeBox) {
      int selectedIndex = this.chartTypeBox.getSelectedIndex();
      if (selectedIndex != this.chartTypeIndex) {
        this.chartTypeIndex = selectedIndex;
        refreshChart(false);
      }
    } else if (event.getSource() == this.successFilterBox) {
      int selectedIndex = this.successFilterBox.getSelectedIndex();
      if (selectedIndex != this.successFilterIndex) {
        this.successFilterIndex = selectedIndex;
        refreshChart(false);
      }
    }
  }

  public void updateTimeUnitLabel() {
    // Rebuilds the readable range text, for example "    <min> -- <max>", with each end formatted
    // by ByteFileUtil.formatSeconds.
    String minText = this.runTimeMinField.getText().trim();
    String maxText = this.runTimeMaxField.getText().trim();
    // Unparsable minimum text is treated as 0 for the comparison below.
    int min = 0;
    try {
      min = Integer.valueOf(minText).intValue();
    } catch (Exception e) {
    }
    StringBuilder builder = new StringBuilder();
    builder.append("    ");
    if (minText.length() > 0) {
      builder.append(ByteFileUtil.formatSeconds(min));
    }
    builder.append(" -- ");
    if (maxText.length() > 0) {
      int max = 0;
      try {
        max = Integer.valueOf(maxText).intValue();
      } catch (Exception e) {
      }
      // The maximum is shown only when it is positive and above the minimum. Min "60" with max
      // "30" shows only the formatted minimum followed by " -- ".
      if ((max > 0) && (max > min)) {
        builder.append(ByteFileUtil.formatSeconds(max));
      }
    }
    this.timeUnitDisplay.setText(builder.toString());
  }

  public void focusGained(FocusEvent event) {
    // Selecting all text on focus lets a typed value replace the old one.
    if (event.getSource() == this.runTimeMinField)
      this.runTimeMinField.selectAll();
    else if (event.getSource() == this.runTimeMaxField)
      this.runTimeMaxField.selectAll();
  }

  public void focusLost(FocusEvent event)
  {
    // Leaving either run-time field refreshes the formatted range text.
    if (event.getSource() == this.runTimeMinField)
      updateTimeUnitLabel();
    else if (event.getSource() == this.runTimeMaxField)
      updateTimeUnitLabel();
  }
}
