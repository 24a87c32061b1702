package telleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static telleRa.ResultFixture.find;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The controller (build A) as a user meets it: started by Launcher, driven through its own menu items,
 * with its modal dialogs (file chooser, settings, warnings) answered as a user would. Unlicensed here,
 * so the controller runs in its unlicensed mode; nothing here passes the licence gate.
 */
public class ControllerPlanTest {
	static ControllerFrame frame;
	static File planDir = new File("workspace/Controller");

	@BeforeClass
	public static void start() throws Exception {
		ControllerFrame before = ControllerGlobals.frame;
		ReportsTest.copy(new File(System.getProperty("basedir", "../.."), "run/resources"), new File("resources"));
		Launcher.main(new String[0]);
		for (int i = 0; i < 200 && (frame == null || frame == before || !frame.isShowing()); i++) {
			Thread.sleep(100);
			frame = ControllerGlobals.frame;
		}
		// no window manager maximises the frame under Xvfb
		SwingUtilities.invokeAndWait(() -> frame.setSize(1200, 800));
		settle();
	}

	@AfterClass
	public static void stop() throws Exception {
		newPlan();
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	/** Lets the event thread run what was queued (the frame queues its work in two steps). */
	static void settle() throws Exception {
		for (int i = 0; i < 3; i++)
			SwingUtilities.invokeAndWait(() -> frame.validate());
	}

	/**
	 * Runs the action on the event thread and answers the dialogs it opens, in turn, one answer each.
	 */
	@SafeVarargs
	static void answer(Runnable action, Consumer<JDialog>... answers) throws Exception {
		Set<Window> seen = new HashSet<Window>(Arrays.asList(Window.getWindows()));
		int[] next = { 0 };
		Timer timer = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && seen.add(w) && next[0] < answers.length) {
					Consumer<JDialog> a = answers[next[0]++];
					SwingUtilities.invokeLater(() -> a.accept((JDialog) w));
				}
		});
		timer.start();
		try {
			SwingUtilities.invokeAndWait(action);
		} finally {
			timer.stop();
		}
		assertEquals("dialogs answered", answers.length, next[0]);
		settle();
	}

	static Consumer<JDialog> choose(File file) {
		return d -> {
			JFileChooser chooser = find(d, JFileChooser.class);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		};
	}

	static Consumer<JDialog> option(int value) {
		return d -> find(d, JOptionPane.class).setValue(Integer.valueOf(value));
	}

	static File newPlanFile(String name) {
		File f = new File(planDir, name + System.nanoTime() + ".cpet").getAbsoluteFile();
		f.deleteOnExit();
		return f;
	}

	/** Waits for the save thread the listener starts. */
	static void awaitSaved(File f) throws Exception {
		for (int i = 0; i < 100 && (ProjectFile.loading || !f.exists()); i++)
			Thread.sleep(50);
		assertTrue(f.exists());
	}

	static void awaitRecent(String path) throws Exception {
		for (int i = 0; i < 100 && !path.equals(frame.toolBar.recentFiles.getRecent(0)); i++)
			Thread.sleep(50);
		assertEquals(path, frame.toolBar.recentFiles.getRecent(0));
		settle();
	}

	/** A plan of one task on the local agent, unchanged, with no path. */
	static void newPlan() throws Exception {
		ControllerGlobals.modified = false;
		SwingUtilities.invokeAndWait(() -> frame.toolBar.newItem.doClick());
		settle();
	}

	static HelpMenu helpMenu() {
		for (int i = 0; i < frame.toolBar.menuBar.getMenuCount(); i++)
			if (frame.toolBar.menuBar.getMenu(i) instanceof HelpMenu)
				return (HelpMenu) frame.toolBar.menuBar.getMenu(i);
		return null;
	}

	/** Launcher opens the controller with its menus, toolbar, task tree, control panel and log tab. */
	@Test
	public void controllerOpens() {
		assertTrue(frame.isShowing());
		String menus = "";
		for (int i = 0; i < frame.toolBar.menuBar.getMenuCount(); i++) {
			JMenu m = frame.toolBar.menuBar.getMenu(i);
			menus += m.getText() + " ";
		}
		assertEquals("file setting monitorResources run tools help ", menus);
		assertTrue(frame.toolBar.startButton.isEnabled());
		assertFalse(frame.toolBar.stopButton.isEnabled());
		TaskNode task = (TaskNode) frame.taskTree.rootNode.getChildAt(0);
		assertEquals("task", task.toString());
		assertEquals("local", ((TaskNode) task.getChildAt(0)).agent.agentName);
		assertTrue(frame.toolBar.isShowing());
		// the toolbar's buttons are icons only: with run/resources' placeholders they can be seen
		assertTrue(frame.toolBar.newButton.getWidth() > 16 && frame.toolBar.openButton.getWidth() > 16 && frame.toolBar.saveButton.getWidth() > 16);
		assertTrue(frame.mainTabs.getTitleAt(1).contains("control"));
		assertTrue(frame.controlTabs.getTitleAt(1).contains("logTab"));
		// unlicensed: the notice stands in the status bar
		assertFalse(ControllerGlobals.licensed);
		assertEquals("licenseInfo", frame.hintLabel.getText());
	}

	/** A new plan saved as .cpet, then opened again from the recent plans. */
	@Test
	public void planSavedAndOpenedAgain() throws Exception {
		newPlan();
		File f = newPlanFile("c2_");
		answer(() -> frame.toolBar.saveAsItem.doClick(), choose(f));
		awaitSaved(f);
		awaitRecent(f.getPath());
		assertEquals("telleRa Controller - [" + f.getPath() + "]", frame.getTitle());
		String text = new ProjectFile(f.getPath(), false).readFile();
		// that reader stands for a save it does not make
		ProjectFile.loading = false;
		assertTrue(text, text.matches("(?s)global:.*agents:\r\nlocal` `1998`.*tasks:1\r\ntask=task`.*monitors:.*medias:.*"));

		newPlan();
		assertNull(ControllerGlobals.planPath);
		// the arrow beside the open button drops the recent plans down
		SwingUtilities.invokeAndWait(() -> frame.toolBar.comboButton.doClick());
		assertTrue(frame.mainModel.popupMenu.isVisible());
		SwingUtilities.invokeAndWait(() -> ((JMenuItem) frame.mainModel.popupMenu.getComponent(0)).doClick());
		settle();
		assertEquals(f.getPath(), ControllerGlobals.planPath);
		assertFalse(ControllerGlobals.modified);
		TaskNode task = (TaskNode) frame.taskTree.rootNode.getChildAt(0);
		assertEquals("task", task.script.title);
		assertEquals("local", ((TaskNode) task.getChildAt(0)).agent.agentName);
	}

	/** Source-IP mode, statistics level, log level and DNS server go into the plan and come back. */
	@Test
	public void runSettingsSavedInPlan() throws Exception {
		newPlan();
		SwingUtilities.invokeAndWait(() -> {
			frame.toolBar.sourceIpItem1.doClick();
			frame.toolBar.levelItem2.doClick();
		});
		answer(() -> frame.toolBar.logItem.doClick(), d -> {
			LogOptionsDialog log = (LogOptionsDialog) d;
			log.levelBox.setSelectedIndex(3);
			log.okButton.doClick();
		});
		answer(() -> frame.toolBar.dnsItem.doClick(), d -> {
			DnsDialog dns = (DnsDialog) d;
			dns.enableDnsCheckBox.doClick();
			dns.dnsIpField.setText("127.0.0.1");
			dns.dnsPortField.setText("5300");
			dns.protocolCombo.setSelectedIndex(1);
			dns.okButton.doClick();
		});
		assertTrue(ControllerGlobals.modified);
		File f = newPlanFile("c5_");
		answer(() -> frame.toolBar.saveItem.doClick(), choose(f));
		awaitSaved(f);

		// as a freshly started controller has them
		SwingUtilities.invokeAndWait(() -> {
			frame.toolBar.setSourceIpMode(0);
			frame.toolBar.setStatisticsLevel(0);
		});
		PortServerThread.counter = 0;
		DnsDialog.dnsEnabled = false;
		DnsDialog.dnsServerIp = null;
		DnsDialog.dnsServerPort = null;
		DnsDialog.dnsOverTcp = false;
		ControllerGlobals.modified = false;
		answer(() -> frame.toolBar.openItem.doClick(), choose(f));
		awaitRecent(f.getPath());

		assertTrue(frame.toolBar.sourceIpItem1.isSelected());
		assertTrue(frame.toolBar.levelItem2.isSelected());
		assertEquals(3, PortServerThread.counter);
		assertTrue(DnsDialog.dnsEnabled);
		assertEquals("127.0.0.1", DnsDialog.dnsServerIp);
		assertEquals("5300", DnsDialog.dnsServerPort);
		assertTrue(DnsDialog.dnsOverTcp);
		SwingUtilities.invokeAndWait(() -> {
			frame.toolBar.sourceIpItem0.doClick();
			frame.toolBar.levelItem0.doClick();
		});
		PortServerThread.counter = 0;
		DnsDialog.dnsEnabled = false;
		DnsDialog.dnsServerIp = null;
		DnsDialog.dnsServerPort = null;
		DnsDialog.dnsOverTcp = false;
	}

	/** The about dialog shows the product and version; the licence request form writes its request. */
	@Test
	public void aboutAndLicence() throws Exception {
		String[] about = new String[1];
		answer(() -> helpMenu().aboutItem.doClick(), d -> {
			about[0] = find(d, JTextArea.class).getText();
			((AboutDialog) d).closeButton.doClick();
		});
		assertEquals(AboutDialog.getProductName(2) + "\nVersion: 5.3\n", about[0]);

		// the item is hidden in this build; its handler still opens the form
		assertFalse(helpMenu().licenseItem.isVisible());
		Map<String, Long> before = new HashMap<String, Long>();
		for (File f : new File(".").listFiles())
			before.put(f.getName(), f.lastModified());
		Thread.sleep(1000);
		answer(() -> helpMenu().licenseItem.doClick(), d -> {
			LicenseDialog lic = (LicenseDialog) d;
			lic.companyArea.setText("ACME");
			lic.personField.setText("Jo");
			lic.phoneField.setText("123");
			lic.okButton.doClick();
		});
		boolean written = false;
		for (File f : new File(".").listFiles())
			if (f.isFile() && f.length() > 0 && !Long.valueOf(f.lastModified()).equals(before.get(f.getName())))
				written = true;
		assertTrue("request written", written);
		// the request does not license anything
		assertFalse(LicenseState.check(false));
	}

	/** The task's property panel comes back after a new plan (the split pane had given its room to the tree). */
	@Test
	public void newPlanShowsTaskPanel() throws Exception {
		newPlan();
		assertTrue(frame.propertyPanel.isVisible());
		assertTrue(frame.propertyPanel.getWidth() > 100);
	}

	/** A changed plan asks before it is replaced; Cancel keeps it. */
	@Test
	public void changedPlanAsksBeforeNew() throws Exception {
		newPlan();
		File f = newPlanFile("ask_");
		answer(() -> frame.toolBar.saveAsItem.doClick(), choose(f));
		awaitSaved(f);
		SwingUtilities.invokeAndWait(() -> frame.toolBar.levelItem1.doClick());
		TaskNode task = (TaskNode) frame.taskTree.rootNode.getChildAt(0);
		answer(() -> frame.toolBar.newItem.doClick(), option(JOptionPane.CANCEL_OPTION));
		assertTrue(ControllerGlobals.modified);
		assertTrue(task == frame.taskTree.rootNode.getChildAt(0));
		answer(() -> frame.toolBar.newItem.doClick(), option(JOptionPane.NO_OPTION));
		assertFalse(task == frame.taskTree.rootNode.getChildAt(0));
		SwingUtilities.invokeAndWait(() -> frame.toolBar.levelItem0.doClick());
	}

	/** A recent plan whose file is gone is reported and dropped from the list. */
	@Test
	public void missingRecentPlanIsDropped() throws Exception {
		newPlan();
		File f = newPlanFile("gone_");
		answer(() -> frame.toolBar.saveAsItem.doClick(), choose(f));
		awaitSaved(f);
		awaitRecent(f.getPath());
		assertTrue(f.delete());
		newPlan();
		answer(() -> frame.toolBar.recentFiles.menuItems.get(0).doClick(), option(JOptionPane.OK_OPTION));
		assertNull(ControllerGlobals.planPath);
		assertNull(frame.toolBar.recentFiles.recentPaths.get(0));
		assertFalse(frame.toolBar.recentFiles.menuItems.get(0).isVisible());
	}

	/** Open refuses a file that is not a plan and keeps the current one. */
	@Test
	public void openRefusesOtherFiles() throws Exception {
		newPlan();
		File other = new File("not-a-plan.txt").getAbsoluteFile();
		answer(() -> frame.toolBar.openItem.doClick(), choose(other), option(JOptionPane.OK_OPTION));
		assertNull(ControllerGlobals.planPath);
	}

	/** The DNS dialog refuses an address that is none and keeps the old one. */
	@Test
	public void dnsRefusesBadAddress() throws Exception {
		DnsDialog.dnsServerIp = null;
		boolean[] stillOpen = { false };
		answer(() -> frame.toolBar.dnsItem.doClick(), d -> {
			DnsDialog dns = (DnsDialog) d;
			dns.enableDnsCheckBox.doClick();
			dns.dnsIpField.setText("300.1.2.3");
			dns.okButton.doClick();
			stillOpen[0] = dns.isShowing() && !dns.confirmed;
			dns.cancelButton.doClick();
		}, option(JOptionPane.OK_OPTION));
		assertTrue(stillOpen[0]);
		assertNull(DnsDialog.dnsServerIp);
		DnsDialog.dnsEnabled = false;
	}

	/** The area DNS dialog, too: a refused address, then Cancel, leaves the area off. */
	@Test
	public void dnsServerDialogRefusesBadAddress() throws Exception {
		DnsServerDialog.enableArea = false;
		answer(() -> {
			DnsServerDialog dns = new DnsServerDialog();
			dns.setModal(true);
			dns.setVisible(true);
		}, d -> {
			DnsServerDialog dns = (DnsServerDialog) d;
			dns.enableCheck.doClick();
			dns.dnsIpField.setText("300.1.2.3");
			dns.okButton.doClick();
			dns.cancelButton.doClick();
		}, option(JOptionPane.OK_OPTION));
		assertFalse(DnsServerDialog.enableArea);
	}
}
