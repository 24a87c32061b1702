/*
 * Plots per-record timing sums against each record's x position (ratio) as JFreeChart points or
 * lines, with a blue success series and an optional red failure series. The constructor lays out
 * the filter controls and an empty dataset through createChart, which stores plot, renderer and
 * rangeAxis in fields that refreshChart reuses, so createChart must run before any refresh.
 * Callers inject extra values with setContext and setDetailPanel; setDetailPanel reads owner,
 * stringA and stringB, so it sees them only if setContext ran first. Pressing OK parses the value
 * and time bounds into fields, may reload both lists through UrlDetailDialog.loadRecords, and
 * redraws, while each combo box redraws only when its selection actually changes.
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
import javax.swing.SwingConstants;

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

/**
 * @ClassName: ResultChartDialog
 * @Description: 用于显示变化图的界面，可以以交互的方式显示分布区间、筛选出指定范围的数据。
 */
@SuppressWarnings("rawtypes")
public class ResultChartDialog extends JDialog implements ActionListener, FocusListener {
	
	JComboBox renderChoiceCombo;
	JComboBox resultFilterCombo;
	JButton okButton;
	XYSeriesCollection dataset;
	JFreeChart chart;
	/**
	 * Counts every success record that passes the filters, including those beyond pointLimit that
	 * are not plotted; failCount does the same for failures.
	 */
	int successCount = 0;
	int failCount;
	String valueAxisLabel = Resources.bundle.getString("ms");//默认单位是毫秒
	XYLineAndShapeRenderer renderer;
	NumberAxis rangeAxis;
	XYPlot plot;
	JComboBox typeCombo;
	JLabel statsLabel;
	/**
	 * Title without counts; refreshChart appends the current counts to it on every call, so the
	 * title never accumulates old counts.
	 */
	String baseTitle = null;
	public JTextField minValueField;
	public JLabel dashLabel;
	public JTextField maxValueField;
	public JTextField toOnePointsField;
	JComboBox pointLimitCombo;
	int minValue = 0;//显示的图点的最小值（包含）
	int maxValue = Integer.MAX_VALUE;//显示的图点的最大值（包含）
	/**
	 * Cap applied to each series separately, so with both series shown up to twice this many
	 * points can be plotted.
	 */
	int pointLimit = 100000;
	int minTime = 0;//横坐标，显示的图点的时间\运行位置的最小值（包含）
	int maxTime = Integer.MAX_VALUE;//横坐标，显示的图点的时间\运行位置的最大值（包含）
	public JTextField minTimeField;//为横坐标定义的控件，文本是minTime
	public JLabel dashLabel2;
	public JTextField maxTimeField;
	public JLabel timeUnitLabel;
	public JLabel timeRangeLabel;
	/**
	 * A null failList means there is no failure data: the result filter combo is hidden and the
	 * failure series is skipped.
	 */
	ArrayList<TimeSums> successList;
	ArrayList<TimeSums> failList;
	SampleStats stats;
	boolean successMode;
	TaskStatistics record;
	int intLimit;
	String stringA;
	String stringB;
	JFrame owner;
	/**
	 * Compared with pointLimit when OK is pressed to decide whether the lists are reloaded with
	 * the filters applied.
	 */
	long totalCount;
	/**
	 * These three hold the last handled combo indexes so that an event which leaves the index
	 * unchanged does not redraw.
	 */
	int renderSelection = 0;
	int typeSelection = 0;
	int filterSelection = 0;
	StatisticsTree leftInfo;
	TaskNode rightInfo;
	AddChartPanel detailPanel;
	JPanel northPanel;

	/**
	 * The chart starts empty; no points appear until refreshChart runs. When successMode is false
	 * the y axis is labelled as a total and the type combo is hidden.
	 */
	public ResultChartDialog(ArrayList<TimeSums> successList, ArrayList<TimeSums> failList, SampleStats stats, TaskStatistics record, boolean successMode) {
		this.successList = successList;
		this.failList = failList;
		this.record = record;
		this.successMode = successMode;
		this.stats = stats;
		
		// Must precede createChart below, which reads valueAxisLabel for the y axis label.
		if (!successMode) {
			valueAxisLabel = Resources.bundle.getString("total");
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(Resources.bundle.getString("urlChangeChart"));
		sb.append(" -- ");
		sb.append(record.getUrl());
		
		this.baseTitle = sb.toString();
		this.setTitle(this.baseTitle);
		
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		setSize((int)Toolkit.getDefaultToolkit().getScreenSize().getWidth() - 40, (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 30);
		this.getContentPane().setLayout(new BorderLayout());
				
		northPanel = new JPanel();
		northPanel.setLayout(new BorderLayout());
		this.getContentPane().add(northPanel, BorderLayout.NORTH);
		
		JPanel bottomPanel = new JPanel();
		FlowLayout fl_bottomPanel = (FlowLayout)bottomPanel.getLayout();
		fl_bottomPanel.setAlignment(FlowLayout.LEFT);
		this.getContentPane().add(bottomPanel, BorderLayout.SOUTH);
		
		/*第一行开始*/
		JPanel topPanel = new JPanel();
		FlowLayout fl_topPanel = (FlowLayout)topPanel.getLayout();
		fl_topPanel.setAlignment(FlowLayout.LEFT);
		northPanel.add(topPanel, BorderLayout.CENTER);
		
		JLabel typeLabel0 = new JLabel(Resources.bundle.getString("successDes") + ":");
		typeLabel0.setHorizontalAlignment(SwingConstants.RIGHT);
		typeLabel0.setPreferredSize(new Dimension(80, 20));
		topPanel.add(typeLabel0);
				
		resultFilterCombo = new JComboBox(new String[]{Resources.bundle.getString("all"), Resources.bundle.getString("successDes"), Resources.bundle.getString("isFail")});
		resultFilterCombo.setPreferredSize(new Dimension(80, 22));
		topPanel.add(resultFilterCombo);
		// Without failure data no listener is attached, so the filter stays at index 0 and never
		// triggers a redraw.
		if (failList == null) {
			resultFilterCombo.setVisible(false);
			typeLabel0.setVisible(false);
		} else {
			resultFilterCombo.addActionListener(this);
		}
		
		JLabel typeLabel = new JLabel(Resources.bundle.getString("chart"));
		typeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		typeLabel.setPreferredSize(new Dimension(80, 22));
		topPanel.add(typeLabel);
				
		renderChoiceCombo = new JComboBox(new String[]{
				Resources.bundle.getString("hash"), 
				Resources.bundle.getString("line")});
		topPanel.add(renderChoiceCombo);
		// The index is chosen before the listener is attached, so no redraw fires here, and
		// renderSelection records it as the baseline.
		renderChoiceCombo.setSelectedIndex(Settings.defaultChartType);
		renderSelection = renderChoiceCombo.getSelectedIndex();
		renderChoiceCombo.addActionListener(this);
				
		JLabel typeLabel2 = new JLabel(Resources.bundle.getString("type") + ":");
		topPanel.add(typeLabel2);
				
		// The index maps to sums out of field order: 0 to sum1, 1 to sum3, 2 to sum2, 3 to sum4, 4
		// to sum5, as refreshChart reads them.
		typeCombo = new JComboBox(new String[]{Resources.bundle.getString("totalTime"), Resources.bundle.getString("firstBuffer"), Resources.bundle.getString("leftData"), "TCP+TLS+Send", "DNS"});
		topPanel.add(typeCombo);
		typeCombo.addActionListener(this);
				
		/*第二行开始*/
		this.okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		bottomPanel.add(okButton);
		
		bottomPanel.add(new JLabel(Resources.bundle.getString("range") + ":"));
		minValueField = new JTextField();
		InputFilters.setDigitField(this, minValueField);
		minValueField.setText("0");
		bottomPanel.add(minValueField);
		minValueField.setColumns(10);
		
		dashLabel = new JLabel(" -- ");
		bottomPanel.add(dashLabel);
		
		maxValueField = new JTextField();
		InputFilters.setDigitField(this, maxValueField);
		bottomPanel.add(maxValueField);
		maxValueField.setColumns(10);
		
		bottomPanel.add(new JLabel("    "));
		
		bottomPanel.add(new JLabel(Resources.bundle.getString("runTimeRange") + ":"));
		minTimeField = new JTextField();
		InputFilters.setDigitField(this, minTimeField);
		// The time fields are only prefilled here; minTime and maxTime keep their defaults until
		// OK is pressed.
		minTimeField.setText(String.valueOf(Settings.timeRangeStart));
		bottomPanel.add(minTimeField);
		minTimeField.setColumns(10);
		minTimeField.addFocusListener(this);
		
		dashLabel2 = new JLabel(" -- ");
		bottomPanel.add(dashLabel2);
		
		maxTimeField = new JTextField();
		InputFilters.setDigitField(this, maxTimeField);
		bottomPanel.add(maxTimeField);
		// A non-positive end leaves the field empty, which OK later reads as no upper bound.
		if (Settings.timeRangeEnd > 0) {
			maxTimeField.setText(String.valueOf(Settings.timeRangeEnd));
		}
		maxTimeField.setColumns(10);
		maxTimeField.addFocusListener(this);
		
		timeUnitLabel = new JLabel(Resources.bundle.getString("timeUnit"));
		bottomPanel.add(this.timeUnitLabel);
		
		timeRangeLabel = new JLabel("");
		bottomPanel.add(this.timeRangeLabel);
		// Runs only after both time fields exist, since it reads their text.
		updateTimeRangeLabel();
		timeRangeLabel.setPreferredSize(new Dimension(180, 20));
				
		bottomPanel.add(new JLabel(Resources.bundle.getString("pointLimit") + ":"));
		// The first entry matches the initial pointLimit of 100000.
		pointLimitCombo = new JComboBox(new String[]{"100000", "200000", "500000", "1000000", "2000000"});
		bottomPanel.add(pointLimitCombo);
		
		bottomPanel.add(new JLabel(Resources.bundle.getString("toOnePoints")));
		toOnePointsField = new JTextField();
		InputFilters.setDigitField(this, toOnePointsField);
		bottomPanel.add(toOnePointsField);
		// Passed as toOne to loadRecords when OK reloads data.
		toOnePointsField.setText("1");
		toOnePointsField.setColumns(10);
		
		statsLabel = new JLabel("");
		statsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		topPanel.add(statsLabel);
		
		// The chart keeps this same dataset; refreshChart empties and refills it instead of
		// building a new chart.
		dataset = new XYSeriesCollection();
		this.chart = this.createChart(dataset);
		ChartPanel chartPanel = new ChartPanel(chart);
		this.getContentPane().add(chartPanel, BorderLayout.CENTER);
		
		if (!successMode) {
			typeLabel2.setVisible(false);
			typeCombo.setVisible(false);
		}
	}
	
	/**
	 * 在创建后，由调用方注入，用于其他属性需要传递给子窗口使用的情况
	 */
	public void setContext(int intLimit, String stringA, String stringB, JFrame owner, long totalCount) {
		// These values are only handed on, to loadRecords on OK and to the AddChartPanel built by
		// setDetailPanel.
		this.intLimit = intLimit;
		this.stringA = stringA;
		this.stringB = stringB;
		this.owner = owner;
		this.totalCount = totalCount;
	}
	
	public void setDetailPanel(StatisticsTree leftInfo, TaskNode rightInfo) {
		this.leftInfo = leftInfo;
		this.rightInfo = rightInfo;
		
		// The panel gets the shared plot and the time window as it is now; later OK presses update
		// its start and end directly.
		detailPanel = new AddChartPanel(plot, leftInfo, rightInfo, owner, 
				stringA, stringB, minTime, maxTime);
		northPanel.add(detailPanel, BorderLayout.WEST);
	}

	/**
	 * 
	 * @param ifNoticePointsLimit 是否当图点个数已达到上限，提示用户此事
	 */
	public void refreshChart(boolean ifNoticePointsLimit) {
		// Counters restart on each call, so the title and warning reflect only this pass.
		successCount = 0;
		failCount = 0;
		int shownCount = 0;
		dataset.removeAllSeries();
		
		/*正常的用例*/
		XYSeries series1 = new XYSeries(Resources.bundle.getString("successDes"));
		
		int item = typeCombo.getSelectedIndex();
		
		// This stays the full success list size whatever the filter, and is later the divisor for
		// the averages.
		int listItemCount = successList.size();
		int defaultWidth = 0;//默认的横坐标最大值
		int defaultHeight = 0;//默认的纵坐标最大值
		// Filter index 0 shows both series, 1 only successes, 2 only failures.
		if (resultFilterCombo.getSelectedIndex() != 2) {//显示成功
			listItemCount = successList.size();
			
			for (int i = 0; i < listItemCount; i++) {
				TimeSums recordTemp = successList.get(i);
				
				long value = 0;
				if (item == 0) {
					value = recordTemp.sum1;
				} else if (item == 1) {
					value = recordTemp.sum3;
				} else if (item == 2) {
					value = recordTemp.sum2;
				} else if (item == 3) {
					value = recordTemp.sum4;
				} else if (item == 4) {
					value = recordTemp.sum5;
				}
				
				// All four bounds are inclusive. With the defaults 0 and Integer.MAX_VALUE every
				// value from 0 up to the int maximum passes.
				if (value >= (long)this.minValue && value <= (long)this.maxValue && recordTemp.ratio >= minTime && recordTemp.ratio <= maxTime) {
					successCount++;
					
					// Matches past the limit are still counted; e.g. 150000 matches with limit
					// 100000 plot 100000 points and report 150000.
					if (successCount <= pointLimit) {
						if (defaultHeight < value) {
							defaultHeight = (int)value;
						}
						defaultWidth = Math.round(recordTemp.ratio);
						series1.add((double)recordTemp.ratio, (double)value);
						shownCount++;
					}
				}
			}
			// The series is added even when empty, so it still gets series index 0 and its legend
			// entry.
			dataset.addSeries(series1);
			renderer.setSeriesPaint(0, Color.blue);
		}
		
		/*失败的用例*/
		if (resultFilterCombo.getSelectedIndex() != 1 && (failList != null)) {//不只显示成功、并且failList有效才显示失败
			XYSeries series2 = new XYSeries(Resources.bundle.getString("isFail"));
			
			for (int i = 0; i < failList.size(); i++) {
				TimeSums recordTemp = failList.get(i);
				
				long value = 0;
				if (item == 0) {
					value = recordTemp.sum1;
				} else if (item == 1) {
					value = recordTemp.sum3;
				} else if (item == 2) {
					value = recordTemp.sum2;
				} else if (item == 3) {
					value = recordTemp.sum4;
				} else if (item == 4) {
					value = recordTemp.sum5;
				}
				
				if (value >= (long)this.minValue && value <= (long)this.maxValue && recordTemp.ratio >= minTime && recordTemp.ratio <= maxTime) {
					failCount++;
					
					if (failCount <= pointLimit) {
						if (defaultHeight < value) {
							defaultHeight = (int)value;
						}
						if (defaultWidth < recordTemp.ratio) {
							defaultWidth = Math.round(recordTemp.ratio);
						}
						
						series2.add((double)recordTemp.ratio, (double)value);
						shownCount++;
					}
				}
			}
			dataset.addSeries(series2);
			
			// The failure series is index 1 when the success series was added first, otherwise
			// index 0, and the red paint must follow that index.
			if (dataset.getSeriesCount() > 1) {
				renderer.setSeriesPaint(1, Color.red);
			} else {
				renderer.setSeriesPaint(0, Color.red);
			}
		}
		
		/*纵坐标轴调整*/
		if (failList != null || dataset.getSeriesCount() > 1) {
			// A twentieth of the tallest value, at least 1; it serves as the lower limit for the y
			// range's upper end.
			int step = defaultHeight / 20;
			if (step == 0) {
				step = 1;
			}
			
			// The y range runs from 0 to twice the largest plotted value (at least 1), e.g. max 350 gives
			// 0..700. The x range adds 5% plus 1, e.g. width 1000 gives 0..1051, and width 0 still
			// gives 0..1.
			rangeAxis.setRange(0.0, Math.max(defaultHeight + defaultHeight, step));
			plot.getDomainAxis().setRange(0.0, defaultWidth + defaultWidth/20 + 1);
		}
		
		/*更新折线显示方式*/
		if (this.renderChoiceCombo.getSelectedIndex() == 0) {
			renderer.setBaseLinesVisible(false);
		} else {
			renderer.setBaseLinesVisible(true);
		}
		
		/*更新统计信息*/
		// An empty success list averages 0.
		if (listItemCount == 0)
			listItemCount = 1;
		// Max, Min and the totals come from the stats object, not from the filtered points, so
		// these figures ignore the range fields.
		if (item == 0) {
			this.statsLabel.setText(Resources.bundle.getString("successDes") + " Max = " + stats.max1 + ", Min = " + zeroIfMaxInt(stats.min1) + ", Ave = " + (stats.total1 / listItemCount));
		} else if (item == 1) {
			this.statsLabel.setText(Resources.bundle.getString("successDes") + " Max = " + stats.max3 + ", Min = " + zeroIfMaxInt(stats.min3) + ", Ave = " + (stats.total3 / listItemCount));
		} else if (item == 2) {
			this.statsLabel.setText(Resources.bundle.getString("successDes") + " Max = " + stats.max2 + ", Min = " + zeroIfMaxInt(stats.min2) + ", Ave = " + (stats.total2 / listItemCount));
		} else if (item == 3) {
			this.statsLabel.setText(Resources.bundle.getString("successDes") + " Max = " + stats.max4 + ", Min = " + zeroIfMaxInt(stats.min4) + ", Ave = " + (stats.total4 / listItemCount));
		} else if (item == 4) {
			this.statsLabel.setText(Resources.bundle.getString("successDes") + " Max = " + stats.max5 + ", Min = " + zeroIfMaxInt(stats.min5) + ", Ave = " + (stats.total5 / listItemCount));
		}
				
		// The failure part is omitted when failCount is 0; the counts are matches, which can
		// exceed the shown points.
		setTitle(baseTitle + " [" + Resources.bundle.getString("success") + " " 
			+ Resources.bundle.getString("total") + " = " + successCount + ", " + (failCount == 0 ? "" 
			: Resources.bundle.getString("isFail") + " " + Resources.bundle.getString("total") + " = " + failCount + ", ") 
			+ Resources.bundle.getString("showPoints") + " = " + shownCount + "]"
		);
		
		// Only the success count is checked, and the warning fires once matches reach the limit
		// exactly, not only when they exceed it.
		if (ifNoticePointsLimit && successCount >= pointLimit) {
			AnalysisChartDialog.showLimitWarning(this);
		}
	}
	
	/**
	 * 如果传过来的值是0x7FFFFFFF（表示未设置），直接返回0
	 */
	public long zeroIfMaxInt(long l) {
		// The long is compared with the int maximum, so any other value, larger ones included, is
		// returned unchanged.
		if (l == 0x7FFFFFFF) {
			return 0;
		} else {
			return l;
		}
	}
	
	public JFreeChart createChart(XYDataset dataset) {
		// Legend and tooltips are on, URLs off. The renderer cast below relies on the default
		// renderer of this factory method.
		JFreeChart chart = ChartFactory.createXYLineChart(
			"",
			Resources.bundle.getString("changeXDes"),
			this.valueAxisLabel, dataset,
			PlotOrientation.VERTICAL, true, true, false);
		chart.setBackgroundPaint(Color.white);
        
        plot = (XYPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.lightGray);
        plot.setAxisOffset(new RectangleInsets(5, 5, 5, 5));
        plot.setDomainGridlinePaint(Color.white);
        plot.setRangeGridlinePaint(Color.white);
        plot.setBackgroundPaint(Color.white);
        plot.getRangeAxis().setLabelFont(new Font("????", Font.BOLD,12));
        plot.getDomainAxis().setLabelFont(new Font("????", Font.BOLD,12));
        chart.getLegend().setItemFont(new Font("????", Font.BOLD,12));
        
        // These three fields are kept for refreshChart, which repaints series and resets axis
        // ranges through them.
        renderer = (XYLineAndShapeRenderer) plot.getRenderer();
        renderer.setBaseShapesVisible(true);
        renderer.setBaseShapesFilled(true);
        renderer.setShape(new Rectangle(2, 2));
        
        rangeAxis = ((NumberAxis)plot.getRangeAxis());
        // Integer tick units keep the y axis from showing fractional steps.
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        
		return chart;

	}//方法结束
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Each bound field falls back when empty or unparsable: minimums to 0, maximums to
		// Integer.MAX_VALUE. Text too large for an int, such as 99999999999, throws and so also
		// means no upper bound.
		if (e.getSource() == this.okButton) {
			//for y axis
			String minText = minValueField.getText().trim();
			if (minText.length() == 0) {
				minValue = 0;
			} else {
				try {
					minValue = Integer.valueOf(minText);
				} catch(Exception ex) {
					minValue = 0;
				}
			}
			
			String maxText = maxValueField.getText().trim();
			if (maxText.length() == 0) {
				maxValue = Integer.MAX_VALUE;
			} else {
				try {
					maxValue = Integer.valueOf(maxText);
				} catch(Exception ex) {
					maxValue = Integer.MAX_VALUE;
				}
			}
			
			//for x axis
			String minTimeText = minTimeField.getText().trim();
			if (minTimeText.length() == 0) {
				minTime = 0;
			} else {
				try {
					minTime = Integer.valueOf(minTimeText);
				} catch(Exception ex) {
					minTime = 0;
				}
			}
			
			String maxTimeText = maxTimeField.getText().trim();
			if (maxTimeText.length() == 0) {
				maxTime = Integer.MAX_VALUE;
			} else {
				try {
					maxTime = Integer.valueOf(maxTimeText);
				} catch(Exception ex) {
					maxTime = Integer.MAX_VALUE;
				}
			}
			
			// Keeps the detail panel on the same time window as the chart.
			if (detailPanel != null) {
				detailPanel.start = minTime;
				detailPanel.end = maxTime;
			}
			
			pointLimit = Integer.valueOf((String)pointLimitCombo.getSelectedItem());
			
			// Unlike the other fields this text is not trimmed, so surrounding spaces make parsing
			// fail and toOne falls back to 1.
			String toOneString = toOnePointsField.getText();
			int toOne = 1;
			if (toOneString.length() == 0) {
				toOne = 1;
			} else {
				try {
					toOne = Integer.valueOf(toOneString);
				} catch(Exception ex) {
					toOne = 1;
				}
			}
			
			// Reloads only when there are more records than the point limit; otherwise
			// refreshChart filters the lists already held. A reply with one list sets failList to
			// null, which removes the failure series.
			if (totalCount > pointLimit) {
				//数据总数超过图点上限时，按筛选条件重新加载数据
				ArrayList<ArrayList<TimeSums>> bothLists = UrlDetailDialog.loadRecords(
					stats, successMode, record, intLimit, stringA, stringB, owner,	minTime, maxTime, 
					minValue, maxValue, pointLimit, totalCount, toOne
				);
				successList = bothLists.get(0);
				if (bothLists.size() > 1) {
					failList = bothLists.get(1);
				} else {
					failList = null;
				}
			}
			
			// Only an OK press asks for the point limit warning; combo changes redraw silently.
			refreshChart(true);
		} else if (e.getSource() == renderChoiceCombo) {
			// Selecting the same entry again fires an event but causes no redraw.
			int currentItem = renderChoiceCombo.getSelectedIndex();
			if (currentItem != renderSelection) {
				renderSelection = currentItem;
				refreshChart(false);
			}
		} else if (e.getSource() == typeCombo) {
			int currentItem = typeCombo.getSelectedIndex();
			if (currentItem != typeSelection) {
				typeSelection = currentItem;
				refreshChart(false);
			}
		} else if (e.getSource() == resultFilterCombo) {
			int currentItem = resultFilterCombo.getSelectedIndex();
			if (currentItem != filterSelection) {
				filterSelection = currentItem;
				refreshChart(false);
			}
		}
		
	}//方法结束
	
	/**
	 * The label reads "    start -- end" through ByteFileUtil.formatSeconds. Unparsable start text
	 * counts as 0 but empty text prints nothing. The end is shown only if positive and above the
	 * start, so min 10 with max 5 leaves the end blank.
	 */
	public void updateTimeRangeLabel() {
		String minTimeText = minTimeField.getText().trim();
		String maxTimeText = maxTimeField.getText().trim();
		int minTimeInt = 0;
		try {
			minTimeInt = Integer.valueOf(minTimeText);
		} catch (Exception e) {
		}
		StringBuilder sb = new StringBuilder();
		sb.append("    ");
		if (minTimeText.length() > 0) {
			sb.append(ByteFileUtil.formatSeconds(minTimeInt));
		}
		sb.append(" -- ");
		if (maxTimeText.length() > 0) {
			int maxTimeInt = 0;
			try {
				maxTimeInt = Integer.valueOf(maxTimeText);
			} catch (Exception e) {
			}
			if (maxTimeInt > 0 && maxTimeInt > minTimeInt) {
				sb.append(ByteFileUtil.formatSeconds(maxTimeInt));
			}
		}
		timeRangeLabel.setText(sb.toString());
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Selecting all the text lets typing replace the old number at once.
		if (e.getSource() == minTimeField) {
			minTimeField.selectAll();
		} else if (e.getSource() == maxTimeField) {
			maxTimeField.selectAll();
		}		
	}
	@Override
	public void focusLost(FocusEvent e) {
		// The range label is rebuilt when either time field loses focus, not on each keystroke.
		if (e.getSource() == minTimeField) {
			updateTimeRangeLabel();
		} else if (e.getSource() == maxTimeField) {
			updateTimeRangeLabel();
		}
		
	}
}//类结束
