package telleRa;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.metal.MetalComboBoxIcon;

/**
 * Menu bar at the top and toolbar at the bottom of the controller. Every menu item and button
 * sends its action to the ToolbarListener, which tells them apart by event source; the recent
 * plan entries go to a RecentFileListener.
 */
public class ControllerToolBar extends JPanel {
	public static final long serialVersionUID = 1L;
	/**
	 * Source-IP mode: 0 none, 1 and 2 the two source-IP modes.
	 */
	public static int sourceIpMode = 0;
	/**
	 * Statistics level 0, 1 or 2; at 2 the recorders stay off.
	 */
	public static int statisticsLevel = 0;
	public RecentFiles recentFiles;

	JMenuBar menuBar;
	JMenu fileMenu;
	JMenuItem newItem;
	JMenuItem openItem;
	JSeparator fileSeparator1;
	JMenuItem saveItem;
	JMenuItem saveAsItem;
	JSeparator fileSeparator2;
	public JSeparator recentSeparator;
	JMenuItem exitItem;

	JMenu settingMenu;
	JMenu toolsMenu;
	JMenuItem logItem;
	JMenuItem dnsItem;
	JMenuItem sslItem;
	JMenuItem mailItem;
	JSeparator settingSeparator;
	JMenu sourceIpMenu;
	JRadioButtonMenuItem sourceIpItem0;
	JRadioButtonMenuItem sourceIpItem1;
	JRadioButtonMenuItem sourceIpItem2;
	public JMenuItem agentsItem;
	JMenu statisticsMenu;
	JRadioButtonMenuItem levelItem0;
	JRadioButtonMenuItem levelItem1;
	JRadioButtonMenuItem levelItem2;
	JMenuItem averageItem;

	JMenu monitorMenu;
	JMenuItem thresholdItem;
	JMenuItem monitorItem;
	JMenuItem mediaItem;
	JMenuItem analysisItem;
	JMenuItem scripterItem;

	JMenu runMenu;
	JMenuItem startItem;
	JMenuItem stopItem;
	JMenuItem quickStopItem;

	JButton newButton;
	JButton saveButton;
	JButton openButton;
	JButton comboButton;
	JButton logButton;
	JButton dnsButton;
	JButton sslButton;
	JButton mailButton;
	public JButton agentsButton;
	JButton monitorButton;
	JButton mediaButton;
	JButton thresholdButton;
	JButton startButton;
	JButton stopButton;
	JButton quickStopButton;
	JButton scripterButton;
	JButton analysisButton;

	public ControllerToolBar(ToolbarListener listener) {
		// Also loads the language bundle named on the first line of controller.ini.
		RecentFileListener recentListener = new RecentFileListener();
		recentFiles = new RecentFiles("workspace/conf/controller.ini", recentListener, false);
		recentListener.setHistory(recentFiles);

		setLayout(new BorderLayout(0, 0));

		menuBar = new JMenuBar();
		add(menuBar, BorderLayout.NORTH);

		fileMenu = new JMenu(Resources.bundle.getString("file") + (Resources.languageIndex == 0 ? "" : "(F)"));
		fileMenu.setMnemonic('F');
		menuBar.add(fileMenu);

		newItem = createItem(listener, fileMenu, "new", Resources.newIcon, KeyEvent.VK_N);
		newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
		openItem = createItem(listener, fileMenu, "open", Resources.openIcon, KeyEvent.VK_O);
		openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));

		fileSeparator1 = new JSeparator();
		fileMenu.add(fileSeparator1);

		saveItem = createItem(listener, fileMenu, "save", Resources.saveIcon, KeyEvent.VK_S);
		saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
		saveAsItem = createItem(listener, fileMenu, "saveAs", Resources.saveAsIcon, KeyEvent.VK_A);

		fileSeparator2 = new JSeparator();
		fileMenu.add(fileSeparator2);

		// The recent plans go between the two separators; the lower one shows only when there are
		// any.
		for (JMenuItem item : recentFiles.menuItems)
			fileMenu.add(item);

		recentSeparator = new JSeparator();
		fileMenu.add(recentSeparator);
		if (!recentFiles.hasRecent)
			recentSeparator.setVisible(false);

		exitItem = createItem(listener, fileMenu, "exit", Resources.closeIcon, KeyEvent.VK_X);

		settingMenu = new JMenu(Resources.bundle.getString("setting") + (Resources.languageIndex == 0 ? "" : "(S)"));
		settingMenu.setMnemonic('S');
		menuBar.add(settingMenu);

		agentsItem = createItem(listener, settingMenu, "taskAgents", Resources.agentIcon, KeyEvent.VK_A);

		sourceIpMenu = new JMenu(Resources.bundle.getString("ipRange"));
		sourceIpMenu.setIcon(Resources.ipIcon);
		settingMenu.add(sourceIpMenu);
		ButtonGroup ipGroup = new ButtonGroup();
		sourceIpItem0 = createRadioItem(listener, sourceIpMenu, ipGroup, "noipspoof");
		sourceIpItem1 = createRadioItem(listener, sourceIpMenu, ipGroup, "srcIP1");
		sourceIpItem2 = createRadioItem(listener, sourceIpMenu, ipGroup, "srcIP2");

		statisticsMenu = new JMenu(Resources.bundle.getString("statLevel"));
		statisticsMenu.setIcon(Resources.chartIcon);
		settingMenu.add(statisticsMenu);
		ButtonGroup levelGroup = new ButtonGroup();
		levelItem0 = createRadioItem(listener, statisticsMenu, levelGroup, "statLevel0");
		levelItem1 = createRadioItem(listener, statisticsMenu, levelGroup, "statLevel1");
		levelItem2 = createRadioItem(listener, statisticsMenu, levelGroup, "statLevel2");

		averageItem = createItem(listener, settingMenu, "toOnePoints", Resources.avePointsIcon, KeyEvent.VK_P);

		settingSeparator = new JSeparator();
		settingMenu.add(settingSeparator);

		logItem = createItem(listener, settingMenu, "logDialog", Resources.logIcon, KeyEvent.VK_L);
		dnsItem = createItem(listener, settingMenu, "dnsServer", Resources.dnsIcon, KeyEvent.VK_D);
		sslItem = createItem(listener, settingMenu, "tlsSSL", Resources.sslIcon, KeyEvent.VK_T);
		mailItem = createItem(listener, settingMenu, "mail", Resources.messageIcon, KeyEvent.VK_M);

		monitorMenu = new JMenu(Resources.bundle.getString("monitorResources") + (Resources.languageIndex == 0 ? "" : "(M)"));
		monitorMenu.setMnemonic('M');
		menuBar.add(monitorMenu);

		monitorItem = createItem(listener, monitorMenu, "monitorAgents", Resources.monitorIcon, KeyEvent.VK_M);
		mediaItem = createItem(listener, monitorMenu, "mediaAgents", Resources.mediaIcon, KeyEvent.VK_E);
		thresholdItem = createItem(listener, monitorMenu, "threshold", Resources.thresholdIcon, KeyEvent.VK_T);

		runMenu = new JMenu(Resources.bundle.getString("run") + (Resources.languageIndex == 0 ? "" : "(R)"));
		runMenu.setMnemonic('R');
		menuBar.add(runMenu);

		startItem = createItem(listener, runMenu, "start", Resources.startIcon, KeyEvent.VK_S);
		stopItem = createItem(listener, runMenu, "stop", Resources.stopIcon, KeyEvent.VK_T);
		quickStopItem = createItem(listener, runMenu, "quickStop", Resources.quickStopIcon, KeyEvent.VK_Q);

		toolsMenu = new JMenu(Resources.bundle.getString("tools") + (Resources.languageIndex == 0 ? "" : "(T)"));
		toolsMenu.setMnemonic('T');
		menuBar.add(toolsMenu);

		scripterItem = createItem(listener, toolsMenu, "scripter", Resources.scripterIcon, KeyEvent.VK_S);
		analysisItem = createItem(listener, toolsMenu, "analysis", Resources.analysisIcon, KeyEvent.VK_A);

		menuBar.add(new HelpMenu(ControllerGlobals.frame, false));

		JToolBar bar = new JToolBar();
		bar.setEnabled(false);
		if (!Resources.isWindows) bar.setFloatable(false);
		bar.setPreferredSize(new Dimension(0, 20));
		add(bar, BorderLayout.SOUTH);

		newButton = createButton(listener, Resources.newIcon, bar, Resources.bundle.getString("new"), "");
		openButton = createButton(listener, Resources.openIcon, bar, Resources.bundle.getString("open"), "");

		// Narrow arrow right after the open button: it drops the recent plans down.
		comboButton = new JButton(new MetalComboBoxIcon());
		comboButton.setVerticalAlignment(SwingConstants.BOTTOM);
		comboButton.setFocusable(false);
		comboButton.setMaximumSize(new Dimension(10, 20));
		comboButton.setMinimumSize(new Dimension(10, 20));
		comboButton.addActionListener(listener);
		bar.add(comboButton);

		saveButton = createButton(listener, Resources.saveIcon, bar, Resources.bundle.getString("save"), "");
		bar.addSeparator();
		agentsButton = createButton(listener, Resources.agentIcon, bar, Resources.bundle.getString("taskAgents"), "");
		monitorButton = createButton(listener, Resources.monitorIcon, bar, Resources.bundle.getString("monitorAgents"), "");
		mediaButton = createButton(listener, Resources.mediaIcon, bar, Resources.bundle.getString("mediaAgents"), "");
		thresholdButton = createButton(listener, Resources.thresholdIcon, bar, Resources.bundle.getString("threshold"), "");
		bar.addSeparator();
		logButton = createButton(listener, Resources.logIcon, bar, Resources.bundle.getString("logDialog"), "");
		dnsButton = createButton(listener, Resources.dnsIcon, bar, Resources.bundle.getString("dnsServer"), "");
		sslButton = createButton(listener, Resources.sslIcon, bar, Resources.bundle.getString("tlsSSL"), "");
		mailButton = createButton(listener, Resources.messageIcon, bar, Resources.bundle.getString("mail"), "");
		bar.addSeparator();
		startButton = createButton(listener, Resources.startIcon, bar, Resources.bundle.getString("start"), "");
		stopButton = createButton(listener, Resources.stopIcon, bar, Resources.bundle.getString("stop"), "");
		quickStopButton = createButton(listener, Resources.quickStopIcon, bar, Resources.bundle.getString("quickStop"), "");
		bar.addSeparator();
		scripterButton = createButton(listener, Resources.scripterIcon, bar, Resources.bundle.getString("scripter"), "");
		analysisButton = createButton(listener, Resources.analysisIcon, bar, Resources.bundle.getString("analysis"), "");

		setSourceIpMode(sourceIpMode);
		setStatisticsLevel(statisticsLevel);
		setRunning(false);
	}

	public JMenuItem createItem(ToolbarListener listener, JMenu menu, String key, Icon icon, int mnemonic) {
		JMenuItem item = new JMenuItem(Resources.bundle.getString(key), mnemonic);
		item.setIcon(icon);
		item.addActionListener(listener);
		menu.add(item);
		return item;
	}

	public JRadioButtonMenuItem createRadioItem(ToolbarListener listener, JMenu menu, ButtonGroup group, String key) {
		JRadioButtonMenuItem item = new JRadioButtonMenuItem(Resources.bundle.getString(key));
		item.addActionListener(listener);
		group.add(item);
		menu.add(item);
		return item;
	}

	/**
	 * Builds an unfocusable toolbar button with a hover cursor, appended to bar in call order.
	 */
	public JButton createButton(ToolbarListener listener, Icon icon, JToolBar bar, String toolTip, String text) {
		JButton button = new JButton(text);
		button.setFocusable(false);
		button.setIcon(icon);
		button.addActionListener(listener);
		button.setToolTipText(toolTip);
		bar.add(button);
		button.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				ControllerToolBar.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			public void mouseExited(MouseEvent e) {
				ControllerToolBar.this.setCursor(Cursor.getDefaultCursor());
			}
		});
		if (!Resources.isWindows) {
			button.setOpaque(false);
			button.setBorder(new EmptyBorder(0, 2, 0, 3));
			button.setBorderPainted(false);
		}
		return button;
	}

	public void setSourceIpMode(int mode) {
		sourceIpMode = mode;
		if (mode == 1) sourceIpItem1.setSelected(true);
		else if (mode == 2) sourceIpItem2.setSelected(true);
		else sourceIpItem0.setSelected(true);
	}

	public void setStatisticsLevel(int level) {
		statisticsLevel = level;
		if (level == 1) levelItem1.setSelected(true);
		else if (level == 2) levelItem2.setSelected(true);
		else levelItem0.setSelected(true);
	}

	/**
	 * While a run goes, plans can be neither made nor opened and the run can only be stopped.
	 */
	public void setRunning(boolean running) {
		newItem.setEnabled(!running);
		newButton.setEnabled(!running);
		openItem.setEnabled(!running);
		openButton.setEnabled(!running);
		comboButton.setEnabled(!running);
		startItem.setEnabled(!running);
		startButton.setEnabled(!running);
		stopItem.setEnabled(running);
		stopButton.setEnabled(running);
		quickStopItem.setEnabled(running);
		quickStopButton.setEnabled(running);
	}
}
