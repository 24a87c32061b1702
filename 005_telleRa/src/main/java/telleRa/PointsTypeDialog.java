package telleRa;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.tree.TreePath;

public class PointsTypeDialog extends JDialog implements ActionListener {
	public static final long serialVersionUID = -2587052681018152455L;

	public JComboBox typeCombo;

	public JButton okButton;

	public JButton cancelButton;

	public boolean confirmed = false;

	public PointsTypeDialog(TreePath[] pathes) {
		this.setTitle(Resources.bundle.getString("onePointsType"));
		// set dialog's icon
		this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		this.init(pathes);
	}

	public void init(TreePath[] pathes) {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setSize(277, 149);
		getContentPane().setLayout(null);

		JLabel typeLabel = new JLabel(Resources.bundle.getString("type"));
		typeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		typeLabel.setBounds(0, 26, 80, 23);
		getContentPane().add(typeLabel);

		typeCombo = new JComboBox(new String[] { Resources.bundle.getString("ave"), Resources.bundle.getString("max"), Resources.bundle.getString("min") });
		typeCombo.setBounds(94, 26, 120, 23);
		typeCombo.addActionListener(this);
		getContentPane().add(typeCombo);

		// Preselects only when exactly one node is chosen. Its level must be 0, 1 or 2, matching the
		// ave, max, min order, or setSelectedIndex throws. With several nodes the first item stays
		// selected.
		if (pathes.length == 1) {
			// The cast throws ClassCastException unless the last path component is a
			// ResourceNode.
			int type = ((ResourceNode) pathes[0].getLastPathComponent()).level;
			typeCombo.setSelectedIndex(type);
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
		if (e.getSource() == okButton) {
			// confirmed is set only here, so Cancel or closing the window leaves it false.
			confirmed = true;
			this.dispose();
		} else if (e.getSource() == cancelButton) {
			this.dispose();
		}
	}
}
