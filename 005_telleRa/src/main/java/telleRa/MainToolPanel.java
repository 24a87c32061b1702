/*
 * Builds the main window's top panel, with a menu bar in the north holding File, Tools and a help
 * menu, and a toolbar in the south. Every menu item and toolbar button reports to the one
 * MainActionListener passed in, so that listener has to tell commands apart by event source.
 * Whether that listener is an AnalyserMenuController decides which recent-file store and which
 * help menu are used. Recent-file entries are inserted into the File menu between the two lower
 * separators. The web-detail and code-analysis commands start hidden in both the menu and the
 * toolbar until setButtonsVisible(true) is called.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.metal.MetalComboBoxIcon;

public class MainToolPanel extends JPanel {
	static public int openCount=0;
	static public int saveCount=0;
	/**
	 * Assigned only when the listener is not an AnalyserMenuController and the store loads without
	 * an exception; otherwise it stays null.
	 */
	public RecentFiles analysisConfig;
	// build B's analyser keeps its recent results in build B's own list
	public RunRecentFiles runConfig;

	JMenuBar menuBar;
	JButton openButton;
	JMenu extraMenu;
	
	//file
	JMenuItem openItem;		
	JSeparator fileSeparator1;
	JMenuItem saveAsItem;	
	JMenuItem crossResultItem;	
	/**
	 * fileSeparator2 and fileSeparator3 bracket the recent-file entries in the File menu.
	 */
	public JSeparator fileSeparator2;
	public JSeparator fileSeparator3;
	JMenuItem exitItem;
	
	//tools
	JMenu toolsMenu;             
	JMenuItem htmlReportItem;
	JButton comboButton;
	JButton compareButton;
	JButton reportButton;
    public JSeparator toolSeparator;	
    JMenuItem settingItem;
    JButton settingButton;
    JMenuItem webDetailItem;
    JButton webDetailButton;		
    JMenuItem codeAnalysisItem;
    JButton codeAnalysisButton;		
    
    
	public MainToolPanel(MainActionListener mwf){
		RecentFileAction toolsConfig=new RecentFileAction();
		// Build B's analyser frame (its controller is AnalyserMenuController) opens a recent result
		// in itself, through build B's FileMenuListener.
		FileMenuListener analyserRecent=new FileMenuListener();
		// Both stores read the same workspace/conf/analysis.ini path. Any exception is swallowed,
		// which can leave the chosen field null.
		try{
		    if(mwf instanceof AnalyserMenuController){
		        runConfig=new RunRecentFiles("workspace/conf/analysis.ini", analyserRecent, true);
		        // The listener and the store point at each other: the store is built with the
		        // listener, and then the listener is handed the store.
		        analyserRecent.setOwner(runConfig);
		    }else{
		    analysisConfig=new RecentFiles("workspace/conf/analysis.ini", toolsConfig, true);
		    // Same two-way link as in the analyser branch, between RecentFileAction and
		    // RecentFiles.
		    toolsConfig.setRecentFiles(analysisConfig);
		    }
		}
		catch(Exception e){}
		
		setLayout(new BorderLayout(0, 0));

		menuBar = new JMenuBar();
		add(menuBar, BorderLayout.NORTH);

		// The "(F)" suffix is added only when languageIndex is nonzero. The mnemonic is set either way.
		JMenu fileMenu = new JMenu(Resources.bundle.getString("file")+(Resources.languageIndex==0 ? "" : "(F)"));
		fileMenu.setMnemonic('F');
		menuBar.add(fileMenu);

		// The int argument of JMenuItem is the mnemonic key, and the accelerator adds Ctrl+O.
		openItem = new JMenuItem(Resources.bundle.getString("open"),KeyEvent.VK_O);
		openItem.setIcon(Resources.openIcon3);      
		openItem.setAccelerator(KeyStroke.getKeyStroke(
		        KeyEvent.VK_O, ActionEvent.CTRL_MASK));
		openItem.addActionListener(mwf);
		fileMenu.add(openItem);

		saveAsItem = new JMenuItem(Resources.bundle.getString("saveAs"),KeyEvent.VK_A);
		saveAsItem.setAccelerator(KeyStroke.getKeyStroke(
		        KeyEvent.VK_F12, ActionEvent.CTRL_MASK));
		saveAsItem.setIcon(Resources.dnsIcon);      
		saveAsItem.addActionListener(mwf);
		fileMenu.add(saveAsItem);

		fileSeparator1 = new JSeparator();
		fileMenu.add(fileSeparator1);

		crossResultItem = new JMenuItem(Resources.bundle.getString("crossResult"),KeyEvent.VK_C);
		crossResultItem.setAccelerator(KeyStroke.getKeyStroke(
		        KeyEvent.VK_C, ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
		crossResultItem.setIcon(Resources.collapseIcon);      
		crossResultItem.addActionListener(mwf);
		fileMenu.add(crossResultItem);

		fileSeparator2 = new JSeparator();
		fileMenu.add(fileSeparator2);

		// Entries from analysisConfig.menuItems go between fileSeparator2 and fileSeparator3. If an
		// exception occurs, the entries already added stay and the rest are skipped.
		try{
			// When runConfig is set, its items are used instead of analysisConfig's.
			for(JMenuItem item : runConfig!=null?runConfig.menuItems:analysisConfig.menuItems) fileMenu.add(item);
		}catch(Exception e){}

		fileSeparator3 = new JSeparator();
		fileMenu.add(fileSeparator3);
		// The separator below those entries shows only when hasRecent is true.
		if(runConfig!=null?!runConfig.hasEntries:analysisConfig==null||!analysisConfig.hasRecent)fileSeparator3.setVisible(false);

		exitItem = new JMenuItem(Resources.bundle.getString("exit"),KeyEvent.VK_X);
		exitItem.setIcon(Resources.getIcon);
		exitItem.addActionListener(mwf);
		fileMenu.add(exitItem);

		toolsMenu = new JMenu(Resources.bundle.getString("tools")+(Resources.languageIndex==0 ? "" : "(T)"));
		toolsMenu.setMnemonic('T');
		menuBar.add(toolsMenu);

	    // Settings, Web detail and HTML report use Ctrl+Alt shortcuts. Code analysis gets a
	    // mnemonic but no accelerator.
	    settingItem = new JMenuItem(Resources.bundle.getString("setting"),KeyEvent.VK_S);
	    settingItem.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_S, ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
	    settingItem.addActionListener(mwf);
	    settingItem.setIcon(Resources.copyIcon);      
	    toolsMenu.add(settingItem);
	    
		webDetailItem = new JMenuItem(Resources.bundle.getString("webDetail"),KeyEvent.VK_W);
		webDetailItem.setAccelerator(KeyStroke.getKeyStroke(
		        KeyEvent.VK_W, ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
		webDetailItem.addActionListener(mwf);
		webDetailItem.setIcon(Resources.responseIcon);      
		toolsMenu.add(webDetailItem);

		codeAnalysisItem = new JMenuItem(Resources.bundle.getString("codeAnalysis"),KeyEvent.VK_P);
		codeAnalysisItem.addActionListener(mwf);
		codeAnalysisItem.setIcon(Resources.insertChildIcon);      
		toolsMenu.add(codeAnalysisItem);
		
        htmlReportItem = new JMenuItem(Resources.bundle.getString("htmlReport"),KeyEvent.VK_H);
        htmlReportItem.setAccelerator(KeyStroke.getKeyStroke(
		        KeyEvent.VK_H, ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
        htmlReportItem.addActionListener(mwf);
        htmlReportItem.setIcon(Resources.findIcon);      
        toolsMenu.add(htmlReportItem);
        
		// The help menu follows the same listener test and is given the matching frame from
		// ToolConfig.
		extraMenu = mwf instanceof AnalyserMenuController ? new RunHelpMenu(ToolConfig.analyserFrame, true) : new HelpMenu(ToolConfig.mainFrame, true);
		menuBar.add(extraMenu);

		JToolBar bar=new JToolBar();
		bar.setEnabled(false);
		// The toolbar can be dragged off only when isWindows is true.
		if(!Resources.isWindows)bar.setFloatable(false);
		// Width 0 does no harm because BorderLayout stretches a SOUTH component to the panel's
		// width, so only the 20-pixel height matters.
		bar.setPreferredSize(new Dimension(0,20));
		add(bar,BorderLayout.SOUTH);
		
		// The empty text leaves the Open button icon-only, with its tooltip serving as the label.
		openButton=createButton(mwf,Resources.openIcon3,bar,Resources.bundle.getString("open"), "");
		
		// This narrow arrow button gets no hover handling. It sends its events to the same
		// listener as Open, so the listener must separate the two by source.
		comboButton=new JButton(new MetalComboBoxIcon());
		comboButton.setVerticalAlignment(SwingConstants.BOTTOM);
		comboButton.setFocusable(false);
		comboButton.setMaximumSize(new Dimension(10,20));
		comboButton.setMinimumSize(new Dimension(10,20));
		//combo listener
		comboButton.addActionListener(mwf);
		bar.add(comboButton);
		
		toolSeparator = new JSeparator();
		toolSeparator.setOrientation(JSeparator.VERTICAL);
		toolSeparator.setMaximumSize(new Dimension(2, 20));
		bar.add(toolSeparator);

        // Each button repeats the icon and listener of a menu command, so the menu item and the
        // button are two sources for one command.
        compareButton=createButton(mwf,Resources.collapseIcon,bar,Resources.bundle.getString("crossResult"), Resources.bundle.getString("compare"));
        settingButton=createButton(mwf,Resources.copyIcon,bar,Resources.bundle.getString("setting"), Resources.bundle.getString("setting"));
        webDetailButton=createButton(mwf,Resources.responseIcon,bar,Resources.bundle.getString("webDetail"), Resources.bundle.getString("httpInfo"));
        // Line breaks in this tooltip text are stored as <br> and turned into newlines here.
        codeAnalysisButton=createButton(mwf,Resources.insertChildIcon,bar,Resources.bundle.getString("pinpointDes").replaceAll("<br>", "\n"), Resources.bundle.getString("codeAnalysis"));
        reportButton=createButton(mwf,Resources.findIcon,bar,Resources.bundle.getString("htmlReport"), Resources.bundle.getString("report"));
        
        // Hides web detail and code analysis until a caller turns them on.
        setButtonsVisible(false);
	}

	/**
	 * Makes a non-focusable button with text, icon and tooltip, wires it to the shared listener,
	 * adds it to the bar and installs hover. It is returned so the caller can keep a field
	 * reference.
	 */
	public JButton createButton(MainActionListener mwf,Icon icon,JToolBar bar,String toolTip,String text) {
		JButton button=new JButton(text);
		button.setFocusable(false);
		button.setIcon(icon);
		button.addActionListener(mwf);
		button.setToolTipText(toolTip);
		bar.add(button);
		installHover(button);
		return button;
	}
	
	/**
	 * Toggles the menu item and the toolbar button of both optional commands together, so the menu
	 * and the toolbar stay in step.
	 */
	public void setButtonsVisible(boolean visible){
		webDetailButton.setVisible(visible);
		webDetailItem.setVisible(visible);
		codeAnalysisButton.setVisible(visible);
		codeAnalysisItem.setVisible(visible);
	}

	/**
	 * The hand cursor is set on the whole panel, not on the button, and goes back to the default
	 * when the pointer leaves.
	 */
	public void installHover(JButton button) {
		if (button == null) return;
		button.addMouseListener(new MouseAdapter() {
			 public void mouseEntered(MouseEvent e) {
				 MainToolPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			 }
			 public void mouseExited(MouseEvent e) {
				 MainToolPanel.this.setCursor(Cursor.getDefaultCursor());
			 }
		});
		// The flat style is applied only when isWindows is false. The border leaves 2 pixels on the
		// left and 3 on the right.
		if (!Resources.isWindows) {
			button.setOpaque(false);
			button.setBorder(new EmptyBorder(0, 2, 0, 3));
			button.setBorderPainted(false);
		}
	}

}
