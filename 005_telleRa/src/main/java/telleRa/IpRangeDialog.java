/*
 * A fixed-layout dialog that edits one start/end IP pair, held as a String[] at a given position
 * in a shared list. The constructor reads that row and fills both fields from it. OK checks both
 * addresses, writes them back into the same array and sets confirmed, while Cancel only clears
 * confirmed. Both buttons close the dialog, so a caller reads confirmed after it closes to learn
 * whether the row changed.
 */
package telleRa;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * IP配置和编辑界面
 *
 */
public class IpRangeDialog extends JDialog implements ActionListener, FocusListener {
	public static final long serialVersionUID = -2487040781008112455L;
	boolean readOnly = false;
	public JTextField startField, endField;
	public JButton okButton, cancelButton;
	int index = -1;
	/**
	 * Stays false unless OK passes validation, so closing by the window button also counts as not
	 * confirmed.
	 */
	boolean confirmed = false;
	ArrayList<String[]> rows;
	String[] current;

	public IpRangeDialog(ArrayList<String[]> rows, int index, boolean isAdd, boolean readOnly) {
		this.rows = rows;
		this.readOnly = readOnly;
		setTitle(isAdd ? Resources.bundle.getString("addIP") : Resources.bundle.getString("editIP"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(325, 226);
		getContentPane().setLayout(null);

		this.index = index;
		// index must name an existing row, because it is read here before any check. This same
		// array is later overwritten in place by OK.
		this.current = rows.get(index);

		JLabel startIpLabel = new JLabel(Resources.bundle.getString("startIP"));
		startIpLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		startIpLabel.setBounds(10, 35, 68, 23);
		getContentPane().add(startIpLabel);

		startField = new JTextField();
		InputFilters.setIpField(this, startField);
		startField.setBounds(92, 35, 203, 23);
		startField.addFocusListener(this);
		getContentPane().add(startField);
		if (index > -1) {
			startField.setText(current[0]);
		}

		JLabel endIpLabel = new JLabel(Resources.bundle.getString("endIP"));
		endIpLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		endIpLabel.setBounds(10, 94, 68, 23);
		getContentPane().add(endIpLabel);

		endField = new JTextField();
		InputFilters.setIpField(this, endField);
		endField.setBounds(92, 93, 203, 25);
		endField.addFocusListener(this);
		getContentPane().add(endField);
		if (index > -1) {
			endField.setText(current[1]);
		}

		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(37, 159, 93, 23);
		getContentPane().add(okButton);
		// Read-only mode only disables OK. Text can still be typed but never saved, and Cancel
		// still closes the dialog.
		if(readOnly) {
			okButton.setEnabled(false);
		}

		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		cancelButton.setBounds(176, 159, 93, 23);
		getContentPane().add(cancelButton);

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			String start = startField.getText().trim();
			// The start address must pass the IPv6 or the IPv4 check. On failure the dialog stays
			// open with focus back on the start field.
			if (!ByteFileUtil.isIpv6(start) && !ByteFileUtil.isIpv4(start)) {
				showWarning("Start IP error");
				startField.requestFocus();
				return;
			}
			String end = endField.getText().trim();
			if (end.length() == 0) {
				end = start;
			} else if (!ByteFileUtil.isIpv6(end) && !ByteFileUtil.isIpv4(end)) {
				showWarning("End Ip error");
				endField.requestFocus();
				return;
			}
			// current is the very array held in rows, so these writes already change the list; set
			// only stores it at the same index again.
			current[0] = start;
			current[1] = end;
			rows.set(index, current);
			confirmed = true;
			dispose();
		} else if (e.getSource() == cancelButton) {
			confirmed = false;
			dispose();
		}
	}

	public void showWarning(String info) {
		JOptionPane.showMessageDialog(this, info, "Warnnig", JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Selecting all on focus lets a typed address replace the old text at once.
		if (e.getSource() == startField) {
			startField.selectAll();
		} else if (e.getSource() == endField) {
			endField.selectAll();
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
	}
}
