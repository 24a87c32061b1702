/*
 * Small dialog asking for a time in seconds: a text field prefilled with
 * RealtimeChart.defaultTickCount, a fixed "s" unit label, and OK and Cancel buttons. OK sets
 * confirmed and disposes. Cancel or closing the window disposes with confirmed left false. A
 * caller reads confirmed and timeField's text after the dialog closes.
 */
package telleRa;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TimeInputDialog extends JDialog implements ActionListener {
    public static final long serialVersionUID = -2587052681018112455L;
    public JTextField timeField;
    public JButton okButton;
    public JButton cancelButton;
    /**
     * Package-private and false until OK is pressed; nothing resets it to false.
     */
    boolean confirmed;

    public TimeInputDialog() {
        this.setTitle(Resources.bundle.getString("toOnePoints"));
        this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
        this.initComponents();
    }

    public void initComponents() {
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setSize(277, 149);

        // Null layout, so every component is placed by its absolute setBounds inside the fixed 277
        // by 149 window.
        this.getContentPane().setLayout(null);

        JLabel hostField = new JLabel(Resources.bundle.getString("time"));
        hostField.setHorizontalAlignment(JLabel.RIGHT);
        hostField.setBounds(0, 26, 80, 23);
        this.getContentPane().add(hostField);

        this.timeField = new JTextField();
        InputValidator.applyDigitFilter(this, this.timeField);
        this.timeField.setBounds(94, 26, 120, 23);
        // Enter in the field reaches actionPerformed, but matches neither button, so it neither
        // confirms nor closes.
        this.timeField.addActionListener(this);
        this.getContentPane().add(this.timeField);
        this.timeField.setText(String.valueOf(RealtimeChart.defaultTickCount));

        JLabel unit = new JLabel("s");
        unit.setBounds(218, 30, 30, 23);
        this.getContentPane().add(unit);

        this.okButton = new JButton(Resources.bundle.getString("ok"));
        this.okButton.addActionListener(this);
        this.okButton.setBounds(32, 71, 68, 23);
        this.getContentPane().add(this.okButton);

        this.cancelButton = new JButton(Resources.bundle.getString("cancel"));
        this.cancelButton.addActionListener(this);
        this.cancelButton.setBounds(169, 71, 68, 23);
        this.getContentPane().add(this.cancelButton);
    }

    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == this.okButton) {
            this.confirmed = true;
            this.dispose();
        } else if (evt.getSource() == this.cancelButton) {
            this.dispose();
        }
    }
}
