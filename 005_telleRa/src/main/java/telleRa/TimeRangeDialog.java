/*
 * Collects a start offset, an end offset, a point type and a seconds-per-point value, each
 * prefilled from ToolConfig. Beside each offset it shows the duration and the wall-clock time that
 * offset reaches from ToolConfig.baseTime. The two offset fields refresh those labels through
 * updateStartDisplay and updateEndDisplay when they lose focus. Pressing OK fills any empty offset
 * with 0, sets confirmed and disposes the window. The public fields then expose the entered values
 * to the caller.
 */
package telleRa;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class TimeRangeDialog extends JDialog implements ActionListener, FocusListener {

	public static final long serialVersionUID = -2587052681008112455L;

	public JButton okButton;

	/**
	 * Stays false if the window is closed any way other than OK, because DISPOSE_ON_CLOSE disposes
	 * the window without touching this flag.
	 */
	public boolean confirmed = false;

	public JLabel startLabel;
	public JTextField startField;
	public JLabel endLabel;
	public JTextField endField;

	public JLabel startSecondsLabel;
	public JLabel endSecondsLabel;

	public JLabel maxDurationLabel;
	public JLabel startDurationLabel;
	public JLabel startTimeLabel;
	public JLabel endTimeLabel;

	public JLabel pointTypeLabel;
	public JComboBox pointTypeCombo;

	public JTextField secondsField;

	/**
	 * Shared by every time label. An offset in seconds is multiplied by 1000 and added to baseTime
	 * before it is formatted.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public TimeRangeDialog() {
		setTitle(Resources.bundle.getString("mediaInfo"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));

		initLayout();
	}

	public void initLayout() {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		this.setSize(418, 292);
		// With a null layout every component is placed by explicit setBounds pixel coordinates, so
		// moving or adding a control means editing those numbers by hand.
		getContentPane().setLayout(null);

		startLabel = new JLabel(Resources.bundle.getString("startTime"));
		startLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		startLabel.setBounds(0, 26, 95, 23);
		getContentPane().add(startLabel);

		startField = new JTextField();
		InputFilters.setDigitField(this, startField);
		// Seeded from ToolConfig.rowsOffset. The focus listener added below selects all text on
		// entry and refreshes the labels on exit.
		startField.setText(String.valueOf(ToolConfig.rowsOffset));
		startField.setBounds(105, 26, 80, 23);
		getContentPane().add(startField);
		startField.addFocusListener(this);

		startDurationLabel = new JLabel("000:00:00");
		startDurationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		startDurationLabel.setBounds(105, 52, 80, 15);
		getContentPane().add(startDurationLabel);

		startTimeLabel = new JLabel(dateFormat.format(new Date(ToolConfig.baseTime)));
		startTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		startTimeLabel.setBounds(57, 73, 128, 15);
		getContentPane().add(startTimeLabel);

		endLabel = new JLabel(Resources.bundle.getString("endTime"));
		endLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		endLabel.setBounds(201, 26, 73, 23);
		getContentPane().add(endLabel);

		endField = new JTextField();
		InputFilters.setDigitField(this, endField);
		endField.setText(String.valueOf(ToolConfig.colsOffset));
		endField.setBounds(284, 26, 80, 23);
		getContentPane().add(endField);
		endField.addFocusListener(this);

		maxDurationLabel = new JLabel(Resources.bundle.getString("max"));
		maxDurationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		maxDurationLabel.setBounds(284, 52, 80, 15);
		getContentPane().add(maxDurationLabel);

		// The end time defaults to the base plus sampleInterval seconds, the same value updateEndDisplay
		// uses when the end is 0 or less.
		endTimeLabel = new JLabel(dateFormat.format(new Date(ToolConfig.baseTime + ToolConfig.sampleInterval * 1000)));
		endTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		endTimeLabel.setBounds(232, 73, 128, 15);
		getContentPane().add(endTimeLabel);

		pointTypeLabel = new JLabel(Resources.bundle.getString("pointType"));
		pointTypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		pointTypeLabel.setBounds(0, 98, 95, 23);
		getContentPane().add(pointTypeLabel);

		String[] pointTypes = { Resources.bundle.getString("current"), Resources.bundle.getString("ave"), Resources.bundle.getString("max"),
				Resources.bundle.getString("min") };
		pointTypeCombo = new JComboBox(pointTypes);
		// setSelectedIndex throws IllegalArgumentException unless ToolConfig.flagA is -1 or 0 to
		// 3, matching the four entries above.
		pointTypeCombo.setSelectedIndex(ToolConfig.flagA);
		pointTypeCombo.setBounds(105, 98, 259, 23);
		getContentPane().add(pointTypeCombo);

		JLabel secondsPointLabel = new JLabel(Resources.bundle.getString("secondsPoint"));
		secondsPointLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		secondsPointLabel.setBounds(0, 141, 95, 23);
		getContentPane().add(secondsPointLabel);

		secondsField = new JTextField();
		InputFilters.setDigitField(this, secondsField);
		// Unlike the offset fields, secondsField has no focus listener, so editing it updates no
		// label.
		secondsField.setText(String.valueOf(ToolConfig.flagB));
		secondsField.setBounds(105, 142, 259, 23);
		getContentPane().add(secondsField);

		JLabel byToolLabel = new JLabel(Resources.bundle.getString("byTool0"));
		byToolLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		byToolLabel.setBounds(201, 169, 163, 23);
		getContentPane().add(byToolLabel);

		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(269, 213, 102, 23);
		getContentPane().add(okButton);

		startSecondsLabel = new JLabel("s");
		startSecondsLabel.setBounds(191, 34, 8, 15);
		getContentPane().add(startSecondsLabel);

		endSecondsLabel = new JLabel("s");
		endSecondsLabel.setBounds(369, 34, 8, 15);
		getContentPane().add(endSecondsLabel);

		// These calls come last because they write to labels created above. They bring the labels
		// in line with the seeded field values.
		updateStartDisplay();
		updateEndDisplay();
	}

	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == okButton) {
			// Blank offsets become "0", so after OK neither offset field is empty. For the end
			// field, 0 means the maximum span.
			if (startField.getText().length() == 0) {
				startField.setText("0");
			}
			if (endField.getText().length() == 0) {
				endField.setText("0");
			}

			confirmed = true;
			// dispose returns nothing to the caller, so confirmed is the only sign that OK was
			// pressed.
			dispose();
		}
	}

	// FocusListener
	public void focusGained(FocusEvent evt) {
		if (evt.getSource() == startField) {
			// Selecting everything on focus lets typing replace the old offset instead of
			// appending to it.
			startField.selectAll();
		} else if (evt.getSource() == endField) {
			endField.selectAll();
		}
	}

	public void updateStartDisplay() {
		String temp = startField.getText();
		// An empty field shows zero duration and baseTime itself.
		if (temp.length() == 0) {
			startDurationLabel.setText("000:00:00");
			startTimeLabel.setText(dateFormat.format(new Date(ToolConfig.baseTime)));
		} else {
			int seconds = Integer.valueOf(temp);
			startDurationLabel.setText(ByteFileUtil.formatSeconds(seconds));

			// For example, entering 90 gives a time of baseTime plus 90000 ms.
			startTimeLabel.setText(dateFormat.format(new Date(ToolConfig.baseTime + seconds * 1000)));
		}
	}

	public void updateEndDisplay() {
		String temp = endField.getText();
		// An empty end field only resets the duration text, and endTimeLabel keeps whatever it
		// last showed.
		if (temp.length() == 0) {
			maxDurationLabel.setText("000:00:00");
		} else {
			int seconds = Integer.valueOf(temp);
			// For example, 0 shows the "max" text and baseTime plus sampleInterval*1000, while 120
			// shows formatSeconds(120) and baseTime plus 120000 ms.
			if (seconds <= 0) {
				// 表示最大时间至时间段结束
				maxDurationLabel.setText(Resources.bundle.getString("max"));
				endTimeLabel.setText(dateFormat.format(new Date(ToolConfig.baseTime + ToolConfig.sampleInterval * 1000)));
			} else {
				maxDurationLabel.setText(ByteFileUtil.formatSeconds(seconds));
				endTimeLabel.setText(dateFormat.format(new Date(ToolConfig.baseTime + seconds * 1000)));
			}
		}
	}

	/**
	 * Labels are recomputed only when focus is lost, not on each keystroke, so they lag behind the
	 * text until the field is left.
	 */
	public void focusLost(FocusEvent evt) {
		if (evt.getSource() == startField) {
			updateStartDisplay();
		} else if (evt.getSource() == endField) {
			updateEndDisplay();
		}
	}

}
