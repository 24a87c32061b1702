/*
 * Dialog that edits two settings held in static fields, so values persist across dialog instances:
 * a socket reuse choice index and a summary interval. The constructor loads the controls from
 * these fields. OK writes them back and sets confirmed, Cancel clears confirmed, and both dispose
 * the dialog. Closing from the window frame leaves confirmed unchanged.
 */
package telleRa;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class SettingDialog extends JDialog implements ActionListener {
	public static final long serialVersionUID = -2487085781015112655L;
	public boolean confirmed = false;
	JComboBox reuseSocketBox;
	public JButton okButton;
	public JButton cancelButton;
	
	/**
	 * Index into the auto, disable and enable choices, in that order.
	 */
	public static int reuseSocketIndex = 0;
	public static int summaryInterval = 5;
	public JTextField summaryField;
	public JLabel timeUnitLabel;
	
	public SettingDialog() {
		
		setTitle(Resources.bundle.getString("setting"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(296, 220);
		setResizable(false);
		getContentPane().setLayout(null);
		
		JLabel lblNewLabel_1 = new JLabel(Resources.bundle.getString("reuseSocket"));
		lblNewLabel_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLabel_1.setBounds(0, 10, 160, 15);
		getContentPane().add(lblNewLabel_1);
		
		reuseSocketBox = new JComboBox(new String[]{Resources.bundle.getString("auto"), Resources.bundle.getString("disable"), Resources.bundle.getString("enable")});
		reuseSocketBox.setBounds(175, 7, 94, 21);
		getContentPane().add(reuseSocketBox);
		// Set before the listener is attached, so loading the saved index fires no action.
		reuseSocketBox.setSelectedIndex(reuseSocketIndex);
		reuseSocketBox.addActionListener(this);
				
		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.setBounds(31, 155, 81, 23);
		getContentPane().add(okButton);
		
		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.setBounds(173, 155, 84, 23);
		getContentPane().add(cancelButton);
		
		JLabel lblNewLabel = new JLabel(Resources.bundle.getString("scripterSummary"));
		lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLabel.setBounds(0, 45, 160, 15);
		getContentPane().add(lblNewLabel);
		
		summaryField = new JTextField();
		summaryField.setBounds(175, 39, 55, 21);
		getContentPane().add(summaryField);
		summaryField.setColumns(5);
		summaryField.setText(String.valueOf(summaryInterval));
		
		timeUnitLabel = new JLabel(Resources.bundle.getString("timeUnit"));
		timeUnitLabel.setBounds(236, 45, 54, 15);
		getContentPane().add(timeUnitLabel);
		
		cancelButton.addActionListener(this);
		okButton.addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			reuseSocketIndex = reuseSocketBox.getSelectedIndex();
			
			try{
				// An empty or unparsable entry falls back to 5. For example, "abc" gives 5, while
				// "0" or a negative number is kept as entered.
				summaryInterval = Integer.valueOf(summaryField.getText().trim());						
			} catch(Exception ie){
				summaryInterval = 5;				
			}
						
			confirmed = true;
			dispose();
		}
		else if (e.getSource() == cancelButton) {
			confirmed = false;
			dispose();
		}
	}	
}
