package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class HelpMenu extends JMenu implements ActionListener {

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
	public HelpMenu(JFrame frame, boolean alternate) {
		// The "(H)" suffix is shown only when _$7 is nonzero, but the H mnemonic is set either
		// way.
		super(llIlllllIlIlIIIl._$8.getString("help") + 		
				(llIlllllIlIlIIIl._$7 == 0 ? "" : "(H)")); 
		this.frame = frame;
		this.alternate = alternate;
		this.setMnemonic('H');

		add(new lIlIIlllIlIlIIIl(lIllllllllllIIIl._$47));
		helpContentsItem = new JMenuItem(llIlllllIlIlIIIl._$8.getString("helpContents"), KeyEvent.VK_H); 
		helpContentsItem.setIcon(llIlllllIlIlIIIl._$104);

		faqItem = new JMenuItem(llIlllllIlIlIIIl._$1("faq", "")); 
		faqItem.setIcon(llIlllllIlIlIIIl._$104);
		aboutItem = new JMenuItem(llIlllllIlIlIIIl._$8.getString("about"), KeyEvent.VK_A); 

		add(helpContentsItem);
		add(faqItem);

		licenseInfoItem = new JMenuItem(llIlllllIlIlIIIl._$8.getString("licenseInfo"), KeyEvent.VK_L); 
		add(licenseInfoItem);

		// License code and cloud query reuse the L mnemonic of license info, so L does not pick a
		// single item.
		licenseCodeItem = new JMenuItem(llIlllllIlIlIIIl._$8.getString("licenseCode"), KeyEvent.VK_L); 
		add(licenseCodeItem);

		cloudQueryItem = new JMenuItem(llIlllllIlIlIIIl._$8.getString("cloudQuery"), KeyEvent.VK_L); 

		// cloudQueryItem is always created but added and wired only when _$62 is set. Otherwise it
		// never fires, and its branch in actionPerformed cannot run.
		if (lIllllllllllIIIl._$62) {
			add(cloudQueryItem);
			cloudQueryItem.addActionListener(this);
		}
		add(new JSeparator());

		add(aboutItem);

		// cloudQueryItem is left out here because it was wired above only under _$62.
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
			IIIlllllIlIlIIIl._$1(alternate ? llIIIIllIIlIlIIl._$29 : lIllllllllllIIIl._$47, "\"帮助指导\" "
					+ llIlllllIlIlIIIl._$8.getString("helpFileLoc")); 
		} else if (e.getSource() == faqItem) {
			IIIlllllIlIlIIIl._$1(alternate ? llIIIIllIIlIlIIl._$29 : lIllllllllllIIIl._$47, "\"常见问题及解决方法\" "
					+ llIlllllIlIlIIIl._$8.getString("helpFileLoc"));
		} else if (e.getSource() == licenseInfoItem) {
			if (lIllllllllllIIIl._$63) {
			}
			IIlIIlllIlIlIIIl licenseDialog = new IIlIIlllIlIlIIIl(frame);
			licenseDialog.setModal(true);
			licenseDialog.setVisible(true);

		} else if (e.getSource() == cloudQueryItem) {
			IIIl11lIIIllIlll._$5();
		} else if (e.getSource() == aboutItem) {
			llIllIllIlIlIIIl aboutDialog = new llIllIllIlIlIIIl(frame);
			aboutDialog.setModal(true);
			aboutDialog.setVisible(true);
		} else if (e.getSource() == licenseCodeItem) {
			// The code dialog is placed at a fixed screen point, not relative to frame. Because it
			// is modal, setVisible blocks until it closes.
			lllIIlllIlIlIIIl codeFrame = new lllIIlllIlIlIIIl(frame, false);
			codeFrame.setLocation(200, 200);
			codeFrame.setModal(true);
			codeFrame.setVisible(true);
		}

	}

}
