/*
 * Swing panel that lists task statistics in an upper table and, below it, only the tasks whose
 * `successN` is under `totalN`. `update` stores the task list and filter, then `layoutTaskTable`
 * and `layoutFailedTable` fill the two table models and size their sections, and the panel's own
 * bounds are derived from those heights. The buttons all go through `actionPerformed`. It picks a
 * task id, then either opens a user-detail dialog or builds a `ChartRequest` from the selected row
 * with `buildChartTarget`. In the chart case, `showChart` and `openChartDialog` then fetch samples
 * through `MonitorState.rootNode` or a `FilteredWebInfoReader`. Static state in `MonitorState`,
 * `AreaTaskDialog` and `AreaTaskMerger` steers filtering, row ordering and how ids are widened.
 * `update` must run before any button is used, since `tasks` is null until then.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 * Panel with a null layout that stacks two tables: all matching tasks, and below them the failed
 * ones (`successN < totalN`).
 */
public class TaskPanel extends JPanel implements ActionListener {

	public JPanel taskPanel;
	public JTable taskTable;
	public StatisticsTableModel taskModel;
	TableRowSorter<StatisticsTableModel> taskSorter;

	public JPanel failedPanel;
	public JTable failedTable;
	AnalysisTableModel failedModel;
	TableRowSorter<AnalysisTableModel> failedSorter;

	JButton userDetailButton;
	public JButton successChartButton;
	public JButton urlChartButton;

	JButton failedUserDetailButton;
	IconCellRenderer context;
	/**
	 * Width given to this panel and to the task section; the failed section computes its own
	 * width.
	 */
	public int width;
	TableColumn taskNameColumn;
	TableColumn failedNameColumn;
	/**
	 * Null means no filter, so every task is listed.
	 */
	public String filterName = null;

	/**
	 * Set by `layoutTaskTable` and read by `layoutFailedTable` and `update`, so the task table
	 * must be laid out first.
	 */
	int taskPanelHeight = 0;
	int failedPanelHeight = 0;

	/**
	 * Fourteen pixels per character of the longest listed name, as computed by `layoutTaskTable`.
	 */
	public int nameColumnWidth = 0;

	public ArrayList<TranTaskStats> tasks = null;

	JFrame frame;

	/**
	 * Stored by `update` and passed unchanged to `RunUserDetailDialog`; distinct from the static
	 * `MonitorState.mode`.
	 */
	int mode = 0;
	public String title;

	RunStatisticsTree primaryHandler;
	SettingNode secondaryHandler;

	/**
	 * Creates no child components, so every table, panel and button field stays null.
	 */
	public TaskPanel() {
	}

	/**
	 * Builds both sections but gives them no bounds; positions and heights are set only when
	 * `update` runs.
	 */
	@SuppressWarnings("serial")
	public TaskPanel(final IconCellRenderer context, int width, JFrame frame, //
			RunStatisticsTree primaryHandler, SettingNode secondaryHandler) {

		this.context = context;
		this.width = width;
		this.frame = frame;

		this.primaryHandler = primaryHandler;
		this.secondaryHandler = secondaryHandler;

		// With a null layout the two sections are placed only by the explicit `setBounds` calls in
		// the layout methods.
		setLayout(null);
		
		// Reset here and recounted by `layoutTaskTable` as the number of `type == 0` tasks.
		MonitorState.mode = 0;

		taskPanel = new JPanel();
		taskPanel.setBorder(new TitledBorder(null, Resources.bundle.getString("taskAndTransaction"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(taskPanel);
		taskPanel.setLayout(new BorderLayout(0, 0));

		JPanel buttonPanel = new JPanel();
		// The 400-pixel left inset pushes the button row to the right of the section.
		buttonPanel.setBorder(new EmptyBorder(0, 400, 5, 0));
		FlowLayout flowLayout = (FlowLayout) buttonPanel.getLayout();
		flowLayout.setHgap(40);
		flowLayout.setVgap(0);
		flowLayout.setAlignment(FlowLayout.LEFT);
		taskPanel.add(buttonPanel, BorderLayout.NORTH);

		userDetailButton = new JButton(Resources.bundle.getString("userDetail"));
		userDetailButton.setIcon(Resources.summaryIcon);
		userDetailButton.addActionListener(this);
		buttonPanel.add(userDetailButton);

		successChartButton = new JButton(Resources.bundle.getString("successChart"));
		successChartButton.setIcon(Resources.chartIcon);
		buttonPanel.add(successChartButton);
		successChartButton.addActionListener(this);

		taskTable = new JTable();
		taskTable.setRowHeight(21);
		taskModel = new StatisticsTableModel();

		// Relabels the fifth and fourth columns counted from the end of `columnNames`. This is
		// done before `setModel` so that the table builds its headers with the new names.
		if (LicenseChecker.port7080Mode) {
			taskModel.columnNames[taskModel.columnNames.length - 4] = "80% " + Resources.bundle.getString("user");
			taskModel.columnNames[taskModel.columnNames.length - 5] = "70% " + Resources.bundle.getString("user");
		}

		taskTable.setModel(taskModel);
		taskSorter = new TableRowSorter<StatisticsTableModel>(taskModel);
		taskTable.setRowSorter(taskSorter);

		JScrollPane tableScrollPane = new JScrollPane(taskTable);
		taskPanel.add(tableScrollPane, BorderLayout.CENTER);
		taskTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		taskTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {

			}
		});

		// These indices require the model to have at least 17 columns, or `getColumn` throws.
		taskTable.getColumnModel().getColumn(0).setPreferredWidth(40);
		// Kept in a field so `layoutTaskTable` can widen the name column to fit the longest name.
		taskNameColumn = taskTable.getColumnModel().getColumn(1);
		taskNameColumn.setPreferredWidth(80);

		taskTable.getColumnModel().getColumn(2).setPreferredWidth(100);
		taskTable.getColumnModel().getColumn(3).setPreferredWidth(100);
		taskTable.getColumnModel().getColumn(4).setPreferredWidth(100);
		taskTable.getColumnModel().getColumn(5).setPreferredWidth(100);
		for (int i = 6; i < 14; i++) {
			taskTable.getColumnModel().getColumn(i).setPreferredWidth(80);
		}
		taskTable.getColumnModel().getColumn(14).setPreferredWidth(100);
		taskTable.getColumnModel().getColumn(15).setPreferredWidth(50);
		taskTable.getColumnModel().getColumn(16).setPreferredWidth(70);

		failedPanel = new JPanel();
		failedPanel.setBorder(new TitledBorder(null, Resources.bundle.getString("taskAndTransactionFailed"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(failedPanel);
		failedPanel.setLayout(new BorderLayout(0, 0));

		JPanel failedButtonPanel = new JPanel();
		failedButtonPanel.setBorder(new EmptyBorder(0, 400, 5, 0));
		flowLayout = (FlowLayout) failedButtonPanel.getLayout();
		flowLayout.setHgap(40);
		flowLayout.setVgap(0);
		flowLayout.setAlignment(FlowLayout.LEFT);
		failedPanel.add(failedButtonPanel, BorderLayout.NORTH);

		failedUserDetailButton = new JButton(Resources.bundle.getString("userDetail"));
		failedUserDetailButton.setIcon(Resources.summaryIcon);
		failedUserDetailButton.addActionListener(this);
		failedButtonPanel.add(failedUserDetailButton);
		// The failed section's button row is hidden, so its user-detail button does not appear on
		// screen.
		failedButtonPanel.setVisible(false);

		// the URL chart button sits in the task panel's button row
		urlChartButton = new JButton(Resources.bundle.getString("urlRequestsChart"));
		urlChartButton.setIcon(Resources.chartIcon);
		buttonPanel.add(urlChartButton);
		urlChartButton.addActionListener(this);

		failedTable = new JTable();
		failedTable.setRowHeight(21);
		failedModel = new AnalysisTableModel();
		failedTable.setModel(failedModel);
		failedSorter = new TableRowSorter<AnalysisTableModel>(failedModel);
		failedTable.setRowSorter(failedSorter);

		tableScrollPane = new JScrollPane(failedTable);
		failedPanel.add(tableScrollPane, BorderLayout.CENTER);
		failedTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		failedTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {

			}
		});

		// The index column is capped at 40 pixels so it cannot grow when the table is resized.
		TableColumn indexColumn = failedTable.getColumnModel().getColumn(0);
		indexColumn.setPreferredWidth(40);
		indexColumn.setMaxWidth(40);
		
		failedNameColumn =  failedTable.getColumnModel().getColumn(1);
		failedNameColumn.setPreferredWidth(80);
		failedTable.getColumnModel().getColumn(2).setPreferredWidth(100);
		failedTable.getColumnModel().getColumn(10).setPreferredWidth(120);
		// Cells of column 4 in the failed table are drawn by the renderer passed to the
		// constructor.
		failedTable.getColumnModel().getColumn(4).setCellRenderer(context);
	}

	/**
	 * Stores the inputs, fills both tables and sizes this panel at vertical offset `y`. For
	 * example, 4 tasks give a task height of 169, and 2 failed tasks give 102, so the panel is 169
	 * + 20 + 102 = 291 pixels tall. With no failed tasks it is just 169.
	 */
	public void update(String filterName, int y, ArrayList<TranTaskStats> tasks, int mode, String title) {
		this.tasks = tasks;
		this.mode = mode;
		this.title = title;
		this.filterName = filterName;

		layoutTaskTable();
		layoutFailedTable();

		// The 20-pixel gap and the failed height are added only when the failed section is shown.
		setBounds(5, y, width, taskPanelHeight + (failedPanelHeight > 0 ? 20 + failedPanelHeight : 0));
		setPreferredSize(new Dimension(width, taskPanelHeight + (failedPanelHeight > 0 ? 20 + failedPanelHeight : 0)));

		updateUI();

		// This reassigns only the parameter; the field stays null. It needs `MonitorState.streams` to be
		// non-empty.
		if (filterName == null)
			filterName = MonitorState.streams.get(0).name;

		// When the code mapped to the resolved name is above 1, column 9 of the task table is
		// hidden.
		if (MonitorState.nameToCode.get(filterName) != null && MonitorState.nameToCode.get(filterName) > 1)
			UrlNodePanel.hideColumn(taskTable, 9);
	}

	/**
	 * Puts the filtered task list into the task model, sizes the task section and returns the row
	 * count. `MonitorState.mode` counts `type == 0` tasks only in the unfiltered branch; with a
	 * filter it stays 0.
	 */
	public int layoutTaskTable() {
		// A floor of 10 characters keeps the name columns at least 140 pixels wide.
		int max = 10;
		
		MonitorState.mode = 0;
		// Clearing the sort keys shows rows in list order until the user sorts again.
		taskSorter.setSortKeys(null);
		ArrayList<TranTaskStats> array = null;

		if (filterName == null) {
			array = new ArrayList<TranTaskStats>(tasks.size());
			TranTaskStats afi;
			for (int i = 0, l = tasks.size(); i < l; i++) {
				afi = tasks.get(i);

				if (afi.name.length() > max)
					max = afi.name.length();
				
				if (afi.type == 0){
					MonitorState.mode++;					
				}
				
				array.add(afi);
			}
		} else {
			// A one-element array carries the longest name length back out of `filterTasks`.
			int[] maxLength = { max };
			array = filterTasks(tasks, filterName, maxLength);
			max = maxLength[0];
		}

		// Each row is 21 pixels, matching `setRowHeight(21)`, plus a fixed 85; for example, 3 rows
		// give 148.
		taskPanelHeight = array.size() * 21 + 50 + 35;

		taskPanel.setBounds(5, 0, width, taskPanelHeight);

		// The model's row list is replaced directly, so the table is refreshed by hand in the next
		// lines.
		taskModel.rows = array;
		taskTable.clearSelection();

		taskTable.updateUI();
		taskPanel.updateUI();
		
		// Both name columns get the same width so the two tables line up. For example, a longest
		// name of 20 characters gives 280 pixels.
		taskNameColumn.setPreferredWidth(max * 14);
		taskNameColumn.setMinWidth(max * 14);
		failedNameColumn.setPreferredWidth(max * 14);	
		failedNameColumn.setMinWidth(max * 14);
		nameColumnWidth = max * 14;

		return array.size();
	}

	/**
	 * Keeps entries whose `name` starts with filterName, which must not be null. When
	 * `AreaTaskDialog.areaTaskChecked` is set and filterName is in `AreaTaskMerger.areaNames`, entries with
	 * `type` 1 or 3 are dropped. Names without '@' come first, then names with '@', and the `type
	 * == 2` group follows in the same order. For example, A, B@x, C(2), D@y(2), E gives A, E, B@x,
	 * C, D@y.
	 */
	public ArrayList<TranTaskStats> filterTasks(ArrayList<TranTaskStats> tasks, String filterName, int[] maxLength) {
		// `array2` collects the main entries and `array3` the `type == 2` ones. `startK` and
		// `startJ` are the insertion points that keep names without '@' ahead of '@' names, in
		// input order.
		ArrayList<TranTaskStats> array2 = new ArrayList<TranTaskStats>();
		ArrayList<TranTaskStats> array3 = new ArrayList<TranTaskStats>();
		int startJ = 0;
		int startK = 0;

		int count = tasks.size();
		TranTaskStats afi;

		for (int i = 0; i < count; i++) {
			afi = tasks.get(i);

			// This is a prefix match, so the filter "svc" also keeps a task named "svc2".
			if (afi.name.startsWith(filterName)) {
				// The name length is counted before the type check, so entries dropped below still
				// widen the name column.
				if (afi.name.length() > maxLength[0])
					maxLength[0] = afi.name.length();

				if (AreaTaskDialog.areaTaskChecked && filterName != null && AreaTaskMerger.areaNames.contains(filterName)) {
					if (afi.type == 1 || afi.type == 3)
						 continue;
										
					// type-2 entries are collected separately and appended after the others
					if (afi.type == 2) {
						if (afi.name.indexOf("@") < 0) {
							array3.add(startJ, afi);
							startJ++;
						} else {
							array3.add(afi);
						}
						continue;
					}

					if (afi.name.indexOf("@") < 0) {
						array2.add(startK, afi);
						startK++;
					} else
						array2.add(afi);
				} else
					array2.add(afi);
			}
		}

		// The `type == 2` group is appended only in the area-task case, because only that case
		// fills `array3`.
		if (AreaTaskDialog.areaTaskChecked && filterName != null && AreaTaskMerger.areaNames.contains(filterName)) {
			int c = array3.size();

			if (c > 0) {
				for (int i = 0; i < c; i++) {
					afi = array3.get(i);
					array2.add(afi);
				}
			}
		}

		return array2;
	}

	/**
	 * Fills the failed table and places it below the task section, using `taskPanelHeight`. When
	 * nothing has failed, the section is hidden with height 0, and its model keeps whatever rows
	 * it had before.
	 */
	public int layoutFailedTable() {
		failedSorter.setSortKeys(null);
		ArrayList<TranTaskStats> array = null;

		if (filterName == null) {
			array = new ArrayList<TranTaskStats>(tasks.size());

			TranTaskStats afi;
			for (int i = 0, l = tasks.size(); i < l; i++) {
				afi = tasks.get(i);

				if (afi.successN < afi.totalN)
					array.add(afi);
			}
		} else {
			array = filterFailedTasks(tasks, filterName);
		}

		if (array.size() == 0) {
			failedPanelHeight = 0;
			failedPanel.setVisible(false);
		} else {
			failedPanel.setVisible(true);
			// 21 pixels per row plus 60; for example, 2 failed rows give 102.
			failedPanelHeight = array.size() * 21 + 60;

			// The width is the screen width minus 100, but never below 1200. For example, a
			// 1920-pixel screen gives 1820.
			int w = 1200;
			int width1 = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth() - 100;

			if (width1 > w)
				w = width1;

			failedPanel.setBounds(5, taskPanelHeight + 20, w, failedPanelHeight);

			failedModel.rows = array;

			failedTable.updateUI();
			failedPanel.updateUI();
		}

		return array.size();
	}

	/**
	 * Follows the same ordering and area-task rules as `filterTasks`, but also requires `successN
	 * < totalN` and does not track name length.
	 */
	public ArrayList<TranTaskStats> filterFailedTasks(ArrayList<TranTaskStats> tasks, String filterName) {
		ArrayList<TranTaskStats> array2 = new ArrayList<TranTaskStats>();
		ArrayList<TranTaskStats> array3 = new ArrayList<TranTaskStats>();
		int startJ = 0;
		int startK = 0;

		int count = tasks.size();
		TranTaskStats afi;

		for (int i = 0; i < count; i++) {
			afi = tasks.get(i);

			if (afi.name.startsWith(filterName) && afi.successN < afi.totalN) {
				if (AreaTaskDialog.areaTaskChecked && filterName != null && AreaTaskMerger.areaNames.contains(filterName)) {

					if (afi.type == 1 || afi.type == 3)
						continue;
					
					if (afi.type == 2) {
						if (afi.name.indexOf("@") < 0) {
							array3.add(startJ, afi);
							startJ++;
						} else {
							array3.add(afi);
						}
						continue;
					}

					if (afi.name.indexOf("@") < 0) {
						array2.add(startK, afi);
						startK++;
					} else
						array2.add(afi);
				} else
					array2.add(afi);
			}
		}

		if (AreaTaskDialog.areaTaskChecked && filterName != null && AreaTaskMerger.areaNames.contains(filterName)) {
			int c = array3.size();

			if (c > 0) {
				for (int i = 0; i < c; i++) {
					afi = array3.get(i);
					array2.add(afi);
				}
			}
		}

		return array2;
	}

	/**
	 * Sets both models' row lists to null and refreshes the panels; `update` must run again to
	 * refill them.
	 */
	public void clearTables() {
		taskModel.rows = null;
		taskPanel.updateUI();

		failedModel.rows = null;
		failedPanel.updateUI();
	}

	/**
	 * With no filter, a selected row and more than one `type == 0` entry, the id is the first such
	 * entry without '@' whose name prefixes the selected row's name. Any exception there is
	 * swallowed. Otherwise the first task is used, which needs tasks to be non-empty.
	 */
	public void actionPerformed(ActionEvent e) {
		String id = filterName;

		if (id == null) {
			int row = taskTable.getSelectedRow();

			// `MonitorState.mode` here is the `type == 0` count from the last unfiltered layout.
			if (row >= 0 && MonitorState.mode > 1)
			{
				try {
					// `JTable.getValueAt` takes view indices, so the name read here is that of the
					// selected sorted row.
					String name = (String) taskTable.getValueAt(row, 1);

					for (int i = 0, l = tasks.size(); i < l; i++) {
						TranTaskStats job = tasks.get(i);

						if (job.type == 0 && name.startsWith(job.name)) {
							if (job.name.indexOf("@") < 0) {
								id = job.name;
								break;
							}
						}
					}
				} catch (Exception e2) {
				}
			}

			if (id == null)
				id = tasks.get(0).name;
		}

		// The two user-detail buttons share one path, and so do the two chart buttons.
		if (e.getSource() == userDetailButton || e.getSource() == failedUserDetailButton) {
			RunUserDetailDialog dli = new RunUserDetailDialog(id, frame, mode, title);
			dli.setModal(true);
			MonitorState.centerWindow(frame, dli, dli.getWidth(), dli.getHeight());
			dli.setVisible(true);
		} else if (e.getSource() == successChartButton || e.getSource() == urlChartButton) {
			// A null result means no row could be chosen and the user has already been told, so
			// nothing more happens.
			ChartRequest ti = buildChartTarget(id, taskTable, frame);
			if (ti == null)
				return;
			
			// `resolveFilter` may widen the id to the "name@host" prefix of the row name. The last
			// argument is true only for the success chart.
			showChart(true, resolveFilter(id, ti), ti, false, title, frame, primaryHandler, secondaryHandler, e.getSource() == successChartButton);
		}
	}

	/**
	 * Uses the selected row, or row 0 when nothing is selected and the table has exactly one row.
	 * It fills `total`, `name`, `key` and sometimes `agentIndex` of a new `ChartRequest`.
	 */
	public static ChartRequest buildChartTarget(String id, JTable table, JFrame frame) {
		int row = table.getSelectedRow();

		if (row < 0) {
			if (table.getRowCount() != 1) {
				JOptionPane.showMessageDialog(frame, Resources.bundle.getString("urlChangeChartDes"));
				return null;
			}

			row = 0;
		}

		ChartRequest ti = new ChartRequest();

		try {
			// Column 2 is tried as a `Long` first; if that read or cast throws, column 3 is used
			// instead.
			ti.total = (Long) table.getValueAt(row, 2);
		} catch (Exception e) {
			ti.total = (Long) table.getValueAt(row, 3);
		}

		String url = (String) table.getValueAt(row, 1);
		ti.name = url;

		// An id listed in `AreaTaskMerger.areaNames` without '@' is widened to the row name up to its first '-'. For
		// example, id "svc" and name "svc@h1-login" give "svc@h1".
		if (AreaTaskMerger.areaNames.contains(id) && id.indexOf("@") < 0 && url.length() > id.length() && url.charAt(id.length()) == '@') {
			int pos = url.indexOf("-");

			if (pos > 0)
				id = url.substring(0, pos); // 取业务@IP为ID取数
			else
				id = url;
		}

		// Assumes the name starts with id plus one separator character; a shorter name throws. For
		// "svc@h1-login", sub is "login". For "a-b-c" with "a" in `MonitorState.labelToIndex`, `key` becomes "b-c".
		if (!id.equals(url)) {
			String sub = url.substring(id.length() + 1);

			// When the whole remainder is a known label, it selects the agent and the key falls
			// back to the id itself.
			if (MonitorState.labelToIndex.get(sub) != null) {
				ti.agentIndex = MonitorState.labelToIndex.get(sub);
				ti.key = id;
			} else {
				StringTokenizer st = new StringTokenizer(sub, "-");

				// A single-token remainder that is not a label becomes the key as it is.
				if (st.countTokens() > 1) {
					String firstSub = st.nextToken();

					if (MonitorState.labelToIndex.get(firstSub) != null) {
						ti.agentIndex = MonitorState.labelToIndex.get(firstSub);
						ti.key = sub.substring(firstSub.length() + 1);
					} else {
						ti.key = sub;
					}
				} else
					ti.key = sub;
			}
		} else
			ti.key = url;

		return ti;
	}

	/**
	 * Layout: task byte, detail byte, 8 bytes of `total`, 4 bytes of `MonitorState.overTimeout`, a 2-byte length plus
	 * the UTF-8 id, a 2-byte length plus `key` (or two zero bytes when it is null or equals id),
	 * then six 8-byte fields. Returns null on any exception.
	 */
	public static byte[] buildRequest(boolean task, String id, ChartRequest ti, //
			boolean detail, int chartType, int resultType, int dataCycle, int xValues, int arrayLimit, int histogramCount) {
		// The total size is 66 bytes plus the UTF-8 lengths of the id and the key. For example, id
		// "svc" and key "login" give 66 + 3 + 5 = 74 bytes; the initial capacity of 44 simply
		// grows.
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream(44);
			bos.write(task ? 1 : 0);
			bos.write(detail ? 1 : 0);

			// One 8-byte buffer is reused for every numeric field; only its first 4 bytes are
			// written for `overTimeout`.
			byte[] array = new byte[8];

			ByteFileUtil.putValue(ti.total, 8, array, 0);
			bos.write(array);

			ByteFileUtil.putValue(MonitorState.overTimeout, 4, array, 0);
			bos.write(array, 0, 4);

			byte[] bytes = id.getBytes("utf-8");
			byte[] arraylen = new byte[2];

			ByteFileUtil.putValue(bytes.length, 2, arraylen, 0);

			bos.write(arraylen);
			bos.write(bytes);

			if (ti.key != null && !ti.key.equals(id)) {
				bytes = ti.key.getBytes("utf-8");

				ByteFileUtil.putValue(bytes.length, 2, arraylen, 0);

				bos.write(arraylen);
				bos.write(bytes);
			} else {
				bos.write(0);
				bos.write(0);
			}

			ByteFileUtil.putValue(chartType, 8, array, 0);
			bos.write(array);

			ByteFileUtil.putValue(resultType, 8, array, 0);
			bos.write(array);

			ByteFileUtil.putValue(dataCycle, 8, array, 0);
			bos.write(array);

			ByteFileUtil.putValue(xValues, 8, array, 0);
			bos.write(array);

			ByteFileUtil.putValue(arrayLimit, 8, array, 0);
			bos.write(array);

			ByteFileUtil.putValue(histogramCount, 8, array, 0);
			bos.write(array);

			byte[] result = bos.toByteArray();
			// Closing a `ByteArrayOutputStream` has no effect; the bytes are already copied out.
			bos.close();
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Fetches samples for the request, then shows them in a modal chart dialog with a control
	 * panel. It returns after the dialog closes.
	 */
	public static void showChart(boolean task, String id, ChartRequest ti, //
			boolean detail, String title, JFrame frame, RunStatisticsTree primaryHandler, //
			SettingNode secondaryHandler, boolean successChart) {
		// Fixed defaults: arrayLimit 100000, capped later by `ti.total`, and histogramCount 1.
		ArrayList<ArrayList<FragmentSample>> al = openChartDialog(task, id, ti, detail, title, frame, //
				0, 0, 0, 0, 100000, ti.total, 1, successChart);

		// The second sample list is passed only when `openChartDialog` returned one, which it does
		// only when that list is non-empty.
		AnalysisChartDialog ach = new AnalysisChartDialog(al.get(0), ti.name, false, al.size() < 2 ? null : al.get(1));

		ach.configure(task, id, ti, detail, title, frame, ti.total, successChart);

		ach.northPanel.add(new ChartControlPanel(ach.plot, primaryHandler, secondaryHandler, ach.parentFrame, ach.taskName, ach.sourceName, ach.runTimeMin, ach.runTimeMax), "West");
		// The chart is drawn before the modal dialog is shown; `setVisible(true)` then blocks
		// until the user closes it.
		ach.refreshChart(true);

		ach.setModal(true);
		MonitorState.centerWindow(frame, ach, ach.getWidth(), ach.getHeight());
		ach.setVisible(true);

		al.clear();
	}

	/**
	 * Returns one or two sample lists. When data is already loaded, they come from
	 * `MonitorState.rootNode` using a request built by `buildRequest`. Otherwise a
	 * `FilteredWebInfoReader` runs behind a modal progress dialog.
	 */
	public static ArrayList<ArrayList<FragmentSample>> openChartDialog(boolean task, String id, ChartRequest ti, //
			boolean detail, String title, JFrame frame, int chartType, int resultType, int dataCycle, int xValues, //
			int arrayLimit, long maxStartTime, int histogramCount, boolean successChart) {

		ArrayList<ArrayList<FragmentSample>> al = new ArrayList<ArrayList<FragmentSample>>(2);

		ArrayList<FragmentSample> aId = null;
		ArrayList<FragmentSample> aIdChild = null;

		if (MonitorState.loaded) {
			// Action 1 is the success chart and 3 its detail variant; any other chart uses 2,
			// whatever `detail` is.
			int action = 1;

			if (!successChart)
				action = 2;
			else if (detail)
				action = 3;

			// The target key is the string concatenation of the id, the key and the agent index.
			MonitorState.rootNode.setTarget(action, id + ti.key + ti.agentIndex, ti.agentIndex);

			byte[] cType = buildRequest(task, id, ti, detail, chartType, resultType, //
					dataCycle, xValues, arrayLimit > maxStartTime ? (int) maxStartTime : arrayLimit, histogramCount);

			MonitorState.rootNode.setBaseBytes(cType);

			// Results are read right after `execute` returns, so this path expects `execute` to
			// fill `items` and `altItems` before returning.
			MonitorState.rootNode.execute();

			aId = MonitorState.rootNode.items;
			aIdChild = MonitorState.rootNode.altItems;
		} else {
			// Here `ti.key` must be non-null. The modal dialog blocks, so the results are read
			// only after it closes.
			FilteredWebInfoReader anr = new FilteredWebInfoReader(id, MonitorState.byteCounterLock.get(id), title, ti.total, task, //
					ti.key.equals(id) ? null : ti.key, detail, ti.agentIndex);
					
			// The reader gets the uncapped `arrayLimit` together with `maxStartTime`, unlike the
			// request built above.
			anr.configure(chartType, resultType, dataCycle, xValues, arrayLimit, maxStartTime, histogramCount, successChart);

			ReaderProgressDialog adli = new ReaderProgressDialog(anr);
			adli.setModal(true);
			MonitorState.centerWindow(frame, adli, adli.getWidth(), adli.getHeight());
			adli.setVisible(true);

			aId = anr.records;
			aIdChild = anr.altRecords;
		}

		al.add(aId);

		// An empty or null second list is left out, so the result has one element or two.
		if (aIdChild != null && aIdChild.size() > 0)
			al.add(aIdChild);

		return al;
	}

	/**
	 * Widens a listed area name to the "name@host" prefix of `ti.name`, cut at the first '-'. Any
	 * exception leaves the input unchanged, and a null input returns null. For example, "svc" with
	 * "svc@h1-login" gives "svc@h1", and with "svc@h1" it also gives "svc@h1".
	 */
	public static String resolveFilter(String filterName, ChartRequest ti) {
		try {
			if (filterName != null && AreaTaskMerger.areaNames.contains(filterName) && ti.name.length() > filterName.length() && ti.name.charAt(filterName.length()) == '@') {
				int pos = ti.name.indexOf("-");

				if (pos > 0)
					filterName = ti.name.substring(0, pos); // 取业务@IP为ID取数
				else
					filterName = ti.name;
			}
		}catch(Exception ex) {
			
		}
				
		return filterName;
	}
}
