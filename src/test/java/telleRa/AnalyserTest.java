package telleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static telleRa.ResultFixture.await;
import static telleRa.ResultFixture.find;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The analyser (MainFrame) on results of controller runs (ResultFixture): open,
 * rename, run log, run summary, help menu. Windows are driven through
 * their own components; modal dialogs are found among the open windows and answered.
 */
public class AnalyserTest {
	static final int DEMO = 10, OTHER = 4;
	static File demo, other;

	@BeforeClass
	public static void makeResults() throws Exception {
		demo = new File(ResultFixture.make("demo", DEMO), "result.rpet");
		other = new File(ResultFixture.make("other", OTHER), "result.rpet");
	}

	/** What the agents sent for a stat of the record (ResultFixture.agentRecord), summed. */
	static long sent(int stat, int seconds) {
		long sum = 0;
		for (int n = 1; n <= 3; n++)
			for (int sec = 1; sec <= seconds; sec++)
				sum += ResultFixture.agentRecord(n, sec)[stat];
		return sum;
	}

	static MainFrame frame() throws Exception {
		if (ToolConfig.mainFrame == null)
			startWith(demo);
		return ToolConfig.mainFrame;
	}

	/** MainStarter with a result.rpet argument: the frame queues the loader on the event thread. */
	static MainFrame startWith(final File rpet) throws Exception {
		final MainFrame[] f = new MainFrame[1];
		SwingUtilities.invokeAndWait(() -> f[0] = new MainFrame(rpet.getPath()));
		flush();
		return f[0];
	}

	/** Opens a result the way the start page's openResult and the recent list do. */
	static void open(File rpet) throws Exception {
		frame();
		ToolConfig.baseDir = rpet.getAbsolutePath();
		ToolConfig.baseName = rpet.getAbsoluteFile().getParent();
		SwingUtilities.invokeAndWait(new ResultLoader(ToolConfig.baseDir, ToolConfig.mainFrame.treeRoot, null, false));
		flush();
	}

	static void flush() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	static JOptionPane optionPane() throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					JOptionPane p = find(((JDialog) w).getContentPane(), JOptionPane.class);
					if (p != null)
						return p;
				}
			Thread.sleep(100);
		}
		fail("no message shown");
		return null;
	}

	static ArrayList<String> listed() {
		ArrayList<String> names = new ArrayList<String>();
		for (TaskNode node : TaskTableModel.cachedNodes)
			names.add((String) node.getUserObject());
		return names;
	}

	// The result.rpet argument opens the run: its tree, totals, run time and the recent list.
	@Test(timeout = 60000)
	public void opensResultGivenAsArgument() throws Exception {
		MainFrame f = startWith(demo);
		assertEquals("[Total Task, login, agent1, agent2, browse]", listed().toString());
		assertEquals(sent(1, DEMO), f.treeRoot.root.metrics.requestStats.successCounter.totalTime);
		assertEquals(sent(2, DEMO), f.treeRoot.root.metrics.requestStats.failedCounter.totalTime);
		String time = ResultFixture.runTime(demo.getParentFile());
		assertTrue(f.statusBar.runTimeLabel.getText(), f.statusBar.runTimeLabel.getText().contains(time));
		// an error line of each agent every fifth second
		assertTrue(f.statusBar.errorLogsLabel.getText().endsWith(" " + 3 * (DEMO / 5)));
		for (int i = 0; i < 50 && !demo.getAbsolutePath().equals(f.toolBar.analysisConfig.getRecent(0)); i++)
			Thread.sleep(100);
		assertEquals(demo.getAbsolutePath(), f.toolBar.analysisConfig.getRecent(0));
	}

	// The opened result has its first statistic, the users running, selected in the statistics
	// tree; the selected path left out the tree's hidden root and matched no row.
	@Test(timeout = 60000)
	public void opensWithRunningUsersSelected() throws Exception {
		final MainFrame f = startWith(demo);
		final int[] row = new int[1];
		SwingUtilities.invokeAndWait(() -> row[0] = f.monitorTree.getRowForPath(f.monitorTree.getSelectionPath()));
		assertEquals(1, row[0]);
	}

	// The start page lists the results; a row opens, and an entry of the recent list opens.
	@Test(timeout = 60000)
	public void opensResultFromStartPageAndRecentList() throws Exception {
		final MainFrame f = frame();
		open(demo);
		// The recent list as the analyser leaves it on exit; the start page reads it.
		f.toolBar.analysisConfig.save();
		final FileListPanel[] panel = new FileListPanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = find(new StartTipDialog(true).getContentPane(), FileListPanel.class));
		String otherDir = other.getParentFile().getCanonicalPath();
		String row = null;
		for (String[] r : panel[0].tableModel.rows)
			if (r[2].equals(otherDir))
				row = r[2];
		assertNotNull("start page lists " + otherDir, row);
		final String path = row;
		SwingUtilities.invokeAndWait(() -> panel[0].openResult(path));
		flush();
		assertEquals(new File(otherDir, "result.rpet").getAbsolutePath(), ToolConfig.baseDir);
		assertEquals(sent(1, OTHER), f.treeRoot.root.metrics.requestStats.successCounter.totalTime);

		for (int i = 0; i < 50 && !ToolConfig.baseDir.equals(f.toolBar.analysisConfig.getRecent(0)); i++)
			Thread.sleep(100);
		int slot = f.toolBar.analysisConfig.recentPaths.indexOf(demo.getAbsolutePath());
		assertTrue(slot > 0);
		final int s = slot;
		SwingUtilities.invokeAndWait(() -> f.toolBar.analysisConfig.menuItems.get(s).doClick());
		flush();
		assertEquals(demo.getAbsolutePath(), ToolConfig.baseDir);
		assertEquals(sent(1, DEMO), f.treeRoot.root.metrics.requestStats.successCounter.totalTime);
	}

	// File > saveAs renames the result folder; the result stays open and its log readable.
	@Test(timeout = 60000)
	public void renamesResult() throws Exception {
		File made = new File(ResultFixture.make("rename", 3), "result.rpet");
		final MainFrame f = frame();
		open(made);
		SwingUtilities.invokeLater(() -> f.toolBar.saveAsItem.doClick());
		final RenameDialog dialog = await(RenameDialog.class);
		final String name = made.getParentFile().getName() + "_renamed";
		SwingUtilities.invokeAndWait(() -> {
			dialog.nameField.setText(name);
			dialog.okButton.doClick();
		});
		flush();
		File renamed = new File(made.getParentFile().getParentFile(), name);
		assertTrue(renamed.isDirectory());
		assertTrue(!made.getParentFile().exists());
		assertEquals(new File(renamed, "result.rpet").getCanonicalFile(), new File(ToolConfig.baseDir).getCanonicalFile());
		// The log is read from the renamed folder.
		SwingUtilities.invokeAndWait(() -> f.logPanel.bottomBar.allLogsButton.doClick());
		assertEquals(ResultFixture.logLines(3, false), LogRow.instances.size());
	}

	// Fault: a rename to the name of a folder that exists fails, and the result stays open where it is.
	@Test(timeout = 60000)
	public void failedRenameKeepsResult() throws Exception {
		File made = new File(ResultFixture.make("taken", 3), "result.rpet");
		File taken = new File(made.getParentFile().getParentFile(), made.getParentFile().getName() + "_taken");
		assertTrue(new File(taken, "kept").mkdirs());
		final MainFrame f = frame();
		open(made);
		SwingUtilities.invokeLater(() -> f.toolBar.saveAsItem.doClick());
		final RenameDialog dialog = await(RenameDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			dialog.nameField.setText(taken.getName());
			dialog.okButton.doClick();
		});
		flush();
		assertTrue(made.exists());
		assertEquals(made.getAbsolutePath(), ToolConfig.baseDir);
		new File(taken, "kept").delete();
		taken.delete();
	}

	// The run log lists what the agents and the controller logged; filter; export .xls.
	@Test(timeout = 60000)
	public void browsesFiltersAndExportsRunLog() throws Exception {
		final MainFrame f = frame();
		open(demo);
		SwingUtilities.invokeAndWait(() -> f.logPanel.bottomBar.allLogsButton.doClick());
		// The controller's threshold line, per agent an error every 5th second and an info line every 3rd.
		assertEquals(ResultFixture.logLines(DEMO, false), LogRow.instances.size());
		assertEquals(String.valueOf(ResultFixture.logLines(DEMO, false)), f.logPanel.bottomBar.recordCountLabel.getText());

		SwingUtilities.invokeLater(() -> f.logPanel.bottomBar.filterButton.doClick());
		final LogFilterDialog dialog = await(LogFilterDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			dialog.originCombo.setSelectedItem("agent2");
			dialog.levelCombo.setSelectedIndex(0);
			dialog.okButton.doClick();
		});
		flush();
		assertEquals(DEMO / 5, LogRow.instances.size());
		for (LogRow row : LogRow.instances) {
			assertEquals("agent2", row.name);
			assertEquals(0, row.type);
			assertEquals("home", row.target);
		}

		File xls = new File("agent2-errors.xls");
		assertTrue(new XlsExporter(xls.getPath()).exportTable(f.logPanel.table, f.logPanel.table.getRowCount()));
		HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(xls)).getSheetAt(0);
		assertEquals(DEMO / 5, sheet.getLastRowNum());
		assertEquals("Origin", sheet.getRow(0).getCell(1).getStringCellValue());
		assertEquals("agent2", sheet.getRow(1).getCell(1).getStringCellValue());
		assertEquals("000:00:05", sheet.getRow(1).getCell(0).getStringCellValue());
		assertEquals("HTTP 500 on /home, user 5", sheet.getRow(1).getCell(4).getStringCellValue());
	}

	// A run log of more rows than a short counts is exported whole.
	@Test(timeout = 60000)
	public void exportsLongRunLog() throws Exception {
		int rows = 40000;
		javax.swing.table.DefaultTableModel model = new javax.swing.table.DefaultTableModel(0, 5);
		for (int i = 0; i < rows; i++)
			model.addRow(new String[] { "000:00:01", "agent1", "info", "1", "line " + i });
		File xls = new File("long-log.xls");
		assertTrue(new XlsExporter(xls.getPath()).exportTable(new javax.swing.JTable(model), rows));
		HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(xls)).getSheetAt(0);
		assertEquals(rows, sheet.getLastRowNum());
		assertEquals("line " + (rows - 1), sheet.getRow(rows).getCell(4).getStringCellValue());
	}

	// The summary tab shows the totals and response times computed from the result.
	@Test(timeout = 60000)
	public void showsRunSummary() throws Exception {
		MainFrame f = frame();
		open(demo);
		String html = f.summaryLabel.getText();
		assertEquals(2, f.tabbedPane.getSelectedIndex());
		assertTrue(html, html.contains("<td>" + sent(1, DEMO) + "</td><td>" + sent(2, DEMO) + "</td>"));
		assertTrue(html.contains("<td>" + sent(6, DEMO) + "</td>"));
		// browse (agent3 alone): response time 161 to 160 + DEMO ms, in seconds.
		assertTrue(html, html.contains("<td>browse</td><td>0." + (160 + DEMO) + "</td><td>0.161</td>"));
		assertTrue(html.contains("<td>home</td>"));
	}

	// Help menu: the language picked is kept in analysis.ini and taken at the next start;
	// about shows the version.
	@Test(timeout = 60000)
	public void keepsLanguageAndShowsAbout() throws Exception {
		final MainFrame f = frame();
		final LanguageMenu menu = (LanguageMenu) f.toolBar.extraMenu.getItem(0);
		try {
			SwingUtilities.invokeLater(() -> menu.german.doClick());
			final JOptionPane notice = optionPane();
			SwingUtilities.invokeAndWait(() -> notice.setValue(JOptionPane.OK_OPTION));
			assertEquals(4, Resources.languageIndex);
			f.toolBar.analysisConfig.save();
			assertEquals('4', new String(ByteFileUtil.readFile("workspace/conf/analysis.ini")).charAt(0));
			Resources.languageIndex = 0;
			new RecentFiles("workspace/conf/analysis.ini", null, true);
			assertEquals(4, Resources.languageIndex);
			assertEquals(Locale.GERMANY, Locale.getDefault());
		} finally {
			Resources.languageIndex = 0;
			f.toolBar.analysisConfig.save();
			new RecentFiles("workspace/conf/analysis.ini", null, true);
		}
		assertEquals(Locale.US, Locale.getDefault());

		final AboutDialog[] about = new AboutDialog[1];
		SwingUtilities.invokeAndWait(() -> about[0] = new AboutDialog(f));
		assertTrue(find(about[0].getContentPane(), JTextArea.class).getText().contains("Version: " + about[0].version));
		about[0].dispose();
	}

	// Fault: log.lpet records name their origin (LogRecorder), so the controller's own lines (here
	// the monitor threshold's) can be filtered by the "Controller" origin the filter dialog offers.
	@Test(timeout = 60000)
	public void filtersControllerLinesOfRunLog() throws Exception {
		final MainFrame f = frame();
		open(demo);
		TableController filter = f.logPanel.listener;
		filter.category = "Controller";
		filter.categoryIndex = 3;
		try {
			SwingUtilities.invokeAndWait(() -> f.logPanel.listener.reload());
		} finally {
			filter.category = null;
		}
		assertEquals(1, LogRow.instances.size());
		assertTrue(LogRow.instances.get(0).content.startsWith("do not add user by controller [resource threshold value="));
		assertEquals("Controller", LogRow.instances.get(0).name);
	}

	// Fault: a log of several pages can be paged forward and back again (the pager enables
	// previous on the last page and next on the first).
	@Test(timeout = 60000)
	public void pagesThroughLongRunLog() throws Exception {
		// the users' lines make a log of two pages (ToolConfig.maxSize lines a page)
		File made = new File(ResultFixture.makeWithUserLogs("long", 4), "result.rpet");
		int lines = ResultFixture.logLines(4, true);
		assertTrue(lines > ToolConfig.maxSize && lines <= 2 * ToolConfig.maxSize);
		final MainFrame f = frame();
		open(made);
		final BasicLogPanel bar = f.logPanel.bottomBar;
		SwingUtilities.invokeAndWait(() -> bar.allLogsButton.doClick());
		assertEquals(ToolConfig.maxSize, LogRow.instances.size());
		String first = LogRow.instances.get(0).title + LogRow.instances.get(0).content;
		// The rest is counted on a thread of its own.
		for (int i = 0; i < 100 && !bar.pageCountLabel.getText().equals("2"); i++)
			Thread.sleep(100);
		assertEquals(String.valueOf(lines), bar.recordCountLabel.getText());
		SwingUtilities.invokeAndWait(() -> bar.nextButton.doClick());
		assertEquals(lines - ToolConfig.maxSize, LogRow.instances.size());
		assertTrue(bar.previousButton.isEnabled());
		SwingUtilities.invokeAndWait(() -> bar.previousButton.doClick());
		assertEquals(first, LogRow.instances.get(0).title + LogRow.instances.get(0).content);
		assertTrue(bar.nextButton.isEnabled());
	}

	// Fault: a path put on the recent list changes the list and its menus on the event thread.
	@Test(timeout = 60000)
	public void pushesRecentOnEventThread() throws Exception {
		final RecentFiles recent = new RecentFiles("workspace/conf/none.ini", null, true);
		final ArrayList<String> threads = new ArrayList<String>();
		recent.menuItems.get(0).addPropertyChangeListener("text", e -> threads.add(Thread.currentThread().getName()));
		recent.pushRecent(demo.getAbsolutePath());
		for (int i = 0; i < 50 && threads.isEmpty(); i++)
			Thread.sleep(100);
		flush();
		assertEquals(demo.getAbsolutePath(), recent.getRecent(0));
		assertTrue(threads.toString(), threads.size() == 1 && threads.get(0).startsWith("AWT-EventQueue"));
	}

	// Fault: a language whose bundle is not installed falls back to the base bundle instead of
	// leaving the program without one.
	@Test(timeout = 60000)
	public void missingLanguageBundleFallsBackToBase() throws Exception {
		java.util.ResourceBundle before = Resources.bundle;
		File ini = new File("workspace/conf/fr.ini");
		ByteFileUtil.writeFile(ini.getPath(), "3\r\n".getBytes());
		try {
			Resources.bundle = null;
			new RecentFiles(ini.getPath(), null, true);
			assertNotNull(Resources.bundle);
			assertEquals("open", Resources.bundle.getString("open"));
		} finally {
			Resources.bundle = before;
			Resources.languageIndex = 0;
			Locale.setDefault(Locale.US);
			ini.delete();
		}
	}

	// Fault: an error row that takes one result's per-agent counts and then another's left the
	// first result holding the second one's counts too.
	@Test
	public void mergedErrorRowLeavesItsResultsAsTheyWere() {
		StatResult sum = new StatResult(), a = new StatResult(), b = new StatResult();
		a.agentTotalNumberList = new ArrayList<int[]>();
		a.agentTotalNumberList.add(new int[] { 0, 5 });
		b.agentTotalNumberList = new ArrayList<int[]>();
		b.agentTotalNumberList.add(new int[] { 1, 3 });
		sum.merge(a);
		sum.merge(b);
		assertEquals(2, sum.agentTotalNumberList.size());
		assertEquals(1, a.agentTotalNumberList.size());
	}

	// Fault: a request's report text was built and then dropped.
	@Test
	public void requestReportIsReturned() {
		TaskStatistics ts = new TaskStatistics();
		ts.url = "http://127.0.0.1/a";
		ts.totalNumber = 4;
		ts.successNumber = 2;
		ts.totalTime = 300;
		assertTrue(ts.buildReport(null).startsWith("name = http://127.0.0.1/a\r\n    total = 4, success = 2, percent = 50, failed = 2"));
	}
}
