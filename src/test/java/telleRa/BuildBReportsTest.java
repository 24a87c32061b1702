package telleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import myMail.SimpleMailSender;

/**
 * Build B's end-of-run mail and its Pinpoint browser. The controller frame
 * (RunControllerFrame) stays behind its licence gate: without a licence its constructor refuses and
 * ends the program. So each job begins behind that gate: the mail settings are typed into
 * MailSettingsDialog as its menu item opens it and the mail goes out with the call the frame's
 * finishRun makes; the code-analysis dialog gets what the toolbar's Pinpoint button passes it.
 */
public class BuildBReportsTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// The controller's tool bar reads its start file and language this way before the gate.
		new RecentFiles("workspace/conf/controller.ini", null, false);
		File run = new File(System.getProperty("basedir", "../.."), "run");
		copy(new File(run, "pinpoint"), new File("pinpoint"));
		copy(new File(run, "workspace/pinpoint"), new File("workspace/pinpoint"));
	}

	static void copy(File from, File to) throws Exception {
		to.mkdirs();
		for (File f : from.listFiles())
			Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * A mail server on this machine for one mail: it offers login (AUTH PLAIN) and keeps the
	 * client's lines.
	 */
	static class SmtpSink extends Thread {
		ServerSocket server;
		ArrayList<String> lines = new ArrayList<String>();

		SmtpSink() throws Exception {
			server = new ServerSocket(0);
			setDaemon(true);
			start();
		}

		public void run() {
			try (Socket s = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "utf-8"));
				OutputStream out = s.getOutputStream();
				out.write("220 sink\r\n".getBytes());
				boolean data = false;
				for (String line; (line = in.readLine()) != null;) {
					synchronized (lines) {
						lines.add(line);
					}
					String reply = null;
					if (data) {
						if (line.equals(".")) {
							data = false;
							reply = "250 queued";
						}
					} else if (line.startsWith("EHLO"))
						reply = "250-sink\r\n250 AUTH PLAIN";
					else if (line.equals("AUTH PLAIN"))
						reply = "334 ";
					else if (line.startsWith("AUTH PLAIN ") || lines.size() > 1 && lines.get(lines.size() - 2).equals("AUTH PLAIN"))
						reply = "235 ok";
					else if (line.equals("DATA")) {
						data = true;
						reply = "354 go on";
					} else if (line.equals("QUIT"))
						reply = "221 bye";
					else
						reply = "250 ok";
					if (reply != null)
						out.write((reply + "\r\n").getBytes());
					if (line.equals("QUIT"))
						break;
				}
			} catch (Exception e) {
			}
		}

		String conversation() throws Exception {
			join(10000);
			synchronized (lines) {
				return String.join("\n", lines);
			}
		}
	}

	// What the user types into the mail settings decides where the end-of-run mail goes, and
	// the plan keeps it.
	@Test(timeout = 30000)
	public void typedMailSettingsCarryTheEndOfRunMail() throws Exception {
		// behind the licence gate: MailSettingsDialog (menu settings > mail), the plan's global line
		// (ConfigFileTask), then the send finishRun makes when a run ends with mail on
		SmtpSink sink = new SmtpSink();
		int port = sink.server.getLocalPort();
		MailSettingsDialog[] dialog = new MailSettingsDialog[1];
		onEdt(() -> {
			dialog[0] = new MailSettingsDialog();
			dialog[0].enabledCheck.setSelected(true);
			dialog[0].recipientsField.setText("ops@example.com;lead@example.com");
			dialog[0].senderField.setText("controller@example.com");
			dialog[0].hostField.setText("127.0.0.1");
			dialog[0].portField.setText(String.valueOf(port));
			dialog[0].authCheck.setSelected(true);
			dialog[0].userField.setText("tester");
			dialog[0].passwordField.setText("secret");
			dialog[0].okButton.doClick();
		});
		assertTrue(dialog[0].modified);
		assertTrue(MailSettingsDialog.enabled);

		StringBuilder line = new StringBuilder();
		new ConfigFileTask("workspace/Controller/b.cpet", false, true).writeGlobal(line);
		assertTrue(line.toString(), line.toString().contains(
				"`true`ops@example.com;lead@example.com`controller@example.com`tester`secret`127.0.0.1&1`" + port + "`"));

		// The page sent is SummaryReport's, built from the frame's task tree, which only the gated
		// constructor makes: here the send gets a page of the test's own.
		new SimpleMailSender().run("<html><body>summary</body></html>", MailSettingsDialog.recipients, MailSettingsDialog.sender,
				MailSettingsDialog.user, MailSettingsDialog.password, MailSettingsDialog.host, MailSettingsDialog.port,
				MailSettingsDialog.auth);
		String talk = sink.conversation();
		assertTrue(talk, talk.contains(Base64.getEncoder().encodeToString("\0tester\0secret".getBytes())));
		assertTrue(talk, talk.contains("MAIL FROM:<controller@example.com>"));
		assertTrue(talk, talk.contains("RCPT TO:<ops@example.com>\nRCPT TO:<lead@example.com>"));
		assertTrue(talk, talk.contains("summary"));
	}

	// The mail settings dialog opened again shows the port saved before; OK without a change keeps
	// it and leaves the plan unchanged (the port field lost its text, so the port became empty and
	// the mail went to port 25).
	@Test(timeout = 30000)
	public void mailSettingsReopenedKeepThePort() throws Exception {
		MailSettingsDialog.port = "2525";
		MailSettingsDialog[] dialog = new MailSettingsDialog[1];
		onEdt(() -> {
			dialog[0] = new MailSettingsDialog();
			assertEquals("2525", dialog[0].portField.getText());
			dialog[0].okButton.doClick();
		});
		assertFalse(dialog[0].modified);
		assertEquals("2525", MailSettingsDialog.port);
	}

	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = c.getResponseCode() < 300 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		in.transferTo(b);
		in.close();
		return b.toString("utf-8");
	}

	// The toolbar's Pinpoint button opens the code-analysis dialog on the run's result folder
	// and time window; OK starts the chosen browser on the local server's page for that window.
	@Test(timeout = 30000)
	public void pinpointButtonStartsTheBrowserOnTheRunsWindow() throws Exception {
		// behind the licence gate: what the button passes (the run's start, its seconds and the
		// result folder's name), then the dialog's OK
		LicenseChecker.maxTimestamp = 1700000000000L;
		SimulationThread.tick = 90;
		String testcase = "shop_2026_12_15_10_00_00";
		File browser = new File("browser.sh").getAbsoluteFile();
		File args = new File("browser.args").getAbsoluteFile();
		args.delete();
		Files.write(browser.toPath(), ("#!/bin/sh\necho \"$@\" > " + args.getPath() + "\n").getBytes());
		browser.setExecutable(true);
		onEdt(() -> {
			PinpointBrowserDialog d = new PinpointBrowserDialog(LicenseChecker.maxTimestamp, SimulationThread.tick, testcase);
			d.browserCombo.setSelectedItem(browser.getPath());
			d.okButton.doClick();
		});
		for (int i = 0; i < 50 && args.length() == 0; i++)
			Thread.sleep(100);
		String line = new String(Files.readAllBytes(args.toPath()), "utf-8").trim();
		String local = "http://127.0.0.1:" + PinpointBrowserDialog.analysisServer.port;
		assertEquals("--start-maximized " + local + "/#/pinpoint?start=1700000000000&end=1700000090000&testcase=" + testcase
				+ "&user=admin&date=" + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(1700000000000L)), line);
		assertTrue(get(local + "/").contains("<h2>Code analysis</h2>"));
		// The page's first call: the APM server this machine's code analysis was last pointed at.
		assertEquals(new String(Files.readAllBytes(new File("workspace/pinpoint/pinpoint.txt").toPath()), "utf-8"),
				get(local + "/getPinpoint?testcase=" + testcase));
	}
}
