/*
 * Draws one horizontal stacked bar per selected TranRecord in a dialog sized to the screen; each
 * bar's first segment places it at its start offset and the later segments show timing phases.
 * createDataset fills the data and counts entryCount, which the constructor then uses for the
 * title, the window height and the choice of adding a vertical scroll bar. When not all bars fit,
 * the scroll bar moves a SlidingCategoryDataset window over the full dataset. Row labels come from
 * labelFor, which keeps every label distinct through the shared usedLabels set.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.category.SlidingCategoryDataset;

public class TimelineChartDialog extends JDialog implements ChangeListener {
	JScrollBar scrollBar;
	SlidingCategoryDataset slidingDataset;
	/**
	 * Number of records createDataset turned into bars; it is zero until that method runs.
	 */
	int entryCount = 0;
	HashMap<Integer, ResourceInfo> requestMap;
	int sessionIndex;

	public TimelineChartDialog(ArrayList<TranRecord> logList,
			HashMap<Integer, ResourceInfo> requestMap, int sessionIndex) {
		this.requestMap = requestMap;
		this.sessionIndex = sessionIndex;
		setIconImage(Toolkit.getDefaultToolkit().createImage(
				"resources/analysis.png"));
		CategoryDataset dataset = createDataset(logList);
		StringBuilder contentBuilder = new StringBuilder(160);
		contentBuilder.append(Resources.bundle.getString("timelineChart"))
				.append(" ---- ");
		contentBuilder.append(" (number = ").append(entryCount).append(")");
		setTitle(contentBuilder.toString());
		// The height is 25 pixels per bar plus 40, capped at 20 below the screen height, with a
		// minimum of 300: 10 bars give 290, which is raised to 300.
		int ih = entryCount * 25 + 40;
		int maxHeight = (int) Toolkit.getDefaultToolkit().getScreenSize()
				.getHeight() - 20;
		if (ih > maxHeight) {
			ih = maxHeight;
		}
		if (ih < 300) {
			ih = 300;
		}
		int iw = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth() - 20;
		setSize(iw, ih);
		// This is how many bars fit. A height of 300 gives 260 / 25 + 1 = 11, so 10 bars need no
		// scroll bar. With a height of 1060, 41 bars fit, and 100 bars get a scroll bar with
		// extent 41 over 0 to 100.
		int visibleEntryCount = (ih - 40) / 25 + 1;
		slidingDataset = new SlidingCategoryDataset(dataset, 0,
				visibleEntryCount);
		ChartPanel chartPanel = createChartPanel(slidingDataset);
		if (visibleEntryCount >= entryCount) {
			setContentPane(chartPanel);
		} else {
			if (visibleEntryCount > entryCount) {
				entryCount = visibleEntryCount;
			}
			// The extent equals the window size, so the value runs from 0 to entryCount -
			// visibleEntryCount and the window stays inside the data.
			scrollBar = new JScrollBar(JScrollBar.VERTICAL, 0,
					visibleEntryCount, 0, entryCount);
			scrollBar.getModel().addChangeListener(this);
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(chartPanel, BorderLayout.CENTER);
			panel.add(scrollBar, BorderLayout.EAST);
			panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			panel.setBackground(Color.white);
			setContentPane(panel);
		}
	}

	/**
	 * The scroll value is used directly as the first visible category index.
	 */
	public void stateChanged(ChangeEvent event) {
		slidingDataset.setFirstCategoryIndex(scrollBar.getValue());
	}

	/**
	 * Only records with errorCount 0, 1 or 10 become bars; other records are skipped and not
	 * counted. Each start offset is totalTime - firstTime - startTime, where firstTime is the
	 * totalTime of the first included record, so the first bar's offset is -startTime.
	 */
	public CategoryDataset createDataset(ArrayList<TranRecord> logList) {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		String st = Resources.bundle.getString("startTime");
		int size = logList.size();
		long firstTime = -1;
		for (int i = 0; i < size; i++) {
			TranRecord lr = logList.get(i);
			if (lr.errorCount == 0) {
				if (firstTime == -1)
					firstTime = lr.totalTime;
				entryCount++;
				String rowKey = labelFor(lr, i);
				dataset.addValue(lr.totalTime - firstTime - lr.startTime, st,
						rowKey);
				// The segments stacked after the offset are sampleCount, minTime - totalTime,
				// maxTime - minTime and sumTime - maxTime, in that order.
				dataset.addValue(lr.sampleCount, "DNS", rowKey);
				dataset.addValue(lr.minTime - lr.totalTime, "TCP+TLS+Send",
						rowKey);
				dataset.addValue(lr.maxTime - lr.minTime,
						Resources.bundle.getString("firstBuffer"), rowKey);
				dataset.addValue(lr.sumTime - lr.maxTime,
						Resources.bundle.getString("leftData") + " -- "
								+ Resources.bundle.getString("ms"), rowKey);
			} else if (lr.errorCount == 1 || lr.errorCount == 10) {
				if (firstTime == -1) {
					firstTime = lr.totalTime;
				}
				entryCount++;
				String rowKey = labelFor(lr, i);
				dataset.addValue(lr.totalTime - firstTime - lr.startTime, st,
						rowKey);
				// errorCount 10 keeps only the first two phase segments and errorCount 1 only the
				// last two; the other segments are absent from that row.
				if (lr.errorCount == 10) {
					dataset.addValue(lr.sampleCount, "DNS", rowKey);
					dataset.addValue(lr.minTime - lr.totalTime,
							"TCP+TLS+Send", rowKey);
				} else {
					dataset.addValue(lr.maxTime - lr.minTime,
							Resources.bundle.getString("firstBuffer"), rowKey);
					dataset.addValue(lr.sumTime - lr.maxTime,
							Resources.bundle.getString("leftData") + " -- "
									+ Resources.bundle.getString("ms"), rowKey);
				}
			}
		}
		return dataset;
	}

	/**
	 * Shared by every labelFor call of this dialog, so a repeated label gets a suffix however far
	 * apart the two records are.
	 */
	HashSet<String> usedLabels = new HashSet<String>();

	/**
	 * Looks in requestMap first, then in the registry map for sessionIndex. If neither has the id,
	 * the record id itself is used as the label.
	 */
	public String labelFor(TranRecord lr, int index) {
		ResourceInfo ri = requestMap.get(lr.okCount);
		if (ri == null) {
			ri = Settings.integerToTaskMap.get(sessionIndex).get(lr.okCount);
		}
		// The lookup key is lr.okCount; if neither map has it, that number as text becomes the
		// label.
		String str = ri == null ? String.valueOf(lr.okCount) : ByteFileUtil
				.urlText(ri.url, true);
		// duplicate labels get the 1-based row number appended
		if (usedLabels.contains(str)) {
			// index is the position in logList, not the bar number, so skipped records still
			// count: a repeat of label x at index 4 becomes x_5, and x_5 is recorded in turn.
			str = str + "_" + (index + 1);
		}
		usedLabels.add(str);
		return str;
	}

	/**
	 * Swaps the factory renderer for a StackedBarLabelRenderer with standard item-label and
	 * tooltip generators; the paints below are set by series index on that new renderer.
	 */
	public JFreeChart createChart(CategoryDataset dataset) {
		// create the chart...
		JFreeChart chart = ChartFactory.createStackedBarChart("", // chart
																// title
				"", // domain axis label
				"", // range axis label
				dataset, // data
				PlotOrientation.HORIZONTAL, // orientation
				true, // include legend
				true, // tooltips?
				false // URLs?
				);
		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		chart.getLegend().setItemFont(new Font("????", Font.PLAIN, 12));
		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setBarPainter(new StandardBarPainter());
		renderer.setDrawBarOutline(false);
		StackedBarLabelRenderer cbr = new StackedBarLabelRenderer();
		cbr.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		cbr.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
		plot.setRenderer(cbr);
		// the start-offset series is transparent so bars appear shifted
		((StackedBarRenderer) plot.getRenderer()).setSeriesPaint(0, new Color(
				0, 0, 0, 0));
		((StackedBarRenderer) plot.getRenderer()).setSeriesPaint(1,
				Color.gray);
		((StackedBarRenderer) plot.getRenderer()).setSeriesPaint(2, Color.BLUE);
		((StackedBarRenderer) plot.getRenderer()).setSeriesPaint(3, Color.RED);
		((StackedBarRenderer) plot.getRenderer()).setSeriesPaint(4, new Color(
				100, 240, 60));
		plot.setBackgroundPaint(null);
		plot.setDomainGridlinePaint(Color.gray);
		plot.setDomainGridlinesVisible(true);
		plot.setRangeGridlinePaint(Color.gray);
		plot.setRangeGridlinesVisible(true);
		((StackedBarRenderer) plot.getRenderer()).setShadowVisible(false);
		CategoryAxis domainAxis = plot.getDomainAxis();
		domainAxis.setTickLabelFont(new Font("sans-serif", Font.PLAIN, 12));
		domainAxis.setLabelFont(new Font("????", Font.PLAIN, 12));

		return chart;
	}

	/**
	 * The constructor passes the sliding window here, not the full dataset, so only the visible
	 * bars are drawn.
	 */
	public ChartPanel createChartPanel(CategoryDataset dataset) {
		// create the chart...
		JFreeChart chart = createChart(dataset);
		return new ChartPanel(chart);
	}
}
