/*
 * Lets the user switch DNS use on or off and enter a server address, port, transport and record
 * type. The chosen values live in static fields, so every new dialog starts from the last accepted
 * settings. The constructor lays out the widgets at fixed positions and prefills them from those
 * fields. actionPerformed shows or hides the settings panel, checks and stores input on OK, or
 * discards it on Cancel. Afterwards, the public accepted flag tells the caller whether OK
 * completed.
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

public class DnsSettingsDialog extends JDialog
  implements ActionListener, FocusListener
{
  public static final long serialVersionUID = -2487085781015112455L;
  /**
   * Stays false when the dialog is closed by Cancel or by the window's close control.
   */
  public boolean accepted = false;
  /**
   * These static settings are shared by all instances, so a value saved by one dialog prefills the
   * next.
   */
  public static boolean dnsEnabled = false;
  public static String dnsIp = null;
  public static String dnsPort = null;
  public static boolean useTcp = false;
  public static int dnsTypeIndex = 0;
  JCheckBox enableCheckBox;
  JPanel dnsPanel;
  public JTextField ipField; public JTextField portField;
  JComboBox protocolBox;
  JComboBox typeBox;
  public JButton okButton;
  public JButton cancelButton;

  public DnsSettingsDialog()
  {
    setTitle(Resources.bundle.getString("dnsServer"));
    setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
    // The value 2 is DISPOSE_ON_CLOSE, so closing the window leaves accepted false and the saved
    // settings unchanged.
    setDefaultCloseOperation(2);
    setSize(435, 251);
    setResizable(false);
    getContentPane().setLayout(null);

    this.enableCheckBox = new JCheckBox(Resources.bundle.getString("enableDNS"));
    this.enableCheckBox.setBounds(10, 6, 103, 23);
    this.enableCheckBox.addActionListener(this);
    getContentPane().add(this.enableCheckBox);

    this.dnsPanel = new JPanel();
    this.dnsPanel.setBorder(new LineBorder(Color.LIGHT_GRAY));
    this.dnsPanel.setBounds(26, 35, 393, 131);
    this.dnsPanel.setLayout(null);
    getContentPane().add(this.dnsPanel);
    // The settings panel is visible only when DNS was enabled at the last accepted OK, matching
    // the checkbox state.
    if (dnsEnabled) {
      this.enableCheckBox.setSelected(true);
      this.dnsPanel.setVisible(true);
    } else {
      this.dnsPanel.setVisible(false);
    }

    JLabel dnsIpLabel = new JLabel(Resources.bundle.getString("dnsIP"));
    dnsIpLabel.setHorizontalAlignment(4);
    dnsIpLabel.setBounds(10, 19, 65, 15);
    this.dnsPanel.add(dnsIpLabel);

    this.ipField = new JTextField();
    InputValidator.applyIpFilter(this, this.ipField);
    this.ipField.setBounds(85, 16, 292, 21);
    this.dnsPanel.add(this.ipField);
    if (dnsIp != null) {
      this.ipField.setText(dnsIp);
    }

    JLabel dnsPortLabel = new JLabel(Resources.bundle.getString("dnsPort"));
    dnsPortLabel.setHorizontalAlignment(4);
    dnsPortLabel.setBounds(0, 59, 75, 15);
    this.dnsPanel.add(dnsPortLabel);

    this.portField = new JTextField();
    InputValidator.applyDigitFilter(this, this.portField);
    this.portField.setBounds(85, 56, 98, 21);
    this.dnsPanel.add(this.portField);
    // The port 53 default applies only while no port has been saved. An empty saved port is
    // non-null, so the field then opens empty.
    if (dnsPort != null) this.portField.setText(dnsPort);
    else {
      this.portField.setText("53");
    }

    JLabel overLabel = new JLabel(Resources.bundle.getString("over"));
    overLabel.setHorizontalAlignment(4);
    overLabel.setBounds(198, 59, 81, 15);
    this.dnsPanel.add(overLabel);

    this.protocolBox = new JComboBox(new String[] { "UDP", "TCP" });
    this.protocolBox.setBounds(289, 56, 88, 21);
    this.dnsPanel.add(this.protocolBox);
    // Index 0 is UDP, the combo box's initial selection, so only the TCP case needs setting.
    if (useTcp) {
      this.protocolBox.setSelectedIndex(1);
    }

    JLabel dnsTypeLabel = new JLabel(Resources.bundle.getString("dnsType"));
    dnsTypeLabel.setHorizontalAlignment(4);
    dnsTypeLabel.setBounds(10, 99, 65, 15);
    this.dnsPanel.add(dnsTypeLabel);

    this.typeBox = new JComboBox(new String[] { "IPv4", "IPV6_A6", "IPV6_AAAA" });
    this.typeBox.setBounds(85, 96, 98, 21);
    this.dnsPanel.add(this.typeBox);
    // The saved index is applied unchecked. The OK handler only ever stores 0, 1 or 2, which
    // matches the three entries.
    this.typeBox.setSelectedIndex(dnsTypeIndex);

    this.okButton = new JButton(Resources.bundle.getString("ok"));
    this.okButton.setBounds(36, 182, 81, 23);
    getContentPane().add(this.okButton);

    this.cancelButton = new JButton(Resources.bundle.getString("cancel"));
    this.cancelButton.setBounds(173, 182, 84, 23);
    getContentPane().add(this.cancelButton);

    this.cancelButton.addActionListener(this);
    this.okButton.addActionListener(this);

    addFocusListeners();
  }

  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == this.enableCheckBox) {
      if (this.enableCheckBox.isSelected()) {
        this.dnsPanel.setVisible(true);
      } else {
        this.dnsPanel.setVisible(false);
      }
    }
    else if (e.getSource() == this.okButton) {
      // With the box unchecked, no field is checked or stored.
      if (this.enableCheckBox.isSelected()) {
        String string1 = this.ipField.getText().trim();
        // An empty address passes and is saved as an empty string. Only non-empty text is
        // validated.
        if ((string1.length() != 0) && !InputValidator.isValid(string1, 1)) {
          InputValidator.showWarning(this, Resources.bundle.getString("dnsIPError"));
          this.ipField.requestFocus();
          return;
        }

        String string2 = this.portField.getText().trim();
        // An empty port also passes. It is stored as "", so the next dialog shows an empty field
        // instead of 53.
        if ((string2.length() == 0) || (InputValidator.isValid(string2, 2))) {
          dnsPort = string2;
        } else {
          InputValidator.showWarning(this, Resources.bundle.getString("dnsPortError"));
          this.portField.requestFocus();
          return;
        }
        // Stored only once both entries pass, so a rejected one leaves the saved settings as
        // they were while the dialog stays open.
        dnsEnabled = true;
        dnsIp = string1;

        if (this.protocolBox.getSelectedIndex() == 0) {
          useTcp = false;
        } else {
          useTcp = true;
        }

        // Index 0 stays 0 and index 1 stays 1. Any other value becomes 2, including -1 when
        // nothing is selected.
        int i = this.typeBox.getSelectedIndex();
        if (i == 0) {
          dnsTypeIndex = 0;
        } else if (i == 1) {
          dnsTypeIndex = 1;
        } else {
          dnsTypeIndex = 2;
        }
      } else {
        // Only the flag is cleared. Address, port, protocol and type keep their old values, so
        // re-enabling later shows them again.
        dnsEnabled = false;
      }

      this.accepted = true;
      dispose(); } else {
      if (e.getSource() == this.cancelButton) {
        this.accepted = false;
        dispose();
      }
    }
  }

  public void addFocusListeners()
  {
    this.ipField.addFocusListener(this);
    this.portField.addFocusListener(this);
  }

  /**
   * Selecting the whole text on focus lets typing replace an entry, including after a failed check
   * moves focus back to that field.
   */
  public void focusGained(FocusEvent e) {
    if (e.getSource() == this.ipField) {
      this.ipField.selectAll();
    }
    else if (e.getSource() == this.portField)
      this.portField.selectAll();
  }

  public void focusLost(FocusEvent e)
  {
  }
}
