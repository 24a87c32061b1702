package telleRa;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Mail of the end-of-run report: whether it is sent, to whom, from whom and over which SMTP server.
 * The settings are static and saved with the plan; OK stores the fields and sets modified when a
 * value changed.
 */
public class MailSettingsDialog extends JDialog implements ActionListener {
	public static final long serialVersionUID = -2487040781006112457L;

	public boolean modified = false;
	/** Send the report when a run ends. */
	public static boolean enabled = false;
	/** Recipients, separated by ',' or ';'. */
	public static String recipients = null;
	public static String sender = null;
	public static String user = null;
	public static String password = null;
	public static String host = null;
	public static String port = "25";
	/** The server asks for user and password. */
	public static boolean auth = false;

	JCheckBox enabledCheck;
	JTextField recipientsField;
	JTextField senderField;
	JTextField hostField;
	JTextField portField;
	JCheckBox authCheck;
	JTextField userField;
	JPasswordField passwordField;
	JButton okButton;
	JButton cancelButton;

	public MailSettingsDialog() {
		setTitle(Resources.bundle.getString("mail"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout(0, 5));

		JPanel fields = new JPanel(new GridLayout(8, 2, 5, 5));
		enabledCheck = new JCheckBox(Resources.bundle.getString("mail"), enabled);
		fields.add(enabledCheck);
		fields.add(new JLabel());
		recipientsField = addField(fields, "To", recipients);
		senderField = addField(fields, "From", sender);
		hostField = addField(fields, "SMTP", host);
		portField = addField(fields, Resources.bundle.getString("port"), port);
		InputValidator.applyDigitFilter(this, portField);
		// the filter brings a new, empty document: the saved port goes in after it
		portField.setText(port == null ? "" : port);
		authCheck = new JCheckBox("auth", auth);
		fields.add(authCheck);
		fields.add(new JLabel());
		userField = addField(fields, Resources.bundle.getString("user"), user);
		fields.add(new JLabel(Resources.bundle.getString("password")));
		passwordField = new JPasswordField(password == null ? "" : password);
		fields.add(passwordField);
		getContentPane().add(fields, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		buttons.add(okButton);
		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		buttons.add(cancelButton);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	JTextField addField(JPanel panel, String label, String value) {
		panel.add(new JLabel(label));
		JTextField field = new JTextField(value == null ? "" : value, 24);
		panel.add(field);
		return field;
	}

	/** Blank text is stored as null, as the plan reader does. */
	static String text(JTextField field) {
		String s = field.getText().trim();
		return s.length() == 0 ? null : s;
	}

	static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			String newPassword = new String(passwordField.getPassword());
			if (newPassword.length() == 0)
				newPassword = null;
			modified = enabled != enabledCheck.isSelected() || auth != authCheck.isSelected()
					|| !same(recipients, text(recipientsField)) || !same(sender, text(senderField))
					|| !same(host, text(hostField)) || !same(port, text(portField))
					|| !same(user, text(userField)) || !same(password, newPassword);
			enabled = enabledCheck.isSelected();
			auth = authCheck.isSelected();
			recipients = text(recipientsField);
			sender = text(senderField);
			host = text(hostField);
			port = text(portField);
			user = text(userField);
			password = newPassword;
		}
		dispose();
	}
}
