package telleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static telleRa.ResultFixture.await;
import static telleRa.ResultFixture.find;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The analyser's charts (compare two results, time window and point aggregation, charts
 * from the tree and the device list with their menus) on results of controller runs
 * (ResultFixture). The window is driven through its own components; modal dialogs are found
 * among the open windows and answered. Media statistics on a result whose media part build B's
 * MediaAgent wrote (build A's controller has no reader of media agents; ResultFixture.makeMedia).
 */
public class AnalyserChartsTest {
	static File first, second;
	static ArrayList<MainFrame> frames = new ArrayList<MainFrame>();

	@BeforeClass
	public static void makeResults() throws Exception {
		first = new File(ResultFixture.make("chartsA", 10), "result.rpet");
		second = new File(ResultFixture.make("chartsB", 12), "result.rpet");
	}

	/** The frames are closed and the analyser's global frame cleared, so other tests start their own. */
	@AfterClass
	public static void closeFrames() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (MainFrame f : frames)
				f.dispose();
			frames.clear();
			ToolConfig.mainFrame = null;
		});
	}

	/** A stat of Total Task (its users running, its successes, ...) as the run of the result recorded it. */
	static TreeMap<Integer, Double> recorded(File rpet, int stat) throws Exception {
		return ResultFixture.series(rpet.getParentFile(), "Total Task", stat);
	}

	/** MainStarter with a result.rpet argument, the time window and point settings as a fresh start has them. */
	static MainFrame open(final File rpet) throws Exception {
		ToolConfig.timeout = 0;
		ToolConfig.retries = 0;
		ToolConfig.mode = 0;
		ToolConfig.step = 1;
		new File(rpet.getParentFile(), "result.gpet").delete();
		final MainFrame[] f = new MainFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			f[0] = new MainFrame(rpet.getPath());
			f[0].setVisible(true);
			frames.add(f[0]);
		});
		flush();
		return f[0];
	}

	static void flush() throws Exception {
		for (int i = 0; i < 2; i++)
			SwingUtilities.invokeAndWait(() -> {
			});
	}

	/** A double-click on a node of the monitor-item tree. */
	static void show(MainFrame f, ResourceNode node) throws Exception {
		f.monitorTree.mouseHandler.showNode(node);
		flush();
	}

	/** The file chooser of the dialog that is showing. */
	static JFileChooser chooser() throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					JFileChooser c = find(((JDialog) w).getContentPane(), JFileChooser.class);
					if (c != null)
						return c;
				}
			Thread.sleep(100);
		}
		fail("no file chooser shown");
		return null;
	}

	/** second -> value of a chart series. */
	static TreeMap<Integer, Double> points(StatsRecorder row) {
		TreeMap<Integer, Double> map = new TreeMap<Integer, Double>();
		for (double[] p : row.rawSeries.getData())
			map.put((int) p[0], p[1]);
		return map;
	}

	// Double-clicking running_s charts the selected device's users each second; the device list's
	// showChart switches the chart to another device; the time axis spans the points drawn.
	@Test(timeout = 60000)
	public void chartsFromTreeAndDeviceList() throws Exception {
		final MainFrame f = open(first);
		show(f, StatisticsTree.runningUsersNode);
		assertEquals("Total Task -- running_s", f.chartHost.chart.getTitle().getText());
		assertEquals(1, f.summaryModel.rows.size());
		TreeMap<Integer, Double> users = points(f.summaryModel.rows.get(0));
		assertEquals(recorded(first, 0), users);
		// The axis (seconds after SeriesData.BASE_TIME) holds every point of the series.
		long firstPoint = f.summaryModel.rows.get(0).rawSeries.series.getTimePeriod(0).getFirstMillisecond();
		assertTrue(f.chartHost.domainAxis.getLowerBound() <= firstPoint);
		assertTrue(f.chartHost.domainAxis.getUpperBound() >= firstPoint + (users.lastKey() - users.firstKey()) * 1000);

		// Device list: right-click agent1, showChart.
		final int row = f.navigator.model.nodes.indexOf(f.treeRoot.root.getChildAt(0).getChildAt(0));
		assertEquals("agent1", f.navigator.model.nodes.get(row).getUserObject());
		SwingUtilities.invokeAndWait(() -> {
			f.navigator.mouseHandler.selectedRow = row;
			f.navigator.mouseHandler.actionPerformed(new ActionEvent(f.navigator.handler.showChartItem, 0, null));
		});
		flush();
		assertEquals("agent1 -- running_s", f.chartHost.chart.getTitle().getText());
		users = points(f.summaryModel.rows.get(0));
		for (int sec : new int[] { 1, 4, 10 })
			assertEquals(ResultFixture.agentRecord(1, sec)[0], users.get(sec), 0.0);
	}

	// File > crossResult adds a second result; each chart then shows its series next to this one's.
	@Test(timeout = 60000)
	public void comparesTwoResults() throws Exception {
		final MainFrame f = open(first);
		SwingUtilities.invokeLater(() -> f.toolBar.crossResultItem.doClick());
		final CrossResultDialog dialog = await(CrossResultDialog.class);
		SwingUtilities.invokeLater(() -> dialog.addButton.doClick());
		final JFileChooser c = chooser();
		SwingUtilities.invokeAndWait(() -> {
			c.setSelectedFile(second.getAbsoluteFile());
			c.approveSelection();
		});
		flush();
		assertEquals(1, dialog.tableModel.getRowCount());
		String title = second.getAbsoluteFile().getParentFile().getName();
		assertEquals(title, dialog.tableModel.getValueAt(0, 1));
		SwingUtilities.invokeAndWait(() -> dialog.okButton.doClick());
		flush();

		show(f, StatisticsTree.runningUsersNode);
		assertEquals(2, f.summaryModel.rows.size());
		StatsRecorder other = f.summaryModel.rows.get(1);
		assertTrue(other.name, other.name.startsWith(title));
		TreeMap<Integer, Double> users = points(other);
		assertEquals(recorded(second, 0), users);
		// The time axis reaches the end of the longer run.
		assertTrue(f.chartHost.domainAxis.getUpperBound() >= SeriesData.BASE_TIME + users.lastKey() * 1000);
	}

	/**
	 * The points of a series regrouped in the time window from..to with a point per every seconds,
	 * type max: at each group's last second, the largest value of its seconds.
	 */
	static TreeMap<Integer, Double> groupMax(TreeMap<Integer, Double> series, int from, int to, int every) {
		TreeMap<Integer, Double> points = new TreeMap<Integer, Double>();
		for (int end = from + every; end <= to; end += every)
			points.put(end, java.util.Collections.max(series.subMap(end - every, false, end, true).values()));
		return points;
	}

	// The settings dialog's time window 2..8 s with a point per 2 s, type max, regroups the
	// chart of the selected item: the server's CPU as the monitor agent sampled it gives the
	// maximum of each 2 s; so do the users of a chart read before.
	@Test(timeout = 60000)
	public void timeWindowAndPointAggregation() throws Exception {
		final MainFrame f = open(first);
		try {
			show(f, StatisticsTree.runningUsersNode);
			ItemNode cpu = f.monitorTree.extraNodes.get(0).childMap.get(11);
			show(f, cpu);
			TreeMap<Integer, Double> samples = ResultFixture.samples(first.getParentFile(), "server", 2, 11);
			assertEquals(samples, points(cpu.node));
			SwingUtilities.invokeLater(() -> f.toolBar.settingButton.doClick());
			final ReportSettingDialog dialog = await(ReportSettingDialog.class);
			SwingUtilities.invokeAndWait(() -> {
				dialog.startTimeField.setText("2");
				dialog.endTimeField.setText("8");
				dialog.pointsField.setText("2");
				dialog.pointTypeBox.setSelectedIndex(2);
				dialog.okButton.doClick();
			});
			flush();
			assertEquals(groupMax(samples, 2, 8, 2), points(cpu.node));
			assertEquals("000:00:02", f.statusBar.startTimeValue.getText());
			// Total Task's users, read in full before, are regrouped from the window's first second
			// (a point of its own); that point took the value the full read left (the run's last users)
			show(f, StatisticsTree.runningUsersNode);
			TreeMap<Integer, Double> users = groupMax(recorded(first, 0), 2, 8, 2);
			users.put(2, recorded(first, 0).get(2));
			assertEquals(users, points(f.summaryModel.rows.get(0)));
		} finally {
			ToolConfig.timeout = 0;
			ToolConfig.retries = 0;
			ToolConfig.mode = 0;
			ToolConfig.step = 1;
		}
	}

	// The settings dialog's time window is kept in result.gpet and comes back on reopening;
	// the reader set its start and end to 0.
	@Test(timeout = 60000)
	public void timeWindowKeptWithTheResult() throws Exception {
		final MainFrame f = open(first);
		try {
			SwingUtilities.invokeLater(() -> f.toolBar.settingButton.doClick());
			final ReportSettingDialog dialog = await(ReportSettingDialog.class);
			SwingUtilities.invokeAndWait(() -> {
				dialog.startTimeField.setText("2");
				dialog.endTimeField.setText("8");
				dialog.okButton.doClick();
			});
			flush();
			f.saveCurrentState();
			ToolConfig.timeout = 0;
			ToolConfig.retries = 0;
			SwingUtilities.invokeAndWait(new ResultLoader(ToolConfig.baseDir, f.treeRoot, null, false));
			flush();
			assertEquals(2, ToolConfig.timeout);
			assertEquals(8, ToolConfig.retries);
		} finally {
			ToolConfig.timeout = 0;
			ToolConfig.retries = 0;
			ToolConfig.mode = 0;
			ToolConfig.step = 1;
		}
	}

	// Time window 2..8 with a point per second, type min: each point is the server's CPU sample
	// of that second, not 0 after the first point.
	@Test(timeout = 60000)
	public void timeWindowMinimumPerSecond() throws Exception {
		final MainFrame f = open(first);
		try {
			ItemNode cpu = f.monitorTree.extraNodes.get(0).childMap.get(11);
			show(f, cpu);
			TreeMap<Integer, Double> samples = ResultFixture.samples(first.getParentFile(), "server", 2, 11);
			SwingUtilities.invokeLater(() -> f.toolBar.settingButton.doClick());
			final ReportSettingDialog dialog = await(ReportSettingDialog.class);
			SwingUtilities.invokeAndWait(() -> {
				dialog.startTimeField.setText("2");
				dialog.endTimeField.setText("8");
				dialog.pointsField.setText("1");
				dialog.pointTypeBox.setSelectedIndex(3);
				dialog.okButton.doClick();
			});
			flush();
			assertEquals(new TreeMap<Integer, Double>(samples.subMap(2, false, 8, true)), points(cpu.node));
		} finally {
			ToolConfig.timeout = 0;
			ToolConfig.retries = 0;
			ToolConfig.mode = 0;
			ToolConfig.step = 1;
		}
	}

	// Menus: filter keeps the points below "smallerThan" and leaves the series' statistics as the
	// full read made them; zoom sets both axes; the chart is saved as a PNG.
	@Test(timeout = 60000)
	public void filterZoomAndSaveChart() throws Exception {
		final MainFrame f = open(first);
		show(f, StatisticsTree.runningUsersNode);
		Object total = f.summaryModel.getValueAt(0, 1);

		SwingUtilities.invokeLater(() -> f.chartHost.popupMenu.filterItem.doClick());
		TimeFilterDialog filter = await(TimeFilterDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			filter.startYField.setText("30"); // smaller than
			filter.endYField.setText("1000"); // larger than
			filter.okButton.doClick();
		});
		flush();
		TreeMap<Integer, Double> kept = points(f.summaryModel.rows.get(0));
		TreeMap<Integer, Double> below = new TreeMap<Integer, Double>(recorded(first, 0));
		below.values().removeIf(users -> users > 30);
		assertEquals(below, kept);
		assertTrue(kept.size() > 0 && kept.size() < 3);
		assertEquals(total, f.summaryModel.getValueAt(0, 1));

		SwingUtilities.invokeLater(() -> f.chartHost.popupMenu.zoomYItem.doClick());
		TimeFilterDialog zoom = await(TimeFilterDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			zoom.startTimeField.setText("2");
			zoom.endTimeField.setText("8");
			zoom.startYField.setText("0");
			zoom.endYField.setText("100");
			zoom.okButton.doClick();
		});
		flush();
		assertEquals(SeriesData.BASE_TIME + 2000, f.chartHost.domainAxis.getLowerBound(), 0.0);
		assertEquals(SeriesData.BASE_TIME + 9000, f.chartHost.domainAxis.getUpperBound(), 0.0);
		assertEquals(110.0, f.chartHost.rangeAxis.getUpperBound(), 0.0);

		File png = new File(first.getParentFile(), "users.png");
		png.delete();
		SwingUtilities.invokeLater(() -> f.chartHost.popupMenu.saveItem.doClick());
		final JFileChooser c = chooser();
		assertEquals(first.getAbsoluteFile().getParentFile().getCanonicalFile(), c.getCurrentDirectory().getCanonicalFile());
		SwingUtilities.invokeAndWait(() -> {
			c.setSelectedFile(new File(c.getCurrentDirectory(), "users"));
			c.approveSelection();
		});
		flush();
		BufferedImage image = ImageIO.read(png);
		assertNotNull(image);
		assertEquals(f.chartHost.chartPanel.getWidth(), image.getWidth());
	}

	// Zoom on a chart whose time axis starts before the run (SeriesData.BASE_TIME): the dialog shows
	// the range from 0, and confirming it unchanged keeps the chart's range (it moved right by the
	// part before the start).
	@Test(timeout = 60000)
	public void zoomKeepsARangeStartingBeforeTheRun() throws Exception {
		final MainFrame f = open(first);
		show(f, StatisticsTree.runningUsersNode);
		SwingUtilities.invokeAndWait(() -> f.chartHost.domainAxis.setRange(SeriesData.BASE_TIME - 3000, SeriesData.BASE_TIME + 7000));
		SwingUtilities.invokeLater(() -> f.chartHost.popupMenu.zoomYItem.doClick());
		TimeFilterDialog zoom = await(TimeFilterDialog.class);
		SwingUtilities.invokeAndWait(() -> zoom.okButton.doClick());
		flush();
		assertEquals(SeriesData.BASE_TIME - 3000, f.chartHost.domainAxis.getLowerBound(), 0.0);
		assertEquals(SeriesData.BASE_TIME + 7000, f.chartHost.domainAxis.getUpperBound(), 1000.0);
	}

	// Menus: merge puts two charts on two axes (and enables compare, whose slider shifts the
	// first axis); hide greys a chart out; both are kept in result.gpet and come back on reopening.
	@Test(timeout = 60000)
	public void mergeCompareAndHideKeptWithTheResult() throws Exception {
		final MainFrame f = open(first);
		show(f, StatisticsTree.runningUsersNode);
		SwingUtilities.invokeLater(() -> f.monitorTree.listHelper.mergeItem.doClick());
		final ChartSelectDialog merge = await(ChartSelectDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("success_s", merge.secondChartCombo.getSelectedItem().toString());
			merge.nameField.setText("users and successes");
			merge.okButton.doClick();
		});
		flush();
		ResourceNode chart = (ResourceNode) ((ResourceNode) f.monitorTree.rootNode.getLastChild()).getFirstChild();
		assertEquals("users and successes", chart.getUserObject());
		show(f, chart);
		assertTrue(f.chartHost.hasExtra);
		assertEquals(2, f.summaryModel.rows.size());
		assertEquals(recorded(first, 1).get(5), points(f.summaryModel.rows.get(1)).get(5), 0.0); // 60 users * 3 - 6 failed

		final double upper = f.chartHost.rangeAxis.getUpperBound();
		SwingUtilities.invokeLater(() -> f.chartHost.popupMenu.compareItem.doClick());
		final CompareDialog compare = await(CompareDialog.class);
		SwingUtilities.invokeAndWait(() -> compare.slider.setValue(compare.slider.getValue() + 20));
		assertEquals((int) upper + 20, f.chartHost.rangeAxis.getUpperBound(), 1.0);
		SwingUtilities.invokeAndWait(() -> compare.closeButton.doClick());
		flush();

		// Hide failed_s: showChart > disable.
		try {
			SwingUtilities.invokeAndWait(() -> {
				f.monitorTree.setSelectionPath(new TreePath(StatisticsTree.failedUsersNode.getPath()));
				f.monitorTree.listHelper.disableItem.doClick();
			});
			flush();
			assertFalse(StatisticsTree.failedUsersNode.enabled);
			show(f, StatisticsTree.failedUsersNode);
			assertEquals("NULL", f.chartHost.chart.getTitle().getText());

			// Leaving the result saves them; opening it again restores them.
			f.saveCurrentState();
			StatisticsTree.failedUsersNode.enabled = true;
			SwingUtilities.invokeAndWait(new ResultLoader(ToolConfig.baseDir, f.treeRoot, null, false));
			flush();
			assertFalse(StatisticsTree.failedUsersNode.enabled);
			assertEquals("users and successes",
					((ResourceNode) ((ResourceNode) f.monitorTree.rootNode.getLastChild()).getFirstChild()).getUserObject());
			DualSelector restored = f.monitorTree.renderers.get(10001);
			assertEquals(1, restored.firstIndex);
			assertEquals(2, restored.secondIndex);
		} finally {
			// The chart nodes are shared by every result the analyser opens.
			StatisticsTree.failedUsersNode.enabled = true;
		}
	}

	static File media;

	/** A result with a media agent (ResultFixture.makeMedia, 20 s), opened with its mediaInfo table loaded. */
	static MainFrame openMedia() throws Exception {
		if (media == null)
			media = new File(ResultFixture.makeMedia("media", 20), "result.rpet");
		final MainFrame f = open(media);
		show(f, f.monitorTree.otherNodes.get(0).mediaInfoNode);
		// the table loads behind a progress dialog that closes itself
		for (int i = 0; i < 100 && !f.mediaPanel.footer.recordCountLabel.getText().equals("3"); i++)
			Thread.sleep(100);
		flush();
		return f;
	}

	// The media agent's node charts the streams running and the KB received each second; its
	// mediaInfo table shows each stream's statistics; showSelected charts the selected stream's
	// values each second (its DF, then its jitter).
	@Test(timeout = 60000)
	public void mediaStatistics() throws Exception {
		final MainFrame f = openMedia();
		final MediaStatsNode m = f.monitorTree.otherNodes.get(0);
		assertEquals("mediacam1", m.label);
		StatTableModel table = f.mediaPanel.model;
		assertEquals(3, table.getRowCount());
		// stream 239.0.0.1 (20 s, the run's whole length), in the order the streams ended
		assertEquals(1L, table.getValueAt(1, 0));
		assertEquals(19, table.getValueAt(1, 1));
		assertEquals("239.0.0.1:1234 (MR: 2.0)", table.getValueAt(1, 2));
		assertEquals(4000, table.getValueAt(1, 3));
		assertEquals(0.05f, table.getValueAt(1, 4)); // 2 lost of 4002
		assertEquals(20, table.getValueAt(1, 6));
		assertEquals(4882, table.getValueAt(1, 7)); // KB received
		String[] stats = new String[18];
		for (int col = 8; col < 26; col++)
			stats[col - 8] = (String) table.getValueAt(1, col);
		// DF, MLR, throughput (KB over its 19 s), loss, jitter, delay: average or total, max, min
		assertEquals("[12, 14, 10, 4, 2, 2, 256, 244, 244, 2, 1, 0, 9.1, 12, 6, 40, 40, 40]", java.util.Arrays.toString(stats));
		assertEquals("239.0.0.2:1234 (MR: 4.0)", table.getValueAt(0, 2));
		assertEquals(9, table.getValueAt(0, 1));
		assertEquals("239.0.0.3:1234 (MR: 6.0)", table.getValueAt(2, 2));
		assertEquals(14, table.getValueAt(2, 1));

		show(f, m.runningNode);
		assertEquals("media-cam1[127.0.0.1] -- running_s", f.chartHost.chart.getTitle().getText());
		TreeMap<Integer, Double> running = points(m.runningStats);
		for (int sec = 1; sec <= 20; sec++)
			assertEquals("second " + sec, sec > 5 && sec <= 10 ? 3.0 : 2.0, running.get(sec), 0.0);
		show(f, m.throughputNode);
		TreeMap<Integer, Double> kb = points(m.throughputStats);
		assertEquals(732.0, kb.get(5), 3.0); // 244 + 488 (KB rounded down per stream)
		assertEquals(1464.0, kb.get(8), 3.0); // + 732
		assertEquals(976.0, kb.get(15), 3.0);

		show(f, m.mediaInfoNode);
		SwingUtilities.invokeAndWait(() -> {
			f.mediaPanel.table.setRowSelectionInterval(1, 1);
			f.mediaPanel.footer.showSelectedButton.doClick();
		});
		final TimeRangeDialog range = await(TimeRangeDialog.class);
		SwingUtilities.invokeAndWait(() -> range.okButton.doClick());
		final MetricDialog metric = await(MetricDialog.class);
		try {
			TreeMap<Integer, Double> df = points(m.statsRows[0]);
			assertEquals(19, df.size());
			for (int s = 1; s <= 19; s++)
				assertEquals("second " + s, 10.0 + s % 5, df.get(s), 0.0);
			SwingUtilities.invokeAndWait(() -> metric.radios[4].setSelected(true));
			flush();
			assertEquals("239.0.0.1:1234 -- RTP Jitter", f.chartHost.chart.getTitle().getText());
			TreeMap<Integer, Double> jitter = points(m.statsRows[4]);
			for (int s = 1; s <= 19; s++)
				assertEquals("second " + s, 6.0 + s % 7, jitter.get(s), 0.0);
		} finally {
			SwingUtilities.invokeAndWait(() -> metric.dispose());
			flush();
		}
	}

	// The loss column holds each stream's loss percentage; the table drew none of its rows
	// while that cell's value (a String) went to the Float renderer.
	@Test(timeout = 60000)
	public void lossPercentCellsRender() throws Exception {
		final MainFrame f = openMedia();
		SwingUtilities.invokeAndWait(() -> {
			javax.swing.JTable t = f.mediaPanel.table;
			for (int row = 0; row < t.getRowCount(); row++)
				for (int col = 0; col < t.getColumnCount(); col++)
					t.prepareRenderer(t.getCellRenderer(row, col), row, col);
			assertEquals("0.05", ((javax.swing.JLabel) t.prepareRenderer(t.getCellRenderer(1, 4), 1, 4)).getText());
		});
	}

	// The media table's filter: a range type picked, then cancel; the table's pages were still read
	// with that range type.
	@Test(timeout = 60000)
	public void mediaFilterCancelKeepsTheRangeType() throws Exception {
		final MainFrame f = openMedia();
		final int before = f.mediaPanel.footer.portFilter;
		SwingUtilities.invokeLater(() -> f.mediaPanel.footer.filterButton.doClick());
		final MediaInfoDialog filter = await(MediaInfoDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			filter.mediaRangeCombo.setSelectedIndex(before == 2 ? 3 : 2);
			assertTrue(filter.rangeFromField.isEnabled());
			filter.cancelButton.doClick();
		});
		flush();
		assertEquals(before, f.mediaPanel.footer.portFilter);
	}

	// The table's rows go in on the event thread, which reads them; the loader behind the
	// progress dialog added them on its own thread.
	@Test(timeout = 60000)
	public void mediaRowsGoInOnTheEventThread() throws Exception {
		final MainFrame f = openMedia();
		final java.util.concurrent.atomic.AtomicInteger rows = new java.util.concurrent.atomic.AtomicInteger(), offThread = new java.util.concurrent.atomic.AtomicInteger();
		f.mediaPanel.model.addTableModelListener(e -> {
			if (e.getType() == javax.swing.event.TableModelEvent.INSERT) {
				rows.incrementAndGet();
				if (!SwingUtilities.isEventDispatchThread())
					offThread.incrementAndGet();
			}
		});
		SwingUtilities.invokeAndWait(() -> f.mediaPanel.footer.resetState());
		for (int i = 0; i < 100 && rows.get() < 3; i++)
			Thread.sleep(100);
		assertEquals(3, rows.get());
		assertEquals(0, offThread.get());
	}

	// A request's timeline bar of zero (its lead-in, a DNS time of 0) prints no total beside
	// it; it printed a "0" as the negative side's total.
	@Test(timeout = 60000)
	public void zeroTimelineBarPrintsNoTotal() {
		org.jfree.data.category.DefaultCategoryDataset data = new org.jfree.data.category.DefaultCategoryDataset();
		data.addValue(0, "startTime", "a");
		data.addValue(5, "DNS", "a");
		org.jfree.chart.JFreeChart chart = org.jfree.chart.ChartFactory.createStackedBarChart("", "", "", data,
				org.jfree.chart.plot.PlotOrientation.HORIZONTAL, false, false, false);
		StackedBarLabelRenderer r = new StackedBarLabelRenderer();
		final ArrayList<Double> totals = new ArrayList<Double>();
		r.setLabelFormat(new java.text.NumberFormat() {
			public StringBuffer format(double d, StringBuffer b, java.text.FieldPosition p) {
				totals.add(d);
				return b.append(d);
			}

			public StringBuffer format(long l, StringBuffer b, java.text.FieldPosition p) {
				return format((double) l, b, p);
			}

			public Number parse(String s, java.text.ParsePosition p) {
				return null;
			}
		});
		chart.getCategoryPlot().setRenderer(r);
		chart.createBufferedImage(400, 200);
		assertTrue(totals.contains(5.0));
		assertFalse(totals.toString(), totals.contains(0.0));
	}

	// A stream's loss per second (LossTableDialog's table) gives its percentages also under a
	// language whose locale writes decimal commas (French), and for a second that expected no
	// packet; the formatted value could not be read back as a number there.
	@Test(timeout = 60000)
	public void lossPerSecondUnderFrenchLocale() throws Exception {
		java.util.Locale locale = java.util.Locale.getDefault();
		java.util.Locale.setDefault(java.util.Locale.FRANCE);
		try {
			ResultTableModel model = new ResultTableModel();
			model.rows = new ArrayList<IntCounters>();
			for (int[] r : new int[][] { { 1, 3, 7 }, { 2, 5, 0 } }) {
				IntCounters c = new IntCounters();
				c.first = r[0];
				c.second = r[1];
				c.third = r[2];
				model.rows.add(c);
			}
			assertEquals(42.86f, model.getValueAt(0, 4));
			assertEquals(Float.POSITIVE_INFINITY, model.getValueAt(1, 4));
		} finally {
			java.util.Locale.setDefault(locale);
		}
	}

	// A plan's media agent comes back with the statistics and thresholds it was saved with;
	// the reader skipped the mode and count fields the writer puts in its line (every later field
	// one off: throughput off, DF's threshold "true", ...).
	@Test(timeout = 60000)
	public void mediaAgentKeepsItsSettingsInThePlan() throws Exception {
		final ControllerFrame frame = ResultFixture.frame();
		final File plan = new File("workspace/Controller/mediaPlan.cpet");
		plan.getParentFile().mkdirs();
		SwingUtilities.invokeAndWait(() -> {
			frame.resetTasks(true);
			MediaStatsNode m = ResultFixture.addMedia(frame, "cam2");
			m.settings.stringSetting18 = "50"; // DF threshold
			m.settings.intSetting9 = 1;
			new ProjectFile(plan.getPath(), false).run();
			new ProjectFile(plan.getPath(), true).run();
		});
		MediaStatsNode m = frame.monitorList.otherNodes.get(0);
		assertEquals("media-cam2[127.0.0.1]", m.getUserObject());
		assertTrue(m.settings.boolSetting27 && m.settings.boolSetting25 && m.settings.boolSetting23 && m.settings.boolSetting21);
		assertTrue(m.settings.boolSetting19 && m.settings.boolSetting17);
		assertEquals("50", m.settings.stringSetting18);
		assertEquals("10", m.settings.stringSetting22);
		assertEquals("0", m.settings.stringSetting24);
		assertEquals(1, m.settings.intSetting9);
		assertTrue(m.settings.boolSetting1);
	}

	// The media filter's loss range: text that is no number is refused with a message before
	// anything is stored (OK threw part way through storing the settings, the dialog left open).
	@Test(timeout = 60000)
	public void mediaFilterRefusesALossThatIsNoNumber() throws Exception {
		final MainFrame f = openMedia();
		final int start = f.mediaPanel.footer.sourceFilter;
		SwingUtilities.invokeLater(() -> f.mediaPanel.footer.filterButton.doClick());
		final MediaInfoDialog filter = await(MediaInfoDialog.class);
		try {
			SwingUtilities.invokeLater(() -> {
				filter.startTimeField.setText(String.valueOf(start + 1));
				filter.lossToField.setText("5%");
				filter.okButton.doClick();
			});
			final javax.swing.JOptionPane notice = AnalyserTest.optionPane();
			SwingUtilities.invokeAndWait(() -> notice.setValue(javax.swing.JOptionPane.OK_OPTION));
			flush();
			assertTrue(filter.isShowing());
			assertEquals(start, f.mediaPanel.footer.sourceFilter);
		} finally {
			SwingUtilities.invokeAndWait(() -> filter.dispose());
			flush();
		}
	}
}
