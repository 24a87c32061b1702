package telleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Build B's controller settings and script merge. The controller frame
 * (RunControllerFrame) stays behind its licence gate: without a licence its constructor refuses and
 * ends the program. So each job starts behind that gate: the dialogs get typed input as a user
 * would, and their result is read where the controller uses it (the agent command built by
 * AgentCommandBuilder, the plan line written by ConfigFileTask, the files written).
 */
public class BuildBControllerTest {

	@BeforeClass
	public static void loadLanguage() {
		// The controller's tool bar reads its start file and language this way.
		new RunRecentFiles("workspace/conf/controller.ini", null, false);
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** An agent node of a task, as the task tree holds it. */
	static SettingNode agentNode() {
		SettingNode task = new SettingNode("task");
		AgentLink link = new AgentLink();
		link.agentName = "agent1";
		link.host = "127.0.0.1";
		link.port = "1998";
		SettingNode agent = new SettingNode(link);
		task.add(agent);
		agent.updateState();
		return agent;
	}

	@Test
	public void licenceBoundToAnotherMachineIsCutBack() throws Exception {
		// behind the licence gate: the controller's start loads its licence (LicenseFlags.loadLicense;
		// no licence file here), and a verified licence then goes to build B's own parsers. This
		// one, in the old layout, names a hardware address that no interface of this machine has.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(8);
		out.writeBytes("20991231");
		out.writeShort(0); // bound to no key file
		out.writeByte(3);
		out.writeBytes("2.0"); // edition
		out.writeLong(System.currentTimeMillis()); // issued
		out.writeLong(System.currentTimeMillis() + 86400000L); // expiry
		String text = "company:test\r\nps:50\r\nmac:fe-ed-fa-ce-0b-ad\r\n";
		out.writeShort(text.length());
		out.writeBytes(text);

		String text1 = Resources.unusedString1, text2 = Resources.unusedString2;
		float edition = LicenseState.edition;
		long users = LicenseState.userLimit;
		int agents = LicenseState.agentLimit;
		try {
			LicenseFlags.loadLicense();
			assertTrue(LicenseFlags.ownParsers);
			LicenseFlags.readLicense(bytes.toByteArray(), true);
			// The address check ran and failed: the licence is cut back to 5 users.
			assertEquals(3.14f, LicenseState.edition, 0f);
			assertEquals(5, LicenseState.userLimit);
		} finally {
			LicenseFlags.ownParsers = false;
			Resources.unusedString1 = text1;
			Resources.unusedString2 = text2;
			LicenseState.licensedHost = null;
			LicenseState.edition = edition;
			LicenseState.userLimit = users;
			LicenseState.agentLimit = agents;
		}
	}

	@Test
	public void sslSettingsGoIntoTheAgentCommand() throws Exception {
		// behind the licence gate: SslDialog, then AgentCommandBuilder for an agent node
		onEdt(() -> {
			SslDialog dialog = new SslDialog();
			dialog.versionBox.setSelectedIndex(3); // TLSv1.2
			dialog.cipherList.setSelectedIndex(0); // SSL_RSA_EXPORT_WITH_RC4_40_MD5 (3)
			KeyEvent space = new KeyEvent(dialog.cipherList, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_SPACE, ' ');
			for (KeyListener l : dialog.cipherList.getKeyListeners())
				l.keyPressed(space);
			dialog.addButton.doClick();
			int row = CertTableModel.certs.size() - 1;
			dialog.certTable.setValueAt("client.p12", row, 0);
			dialog.certTable.setValueAt("secret", row, 1);
			assertTrue(dialog.modified);
			dialog.okButton.doClick();
		});
		assertEquals(3, CipherSuiteTable.version);

		StringBuilder command = new StringBuilder();
		new AgentCommandBuilder(agentNode(), null).appendCaptureOptions(command);
		String s = command.toString();
		assertTrue(s, s.contains("-ts 3 -cSs 4`5`8`9`10`18`19`47`50`51`53` "));
		assertTrue(s, s.contains("-ce client.p12`secret` "));
	}

	@Test
	public void dnsServerGoesIntoTheAgentCommand() throws Exception {
		// behind the licence gate: DnsSettingsDialog, then AgentCommandBuilder
		onEdt(() -> {
			DnsSettingsDialog dialog = new DnsSettingsDialog();
			if (!dialog.enableCheckBox.isSelected())
				dialog.enableCheckBox.doClick();
			dialog.ipField.setText("192.168.7.53");
			dialog.portField.setText("5353");
			dialog.protocolBox.setSelectedIndex(1); // TCP
			dialog.typeBox.setSelectedIndex(1);
			dialog.okButton.doClick();
			assertTrue(dialog.accepted);
		});
		StringBuilder command = new StringBuilder();
		new AgentCommandBuilder(agentNode(), null).appendCaptureOptions(command);
		assertTrue(command.toString(), command.toString().contains("-nI 192.168.7.53 -nP 5353 -nT -nTp 1 "));
	}

	@Test
	public void ipRangesGoIntoTheAgentCommand() throws Exception {
		// behind the licence gate: RunIpRangeDialog on the agent's range list (as RunIpRangePanel
		// opens it), the agent's total, and AgentCommandBuilder
		SettingNode agent = agentNode();
		ArrayList<String[]> rows = new ArrayList<String[]>();
		rows.add(new String[] { "", "" });
		onEdt(() -> {
			RunIpRangeDialog dialog = new RunIpRangeDialog(rows, 0, true, false);
			dialog.startField.setText("10.0.0.1");
			dialog.endField.setText("10.0.0.20");
			dialog.okButton.doClick();
			assertTrue(dialog.confirmed);
		});
		agent.data.entries = rows;
		agent.data.entryCount = rows.size();
		agent.data.updateTotal();
		assertEquals(20, agent.data.getTotal());

		int mode = ControlToolBar.sourceIpMode;
		ControlToolBar.sourceIpMode = 1;
		try {
			StringBuilder command = new StringBuilder();
			new AgentCommandBuilder(agent, null).appendCaptureOptions(command);
			assertTrue(command.toString(), command.toString().startsWith("-sI 10.0.0.1-10.0.0.20 "));
		} finally {
			ControlToolBar.sourceIpMode = mode;
		}
	}

	@Test
	public void startTimeCalendarShowsTheDaysOfTheChosenMonth() throws Exception {
		// behind the licence gate: the load model's start time opens CalendarDialog on the field's
		// text (ModelEditDialog); the 31st is chosen, then February
		onEdt(() -> {
			CalendarDialog dialog = new CalendarDialog("Start Time", "2024-01-31 10:00:00", new JFrame());
			dialog.monthBox.setSelectedIndex(1);
			int days = 0;
			for (int row = 1; row < dialog.tableModel.getRowCount(); row++)
				for (int col = 0; col < 7; col++)
					if (dialog.tableModel.getValueAt(row, col) != null)
						days++;
			dialog.dispose();
			assertEquals(29, days);
		});
	}

	@Test
	public void areaTaskChoiceGoesIntoThePlan() throws Exception {
		// behind the licence gate: AreaTaskDialog, then the plan's global line (ConfigFileTask)
		onEdt(() -> {
			AreaTaskDialog dialog = new AreaTaskDialog();
			if (!dialog.areaTaskBox.isSelected())
				dialog.areaTaskBox.doClick();
			dialog.okButton.doClick();
			assertTrue(dialog.confirmed);
		});
		assertTrue(AreaTaskDialog.areaTaskChecked);
		StringBuilder line = new StringBuilder();
		new ConfigFileTask("workspace/Controller/b.cpet", false, true).writeGlobal(line);
		assertTrue(line.toString(), line.toString().contains("`arEa:true`"));

		// Cancel keeps the last confirmed choice.
		onEdt(() -> {
			AreaTaskDialog dialog = new AreaTaskDialog();
			dialog.areaTaskBox.doClick();
			dialog.cancelButton.doClick();
			assertFalse(dialog.confirmed);
		});
		assertTrue(AreaTaskDialog.areaTaskChecked);
	}

	@Test
	public void tomcatSettingsListTheServersMBeansAndAreSaved() throws Exception {
		// behind the licence gate: TomcatSettingDialog against a JMX server on this machine
		ServerSocket probe = new ServerSocket(0);
		int rmiPort = probe.getLocalPort();
		probe.close();
		LocateRegistry.createRegistry(rmiPort);
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		server.registerMBean(new StandardMBean(() -> { }, Runnable.class),
				new ObjectName("Catalina:type=Manager,host=localhost,path=/shop"));
		server.registerMBean(new StandardMBean(() -> { }, Runnable.class),
				new ObjectName("Catalina:type=ThreadPool,name=http-nio-8080"));
		JMXConnectorServer jmx = JMXConnectorServerFactory.newJMXConnectorServer(
				new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + rmiPort + "/jmxrmi"), null, server);
		jmx.start();

		// The dialog takes the first connected JVM of the monitor list.
		ServerSocket agentPort = new ServerSocket(0);
		AgentLink jvm = new AgentLink();
		jvm.agentName = "tomcat";
		jvm.host = "127.0.0.1";
		jvm.port = String.valueOf(rmiPort);
		jvm.socket = new Socket("127.0.0.1", agentPort.getLocalPort());
		LicenseChecker.agentGroup3.add(jvm);
		new File("workspace/conf").mkdirs();
		try {
			TomcatSettingDialog[] dialog = new TomcatSettingDialog[1];
			onEdt(() -> dialog[0] = new TomcatSettingDialog(0, 0));
			onEdt(() -> {
				assertTrue(dialog[0].okButton.isEnabled());
				assertEquals("All", dialog[0].webPathBox.getItemAt(0));
				dialog[0].webPathBox.setSelectedItem("/shop");
				dialog[0].threadPoolBox.setSelectedItem("http-nio-8080");
				dialog[0].okButton.doClick();
			});
			assertEquals("/shop", Pet230Monitor.webPath);
			assertEquals("http-nio-8080", Pet230Monitor.threadPool);
			assertEquals("webPath=/shop\r\nthreadPool=http-nio-8080",
					new String(Files.readAllBytes(new File("workspace/conf/tomcat.ini").toPath())));
		} finally {
			LicenseChecker.agentGroup3.remove(jvm);
			jvm.socket.close();
			agentPort.close();
			jmx.stop();
		}
	}

	@Test
	public void scriptMergeWritesOneScriptAndATableRowPerScript() throws Exception {
		// behind the licence gate: the task's merge rows as the merge table holds them, then
		// ScriptMerger (what a run does for the task)
		new File("workspace").mkdirs();
		File login = new File("workspace/login.spet");
		File browse = new File("workspace/browse.spet");
		LoadAgent.writeScript(new String[] { "script", login.getPath(), "telleRa.TelleRaImpl", "signin" });
		LoadAgent.writeScript(new String[] { "script", browse.getPath(), "telleRa.TelleRaImpl", "home" });

		SettingNode task = new SettingNode("shop");
		task.info.rows.clear();
		CounterSpec first = new CounterSpec();
		first.name = login.getPath();
		first.interval = "30";
		CounterSpec second = new CounterSpec();
		second.name = browse.getPath();
		second.interval = "70";
		second.factor = "2";
		task.info.rows.add(first);
		task.info.rows.add(second);
		task.info.rows.add(new CounterSpec()); // a blank padding row is skipped

		ControllerTaskTableModel.extraRows = null;
		new ScriptMerger(task).mergeScript();

		File merged = new File(task.info.filePath);
		assertTrue(merged.getPath(), merged.getName().startsWith("meRge") && merged.exists());
		assertEquals(new File("workspace/merge").getAbsoluteFile(), merged.getParentFile());
		assertEquals(2, task.stats.rows.size());
		assertEquals("login", task.stats.rows.get(0)[0]);
		assertEquals("30.0", task.stats.rows.get(0)[1]);
		assertEquals("browse", task.stats.rows.get(1)[0]);
		assertEquals("70.0@2", task.stats.rows.get(1)[1]);
		assertEquals(2, ControllerTaskTableModel.extraRows.size());
		assertEquals("shop", ScriptMerger.contextsByName.get("browse").alias);
		// The merged script names the second script as a further file of the first.
		String text = new String(Files.readAllBytes(merged.toPath()), "iso-8859-1");
		assertTrue(text.contains(browse.getPath()));
	}

	@Test
	public void scriptMergeKeepsAFullShareOf100() throws Exception {
		// a script left at the full share of 100 next to one at 50: its row took the share "0.0"
		new File("workspace").mkdirs();
		File login = new File("workspace/login.spet");
		File browse = new File("workspace/browse.spet");
		LoadAgent.writeScript(new String[] { "script", login.getPath(), "telleRa.TelleRaImpl", "signin" });
		LoadAgent.writeScript(new String[] { "script", browse.getPath(), "telleRa.TelleRaImpl", "home" });

		SettingNode task = new SettingNode("shop");
		task.info.rows.clear();
		CounterSpec first = new CounterSpec();
		first.name = login.getPath();
		first.interval = "100";
		CounterSpec second = new CounterSpec();
		second.name = browse.getPath();
		task.info.rows.add(first);
		task.info.rows.add(second);

		ControllerTaskTableModel.extraRows = null;
		new ScriptMerger(task).mergeScript();

		assertEquals(2, task.stats.rows.size());
		assertEquals("100.0", task.stats.rows.get(0)[1]);
		assertEquals("50.0", task.stats.rows.get(1)[1]);
	}

	/** An agent's web sums (frame 13) of one request of url index 1: its four counts, then zeros. */
	static byte[] webSums(int uid, int[] counts) {
		byte[] b = new byte[2 + 70];
		b[0] = 13;
		b[1] = 1;
		ByteFileUtil.putValue(uid, 2, b, 2);
		for (int i = 0; i < 4; i++)
			ByteFileUtil.putValue(counts[i], 4, b, 4 + 4 * i);
		return b;
	}

	@Test
	public void webSumsAddUpEachAgentsCounts() throws Exception {
		// behind the licence gate: two agents of a task sent their web sums for the same request,
		// kept by LogWriter as a run keeps them; HttpDataParser sums them per request: count 3,
		// kept under 4, held only the last agent's
		HashMap<Integer, ResourceInfo> urls = new HashMap<Integer, ResourceInfo>();
		ResourceInfo url = new ResourceInfo();
		url.url = "http://127.0.0.1:18080/login.jsp`POST_2001";
		urls.put(7, url);
		LogWriter.urlIndexObjects.put("1", urls);
		ControllerTaskTableModel.extraRows = new ArrayList<SettingNode>();
		AgentIndexThread.agentNames.put("agent1", "login");
		AgentIndexThread.agentNames.put("agent2", "login");
		LogWriter.filterData.put("agent1", webSums(7, new int[] { 1, 0, 2, 3 }));
		LogWriter.filterData.put("agent2", webSums(7, new int[] { 0, 5, 1, 4 }));
		try {
			TaskResult sums = new HttpDataParser().parse().get("login_7");
			assertEquals(Integer.valueOf(1), sums.failedNumber.get("0"));
			assertEquals(Integer.valueOf(3), sums.failedNumber.get("2"));
			assertEquals(Integer.valueOf(7), sums.failedNumber.get("4"));
		} finally {
			LogWriter.filterData.clear();
			LogWriter.urlIndexObjects.remove("1");
			AgentIndexThread.agentNames.remove("agent1");
			AgentIndexThread.agentNames.remove("agent2");
			ControllerTaskTableModel.extraRows = null;
		}
	}

	@Test(timeout = 60000)
	public void stopEndsTheWaitForTheInitReply() throws Exception {
		// behind the licence gate: a run's init step (justRunInit, on the event thread as the start
		// runs it) sends the script to an agent that does not answer; the stop button, after its
		// first press was confirmed, ends the wait. It froze the window for up to 10 minutes.
		File script = new File("workspace/init.spet");
		script.getParentFile().mkdirs();
		Files.write(script.toPath(), new byte[] { 0, 0, 1, 2, 3 });
		SettingNode agent = agentNode();
		SettingNode task = (SettingNode) agent.getParent();
		task.info.names.add("init");
		task.info.filePath = script.getPath();
		try (ServerSocket silent = new ServerSocket(0)) {
			agent.data.port = String.valueOf(silent.getLocalPort());
			agent.data.connect();
			RunControlPanel[] panel = new RunControlPanel[1];
			onEdt(() -> {
				panel[0] = new RunControlPanel(null);
				panel[0].stopButton.setEnabled(true);
				panel[0].ready = false;
			});
			LicenseChecker.debugMode = true;
			CountDownLatch done = new CountDownLatch(1);
			SwingUtilities.invokeLater(() -> {
				panel[0].controller.justRunInit(task);
				done.countDown();
			});
			SwingUtilities.invokeLater(() -> panel[0].stopButton.doClick());
			assertTrue(done.await(30, TimeUnit.SECONDS));
			assertFalse(LicenseChecker.debugMode);
		} finally {
			LicenseChecker.debugMode = false;
			LicenseChecker.selectedAgent = null;
			agent.data.disconnect();
		}
	}

	@Test
	public void paddingRowOfTheLiveTableIsNotEditable() throws Exception {
		// behind the licence gate: the live statistics table as the controller frame builds it
		// (taskModel): two items, padded to three rows. A click on the padding row's show box began
		// an edit whose setValueAt fetched a third item that is not there.
		int min = StatItemTableModel.minRows;
		try {
			onEdt(() -> {
				StatItemTableModel.minRows = 3; // the controller's; the analyser frame sets 0
				StatItemTableModel model = new StatItemTableModel(true, null);
				model.columns = StatItemTableModel.plainColumns;
				model.items.add(new Statistic(false));
				model.items.add(new Statistic(false));
				JTable table = new JTable(model);
				assertEquals(3, table.getRowCount());
				int show = model.getColumnCount() - 1;
				if (table.editCellAt(2, show))
					table.getCellEditor().stopCellEditing();
				assertFalse(table.isEditing());
			});
		} finally {
			StatItemTableModel.minRows = min;
		}
	}

	@Test
	public void logBlockLengthInTwoPartsIsReadWhole() throws Exception {
		// an agent's log connection (ClientHandler, which PortListener starts) delivers a block's
		// four-byte length in two parts, as TCP may: the length was taken from the first part alone.
		try (ServerSocket server = new ServerSocket(0); Socket agent = new Socket("127.0.0.1", server.getLocalPort());
				Socket socket = server.accept()) {
			ClientHandler handler = new ClientHandler(null, socket);
			handler.input = RunPathTest.twoBytesASegment(new byte[] { 0, 0, 0, 3, 'a', 'b', 'c' });
			assertEquals("abc", new String(handler.readMessage()));
		}
	}

	@Test
	public void noMailHostIsSavedBlank() throws Exception {
		// behind the licence gate: the plan's global line (ConfigFileTask) with no mail host and
		// authentication off; the host went in as "null" and came back as that name
		MailSettingsDialog.host = null;
		MailSettingsDialog.auth = false;
		StringBuilder line = new StringBuilder();
		new ConfigFileTask("workspace/Controller/b.cpet", false, true).writeGlobal(line);
		assertFalse(line.toString(), line.toString().contains("`null`"));
	}
}
