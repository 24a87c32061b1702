/*
 * Edits thread counts for each child of treeSource.root in one scrollable table. initComponents
 * fills each row from the node's stats, sums the rows into the top total fields and derives each
 * row's percentage. In percent mode, recalculate rewrites the row fields from the top totals and
 * the percentages when a combo box changes. It also warns when the percentages do not add up to
 * 100. OK copies the row text, run time, iteration count and change interval back into each node's
 * stats, with defaults for blanks, then disposes the dialog.
 */
package telleRa;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Dialog for editing the thread settings of each child of treeSource.root in one table. Model index
 * 0 lets each row be typed directly. Any other index takes the totals from the top fields and
 * derives every row from its percentage.
 */
public class ModelBatchDialog extends JDialog implements ActionListener, ItemListener {
	public static final long serialVersionUID = -2687052481008166455L;
	JComboBox modelTypeBox, percentBox;
	public JButton okButton, cancelButton;
	/**
	 * Starts true and only Cancel sets it false, so closing the window leaves it true.
	 */
	boolean confirmed = true;
	/**
	 * Parallel per-row arrays, sized by the root's child count and indexed in child order.
	 * actionPerformed walks the children in the same order when writing back.
	 */
	JTextField totalFields[], initialFields[], increaseFields[], percentFields[];
	public JTextField threadTotalField, initialThreadField, increaseThreadField, alterFrequencyField, runTimeField, iterationField;
	RunTaskTree treeSource;
	JLabel errorLabel = new JLabel();
	
	/**
	 * Builds the whole layout at once, so the rows are fixed to the children present at this
	 * point.
	 */
	public ModelBatchDialog(RunTaskTree treeSource) {
		this.treeSource = treeSource;
		this.setTitle(Resources.bundle.getString("modelBatch"));
		this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		initComponents();
	}
	
	public void initComponents() {
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// With a null layout, every component is placed by absolute bounds, which is why addLabel
		// and addTextField take coordinates.
		getContentPane().setLayout(null);
		
		JLabel label = new JLabel(Resources.bundle.getString("modelBatchTips") + ":");
		label.setHorizontalAlignment(JLabel.RIGHT);
		label.setBounds(10, 18, 70, 15);
		add(label);
		modelTypeBox = new JComboBox(new String[] {Resources.bundle.getString("modelCustom"), Resources.bundle.getString("modelPercent")});
		modelTypeBox.setBounds(85, 15, 190, 21);
		modelTypeBox.addItemListener(this);
		add(modelTypeBox);
		percentBox = new JComboBox(new String[] {Resources.bundle.getString("modelPercent1"), Resources.bundle.getString("modelPercent2")});
		percentBox.setBounds(280, 15, 180, 21);
		percentBox.addItemListener(this);
		add(percentBox);
		addLabel(Resources.message("runTime", ""), 480, 15, 80, true, null);
		runTimeField = addTextField(565, 15, 80, null);
		addLabel(Resources.bundle.getString("minite"), 645, 18, 40, false, null);
				
		addLabel(Resources.bundle.getString("threadTotal") + ":", 10, 50, 70, true, null);
		threadTotalField = addTextField(85, 50, 80, null);
		// The listener is tagged 1 here, and 2 and 3 on the next two total fields, which tells the
		// three top fields apart.
		threadTotalField.getDocument().addDocumentListener(new DocumentUpdateListener(this, 1));
		addLabel(Resources.bundle.getString("initialThread") + ":", 180, 50, 70, true, null);
		initialThreadField = addTextField(255, 50, 80, null);
		initialThreadField.getDocument().addDocumentListener(new DocumentUpdateListener(this, 2));
		addLabel(Resources.bundle.getString("alterFrequency") + ":", 350, 50, 70, true, null);
		alterFrequencyField = addTextField(425, 50, 80, null);
		addLabel(Resources.bundle.getString("second"), 508, 53, 20, false, null);
		addLabel(Resources.bundle.getString("increaseThread") + ":", 530, 50, 70, true, null);
		increaseThreadField = addTextField(605, 50, 80, null);
		increaseThreadField.getDocument().addDocumentListener(new DocumentUpdateListener(this, 3));
		addLabel(Resources.bundle.getString("iterationTimes") + ":", 700, 50, 70, true, null);
		iterationField = addTextField(775, 50, 80, null);
		
		int y = 90; 
		addLabel(Resources.bundle.getString("task") + Resources.bundle.getString("name"), 10, y, 200, false, null);
		addLabel(Resources.bundle.getString("threadTotal"), 230, y, 80, false, null);
		addLabel(Resources.bundle.getString("initialThread"), 330, y, 80, false, null);
		addLabel(Resources.bundle.getString("increaseThread"), 430, y, 80, false, null);
		addLabel(Resources.bundle.getString("tranPercent") + "%", 530, y, 80, false, null);
				
		int count = treeSource.root.getChildCount();
		totalFields = new JTextField[count];
		initialFields = new JTextField[count];
		increaseFields = new JTextField[count];
		percentFields = new JTextField[count];
		int yDialog = 110;
		// The visible table area allows 35 pixels per row, capped at screen height minus 320. 10
		// rows give 350; 20 rows on a 768-pixel screen give 448, and the rest scrolls.
		int height = 35 * count;
		int heightScreen = (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight();
		if (height > heightScreen - 320) {
			height = heightScreen - 320;
		}
		JPanel panel = new JPanel();
		panel.setLayout(null);
		JScrollPane scrollPane = new JScrollPane(panel);
		scrollPane.setBorder(null);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBounds(0, yDialog, 800, height);
		add(scrollPane);
		long sum = 0;
		int sumIncrease = 0;
		int sumInitial = 0;
		try {
			// getNextNode from the root gives its first child. The loop then follows
			// getNextSibling, so only direct children are read, in the same order as the field
			// arrays.
			SettingNode node = (SettingNode) treeSource.root.getNextNode();
			y = 10;
			int i = 0;
			while (node != null) {
				addLabel((String) node.getUserObject(), 10, y, 200, false, panel);
				totalFields[i] = addTextField(230, y, 80, panel);
				initialFields[i] = addTextField(330, y, 80, panel);
				increaseFields[i] = addTextField(430, y, 80, panel);
				percentFields[i] = addTextField(530, y, 80, panel);
				// Row percent listeners are tagged 10 times the row number plus one, so row 0 gets
				// 10 and row 2 gets 30.
				percentFields[i].getDocument().addDocumentListener(new DocumentUpdateListener(this, 10 * (i + 1)));
				totalFields[i].setText(node.stats.totalUsers);
				initialFields[i].setText(node.stats.caps);
				increaseFields[i].setText(node.stats.limit);
				// A blank or non-numeric stored value throws here. It is logged, left out of the
				// sums, and the remaining rows are still filled.
				try {
					int caps = Integer.valueOf(node.stats.caps).intValue();
					int limit = Integer.valueOf(node.stats.limit).intValue();
					int totalUsers = Integer.valueOf(node.stats.totalUsers).intValue();
					sumInitial += caps;
					sumIncrease += limit;
					sum += totalUsers;
				}
				catch (NumberFormatException e) {
					AnalysisLog.error(getSourceName(), "public void createDialog(): ", e);
				}
				// A stopDate of "02:05:00" is read as 2*60+5 = 125 minutes. Each row overwrites
				// the run time, iteration and frequency fields, so the last node with a value
				// wins.
				if (node.stats.stopIndex == 3 && node.stats.stopDate != null && node.stats.stopDate.length() > 0) {
					StringTokenizer st = new StringTokenizer(node.stats.stopDate, ":");
					long value = Integer.valueOf(st.nextToken()).intValue() * 60 + Integer.valueOf(st.nextToken()).intValue();
					runTimeField.setText(String.valueOf(value));
				}
				if (node.stats.loopTimes != null && node.stats.loopTimes.length() > 0) {
					iterationField.setText(node.stats.loopTimes);
				}
				if (node.stats.keepTime != null && node.stats.keepTime.length() > 0) {
					alterFrequencyField.setText(node.stats.keepTime);
				}
				y += 30;
				node = (SettingNode) node.getNextSibling();
				i ++;
			}
			// The panel grows 30 pixels per row after the initial 10, so the scroll pane scrolls
			// once that exceeds the capped height.
			panel.setPreferredSize(new Dimension(800, y));
		}
		catch (Exception e) {
			AnalysisLog.error(getSourceName(), "public void createDialog(): ", e);
		}
		try {
			for (int i = 0; i < percentFields.length; i++) {
				// Percent is total*100/sum in whole numbers, so totals 1 and 2 give 33 and 66. A
				// zero sum throws on the first row and leaves every percent field blank. A
				// non-numeric total stops filling at that row.
				percentFields[i].setText(String.valueOf(Long.valueOf(totalFields[i].getText()).longValue() * 100 / sum));
			}
		}
		catch (Exception e) {
		}
		// Top fields show the sums of only the rows whose values parsed.
		threadTotalField.setText(String.valueOf(sum));
		increaseThreadField.setText(String.valueOf(sumIncrease));
		initialThreadField.setText(String.valueOf(sumInitial));
		errorLabel.setBounds(10, height + yDialog + 5, 300, 23);
		errorLabel.setForeground(Color.red);
		add(errorLabel);
		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(780, height + yDialog + 5, 68, 23);
		getContentPane().add(okButton);
		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		cancelButton.setBounds(700, height + yDialog + 5, 68, 23);
		getContentPane().add(cancelButton);
		// Runs after every field exists because it touches the row arrays. The first model item
		// starts selected, so rows open editable and the percent controls disabled.
		updateEnabledState();
		this.setSize(880, height + yDialog + 80);
	}
	
	/**
	 * Adds a 21-pixel-high label to panel, or to the dialog itself when panel is null. It is right
	 * aligned when requested, otherwise centered.
	 */
	public void addLabel(String name, int x, int y, int width, boolean isRightAlign, JPanel panel) {
		JLabel label = new JLabel(name);
		label.setHorizontalAlignment(isRightAlign ? JLabel.RIGHT : JLabel.CENTER);
		label.setBounds(x, y, width, 21);
		if (panel != null) {
			panel.add(label);
		}
		else {
			add(label);
		}
	}
	
	/**
	 * Uses the same placement rule as addLabel, with a 24-pixel-high field that is returned so
	 * callers can keep it.
	 */
	public JTextField addTextField(int x, int y, int width, JPanel panel) {
		JTextField textField = new JTextField();
		textField.setBounds(x, y, width, 24);
		if (panel != null) {
			panel.add(textField);
		}
		else {
			add(textField);
		}
		return textField;
	}
	
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == this.okButton) {
			int runTime = 0;
			// Run time is parsed before any node is touched. A bad value shows the message and
			// keeps the dialog open with nothing saved.
			if (runTimeField.getText().trim().length() > 0) {
				try {
					runTime = Integer.valueOf(runTimeField.getText().trim());
				}
				catch (NumberFormatException e) {
					errorLabel.setText(Resources.message("runTime", ""));
					runTimeField.requestFocus();
					return;
				}
			}
			confirmed = true;
			try {
				SettingNode node = (SettingNode) treeSource.root.getNextNode();
				int i = 0;
				while (node != null) {
					// Rows are written back by index, matching the order in which the fields were
					// created.
					node.stats.totalUsers = totalFields[i].getText().trim();
					node.stats.caps = initialFields[i].getText().trim();
					node.stats.limit = increaseFields[i].getText().trim();
					// A blank total becomes "10", and a blank or "0" initial count becomes "1".
					// The increase value is stored as typed, even when blank.
					if (node.stats.totalUsers.length() == 0) {
						node.stats.totalUsers = "10";
					}
					if (node.stats.caps.length() == 0 || "0".equals(node.stats.caps)) {
						node.stats.caps = "1";
					}
					if (runTimeField.getText().trim().length() > 0) {
						node.stats.stopIndex = 3;
						// run time is entered in minutes and stored as HH:MM:00
						int value = runTime;
						// For example, 125 gives 2 and 5, stored as "02:05:00", and 45 gives
						// "00:45:00". A non-number is rejected before any node is changed.
						int m = 0, s = value;
						if (value >= 60) {
							m = value / 60;
							s = value % 60;
						}
						node.stats.stopDate = (m < 10 ? "0" + m : String.valueOf(m)) + ":" + (s < 10 ? "0" + s : String.valueOf(s)) + ":00";
					}
					// The iteration count and change interval are overwritten only when given, so
					// blank top fields keep each node's own value.
					if (iterationField.getText().trim().length() > 0) {
						node.stats.loopTimes = iterationField.getText().trim();
					}
					if (alterFrequencyField.getText().trim().length() > 0) {
						node.stats.keepTime = alterFrequencyField.getText().trim();
					}
					i ++;
					node = (SettingNode) node.getNextSibling();
				}
			}
			catch (Exception e) {
				AnalysisLog.error(getSourceName(), "public void actionPerformed(): ", e);
			}
			// The dialog is disposed even when writing fails partway, and nodes already written
			// keep their new values.
			dispose();
		}
		else if (evt.getSource() == this.cancelButton) {
			confirmed = false;
			dispose();
		}
	}
	
	/**
	 * Custom mode enables the typed row columns and disables the percentages and top totals;
	 * percent mode is the reverse.
	 */
	public void updateEnabledState() {
		if (modelTypeBox.getSelectedIndex() == 0) {
			setBaseFieldsEnabled(false);
			setRowFieldsEnabled(false);
		}
		else {
			setBaseFieldsEnabled(true);
			setRowFieldsEnabled(true);			
		}
	}
	
	public void setBaseFieldsEnabled(boolean value) {
		percentBox.setEnabled(value);
		threadTotalField.setEnabled(value);
		initialThreadField.setEnabled(value);
		increaseThreadField.setEnabled(value);
	}
	
	/**
	 * value enables the percent column and disables the other three row columns, so exactly one
	 * side is editable.
	 */
	public void setRowFieldsEnabled(boolean value) {
		for (int i = 0; i < percentFields.length; i++) {
			percentFields[i].setEnabled(value);
		}
		for (int i = 0; i < totalFields.length; i++) {
			totalFields[i].setEnabled(!value);
		}
		for (int i = 0; i < initialFields.length; i++) {
			initialFields[i].setEnabled(!value);
		}
		for (int i = 0; i < increaseFields.length; i++) {
			increaseFields[i].setEnabled(!value);
		}
	}
		
	/**
	 * A combo change fires both a deselect and a select event, so this runs twice per change.
	 * recalculate reads only the current text, so the second run gives the same result.
	 */
	public void itemStateChanged(ItemEvent ie) {
		if (ie.getSource() == modelTypeBox) {
			updateEnabledState();
		}
		recalculate();
	}
	
	/**
	 * Does nothing in custom mode. Otherwise each row total is total*percent/100, so 200 at 30
	 * gives 60. With the first percentBox item, initial and increase are scaled the same way (10
	 * at 30 gives 3); with the second, every row gets the full value. A bad top field skips all
	 * row updates, while a bad row percent skips only that row.
	 */
	public void recalculate() {
		errorLabel.setText("");
		if (modelTypeBox.getSelectedIndex() == 0) {
			return;
		}
		try {
			// The total product is computed in long, but the initial and increase products are
			// int.
			long total = Long.valueOf(threadTotalField.getText().trim());
			int initial = Integer.valueOf(initialThreadField.getText().trim());
			int increase = Integer.valueOf(increaseThreadField.getText().trim());
			for (int i = 0; i < totalFields.length; i++) {
				try {
					totalFields[i].setText(String.valueOf(total * Integer.valueOf(percentFields[i].getText().trim()).intValue() / 100));
				}
				catch (Exception e) {
				}
			}
			for (int i = 0; i < initialFields.length; i++) {
				try {
					if (percentBox.getSelectedIndex() == 0) {
						initialFields[i].setText(String.valueOf(initial * Integer.valueOf(percentFields[i].getText().trim()).intValue() / 100));
					}
					else {
						initialFields[i].setText(String.valueOf(initial));				
					}
				}
				catch (Exception e) {
				}
			}
			for (int i = 0; i < increaseFields.length; i++) {
				try {
					if (percentBox.getSelectedIndex() == 0) {
						increaseFields[i].setText(String.valueOf(increase * Integer.valueOf(percentFields[i].getText().trim()).intValue() / 100));
					}
					else {
						increaseFields[i].setText(String.valueOf(increase));				
					}
				}
				catch (Exception e) {
				}
			}
		}
		catch (Exception e) {
		}
		// A non-numeric percent ends the sum at that row, so the partial sum is what the error
		// shows.
		int sum = 0;
		try {
			for (int i = 0; i < percentFields.length; i++) {
				sum += Integer.valueOf(percentFields[i].getText().trim()).intValue();
			}
		}
		catch (Exception e) {
		}
		if (sum != 100) {
			errorLabel.setText(Resources.message("modelPercentError", sum));
		}
	}
	
	/**
	 * Source tag passed to AnalysisLog.error by this dialog.
	 */
	public String getSourceName() {
		return "PET356";
	}
}
