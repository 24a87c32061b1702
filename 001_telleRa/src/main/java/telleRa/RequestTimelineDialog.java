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

/**
 * A chart that can scroll datas
 */
public class RequestTimelineDialog extends JDialog implements ChangeListener {
	/**
	 * Stays null when every row fits in the dialog; only then is no scroll bar built and
	 * stateChanged never called.
	 */
	JScrollBar scrollBar;
	SlidingCategoryDataset slidingDataset;
	/**
	 * Counted inside createDataset, so the title and the height below are only correct after the
	 * dataset has been built.
	 */
	int entryCount = 0;// 记录条目数
	HashMap<Integer, ResourceInfo> itemMap;// 所有的条目
	int groupIndex;// 分组编号
	/**
	 * Category keys must be unique, because rows with the same key would merge into one bar.
	 */
	HashSet<String> usedLabels = new HashSet<>();// 使用过的标记

	// 构造方法
	public RequestTimelineDialog(ArrayList<TranRecord> itemList, HashMap<Integer, ResourceInfo> itemMap, int groupIndex) {
		// 保存条目映射
		this.itemMap = itemMap;
		this.groupIndex = groupIndex;

		// 设置图标
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));

		// 创建数据集
		CategoryDataset dataset = createDataset(itemList);

		// 设置标题
		StringBuilder sb = new StringBuilder(160);
		// This relies on entryCount, which createDataset has just filled in.
		sb.append(Resources.bundle.getString("timelineChart")).append(" ---- ");
		sb.append(" (number = ").append(entryCount).append(")");
		setTitle(sb.toString());
		
		// 设置对话框大小
		int rowHeight = 25;
		int headerHeight = 20 + 20;
		// The space is 25 per row plus a 40 header. For example, 10 rows give 290, which is raised
		// to 300. The screen cap is applied first, so on a screen under 320 high the 300 minimum
		// wins.
		int dlgHeihgt = rowHeight * entryCount + headerHeight;
		int maxHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 20;
		if (dlgHeihgt > maxHeight) {
			dlgHeihgt = maxHeight;
		}
		if (dlgHeihgt < 300) {
			dlgHeihgt = 300;
		}
		setSize((int) Toolkit.getDefaultToolkit().getScreenSize().getWidth() - 20, dlgHeihgt);
		// 可见条目
		int visibleCount = (dlgHeihgt - headerHeight) / rowHeight + 1;
		// 滑动数据
		slidingDataset = new SlidingCategoryDataset(dataset, 0, visibleCount);
		// 可见图像
		ChartPanel chartPanel = createChartPanel(slidingDataset);
		// With the 300 minimum, (300 - 40) / 25 + 1 gives 11 visible rows. A scroll bar is added
		// only when there are more rows than that.
		if (visibleCount >= entryCount) {
			setContentPane(chartPanel);
		} else {
			if (visibleCount > entryCount) {
				entryCount = visibleCount;
			}
			// 滚动条
			scrollBar = new JScrollBar(JScrollBar.VERTICAL, 0, visibleCount, 0, entryCount);
			// The extent is visibleCount, so the largest value is entryCount - visibleCount. That
			// value is the first index of the last full window.
			scrollBar.getModel().addChangeListener(this);
			// 窗口内容
			JPanel cp = new JPanel(new BorderLayout());
			cp.add(chartPanel, BorderLayout.CENTER);
			cp.add(scrollBar, BorderLayout.EAST);
			cp.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			cp.setBackground(Color.white);
			setContentPane(cp);
		}
	}

	// 如果滚动条变动
	public void stateChanged(ChangeEvent e) {
		// The scroll value is used directly as the first category shown.
		slidingDataset.setFirstCategoryIndex(scrollBar.getValue());
	}

	// 创建图像数据
	public CategoryDataset createDataset(ArrayList<TranRecord> itemList) {
		// Series indices follow the order in which each series first appears here. The colours set
		// by index in createChart rely on that order.
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		final String series0 = Resources.bundle.getString("startTime");
		int len = itemList.size();
		// -1 means unset. The first counted item's totalTime becomes the zero point for every bar.
		long startTime = -1;
		for (int i = 0; i < len; i++) {
			TranRecord item = itemList.get(i);
			// Only kinds 0, 1 and 10 become rows. Other kinds are neither counted nor labelled.
			if (item.errorCount == 0) {
				// 第一项为起始时间
				if (startTime == -1) {
					startTime = item.totalTime;
				}
				// 条目加一
				entryCount++;

				String category = createLabel(item, i);
				// For example, startTime 1000, totalTime 1250 and item.startTime 30 give an offset of 220. This
				// segment is painted transparent, so the bar appears to start there.
				final long t0 = item.totalTime - startTime - item.startTime;
				dataset.addValue(t0, series0, category);

				final long t1 = item.sampleCount;
				dataset.addValue(t1, "DNS", category);

				// Each segment is the gap between two successive timestamps, and the stack adds
				// them up to the total length.
				final long t2 = item.minTime - item.totalTime;
				dataset.addValue(t2, "TCP+TLS+Send", category);

				final long t3 = item.maxTime - item.minTime;
				String series3 = Resources.bundle.getString("firstBuffer");
				dataset.addValue(t3, series3, category);

				final long t4 = item.sumTime - item.maxTime;
				String series4 = Resources.bundle.getString("leftData") + " -- " + Resources.bundle.getString("ms");
				dataset.addValue(t4, series4, category);
			} else if (item.errorCount == 1 || item.errorCount == 10) {
				if (startTime == -1) {
					startTime = item.totalTime;
				}
				// 条目加一
				entryCount++;
				String category = createLabel(item, i);
				final long t0 = item.totalTime - startTime - item.startTime;
				dataset.addValue(t0, series0, category);
				// Kind 10 gets only the DNS and connect segments, and kind 1 gets only the
				// first-buffer and remaining-data segments. The other series stay empty for that
				// row.
				if (item.errorCount == 10) {
					final long t1 = item.sampleCount;
					dataset.addValue(t1, "DNS", category);

					final long t2 = item.minTime - item.totalTime;
					dataset.addValue(t2, "TCP+TLS+Send", category);
				} else {
					final long t3 = item.maxTime - item.minTime;
					String series3 = Resources.bundle.getString("firstBuffer");
					dataset.addValue(t3, series3, category);

					final long t4 = item.sumTime - item.maxTime;
					String series4 = Resources.bundle.getString("leftData") + " -- " + Resources.bundle.getString("ms");
					dataset.addValue(t4, series4, category);
				}
			}
		}
		return dataset;
	}

	// 根据结果项目创建标记
	public String createLabel(TranRecord item, int index) {
		// The lookup falls back to the shared map for groupIndex. If neither map holds the id, the
		// id itself is the label.
		ResourceInfo item0 = itemMap.get(item.okCount);
		if (item0 == null) {
			item0 = MonitorState.sessionCacheById.get(groupIndex).get(item.okCount);
		}
		String category = item0 == null ? String.valueOf(item.okCount) : ByteFileUtil.urlText(item0.url, true);
		// A repeated label gets "_" plus its 1-based position. For example, a second "a" at index
		// 4 becomes "a_5".
		if (usedLabels.contains(category)) {
			category += "_" + (index + 1);
		}
		usedLabels.add(category);
		return category;
	}

	// 创建图像
	public JFreeChart createChart(CategoryDataset dataset) {
		// create a stacked bar chart with the default settings.
		JFreeChart chart = ChartFactory.createStackedBarChart("", "", "", dataset, PlotOrientation.HORIZONTAL, true,
				true, false);

		// get the plot of the chart
		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		// 图例字体
		chart.getLegend().setItemFont(new Font("????", Font.PLAIN, 12));

		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setBarPainter(new StandardBarPainter());
		renderer.setDrawBarOutline(false);
		// label is visible
		LabelledStackedBarRenderer renderer2 = new LabelledStackedBarRenderer();
		renderer2.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		renderer2.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
		// The casts below require renderer2 to be a StackedBarRenderer. Series 0, the start
		// offset, is painted fully transparent.
		plot.setRenderer(renderer2);

		((StackedBarRenderer) plot.getRenderer()).setSeriesPaint(0, new Color(0, 0, 0, 0));
		((StackedBarRenderer) plot.getRenderer()).setSeriesPaint(1, Color.gray);
		((StackedBarRenderer) plot.getRenderer()).setSeriesPaint(2, Color.BLUE);
		((StackedBarRenderer) plot.getRenderer()).setSeriesPaint(3, Color.RED);
		((StackedBarRenderer) plot.getRenderer()).setSeriesPaint(4, new Color(100, 240, 60));

		// transparent background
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

	// 创建图像面板
	public ChartPanel createChartPanel(CategoryDataset dataset) {
		JFreeChart chart = createChart(dataset);
		return new ChartPanel(chart);
	}
}
