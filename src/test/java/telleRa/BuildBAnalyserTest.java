package telleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static telleRa.ResultFixture.await;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.TreeMap;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.jfree.chart.ChartPanel;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Build B's analyser frame (RunMainFrame, no licence gate) and its jobs on results
 * of build A's controller runs (ResultFixture: build A's run path and StatsWriter; build B's
 * writer, ReportWriter, reads build B's controller frame, which stays behind its licence gate).
 * Each job goes through the frame's own menu items, buttons and dialogs; modal dialogs are found
 * among the open windows and answered.
 */
public class BuildBAnalyserTest {
	static final int FIRST = 10, SECOND = 6;
	static File first, second, media;
	static RunMainFrame frame;

	@BeforeClass
	public static void setUp() throws Exception {
		File run = new File(System.getProperty("basedir", "../.."), "run");
		ReportsTest.copy(new File(run, "workspace/Analysis/report"), new File("workspace/Analysis/report"));
		// The start file the result list is read from (File > open lists nothing without it).
		new File("workspace/conf").mkdirs();
		Files.copy(new File(run, "workspace/conf/analysis.ini").toPath(), new File("workspace/conf/analysis.ini").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		first = new File(ResultFixture.make("frameB1", FIRST), "result.rpet").getCanonicalFile();
		second = new File(ResultFixture.make("frameB2", SECOND), "result.rpet").getCanonicalFile();
		media = new File(ResultFixture.makeMedia("frameB3", 8), "result.rpet").getCanonicalFile();
		// The frame's main: started without a file.
		SwingUtilities.invokeAndWait(() -> {
			frame = new RunMainFrame(null);
			frame.setVisible(true);
		});
	}

	static void flush() throws Exception {
		for (int i = 0; i < 3; i++)
			SwingUtilities.invokeAndWait(() -> {
			});
	}

	/** A stat of a node (Total Task, login: merged by the run) as the run of the result recorded it. */
	static TreeMap<Integer, Double> recorded(File rpet, String node, int stat) throws Exception {
		return ResultFixture.series(rpet.getParentFile(), node, stat);
	}

	/** second -> value of a chart series. */
	static TreeMap<Integer, Double> points(Statistic row) {
		TreeMap<Integer, Double> map = new TreeMap<Integer, Double>();
		for (double[] p : row.rawSeries.getData())
			map.put((int) p[0], p[1]);
		return map;
	}

	static void doubleClick(JTable table, int row) {
		table.setRowSelectionInterval(row, row);
		MouseEvent e = new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0L, 0, 5, 5, 2, false, MouseEvent.BUTTON1);
		for (MouseListener l : table.getMouseListeners())
			l.mouseClicked(e);
	}

	/** File > open: the result list of workspace/ResultData, a double-click on the result. */
	static void open(File rpet) throws Exception {
		SwingUtilities.invokeLater(() -> frame.toolBar.openItem.doClick());
		final ScriptListDialog list = await(ScriptListDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			ScriptListPanel panel = list.panel;
			for (int i = 0; i < panel.model.rows.size(); i++)
				if (new File(panel.model.rows.get(i)[2]).equals(rpet.getParentFile()))
					doubleClick(panel.table, panel.table.convertRowIndexToView(i));
		});
		flush();
		assertEquals(rpet.getPath(), ToolConfig.baseDir);
	}

	/** The media result opened with its mediaInfo table loaded. */
	static void openMedia() throws Exception {
		open(media);
		show(frame.monitorTree.otherItems.get(0).mediaInfoNode);
		// the table loads behind a progress dialog that closes itself, then counts the records
		for (int i = 0; i < 100 && frame.mediaPanel.footer.recordCountLabel.getText().equals("0"); i++)
			Thread.sleep(100);
		flush();
	}

	/** A double-click on a node of the monitor-item tree. */
	static void show(ResourceNode node) throws Exception {
		frame.monitorTree.mouseHandler.showNode(node);
		flush();
	}

	// Open: the frame opens empty; File > open lists the results and loads the one picked: the
	// task table (Total Task = all three agents), the monitor, the run summary. Build A's writer gives
	// max/min as doubles ("180.0"): the load failed on them and showed errorFile. Then the recent list.
	@Test(timeout = 60000)
	public void opensAResultFromTheList() throws Exception {
		open(first);
		assertEquals("telleRa Analysis - [" + first.getPath() + "]", frame.getTitle());
		String[] names = { "Total Task", "login", "agent1", "agent2", "browse" };
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], ControllerTaskTableModel.pending.get(i).getUserObject());
		long success = 0;
		for (int n = 1; n <= 3; n++)
			for (int sec = 1; sec <= FIRST; sec++)
				success += ResultFixture.agentRecord(n, sec)[1];
		SettingNode total = ControllerTaskTableModel.pending.get(0);
		assertEquals(success, total.state.primary.successCounter.sum);
		assertEquals(java.util.Collections.max(recorded(first, "Total Task", 3).values()), total.state.primary.totalCounter.max, 0.0); // 60 users * 3 calls
		MonitorHostNode server = frame.monitorTree.listItems.get(0);
		assertEquals(2, server.getChildCount());
		// the CPU the monitor agent sampled; a sample that reaches the controller as the run ends is
		// written to server.mpet after the summary, so the summary's sum tells the samples it counted
		MonitorResourceNode cpu = (MonitorResourceNode) server.getChildAt(0);
		double sum = 0, max = 0;
		for (double value : ResultFixture.samples(first.getParentFile(), "server", 2, 11).values())
			if (sum < cpu.detail.sum) {
				sum += value;
				max = Math.max(max, value);
			}
		assertEquals(cpu.detail.sum, sum, 0.0);
		assertEquals(max, cpu.detail.max, 0.0);
		assertTrue(frame.summaryLabel.getText().contains("<td>" + success + "</td>"));

		// The toolbar's recent list (its first button; most recent first) opens a result again. It
		// used build A's frame, which this program does not have.
		open(second);
		SwingUtilities.invokeAndWait(() -> frame.toolBar.comboButton.doClick());
		final JMenuItem recent = (JMenuItem) frame.detailPanel.popupMenu.getComponent(1);
		assertEquals("2 " + first.getParentFile().getName(), recent.getText());
		SwingUtilities.invokeAndWait(() -> {
			frame.detailPanel.popupMenu.setVisible(false);
			recent.doClick();
		});
		flush();
		assertEquals(first.getPath(), ToolConfig.baseDir);
		assertEquals(success, ControllerTaskTableModel.pending.get(0).state.primary.successCounter.sum);
	}

	// File > open with the list sorted by a click on the name header: the double-click opened the
	// result in the clicked row's place of the unsorted list.
	@Test(timeout = 60000)
	public void opensTheClickedResultOfASortedList() throws Exception {
		open(second);
		SwingUtilities.invokeLater(() -> frame.toolBar.openItem.doClick());
		final ScriptListDialog list = await(ScriptListDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			ScriptListPanel panel = list.panel;
			int row = 0;
			while (!new File(panel.model.rows.get(row)[2]).equals(first.getParentFile()))
				row++;
			panel.sorter.toggleSortOrder(1);
			if (panel.table.convertRowIndexToView(row) == row)
				panel.sorter.toggleSortOrder(1);
			assertTrue(panel.table.convertRowIndexToView(row) != row);
			doubleClick(panel.table, panel.table.convertRowIndexToView(row));
		});
		flush();
		assertEquals(first.getPath(), ToolConfig.baseDir);
	}

	// A result with a media agent (build B's MediaAgent wrote its files, build A's StatsWriter its
	// lines in result.rpet): the media lines' max/min ("3.0") were read as ints and the load failed.
	@Test(timeout = 60000)
	public void opensAResultWithMedia() throws Exception {
		open(media);
		StatsNode cam = frame.monitorTree.otherItems.get(0);
		assertEquals("media-cam1[127.0.0.1]", cam.getUserObject());
		show((ResourceNode) cam.getChildAt(0));
		assertEquals("media-cam1[127.0.0.1] -- running_s", frame.chartController.chart.getTitle().getText());
		TreeMap<Integer, Double> streams = points(cam.runningValue);
		assertEquals(8, streams.size());
		assertEquals(cam.runningValue.max, java.util.Collections.max(streams.values()), 0.0);
	}

	// The media table (mediaInfo) shows each stream's record, as build A's does: its loss cell (a
	// String) went to the Float renderer and its other cells read build A's mode flag and table,
	// so it painted empty and threw on the event thread.
	@Test(timeout = 60000)
	public void mediaTableShowsTheRecords() throws Exception {
		openMedia();
		SwingUtilities.invokeAndWait(() -> {
			JTable t = frame.mediaPanel.table;
			assertEquals("3", frame.mediaPanel.footer.recordCountLabel.getText());
			assertEquals(3, t.getRowCount());
			String[] rows = new String[3];
			for (int row = 0; row < 3; row++) {
				StringBuilder b = new StringBuilder();
				for (int col = 0; col < t.getColumnCount(); col++)
					b.append(((javax.swing.JLabel) t.prepareRenderer(t.getCellRenderer(row, col), row, col)).getText()).append("|");
				rows[row] = b.toString();
			}
			// stream 239.0.0.1 (the run's whole length): index, seconds, stream, packets, loss %,
			// warning (an icon), points; then its DF's average, max and min
			assertTrue(rows[1], rows[1].startsWith("1|7|239.0.0.1:1234 (MR: 2.0)|1600|0.06||8|"));
			assertTrue(rows[1], rows[1].contains("|12|14|10|"));
		});
	}

	// A media record's chart (its range 2..6 s set in the detail dialog): a drag to the right zooms,
	// a drag back to the left resets to that range; it went to the time window (0..end) instead.
	@Test(timeout = 60000)
	public void mediaChartResetKeepsTheRecordsRange() throws Exception {
		openMedia();
		SwingUtilities.invokeAndWait(() -> doubleClick(frame.mediaPanel.table, 1));
		final RunTimeRangeDialog range = await(RunTimeRangeDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			range.startField.setText("2");
			range.endField.setText("6");
			range.okButton.doClick();
		});
		final ChartOptionsDialog detail = await(ChartOptionsDialog.class);
		try {
			final ChartPanel panel = frame.chartController.chartPanel;
			for (int i = 0; i < 100 && panel.getScreenDataArea().getWidth() <= 0; i++)
				Thread.sleep(100);
			flush();
			final String start = frame.altStatusBar.startTimeValue.getText(), length = frame.altStatusBar.rangeValue.getText();
			assertEquals(ByteFileUtil.formatSeconds(2), start);
			final java.awt.geom.Rectangle2D area = panel.getScreenDataArea();
			final int left = (int) (area.getMinX() + area.getWidth() * 0.3), right = (int) (area.getMinX() + area.getWidth() * 0.7),
					y = (int) area.getCenterY();
			SwingUtilities.invokeAndWait(() -> drag(panel, left, right, y));
			flush();
			assertTrue(frame.savedItems != null);
			SwingUtilities.invokeAndWait(() -> drag(panel, right, left, y));
			flush();
			assertEquals(start, frame.altStatusBar.startTimeValue.getText());
			assertEquals(length, frame.altStatusBar.rangeValue.getText());
		} finally {
			SwingUtilities.invokeAndWait(() -> detail.dispose());
			flush();
			ToolConfig.rowsOffset = 0;
			ToolConfig.colsOffset = 0;
		}
	}

	// The media table's filter: a range type picked, then cancel; the table's pages were still read
	// with that range type.
	@Test(timeout = 60000)
	public void mediaFilterCancelKeepsTheRangeType() throws Exception {
		openMedia();
		final int before = frame.mediaPanel.footer.rangeIndex;
		SwingUtilities.invokeLater(() -> frame.mediaPanel.footer.filterButton.doClick());
		final MediaFilterDialog filter = await(MediaFilterDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			filter.mediaRangeCombo.setSelectedIndex(before == 2 ? 3 : 2);
			assertTrue(filter.rangeFromField.isEnabled());
			filter.cancelButton.doClick();
		});
		flush();
		assertEquals(before, frame.mediaPanel.footer.rangeIndex);
	}

	/** A mouse drag on the chart from x1 to x2, as the chart's own handler takes it. */
	static void drag(ChartPanel panel, int x1, int x2, int y) {
		int step = x1 < x2 ? 1 : -1;
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0L, InputEvent.BUTTON1_DOWN_MASK, x1, y, 1, false, MouseEvent.BUTTON1));
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0L, InputEvent.BUTTON1_DOWN_MASK, x1 + step, y, 0, false, MouseEvent.BUTTON1));
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0L, InputEvent.BUTTON1_DOWN_MASK, x2, y, 0, false, MouseEvent.BUTTON1));
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0L, 0, x2, y, 1, false, MouseEvent.BUTTON1));
	}

	// Charts (TimeChart): running_s from the tree for Total Task, then for task "login" by the task
	// table's showChart; the time axis spans the points (it sat 8 hours off outside UTC+8).
	@Test(timeout = 60000)
	public void chartsFromTreeAndTaskTable() throws Exception {
		open(first);
		show(RunStatisticsTree.runningUsersNode);
		assertEquals("Total Task -- running_s", frame.chartController.chart.getTitle().getText());
		TreeMap<Integer, Double> users = points(frame.tableModel.items.get(0));
		assertEquals(recorded(first, "Total Task", 0), users);
		long firstPoint = frame.tableModel.items.get(0).rawSeries.series.getTimePeriod(0).getFirstMillisecond();
		assertTrue(frame.chartController.domainAxis.getLowerBound() <= firstPoint);
		assertTrue(frame.chartController.domainAxis.getUpperBound() >= firstPoint + (users.lastKey() - users.firstKey()) * 1000);

		SwingUtilities.invokeAndWait(() -> {
			frame.treePanel.mouseHandler.selectedRow = 1;
			frame.treePanel.mouseHandler.actionPerformed(new ActionEvent(frame.treePanel.helper.showChartItem, 0, null));
		});
		flush();
		assertEquals("login -- running_s", frame.chartController.chart.getTitle().getText());
		assertEquals(recorded(first, "login", 0), points(frame.tableModel.items.get(0)));
	}

	// Compare results: the toolbar's compare adds a second result; a chart then shows its series too.
	@Test(timeout = 60000)
	public void comparesTwoResults() throws Exception {
		open(first);
		SwingUtilities.invokeLater(() -> frame.toolBar.compareButton.doClick());
		final RunCrossResultDialog dialog = await(RunCrossResultDialog.class);
		SwingUtilities.invokeLater(() -> dialog.addButton.doClick());
		final JFileChooser c = AnalyserChartsTest.chooser();
		SwingUtilities.invokeAndWait(() -> {
			c.setSelectedFile(second);
			c.approveSelection();
		});
		flush();
		assertEquals(1, EventTableModel.rows.size());
		SwingUtilities.invokeAndWait(() -> dialog.okButton.doClick());
		flush();

		show(RunStatisticsTree.runningUsersNode);
		assertEquals(2, frame.tableModel.items.size());
		Statistic other = frame.tableModel.items.get(1);
		assertTrue(other.label, other.label.startsWith(second.getParentFile().getName()));
		assertEquals(recorded(second, "Total Task", 0), points(other));
	}

	// Chart compare: the tree's mergeChart puts transaction "home" and running_s on two axes; the
	// chart menu's compareChart (CompareDialog) then shifts the first axis with its slider.
	@Test(timeout = 60000)
	public void mergedChartAndChartCompare() throws Exception {
		open(first);
		show(RunStatisticsTree.transactionTimeNode);
		SwingUtilities.invokeLater(() -> frame.monitorTree.painter.mergeItem.doClick());
		final ChartPairDialog merge = await(ChartPairDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("home", merge.firstLineCombo.getSelectedItem());
			assertEquals("running_s", merge.secondLineCombo.getSelectedItem());
			merge.okButton.doClick();
		});
		flush();
		ResourceNode chart = (ResourceNode) ((ResourceNode) frame.monitorTree.rootNode.getLastChild()).getFirstChild();
		assertEquals("home & running_s", chart.getUserObject());
		show(chart);
		assertTrue(frame.chartController.hasExtra);
		assertEquals(2, frame.tableModel.items.size());
		assertEquals(50.0 + 5 % 10, points(frame.tableModel.items.get(0)).get(5), 0.0); // home: 50 + sec % 10 ms on both agents
		assertEquals(recorded(first, "Total Task", 0).get(5), points(frame.tableModel.items.get(1)).get(5), 0.0);

		final double upper = frame.chartController.rangeAxis.getUpperBound();
		SwingUtilities.invokeLater(() -> frame.chartController.popupMenu.compareItem.doClick());
		final CompareDialog compare = await(CompareDialog.class);
		SwingUtilities.invokeAndWait(() -> compare.slider.setValue(compare.slider.getValue() + 20));
		assertEquals((int) upper + 20, frame.chartController.rangeAxis.getUpperBound(), 1.0);
		SwingUtilities.invokeAndWait(() -> compare.closeButton.doClick());
		flush();
	}

	// Chart compare on a zoomed merged chart: its axis no longer starts at 0; the slider starts at
	// the middle of the axis's bounds and shifts both from there.
	@Test(timeout = 60000)
	public void chartCompareOnAZoomedChart() throws Exception {
		open(first);
		show(RunStatisticsTree.transactionTimeNode);
		SwingUtilities.invokeLater(() -> frame.monitorTree.painter.mergeItem.doClick());
		final ChartPairDialog merge = await(ChartPairDialog.class);
		SwingUtilities.invokeAndWait(() -> merge.okButton.doClick());
		flush();
		show((ResourceNode) ((ResourceNode) frame.monitorTree.rootNode.getLastChild()).getLastChild());
		SwingUtilities.invokeAndWait(() -> frame.chartController.rangeAxis.setRange(100, 200));
		SwingUtilities.invokeLater(() -> frame.chartController.popupMenu.compareItem.doClick());
		final CompareDialog compare = await(CompareDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(150, compare.slider.getValue());
			compare.slider.setValue(170);
		});
		assertEquals(220, frame.chartController.rangeAxis.getUpperBound(), 0.0);
		SwingUtilities.invokeAndWait(() -> compare.closeButton.doClick());
		flush();
	}

	// Zoom on a chart whose time axis starts before the run (SeriesData.BASE_TIME): the dialog shows
	// the range from 0, and confirming it unchanged keeps the chart's range (it moved right by the
	// part before the start).
	@Test(timeout = 60000)
	public void zoomKeepsARangeStartingBeforeTheRun() throws Exception {
		open(first);
		show(RunStatisticsTree.runningUsersNode);
		SwingUtilities.invokeAndWait(() -> frame.chartController.domainAxis.setRange(SeriesData.BASE_TIME - 3000, SeriesData.BASE_TIME + 7000));
		SwingUtilities.invokeLater(() -> frame.chartController.popupMenu.zoomYItem.doClick());
		final TimeFilterDialog zoom = await(TimeFilterDialog.class);
		SwingUtilities.invokeAndWait(() -> zoom.okButton.doClick());
		flush();
		assertEquals(SeriesData.BASE_TIME - 3000, frame.chartController.domainAxis.getLowerBound(), 0.0);
		assertEquals(SeriesData.BASE_TIME + 7000, frame.chartController.domainAxis.getUpperBound(), 1000.0);
	}

	// Time window: setting's start 2, end 8, a point per 2 s, type max regroups the chart of the
	// server's CPU as the monitor agent sampled it, and Total Task's users read before.
	@Test(timeout = 60000)
	public void timeWindowAndPointType() throws Exception {
		open(first);
		try {
			show(RunStatisticsTree.runningUsersNode);
			MonitorResourceNode cpu = (MonitorResourceNode) frame.monitorTree.listItems.get(0).getChildAt(0);
			show(cpu);
			TreeMap<Integer, Double> samples = ResultFixture.samples(first.getParentFile(), "server", 2, 11);
			assertEquals(samples, points(cpu.detail));
			SwingUtilities.invokeLater(() -> frame.toolBar.settingButton.doClick());
			final ReportSetDialog dialog = await(ReportSetDialog.class);
			SwingUtilities.invokeAndWait(() -> {
				dialog.startField.setText("2");
				dialog.endField.setText("8");
				dialog.intervalField.setText("2");
				dialog.pointTypeBox.setSelectedIndex(2);
				dialog.okButton.doClick();
			});
			flush();
			assertEquals(AnalyserChartsTest.groupMax(samples, 2, 8, 2), points(cpu.detail));
			// Total Task's users, read in full before, from the window's first second (a point of its
			// own); that point took the value the full read left (the run's last users)
			show(RunStatisticsTree.runningUsersNode);
			TreeMap<Integer, Double> users = AnalyserChartsTest.groupMax(recorded(first, "Total Task", 0), 2, 8, 2);
			users.put(2, recorded(first, "Total Task", 0).get(2));
			assertEquals(users, points(frame.tableModel.items.get(0)));
		} finally {
			ToolConfig.timeout = 0;
			ToolConfig.retries = 0;
			ToolConfig.mode = 0;
			ToolConfig.step = 1;
		}
	}

	// Time window 2..8 with a point per second, type min: each point is the server's CPU sample of
	// that second, not 0 after the first point.
	@Test(timeout = 60000)
	public void timeWindowMinimumPerSecond() throws Exception {
		open(first);
		try {
			MonitorResourceNode cpu = (MonitorResourceNode) frame.monitorTree.listItems.get(0).getChildAt(0);
			show(cpu);
			TreeMap<Integer, Double> samples = ResultFixture.samples(first.getParentFile(), "server", 2, 11);
			SwingUtilities.invokeLater(() -> frame.toolBar.settingButton.doClick());
			final ReportSetDialog dialog = await(ReportSetDialog.class);
			SwingUtilities.invokeAndWait(() -> {
				dialog.startField.setText("2");
				dialog.endField.setText("8");
				dialog.intervalField.setText("1");
				dialog.pointTypeBox.setSelectedIndex(3);
				dialog.okButton.doClick();
			});
			flush();
			assertEquals(new TreeMap<Integer, Double>(samples.subMap(2, false, 8, true)), points(cpu.detail));
		} finally {
			ToolConfig.timeout = 0;
			ToolConfig.retries = 0;
			ToolConfig.mode = 0;
			ToolConfig.step = 1;
		}
	}

	// Run log and Excel export: allLogs lists what the agents and the controller logged; export
	// Excel writes them to the .xls file picked.
	@Test(timeout = 60000)
	public void runLogAndExcelExport() throws Exception {
		open(first);
		SwingUtilities.invokeAndWait(() -> frame.logPanel.bottomBar.allLogsButton.doClick());
		// The controller's threshold line, per agent an error every 5th second and an info line every 3rd.
		int lines = ResultFixture.logLines(FIRST, false);
		assertEquals(lines, frame.logPanel.table.getRowCount());
		assertEquals(String.valueOf(lines), frame.logPanel.bottomBar.recordCountLabel.getText());
		String firstLine = (String) frame.logPanel.table.getValueAt(0, 4);

		File xls = new File("frameB-log.xls").getAbsoluteFile();
		xls.delete();
		SwingUtilities.invokeLater(() -> frame.logPanel.bottomBar.exportButton.doClick());
		final JFileChooser c = AnalyserChartsTest.chooser();
		SwingUtilities.invokeAndWait(() -> {
			c.setSelectedFile(new File(xls.getParentFile(), "frameB-log"));
			c.approveSelection();
		});
		HSSFSheet sheet = null;
		for (int i = 0; i < 50 && sheet == null; i++) {
			Thread.sleep(100);
			try (FileInputStream in = new FileInputStream(xls)) {
				sheet = new HSSFWorkbook(in).getSheetAt(0);
			} catch (Exception e) {
				// not written yet
			}
		}
		assertEquals(lines, sheet.getLastRowNum());
		assertEquals("Origin", sheet.getRow(0).getCell(1).getStringCellValue());
		assertEquals(firstLine, sheet.getRow(1).getCell(4).getStringCellValue());
	}

	// Summary: the run summary tab shows each task's totals.
	@Test(timeout = 60000)
	public void runSummary() throws Exception {
		open(second);
		assertEquals(2, frame.mainTabs.getSelectedIndex());
		String html = frame.summaryLabel.getText();
		SettingNode login = ControllerTaskTableModel.pending.get(1);
		assertEquals("login", login.getUserObject());
		assertTrue(html, html.contains("<td>login</td>"));
		assertTrue(html, html.contains("<td>" + login.state.primary.successCounter.sum + "</td>"));
		assertTrue(frame.statusBar.runTimeLabel.getText().contains(ResultFixture.runTime(second.getParentFile())));
		// the whole transaction's max, min, average and std as loaded (they showed 0.0, 0, 0.0), all
		// in seconds as build A shows them (the average and std showed in ms)
		assertTrue(login.state.secondary.wholeTran.max > 0);
		assertTrue(html, html.contains(wholeTranRow(login)));
		// and each of login's transactions: the custom table, shown when the script names them (it
		// read the script header's custom flag, so the table was left out)
		for (int i = 0; i < 2; i++)
			assertTrue(html, html.contains(customRow(login, i)));
	}

	static String wholeTranRow(SettingNode node) {
		return secondsRow("<td>" + node.getUserObject() + "</td>", node.state.secondary.wholeTran, node.state.secondary.wholeTranStd);
	}

	static String customRow(SettingNode node, int i) {
		return secondsRow("<td>" + node.getUserObject() + "</td><td>" + node.info.tokenArray[i] + "</td>", node.state.channels[i].third,
				node.state.channels[i].fourth);
	}

	/** A row's max, min (loaded in seconds), average and std (loaded in ms), in seconds. */
	static String secondsRow(String head, Statistic t, Statistic std) {
		assertTrue(t.min <= t.average / 1000 && t.average / 1000 <= t.max && std.current > 0 && std.current / 1000 < t.max);
		return head + "<td>" + t.max + "</td><td>" + t.min + "</td><td>" + StatItemTableModel.preciseFormatter.format(t.average / 1000f)
				+ "</td><td>" + StatItemTableModel.preciseFormatter.format(std.current / 1000f) + "</td>";
	}

	// Web detail (httpInfo) of a result with recorded users (ResultFixture.webDetail): the URL table
	// sums each request of the task's users and the user detail lists their iterations. Build B ran
	// build A's analysis into build A's state: it showed nothing and left an empty summary in the
	// result folder, so build A's analyser showed nothing there afterwards either; it reads the same
	// sums from what build B leaves.
	@Test(timeout = 120000)
	public void webDetailShowsTheUrlsAndUsers() throws Exception {
		File rpet = ReportsTest.webResult(true).getCanonicalFile();
		open(rpet);
		SwingUtilities.invokeLater(() -> frame.toolBar.webDetailButton.doClick());
		final AnalysisFrame f = await(AnalysisFrame.class);
		flush();
		int seconds = ReportsTest.SECONDS, failed = 2 * (seconds / 5), max = 0, min = Integer.MAX_VALUE;
		for (int n = 1; n <= 2; n++)
			for (int sec = 1; sec <= seconds; sec++) {
				int[] r = ResultFixture.webRequest(n, sec, 7, 0);
				if (r[0] == 0) {
					max = Math.max(max, r[5] - r[2] + r[1]);
					min = Math.min(min, r[5] - r[2] + r[1]);
				}
			}
		JTable urls = f.thirdGraph.urlTable;
		assertEquals(4, urls.getRowCount());
		assertEquals(java.util.Arrays.asList("/login.jsp", "127.0.0.1:18080", "" + 2 * seconds, "" + (2 * seconds - failed), "80.00", "" + failed,
				"" + max, "" + min), ReportsTest.rowsWith(urls, "/login.jsp").get(0).subList(1, 9));

		SwingUtilities.invokeAndWait(() -> f.firstGraph.taskTable.setRowSelectionInterval(0, 0));
		SwingUtilities.invokeLater(() -> f.firstGraph.actionPerformed(new ActionEvent(f.firstGraph.userDetailButton, 0, null)));
		final RunUserDetailDialog users = await(RunUserDetailDialog.class);
		for (int i = 0; i < 100 && users.table.getRowCount() < 2 * seconds; i++)
			Thread.sleep(100);
		assertEquals(2 * seconds, users.table.getRowCount());
		int fails = 0;
		for (int r = 0; r < users.table.getRowCount(); r++)
			if (!ReportsTest.row(users.table, r).get(4).equals(ReportsTest.row(users.table, 0).get(4)))
				fails++;
		assertEquals(failed, fails);
		assertEquals("agent1", users.table.getValueAt(0, 3));
		SwingUtilities.invokeAndWait(() -> {
			users.dispose();
			f.dispose();
		});

		HttpInfoFrame a = ReportsTest.webDetail(rpet);
		assertEquals(4, a.totalPanel.topTable.getRowCount());
		assertEquals("" + 2 * seconds, ReportsTest.rowsWith(a.totalPanel.topTable, "/login.jsp").get(0).get(3));
		ReportsTest.close(a);
		ReportsTest.closeFrame();
	}

	/** The web detail's URL chart (WebChartDialog) of /login.jsp, on the result with recorded users. */
	static WebChartDialog loginUrlChart() throws Exception {
		open(ReportsTest.webResult(true).getCanonicalFile());
		SwingUtilities.invokeLater(() -> frame.toolBar.webDetailButton.doClick());
		final AnalysisFrame f = await(AnalysisFrame.class);
		flush();
		SwingUtilities.invokeAndWait(() -> {
			JTable urls = f.thirdGraph.urlTable;
			for (int r = 0; r < urls.getRowCount(); r++)
				if ("/login.jsp".equals(urls.getValueAt(r, 1)))
					urls.setRowSelectionInterval(r, r);
			f.thirdGraph.urlChangeChartButton.setEnabled(true);
		});
		SwingUtilities.invokeLater(() -> f.thirdGraph.urlChangeChartButton.doClick());
		return await(WebChartDialog.class);
	}

	// The URL chart's success average is the mean of the success points; it was their sum divided
	// by the number of failed points shown with them, and a URL with no success point threw
	// instead of showing its failures.
	@Test(timeout = 120000)
	public void urlChartAverageIsTheMeanOfItsSuccesses() throws Exception {
		long sum = 0, count = 0;
		for (int n = 1; n <= 2; n++)
			for (int sec = 1; sec <= ReportsTest.SECONDS; sec++) {
				int[] r = ResultFixture.webRequest(n, sec, 7, 0);
				if (r[0] == 0) {
					sum += r[5] - r[2] + r[1];
					count++;
				}
			}
		final WebChartDialog chart = loginUrlChart();
		assertTrue(chart.failList.size() > 0);
		assertTrue(chart.statsLabel.getText(), chart.statsLabel.getText().endsWith(", Ave = " + sum / count));
		final WebChartDialog[] failed = new WebChartDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			chart.dispose();
			failed[0] = new WebChartDialog(new java.util.ArrayList<TimeSums>(), chart.failList, new SampleStats(), chart.task, true);
			failed[0].updateChart(false);
			failed[0].dispose();
			chart.owner.dispose();
		});
		assertTrue(failed[0].statsLabel.getText(), failed[0].statsLabel.getText().endsWith(", Ave = 0"));
	}

	// The URL chart with a value range that none of its points reaches is drawn empty (the value
	// axis got the range 0..0, which the chart refused with an exception).
	@Test(timeout = 120000)
	public void urlChartWithNoPointInItsRangeIsEmpty() throws Exception {
		final WebChartDialog chart = loginUrlChart();
		try {
			SwingUtilities.invokeAndWait(() -> {
				chart.rangeStartField.setText("999999");
				chart.okButton.doClick();
			});
			assertEquals(0, chart.dataset.getSeries(0).getItemCount());
			assertEquals(1.0, chart.rangeAxis.getUpperBound(), 0.0);
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				chart.dispose();
				chart.owner.dispose();
			});
		}
	}

	// The success chart's reader (FilteredWebInfoReader) with several points to one: each point is
	// the mean of its group's iteration times, as the times read one to a point give it (the first
	// of a group was counted twice and the last left out).
	@Test(timeout = 60000)
	public void successChartGroupsAverageTheirTimes() throws Exception {
		String dir = ReportsTest.webResult(true).getParent();
		java.util.ArrayList<java.util.ArrayList<FragmentSample>> read = new java.util.ArrayList<java.util.ArrayList<FragmentSample>>();
		for (int group : new int[] { 1, 4 }) {
			FilteredWebInfoReader reader = new FilteredWebInfoReader("login", "login_1", dir, 0, true, null, false, -1);
			reader.configure(0, Integer.MAX_VALUE, 0, 0, 100000, 100001, group, true);
			reader.run();
			read.add(reader.records);
		}
		java.util.ArrayList<FragmentSample> one = read.get(0), four = read.get(1);
		assertTrue(one.size() >= 8);
		assertEquals(one.size() / 4, four.size());
		for (int i = 0; i < four.size(); i++) {
			int sum = 0;
			for (int j = 4 * i; j < 4 * i + 4; j++)
				sum += one.get(j).count;
			assertEquals(one.get(4 * i).index, four.get(i).index);
			assertEquals(sum / 4, four.get(i).count);
		}
	}

	// The user detail's table of a merged script's result (a row's origin names its agent and
	// script): the origin column is headed "origin / script", not the success column after it.
	@Test(timeout = 60000)
	public void mergedUserDetailHeadsTheOriginColumn() throws Exception {
		final JTable table = new JTable();
		final LogResultTableModel model = new LogResultTableModel(0, table);
		TaskLogInfo row = new TaskLogInfo();
		row.setStatus("ok`200");
		model.rows.add(row);
		java.util.HashMap<Integer, String> names = MonitorState.names;
		MonitorState.names = new java.util.HashMap<Integer, String>();
		MonitorState.names.put(1, "signin");
		try {
			SwingUtilities.invokeAndWait(() -> {
				table.setModel(model);
				model.getValueAt(0, 3);
			});
		} finally {
			MonitorState.names = names;
		}
		assertEquals(Resources.bundle.getString("origin") + " / " + Resources.bundle.getString("mergeSelect"),
				table.getColumnModel().getColumn(3).getHeaderValue());
		assertEquals(Resources.bundle.getString("isSuccess"), table.getColumnModel().getColumn(4).getHeaderValue());
	}

	// Reports (ReportCreator): the toolbar's report writes the HTML report into the result's folder
	// (it aimed at <result.rpet>/report) with a chart page per item of the tasks ticked in setting
	// (Total Task; the ticks were read from the wrong flag, so no chart page was written).
	@Test(timeout = 60000)
	public void htmlReport() throws Exception {
		open(second);
		File report = new File(second.getParentFile(), "report");
		SwingUtilities.invokeLater(() -> frame.toolBar.reportButton.doClick());
		JDialog hint = null;
		for (int i = 0; i < 300 && hint == null; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && "Hint".equals(((JDialog) w).getTitle()))
					hint = (JDialog) w;
			Thread.sleep(100);
		}
		final JDialog shown = hint;
		SwingUtilities.invokeAndWait(() -> shown.dispose());
		assertTrue(new File(report, "index.html").exists());
		String tree = new String(Files.readAllBytes(new File(report, "source/dTree.html").toPath()), "utf-8");
		assertTrue(tree.contains("'Total Task'"));
		assertFalse(tree.contains("'login'"));
		assertTrue(tree.contains("'running_s',\"javascript:loadChart('../chart/1.html')"));
		String page = new String(Files.readAllBytes(new File(report, "chart/1.html").toPath()), "utf-8");
		long users = 0;
		for (double v : recorded(second, "Total Task", 0).values())
			users += v;
		assertTrue(page.contains("<td>running_s</td><td>" + users + "</td>"));
		assertTrue(new File(report, "chart/1.png").length() > 0);
		String summary = new String(Files.readAllBytes(new File(report, "source/summary.html").toPath()), "utf-8");
		assertTrue(summary, summary.contains(wholeTranRow(ControllerTaskTableModel.pending.get(1))));
		assertTrue(summary, summary.contains(customRow(ControllerTaskTableModel.pending.get(1), 1)));
	}

	// A detail read's progress dialog (ReaderProgressDialog), cancelled after the web detail's own
	// load was cancelled: its cancel marked the part read as loaded, so the next analysis kept it.
	@Test(timeout = 60000)
	public void cancelledReadLeavesAPartLoadUnloaded() throws Exception {
		boolean running = MonitorState.running, paused = MonitorState.paused;
		RunWebDetailSummary[] slots = MonitorState.slots;
		try {
			// as LogReaderProgressDialog's cancel leaves the load
			MonitorState.running = false;
			MonitorState.paused = true;
			MonitorState.slots = new RunWebDetailSummary[0];
			final ReaderTask read = new ReaderTask();
			read.fileLength = 100;
			SwingUtilities.invokeAndWait(() -> new ReaderProgressDialog(read).cancelButton.doClick());
			assertFalse(MonitorState.running);
		} finally {
			MonitorState.running = running;
			MonitorState.paused = paused;
			MonitorState.slots = slots;
		}
	}

	// The user detail sorted by its diff column (users over the base time show their excess, the
	// others 0): the excess came as text among numbers, and the sort threw on them.
	@Test(timeout = 60000)
	public void userDetailSortsByTheDiffColumn() throws Exception {
		final JTable table = new JTable();
		final LogResultTableModel model = new LogResultTableModel(1200, table);
		for (int code : new int[] { 1500, 900, 1300 }) {
			TaskLogInfo row = new TaskLogInfo();
			row.code = code;
			model.rows.add(row);
		}
		final javax.swing.table.TableRowSorter<LogResultTableModel> sorter = new javax.swing.table.TableRowSorter<LogResultTableModel>(model);
		SwingUtilities.invokeAndWait(() -> {
			table.setModel(model);
			table.setRowSorter(sorter);
			sorter.toggleSortOrder(7);
		});
		assertEquals(1, sorter.convertRowIndexToModel(0));
		assertEquals(0, sorter.convertRowIndexToModel(2));
	}

	// The media filter's packet counts take digits only, as its other number fields do: a letter
	// went in, and OK threw part way through storing the settings.
	@Test(timeout = 60000)
	public void mediaFilterPacketsTakeDigitsOnly() throws Exception {
		openMedia();
		SwingUtilities.invokeLater(() -> frame.mediaPanel.footer.filterButton.doClick());
		final MediaFilterDialog filter = await(MediaFilterDialog.class);
		try {
			SwingUtilities.invokeLater(() -> filter.packetsToField.setText("5a"));
			final javax.swing.JOptionPane notice = AnalyserTest.optionPane();
			SwingUtilities.invokeAndWait(() -> notice.setValue(javax.swing.JOptionPane.OK_OPTION));
			flush();
			assertEquals("", filter.packetsToField.getText());
		} finally {
			SwingUtilities.invokeAndWait(() -> filter.dispose());
			flush();
		}
	}

	// The media filter's loss range: text that is no number is refused with a message before
	// anything is stored (OK threw part way through storing the settings, the dialog left open).
	@Test(timeout = 60000)
	public void mediaFilterRefusesALossThatIsNoNumber() throws Exception {
		openMedia();
		final int start = frame.mediaPanel.footer.startSecond;
		SwingUtilities.invokeLater(() -> frame.mediaPanel.footer.filterButton.doClick());
		final MediaFilterDialog filter = await(MediaFilterDialog.class);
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
			assertEquals(start, frame.mediaPanel.footer.startSecond);
		} finally {
			SwingUtilities.invokeAndWait(() -> filter.dispose());
			flush();
		}
	}

	// The failed URLs' detail (UrlStatsDialog) of transaction "log" beside "login": it listed and
	// counted the requests of "login" too, as its name holds "log".
	@Test(timeout = 60000)
	public void failedUrlDetailKeepsToTheTransaction() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			UrlStatsDialog d = new UrlStatsDialog(ReportsTest.requests("login", "log", "a,login"), "login");
			d.transactionButtons.get(d.transactionNames.indexOf("log")).setSelected(true);
			assertEquals(1, d.tableModel.rows.size());
			assertTrue(d.htmlButton.getText(), d.htmlButton.getText().endsWith("(1)"));
			d.dispose();
		});
	}

	// The URL detail (UrlRequestDetailDialog) of transaction "log" beside "login": it listed and
	// counted the requests of "login" too, as its name holds "log".
	@Test(timeout = 60000)
	public void urlDetailKeepsToTheTransaction() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			UrlRequestDetailDialog d = new UrlRequestDetailDialog(ReportsTest.requests("login", "log", "a,login"), "login", null, "login", 0, null, null);
			d.tagRadios.get(d.belongTags.indexOf("log")).setSelected(true);
			assertEquals(1, d.tableModel.items.size());
			assertTrue(d.htmlRadio.getText(), d.htmlRadio.getText().endsWith("(1)"));
			d.dispose();
		});
	}

	// The URL details of a task with no request (UrlRequestDetailDialog, UrlStatsDialog): they
	// failed to open, as their counts had no "all" group and no first row to show.
	@Test(timeout = 60000)
	public void urlDetailsOpenWithNoRequests() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			UrlRequestDetailDialog d = new UrlRequestDetailDialog(ReportsTest.requests(), "login", null, "login", 0, null, null);
			assertTrue(d.htmlRadio.getText(), d.htmlRadio.getText().endsWith("(0)"));
			d.dispose();
			UrlStatsDialog s = new UrlStatsDialog(ReportsTest.requests(), "login");
			assertTrue(s.htmlButton.getText(), s.htmlButton.getText().endsWith("(0)"));
			s.dispose();
		});
	}

	// The failed URLs' detail (UrlStatsDialog) of requests to many hosts with tied counts: it
	// failed to open, as the sort of the hosts by count threw on a comparator that never called
	// two counts equal.
	@Test(timeout = 60000)
	public void failedUrlDetailOpensWithTiedHostCounts() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			UrlStatsDialog d = new UrlStatsDialog(ReportsTest.hostRequests(), "login");
			ReportsTest.assertHostsByCount(d.hostButtons);
			d.dispose();
		});
	}

	// The session detail (RequestDetailDialog) of transaction "t" beside "t2": it listed and
	// counted the requests of "t2" too, as its name holds "t".
	@Test(timeout = 60000)
	public void sessionDetailKeepsToTheTransaction() throws Exception {
		final java.util.ArrayList<TranRecord> records = ReportsTest.session("/session", MonitorState.sessionCache, MonitorState.sessions, "t2", "t", "a,t2");
		try {
			SwingUtilities.invokeAndWait(() -> {
				RequestDetailDialog d = new RequestDetailDialog(records, "/session", null, 0, 0, 0, true, 0, 0);
				d.transactionRadios.get(d.transactionNames.indexOf("t")).setSelected(true);
				assertEquals(1, d.tableModel.rows.size());
				assertTrue(d.htmlRadio.getText(), d.htmlRadio.getText().endsWith("(1)"));
				d.dispose();
			});
		} finally {
			MonitorState.sessionCache.remove("/session");
			MonitorState.sessions.remove("/session");
		}
	}
}
