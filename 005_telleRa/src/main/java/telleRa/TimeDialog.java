/*
 * A fixed-layout dialog for entering a time in seconds. The field is prefilled with
 * RealtimeChart.defaultTickCount and goes through InputFilters.setDigitField. confirmed tells
 * whether OK was pressed, and both buttons dispose the dialog.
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

public class TimeDialog extends JDialog implements ActionListener {

	public static final long serialVersionUID = -2587052681018112455L;

	public JTextField timeField;

	public JButton okButton, cancelButton;

	/**
	 * Starts false and becomes true only on OK. Cancel, or closing the window, leaves it false.
	 * Unlike a blank name elsewhere, an empty timeField still counts as confirmed here.
	 */
	boolean confirmed;

	public TimeDialog() {
        setTitle(Resources.bundle.getString("toOnePoints"));
        setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
        initLayout();
	}

	public void initLayout() {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(277, 149);
		getContentPane().setLayout(null);

		JLabel timeLabel = new JLabel(Resources.bundle.getString("time"));
		timeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		timeLabel.setBounds(0, 26, 80, 23);
		getContentPane().add(timeLabel);
		timeField = new JTextField();
		InputFilters.setDigitField(this, timeField);
		timeField.setBounds(94, 26, 120, 23);
		// Pressing Enter in the field also reaches actionPerformed. Its source is neither button,
		// so it neither confirms nor closes the dialog.
		timeField.addActionListener(this);
		getContentPane().add(timeField);
		// The field opens with the current RealtimeChart.defaultTickCount as text, and the "s" label beside
		// it gives the unit.
		timeField.setText(String.valueOf(RealtimeChart.defaultTickCount));
		JLabel label = new JLabel("s");
		label.setBounds(218, 30, 30, 23);
		getContentPane().add(label);

		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(32, 71, 68, 23);
		getContentPane().add(okButton);
		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		cancelButton.setBounds(169, 71, 68, 23);
		getContentPane().add(cancelButton);
	}


	/**
	 * Only the two buttons are handled. Any other source, such as the text field, is ignored.
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == okButton) {
			confirmed = true;
			this.dispose();
		} else if (event.getSource() == cancelButton) {
			this.dispose();
		}
	}
	
}
