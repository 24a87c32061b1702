/*
 * Shows a form that collects a log filter: start and end offsets in seconds from
 * ToolConfig.baseTime, an origin, a level, a user text and a description, each placed with
 * absolute bounds. The constructor fills every control through initComponents and preselects
 * origin and level from the passed LogRow when one is given. While the user edits, focusLost turns
 * each typed offset into a duration label and an absolute timestamp, and focusGained selects the
 * field's text so typing replaces it. OK or Cancel sets confirmed and disposes the window, so
 * confirmed and the public controls are what remain to be read once it closes.
 */
package telleRa;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * @description dialog to set the filter for log entries.
*/
public class LogFilterDialog extends JDialog implements ActionListener, FocusListener {

	public static final long serialVersionUID = -2587052681008112455L;

	public JButton okButton;

	public JButton cancelButton;

	/**
	 * Stays false unless OK was pressed; Cancel, and closing through the window frame, leave it
	 * false.
	 */
	public boolean confirmed = false;
	
	public JLabel startTimeLabel;
	
	public JTextField startTextField;
	
	public JLabel endTimeLabel;
	
	public JTextField endTextField;
	
	public JLabel sLabel1, sLabel2;
	
	public JLabel maxLabel;
	
	public JLabel startDurationLabel;
	
	public JLabel startTimeValueLabel;
	
	public JLabel endTimeValueLabel;
	
	public JComboBox originCombo;
	
	public JLabel levelLabel;
	
	public JComboBox levelCombo;
	
	public JLabel userLabel;
	
	public JTextField userField;
	
	public JLabel desLabel;
	
	public JComboBox desCombo;
	
	/**
	 * Formats the absolute start and end timestamps shown under the two offset fields.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * filter may be null, in which case origin and level keep their first entries.
	 */
	public LogFilterDialog(LogRow filter) {

		setTitle(Resources.bundle.getString("logFilter"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		initComponents(filter);
	}

	/**
	 * this method initializes this component.
	 */
	public void initComponents(LogRow filter) {

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setSize(418, 351);
		// With a null layout each control is placed only by its setBounds call, so moving or
		// resizing one means editing its coordinates by hand.
		getContentPane().setLayout(null);

		startTimeLabel = new JLabel(Resources.bundle.getString("startTime"));
		startTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		startTimeLabel.setBounds(0, 26, 95, 23);
		getContentPane().add(startTimeLabel);

		startTextField = new JTextField();
		InputFilters.setDigitField(this, startTextField);
		// Starts at zero seconds so the labels below match the base time before any edit.
		startTextField.setText("0");
		startTextField.setBounds(105, 26, 80, 23);
		getContentPane().add(startTextField);
		startTextField.addFocusListener(this);
		
		startDurationLabel = new JLabel("000:00:00");
		startDurationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		startDurationLabel.setBounds(105, 52, 80, 15);
		getContentPane().add(startDurationLabel);

		// The initial start timestamp is the base time itself, matching the offset of 0.
		startTimeValueLabel = new JLabel(dateFormat.format(new Date(ToolConfig.baseTime)));
		startTimeValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		startTimeValueLabel.setBounds(57, 73, 128, 15);
		getContentPane().add(startTimeValueLabel);

		endTimeLabel = new JLabel(Resources.bundle.getString("endTime"));
		endTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		endTimeLabel.setBounds(201, 26, 73, 23);
		getContentPane().add(endTimeLabel);

		endTextField = new JTextField();
		InputFilters.setDigitField(this, endTextField);
		endTextField.setText("0");
		endTextField.setBounds(284, 26, 80, 23);
		getContentPane().add(endTextField);
		endTextField.addFocusListener(this);
		
		maxLabel = new JLabel(Resources.bundle.getString("max"));
		maxLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		maxLabel.setBounds(284, 52, 80, 15);
		getContentPane().add(maxLabel);

		// With the end offset at 0 this shows the base time plus the whole sample interval, the
		// same value focusLost picks for any end value of 0 or less.
		endTimeValueLabel = new JLabel(dateFormat.format(new Date(ToolConfig.baseTime
				+ ToolConfig.sampleInterval * 1000)));
		endTimeValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		endTimeValueLabel.setBounds(232, 73, 128, 15);
		getContentPane().add(endTimeValueLabel);
		
		JLabel originLabel = new JLabel(Resources.bundle.getString("origin"));
		originLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		originLabel.setBounds(0, 98, 95, 23);
		getContentPane().add(originLabel);
		
		// The fixed entries come first, so index 0 is All and index 1 is Controller.
		Vector origins = new Vector();
		origins.add("All");
		origins.add("Controller");
		int size = ToolConfig.mainFrame.navigator.model.nodes.size();
		for (int i = 0; i < size; i++) {

			TaskNode node = (TaskNode) ToolConfig.mainFrame.navigator.model.nodes
					.get(i);
			// A node with exactly one child contributes that child's name, a leaf contributes its
			// own, and a node with two or more children adds nothing.
			int n = node.getChildCount();
			if (n == 1) {
				TaskNode child = (TaskNode) node
						.getChildAt(0);
				origins.add((String) child.getUserObject());
			} else if (n == 0) {
				origins.add((String) node.getUserObject());
			}

		}
		// Only map entries keyed 1000 or higher are added, in the map's iteration order.
		if (Settings.integerStringMap != null && Settings.integerStringMap.size() > 0) {
			for (Map.Entry<Integer, String> entry : Settings.integerStringMap
					.entrySet()) {
				if (entry.getKey() >= 1000) {
					origins.add(entry.getValue());
				}
			}
		}
		originCombo = new JComboBox(origins);
		originCombo.setBounds(105, 98, 259, 23);
		getContentPane().add(originCombo);
		// Preselection happens only when the navigator holds more than one node and the filter's
		// name is found in the list; otherwise All stays selected.
		if (size > 1) {
			if (filter != null) {
				int index = origins.indexOf(filter.name);
				if (index >= 0) {
					originCombo.setSelectedIndex(index);
				}
			}
		}
		
		levelLabel = new JLabel(Resources.bundle.getString("level"));
		levelLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		levelLabel.setBounds(0, 141, 95, 23);
		getContentPane().add(levelLabel);
		
		levelCombo = new JComboBox(new String[]{"error","warn","info","debug","video","audio"});
		levelCombo.setBounds(105, 141, 259, 23);
		getContentPane().add(levelCombo);
		if (filter != null) {
			// The level index follows the array order above, so a filter type of 2 selects info;
			// reordering the array changes which level each type selects.
			levelCombo.setSelectedIndex(filter.type);
		}
		
		userLabel = new JLabel(Resources.bundle.getString("user"));
		userLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		userLabel.setBounds(0, 184, 95, 23);
		getContentPane().add(userLabel);
		
		userField = new JTextField();
		userField.setBounds(105, 185, 259, 23);
		getContentPane().add(userField);
		userField.addFocusListener(this);
		
		desLabel = new JLabel(Resources.bundle.getString("des"));
		desLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		desLabel.setBounds(0, 230, 95, 23);
		getContentPane().add(desLabel);
		
		desCombo = new JComboBox() {
			public static final long serialVersionUID = -2487040781004112455L;

			// lets TAB move the focus instead of being handled by the editor
			protected void processComponentKeyEvent(KeyEvent e) {
				if (e.getID() == KeyEvent.KEY_PRESSED) {
					if (e.getKeyCode() == KeyEvent.VK_TAB) {
						// Consuming the event and returning keeps the editable combo from also
						// handling the TAB itself.
						e.consume();
						if (e.isShiftDown())
							transferFocusBackward();
						else
							transferFocus();
						return;
					}
				}
				super.processComponentKeyEvent(e);
			}
			
		};
		desCombo.setEditable(true);
		desCombo.setBounds(105, 231, 283, 23);
		getContentPane().add(desCombo);
		
		File file = new File(ToolConfig.baseName + "/logFilter.txt");
		if (file.exists()) {
			// An empty first entry lets the user pick no description even when saved entries
			// exist; without the file the combo starts empty but stays editable.
			desCombo.addItem("");
			// The bytes become text with the platform default charset and are split on CR and LF,
			// so blank lines give no entries; each line passes through LogRow.translate before
			// being listed.
			String content = new String(ByteFileUtil.getDataFromFile(file.getAbsolutePath(), 0));
			StringTokenizer st = new StringTokenizer(content, "\r\n");
			while (st.hasMoreElements()) {
				desCombo.addItem(LogRow.translate(st.nextToken()));
			}
		}

		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(212, 281, 80, 23);
		getContentPane().add(okButton);

		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		cancelButton.setBounds(308, 281, 80, 23);
		getContentPane().add(cancelButton);
		
		sLabel1 = new JLabel("s");
		sLabel1.setBounds(191, 34, 8, 15);
		getContentPane().add(sLabel1);
		
		sLabel2 = new JLabel("s");
		sLabel2.setBounds(369, 34, 8, 15);
		getContentPane().add(sLabel2);
	}

	/**
	 * OK replaces an empty offset field with 0 before closing, so a confirmed dialog never leaves
	 * either offset blank.
	 */
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == okButton) {
			if (startTextField.getText().length() == 0) {
				startTextField.setText("0");
			}
			if (endTextField.getText().length() == 0) {
				endTextField.setText("0");
			}
			confirmed = true;
			dispose();
		} else if (e.getSource() == cancelButton) {
			confirmed = false;
			dispose();
		}
	}
	
	/**
	 * Selecting all text on focus means the first keystroke replaces the current value.
	 */
	public void focusGained(FocusEvent e) {
		if (e.getSource() == startTextField) {
			startTextField.selectAll();
		} else if (e.getSource() == endTextField) {
			endTextField.selectAll();
		} else if (e.getSource() == userField) {
			userField.selectAll();
		}
	}

	/**
	 * Start field: empty text resets both labels to a zero offset; otherwise the digits are read
	 * as seconds and shown as a duration and as base time plus that many seconds, e.g. 90 gives
	 * the base time plus 90000 ms.
	 */
	public void focusLost(FocusEvent e) {
		if (e.getSource() == startTextField) {
			String text = startTextField.getText();
			if (text.length() == 0) {
				startDurationLabel.setText("000:00:00");
				startTimeValueLabel.setText(dateFormat.format(new Date(ToolConfig.baseTime)));
			} else {
				int value = Integer.valueOf(text);
				startDurationLabel.setText(ByteFileUtil.formatSeconds(value));
				startTimeValueLabel.setText(dateFormat.format(new Date(ToolConfig.baseTime + value
					* 1000)));
			}
		} else if (e.getSource() == endTextField) {
			// End field: empty text only resets the duration label and leaves the last end
			// timestamp shown.
			String text = endTextField.getText();
			if (text.length() == 0) {
				maxLabel.setText("000:00:00");
			} else {
				int value = Integer.valueOf(text);
				// Zero or less means no end limit: the label shows the max caption and the
				// timestamp falls back to the end of the sample interval, e.g. 0 gives the base
				// time plus sampleInterval seconds.
				if(value <= 0) {
					maxLabel.setText(Resources.bundle.getString("max"));
					endTimeValueLabel.setText(dateFormat.format(new Date(ToolConfig.baseTime + ToolConfig.sampleInterval * 1000)));
				} else {
					maxLabel.setText(ByteFileUtil.formatSeconds(value));
					endTimeValueLabel.setText(dateFormat.format(new Date(ToolConfig.baseTime + value * 1000)));
				}
			}
		}
	}
}
