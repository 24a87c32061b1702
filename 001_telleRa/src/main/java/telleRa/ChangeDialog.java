/*
 * Prompts for one integer value in a dialog with OK and Cancel buttons, both handled by the
 * dialog's own actionPerformed. The confirmed flag ends true only when OK is pressed and the
 * trimmed text parses as an Integer, after which the dialog disposes itself. Cancel or closing the
 * window leaves it false.
 */
package telleRa;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ChangeDialog extends JDialog implements ActionListener {
	public static final long serialVersionUID = -2687052481008112455L;
	public JTextField valueField = null;
	public JButton okButton, cancelButton;
	/**
	 * Starts false, so closing the dialog with the window's close button reports it as not
	 * confirmed.
	 */
	boolean confirmed = false;

	public ChangeDialog(String oprType) {
		super();
		this.setTitle(Resources.bundle.getString("changeTitle"));
		this.setIconImage(Toolkit.getDefaultToolkit().createImage(
				"resources/controller.png"));
		this.initComponents(oprType);
	}

	public void initComponents(String oprType) {
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setSize(231, 149);
		// With no layout manager, every component below is placed only by its setBounds call.
		this.getContentPane().setLayout(null);

		JLabel jlabel1 = new JLabel(Resources.bundle.getString("changeLabel"));
		jlabel1.setHorizontalAlignment(SwingConstants.RIGHT);
		jlabel1.setBounds(0, 26, 80, 23);
		this.getContentPane().add(jlabel1);
		valueField = new JTextField();
		valueField.setBounds(94, 26, 112, 23);
		this.getContentPane().add(valueField);
		// Same default that actionPerformed restores after rejected input.
		valueField.setText("10");

		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(32, 71, 68, 23);
		this.getContentPane().add(okButton);

		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		cancelButton.setBounds(126, 71, 68, 23);
		this.getContentPane().add(cancelButton);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			confirmed = true;
			// Blank text clears confirmed, but Integer.valueOf("") then throws too, so empty input
			// also takes the reset branch and the dialog stays open.
			if (valueField.getText().trim().length() == 0)
				confirmed = false;
			// non-numeric input resets the field and keeps the dialog open
			try {
				Integer.valueOf(valueField.getText().trim());
			} catch (Exception ex) {
				valueField.setText("10");
				return;
			}
			// Reached only after a successful parse, e.g. "25", so confirmed is true here and the
			// dialog closes.
			if (confirmed)
				this.dispose();
		} else if (e.getSource() == cancelButton) {
			confirmed = false;
			this.dispose();
		}
	}
}
