/*
 * A fixed-layout dialog that asks for a name. Both buttons dispose it, and confirmed records
 * whether OK was pressed with a non-empty nameField.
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

public class RenameDialog extends JDialog implements ActionListener {

	public static final long serialVersionUID = -2587052681008112455L;

	public JTextField nameField;

	public JButton okButton, cancelButton;

	/**
	 * Becomes true only when OK is pressed with non-empty text. Cancel, or closing the window,
	 * leaves it false.
	 */
	boolean confirmed = false;

	public RenameDialog(int func, int kind) {
        setTitle(Resources.bundle.getString("rename"));
        setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
        initLayout();
        
	}

	public void initLayout() {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(277, 149);
		// With a null layout every component sits at the absolute bounds set below, so resizing
		// the dialog does not move them.
		getContentPane().setLayout(null);

		JLabel nameLabel = new JLabel(Resources.bundle.getString("name"));
		nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		nameLabel.setBounds(0, 26, 80, 23);
		getContentPane().add(nameLabel);
		nameField = new JTextField();
		nameField.setBounds(94, 26, 165, 23);
		getContentPane().add(nameField);

		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(32, 71, 68, 23);
		getContentPane().add(okButton);
		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		cancelButton.setBounds(169, 71, 68, 23);
		getContentPane().add(cancelButton);
	}


	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == okButton) {
			// OK with an empty field still closes the dialog but counts as not confirmed. A name
			// made only of spaces has length above zero, so it is confirmed.
			if (nameField.getText().length() == 0)
				confirmed = false;
			else
				confirmed = true;
			this.dispose();
		} else if (event.getSource() == cancelButton) {
			confirmed = false;
			this.dispose();
		}
	}
}
