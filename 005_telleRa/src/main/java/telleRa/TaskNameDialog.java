/*
 * Small dialog asking for a task name, titled for a new task, a rename, or the case set up by the
 * no-argument constructor. init lays out a label, a text field and OK/Cancel buttons at fixed
 * positions. Enter in the field counts as OK, and confirmed tells the caller which way the dialog
 * closed; closing it with the window's close box leaves confirmed false. Resources.bundle must
 * already be loaded, as every title and label comes from it.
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

public class TaskNameDialog extends JDialog implements ActionListener {
	public static final long serialVersionUID = -2587052681008112455L;

	public JTextField nameField;

	public JButton okButton, cancelButton;

	boolean confirmed = false;

	public TaskNameDialog(String name) {
		// A null name means a new task; otherwise the rename title is used and the field is
		// prefilled.
		if (name == null) {
			setTitle(Resources.bundle.getString("newTask"));
		} else {
			setTitle(Resources.bundle.getString("renameTask"));
		}
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		init(name);
	}

	public TaskNameDialog() {
		setTitle(Resources.bundle.getString("sameAsDes"));
		init(null);
	}

	public void init(String name) {
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setSize(277, 149);
		// A null layout is what makes the setBounds positions below take effect.
		getContentPane().setLayout(null);

		JLabel lblNewLabel = new JLabel(Resources.bundle.getString("name"));
		lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLabel.setBounds(0, 26, 80, 23);
		getContentPane().add(lblNewLabel);

		nameField = new JTextField();
		nameField.setBounds(94, 26, 165, 23);
		nameField.addActionListener(this);
		getContentPane().add(nameField);
		if (name != null) {
			this.nameField.setText(name);
		}

		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(32, 71, 68, 23);
		getContentPane().add(okButton);

		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		cancelButton.setBounds(169, 71, 68, 23);
		getContentPane().add(cancelButton);
	}

	public void actionPerformed(ActionEvent e) {
		// A text field fires an action when Enter is pressed, so Enter confirms like the OK
		// button.
		if (e.getSource() == okButton || e.getSource() == nameField) {
			this.confirmed = true;
			dispose();
		} else if (e.getSource() == cancelButton) {
			this.confirmed = false;
			dispose();
		}
	}
}
