/*
 * Builds the Help menu of the main window: a language submenu, a help item that shows a message
 * box, a hidden license item and an About item. actionPerformed handles the three items by
 * comparing the event source. The License and About dialogs open modal, so the call blocks until
 * they close.
 */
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
    JMenuItem licenseItem;
    JMenuItem aboutItem;
    JFrame frame;
    boolean flag = false;

    public HelpMenu(JFrame frame, boolean flag) {
        // The "(H)" suffix appears only when Resources.languageIndex is nonzero, but the mnemonic is set either way.
        super(Resources.bundle.getString("help") + ((Resources.languageIndex == 0) ? "" : "(H)"));

        this.frame = frame;
        this.flag = flag;

        setMnemonic('H');

        // The language submenu is tied to ToolConfig.mainFrame, not to the frame passed in.
        add(new LanguageMenu(ToolConfig.mainFrame));

        helpContentsItem = new JMenuItem(Resources.bundle.getString("helpContents"), KeyEvent.VK_H);
        helpContentsItem.setIcon(Resources.helpIcon);

        aboutItem = new JMenuItem(Resources.bundle.getString("about"), KeyEvent.VK_A);

        add(helpContentsItem);

        licenseItem = new JMenuItem(Resources.bundle.getString("licenseInfo"), KeyEvent.VK_L);
        // Added hidden with its listener attached; nothing in this menu makes it visible.
        licenseItem.setVisible(false);
        add(licenseItem);

        add(new JSeparator());

        add(aboutItem);

        helpContentsItem.addActionListener(this);
        licenseItem.addActionListener(this);
        aboutItem.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        // The message is a fixed quoted label followed by the localized text for the help file's
        // location.
        if (e.getSource() == helpContentsItem)
            InputFilters.showWarning(ToolConfig.mainFrame, "\"\u5e2e\u52a9\u6307\u5bfc\" " + Resources.bundle.getString("helpFileLoc"));
        else if (e.getSource() == licenseItem) {
            LicenseDialog dialog = new LicenseDialog(frame);
            dialog.setModal(true);
            dialog.setVisible(true);
        } else if (e.getSource() == aboutItem) {
            AboutDialog dialog = new AboutDialog(frame);
            dialog.setModal(true);
            dialog.setVisible(true);
        }
    }
}
