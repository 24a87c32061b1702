package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class RunHelpMenu extends JMenu implements ActionListener {

	JMenuItem helpContentsItem;

	JMenuItem cloudQueryItem;

	JMenuItem licenseInfoItem;

	JMenuItem licenseCodeItem;

	JMenuItem aboutItem;

	JFrame frame;

	public JMenuItem faqItem;
	boolean alternate = false;

	/**
	 * alternate switches the first argument passed when opening the help and FAQ documents.
	 */
	public RunHelpMenu(JFrame frame, boolean alternate) {
		// The "(H)" suffix is shown only when Resources.languageIndex is nonzero, but the H mnemonic is set either
		// way.
		super(Resources.bundle.getString("help") + 		
				(Resources.languageIndex == 0 ? "" : "(H)")); 
		this.frame = frame;
		this.alternate = alternate;
		this.setMnemonic('H');

		add(new LanguageMenu(LicenseChecker.currentShell));
		helpContentsItem = new JMenuItem(Resources.bundle.getString("helpContents"), KeyEvent.VK_H); 
		helpContentsItem.setIcon(Resources.helpIcon);

		faqItem = new JMenuItem(Resources.message("faq", "")); 
		faqItem.setIcon(Resources.helpIcon);
		aboutItem = new JMenuItem(Resources.bundle.getString("about"), KeyEvent.VK_A); 

		add(helpContentsItem);
		add(faqItem);

		licenseInfoItem = new JMenuItem(Resources.bundle.getString("licenseInfo"), KeyEvent.VK_L); 
		add(licenseInfoItem);

		// License code and cloud query reuse the L mnemonic of license info, so L does not pick a
		// single item.
		licenseCodeItem = new JMenuItem(Resources.bundle.getString("licenseCode"), KeyEvent.VK_L); 
		add(licenseCodeItem);

		cloudQueryItem = new JMenuItem(Resources.bundle.getString("cloudQuery"), KeyEvent.VK_L); 

		// cloudQueryItem is always created but added and wired only when LicenseChecker.inactiveFlag is set. Otherwise it
		// never fires, and its branch in actionPerformed cannot run.
		if (LicenseChecker.inactiveFlag) {
			add(cloudQueryItem);
			cloudQueryItem.addActionListener(this);
		}
		add(new JSeparator());

		add(aboutItem);

		// cloudQueryItem is left out here because it was wired above only under LicenseChecker.inactiveFlag.
		helpContentsItem.addActionListener(this);
		licenseInfoItem.addActionListener(this);
		aboutItem.addActionListener(this);
		faqItem.addActionListener(this);
		licenseCodeItem.addActionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == helpContentsItem) {
			// The quoted literal names the document, and the localized helpFileLoc text is
			// appended after it.
			InputValidator.showWarning(alternate ? ToolConfig.analyserFrame : LicenseChecker.currentShell, "\"帮助指导\" "
					+ Resources.bundle.getString("helpFileLoc")); 
		} else if (e.getSource() == faqItem) {
			InputValidator.showWarning(alternate ? ToolConfig.analyserFrame : LicenseChecker.currentShell, "\"常见问题及解决方法\" "
					+ Resources.bundle.getString("helpFileLoc"));
		} else if (e.getSource() == licenseInfoItem) {
			if (LicenseChecker.checkEnabled) {
			}
			IIlIIlllIlIlIIIl licenseDialog = new IIlIIlllIlIlIIIl(frame);
			licenseDialog.setModal(true);
			licenseDialog.setVisible(true);

		} else if (e.getSource() == cloudQueryItem) {
			LicenseChecker.cloudQuery();
		} else if (e.getSource() == aboutItem) {
			RunAboutDialog aboutDialog = new RunAboutDialog(frame);
			aboutDialog.setModal(true);
			aboutDialog.setVisible(true);
		} else if (e.getSource() == licenseCodeItem) {
			// The code dialog is placed at a fixed screen point, not relative to frame. Because it
			// is modal, setVisible blocks until it closes.
			ChartTableDialog codeFrame = new ChartTableDialog(frame, false);
			codeFrame.setLocation(200, 200);
			codeFrame.setModal(true);
			codeFrame.setVisible(true);
		}

	}

}
