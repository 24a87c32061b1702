/*
 * Login dialog for the remote service. It prefills the user and password from "key=value" lines in
 * workspace/conf/saas.conf. On OK it saves the user name and runs LicenseChecker.saasLogin on a
 * background thread. A successful login starts the cloud session and closes the dialog, a failed
 * one re-enables the buttons, and Cancel ends the application.
 */
package telleRa;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class LoginDialog extends JDialog implements ActionListener {

	public static final long serialVersionUID = -2587040781018112455L;

	public JButton okButton;
	public JButton cancelButton;
	boolean cancelled = false;

	public JLabel userLabel;
	public JTextField userField;
	
	public JLabel passwordLabel;
	public JTextField passwordField;
	
	String configPath = "workspace/conf/saas.conf";
	public JLabel messageLabel;

	public LoginDialog() {

		setTitle(Resources.bundle.getString("loginSaas"));

		initComponents();
	}

	public void initComponents() {

		String user = "";
		String pass = "";
		
		try {
			// A missing or unreadable file is ignored, and both fields then start empty.
			String conf = new String(ByteFileUtil.readFile(configPath));
			StringTokenizer tok = new StringTokenizer(conf, "\r\n");

			String line = null;
			String lower = null;
			int pos = 0;
			
			while (tok.hasMoreTokens()) {
			
				line = tok.nextToken();
				lower = line.toLowerCase();
				
				// Keys match case-insensitively by prefix, and the value is everything after the
				// first '=', trimmed, so "User = x" gives "x".
				if (lower.startsWith("user")) {
					pos = line.indexOf("=");
					// pos > 0 requires at least one character before the '=', and a line without
					// '=' is skipped.
					if (pos > 0) user = line.substring(pos+1).trim();
				}
				else if (lower.startsWith("password")) {
					pos = line.indexOf("=");
					if (pos > 0) pass = line.substring(pos+1).trim();
				}
			}
		}
		catch (Exception e) {
		}
		
		this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setSize(292, 221);
		// With a null layout, every component is placed by the absolute bounds set below.
		getContentPane().setLayout(null);
		okButton = new JButton(Resources.bundle.getString("ok")); //$NON-NLS-1$
		okButton.addActionListener(this);
		okButton.setBounds(20, 139, 93, 23);
		getContentPane().add(okButton);
		cancelButton = new JButton(Resources.bundle.getString("cancel")); //$NON-NLS-1$
		cancelButton.addActionListener(this);
		cancelButton.setBounds(166, 139, 93, 23);
		getContentPane().add(cancelButton);

		userLabel = new JLabel(Resources.bundle.getString("username")); //$NON-NLS-1$
		userLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		userLabel.setBounds(0, 22, 78, 23);
		getContentPane().add(userLabel);

		userField = new JTextField(user);
		userField.setBounds(92, 22, 155, 23);
		getContentPane().add(userField);

		passwordLabel = new JLabel(Resources.bundle.getString("password")); 
		passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		passwordLabel.setBounds(0, 82, 78, 23);
		getContentPane().add(passwordLabel);

		passwordField = new JTextField(pass);
		passwordField.setColumns(10);
		passwordField.setBounds(94, 82, 155, 23);
		getContentPane().add(passwordField);

		messageLabel = new JLabel("");
		messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		messageLabel.setBounds(0, 5, 527, 15);
		getContentPane().add(messageLabel);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == okButton) {

			messageLabel.setText("");

			StringBuilder conf = new StringBuilder();

			final String user = userField.getText().trim();
			final String password = this.passwordField.getText().trim();

			try {
				// Only a user line is put into conf, so the password is not written by this step.
				conf.append("user=").append(user).append("\r\n");
				ByteFileUtil.writeFile(configPath, conf.toString().getBytes());
			}
			catch (Exception me) {}
			// Both buttons stay disabled while the login thread runs, which blocks a second
			// attempt or a cancel mid-login.
			okButton.setEnabled(false);
			cancelButton.setEnabled(false);

			// The login runs off the event thread so the dialog keeps repainting while it waits
			// for the result.
			new Thread() {
				@Override
				public void run() {
					if (LicenseChecker.saasLogin(user, password)) {
						LicenseChecker.startCloudSession();
						dispose();
					}
					else {
						okButton.setEnabled(true);
						cancelButton.setEnabled(true);
					}
				}
			}.start();
		}
		else if (e.getSource() == cancelButton) {
			// Cancel ends the whole process, not just the dialog.
			cancelled = false;
			System.exit(0);
		}
	}
}
