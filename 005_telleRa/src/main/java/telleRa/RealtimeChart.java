/*
 * Wraps a JFreeChart time-series line chart whose time-axis window and tick spacing follow the
 * elapsed seconds, with one primary value axis and an optional second one. The constructor builds
 * the chart around one empty series, and createChart stores the plot, renderer and axes in fields
 * that every later call uses. Callers then replace or add series through setPrimary,
 * addSeriesToChart and addSecondaryAxisSeries, call update as time passes, and may switch the
 * window length with setMode. update and updateMax only ever raise maxValue, which sets the
 * primary axis top through updateRange; setPrimary assigns it outright.
 */
package telleRa;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Ellipse2D;
import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleInsets;

/**
 * @description this is a chart tool class,we do these work to show realtime user's number in a chart.
*/
public class RealtimeChart {

	public static int staticCounter = 0;

	/**
	 * Used as tickMultiplier by resetTicks and by createChartPanel in mode 2, so update then
	 * counts seconds in units of 60.
	 */
	public static int defaultTickCount = 60;

	/**
	 * mode - 0,1,2;
	 */
	int mode = 1;

	/**
	 * update divides the elapsed seconds by this before choosing a tick branch; at 1 every branch
	 * threshold is plain seconds.
	 */
	int tickMultiplier = 1;

	/**
	 * Rough number of ticks across the window: steps are a window length divided by this with
	 * integer division, e.g. 120 / 8 = 15 seconds.
	 */
	int divisor = 8;

	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	/**
	 * the chart panel for this chart.
	 */
	public ChartPanel chartPanel;

	/**
	 * the chart in the panel.
	 */
	public JFreeChart chart;

	XYPlot plot;

	XYLineAndShapeRenderer renderer;

	/**
	 * x axis
	 */
	DateAxis domainAxis;

	/**
	 * y axis
	 */
	public NumberAxis rangeAxis;

	/**
	 * another y axis
	 */
	NumberAxis extraRangeAxis;

	TimeSeriesCollection dataset;

	TimeSeriesCollection extraDataset;

	/**
	 * whether another y axis is used
	 */
	public boolean hasExtra = false;

	/**
	 * used to count the tickstep.
	 */
	int updateCounter = 0;

	/**
	 * Highest value seen since the last setPrimary; the primary axis top is derived from it.
	 */
	public double maxValue = 0;

	/**
	 * Lower end that updateRange measures the span from when sizing steps.
	 */
	double minValue = 0;

	/**
	 * The initial series is empty, so the axes keep the ranges createChart sets until data
	 * arrives.
	 */
	public RealtimeChart(int mode) {

		this.mode = mode;
		SeriesData series = new SeriesData();
		this.dataset = new TimeSeriesCollection(series.series);
		this.chart = createChart(dataset);
	}

	/**
	 * @description updates the time axis for the elapsed seconds and raises the max value
	 * @param seconds
	 * @param maxValue
	 */
	public void update(int seconds, double maxValue) {

		// Counts calls so that, below 60 scaled seconds, the tick unit is rebuilt only once the
		// count passes divisor, i.e. every ninth call with divisor 8.
		updateCounter++;
		try {
			int scaled = seconds / tickMultiplier;

			int seconds_real = seconds;

			// Under 60 scaled seconds the window equals the elapsed time; with tickMultiplier 1
			// and 30 seconds the step becomes 1 * (30 / 8 + 1) = 4 seconds. From 60 to 299 the
			// minute rules apply, and from 300 on only mode 2 keeps adjusting the axis; other
			// modes keep the window last set.
			if (scaled < 60) {
				domainAxis.setFixedAutoRange(seconds_real * 1000D);
				if (updateCounter > divisor) {
					domainAxis.setTickUnit(new DateTickUnit(DateTickUnit.SECOND, tickMultiplier * (scaled / divisor + 1),
							timeFormat));
					updateCounter = 0;
				}
			} else if (scaled < 300) {
				configureMinuteTicks(scaled, seconds_real);
			} else if (mode == 2) {
				configureHourTicks(scaled, seconds_real);
			}
		} catch (Exception e) {
			// Any axis error is logged with getVersion as its tag, and updateMax below still runs.
			AnalysisLog.error(getVersion(), "", e);
		}
		updateMax(maxValue);
	}

	/**
	 * Widens the window to seconds_real and, only at exactly 60, 120, 180 or 240, sets the step to
	 * the next boundary over divisor: at 60 with multiplier 1 the step is 120 / 8 = 15 seconds.
	 * Other values under 300 change only the window.
	 */
	public void configureMinuteTicks(int seconds, int seconds_real) {
		if (seconds < 300) {
			domainAxis.setFixedAutoRange(seconds_real * 1000D);
			switch (seconds) {
				case 60:
					if (mode == 2) {
						setTick("HH:mm", 120 * tickMultiplier / divisor);
					} else {
						setTick("HH:mm:ss", 120 * tickMultiplier / divisor);
					}
					break;
	
				case 120:
					if (mode == 2) {
						setTick("HH:mm", 180 * tickMultiplier / divisor);
					} else {
						setTick("HH:mm:ss", 180 * tickMultiplier / divisor);
					}
					break;
	
				case 180:
					if (mode == 2) {
						setTick("HH:mm", 240 * tickMultiplier / divisor);
					} else {
						setTick("HH:mm:ss", 240 * tickMultiplier / divisor);
					}
					break;
	
				case 240:
					if (mode == 2) {
						setTick("HH:mm", 300 * tickMultiplier / divisor);
					} else {
						setTick("HH:mm:ss", 300 * tickMultiplier / divisor);
					}
					break;
			}
		}
	}

	/**
	 * Hour-range counterpart for scaled seconds from 300 to 1439: the window follows seconds_real,
	 * and at exactly 300, 600, 900 or 1200 the step is the next boundary over divisor, e.g. 600 /
	 * 8 = 75 seconds at 300.
	 */
	public void configureHourTicks(int seconds, int seconds_real) {
		if(seconds < 1440) {
			domainAxis.setFixedAutoRange(seconds_real * 1000D);
			switch (seconds) {
				case 300:
					if (mode == 2) {
						setTick("HH", 600 * tickMultiplier / divisor);
					} else {
						setTick("HH:mm", 600 * tickMultiplier / divisor);
					}
					break;
	
				case 600:
					if (mode == 2) {
						setTick("HH", 900 * tickMultiplier / divisor);
					} else {
						setTick("HH:mm", 900 * tickMultiplier / divisor);
					}
					break;
	
				case 900:
					if (mode == 2) {
						setTick("HH", 1200 * tickMultiplier / divisor);
					} else {
						setTick("HH:mm", 1200 * tickMultiplier / divisor);
					}
					break;
	
				case 1200:
					if (mode == 2) {
						setTick("HH", 1500 * tickMultiplier / divisor);
					} else {
						setTick("HH:mm", 1500 * tickMultiplier / divisor);
					}
					break;
			}
		}
	}

	/**
	 * Steps are counted in seconds and labelled with timeFormat.
	 */
	public void setTick(String type, int step) {
		domainAxis.setTickUnit(new DateTickUnit(DateTickUnit.SECOND, step, timeFormat));
	}

	/**
	 * Switches update to counting in minutes: with a multiplier of 60, 3600 elapsed seconds become
	 * 60 and take the minute branch.
	 */
	public void resetTicks() {
		tickMultiplier = defaultTickCount;
		domainAxis.setTickUnit(new DateTickUnit(DateTickUnit.SECOND, tickMultiplier, timeFormat));
	}

	/**
	 * Does nothing when already in the requested mode, so the title is left alone too; otherwise
	 * it picks a step and window for the new mode from the elapsed seconds, then rewrites the
	 * title after its first "(".
	 */
	public void setMode(int mod, int seconds) {
		if (mod == 2) {
			// Hour
			if (mode == 2)
				return;
			mode = 2;
			// Hour mode rounds a time between boundaries up to the next multiple of 300, e.g. 450
			// gives (1 + 1) * 300 / 8 = 75 seconds; exact multiples reuse configureHourTicks, and
			// 1440 or more fixes the window at 1440 seconds.
			if (seconds > 300 && seconds < 1440) {
				if (seconds % 300 != 0) {
					setTick("HH:mm", (seconds / 300 + 1) * 300 / divisor);
				} else {
					configureHourTicks(seconds, seconds);
				}
			} else if (seconds > 300) {
				setTick("HH:mm", 1440 / divisor);
				domainAxis.setFixedAutoRange(1440 * 1000D);
			} else if (seconds > 60 && seconds < 300) {
				if (seconds % 60 != 0) {
					setTick("HH:mm:ss", (seconds / 60 + 1) * 60 / divisor);
				} else {
					configureMinuteTicks(seconds, seconds);
				}
			}
		} else if (mod == 0) {
			// minute
			if (mode == 0)
				return;
			mode = 0;
			// Minute mode changes the axis only once a minute has passed, then shows a 30 second
			// window with 60 / 8 = 7 second steps.
			if (seconds >= 60) {
				setTick("HH:mm:ss", 60 / divisor);
				domainAxis.setFixedAutoRange(30 * 1000D);
			}
		} else if (mod == 1) {
			// 300 seconds
			if (mode == 1)
				return;
			mode = 1;
			if (seconds > 60 && seconds < 300) {
				if (seconds % 60 != 0) {
					setTick("HH:mm:ss", (seconds / 60 + 1) * 60 / divisor);
				} else {
					configureMinuteTicks(seconds, seconds);
				}
			} else if (seconds > 60) {
				// At 300 seconds or more: a fixed five minute window with 300 / 8 = 37 second
				// steps.
				setTick("HH:mm", 300 / divisor);
				domainAxis.setFixedAutoRange(5 * 60 * 1000D);
			}
		}

		String title = chart.getTitle().getText();
		int index = title.indexOf("(");
		// Only a "(" after the first character triggers the rewrite; "Users (last 60 seconds)" in
		// mode 2 becomes "Users (last one hour)", while a title without "(", such as the empty one
		// createChart sets, stays unchanged.
		if (index > 0) {
			StringBuffer sb = new StringBuffer();
			sb.append(title.substring(0, index + 1));
			if (mode == 0) {
				sb.append("last 60 seconds");
			} else if (mode == 1) {
				sb.append("last 300 seconds");
			} else if (mode == 2) {
				sb.append("last one hour");
			}
			sb.append(")");
			chart.setTitle(sb.toString());
			sb = null;
		}
	}

	/**
	 * clear the data.
	 */
	public void clear() {
		// The secondary axis object survives so addSecondaryAxisSeries can reuse it; only its data
		// and its place on the plot are removed.
		hasExtra = false;
		chart.getLegend().visible = false;
		dataset.removeAllSeries();
		if (extraDataset != null && extraDataset.getSeriesCount() > 0) {
			extraDataset.removeAllSeries();
			plot.clearRangeAxes();
			plot.setRangeAxis(rangeAxis);
		}
	}

	/**
	 * @descript:set the primary Axis data,only one series
	 */

	public void setPrimary(String title, String xLabel, String yLabel, SeriesData series, double maxValue) {
		// Unlike updateMax, this assignment may lower maxValue, so the axis rescales to the new
		// series' maximum.
		clear();
		dataset.addSeries(series.series);
		rangeAxis.setLabel(yLabel);
		this.maxValue = maxValue;
		updateRange(this.maxValue);
	}

	/**
	 * add series
	 */
	public void addSeriesToChart(SeriesData series, double maxValue) {
		// The legend stays shown from here until clear hides it again.
		chart.getLegend().visible = true;
		dataset.addSeries(series.series);
		updateMax(maxValue);
	}

	/**
	 * add the extra Axis data ,only one series
	 */
	public void addSecondaryAxisSeries(String label, SeriesData series, double maxValue) {
		hasExtra = true;
		chart.getLegend().visible = true;
		// The axis and its red marker renderer at index 1 are built on the first call only; later
		// calls just relabel the axis.
		if (extraRangeAxis == null) {
			extraRangeAxis = new NumberAxis(label);
			extraRangeAxis.setTickLabelFont(new Font("sans-serif", 0, 12));
			extraRangeAxis.setLabelFont(new Font("????", 0, 12));
			XYLineAndShapeRenderer rr = new XYLineAndShapeRenderer();
			rr.setBaseShapesVisible(true);
			rr.setUseFillPaint(true);
			rr.setSeriesShape(0, new Ellipse2D.Double(-2.0D, -2.0D, 4D, 4D));
			rr.setToolTipGenerator(new StandardXYToolTipGenerator("{1} , {2}", timeFormat, NumberFormat
					.getNumberInstance()));
			rr.setSeriesPaint(0, Color.red);
			plot.setRenderer(1, rr);
		} else {
			extraRangeAxis.setLabel(label);
		}

		// Dataset 1 is mapped to range axis 1 so its series scale apart from the primary axis;
		// that axis top is the given max plus 1, e.g. 49 gives 50.
		if (extraDataset == null)
			extraDataset = new TimeSeriesCollection(series.series);
		else
			extraDataset.addSeries(series.series);
		plot.setDataset(1, extraDataset);
		plot.setRangeAxis(1, extraRangeAxis);
		plot.mapDatasetToRangeAxis(1, 1);
		
		extraRangeAxis.setUpperBound(maxValue+1);
	}

	/**
	 * remove series from the dataset of the given axis
	 */
	public void removeSeriesFromAxis(SeriesData series, int axis) {
		// For axis 1 while a secondary axis is in use, the first series of the secondary dataset
		// is removed whatever series is passed; otherwise the given series leaves the primary
		// dataset.
		if (axis == 1) {
			if (hasExtra)
				extraDataset.removeSeries(0);
			else
				dataset.removeSeries(series.series);
		} else
			dataset.removeSeries(series.series);
	}

	/**
	 * @description: add series to Axis.
	 */
	public void addSeriesToAxis(SeriesData series, int axis) {
		// Axis 1 goes to the secondary dataset only while hasExtra is set; every other case adds
		// to the primary dataset.
		if (axis == 1) {
			if (hasExtra)
				extraDataset.addSeries(series.series);
			else
				dataset.addSeries(series.series);
		} else
			dataset.addSeries(series.series);
	}

	/**
	 * @descrition: only raises the max value, never lowers it
	 */
	public void updateMax(double max) {
		if (max > this.maxValue) {
			this.maxValue = max;
			updateRange(this.maxValue);
		}
	}

	/**
	 * The step is a tenth of the span above minValue and the top sits one step above the max: 100
	 * gives step 10 and top 110. A zero span falls to half the span, still 0, then to 1, so a max
	 * of 0 gives top 1 with step 1.
	 */
	public void updateRange(double maxValue) {
		double d = (maxValue - this.minValue) / 10D;
		if (d == 0) {
			d = (maxValue - this.minValue);
			d = d / 2;
			if (d == 0)
				d = 1;
		}

		rangeAxis.setUpperBound(maxValue + d);
		rangeAxis.setTickUnit(new NumberTickUnit(d));
	}

	/**
	 * @description the real function to create a chart
	 */
	public JFreeChart createChart(XYDataset xydataset) {

		// The chart starts with an empty title and a legend hidden until series are added.
		chart = ChartFactory.createTimeSeriesChart("", "", Resources.bundle.getString("users"), xydataset, true,
				true, false);

		chart.getTitle().setFont(new Font("????", Font.BOLD, 14));
		chart.getLegend().setItemFont(new Font("????", 0, 12));
		chart.getLegend().visible = false;
		chart.setBackgroundPaint(null);

		plot = chart.getXYPlot();
		plot.setBackgroundPaint(null);
		plot.setAxisOffset(new RectangleInsets(0.0D, 0.0D, 0.0D, 0.0D));

		renderer = (XYLineAndShapeRenderer) plot.getRenderer();
		renderer.setBaseShapesVisible(true);
		renderer.setUseFillPaint(true);

		renderer.setSeriesShape(0, new Ellipse2D.Double(-2.0D, -2.0D, 4D, 4D));
		// Each of series 0 to 7 gets a small 4 by 4 circle marker; the colours below cover the
		// same eight indices.
		try {
			renderer.setSeriesShape(1, new Ellipse2D.Double(-2.0D, -2.0D, 4D, 4D));
			renderer.setSeriesShape(2, new Ellipse2D.Double(-2.0D, -2.0D, 4D, 4D));
			renderer.setSeriesShape(3, new Ellipse2D.Double(-2.0D, -2.0D, 4D, 4D));
			renderer.setSeriesShape(4, new Ellipse2D.Double(-2.0D, -2.0D, 4D, 4D));
			renderer.setSeriesShape(5, new Ellipse2D.Double(-2.0D, -2.0D, 4D, 4D));
			renderer.setSeriesShape(6, new Ellipse2D.Double(-2.0D, -2.0D, 4D, 4D));
			renderer.setSeriesShape(7, new Ellipse2D.Double(-2.0D, -2.0D, 4D, 4D));
		} catch (Exception e) {
		}
		renderer.setToolTipGenerator(new StandardXYToolTipGenerator("{1} , {2}", timeFormat, NumberFormat
				.getNumberInstance()));
		renderer.setSeriesPaint(0, Color.blue);
		renderer.setSeriesPaint(1, Color.red);
		renderer.setSeriesPaint(2, Color.green);
		renderer.setSeriesPaint(3, Color.cyan);
		renderer.setSeriesPaint(4, Color.magenta);
		renderer.setSeriesPaint(5, Color.GRAY);
		renderer.setSeriesPaint(6, Color.DARK_GRAY);
		renderer.setSeriesPaint(7, Color.black);

		rangeAxis = (NumberAxis) plot.getRangeAxis();
		// The primary axis starts at 0 to 200 with integer ticks until updateRange resizes it.
		rangeAxis.setRange(0, 200);

		rangeAxis.setTickLabelFont(new Font("sans-serif", 0, 12));
		rangeAxis.setLabelFont(new Font("????", 0, 14));

		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangeAxis.setLowerBound(0);

		domainAxis = (DateAxis) plot.getDomainAxis();
		// The domain window starts at one second with one second ticks; update widens both as time
		// passes.
		domainAxis.setFixedAutoRange(1000D);

		domainAxis.setTickLabelFont(new Font("sans-serif", 0, 11));
		domainAxis.setLabelFont(new Font("????", 0, 12));
		domainAxis.setTickUnit(new DateTickUnit(DateTickUnit.SECOND, 1, timeFormat));

		return chart;
	}

	/**
	 * Mouse listeners are attached only when an edit panel is given, and mouse zoom is off. In
	 * mode 2 the tick multiplier switches to defaultTickCount here, so update calls made
	 * afterwards count seconds in units of 60.
	 */
	public ChartPanel createChartPanel(JPanel editPanel, PanelToggleListener listener) {
		chartPanel = new ChartPanel(chart);
		if (editPanel != null) {
			chartPanel.addMouseListener(listener);
			chartPanel.addMouseMotionListener(listener);
		}
		chartPanel.setMouseZoomable(false, false);

		if (mode == 2)
			chartPanel.setPopupMenu(null);
		else
			chartPanel.setPopupMenu(null);

		if (mode == 2) {
			tickMultiplier = defaultTickCount;
			domainAxis.setTickUnit(new DateTickUnit(DateTickUnit.SECOND, tickMultiplier, timeFormat));
		}
		return chartPanel;
	}

	/**
	 * Writes the chart as a PNG file of width by height pixels; any write error is thrown to the
	 * caller.
	 */
	public static void saveChart(String path, JFreeChart chart, int width, int height) throws Exception {
		ChartUtilities.saveChartAsPNG(new File(path), chart, width, height);
	}

	public String getVersion() {
		return "PET134";
	}

	/**
	 * Build B's controller hands its own panel listener; the panel is made as for build A and the
	 * listener added afterwards.
	 */
	public ChartPanel createChartPanel(JPanel editPanel, java.awt.event.MouseAdapter listener) {
		// Passing a null edit panel keeps the other overload from attaching anything, so only the
		// given adapter is added, and only when editPanel is non-null.
		ChartPanel panel = createChartPanel(null, (PanelToggleListener) null);
		if (editPanel != null) {
			panel.addMouseListener(listener);
			panel.addMouseMotionListener((java.awt.event.MouseMotionListener) listener);
		}
		return panel;
	}
}
