/*
 * Swing dialog that edits a DNS server setting: IP, port, UDP or TCP, and record type. The values
 * live in static fields, so every new instance starts from the last accepted settings. The
 * constructor copies the statics into the controls. actionPerformed shows or hides the settings
 * panel with the checkbox. On OK it validates the entries, writes them back to the statics and
 * sets confirmed before disposing. Callers read confirmed after the dialog closes to tell OK apart
 * from Cancel or the window's close button, both of which leave it false.
 */
package telleRa;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class DnsServerDialog extends JDialog implements ActionListener, FocusListener {

    public static final long serialVersionUID = -2487085781015112455L;
    /**
     * Set true only by an accepted OK press; Cancel and closing the window leave it false.
     */
    public boolean confirmed = false;

    /**
     * These statics outlive each dialog and are the only place accepted settings are kept. The
     * constructor reads them and OK writes them.
     */
    public static boolean enableArea = false;
    public static boolean useTcp = false;
    public static String savedDnsIp = null;
    public static String savedDnsPort = null;
    /**
     * Holds the type combo index, so it must stay between 0 and 2 or the setSelectedIndex call in
     * the constructor throws.
     */
    public static int savedDnsType = 0;

    JCheckBox enableCheck;
    JPanel settingsPanel;

    public JTextField dnsIpField;
    public JTextField dnsPortField;
    JComboBox protocolBox;
    JComboBox typeBox;
    public JButton okButton;
    public JButton cancelButton;

    public DnsServerDialog() {
        setTitle(Resources.bundle.getString("dnsServer"));
        setIconImage(Toolkit.getDefaultToolkit().createImage(
                "resources/controller.png"));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setSize(435, 251);
        setResizable(false);
        // With a null layout, every control is placed by the fixed pixel bounds given below.
        getContentPane().setLayout(null);

        enableCheck = new JCheckBox(Resources.bundle.getString("enableArea"));
        enableCheck.setBounds(10, 6, 103, 23);
        enableCheck.addActionListener(this);
        getContentPane().add(enableCheck);

        settingsPanel = new JPanel();
        settingsPanel.setBorder(new LineBorder(Color.LIGHT_GRAY));
        settingsPanel.setBounds(26, 35, 393, 131);
        settingsPanel.setLayout(null);
        getContentPane().add(settingsPanel);

        // The panel's visibility mirrors the saved enable flag when the dialog opens.
        if (enableArea == true) {
            enableCheck.setSelected(true);
            settingsPanel.setVisible(true);
        } else
            settingsPanel.setVisible(false);

        // IP
        JLabel label_1 = new JLabel(Resources.bundle.getString("dnsIP"));
        // Alignment 4 is SwingConstants.RIGHT, so the label text sits next to its field.
        label_1.setHorizontalAlignment(4);
        label_1.setBounds(10, 19, 65, 15);
        settingsPanel.add(label_1);

        dnsIpField = new JTextField();
        InputFilters.setIpField(this, dnsIpField);
        dnsIpField.setBounds(85, 16, 292, 21);
        settingsPanel.add(dnsIpField);

        if (savedDnsIp != null)
            dnsIpField.setText(savedDnsIp);

        // Port
        JLabel label_2 = new JLabel(Resources.bundle.getString("dnsPort"));
        label_2.setHorizontalAlignment(4);
        label_2.setBounds(0, 59, 75, 15);
        settingsPanel.add(label_2);

        dnsPortField = new JTextField();
        InputFilters.setDigitField(this, dnsPortField);
        dnsPortField.setBounds(85, 56, 98, 21);
        settingsPanel.add(dnsPortField);

        // Port 53 is used only when nothing was saved. An empty port saved by an earlier OK is a
        // non-null empty string, so the field then opens empty.
        if (savedDnsPort != null)
            dnsPortField.setText(savedDnsPort);
        else
            dnsPortField.setText("53");

        // Protocol
        JLabel label = new JLabel(Resources.bundle.getString("over"));
        label.setHorizontalAlignment(4);
        label.setBounds(198, 59, 81, 15);
        settingsPanel.add(label);

        protocolBox = new JComboBox(new String[] { "UDP", "TCP" });
        protocolBox.setBounds(289, 56, 88, 21);
        settingsPanel.add(protocolBox);

        if (useTcp == true)
            protocolBox.setSelectedIndex(1);

        // DNS Type
        JLabel label_3 = new JLabel(Resources.bundle.getString("dnsType"));
        label_3.setHorizontalAlignment(4);
        label_3.setBounds(10, 99, 65, 15);
        settingsPanel.add(label_3);

        // The combo index is stored directly as savedDnsType: IPv4 is 0, IPV6_A6 is 1 and
        // IPV6_AAAA is 2.
        typeBox = new JComboBox(new String[] { "IPv4", "IPV6_A6", "IPV6_AAAA" });
        typeBox.setBounds(85, 96, 98, 21);
        settingsPanel.add(typeBox);
        typeBox.setSelectedIndex(savedDnsType);

        okButton = new JButton(Resources.bundle.getString("ok"));
        okButton.setBounds(36, 182, 81, 23);
        getContentPane().add(okButton);

        cancelButton = new JButton(Resources.bundle.getString("cancel"));
        cancelButton.setBounds(173, 182, 84, 23);
        getContentPane().add(cancelButton);

        cancelButton.addActionListener(this);
        okButton.addActionListener(this);

        addFocusListeners();

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == enableCheck) {
            if (enableCheck.isSelected())
                settingsPanel.setVisible(true);
            else
                settingsPanel.setVisible(false);
        } else if (e.getSource() == okButton) {
            // With the box unchecked nothing is validated and only enableArea is cleared. The
            // stored IP, port, protocol and type are kept for the next opening.
            if (enableCheck.isSelected()) {
                String ip = dnsIpField.getText().trim();
                // An empty entry skips validation and is saved as an empty string.
                if (ip.length() != 0) {
                    if (InputFilters.validate(ip, 1) == false) {
                        // On failure the dialog stays open with focus on the rejected field, and
                        // confirmed is unchanged.
                        InputFilters.showWarning(this,
                                Resources.bundle.getString("dnsIPError"));
                        dnsIpField.requestFocus();
                        return;
                    }
                }
                String port = dnsPortField.getText().trim();
                if (port.length() != 0) {
                    if (InputFilters.validate(port, 2) == false) {
                        InputFilters.showWarning(this,
                                Resources.bundle.getString("dnsPortError"));
                        dnsPortField.requestFocus();
                        return;
                    }
                }
                // Stored only once both entries pass, so a rejected one leaves the saved settings
                // as they were while the dialog stays open.
                enableArea = true;
                savedDnsIp = ip;
                savedDnsPort = port;

                if (protocolBox.getSelectedIndex() == 0)
                    useTcp = false;
                else
                    useTcp = true;

                int index = typeBox.getSelectedIndex();
                if (index == 0)
                    savedDnsType = 0;
                else if (index == 1)
                    savedDnsType = 1;
                else
                    savedDnsType = 2;
            } else
                enableArea = false;

            confirmed = true;
            dispose();
        } else if (e.getSource() == cancelButton) {
            confirmed = false;
            dispose();
        }
    }

    /**
     * Called last in the constructor, once both fields exist.
     */
    public void addFocusListeners() {
        dnsIpField.addFocusListener(this);
        dnsPortField.addFocusListener(this);
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Selecting all the text on focus lets typing replace the old value at once.
        if (e.getSource() == dnsIpField)
            dnsIpField.selectAll();
        else if (e.getSource() == dnsPortField)
            dnsPortField.selectAll();
    }

    /**
     * Nothing happens on focus loss; the fields are checked only when OK is pressed.
     */
    @Override
    public void focusLost(FocusEvent e) {
    }
}
