/*
 * Lets the user pick a log level and a log cache limit, and shows the log service port as a
 * read-only value. The constructor fills the controls from the static fields
 * PortServerThread.counter and PortServerThread.limit. On OK, actionPerformed writes the chosen
 * values back to those fields. The confirmed flag then tells the caller how the dialog was closed.
 */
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
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class LogOptionsDialog extends JDialog implements ActionListener, FocusListener {
	public static final long serialVersionUID = -2487085781015112455L;

	/**
	 * Builds and shows the dialog on the Swing event dispatch thread, so it can be run on its own.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					LogOptionsDialog frame = new LogOptionsDialog();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 是否点击“确定”
	public boolean confirmed = false;
	
	/**
	 * The item index, 0 for "error" up to 3 for "debug", is the value stored in
	 * PortServerThread.counter.
	 */
	JComboBox levelBox;
	
	// 日志缓存条数
	public JTextField limitField;
	
	public JTextField portField;

	public JButton okButton;
	public JButton cancelButton;

	public LogOptionsDialog() {
		setTitle(Resources.bundle.getString("logDialog"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setSize(296, 199);
		setResizable(false);
		
		getContentPane().setLayout(null);
		
		// 日志级别
		JLabel logLevel = new JLabel(Resources.bundle.getString("logLevel"));
		logLevel.setHorizontalAlignment(SwingConstants.RIGHT);
		logLevel.setBounds(0, 10, 160, 15);
		getContentPane().add(logLevel);
		
		levelBox = new JComboBox<>(new String[] { "error", "warn", "info", "debug" });
		levelBox.setBounds(175, 7, 94, 21);
		getContentPane().add(levelBox);
		
		// JComboBox throws IllegalArgumentException if counter is below -1 or at least 4.
		levelBox.setSelectedIndex(PortServerThread.counter);
		
		// 日志缓存条数:
		JLabel logLimit = new JLabel(Resources.bundle.getString("logLimit"));
		logLimit.setHorizontalAlignment(SwingConstants.RIGHT);
		logLimit.setBounds(0, 45, 160, 15);
		getContentPane().add(logLimit);
		
		limitField = new JTextField();
		InputFilters.setDigitField(this, limitField);
		limitField.setBounds(175, 42, 94, 21);
		getContentPane().add(limitField);
		limitField.setText(String.valueOf(PortServerThread.limit));
		
		// 日志服务端口:
		JLabel logPort = new JLabel(Resources.bundle.getString("logPort"));
		logPort.setHorizontalAlignment(SwingConstants.RIGHT);
		logPort.setBounds(0, 80, 160, 15);
		getContentPane().add(logPort);
		
		portField = new JTextField();
		InputFilters.setDigitField(this, portField);
		// The port can only be viewed here, and its value is never read back in actionPerformed.
		portField.setEditable(false);
		portField.setBounds(175, 77, 94, 21);
		getContentPane().add(portField);
		portField.setText(String.valueOf(Resources.unusedInt8));
		
		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.setBounds(33, 127, 81, 23);
		getContentPane().add(okButton);
		
		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.setBounds(175, 127, 84, 23);
		getContentPane().add(cancelButton);
		
		cancelButton.addActionListener(this);
		okButton.addActionListener(this);
		
		bindFocusListeners();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			// The level is stored before the limit is checked, so it is kept even when a bad limit
			// leaves the dialog open.
			PortServerThread.counter = levelBox.getSelectedIndex();
			
			// 日志缓存条数
			String limit = limitField.getText().trim();
			// An empty limit is accepted, but a non-empty one must pass validate(limit, 2);
			// otherwise a warning is shown and the dialog stays open with confirmed unchanged.
			if (limit.length() != 0 && !InputFilters.validate(limit, 2)) {
				InputFilters.showWarning(this, Resources.bundle.getString("logError"));
				limitField.requestFocus();
				return;
			} else {
				// A blank field falls back to 1000.
				if(limit.length() == 0)
					limit = "1000";
				PortServerThread.limit = Integer.valueOf(limit);
			}

			// confirmed becomes true only on this path, after the limit has been stored.
			confirmed = true;
			dispose();
		} else if (e.getSource() == cancelButton) {
			confirmed = false;
			dispose();
		}
	}

	/**
	 * 绑定事件监听
	 */
	public void bindFocusListeners() {
		// Both fields use this dialog's focusGained, so each one selects its whole text when it
		// receives focus.
		limitField.addFocusListener(this);
		portField.addFocusListener(this);
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Selecting all the text lets new typing replace the old value at once.
		if (e.getSource() == limitField) {
			limitField.selectAll();
		} else if (e.getSource() == portField) {
			portField.selectAll();
		}
	}

	/**
	 * Nothing is checked when focus leaves a field; the limit is only validated on OK.
	 */
	@Override
	public void focusLost(FocusEvent e) { }
	
}
