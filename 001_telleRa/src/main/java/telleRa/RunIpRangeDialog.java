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
 * Edits one start/end pair of ranges in place, using absolute positions on a fixed 325x226 window.
 */
public class RunIpRangeDialog extends JDialog implements ActionListener, FocusListener
{
	public static final long serialVersionUID = -2487040781008112455L;

	public JTextField startField;
	public JTextField endField;
	public JButton okButton, cancelButton;
	
	int index = -1;
	boolean confirmed = false;
	
	ArrayList<String[]> ranges;
	String[] current;
	boolean readOnly = false;
	
	/**
	 * index must be a valid position in ranges, because its entry is read unconditionally.
	 * readOnly leaves only cancel usable.
	 */
	public RunIpRangeDialog(ArrayList<String[]> ranges, int index, boolean adding, boolean readOnly) {
		this.ranges = ranges;
		this.readOnly = readOnly;
		
		setTitle(adding ? Resources.bundle.getString("addIP") : Resources.bundle.getString("editIP"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		setSize(325, 226);
		getContentPane().setLayout(null);
		
		this.index = index;
		// current is the list's own array; actionPerformed writes to it only once both
		// addresses pass.
		this.current = ranges.get(index);
		
		
		JLabel lblStartIp = new JLabel(Resources.bundle.getString("startIP"));
		lblStartIp.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStartIp.setBounds(10, 35, 68, 23);
		getContentPane().add(lblStartIp);

		
		startField = new JTextField();
		InputValidator.applyIpFilter(this, startField);
		startField.setBounds(92, 35, 203, 23);
		startField.addFocusListener(this);
		getContentPane().add(startField);

		
		
		if (index > -1)
			startField.setText(current[0]);

		JLabel lblStopIp = new JLabel(Resources.bundle.getString("endIP"));
		lblStopIp.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStopIp.setBounds(10, 94, 68, 23);
		getContentPane().add(lblStopIp);

		
		endField = new JTextField();
		InputValidator.applyIpFilter(this, endField);
		endField.setBounds(92, 93, 203, 25);
		endField.addFocusListener(this);
		getContentPane().add(endField);
		if (index > -1)
			endField.setText(current[1]);
		

		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(37, 159, 93, 23);
		getContentPane().add(okButton);

		if (readOnly)
		    okButton.setEnabled(false);

		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		cancelButton.setBounds(176, 159, 93, 23);
		getContentPane().add(cancelButton);
		
		
	}
    
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == okButton) {
			String start = startField.getText().trim();
			
			// Either check passing is enough to accept the address.
			if (!ByteFileUtil.isIpv6(start) && !ByteFileUtil.isIpv4(start)) {
				showWarning("Start IP error");
				startField.requestFocus();
				return;
			}

			String end = endField.getText().trim();
			
			// an empty end address means a single-address range
			if (end.length() == 0) {
			    end = start;
			} else if (!ByteFileUtil.isIpv6(end) && !ByteFileUtil.isIpv4(end)){
				showWarning("End Ip error");
				endField.requestFocus();
				return;
			}
			
			// confirmed is true only after both addresses pass the checks; cancel and window close
			// leave it false.
			current[0] = start;
			current[1] = end;
			ranges.set(index, current);
			confirmed = true;
			this.dispose();
		} else if (event.getSource() == cancelButton) {
			confirmed = false;
			this.dispose();
		} 
	}
	
	
	public void showWarning(String msg) {
		JOptionPane.showMessageDialog(this, msg, "Warnnig",
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Selecting all on focus lets typing replace the old address instead of appending to it.
	 */
	public void focusGained(FocusEvent event) {
		if (event.getSource() == startField)
			startField.selectAll();
		else if (event.getSource() == endField)
			endField.selectAll();
	}

	public void focusLost(FocusEvent event) {
		
	}
	
}
