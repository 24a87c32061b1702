package telleRa;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Dialog that edits log settings held in static fields of PortListener. fanhui is true only
 * after OK has been accepted.
 */
public class LogSettingsDialog extends JDialog implements ActionListener, FocusListener {

	public static final long serialVersionUID = -2487085781015112455L;
	public boolean fanhui = false;
	JComboBox logLevelBox;
	JComboBox printIpBox;
	public JTextField logLimitField, portField;
	public JButton okButton, cancelButton;
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					LogSettingsDialog frame = new LogSettingsDialog();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the dialog.
	 */
	public LogSettingsDialog() {
		setTitle(Resources.bundle.getString("logDialog"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(296, 220);
		setResizable(false);
		getContentPane().setLayout(null);
		
		JLabel label1 = new JLabel(Resources.bundle.getString("logLevel"));
		label1.setHorizontalAlignment(SwingConstants.RIGHT);
		label1.setBounds(0, 10, 160, 15);
		label1.setToolTipText(Resources.bundle.getString("logTips"));
		getContentPane().add(label1);
		
		// The order of these entries is the stored level index. Reordering them changes what the
		// saved index means.
		logLevelBox = new JComboBox(new String[]{Resources.bundle.getString("errorLog"), Resources.bundle.getString("debugLog"), Resources.bundle.getString("notPrint"), Resources.bundle.getString("errorSimple")});
		logLevelBox.setToolTipText(Resources.bundle.getString("logTips"));
		logLevelBox.setBounds(175, 7, 94, 21);
		getContentPane().add(logLevelBox);
		// The current level index preselects the matching entry.
		logLevelBox.setSelectedIndex(PortListener.attempts);
		logLevelBox.addActionListener(this);
		
		JLabel label2 = new JLabel(Resources.bundle.getString("logLimit"));
		label2.setHorizontalAlignment(SwingConstants.RIGHT);
		label2.setBounds(0, 45, 160, 15);
		getContentPane().add(label2);
		
		logLimitField = new JTextField();
		InputValidator.applyDigitFilter(this, logLimitField);
		logLimitField.setBounds(175, 42, 94, 21);
		getContentPane().add(logLimitField);
		logLimitField.setText(String.valueOf(PortListener.port));
		
		JLabel portlabel = new JLabel(Resources.bundle.getString("logPort"));
		portlabel.setHorizontalAlignment(SwingConstants.RIGHT);
		portlabel.setBounds(0, 80, 160, 15);
		getContentPane().add(portlabel);
		
		portField = new JTextField();
		InputValidator.applyDigitFilter(this, portField);
		// The port is shown for information only and cannot be edited here.
		portField.setEditable(false);
		portField.setBounds(175, 77, 94, 21);
		getContentPane().add(portField);
		portField.setText(String.valueOf(Resources.unusedInt8));
		
		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.setBounds(31, 155, 81, 23);
		getContentPane().add(okButton);
		
		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.setBounds(173, 155, 84, 23);
		getContentPane().add(cancelButton);
		
		JLabel ipLabel = new JLabel(Resources.bundle.getString("print")+" IP");
		ipLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		ipLabel.setBounds(0, 116, 160, 15);
		getContentPane().add(ipLabel);
		
		printIpBox = new JComboBox(new String[]{"No","Yes"});
		printIpBox.setBounds(175, 113, 94, 21);
		getContentPane().add(printIpBox);
		
		if(PortListener.closed)
			printIpBox.setSelectedIndex(1);
		
		cancelButton.addActionListener(this);
		okButton.addActionListener(this);
		addFocusListeners();
	}
	
	public void actionPerformed(ActionEvent e){
		if(e.getSource() == okButton){
			// The level is stored before the limit is checked, so a rejected limit leaves the new
			// level in place while the dialog stays open.
			PortListener.attempts = logLevelBox.getSelectedIndex();
			
			String limit = logLimitField.getText().trim();
			if(limit.length() != 0) {
				if(!InputValidator.isValid(limit, 2)) {
					InputValidator.showWarning(this, Resources.bundle.getString("logError"));
					logLimitField.requestFocus();
					return;
				}
			}
			// A blank limit falls back to 1000. A non-blank one is parsed only after it passes the
			// check above.
			if(limit.length() == 0)
				limit = "1000";
			PortListener.port = Integer.valueOf(limit);
			
			PortListener.closed = (printIpBox.getSelectedIndex() == 1);
			
			fanhui = true;
			this.dispose();
		}else if(e.getSource() == cancelButton){
			fanhui = false;
			this.dispose();
		} else if(e.getSource() == logLevelBox && logLevelBox.getSelectedIndex()==1) {
			// Picking the second entry shows a warning each time it is selected. The selection
			// itself is kept.
			JOptionPane.showConfirmDialog(this, Resources.bundle.getString("printUserLogDes"), "Warnnig", JOptionPane.DEFAULT_OPTION);
		}
	}
	
	@Override
	public void focusGained(FocusEvent e) {
		// Selecting all text on focus lets the user type over the old value.
		if(e.getSource() == logLimitField) 
			logLimitField.selectAll();
		else if(e.getSource() == portField)
			portField.selectAll();
	}

	@Override
	public void focusLost(FocusEvent e) {
	}

	public void addFocusListeners() {
		logLimitField.addFocusListener(this);
		portField.addFocusListener(this);
	}

}
