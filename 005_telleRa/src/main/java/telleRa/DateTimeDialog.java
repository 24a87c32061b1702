package telleRa;

import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Picks a date and time as "yyyy-MM-dd HH:mm:ss". newTime stays null unless OK is pressed.
 */
public class DateTimeDialog extends JDialog implements ActionListener {
	public static final long serialVersionUID = -2487040781007112456L;
	public String newTime = null;
	JSpinner timeSpinner;
	JButton okButton, cancelButton;
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * An unparsable time starts the picker at the current time.
	 */
	public DateTimeDialog(String title, String time, Window owner) {
		super(owner, title);
		Date date = new Date();
		try {
			date = format.parse(time);
		} catch (Exception ex) {
		}
		getContentPane().setLayout(new FlowLayout());
		timeSpinner = new JSpinner(new SpinnerDateModel(date, null, null, java.util.Calendar.SECOND));
		timeSpinner.setEditor(new JSpinner.DateEditor(timeSpinner, format.toPattern()));
		getContentPane().add(timeSpinner);
		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		getContentPane().add(okButton);
		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		getContentPane().add(cancelButton);
		pack();
		if (owner != null)
			setLocationRelativeTo(owner);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton)
			newTime = format.format((Date) timeSpinner.getValue());
		dispose();
	}
}
