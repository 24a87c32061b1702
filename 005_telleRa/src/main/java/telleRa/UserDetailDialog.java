/*
 * Shows one user's task log rows in a sortable table, with filter controls above it and a paging
 * bar below it. readFilters copies the widget values into int fields. loadData then either sends a
 * request to Settings.holder (built by buildRequestBytes and named by digest) when remote analysis
 * is on, or runs a WebInfoReader over the local data file. loadPage fetches later pages the same
 * way, using currentPage and the global Settings.times page boundaries. Row selection enables the
 * bottom bar buttons, and openDetail parses one binary record into TranRecord entries for
 * SessionDetailDialog. A filtered load needs readFilters first, and a full load needs
 * resetFilterState and resetFilters first.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableRowSorter;

/**
 * The dialog is its own listener for its filter buttons, the run time field focus and the success
 * combo. actionPerformed also compares event sources with the bottomBar buttons, so those events
 * must reach this listener too.
 */
public class UserDetailDialog extends JDialog implements ActionListener, FocusListener, ItemListener {

	public static final long serialVersionUID = -2587040781019113455L;
	public JTable userTable;
	public UserLogTableModel tableModel;
	TableRowSorter<UserLogTableModel> rowSorter;
	
	//过滤器
	int originFilter = -1;
	/**
	 * The run time bounds become 0 when their field is blank or cannot be parsed. resetFilterState
	 * sets them from Settings.timeRangeStart and Settings.timeRangeEnd.
	 */
	int runTimeMin = 0;
	int runTimeMax = 0;
	int scripterTimeFrom = 0;
	int scripterTimeTo = 0;
	int requestFrom = 0;
	int requestTo = 0;
	/**
	 * successFilter is -1 for all results, 0 for success and 1 for failure, taken from the success
	 * combo index minus one.
	 */
	int successFilter = -1;
	/**
	 * failReasonType is 0 for any reason; otherwise it is the code that optionIndexMap gives for
	 * the chosen fail reason entry.
	 */
	int failReasonType = 0;
	/**
	 * Holds the text of the chosen fail reason, and is set only when failReasonType is 1.
	 */
	String failReason = null;
	
	//当前页号
	int currentPage = 1;
	
	//第一行过滤器面板
	public JPanel originRow;
	
	//起点
	public JLabel originLabel;
	public JComboBox originCombo;
	public JPanel originPanel;
	
	//运行时长过滤器
	public JPanel runTimeRangePanel;
	
	//脚本执行时间区间
	public JPanel scripterTimePanel;
	
	//请求数区间
	public JPanel requestRangePanel;
	
	//结果
	public JPanel successPanel;
	public JPanel failReasonPanel;
	public JLabel successLabel;
	public JComboBox successCombo;
	public JLabel failReasonLabel;
	public JComboBox failReasonCombo;
	
	public JLabel requestRangeLabel;
	public JTextField requestFromField;
	public JLabel requestDashLabel;
	public JTextField requestToField;
	public JLabel scripterTimeLabel;
	public JTextField scripterTimeFromField;
	public JLabel scripterDashLabel;
	public JTextField scripterTimeToField;
	public JLabel timeUnitLabel;
	
	public JPanel filterContainer;
	public JPanel buttonPanel;
	public JButton filterButton;
	
	//运行时长过滤区间控件
	public JLabel runTimeRangeLabel;
	public JTextField runTimeFromField;
	public JLabel runTimeDashLabel;
	public JTextField runTimeToField;
	public JLabel runTimeUnitLabel;
	public JLabel runTimeHintLabel;
	
	//用户名
	public String userName = null;
	
	public JLabel emptyLabel;
	public JPanel spacerPanel;
	public JLabel spacerLabel;
	public JPanel rightPanel;
	JFrame parentFrame;
	/**
	 * type is passed to UserLogTableModel when the table is built.
	 */
	int type = 0;
	DetailLogBar bottomBar;
	public JButton allLogsButton;
	String dataDir;
	/**
	 * Maps a failReasonCombo index to a fail reason type code. Index 0 ("all") maps to 0. For
	 * example, if the keys are "dns" then "tcp", indexes 1 and 2 map to 7 and 3.
	 */
	HashMap<Integer, Integer> optionIndexMap = new HashMap<Integer, Integer>();
	
	/**
	 * Builds the two filter rows, the table with its sorter and renderers, and the bottom bar,
	 * then loads all of the user's data. bottomBar must exist before loadData, because loadData
	 * disables its buttons straight away.
	 */
	public UserDetailDialog(String un, JFrame pf, int type, String dir) {
		parentFrame = pf;
		userName = un;
		this.type = type;
		dataDir = dir;
		setTitle(Resources.bundle.getString("userDetail") + " -- " + un);
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		setSize((int)Toolkit.getDefaultToolkit().getScreenSize().getWidth() - 40, 
				(int)Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 30);
		userTable = new JTable();
		tableModel = new UserLogTableModel(type, userTable);
		userTable.setModel(tableModel);
		userTable.setRowHeight(21);
		rowSorter = new TableRowSorter<UserLogTableModel>(tableModel);
		userTable.setRowSorter(rowSorter);
		getContentPane().setLayout(new BorderLayout(0, 0));
		userTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		userTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int selectedRow = userTable.getSelectedRow();
				if (selectedRow >= 0) {
					// Column 0 of the selected view row, minus 1, is the index into
					// tableModel.rows; the view row index is not used for this. For example, a
					// cell showing 5 selects rows.get(4).
					int index = (Integer)userTable.getValueAt(selectedRow, 0) - 1;
					TaskStatus r = tableModel.rows.get(index);
					// The fail log button is enabled only for rows whose state is positive.
					if (r.state > 0)
						bottomBar.failLogButton.setEnabled(true);
					else
						bottomBar.failLogButton.setEnabled(false);
					// The source button is enabled only when Settings.printSecond is 1. It is
					// disabled again only by loadData and loadPage.
					if (Settings.printSecond == 1)
						bottomBar.runLogButton.setEnabled(true);
				}
				// A double click opens the detail view. openDetail falls back to row 0 when
				// nothing is selected.
				if (e.getClickCount() == 2) openDetail();
			}
		});
		filterContainer = new JPanel();
		filterContainer.setBorder(new TitledBorder(null, Resources.bundle.getString("userFilter"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		getContentPane().add(filterContainer, BorderLayout.NORTH);
		filterContainer.setLayout(new GridLayout(0, 1, 0, 0));
		
		originRow = new JPanel();
		filterContainer.add(originRow);
		FlowLayout fl_originRow = (FlowLayout) originRow.getLayout();
		fl_originRow.setHgap(20);
		fl_originRow.setAlignment(FlowLayout.LEFT);
		originPanel = new JPanel();
		((FlowLayout) originPanel.getLayout()).setAlignment(FlowLayout.LEFT);
		originRow.add(originPanel);
		originLabel = new JLabel(Resources.bundle.getString("origin") + ":");
		originLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		originLabel.setPreferredSize(new Dimension(80, 20));
		originPanel.add(originLabel);
		
		originCombo = new JComboBox();
		originPanel.add(originCombo);
		
		scripterTimePanel = new JPanel();
		originRow.add(scripterTimePanel);
		scripterTimeLabel = new JLabel(Resources.bundle.getString("scripterRunTime") + ":");
		scripterTimeLabel.setToolTipText(Resources.bundle.getString("scripterRunTime"));
		scripterTimeLabel.setPreferredSize(new Dimension(100, 20));
		scripterTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		scripterTimePanel.add(scripterTimeLabel);
		scripterTimeFromField = new JTextField();
		InputFilters.setDigitField(this, scripterTimeFromField);
		scripterTimeFromField.setText("0");
		scripterTimePanel.add(scripterTimeFromField);
		scripterTimeFromField.setPreferredSize(new Dimension(65, 20));
		scripterDashLabel = new JLabel(" -- ");
		scripterTimePanel.add(scripterDashLabel);
		scripterTimeToField = new JTextField();
		
		InputFilters.setDigitField(this, scripterTimeToField);
		scripterTimePanel.add(scripterTimeToField);
		scripterTimeToField.setPreferredSize(new Dimension(65, 20));
		timeUnitLabel = new JLabel(Resources.bundle.getString("time2Unit"));
		scripterTimePanel.add(timeUnitLabel);
		
		runTimeRangePanel = new JPanel();
		originRow.add(runTimeRangePanel);
		runTimeRangeLabel = new JLabel(Resources.bundle.getString("runTimeRange") + ":");
		runTimeRangePanel.add(runTimeRangeLabel);
		runTimeFromField = new JTextField();
		InputFilters.setDigitField(this, runTimeFromField); 
		// The lower run time field starts from Settings.timeRangeStart, which is the same default
		// that resetFilters restores.
		runTimeFromField.setText(String.valueOf(Settings.timeRangeStart));
		runTimeRangePanel.add(runTimeFromField);
		runTimeFromField.setColumns(10);
		runTimeFromField.addFocusListener(this);
		runTimeDashLabel = new JLabel(" -- ");
		runTimeRangePanel.add(runTimeDashLabel);
		runTimeToField = new JTextField();
		InputFilters.setDigitField(this, runTimeToField);
		runTimeRangePanel.add(runTimeToField);
		// The upper run time bound stays blank unless Settings.timeRangeEnd is positive.
		if (Settings.timeRangeEnd > 0)
			runTimeToField.setText(String.valueOf(Settings.timeRangeEnd));
		runTimeToField.setColumns(10);
		runTimeToField.addFocusListener(this);
		runTimeUnitLabel = new JLabel(Resources.bundle.getString("timeUnit"));
		runTimeRangePanel.add(runTimeUnitLabel);
		
		//运行时间提示
		runTimeHintLabel = new JLabel("");
		runTimeRangePanel.add(runTimeHintLabel);
		// The hint is computed once here from the initial field texts. After that, focusLost
		// refreshes it.
		updateRunTimeHint();
		runTimeHintLabel.setPreferredSize(new Dimension(200, 20));
		
		buttonPanel = new JPanel();
		FlowLayout fl_buttonPanel = (FlowLayout) buttonPanel.getLayout();
		fl_buttonPanel.setAlignment(FlowLayout.LEFT);
		fl_buttonPanel.setHgap(20);
		filterContainer.add(buttonPanel);
		successPanel = new JPanel();
		buttonPanel.add(successPanel);
		
		successLabel = new JLabel(Resources.bundle.getString("successDes") + ":");
		successLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		successLabel.setPreferredSize(new Dimension(80, 20));
		successPanel.add(successLabel);
		// The combo indexes 0, 1 and 2 (all, success, fail) become successFilter -1, 0 and 1 in
		// readFilters.
		successCombo = new JComboBox<String>(
				new String[] {Resources.bundle.getString("all"), Resources.bundle.getString("successDes"), Resources.bundle.getString("isFail")});
		successPanel.add(successCombo);
		successCombo.setSelectedIndex(0);
		successCombo.addItemListener(this);
		
		failReasonPanel = new JPanel();
		buttonPanel.add(failReasonPanel);
		failReasonLabel = new JLabel(Resources.bundle.getString("failReason") + ":");
		failReasonLabel.setToolTipText(Resources.bundle.getString("failReason"));
		failReasonLabel.setPreferredSize(new Dimension(100, 20));
		failReasonLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		failReasonPanel.add(failReasonLabel);
		failReasonCombo = new JComboBox();
		failReasonCombo.setPreferredSize(new Dimension(205, 22));
		failReasonPanel.add(failReasonCombo);
		
		// initOrigins also sets successCombo's size, so it must run after successCombo is created.
		// initFailReasons fills optionIndexMap, which readFilters reads later.
		initOrigins();
		initFailReasons();

		requestRangePanel = new JPanel();
		buttonPanel.add(requestRangePanel);
		requestRangeLabel = new JLabel(Resources.bundle.getString("requestRange") + ":");
		requestRangePanel.add(requestRangeLabel);
		requestFromField = new JTextField();
		InputFilters.setDigitField(this, requestFromField);
		requestFromField.setText("0");
		requestRangePanel.add(requestFromField);
		requestFromField.setColumns(10);
		requestDashLabel = new JLabel(" -- ");
		requestRangePanel.add(requestDashLabel);
		requestToField = new JTextField();
		InputFilters.setDigitField(this, requestToField);
		requestRangePanel.add(requestToField);
		requestToField.setColumns(10);
		
		emptyLabel = new JLabel("");
		buttonPanel.add(emptyLabel);
		
		filterButton = new JButton(Resources.bundle.getString("filter"));
		filterButton.setIcon(Resources.messageIcon2);
		filterButton.addActionListener(this);
		// With languageIndex 1 the filter button gets a fixed width of 100.
		if (Resources.languageIndex == 1)
			filterButton.setPreferredSize(new Dimension(100, 22));
		buttonPanel.add(filterButton);
		allLogsButton = new JButton(Resources.bundle.getString("allLogs"));
		allLogsButton.setIcon(Resources.insertNextIcon);
		allLogsButton.addActionListener(this);
		buttonPanel.add(allLogsButton);
		
		JScrollPane scrollPane = new JScrollPane(userTable);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		
		boolean sd = false;
		// The null check comes first, so a user with no entry in stringIntegerMap is never
		// unboxed.
		if ((Settings.stringIntegerMap.get(un) == null || Settings.stringIntegerMap.get(un) <= 1))
			sd = true;
		// The threshold is Settings.overConfigFirst when the user's count is missing or at most 1,
		// otherwise Integer.MAX_VALUE.
		ThresholdCellRenderer rr = new ThresholdCellRenderer(sd?Settings.overConfigFirst:Integer.MAX_VALUE);
		// A single renderer instance is shared by columns 0, 2, 6, 7 and 9.
		userTable.getColumnModel().getColumn(0).setCellRenderer(rr);
		userTable.getColumnModel().getColumn(2).setCellRenderer(rr);
		userTable.getColumnModel().getColumn(7).setCellRenderer(rr);
		userTable.getColumnModel().getColumn(6).setCellRenderer(rr);
		userTable.getColumnModel().getColumn(9).setCellRenderer(rr);
		
		bottomBar = new DetailLogBar(this);
		bottomBar.setPreferredSize(new Dimension(0, 52));
		getContentPane().add(bottomBar, BorderLayout.SOUTH);
		// These initial enable states match success combo index 0 ("all"), the same states that
		// itemStateChanged sets for that index.
		setScripterTimeEnabled(false);
		failReasonCombo.setEnabled(false);
		//直接加载所有数据
		loadData(true);
	}


	/**
	 * Selecting all the text on focus means new digits replace the old bound instead of being
	 * appended to it.
	 */
	@Override
	public void focusGained(FocusEvent e) {
		if (e.getSource() == runTimeFromField) {
			runTimeFromField.selectAll();
		}else if (e.getSource() == runTimeToField) {
			runTimeToField.selectAll();
		}
	}


	/**
	 * The hint is refreshed when either run time field loses focus, so it tracks any edits.
	 */
	@Override
	public void focusLost(FocusEvent e) {
		if (e.getSource() == runTimeFromField) {
			updateRunTimeHint();
		}else if (e.getSource() == runTimeToField) {
			updateRunTimeHint();
		}
	}
	
	
	/**
	 * Resets only the widgets. The filter fields that loadData uses are reset separately by
	 * resetFilterState.
	 */
	public void resetFilters() {
		originCombo.setSelectedIndex(0);
		successCombo.setSelectedIndex(0);
		failReasonCombo.setSelectedIndex(0);
		requestFromField.setText("0");
		requestToField.setText("");
		scripterTimeFromField.setText("0");
		scripterTimeToField.setText("");
		runTimeFromField.setText(String.valueOf(Settings.timeRangeStart));
		if (Settings.timeRangeEnd > 0)
			runTimeToField.setText(String.valueOf(Settings.timeRangeEnd));
		else
			runTimeToField.setText("");
		setScripterTimeEnabled(false);
		failReasonCombo.setEnabled(false);
		updateRunTimeHint();
	}
	

	/**
	 * Resets only the fields that loadData sends, not the widgets. The run time range comes back
	 * from Settings rather than 0.
	 */
	public void resetFilterState() {
		originFilter = -1;
		runTimeMin = Settings.timeRangeStart;
		runTimeMax = Settings.timeRangeEnd;
		scripterTimeFrom = 0;
		scripterTimeTo = 0;
		requestFrom = 0;
		requestTo = 0;
		successFilter = -1;
		failReasonType = 0;
	}
	
	/**
	 * Copies the widget values into the filter fields. Any number field that is blank or cannot be
	 * parsed becomes 0.
	 */
	public void readFilters() {
		//起点
		if (originCombo.getSelectedIndex() == 0)
			originFilter = -1;
		else {
			String s = (String)originCombo.getSelectedItem();
			// Combo entries are origin names, and stringIntegerMap2 turns a name back into its
			// code. A name with no code means no origin filter.
			Integer code = Settings.stringIntegerMap2.get(s);
			if (code == null)
				originFilter = -1;
			else
				originFilter = code;
		}
		
		//结果
		int tn = successCombo.getSelectedIndex();
		if (tn == 0) 
			successFilter = -1;
		else 
			successFilter = tn - 1;
		
		// A fail reason is read only when filtering for failures. Otherwise the reason type is 0.
		if (successFilter != 1) 
			failReasonType = 0;
		else {
			// Every index that initFailReasons adds has a key here, so the unboxing finds a value
			// for any selected index.
			failReasonType = optionIndexMap.get(failReasonCombo.getSelectedIndex());
			// Type 1 covers every reason key that has no fixed code, so the entry's text is what
			// tells these reasons apart.
			if (failReasonType == 1) {
				failReason = (String) failReasonCombo.getSelectedItem();
			}else
				failReason = null;
		}
		
		//运行时间区间
		String fromS = runTimeFromField.getText().trim();
		if (fromS.length() == 0)
			runTimeMin = 0;
		else {
			try {
				runTimeMin = Integer.valueOf(fromS);
			} catch (Exception e) {
				runTimeMin = 0;
			}
		}
		String toS = runTimeToField.getText().trim();
		if (toS.length() == 0)
			runTimeMax = 0;
		else {
			try {
				runTimeMax = Integer.valueOf(toS);
			} catch (Exception e) {
				runTimeMax = 0;
			}
		}
		
		//脚本执行时间区间
		if (successFilter == 0) {//选择成功时才可以选脚本时间
			String scripterTimeFromS = scripterTimeFromField.getText().trim();
			if (scripterTimeFromS.length() == 0)
				scripterTimeFrom = 0;
			else {
				try {
					scripterTimeFrom = Integer.valueOf(scripterTimeFromS);
				} catch (Exception e) {
					scripterTimeFrom = 0;
				}
			}
			String scripterTimeToS = scripterTimeToField.getText().trim();
			if (scripterTimeToS.length() == 0)
				scripterTimeTo = 0;
			else {
				try {
					scripterTimeTo = Integer.valueOf(scripterTimeToS);
				} catch (Exception e) {
					scripterTimeTo = 0;
				}
			}
		}else {
			// When not filtering for success, the script time range is cleared so that old values
			// are not sent.
			scripterTimeTo = 0;
			scripterTimeFrom = 0;
		}
		
		//请求数目过滤
		String requestStart = requestFromField.getText().trim();
		if (requestStart.length() == 0)
			requestFrom = 0;
		else {
			try {
				requestFrom = Integer.valueOf(requestStart);
			} catch (Exception e) {
				requestFrom = 0;
			}
		}
		String requestEnd = requestToField.getText().trim();
		if (requestEnd.length() == 0)
			requestTo = 0;
		else {
			try {
				requestTo = Integer.valueOf(requestEnd);
			} catch (Exception e) {
				requestTo = 0;
			}
		}
	}
	
	
	//设置脚本执行时间可用性
	public void setScripterTimeEnabled(boolean e) {
		scripterTimeFromField.setEnabled(e);
		scripterTimeToField.setEnabled(e);
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == allLogsButton) {
			// State is reset before the widgets, and both before the unfiltered load, so the load
			// uses the defaults.
			resetFilterState();
			resetFilters();
			loadData(true);
		}else if (e.getSource() == filterButton) {
			//过滤
			readFilters();
			// readFilters must come first, because loadData only reads the filter fields.
			loadData(false);
		}else if (e.getSource() == bottomBar.previousButton) {
			// Previous and next rely on loadPage's button enabling to keep the page inside the
			// range of Settings.times.
			loadPage(currentPage - 1);
		}else if (e.getSource() == bottomBar.nextButton) {
			loadPage(currentPage + 1);
		}else if (e.getSource() == bottomBar.pageField || e.getSource() == bottomBar.goButton) {
			int page;
			try {
				// Input that is not a number is ignored without changing the page.
				page = Integer.valueOf(bottomBar.pageField.getText());
			} catch (NumberFormatException ex) {
				return;
			}
			// Settings.times holds one more boundary than there are pages, so the valid pages are
			// 1 to size-1. For example, with 5 entries an input of 9 becomes 4 and an input of 0
			// becomes 1.
			if (page == 0)
				page = 1;
			else if (page > Settings.times.size() - 1)//有一个多余的存放数据起始位置
				page = Settings.times.size() - 1;
			loadPage(page);
		}else if (e.getSource() == bottomBar.showSelectedButton) {
			openDetail();
		}else if (e.getSource() == bottomBar.failLogButton) {
			int selectedRow = userTable.getSelectedRow();
			// With no selection, the first view row is used.
			if (selectedRow < 0)
				selectedRow = 0;
			int index = (Integer)userTable.getValueAt(selectedRow, 0) - 1;
			TaskStatus r = tableModel.rows.get(index);
			ChartDialog jte = new ChartDialog(userName, r);
			jte.setModal(true);
			Settings.centerWindow(parentFrame, jte, jte.getWidth(), jte.getHeight());
			jte.setVisible(true);
		}else if (e.getSource() == bottomBar.runLogButton) {
			//查看源码
			int selectedRow = userTable.getSelectedRow();
			if (selectedRow < 0)
				selectedRow = 0;
			int index = (Integer)userTable.getValueAt(selectedRow, 0) - 1;
			TaskStatus r = tableModel.rows.get(index);
			int cutToType = 0;
			// The text after the last underscore of the user's lock string is parsed as an int,
			// and a parse failure leaves 0. For example, "abc_12" gives 12.
			String cutType = Settings.lock.get(userName);
			if (cutType != null) {
				try {
					cutToType = Integer.valueOf(cutType.substring(cutType.lastIndexOf("_") + 1));
				} catch (Exception e2) {}
			}
			
			// A non-negative r.agentIndex overrides the parsed value, so 0 becomes 199.
			if (r.agentIndex >= 0) {
				cutToType = r.agentIndex + 199;
			}
			
			// The viewer is modal. toFront runs after setVisible returns.
			LogViewerDialog jte = new LogViewerDialog(parentFrame, r.bytes, r.pending, dataDir, r, cutToType);
			jte.setModal(true);
			Settings.centerWindow(parentFrame, jte, jte.getWidth(), jte.getHeight());
			jte.setVisible(true);
			jte.toFront();
		}
	}


	/**
	 * The script time range is enabled only for "success" (index 1), and the fail reason combo
	 * only for "fail" (index 2). The handler reads the current index, so selected and deselected
	 * events both give the same result.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == successCombo) {
			int index = successCombo.getSelectedIndex();
			if (index == 0) {
				setScripterTimeEnabled(false);
				failReasonCombo.setEnabled(false);
			}else if (index == 1) {
				setScripterTimeEnabled(true);
				failReasonCombo.setEnabled(false);
			}else {
				setScripterTimeEnabled(false);
				failReasonCombo.setEnabled(true);
			}
		}
	}
	
	
	//按照新过滤器加载数据
	public void loadData(boolean filterEmpty) {
		// The row-specific buttons stay disabled until a row is clicked again. The load itself
		// runs later on the event thread through invokeLater. filterEmpty true means a full,
		// unfiltered load.
		bottomBar.failLogButton.setEnabled(false);
		bottomBar.runLogButton.setEnabled(false);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Uses the user's own string table, or falls back to the first table of any user.
				// Exceptions here are ignored.
				if (Settings.nameToStrings.size() > 0) {
					try {
						Settings.indexToString = Settings.nameToStrings.get(userName);
						if (Settings.indexToString == null)//如果没有该用户的，从其他用户取一个
							Settings.indexToString = Settings.nameToStrings.entrySet().iterator().next().getValue();
					} catch (Exception e) {
					}
				}
		
				//重置底部统计信息
				bottomBar.update(false, 0, 0, 0);
				if (Settings.remoteAnalysis) {
					// In remote mode the rows, row filter and page are reset before the new result
					// arrives.
					tableModel.rows.clear();
					rowSorter.setRowFilter(null);
					currentPage = 1;
					int t = 7;
					//组装请求
					byte[] data = null;
					// The request carries start and end 0 plus the current filter fields.
					data = buildRequestBytes(userName, 0, 0, runTimeMin, runTimeMax, scripterTimeFrom, scripterTimeTo, requestFrom, requestTo, successFilter, failReasonType, failReason);
					// The cache name is the user name plus the digest, so each filter combination
					// gets its own name.
					String md = digest(data, 0, 0, runTimeMin, runTimeMax, scripterTimeFrom, scripterTimeTo, requestFrom, requestTo, successFilter, failReasonType, failReason);
					// Two steps: target 7 with the base bytes runs the filter, then target 8 with
					// buildPage(1) reads the first page of that filtered result.
					Settings.holder.setTarget(t, userName + md, originFilter);
					Settings.holder.reset();
					
					//然后发送请求
					Settings.holder.setBaseBytes(data);
					Settings.holder.execute();
					//请求已经过滤的缓存，读取第一页
					Settings.holder.setTarget(8, userName + md, originFilter);
					Settings.holder.buildPage(1);//请求已过滤的第一页数据
					Settings.holder.execute();
					tableModel.rows = Settings.holder.detailEntries;
					userTable.updateUI();
					//读取统计
					int maxPage = (int) (Settings.holder.totalSize / Settings.pageNumber);
					if (Settings.holder.totalSize % Settings.pageNumber != 0)
						maxPage++;
					bottomBar.update(true, Settings.holder.totalSize, tableModel.rows.size(), maxPage);
					TranTaskStats s = Settings.itemsByName.get(userName);
					bottomBar.footerLabel.setText(buildSummary(Settings.holder.totalSize, Settings.holder.statSum, Settings.holder.statMax1,
							Settings.holder.statMin1, s.getTRTTemp(), Settings.holder.statMax2,
							Settings.holder.statMin2, s.getScripter()));
				}else {//只能加载数据文件
					int ct = tableModel.rows.size();
					if (ct > 0) {
						// Existing rows are removed and sort keys cleared before the reader fills
						// the model again.
						tableModel.fireTableRowsDeleted(0, ct - 1);
						tableModel.rows.clear();
						rowSorter.setSortKeys(null);
					}
					// For a full load, the page boundaries are copied from the user's precomputed
					// list. For a filtered load, the list is left empty here.
					Settings.times.clear();
					long start = 0, end = 0;
					if (filterEmpty) {
						ArrayList<Long> lst = Settings.timesByName.get(userName);
						int sz = lst.size();
						for (int i = 0; i < sz; i++) {
							Settings.times.add(lst.get(i));
						}
					}
					// start and end are 0 here. loadPage passes real byte bounds taken from
					// Settings.times.
					WebInfoReader t = new WebInfoReader(Settings.lock.get(userName), start, end, dataDir, tableModel);
					t.configure(originFilter, runTimeMin, runTimeMax, scripterTimeFrom, scripterTimeTo, requestFrom, requestTo, successFilter, failReasonType, failReason, filterEmpty);
					
					TaskProgressDialog pd = 
							new TaskProgressDialog(t);
					pd.setModal(true);
					Settings.centerWindow(parentFrame, pd, pd.getWidth(), pd.getHeight());
					// setVisible blocks until the modal progress dialog closes, so the counts
					// below are read after it.
					pd.setVisible(true);
					// A full load shows the per-user statistics from Settings.itemsByName. A
					// filtered load shows the counters the reader collected, with the average time
					// and the record value still taken from the user's statistics.
					if (filterEmpty) {
						TranTaskStats s = Settings.itemsByName.get(userName);
						bottomBar.update(true, s.getTotalN(), tableModel.rows.size(), Settings.times.size() - 1);
						bottomBar.footerLabel.setText(buildSummary(s.getTotalN(), s.getSuccessN(), s.getMaxTime(), s.getMinTime(), s.getTRTTemp(), s.getMaxR(), s.getMinR(), s.getScripter()));
					}else {
						TranTaskStats s = Settings.itemsByName.get(userName);
						bottomBar.update(true, t.recordCount, tableModel.rows.size(), Settings.times.size() - 1);
						bottomBar.footerLabel.setText(buildSummary(t.recordCount, t.outboundCount, t.observedMaxResult, t.observedMinResult, s.getTRTTemp(), t.observedMaxCount, t.observedMinCount, s.getScripter()));
					}
					pd = null;
				}
				// Both modes start again at page 1.
				currentPage = 1;
			}
			
		});
		
	}
	
	
	/**
	 * failed is total minus success; for example, total 10 and success 7 give failed 3. A minimum
	 * time or minimum request count of Integer.MAX_VALUE is shown as 0.
	 */
	public String buildSummary(long total, long success, int maxt, int mint, int avet, int maxRequest, int minRequest, int record) {
		StringBuilder sb = new StringBuilder(160);
		sb.append("    ");
		sb.append(Resources.bundle.getString("success")).append(" = ").append(success).append(", ");
		sb.append(Resources.bundle.getString("failed")).append(" = ").append((total - success)).append(", ");
		//最大时间
		sb.append(Resources.bundle.getString("max")).append(" ").append(Resources.bundle.getString("time")).append(" = ").append(
				ByteFileUtil.formatNumber((long) maxt)).append(" ").append(Resources.bundle.getString("timeMill")).append(", ");
		sb.append(Resources.bundle.getString("min")).append(" ").append(Resources.bundle.getString("time")).append(" = ").append(
				mint == Integer.MAX_VALUE ? 0 : ByteFileUtil.formatNumber((long) mint)).append(" ").append(Resources.bundle.getString("timeMill")).append(", ");
		sb.append(Resources.bundle.getString("recordTime")).append(" = ").append(ByteFileUtil.formatNumber((long) avet)).append(" ").append(Resources.bundle.getString("timeMill")).append(", ");
		sb.append(Resources.bundle.getString("max")).append(" ").append(Resources.bundle.getString("requests")).append(" = ").append(maxRequest).append(", ");
		//minRequest可能是最大值
		sb.append(Resources.bundle.getString("min")).append(" ").append(Resources.bundle.getString("requests")).append(" = ").append(
				minRequest == Integer.MAX_VALUE ? 0 : minRequest).append(", ");
		sb.append(Resources.bundle.getString("record")).append(" = ").append(record);
		return sb.toString();
	}
	
	//查看第Ｎ页
	public void loadPage(int page) {
		// Same deferred pattern as loadData. Remote mode reuses the cache target set by the last
		// remote loadData.
		bottomBar.failLogButton.setEnabled(false);
		bottomBar.runLogButton.setEnabled(false);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (Settings.remoteAnalysis) {//加载第page个缓存(更新page)
					tableModel.rows.clear();
					rowSorter.setRowFilter(null);
					// Type 8 with buildPage(page) reads one page of the filtered cache that
					// loadData created.
					Settings.holder.type = 8;
					Settings.holder.buildPage(page);
					Settings.holder.execute();
					tableModel.rows = Settings.holder.detailEntries;
					userTable.updateUI();
				}else {
					int tableCount = tableModel.rows.size();
					if (tableCount > 0) {
						tableModel.fireTableRowsDeleted(0, tableCount - 1);
						tableModel.rows.clear();
						rowSorter.setRowFilter(null);
					}
					long start = 0, end = 0;
					// page must be between 1 and times.size()-1. Page n reads the range between
					// boundaries n-1 and n; for example, page 2 reads times[1] to times[2].
					start = Settings.times.get(page - 1);
					end = Settings.times.get(page);
					WebInfoReader t = new WebInfoReader(Settings.lock.get(userName), start, end, dataDir, tableModel);
					t.configure(originFilter, runTimeMin, runTimeMax, scripterTimeFrom, scripterTimeTo, requestFrom, requestTo, successFilter, failReasonType, failReason, true);
					// This page read runs synchronously on the event thread, with no progress
					// dialog.
					t.run();
					t = null;
				}
				currentPage = page;
				bottomBar.pageField.setText(String.valueOf(page));
				// On page 1 previous is disabled, and next is enabled only when there is more than
				// one page. On the last page next is disabled.
				if (currentPage == 1) {
					bottomBar.previousButton.setEnabled(false);
					if (Settings.times.size() > 2)//前一个存的是0,所以会有一个多余的最大值
						bottomBar.nextButton.setEnabled(true);
				}else if (currentPage == Settings.times.size() - 1) {
					bottomBar.nextButton.setEnabled(false);
					bottomBar.previousButton.setEnabled(true);
				}else {
					bottomBar.previousButton.setEnabled(true);
					bottomBar.nextButton.setEnabled(true);
				}
				
				// The label shows how many rows the current page holds.
				bottomBar.currentPageLabel.setText(String.valueOf(tableModel.rows.size()));
				
			}
			
		});
		
	}
	

	
	//初始化起点下拉框
	public void initOrigins() {
		// Combo widths are 9 pixels per character of the longest origin name, with a minimum of 20
		// characters. For example, a 30-character name gives 270.
		int maxLen = 20;
		originCombo.addItem(Resources.bundle.getString("all"));
		int index = 0;
		for(Map.Entry<Integer, String> e : Settings.integerStringMap2.entrySet()) {
			// An origin is listed when its integerStringMap2 value is a prefix of the user name.
			// It is shown by its integerStringMap name.
			if (userName.startsWith(e.getValue())) {
				String s = Settings.integerStringMap.get(e.getKey());
				originCombo.addItem(s);
				if (maxLen < s.length())
					maxLen = s.length();
				index++;
			}
		}
		// When exactly one origin matched, it is removed again, leaving only the "all" entry.
		if (index == 1)
			originCombo.removeItemAt(1);
		originCombo.setSelectedIndex(0);
		originCombo.setPreferredSize(new Dimension(maxLen * 9, 22));
		successCombo.setPreferredSize(new Dimension(maxLen * 9, 22));
	}
	
	/**
	 * Fills the combo and optionIndexMap together. index counts only the entries added, so combo
	 * index i always has key i. The order follows the HashMap's key iteration.
	 */
	public void initFailReasons() {
		failReasonCombo.addItem(Resources.bundle.getString("all"));
		optionIndexMap.put(0, 0);
		HashMap<String, StatResult> fr = Settings.configsByName.get(userName);
		if (fr != null && fr.size() > 0) {
			int index = 1;
			Iterator<String> keys = fr.keySet().iterator();
			while (keys.hasNext()) {
				String s = keys.next();
				// These two keys are never offered as reasons.
				if (s.equals("tcpSyn") || s.equals("receiveOver2"))
					continue;
				mapFailReason(s, index);
				index++;
				String r = RequestListDialog.failKeyText(s);
				failReasonCombo.addItem(r);
			}
		}
		failReasonCombo.setSelectedIndex(0);
	}
	
	/**
	 * Known keys get fixed type codes. Any other key gets 1, which makes readFilters also send the
	 * combo text.
	 */
	public void mapFailReason(String s, int index) {
		if (s.equals("time"))
			optionIndexMap.put(index, 2);
		else if (s.equals("tcp"))
			optionIndexMap.put(index, 3);
		else if (s.equals("asset"))
			optionIndexMap.put(index, 4);
		else if (s.equals("tls"))
			optionIndexMap.put(index, 8);
		else if (s.equals("serverTcp"))
			optionIndexMap.put(index, 6);
		else if (s.equals("dns"))
			optionIndexMap.put(index, 7);
		else if (s.equals("other"))
			optionIndexMap.put(index, 5);
		else if (s.equals("callJava"))
			optionIndexMap.put(index, 9);
		else
			optionIndexMap.put(index, 1);
	}
	
	/**
	 * Shows both bounds as formatted seconds. A blank or unparsable lower bound counts as 0, but
	 * only a non-blank one is printed. The upper bound is printed only when it is positive and
	 * above the lower bound; for example, "90" to "30" prints only the lower.
	 */
	public void updateRunTimeHint() {
		String ft = runTimeFromField.getText().trim();
		String tt = runTimeToField.getText().trim();
		int f = 0, t = 0;
		try { f = Integer.valueOf(ft); } catch (Exception e) {}
		StringBuilder sb = new StringBuilder();
		sb.append("    ");
		if (ft.length() > 0)
			sb.append(ByteFileUtil.formatSeconds(f));
		sb.append(" -- ");
		if (tt.length() > 0) {
			try {
				t = Integer.valueOf(tt);
			} catch (Exception e) {}
			if (t > 0 && t > f)
				sb.append(ByteFileUtil.formatSeconds(t));
		}
		runTimeHintLabel.setText(sb.toString());
	}
	
	
	
	//查看网络时序图
	public void openDetail() {
		FileInputStream r = null;
		try {
			// With no selection, row 0 of the view is used, and column 0 again gives the model
			// index.
			int index = userTable.getSelectedRow();
			if (index < 0)
				index = 0;
			index = (Integer)userTable.getValueAt(index, 0) - 1;
			TaskStatus line = tableModel.rows.get(index);
			byte[] data = null;
			String detailTitle = userName;
			if (Settings.remoteAnalysis) {
				// Type 9 fetches one record: elapsed is sent as the group sequence, level as the
				// count and pending as the id.
				Settings.holder.type = 9;
				Settings.holder.groupSeq = line.elapsed;
				Settings.holder.groupCount = line.level;
				Settings.holder.groupId = line.pending;
				Settings.holder.execute();
				data = Settings.holder.resultBytes;
				// Writes line.pending into the first two bytes of the response. As a result, st read
				// below equals that value in this path.
				ByteFileUtil.putValue(line.pending, 2, data, 0);
				// For multiple areas, the part of the origin name from "@" onward is added to the
				// title.
				if (AreaTaskMerger.firstArea != null && AreaTaskMerger.areaNames.contains(AreaTaskMerger.firstArea)) {//多用户
					String s = Settings.integerStringMap.get(line.pending);
					int index2 = s.indexOf("@");
					if (index2 > 0)
						detailTitle = userName + s.substring(index2);
				}
			}else {
				String cn = Settings.lock.get(userName);
				// In local mode the record is read from "<lock name>_webInfo" in dataDir. If that
				// file is missing, the method returns with no dialog.
				File file = new File(dataDir + "/" + cn + "_webInfo");
				if (!file.exists())
					return;
				r = new FileInputStream(file);
				long start = line.elapsed;
				// The record starts 4 bytes past its stored offset and is line.level bytes long.
				r.skip(start + 4L);
				data = new byte[line.level];
				r.read(data);
			}
			
			ArrayList<TranRecord> ls = new ArrayList<TranRecord>();
				
			// Header layout: a 2-byte value at 0, a 4-byte value at 2, a long start time at 6 and
			// a scan flag at byte 22. The 24-byte records start at byte 27.
			int st = ByteFileUtil.getValue(data, 0, 2);
			int pt = ByteFileUtil.getValue(data, 2, 4);
			long startTime = ByteFileUtil.getLong(data, 6);
			boolean scan = data[22] == 0;
					
			int p = 27;
			long scanVol = 0;
			// A record whose first two bytes equal 63999 ends the list early.
			int limit = 63999;
			while (p < data.length) {
				if (ByteFileUtil.getValue(data, p, 2) == limit)
					break;
				TranRecord r2 = WebDetailSummary.parseRecord(p, 
						data, false, Settings.overConfigFirst == 100000000);
				// Records with errorCount 4 are not listed. Their sumTime minus minTime is added
				// to scanVol, which becomes the start time of later listed records; for example,
				// scan records of 5 and 3 give the next record a start of 8.
				if (r2.errorCount != 4) {
					r2.startTime = scanVol;
					ls.add(r2);
				}else {//扫描耗时
					scanVol += (r2.sumTime - r2.minTime);
				}
				
				p += 24;
			}
			SessionDetailDialog dt = 
					new SessionDetailDialog(ls, detailTitle, parentFrame, st, pt, startTime, scan, line.bytes, line.delay);
			dt.setModal(true);
			Settings.centerWindow(parentFrame, dt, dt.getWidth(), dt.getHeight());
			dt.setVisible(true);
			
		} catch (Exception e) {
			AnalysisLog.error("WebUserTableDialog", "", e);
		} finally {
			// The stream is closed in finally whether parsing succeeded or failed.
			if (r != null) {
				try { r.close(); } catch (Exception e) {}
			}
		}
	}
	
	/**
	 * Layout: 8-byte start, 8-byte end, a 4-byte zero field, 4-byte pageNumber, then eight 4-byte
	 * ints (run, script and request ranges, success, fail type). Next come a one-byte length and
	 * the UTF-8 reason, or a single 0 byte, then a 2-byte length and the UTF-8 user name. With no
	 * reason and a 5-byte name this is 64 bytes. Any exception returns null.
	 */
	public static byte[] buildRequestBytes(String un, long start, long end, int rs, int re, int ss, int se, int ms, int me, int success, int failType, String fr) {
		ByteArrayOutputStream bao = null;
		try {
			bao = new ByteArrayOutputStream(76);
			byte[] data = new byte[8];
			//起始位置
			ByteFileUtil.putValue(start, 8, data, 0);
			bao.write(data);
			//结束位置
			ByteFileUtil.putValue(end, 8, data, 0);
			bao.write(data);
			
			// A fresh 4-byte array is written as the zero field, then reused for each int that
			// follows.
			data = new byte[4];
			bao.write(data);
			
			//最大行数
			ByteFileUtil.putValue(Settings.pageNumber, 4, data, 0);
			bao.write(data);
			
			//运行时间范围
			ByteFileUtil.putValue(rs, 4, data, 0);
			bao.write(data);
			ByteFileUtil.putValue(re, 4, data, 0);
			bao.write(data);
			//脚本时间范围
			ByteFileUtil.putValue(ss, 4, data, 0);
			bao.write(data);
			ByteFileUtil.putValue(se, 4, data, 0);
			bao.write(data);
			//请求数目过滤
			ByteFileUtil.putValue(ms, 4, data, 0);
			bao.write(data);
			ByteFileUtil.putValue(me, 4, data, 0);
			bao.write(data);
			//结果
			ByteFileUtil.putValue(success, 4, data, 0);
			bao.write(data);
			//失败原因
			ByteFileUtil.putValue(failType, 4, data, 0);
			bao.write(data);
			if (fr != null) {
				byte[] d = fr.getBytes("utf-8");
				// write(int) stores only the low 8 bits of the reason length.
				bao.write(d.length);
				bao.write(d);
			}else
				bao.write(0);

			byte[] d = un.getBytes("utf-8");
			data = new byte[2];
			ByteFileUtil.putValue(d.length, 2, data, 0);
			bao.write(data);
			bao.write(d);
			
			byte[] dataBuffer2 = bao.toByteArray();
			bao.close();
			return dataBuffer2;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Returns the MD5 of the request bytes in hex, with originFilter appended because the origin
	 * is not part of the bytes. BigInteger drops leading zero digits. If hashing fails, the key is
	 * the parameters and originFilter joined as text.
	 */
	public String digest(byte[] data, long start, long end, int rs, int re, int ss, int se, int ms, int me, int success, int failType, String fr) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data);
			BigInteger bi = new BigInteger(1, md.digest());
			return bi.toString(16) + originFilter;
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder(60);
			sb.append(start).append(end).append(rs).append(re).append(ss).append(se).append(ms).
				append(me).append(success).append(failType);
			if (fr != null)
				sb.append(fr);
			sb.append(originFilter);
			return sb.toString();
		}
		
	}
}
