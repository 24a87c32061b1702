/*
 * Shows a dialog for entering a new caps value: a text field prefilled with the current value,
 * plus OK and Cancel buttons. After the dialog is disposed, confirmed is true only if OK was
 * pressed with a non-empty field.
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

public class ChangeCapsDialog extends JDialog implements ActionListener {

	public static final long serialVersionUID = -2687052481008112455L;
	public JTextField textField;
	public JButton okButton;
	public JButton cancelButton;
	/**
	 * Starts false. Closing with the window's close button disposes the dialog without changing it.
	 */
	boolean confirmed = false;

	public ChangeCapsDialog(String caps) {
		setTitle("Change Caps");
		this.setIconImage(Toolkit.getDefaultToolkit().createImage(
				"resources/controller.png"));
		init(caps);
	}

	public void init(String caps) {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(231, 149);
		// With a null layout, every component is placed by the absolute setBounds values below.
		getContentPane().setLayout(null);

		JLabel label = new JLabel("New Caps:");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setBounds(0, 26, 80, 23);
		this.getContentPane().add(label);

		textField = new JTextField();
		// The input filter is installed before the initial text is set.
		InputFilters.setDigitField(this, textField);
		textField.setBounds(94, 26, 112, 23);
		getContentPane().add(textField);
		textField.setText(caps);

		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(32, 71, 68, 23);
		getContentPane().add(okButton);

		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		cancelButton.setBounds(126, 71, 68, 23);
		getContentPane().add(cancelButton);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == okButton) {
			confirmed = true;
			// An empty field counts as not confirmed, even though OK still closes the dialog.
			if (textField.getText().length() == 0) {
				confirmed = false;
			}
			dispose();
		} else if (evt.getSource() == cancelButton) {
			// Cancel resets confirmed explicitly, so a value left from an earlier OK on this
			// instance does not survive.
			confirmed = false;
			dispose();
		}
	}
}
