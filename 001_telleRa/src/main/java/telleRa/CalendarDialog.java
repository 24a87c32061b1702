/*
 * Date and time picker: a month combo and a year spinner choose a month, fillDays lays that month
 * out in a seven-column day grid under a weekday header row, and a time field with OK and Cancel
 * buttons finishes the dialog. Both constructors seed the shared Calendar, then initState builds
 * header, table and footer with absolute bounds, attaches listeners and selects the initial month,
 * which fills the grid. Selecting a cell writes year, month and day into the Calendar, while OK
 * reads the widgets directly to build a text result. Cancel and window closing clear the Calendar,
 * so getDate and formatDate then return null.
 */
package telleRa;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CalendarDialog extends JDialog {

	public final static long serialVersionUID = -2487040781007112455L;

	/**
	 * Set only by the OK button, as "yyyy-MM-dd " followed by the time field's text; stays null
	 * after Cancel.
	 */
	public String result = null;

	TimeField timeField;

	/**
	 * Raw text given to the second constructor, kept even when it fails to parse, because
	 * buildFooter takes the time part from it.
	 */
	public String initialDateText = null;

	public JComboBox monthBox;

	public JSpinner yearSpinner;

	public CalendarTable dayTable;

	public CalendarTableModel tableModel;

	public Calendar calendar;

	/**
	 * Used both as the column identifiers and as the content of row 0, so day rows start at row 1.
	 */
	public String[] weekDays = { "SUN", "MON", "TUR", "WED", "THU",
			"FRI", "SAT" };

	public String[] monthNames = { "January", "February", "March", "April",
			"May", "June", "July", "August", "September", "October",
			"November", "December" };

	/**
	 * Year, month (zero-based, as in Calendar) and day shown or chosen in the grid; -1 until
	 * showSelection runs, and selectedDay -1 means fillDays has no day to reselect.
	 */
	public int selectedYear = -1;

	public int selectedMonth = -1;

	public int selectedDay = -1;

	/**
	 * Snapshot of the Calendar taken in initState and refreshed by formatDate, which reads them
	 * right after setting them.
	 */
	public int currentYear = -1;

	public int currentMonth = -1;

	public int currentDay = -1;

	/**
	 * Cleared after the first validateTree so the day table takes focus only once.
	 */
	public boolean firstFocus = true;

	public JButton okButton;

	public JButton cancelButton;

	/**
	 * owner must be non-null, since its bounds decide where the dialog ends up.
	 */
	public CalendarDialog(String title, Window owner) {
		this.setTitle(title);
		this.setIconImage(Toolkit.getDefaultToolkit().createImage(
				"resources/controller.png"));
		this.calendar = Calendar.getInstance();
		this.initState();
		this.centerOnScreen();
		this.setSize(300, 338);
		// Centres the 300x338 dialog over the owner and replaces the screen-centred spot from
		// centerOnScreen, e.g. owner x 100 and width 800 give x 100 + (800 - 300) / 2 = 350.
		this.setLocation(owner.getX() + (owner.getWidth() - this.getWidth()) / 2,
				owner.getY() + (owner.getHeight() - this.getHeight()) / 2);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public CalendarDialog(String title, String dateText, Window owner) {
		this.setTitle(title);
		this.setIconImage(Toolkit.getDefaultToolkit().createImage(
				"resources/controller.png"));
		this.initialDateText = dateText;
		this.calendar = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			// Any parse failure, including null text, falls back to the current time;
			// initialDateText still holds the raw text.
			date = format.parse(dateText);
		} catch (Exception exception) {
			date = new Date();
		}
		this.calendar.setTime(date);
		this.initState();
		this.centerOnScreen();
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setSize(300, 338);
		this.setLocation(owner.getX() + (owner.getWidth() - this.getWidth()) / 2,
				owner.getY() + (owner.getHeight() - this.getHeight()) / 2);
	}

	/**
	 * Uses the size the dialog has at this moment, clamped to the screen, because it runs before
	 * setSize.
	 */
	public void centerOnScreen() {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension current = this.getSize();
		if (current.height > screen.height) {
			current.height = screen.height;
		}
		if (current.width > screen.width) {
			current.width = screen.width;
		}
		super.setLocation((screen.width - current.width) / 2,
				(screen.height - current.height) / 2);
	}

	public Calendar getCalendar() { return this.calendar; }

	/**
	 * Joins two-digit day, two-digit month and the plain year with separator, e.g. day 5,
	 * Calendar.MONTH 2 and "/" give "05/03/" and then the year; returns null once Cancel or
	 * closing has cleared the Calendar, and overwrites the current* fields as a side effect.
	 */
	public String formatDate(String separator) {
		StringBuffer buffer = new StringBuffer();
		if (this.calendar != null) {
			this.currentYear = this.calendar.get(Calendar.YEAR);
			this.currentMonth = this.calendar.get(Calendar.MONTH);
			this.currentDay = this.calendar.get(Calendar.DAY_OF_MONTH);

			if (this.currentDay < 10) {
				buffer.append("0" + this.currentDay);
			} else {
				buffer.append(this.currentDay);
			}
			buffer.append(separator);

			// Calendar.MONTH is zero-based
			if (this.currentMonth + 1 < 10) {
				buffer.append("0" + (this.currentMonth + 1));
			} else {
				buffer.append(this.currentMonth + 1);
			}
			buffer.append(separator + this.currentYear);

			return buffer.toString();
		}

		return null;
	}

	/**
	 * Null after Cancel or window closing; fillDays moves the Calendar to day 1 of the shown month
	 * until a cell selection sets the day.
	 */
	public Date getDate() {
		if (this.calendar != null) {
			return this.calendar.getTime();
		}

		return null;
	}

	/**
	 * Order matters: addListeners needs the widgets made by the three build methods, and
	 * showSelection must come after it so that setting the month box fires the listener that calls
	 * fillDays and fills the grid.
	 */
	public void initState() {
		this.currentYear = this.calendar.get(Calendar.YEAR);
		this.currentMonth = this.calendar.get(Calendar.MONTH);
		this.currentDay = this.calendar.get(Calendar.DAY_OF_MONTH);

		this.buildHeader();
		this.buildTable();
		this.buildFooter();
		this.addListeners();
		this.showSelection();
	}

	public void showSelection() {
		this.selectedYear = this.calendar.get(Calendar.YEAR);
		this.selectedMonth = this.calendar.get(Calendar.MONTH);
		this.selectedDay = this.calendar.get(Calendar.DAY_OF_MONTH);

		// Fires the month listener, which runs fillDays with the year already set above.
		this.monthBox.setSelectedIndex(this.selectedMonth);
		// Fires the year listener, and a second fillDays, only if the year differs from the
		// spinner's current value, which starts at 1980.
		this.yearSpinner.setValue(new Integer(this.selectedYear));
	}

	public void addListeners() {
		this.yearSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				// The spinner value is read through its text form and parsed back to an int.
				CalendarDialog.this.selectedYear = Integer
						.parseInt(String.valueOf(CalendarDialog.this.yearSpinner.getValue()));
				CalendarDialog.this.fillDays();
			}
		});

		this.monthBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The combo index matches Calendar.MONTH because monthNames starts at January.
				CalendarDialog.this.selectedMonth = CalendarDialog.this.monthBox
						.getSelectedIndex();
				CalendarDialog.this.fillDays();
			}
		});

		this.dayTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent event) {
						// Reads the selected cell as a day number and writes year, month and day
						// into the Calendar; nothing is written while no cell is selected.
						if (CalendarDialog.this.dayTable.getSelectedRow() > -1
								&& CalendarDialog.this.dayTable.getSelectedColumn() > -1) {
							CalendarDialog.this.selectedDay = Integer
									.parseInt(String.valueOf(CalendarDialog.this.dayTable
											.getValueAt(
													CalendarDialog.this.dayTable
															.getSelectedRow(),
													CalendarDialog.this.dayTable
															.getSelectedColumn())));
							CalendarDialog.this.calendar.set(Calendar.YEAR,
									CalendarDialog.this.selectedYear);
							CalendarDialog.this.calendar.set(Calendar.MONTH,
									CalendarDialog.this.selectedMonth);
							CalendarDialog.this.calendar.set(
									Calendar.DAY_OF_MONTH,
									CalendarDialog.this.selectedDay);
						}
					}
				});

		// Moves right one cell, wrapping from the last column to column 0 of the next row, e.g.
		// (2, 6) to (3, 0).
		AbstractAction nextAction = new AbstractAction() {
			public final static long serialVersionUID = -3429888240127305492L;

			public void actionPerformed(ActionEvent event) {
				if (CalendarDialog.this.dayTable.getColumnCount() == CalendarDialog.this.dayTable
						.getSelectedColumn() + 1) {
					CalendarDialog.this.dayTable
							.changeSelection(CalendarDialog.this.dayTable
									.getSelectedRow() + 1, 0, false, false);
				} else {
					CalendarDialog.this.dayTable
							.changeSelection(CalendarDialog.this.dayTable
									.getSelectedRow(), CalendarDialog.this.dayTable
									.getSelectedColumn() + 1, false, false);
				}
			}
		};

		// Mirror of nextAction: from column 0 it wraps to the last column of the row above, e.g.
		// (3, 0) to (2, 6).
		AbstractAction prevAction = new AbstractAction() {
			public final static long serialVersionUID = -2487040789339112435L;

			public void actionPerformed(ActionEvent event) {
				if (0 > CalendarDialog.this.dayTable.getSelectedColumn() - 1) {
					CalendarDialog.this.dayTable
							.changeSelection(CalendarDialog.this.dayTable
									.getSelectedRow() - 1, CalendarDialog.this.dayTable
									.getColumnCount()
									- 1, false, false);
				} else {
					CalendarDialog.this.dayTable
							.changeSelection(CalendarDialog.this.dayTable
									.getSelectedRow(), CalendarDialog.this.dayTable
									.getSelectedColumn() - 1, false, false);
				}
			}
		};

		InputMap inputMap = this.dayTable
				.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// Stores nextAction and prevAction under the action names the table's input map already
		// binds to key codes 39 and 37, replacing the table's own actions for those keys.
		KeyStroke key = KeyStroke.getKeyStroke(39, 0);
		this.dayTable.getActionMap().put(inputMap.get(key), nextAction);
		key = KeyStroke.getKeyStroke(37, 0);
		this.dayTable.getActionMap().put(inputMap.get(key), prevAction);

		AbstractAction focusAction = new AbstractAction() {
			public final static long serialVersionUID = -2487040783639112456L;

			public void actionPerformed(ActionEvent event) {
				CalendarDialog.this.dayTable.transferFocus();
			}
		};

		// Tab is rebound the same way so it leaves the table instead of moving between cells.
		key = KeyStroke.getKeyStroke(9, 0);// tab

		this.dayTable.getActionMap().put(inputMap.get(key), focusAction);

		this.okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Builds year-month-day from the widgets, not the Calendar, padding one-digit
				// month and day, e.g. year Y, index 2 and cell "7" give "Y-03-07 " followed by the
				// time field text.
				StringBuilder builder = new StringBuilder(32);
				builder.append(CalendarDialog.this.yearSpinner.getValue());
				builder.append("-");
				String month = String.valueOf(CalendarDialog.this.monthBox
						.getSelectedIndex() + 1);
				if (month.length() == 1) {
					builder.append("0");
				}
				builder.append(month);
				builder.append("-");
				String day = String.valueOf(CalendarDialog.this.dayTable
						.getValueAt(CalendarDialog.this.dayTable
								.getSelectedRow(),
								CalendarDialog.this.dayTable
										.getSelectedColumn()));
				if (day.length() == 1) {
					builder.append("0");
				}
				builder.append(day);
				builder.append(" ");
				builder.append(CalendarDialog.this.timeField.getTime());
				CalendarDialog.this.result = builder.toString();
				CalendarDialog.this.dispose();
			}
		});

		this.cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Clearing the Calendar is how callers see a cancel: getDate and formatDate then
				// return null.
				CalendarDialog.this.calendar = null;
				CalendarDialog.this.result = null;
				CalendarDialog.this.dispose();
			}
		});

		this.addWindowListener(new WindowAdapter(){

			public void windowClosing(WindowEvent e) {
				// Closing through the window frame clears the Calendar too and leaves result
				// untouched.
				CalendarDialog.this.calendar = null;
				super.windowClosing(e);
			}});
		
	}

	/**
	 * Rebuilds day rows 1 to 6 for selectedYear and selectedMonth and reselects selectedDay if
	 * that month has it.
	 */
	public void fillDays() {
		// row 0 holds the weekday header
		for (int i = this.tableModel.getRowCount() - 1; i > 0; i--) {
			this.tableModel.removeRow(i);
		}
		// Day 1 is set first so a day such as 31 left in the Calendar cannot spill into the next
		// month once a shorter month is set.
		this.calendar.set(Calendar.DAY_OF_MONTH, 1);
		this.calendar.set(Calendar.YEAR, this.selectedYear);
		this.calendar.set(Calendar.MONTH, this.selectedMonth);

		int maxDays = this.calendar
				.getActualMaximum(Calendar.DAY_OF_MONTH);
		this.calendar.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), matching the column order of weekDays.
		int startDay = this.calendar.get(Calendar.DAY_OF_WEEK);

		// Six rows always hold a month: the last cell index is at most 6 + 30 = 36, which lands on
		// row 36 / 7 + 1 = 6.
		for (int i = 0; i < 6; i++) {
			this.tableModel.addRow(new Object[7]);
		}

		int changeRow = -1;
		int changeCol = -1;
		for (int day = 0; day < maxDays; day++) {
			// startDay - 1 is the running cell index, e.g. a month starting on DAY_OF_WEEK 4 puts
			// day 1 at index 3 (row 1, column 3) and day 31 at index 33 (row 5, column 5).
			int row = (startDay - 1) / 7 + 1;
			int col = (startDay - 1) % 7;

			this.tableModel.setValueAt(String.valueOf(day + 1), row,
					col);
			startDay++;

			// If the month lacks selectedDay, e.g. 31 in a 30-day month, the pair stays -1 and
			// that is what changeSelection receives.
			if (this.selectedDay != -1
					&& this.selectedDay == day + 1) {
				changeRow = row;
				changeCol = col;
			}
		}

		// When this changes the selection, the selection listener writes the chosen day back into
		// the Calendar.
		this.dayTable.changeSelection(changeRow, changeCol, false, false);
	}

	public void buildFooter() {
		JPanel footerPanel = new JPanel();

		footerPanel.setBounds(0, 236, 292, 68);
		footerPanel.setLayout(null);

		JLabel hourLabel = new JLabel("Time");
		hourLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		hourLabel.setBounds(154, 9, 39, 15);
		
		// Without initial text, the Calendar's time is formatted in the same pattern so the split
		// below still works.
		String dateText = this.initialDateText != null ? this.initialDateText
				: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(this.calendar.getTime());
		// The time field gets whatever follows the first space, e.g. the "HH:mm:ss" part, or the
		// whole text when there is no space.
		int index=dateText.indexOf(" ");
		this.timeField = new TimeField(dateText.substring(index+1));
		this.timeField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.timeField.setBounds(203, 5, 79, 23);
		
		footerPanel.add(hourLabel);
		footerPanel.add(this.timeField);
		
		this.okButton = new JButton(Resources.bundle.getString("ok"));
		this.okButton.setBounds(20, 38, 79, 23);
		footerPanel.add(this.okButton);

		this.cancelButton = new JButton(Resources.bundle.getString("cancel"));
		this.cancelButton.setBounds(129, 38, 79, 23);
		footerPanel.add(this.cancelButton);

		this.getContentPane().add(footerPanel);
	}

	/**
	 * The weekday names fill row 0 because the table is added without a scroll pane, so its column
	 * header is not shown.
	 */
	public void buildTable() {
		this.dayTable = new CalendarTable();
		this.dayTable.setBounds(0, 32, 292, 204);

		this.tableModel = new CalendarTableModel();

		this.tableModel.setColumnIdentifiers(this.weekDays);
		this.tableModel.addRow(this.weekDays);

		this.dayTable.setModel(this.tableModel);

		// Each of the seven columns gets its own renderer instance.
		for (int i = 0; i < 7; i++) {
			this.dayTable.getColumnModel().getColumn(i).setCellRenderer(
					new CalendarCellRenderer());
		}

		this.getContentPane().add(this.dayTable);
	}

	public void buildHeader() {
		JPanel headerPanel = new JPanel();
		headerPanel.setBounds(0, 0, 292, 33);

		this.monthBox = new JComboBox();
		this.monthBox.setBounds(36, 4, 93, 23);

		for (int i = 0; i < this.monthNames.length; i++) {
			this.monthBox.addItem(this.monthNames[i]);
		}

		headerPanel.setLayout(null);
		// Cleared because addItem selects the first item; showSelection relies on the box starting
		// with no selection.
		this.monthBox.setSelectedIndex(-1);
		headerPanel.add(this.monthBox);

		// Years 1980 to 2099, starting at 1980; showSelection later sets the real year.
		CyclicSpinnerNumberModel spinModel = new CyclicSpinnerNumberModel(
				1980, 1980, 2099, 1);

		this.getContentPane().setLayout(null);

		this.yearSpinner = new JSpinner(spinModel);
		this.yearSpinner.setBounds(168, 4, 58, 24);
		// The "####" pattern shows the year without a grouping separator.
		JSpinner.NumberEditor editor = new JSpinner.NumberEditor(this.yearSpinner, "####");
		this.yearSpinner.setEditor(editor);

		headerPanel.add(this.yearSpinner);
		this.getContentPane().add(headerPanel);
	}

	/**
	 * Runs on every validation; firstFocus limits the focus request to the first one, after the
	 * table is laid out.
	 */
	@Override
	protected void validateTree() {
		super.validateTree();
		if (this.firstFocus) {
			this.dayTable.requestFocus();
			this.firstFocus = false;
		}
	}
}
