/*
 * Edits the media-log filter settings held on a MediaLogPanel: initLayout copies the owner's
 * filter fields into text fields and combo boxes, and OK parses them back into the same fields, so
 * those owner fields are the state the dialog shares with its caller. The pairing is fixed here:
 * sourceFilter and destFilter hold start and end seconds, typeFilter the warning choice,
 * keywordFilter the stream text, portFilter the metric index with codeFilter and lengthFilter as
 * its bounds, sequenceFilter and timeFilter the packet bounds, and lossFilter and jitterFilter the
 * loss percentage bounds. Focus and item listeners keep the time labels and the range fields'
 * enabled state current while the user edits.
 */
package telleRa;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class MediaInfoDialog extends JDialog implements ActionListener,
		FocusListener, ItemListener {

	public static final long serialVersionUID = -2587052681008112455L;

	public JButton okButton;
	public JButton cancelButton;
	/**
	 * Set to true only by a successful OK; Cancel and the window's close box leave it false.
	 */
	public boolean confirmed = false;

	public JLabel startTimeLabel;
	public JTextField startTimeField;

	public JLabel endTimeLabel;
	public JTextField endTimeField;

	public JLabel startUnitLabel;
	public JLabel endUnitLabel;

	public JLabel maxTimeLabel;

	public JLabel startTimeValueLabel;
	public JLabel startDateLabel;
	public JLabel endDateLabel;

	public JLabel mediaWarnLabel;
	public JComboBox mediaWarnCombo;

	public JComboBox mediaRangeCombo;

	public JLabel streamLabel;
	public JTextField streamField;

	public JTextField rangeFromField;
	public JLabel rangeSeparatorLabel;
	public JTextField rangeToField;

	/**
	 * Formats epoch milliseconds as local date and time for startDateLabel and endDateLabel.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	MediaLogPanel owner;

	public JTextField packetsFromField;
	public JTextField packetsToField;

	public JTextField lossFromField;
	public JTextField lossToField;

	/**
	 * initLayout reads the owner's filter fields, so owner must be non-null with its filters
	 * already set; the icon path is resolved relative to the working directory.
	 */
	public MediaInfoDialog(MediaLogPanel owner) {
		super();
		this.owner = owner;
		this.setTitle(Resources.bundle.getString("mediaInfo"));
		this.setIconImage(Toolkit.getDefaultToolkit().createImage(
				"resources/analysis.png"));
		initLayout();
	}

	public void initLayout() {
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// With the null layout, every component added directly to the content pane sits at a fixed
		// pixel position set by setBounds inside this 418 by 447 window, so moving a row means
		// shifting the rows below it by hand.
		this.setSize(418, 447);
		getContentPane().setLayout(null);

		startTimeLabel = new JLabel(Resources.bundle.getString("startTime"));
		startTimeLabel.setHorizontalAlignment(JLabel.RIGHT);
		startTimeLabel.setBounds(0, 26, 95, 23);
		getContentPane().add(startTimeLabel);

		startTimeField = new JTextField();
		// The time, metric range and packet fields get InputFilters.setDigitField; the loss fields
		// do not, and are checked as floats only when OK is pressed.
		InputFilters.setDigitField(this, startTimeField);
		startTimeField.setText(String.valueOf(owner.sourceFilter));
		startTimeField.setBounds(105, 26, 80, 23);
		getContentPane().add(startTimeField);
		startTimeField.addFocusListener(this);

		// Placeholder text; updateStartTime at the end of initLayout replaces it using the field's
		// value.
		startTimeValueLabel = new JLabel("000:00:00");
		startTimeValueLabel.setHorizontalAlignment(JLabel.RIGHT);
		startTimeValueLabel.setBounds(105, 52, 80, 15);
		getContentPane().add(startTimeValueLabel);

		// ToolConfig.baseTime is used as epoch milliseconds, and time fields add seconds times
		// 1000.
		startDateLabel = new JLabel(sdf.format(new Date(ToolConfig.baseTime)));
		startDateLabel.setHorizontalAlignment(JLabel.RIGHT);
		startDateLabel.setBounds(57, 73, 128, 15);
		getContentPane().add(startDateLabel);

		endTimeLabel = new JLabel(Resources.bundle.getString("endTime"));
		endTimeLabel.setHorizontalAlignment(JLabel.RIGHT);
		endTimeLabel.setBounds(201, 26, 73, 23);
		getContentPane().add(endTimeLabel);

		endTimeField = new JTextField();
		InputFilters.setDigitField(this, endTimeField);
		endTimeField.setText(String.valueOf(owner.destFilter));
		endTimeField.setBounds(284, 26, 80, 23);
		getContentPane().add(endTimeField);
		endTimeField.addFocusListener(this);

		maxTimeLabel = new JLabel(Resources.bundle.getString("max"));
		maxTimeLabel.setHorizontalAlignment(JLabel.RIGHT);
		maxTimeLabel.setBounds(284, 52, 80, 15);
		getContentPane().add(maxTimeLabel);

		// Starts at the end of the sampled span; for example, a sampleInterval of 600 gives
		// baseTime plus 600000 ms. updateEndTime may then replace it using the field's value.
		endDateLabel = new JLabel(sdf.format(new Date(
				ToolConfig.baseTime + ToolConfig.sampleInterval
						* 1000)));
		endDateLabel.setHorizontalAlignment(JLabel.RIGHT);
		endDateLabel.setBounds(232, 73, 128, 15);
		getContentPane().add(endDateLabel);

		mediaWarnLabel = new JLabel(Resources.bundle.getString("mediaWarn") + ":");
		mediaWarnLabel.setHorizontalAlignment(JLabel.RIGHT);
		mediaWarnLabel.setBounds(0, 98, 95, 23);
		getContentPane().add(mediaWarnLabel);

		mediaWarnCombo = new JComboBox(new String[] { "All", "Yes", "No" });
		mediaWarnCombo.setBounds(105, 98, 259, 23);
		getContentPane().add(mediaWarnCombo);
		// The selected index is stored as owner.typeFilter directly, so the item order All, Yes, No is
		// part of the stored value.
		mediaWarnCombo.setSelectedIndex(owner.typeFilter);

		streamLabel = new JLabel("Stream:");
		streamLabel.setHorizontalAlignment(JLabel.RIGHT);
		streamLabel.setBounds(0, 141, 95, 23);
		getContentPane().add(streamLabel);

		streamField = new JTextField();
		streamField.setBounds(105, 142, 259, 23);
		getContentPane().add(streamField);
		// A null or empty keywordFilter leaves the field blank.
		if (owner.keywordFilter != null && owner.keywordFilter.length() > 0) {
			streamField.setText(owner.keywordFilter);
		}
		streamField.addFocusListener(this);

		JLabel mediaRangeLabel = new JLabel(Resources.bundle.getString("mediaRange") + ":");
		mediaRangeLabel.setHorizontalAlignment(JLabel.RIGHT);
		mediaRangeLabel.setBounds(0, 184, 95, 23);
		getContentPane().add(mediaRangeLabel);

		// The item order defines the index kept in owner.portFilter. Index 0 disables the range fields.
		mediaRangeCombo = new JComboBox(new String[] { "Null",
				Resources.bundle.getString("throughputDes"), Resources.bundle.getString("loss"),
				Resources.bundle.getString("jitter"),
				Resources.bundle.getString("delay"), "MDI DF", "MDI LR" });
		mediaRangeCombo.setBounds(105, 184, 259, 23);
		getContentPane().add(mediaRangeCombo);
		mediaRangeCombo.setSelectedIndex(owner.portFilter);
		mediaRangeCombo.addItemListener(this);

		// Inside this panel, the default flow layout places the two range fields and their
		// separator, not setBounds.
		JPanel rangePanel = new JPanel();
		rangePanel.setBounds(60, 224, 317, 30);
		getContentPane().add(rangePanel);

		rangeFromField = new JTextField();
		InputFilters.setDigitField(this, rangeFromField);
		// Overwritten by owner.codeFilter right after setColumns, so the field starts with the
		// owner's value, including 0.
		rangeFromField.setText("0");
		rangePanel.add(rangeFromField);
		rangeFromField.setColumns(15);
		rangeFromField.setText(String.valueOf(owner.codeFilter));

		rangeSeparatorLabel = new JLabel(" -- ");
		rangePanel.add(rangeSeparatorLabel);

		rangeToField = new JTextField();
		InputFilters.setDigitField(this, rangeToField);
		rangePanel.add(rangeToField);
		rangeToField.setColumns(15);
		// An upper bound of 0 or less shows as a blank field, and OK stores a blank field as 0.
		// The packet and loss upper bounds below follow the same rule, while every lower bound is
		// shown as is.
		if (owner.lengthFilter > 0) {
			rangeToField.setText(String.valueOf(owner.lengthFilter));
		}

		// Called explicitly because the combo index was set before its item listener was added, so
		// no event has fired yet; it must follow the creation of both range fields.
		updateRangeEnabled();

		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(188, 365, 80, 23);
		getContentPane().add(okButton);

		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		cancelButton.setBounds(284, 365, 80, 23);
		getContentPane().add(cancelButton);

		startUnitLabel = new JLabel("s");
		startUnitLabel.setBounds(191, 34, 8, 15);
		getContentPane().add(startUnitLabel);

		endUnitLabel = new JLabel("s");
		endUnitLabel.setBounds(369, 34, 8, 15);
		getContentPane().add(endUnitLabel);

		JLabel packetLabel = new JLabel(Resources.bundle.getString("mediaPacketsRange") + ":");
		packetLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		packetLabel.setBounds(0, 277, 95, 23);
		getContentPane().add(packetLabel);

		packetsFromField = new JTextField();
		InputFilters.setDigitField(this, packetsFromField);
		packetsFromField.setColumns(15);
		packetsFromField.setBounds(105, 279, 94, 21);
		getContentPane().add(packetsFromField);
		packetsFromField.setText(String.valueOf(owner.sequenceFilter));

		JLabel label = new JLabel(" -- ");
		label.setBounds(205, 281, 24, 15);
		getContentPane().add(label);

		packetsToField = new JTextField();
		InputFilters.setDigitField(this, packetsToField);
		packetsToField.setColumns(10);
		packetsToField.setBounds(239, 278, 95, 21);
		getContentPane().add(packetsToField);

		if (owner.timeFilter > 0) {
			packetsToField.setText(String.valueOf(owner.timeFilter));
		}

		JLabel lossRangeLabel = new JLabel(Resources.bundle.getString("lossPercentRange") + ":");
		lossRangeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lossRangeLabel.setBounds(0, 322, 95, 23);
		getContentPane().add(lossRangeLabel);

		lossFromField = new JTextField();
		lossFromField.setColumns(15);
		lossFromField.setBounds(105, 324, 94, 21);
		getContentPane().add(lossFromField);
		// String.valueOf on the float shows 0 as "0.0", which still passes the float check at OK.
		lossFromField.setText(String.valueOf(owner.lossFilter));

		JLabel separatorLabel = new JLabel(" -- ");
		separatorLabel.setBounds(205, 326, 24, 15);
		getContentPane().add(separatorLabel);

		lossToField = new JTextField();
		lossToField.setColumns(10);
		lossToField.setBounds(239, 323, 95, 21);
		getContentPane().add(lossToField);

		if (owner.jitterFilter > 0) {
			lossToField.setText(String.valueOf(owner.jitterFilter));
		}

		// Fills the duration and date labels from the initial field values.
		updateStartTime();
		updateEndTime();
	}

	/**
	 * Index 0 ("Null") disables both range fields without clearing them. OK still reads their
	 * text, so old bounds stay stored alongside index 0.
	 */
	public void updateRangeEnabled() {
		if (mediaRangeCombo.getSelectedIndex() == 0) {
			rangeFromField.setEnabled(false);
			rangeToField.setEnabled(false);
		} else {
			rangeFromField.setEnabled(true);
			rangeToField.setEnabled(true);
		}
	}

	/**
	 * OK validates the input, writes every filter into owner and sets confirmed before disposing;
	 * Cancel only disposes, leaving owner untouched.
	 */
	@Override
	public void actionPerformed(ActionEvent arg0) {
		if (arg0.getSource() == okButton) {
			// A loss bound that is no number is refused before any owner field is changed.
			try {
				if (lossFromField.getText().length() > 0) {
					// The parsed value is discarded; only a thrown exception matters here.
					Float.valueOf(lossFromField.getText());
				}
				if (lossToField.getText().length() > 0) {
					Float.valueOf(lossToField.getText());
				}
			} catch (NumberFormatException e) {
				InputFilters.showWarning(this, "only number can be accepted");
				return;
			}

			// Empty time fields count as 0. A number too long for an int throws before dispose(),
			// leaving the dialog open with the owner fields assigned so far already changed.
			if (startTimeField.getText().length() == 0) {
				startTimeField.setText("0");
			}
			if (endTimeField.getText().length() == 0) {
				endTimeField.setText("0");
			}

			owner.sourceFilter = Integer.valueOf(startTimeField.getText());
			owner.destFilter = Integer.valueOf(endTimeField.getText());

			owner.typeFilter = mediaWarnCombo.getSelectedIndex();

			// Whitespace-only text becomes null, the state initLayout treats as no keyword. Other
			// text is kept untrimmed, so " ab " stays " ab ".
			owner.keywordFilter = streamField.getText();
			if (owner.keywordFilter.trim().length() == 0) {
				owner.keywordFilter = null;
			}

			owner.portFilter = mediaRangeCombo.getSelectedIndex();

			if (rangeFromField.getText().length() == 0) {
				owner.codeFilter = 0;
			} else {
				owner.codeFilter = Integer.valueOf(rangeFromField
						.getText());
			}

			if (rangeToField.getText().length() == 0) {
				owner.lengthFilter = 0;
			} else {
				owner.lengthFilter = Integer.valueOf(rangeToField.getText());
			}

			if (packetsFromField.getText().length() == 0) {
				owner.sequenceFilter = 0;
			} else {
				owner.sequenceFilter = Integer.valueOf(packetsFromField
						.getText());
			}

			if (packetsToField.getText().length() == 0) {
				owner.timeFilter = 0;
			} else {
				owner.timeFilter = Integer.valueOf(packetsToField
						.getText());
			}

			// Both loss texts passed the float check at the start, so these parses cannot throw.
			if (lossFromField.getText().length() == 0) {
				owner.lossFilter = 0;
			} else {
				owner.lossFilter = Float.valueOf(lossFromField
						.getText());
			}

			if (lossToField.getText().length() == 0) {
				owner.jitterFilter = 0;
			} else {
				owner.jitterFilter = Float.valueOf(lossToField
						.getText());
			}

			confirmed = true;
			dispose();
		} else if (arg0.getSource() == cancelButton) {
			confirmed = false;
			dispose();
		}
	}

	/**
	 * Selecting all text on focus lets typing replace the old value; only the two time fields and
	 * the stream field do this.
	 */
	@Override
	public void focusGained(FocusEvent arg0) {
		if (arg0.getSource() == startTimeField) {
			startTimeField.selectAll();
		} else if (arg0.getSource() == endTimeField) {
			endTimeField.selectAll();
		} else if (arg0.getSource() == streamField) {
			streamField.selectAll();
		}
	}

	/**
	 * Turns the seconds in startTimeField into a duration through ByteFileUtil.formatSeconds and
	 * into a date offset from ToolConfig.baseTime; for example, 90 gives baseTime plus 90000 ms.
	 * Empty text resets both labels to the zero offset.
	 */
	public void updateStartTime() {
		String startTime = startTimeField.getText();

		if (startTime.length() == 0) {
			startTimeValueLabel.setText("000:00:00");
			startDateLabel.setText(sdf.format(new Date(
					ToolConfig.baseTime)));
		} else {
			int st = Integer.valueOf(startTime);
			startTimeValueLabel.setText(ByteFileUtil.formatSeconds(st));
			startDateLabel.setText(sdf.format(new Date(
					ToolConfig.baseTime + st * 1000)));
		}
	}

	public void updateEndTime() {
		String endTime = endTimeField.getText();

		// Empty text resets only the duration label; endDateLabel keeps its last date.
		if (endTime.length() == 0) {
			maxTimeLabel.setText("000:00:00");
		} else {
			int et = Integer.valueOf(endTime);
			// An end of 0 or less means the maximum, shown as the start plus ToolConfig.sampleInterval
			// seconds.
			if (et <= 0) {
				maxTimeLabel.setText(Resources.bundle.getString("max"));
				endDateLabel
						.setText(sdf.format(new Date(
								ToolConfig.baseTime
										+ ToolConfig.sampleInterval
										* 1000)));
			} else {
				// A positive end, such as 120, shows its duration and the date baseTime plus
				// 120000 ms.
				maxTimeLabel.setText(ByteFileUtil.formatSeconds(et));
				endDateLabel.setText(sdf.format(new Date(
						ToolConfig.baseTime + et * 1000)));
			}
		}
	}

	/**
	 * The labels change only when a time field loses focus, so while the user types they keep the
	 * previous value.
	 */
	@Override
	public void focusLost(FocusEvent arg0) {
		if (arg0.getSource() == startTimeField) {
			updateStartTime();
		} else if (arg0.getSource() == endTimeField) {
			updateEndTime();
		}
	}

	/**
	 * A combo selection change fires one event for the deselected item and one for the selected
	 * item, so updateRangeEnabled runs twice. It reads only the current index, so the result is
	 * the same.
	 */
	@Override
	public void itemStateChanged(ItemEvent arg0) {
		if (arg0.getSource() == mediaRangeCombo) {
			updateRangeEnabled();
		}
	}

}
