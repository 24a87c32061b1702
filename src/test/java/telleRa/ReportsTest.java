package telleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static telleRa.ResultFixture.find;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import apmstub.ApmServer;

/**
 * The analyser's reports and code-analysis view on a result of a controller run
 * (ResultFixture): the unattended HTML report of "MainStarter result.rpet report", the Word
 * and PDF reports exported from the window, the code-analysis view with its local server,
 * its browser start and the APM stand-in. The run files these jobs read by relative path
 * (report templates, the code-analysis page, logs/, workspace/fonts/) are taken from the
 * repository's run/ folder into the working directory, as the start commands run there.
 */
public class ReportsTest {
	static final int SECONDS = 10;
	static File rpet, htmlOut;
	static ApmServer apm;

	@BeforeClass
	public static void setUp() throws Exception {
		File run = new File(System.getProperty("basedir", "../.."), "run");
		copy(new File(run, "workspace/Analysis/report"), new File("workspace/Analysis/report"));
		copy(new File(run, "pinpoint"), new File("pinpoint"));
		new File("logs").mkdirs();
		new File("workspace/fonts").mkdirs();
		new File("workspace/pinpoint").mkdirs();
		rpet = new File(ResultFixture.make("reports", SECONDS), "result.rpet");
		apm = new ApmServer(0);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		ReportExportDialog.centerOnScreen = false;
		if (apm != null)
			apm.stop();
		closeFrame();
	}

	static void copy(File from, File to) throws Exception {
		to.mkdirs();
		for (File f : from.listFiles())
			if (f.isDirectory())
				copy(f, new File(to, f.getName()));
			else
				Files.copy(f.toPath(), new File(to, f.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	/** What the agents sent for a stat of the record (ResultFixture.agentRecord), summed. */
	static long sent(int stat) {
		long sum = 0;
		for (int n = 1; n <= 3; n++)
			for (int sec = 1; sec <= SECONDS; sec++)
				sum += ResultFixture.agentRecord(n, sec)[stat];
		return sum;
	}

	static void closeFrame() throws Exception {
		final MainFrame f = ToolConfig.mainFrame;
		if (f != null)
			SwingUtilities.invokeAndWait(() -> f.dispose());
		ToolConfig.mainFrame = null;
	}

	/** The analyser window with the result open (as MainStarter with the result.rpet argument). */
	static MainFrame frame() throws Exception {
		if (ToolConfig.mainFrame == null || !rpet.getPath().equals(ToolConfig.baseDir)) {
			closeFrame();
			SwingUtilities.invokeAndWait(() -> new MainFrame(rpet.getPath()));
			flush();
		}
		return ToolConfig.mainFrame;
	}

	static void flush() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	static <T extends Window> T await(Class<T> type) throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			Thread.sleep(100);
		}
		fail("no " + type.getSimpleName() + " shown");
		return null;
	}

	/** The dialog of a JOptionPane shown (the report's "reportLoc" hint), waited for. */
	static JDialog optionDialog() throws Exception {
		for (int i = 0; i < 600; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && find(((JDialog) w).getContentPane(), JOptionPane.class) != null)
					return (JDialog) w;
			Thread.sleep(100);
		}
		fail("no message shown");
		return null;
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "utf-8");
	}

	/**
	 * MainStarter with "report": the result opens with its export dialog; HTML into htmlOut with
	 * failed_s filtered out. At the end the report tells where it is and would end the program: the
	 * flag is cleared before the hint is answered, so the test JVM goes on.
	 */
	static synchronized File htmlReport() throws Exception {
		if (htmlOut != null)
			return htmlOut;
		closeFrame();
		final File out = new File("reports-html").getAbsoluteFile();
		ReportTask.deleteRecursive(out);
		out.mkdirs();
		MainStarter.main(new String[] { rpet.getPath(), "report" });
		final ReportExportDialog d = await(ReportExportDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			d.htmlRadio.setSelected(true);
			ReportExportDialog.savePath = out.getPath();
			d.dirField.setText(out.getPath());
			for (int i = 0; i < d.filterBoxes.length; i++)
				d.filterBoxes[i].setSelected(d.filterBoxes[i].getText().equals("failed_s"));
		});
		SwingUtilities.invokeLater(() -> d.okButton.doClick());
		JDialog hint = optionDialog();
		ReportExportDialog.centerOnScreen = false;
		SwingUtilities.invokeAndWait(() -> find(hint.getContentPane(), JOptionPane.class).setValue(JOptionPane.OK_OPTION));
		closeFrame();
		htmlOut = new File(out, "report");
		return htmlOut;
	}

	/** The tree page's entries: name -> chart page, in order. */
	static ArrayList<String[]> treeEntries(File report) throws Exception {
		ArrayList<String[]> list = new ArrayList<String[]>();
		Matcher m = Pattern.compile("d\\.add\\((\\d+),(-?\\d+),'([^']*)',\"javascript:loadChart\\('\\.\\./chart/(\\d+)\\.html'\\);\"\\)")
				.matcher(read(new File(report, "source/dTree.html")));
		while (m.find())
			list.add(new String[] { m.group(3), m.group(4) });
		return list;
	}

	// "MainStarter result.rpet report" writes the HTML report of that result: tree, summary,
	// one page per chart with the run's points and sums.
	@Test(timeout = 120000)
	public void unattendedReportWritesHtmlOfTheResult() throws Exception {
		File report = htmlReport();
		assertTrue(new File(report, "index.html").isFile());
		String summary = read(new File(report, "source/summary.html"));
		assertTrue(summary, summary.contains("<td>" + sent(1) + "</td>"));
		// Total Task's success_s: its page holds each second's successes and their total.
		String page = null;
		for (String[] e : treeEntries(report))
			if (e[0].equals("success_s") && page == null)
				page = read(new File(report, "chart/" + e[1] + ".html"));
		assertNotNull(page);
		java.util.Map.Entry<Integer, Double> first = ResultFixture.series(rpet.getParentFile(), "Total Task", 1).firstEntry();
		assertTrue(page.contains("\"points\":[[" + first.getKey() + "," + first.getValue().intValue() + ".000]"));
		assertTrue(page.contains("total: " + sent(1) + "'"));
	}

	// Word and PDF reports exported from the window (toolbar report button) hold the
	// result's summary and its charts.
	@Test(timeout = 180000)
	public void exportsWordAndPdfFromTheWindow() throws Exception {
		final MainFrame f = frame();
		File out = new File("reports-doc").getAbsoluteFile();
		ReportTask.deleteRecursive(out);
		out.mkdirs();
		for (int type = 1; type <= 2; type++) {
			SwingUtilities.invokeLater(() -> f.toolBar.reportButton.doClick());
			final ReportExportDialog d = await(ReportExportDialog.class);
			final int t = type;
			SwingUtilities.invokeAndWait(() -> {
				(t == 1 ? d.wordRadio : d.pdfRadio).setSelected(true);
				ReportExportDialog.savePath = out.getPath();
				d.dirField.setText(out.getPath());
			});
			SwingUtilities.invokeAndWait(() -> d.okButton.doClick());
			for (int i = 0; i < 100 && ReportGenerator.running; i++)
				Thread.sleep(100);
			assertFalse(ReportGenerator.running);
		}
		String word = "", media = "";
		ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(out, "report.docx")));
		for (ZipEntry e; (e = zip.getNextEntry()) != null;)
			if (e.getName().equals("word/document.xml"))
				word = new String(zip.readAllBytes(), "utf-8").replaceAll("<[^>]+>", " ");
			else if (e.getName().startsWith("word/media/"))
				media += e.getName() + " ";
		zip.close();
		PDDocument pdf = PDDocument.load(new File(out, "report.pdf"));
		String text = new PDFTextStripper().getText(pdf);
		pdf.close();
		for (String doc : new String[] { word, text }) {
			assertTrue(doc.contains("runSummary"));
			assertTrue(doc.contains(String.valueOf(sent(1))));
			assertTrue(doc.contains("browse"));
			assertTrue(doc.contains("transactionTime") && doc.contains("signin"));
		}
		assertTrue(media, media.split(" ").length > 10);
	}

	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = c.getResponseCode() < 300 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		in.transferTo(b);
		in.close();
		return b.toString("utf-8");
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "utf-8");
	}

	/** The code-analysis view's page address, as the browser gets it (started by the view's OK). */
	static String pageAddress() throws Exception {
		final MainFrame f = frame();
		File browser = new File("browser.sh").getAbsoluteFile();
		File args = new File("browser.args").getAbsoluteFile();
		args.delete();
		Files.write(browser.toPath(), ("#!/bin/sh\necho \"$@\" > " + args.getPath() + "\n").getBytes());
		browser.setExecutable(true);
		SwingUtilities.invokeLater(() -> f.toolBar.codeAnalysisButton.doClick());
		final CodeAnalysisDialog d = await(CodeAnalysisDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			d.browserBox.setSelectedItem(browser.getPath());
			d.okButton.doClick();
		});
		for (int i = 0; i < 50 && args.length() == 0; i++)
			Thread.sleep(100);
		String line = read(args).trim();
		assertTrue(line, line.startsWith("--start-maximized http://127.0.0.1:" + CodeAnalysisDialog.server.port + "/#/pinpoint?"));
		return line.substring(line.indexOf(' ') + 1);
	}

	static String arg(String address, String name) {
		Matcher m = Pattern.compile("[?&]" + name + "=([^&]*)").matcher(address);
		assertTrue(m.find());
		return m.group(1);
	}

	// The code-analysis view starts its local server and the browser on its page; the page's
	// calls reach the APM server named by the user (saved as the result's setting) for the run's time.
	@Test(timeout = 60000)
	public void codeAnalysisViewServesPageAndAsksApmServer() throws Exception {
		String address = pageAddress();
		String local = address.substring(0, address.indexOf("/#/"));
		String testcase = arg(address, "testcase");
		assertEquals(rpet.getParentFile().getName(), testcase);
		long start = Long.parseLong(arg(address, "start"));
		assertEquals(ToolConfig.baseTime, start);
		int seconds = ResultFixture.runSeconds(rpet.getParentFile());
		assertEquals(start + seconds * 1000L, Long.parseLong(arg(address, "end")));
		assertTrue(get(local + "/").contains("<h2>Code analysis</h2>"));

		String server = "127.0.0.1:" + apm.port();
		JSONArray apps = JSONArray.parseArray(get(local + "/getApplications?url=" + enc(server) + "&save=1&testcase=" + testcase));
		assertEquals("demo-web", apps.getJSONObject(0).getString("applicationName"));
		assertEquals(server, read(new File(rpet.getParentFile(), "pinpoint.txt")));
		assertEquals(server, get(local + "/getPinpoint?testcase=" + testcase));

		JSONArray traces = JSONArray.parseArray(get(local + "/queryPinpoint?server=" + enc(server) + "&from=" + start + "&to="
				+ arg(address, "end") + "&min=0&max=60&limit=10000&success=0&application=all&url=&testcase=" + testcase));
		// The stand-in has a transaction of each application every 500 ms of the run.
		assertEquals(2 * seconds * 2, traces.size());
		JSONObject one = traces.getJSONObject(0);
		String page = get(local + "/openPPOne?url=" + enc("http://" + server + "/transactionInfo.pinpoint?traceId=" + enc(one.getString("traceId")))
				+ "&height=300");
		assertTrue(page, page.contains("transactionInfo.pinpoint?traceId=") && page.contains("height=\"300px\""));
	}

	// An error answer to a client that has gone away is given up (sendError called itself
	// on each failed write until the stack overflowed).
	@Test(timeout = 60000)
	public void errorAnswerToClosedClientIsGivenUp() throws Exception {
		int[] writes = { 0 };
		PinpointHandlers.sendError(new java.io.OutputStream() {
			@Override
			public void write(int b) throws java.io.IOException {
				writes[0]++;
				throw new java.io.IOException("Broken pipe");
			}
		}, "not found!");
		assertEquals(1, writes[0]);
	}

	// Each transaction chart of each task has a page of its own (pages were numbered from the last
	// digit of the chart's number, so a later task's page overwrote an earlier one's).
	@Test(timeout = 120000)
	public void eachTransactionChartHasItsOwnPage() throws Exception {
		File report = htmlReport();
		HashSet<String> pages = new HashSet<String>();
		int transactions = 0;
		for (String[] e : treeEntries(report)) {
			assertTrue("page " + e[1] + " twice", pages.add(e[1]));
			String page = read(new File(report, "chart/" + e[1] + ".html"));
			for (String name : new String[] { "home", "signin" })
				if (e[0].startsWith(name + "trans")) {
					assertTrue(e[0] + " " + e[1], page.contains("{\"name\":\"" + name + "\""));
					transactions++;
				}
		}
		// Total Task, login and its two agents each show both transactions' four charts.
		assertEquals(4 * 2 * 4, transactions);
	}

	// The export dialog's filter leaves the checked charts out, and the next dialog recalls the
	// type, folder and filter (workspace/conf/reportExport).
	@Test(timeout = 120000)
	public void filteredChartsAreLeftOutAndRecalled() throws Exception {
		File report = htmlReport();
		HashSet<String> names = new HashSet<String>();
		for (String[] e : treeEntries(report))
			names.add(e[0]);
		assertTrue(names.contains("success_s"));
		assertFalse(names.contains("failed_s"));
		frame();
		final ReportExportDialog[] d = new ReportExportDialog[1];
		SwingUtilities.invokeAndWait(() -> d[0] = new ReportExportDialog(ToolConfig.mainFrame.frameMenu));
		assertTrue(d[0].htmlRadio.isSelected());
		assertEquals(report.getParent(), d[0].dirField.getText());
		for (int i = 0; i < d[0].filterBoxes.length; i++)
			assertEquals(d[0].filterBoxes[i].getText(), d[0].filterBoxes[i].getText().equals("failed_s"), d[0].filterBoxes[i].isSelected());
		SwingUtilities.invokeAndWait(() -> d[0].dispose());
	}

	static JSONArray query(String local, String address, String filter) throws Exception {
		return JSONArray.parseArray(get(local + "/queryPinpoint?server=" + enc("127.0.0.1:" + apm.port()) + "&from=" + arg(address, "start")
				+ "&to=" + arg(address, "end") + filter + "&testcase=" + arg(address, "testcase")));
	}

	// Slow-transaction query: response time range in seconds, success or failure only, URL
	// pattern ("!" keeps the others), application and the number limit.
	@Test(timeout = 60000)
	public void transactionQueryKeepsWhatItsFiltersSay() throws Exception {
		String address = pageAddress();
		String local = address.substring(0, address.indexOf("/#/"));
		JSONArray all = query(local, address, "&min=0&max=60&limit=10000&success=0&application=all&url=");
		HashSet<String> slowWeb = new HashSet<String>(), failed = new HashSet<String>();
		for (int i = 0; i < all.size(); i++) {
			JSONObject t = all.getJSONObject(i);
			int ms = t.getIntValue("elapsed");
			if (ms >= 600 && ms <= 1000 && t.getIntValue("exception") == 0 && !t.getString("application").startsWith("/api"))
				slowWeb.add(t.getString("traceId"));
			if (t.getIntValue("exception") == 1)
				failed.add(t.getString("traceId"));
		}
		assertTrue(slowWeb.size() > 3 && failed.size() > 0);
		JSONArray got = query(local, address, "&min=0.6&max=1&limit=10000&success=1&application=all&url=" + enc("!^/api"));
		HashSet<String> ids = new HashSet<String>();
		for (int i = 0; i < got.size(); i++)
			ids.add(got.getJSONObject(i).getString("traceId"));
		assertEquals(slowWeb, ids);
		got = query(local, address, "&min=0&max=60&limit=10000&success=2&application=all&url=");
		assertEquals(failed.size(), got.size());
		got = query(local, address, "&min=0.6&max=1&limit=3&success=1&application=demo-web&url=");
		assertEquals(3, got.size());
		for (int i = 0; i < got.size(); i++)
			assertTrue(slowWeb.contains(got.getJSONObject(i).getString("traceId")));
	}

	// The slow-transaction query of all applications, whose tasks write into one output at once,
	// returns whole transactions up to its limit (a task's writes ran into another's and kept on
	// past the limit another task had reached).
	@Test(timeout = 60000)
	public void transactionQueryOfAllApplicationsKeepsItsLimit() throws Exception {
		String address = pageAddress();
		String local = address.substring(0, address.indexOf("/#/"));
		for (int limit : new int[] { 3, 20 }) {
			JSONArray got = query(local, address, "&min=0&max=60&limit=" + limit + "&success=0&application=all&url=");
			assertEquals(limit, got.size());
			for (int i = 0; i < got.size(); i++)
				assertTrue(got.getJSONObject(i).getString("traceId").length() > 0);
		}
	}

	// Resource peaks per agent from the APM's agent statistics: CPU peak and samples at 70% or
	// more, thread peak and how often, old GC count and time.
	@Test(timeout = 60000)
	public void resourcePeaksAreReadFromAgentStatistics() throws Exception {
		String address = pageAddress();
		String local = address.substring(0, address.indexOf("/#/"));
		String window = "&from=" + arg(address, "start") + "&to=" + arg(address, "end");
		JSONObject r = JSONObject.parseObject(get(local + "/pinpointResource?server=" + enc("127.0.0.1:" + apm.port()) + window
				+ "&application=demo-web-1,demo-api-1"));
		for (String agent : new String[] { "demo-web-1", "demo-api-1" }) {
			String base = "http://127.0.0.1:" + apm.port() + "/getAgentStat/";
			String q = "?agentId=" + agent + window + "&sampleRate=1";
			JSONArray cpu = JSONObject.parseObject(get(base + "cpuLoad/chart.pinpoint" + q)).getJSONObject("charts").getJSONArray("CPU_LOAD_JVM");
			JSONArray threads = JSONObject.parseObject(get(base + "totalThreadCount/chartList.pinpoint" + q)).getJSONObject("charts")
					.getJSONArray("TOTAL_THREAD_COUNT");
			JSONArray gc = JSONObject.parseObject(get(base + "jvmGc/chart.pinpoint" + q)).getJSONObject("charts").getJSONArray("JVM_GC_OLD_COUNT");
			int cpuMax = 0, cpuCount = 0, threadMax = 0, threadCount = 0, gcCount = 0;
			for (int i = 0; i < cpu.size(); i++) {
				int v = cpu.getJSONArray(i).getIntValue(1);
				if (v >= 70) {
					cpuCount++;
					cpuMax = Math.max(cpuMax, v);
				}
				int th = threads.getJSONArray(i).getIntValue(0);
				threadCount = th > threadMax ? 1 : th == threadMax ? threadCount + 1 : threadCount;
				threadMax = Math.max(threadMax, th);
				gcCount += gc.getJSONArray(i).getIntValue(2);
			}
			JSONObject a = r.getJSONObject(agent);
			assertEquals(agent, cpuMax, a.getIntValue("cpu"));
			assertEquals(agent, cpuCount, a.getIntValue("cpuc"));
			assertEquals(agent, threadMax, a.getIntValue("thread"));
			assertEquals(agent, threadCount, a.getIntValue("threadc"));
			assertEquals(agent, gcCount, a.getIntValue("gc"));
		}
	}

	static File webRpet, sumsRpet;

	/**
	 * A result with web detail (ResultFixture.webDetail): the users' iterations when users are
	 * recorded, else the agents' sums per URL. Each is made once.
	 */
	static synchronized File webResult(boolean users) throws Exception {
		if ((users ? webRpet : sumsRpet) == null) {
			File dir = ResultFixture.make(users ? "web" : "websums", SECONDS);
			ResultFixture.webDetail(dir, SECONDS, users);
			if (users)
				webRpet = new File(dir, "result.rpet");
			else
				sumsRpet = new File(dir, "result.rpet");
		}
		return users ? webRpet : sumsRpet;
	}

	/** The analyser on the result, its toolbar's web detail (httpInfo) button pressed. */
	static HttpInfoFrame webDetail(final File result) throws Exception {
		closeFrame();
		SwingUtilities.invokeAndWait(() -> new MainFrame(result.getPath()));
		flush();
		assertTrue(ToolConfig.mainFrame.toolBar.webDetailButton.isVisible());
		SwingUtilities.invokeLater(() -> ToolConfig.mainFrame.toolBar.webDetailButton.doClick());
		return await(HttpInfoFrame.class);
	}

	static void close(final Window w) throws Exception {
		SwingUtilities.invokeAndWait(() -> w.dispose());
	}

	/** The values of a table row, as shown. */
	static ArrayList<String> row(javax.swing.JTable table, int row) {
		ArrayList<String> values = new ArrayList<String>();
		for (int c = 0; c < table.getColumnCount(); c++)
			values.add(String.valueOf(table.getValueAt(row, c)));
		return values;
	}

	/** The rows of a table that show the text in a cell. */
	static ArrayList<ArrayList<String>> rowsWith(javax.swing.JTable table, String text) {
		ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
		for (int r = 0; r < table.getRowCount(); r++)
			if (row(table, r).contains(text))
				rows.add(row(table, r));
		return rows;
	}

	// The web detail view of a result with recorded users: its URL table sums each request
	// of the task's users, the URL detail lists them, the user detail lists each iteration of
	// each agent's user, and a failed iteration's session shows the request answered 500.
	@Test(timeout = 120000)
	public void webDetailDrillsIntoUrlsAndUsers() throws Exception {
		final HttpInfoFrame f = webDetail(webResult(true));
		try {
			assertEquals("login", f.selectedTask);
			String[] urls = { "/index.html", "/app.js", "/logo.png", "/login.jsp" };
			assertEquals(urls.length, f.totalPanel.topTable.getRowCount());
			int failed = 2 * (SECONDS / 5);
			for (String url : urls) {
				ArrayList<String> r = rowsWith(f.totalPanel.topTable, url).get(0);
				assertEquals(r.toString(), String.valueOf(2 * SECONDS), r.get(3));
				assertEquals(r.toString(), String.valueOf(url.equals("/login.jsp") ? 2 * SECONDS - failed : 2 * SECONDS), r.get(4));
			}
			assertEquals(1, f.totalPanel.bottomTable.getRowCount());
			assertEquals("/login.jsp", f.totalPanel.bottomTable.getValueAt(0, 1));

			SwingUtilities.invokeLater(() -> f.totalPanel.urlDetailButton.doClick());
			UrlDetailDialog urlDetail = await(UrlDetailDialog.class);
			assertEquals(urls.length, urlDetail.table.getRowCount());
			assertEquals(String.valueOf(2 * SECONDS - failed), rowsWith(urlDetail.table, "/login.jsp").get(0).get(5));
			close(urlDetail);

			SwingUtilities.invokeLater(() -> f.trendPanel.userButton.doClick());
			final UserDetailDialog users = await(UserDetailDialog.class);
			// the iterations are read after the dialog shows
			for (int i = 0; i < 100 && users.userTable.getRowCount() < 2 * SECONDS; i++)
				Thread.sleep(100);
			flush();
			assertEquals(2 * SECONDS, users.userTable.getRowCount());
			int first = -1;
			for (int r = 0; r < users.tableModel.rows.size(); r++) {
				TaskStatus it = users.tableModel.rows.get(r);
				assertEquals(it.success % 5 == 0 ? 1 : 0, it.fails);
				if (it.fails == 1 && first < 0)
					first = r;
			}
			assertEquals(5, users.tableModel.rows.get(first).success);
			final int failedRow = first;
			SwingUtilities.invokeAndWait(() -> users.userTable.setRowSelectionInterval(failedRow, failedRow));
			SwingUtilities.invokeLater(() -> users.bottomBar.showSelectedButton.doClick());
			SessionDetailDialog session = await(SessionDetailDialog.class);
			assertTrue(rowsWith(session.table, "/login.jsp").get(0).contains("500"));
			assertTrue(rowsWith(session.table, "/index.html").get(0).contains("200"));
			close(session);
			close(users);
		} finally {
			close(f);
		}
	}

	// The user detail's table of a merged script's result (a row's origin names its agent and
	// script): the origin column is headed "origin / script", not the success column after it.
	@Test(timeout = 60000)
	public void mergedUserDetailHeadsTheOriginColumn() throws Exception {
		final javax.swing.JTable table = new javax.swing.JTable();
		final UserLogTableModel model = new UserLogTableModel(0, table);
		TaskStatus row = new TaskStatus();
		row.agentIndex = 1;
		model.rows.add(row);
		java.util.HashMap<Integer, String> names = Settings.indexToString;
		Settings.indexToString = new java.util.HashMap<Integer, String>();
		Settings.indexToString.put(1, "signin");
		try {
			SwingUtilities.invokeAndWait(() -> {
				table.setModel(model);
				model.getValueAt(0, 3);
			});
		} finally {
			Settings.indexToString = names;
		}
		assertEquals(Resources.bundle.getString("origin") + " / " + Resources.bundle.getString("mergeSelect"),
				table.getColumnModel().getColumn(3).getHeaderValue());
		assertEquals(Resources.bundle.getString("isSuccess"), table.getColumnModel().getColumn(4).getHeaderValue());
	}

	/** The URL chart of /login.jsp (row 3 of the web detail's URL table), as its chart button opens it. */
	static ResultChartDialog loginUrlChart(final HttpInfoFrame f) throws Exception {
		final int row = f.totalPanel.topTable.convertRowIndexToView(3);
		assertEquals("/login.jsp", f.totalPanel.topTable.getValueAt(row, 1));
		// a click on the table enables the chart buttons
		SwingUtilities.invokeAndWait(() -> {
			f.totalPanel.topTable.setRowSelectionInterval(row, row);
			f.totalPanel.urlChangeChartButton.setEnabled(true);
		});
		SwingUtilities.invokeLater(() -> f.totalPanel.urlChangeChartButton.doClick());
		return await(ResultChartDialog.class);
	}

	// The URL chart's success statistics (UrlPanel's urlChangeChart, ResultChartDialog): the
	// average is the mean of the success points; it was their sum divided by the number of failed
	// points whenever these were shown too (80-89 ms averaged 338).
	@Test(timeout = 120000)
	public void urlChartAverageIsTheMeanOfItsSuccesses() throws Exception {
		final HttpInfoFrame f = webDetail(webResult(true));
		try {
			long sum = 0, count = 0, max = 0, min = Long.MAX_VALUE;
			for (int n = 1; n <= 2; n++)
				for (int sec = 1; sec <= SECONDS; sec++) {
					int[] r = ResultFixture.webRequest(n, sec, 7, 0);
					if (r[0] == 0) {
						long ms = r[5] - r[2] + r[1];
						sum += ms;
						count++;
						max = Math.max(max, ms);
						min = Math.min(min, ms);
					}
				}
			ResultChartDialog chart = loginUrlChart(f);
			assertTrue(chart.statsLabel.getText(), chart.statsLabel.getText().endsWith(" Max = " + max + ", Min = " + min + ", Ave = " + sum / count));
			close(chart);
		} finally {
			close(f);
		}
	}

	// The URL chart of a request that never succeeded shows its failures and a success average
	// of 0 (the average divided by the empty success list and threw).
	@Test(timeout = 120000)
	public void urlChartWithNoSuccessAveragesZero() throws Exception {
		final HttpInfoFrame f = webDetail(webResult(true));
		try {
			final ResultChartDialog chart = loginUrlChart(f);
			assertTrue(chart.failList.size() > 0);
			final ResultChartDialog[] failed = new ResultChartDialog[1];
			SwingUtilities.invokeAndWait(() -> {
				chart.dispose();
				failed[0] = new ResultChartDialog(new ArrayList<TimeSums>(), chart.failList, new SampleStats(), chart.record, true);
				failed[0].refreshChart(false);
				failed[0].dispose();
			});
			assertEquals(chart.failList.size(), failed[0].dataset.getSeries(1).getItemCount());
			assertTrue(failed[0].statsLabel.getText(), failed[0].statsLabel.getText().endsWith(", Ave = 0"));
		} finally {
			close(f);
		}
	}

	// The URL chart with a value range that none of its points reaches is drawn empty (the value
	// axis got the range 0..0, which the chart refused with an exception).
	@Test(timeout = 120000)
	public void urlChartWithNoPointInItsRangeIsEmpty() throws Exception {
		final HttpInfoFrame f = webDetail(webResult(true));
		try {
			final ResultChartDialog chart = loginUrlChart(f);
			try {
				SwingUtilities.invokeAndWait(() -> {
					chart.minValueField.setText("999999");
					chart.okButton.doClick();
				});
				assertEquals(0, chart.dataset.getSeries(0).getItemCount());
				assertEquals(1.0, chart.rangeAxis.getUpperBound(), 0.0);
			} finally {
				close(chart);
			}
		} finally {
			close(f);
		}
	}

	// The view's panels take its width and the failure table has a column per agent with each
	// agent's failures (the analysis' width and agent column counts were read from each other's
	// fields: 2 pixel wide panels, no agent column).
	@Test(timeout = 120000)
	public void failuresAreCountedPerAgent() throws Exception {
		final HttpInfoFrame f = webDetail(webResult(true));
		try {
			assertTrue(f.trendPanel.getWidth() >= 1000 && f.totalPanel.getWidth() >= 1000 && f.detailPanel.getWidth() >= 1000);
			ArrayList<String> r = row(f.detailPanel.failTable, 0);
			int each = SECONDS / 5;
			assertEquals(r.toString(), java.util.Arrays.asList("1", "login", "500", String.valueOf(2 * each), "1", "agent1: " + each, "agent2: " + each), r);
		} finally {
			close(f);
		}
	}

	// Without recorded users (user_print 0) the view shows only the URL tables, from the agents'
	// sums (httpInfo): per request the total of both agents, the successes (total less the
	// failures) and the failures by code.
	@Test(timeout = 120000)
	public void urlSumsShowWithoutRecordedUsers() throws Exception {
		final HttpInfoFrame f = webDetail(webResult(false));
		try {
			assertTrue(f.getTitle(), f.getTitle().endsWith(": 0"));
			assertEquals(4, f.totalPanel.topTable.getRowCount());
			ArrayList<String> r = rowsWith(f.totalPanel.topTable, "/login.jsp").get(0);
			int failed = 2 * (SECONDS / 5);
			assertEquals(r.toString(), String.valueOf(2 * SECONDS), r.get(3));
			assertEquals(r.toString(), String.valueOf(2 * SECONDS - failed), r.get(4));
			assertEquals(1, f.totalPanel.bottomTable.getRowCount());
			int code = f.totalPanel.bottomTable.getColumnModel().getColumnIndex("500");
			assertEquals(String.valueOf(failed), String.valueOf(f.totalPanel.bottomTable.getValueAt(0, code)));
		} finally {
			close(f);
		}
	}

	// The user detail sorted by its diff column (users over the base time show their excess, the
	// others 0): the excess came as text among numbers, and the sort threw on them.
	@Test(timeout = 60000)
	public void userDetailSortsByTheDiffColumn() throws Exception {
		final javax.swing.JTable table = new javax.swing.JTable();
		final UserLogTableModel model = new UserLogTableModel(1200, table);
		for (int delay : new int[] { 1500, 900, 1300 }) {
			TaskStatus row = new TaskStatus();
			row.delay = delay;
			model.rows.add(row);
		}
		final javax.swing.table.TableRowSorter<UserLogTableModel> sorter = new javax.swing.table.TableRowSorter<UserLogTableModel>(model);
		SwingUtilities.invokeAndWait(() -> {
			table.setModel(model);
			table.setRowSorter(sorter);
			sorter.toggleSortOrder(7);
		});
		assertEquals(1, sorter.convertRowIndexToModel(0));
		assertEquals(0, sorter.convertRowIndexToModel(2));
	}

	/** One html request per entry, in the transactions its entry names (comma-separated). */
	static ArrayList<TaskStatistics> requests(String... belongT) {
		ArrayList<TaskStatistics> list = new ArrayList<TaskStatistics>();
		for (String b : belongT) {
			TaskStatistics r = new TaskStatistics();
			r.url = "/" + b;
			r.host = "127.0.0.1";
			r.httpType = 1;
			r.totalNumber = 1;
			r.belongT = b;
			list.add(r);
		}
		return list;
	}

	/** Requests to 32 hosts "h0".."h31", host i having 1 + i % 3 of them. */
	static ArrayList<TaskStatistics> hostRequests() {
		ArrayList<TaskStatistics> list = new ArrayList<TaskStatistics>();
		for (int i = 0; i < 32; i++)
			for (int n = 0; n <= i % 3; n++) {
				TaskStatistics r = requests("login").get(0);
				r.host = "h" + i;
				list.add(r);
			}
		return list;
	}

	/** The host buttons of hostRequests() come by count, largest first. */
	static void assertHostsByCount(ArrayList<JRadioButton> buttons) {
		String counts = "";
		for (JRadioButton b : buttons)
			counts += b.getText().charAt(b.getText().length() - 2);
		assertEquals("3333333333" + "22222222222" + "11111111111", counts);
	}

	// The URL details (UrlDetailDialog, RequestListDialog) of requests to many hosts with tied
	// counts: they failed to open, as the sort of the hosts by count threw on a comparator that
	// never called two counts equal.
	@Test(timeout = 60000)
	public void urlDetailsOpenWithTiedHostCounts() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			UrlDetailDialog d = new UrlDetailDialog(hostRequests(), "login", null, "login", 0, null, null);
			assertHostsByCount(d.hostRadios);
			d.dispose();
			RequestListDialog l = new RequestListDialog(hostRequests(), "login");
			assertHostsByCount(l.hostButtons);
			l.dispose();
		});
	}

	// The failed URLs' detail (RequestListDialog) of transaction "log" beside "login": it listed
	// and counted the requests of "login" too, as its name holds "log".
	@Test(timeout = 60000)
	public void failedUrlDetailKeepsToTheTransaction() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			RequestListDialog d = new RequestListDialog(requests("login", "log", "a,login"), "login");
			d.tagButtons.get(d.tagNames.indexOf("log")).setSelected(true);
			assertEquals(1, d.model.rows.size());
			assertTrue(d.htmlButton.getText(), d.htmlButton.getText().endsWith("(1)"));
			d.dispose();
		});
	}

	// The URL detail (UrlDetailDialog) of transaction "log" beside "login": it listed and counted
	// the requests of "login" too, as its name holds "log".
	@Test(timeout = 60000)
	public void urlDetailKeepsToTheTransaction() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			UrlDetailDialog d = new UrlDetailDialog(requests("login", "log", "a,login"), "login", null, "login", 0, null, null);
			d.transactionRadios.get(d.transactionNames.indexOf("log")).setSelected(true);
			assertEquals(1, d.model.requests.size());
			assertTrue(d.htmlRadio.getText(), d.htmlRadio.getText().endsWith("(1)"));
			d.dispose();
		});
	}

	// The URL details of a task with no request (UrlDetailDialog, RequestListDialog): they failed
	// to open, as their counts had no "all" group and no first row to show.
	@Test(timeout = 60000)
	public void urlDetailsOpenWithNoRequests() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			UrlDetailDialog d = new UrlDetailDialog(requests(), "login", null, "login", 0, null, null);
			assertTrue(d.htmlRadio.getText(), d.htmlRadio.getText().endsWith("(0)"));
			d.dispose();
			RequestListDialog l = new RequestListDialog(requests(), "login");
			assertTrue(l.htmlButton.getText(), l.htmlButton.getText().endsWith("(0)"));
			l.dispose();
		});
	}

	/** One html request per entry, of the page url, in the transactions its entry names (comma-separated); their details are kept under url in details and the page's stats under url in pages, where the session details look them up. */
	static ArrayList<TranRecord> session(String url, java.util.Map<String, java.util.HashMap<Integer, ResourceInfo>> details, java.util.Map<String, TranTaskStats> pages, String... body) {
		java.util.HashMap<Integer, ResourceInfo> infos = new java.util.HashMap<Integer, ResourceInfo>();
		ArrayList<TranRecord> records = new ArrayList<TranRecord>();
		for (int i = 0; i < body.length; i++) {
			ResourceInfo info = new ResourceInfo();
			info.url = url;
			info.host = "127.0.0.1";
			info.category = 1;
			info.body = body[i];
			infos.put(i, info);
			TranRecord r = new TranRecord();
			r.okCount = i;
			records.add(r);
		}
		details.put(url, infos);
		pages.put(url, new TranTaskStats());
		return records;
	}

	// The session detail (SessionDetailDialog) of transaction "t" beside "t2": it listed and
	// counted the requests of "t2" too, as its name holds "t".
	@Test(timeout = 60000)
	public void sessionDetailKeepsToTheTransaction() throws Exception {
		final ArrayList<TranRecord> records = session("/session", Settings.stringToTaskMap, Settings.itemsByName, "t2", "t", "a,t2");
		try {
			SwingUtilities.invokeAndWait(() -> {
				SessionDetailDialog d = new SessionDetailDialog(records, "/session", null, 0, 0, 0, true, 0, 0);
				d.transactionRadios.get(d.transactionNames.indexOf("t")).setSelected(true);
				assertEquals(1, d.tableModel.rows.size());
				assertTrue(d.htmlRadio.getText(), d.htmlRadio.getText().endsWith("(1)"));
				d.dispose();
			});
		} finally {
			Settings.stringToTaskMap.remove("/session");
			Settings.itemsByName.remove("/session");
		}
	}
}
