/*
 * Shows task statistics in two stacked tables: a success table holding all records or a
 * prefix-filtered subset, and a failure table holding records whose successN is below totalN,
 * hidden when empty. setData stores the records, mode, label and filter key, then runs
 * refreshSuccess before refreshFail, because the failure panel is placed below successHeight and
 * both name columns take their width from the success pass. Button clicks go through
 * actionPerformed, which resolves a key from the filter or the selected row and then opens either
 * a user-detail dialog or a chart. The static helpers turn a table row into a ChartRequest, fetch
 * samples remotely through a byte packet or locally through a modal progress dialog, and show the
 * chart.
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

public class TaskReportPanel extends JPanel implements ActionListener {
	public JPanel successPanel;
	public JTable successTable;
	/**
	 * Its rows list is replaced directly by refreshSuccess and clearData, and updateUI is then
	 * called to repaint.
	 */
	public StatisticsTableModel successModel;
	TableRowSorter<StatisticsTableModel> successSorter;
	public JPanel failPanel;
	public JTable failTable;
	AnalysisTableModel failModel;
	TableRowSorter<AnalysisTableModel> failSorter;
	JButton userButton;
	// 图表按钮
	public JButton successChartButton;
	public JButton failChartButton;

	JButton failUserButton;

	RightAlignedCellRenderer renderer; // 失败表第5列的渲染器
	public int width; // 表格宽度

	// 两个表格的第二列，宽度按名称的最大长度调整
	TableColumn successCol1;
	TableColumn failCol1;
	public String filterKey = null; // 筛选用的关键字
	int successHeight = 0; // 表格的高度
	int failHeight = 0; // 表格的高度
	// 第二列的宽度，每个字符显示14个像素
	public int columnWidth = 0;
	// 当前的数据
	public ArrayList<TranTaskStats> records = null;

	JFrame frame;

	/**
	 * Page type stored by setData and forwarded unchanged to UserDetailDialog; stays 0 until
	 * setData runs.
	 */
	int mode = 0;
	public String label;
	/**
	 * This and onRefresh are only handed on to the chart dialog's setInfoPanel when a chart is
	 * opened.
	 */
	StatisticsTree onChange;
	TaskNode onRefresh;

	/**
	 * Creates no tables, panels or buttons, so every other instance method needs the fields that
	 * only the second constructor sets.
	 */
	public TaskReportPanel() {
	}

	/**
	 * The column setup reads success columns up to index 16 and failure columns up to index 10, so
	 * both table models must provide at least that many columns or getColumn throws.
	 */
	public TaskReportPanel(RightAlignedCellRenderer renderer, int width, JFrame frame, StatisticsTree onChange, TaskNode onRefresh) {
		this.renderer = renderer;
		this.width = width;
		this.frame = frame;
		this.onChange = onChange;
		this.onRefresh = onRefresh;

		// With a null layout the two child panels get no size on their own, so refreshSuccess and
		// refreshFail must set their bounds explicitly.
		setLayout(null);
		// Reset here, and recounted by each refreshSuccess call, so actionPerformed never reads a
		// count left over from earlier data.
		Settings.normalTaskCount = 0;

		successPanel = new JPanel();
		successPanel.setBorder(new TitledBorder(null, Resources.bundle.getString("taskAndTransaction"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(successPanel);
		successPanel.setLayout(new BorderLayout(0, 0));

		JPanel panel = new JPanel();
		// The 400-pixel left inset pushes the button row to the right of the titled border.
		panel.setBorder(new EmptyBorder(0, 400, 5, 0));
		FlowLayout layout = (FlowLayout) panel.getLayout();
		layout.setHgap(40);
		layout.setVgap(0);
		layout.setAlignment(FlowLayout.LEFT);
		successPanel.add(panel, BorderLayout.NORTH);

		userButton = new JButton(Resources.bundle.getString("userDetail"));
		userButton.setIcon(Resources.insertChildIcon);
		userButton.addActionListener(this);
		panel.add(userButton);

		successChartButton = new JButton(Resources.bundle.getString("successChart"));
		successChartButton.setIcon(Resources.toRightIcon);
		panel.add(successChartButton);
		successChartButton.addActionListener(this);

		successTable = new JTable();
		successTable.setRowHeight(21);
		successModel = new StatisticsTableModel();
		successTable.setModel(successModel);
		successSorter = new TableRowSorter<StatisticsTableModel>(successModel);
		successTable.setRowSorter(successSorter);
		JScrollPane tableSuccessPane = new JScrollPane(successTable);
		successPanel.add(tableSuccessPane, BorderLayout.CENTER);

		// 只能选择单行
		successTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		successTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
			}
		});

		// 设定列宽
		successTable.getColumnModel().getColumn(0).setPreferredWidth(40);
		successCol1 = successTable.getColumnModel().getColumn(1);
		successCol1.setPreferredWidth(80);
		successTable.getColumnModel().getColumn(2).setPreferredWidth(100);
		successTable.getColumnModel().getColumn(3).setPreferredWidth(100);
		successTable.getColumnModel().getColumn(4).setPreferredWidth(100);
		successTable.getColumnModel().getColumn(5).setPreferredWidth(100);
		// Columns 6 through 13 all get the same 80-pixel width.
		for (int i = 6; i < 14; i++)
			successTable.getColumnModel().getColumn(i).setPreferredWidth(80);
		successTable.getColumnModel().getColumn(14).setPreferredWidth(100);
		successTable.getColumnModel().getColumn(15).setPreferredWidth(50);
		successTable.getColumnModel().getColumn(16).setPreferredWidth(70);

		failPanel = new JPanel();
		failPanel.setBorder(new TitledBorder(null, Resources.bundle.getString("taskAndTransactionFailed"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(failPanel);
		failPanel.setLayout(new BorderLayout(0, 0));

		JPanel panel_1 = new JPanel();
		panel_1.setBorder(new EmptyBorder(0, 400, 5, 0));
		layout = (FlowLayout) panel_1.getLayout();
		layout.setHgap(40);
		layout.setVgap(0);
		layout.setAlignment(FlowLayout.LEFT);
		failPanel.add(panel_1, BorderLayout.NORTH);

		failUserButton = new JButton(Resources.bundle.getString("userDetail"));
		failUserButton.setIcon(Resources.insertChildIcon);
		failUserButton.addActionListener(this);
		panel_1.add(failUserButton);
		// Hiding panel_1 also hides failUserButton, so only userButton is reachable from the
		// screen.
		panel_1.setVisible(false);

		failChartButton = new JButton(Resources.bundle.getString("urlRequestsChart"));
		failChartButton.setIcon(Resources.toRightIcon);
		// Added to the success panel's button row rather than panel_1, so it stays visible while
		// panel_1 is hidden.
		panel.add(failChartButton);
		failChartButton.addActionListener(this);

		failTable = new JTable();
		failTable.setRowHeight(21);
		failModel = new AnalysisTableModel();
		failTable.setModel(failModel);
		failSorter = new TableRowSorter<AnalysisTableModel>(failModel);
		failTable.setRowSorter(failSorter);
		JScrollPane tableFailPane = new JScrollPane(failTable);
		failPanel.add(tableFailPane, BorderLayout.CENTER);

		// 只能选择单行
		failTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		failTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
			}
		});

		// 设定列宽
		TableColumn column = failTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(40);
		// The maximum width stops the first column from growing past 40 pixels when the table
		// resizes.
		column.setMaxWidth(40);
		failCol1 = failTable.getColumnModel().getColumn(1);
		failCol1.setPreferredWidth(80);
		failTable.getColumnModel().getColumn(2).setPreferredWidth(100);
		failTable.getColumnModel().getColumn(10).setPreferredWidth(120);

		// 第5列使用传入的渲染器
		failTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

	}

	/*
	 * key,要过滤的关键字 y，表格的起始位置 data，要显示的数据 mode，当前页签的类型
	 * 
	 * label 类型的名称
	 */
	public void setData(String key, int y, ArrayList<TranTaskStats> data, int mode, String label) {

		// The fields must be set before the two refresh calls, which read records and filterKey
		// instead of taking arguments.
		records = data;
		this.mode = mode;
		this.label = label;
		this.filterKey = key;
		refreshSuccess();
		refreshFail();

		// The 20-pixel gap and the failure height count only when failures exist; successHeight
		// 169 and failHeight 0 give 169, while failHeight 120 gives 309.
		setBounds(5, y, width, successHeight + (failHeight > 0 ? 20 + failHeight : 0));
		setPreferredSize(new Dimension(width, successHeight + (failHeight > 0 ? 20 + failHeight : 0)));
		updateUI();

		// A null key falls back to the first entry of itemList, which must not be empty.
		if (key == null)
			key = Settings.itemList.get(0).name;

		// A key missing from stringIntegerMap skips this call.
		if (Settings.stringIntegerMap.get(key) != null && Settings.stringIntegerMap.get(key) > 1)
			UrlPanel.hideColumn(successTable, 9);

	}

	// 刷新所有成功调用,返回表格长度
	public int refreshSuccess() {
		// 成功的总数
		int success = 0;
		// 记录第二列名称的最大显示长度
		int col0Length = 10;

		String key = null;
		key = filterKey;

		// normalTaskCount counts type-0 records only when no filter is set; with a filter it stays 0.
		// actionPerformed reads it.
		Settings.normalTaskCount = success;
		// 重置排序规则
		successSorter.setSortKeys(null);

		// The unfiltered branch copies records into a new list, so the model's row list is a
		// separate list object from records.
		ArrayList<TranTaskStats> d = null;
		if (key == null) {
			d = new ArrayList<TranTaskStats>(records.size());
			// 显示所有记录
			int len = records.size();
			for (int k = 0; k < len; k++) {
				if (col0Length < records.get(k).name.length())
					col0Length = records.get(k).name.length();
				if (records.get(k).type == 0)
					Settings.normalTaskCount++;
				d.add(records.get(k));
			}
		} else {
			// A one-element array lets filterSuccess report the longest matching name length back
			// to this method.
			int[] maxLength = new int[] { col0Length };
			d = filterSuccess(records, key, maxLength);
			col0Length = maxLength[0];
		}

		// Row pitch is 21 pixels on Windows and Settings.defaultTimeout elsewhere, plus a fixed
		// 85; 4 rows on Windows give 4 * 21 + 85 = 169.
		successHeight = d.size() * (Resources.isWindows ? 21 : Settings.defaultTimeout) + 50 + 35;
		successPanel.setBounds(5, 0, width, successHeight);

		successModel.rows = d;
		// Clearing the selection keeps an old row index from pointing into the new data.
		successTable.clearSelection();
		successTable.updateUI();
		successPanel.updateUI();

		// 根据长度调整列宽 每个字符显示14个像素
		successCol1.setPreferredWidth(col0Length * 14);
		// Because col0Length starts at 10, both name columns are at least 140 pixels wide; giving
		// the failure column the same width keeps the two tables' columns aligned.
		successCol1.setMinWidth(col0Length * 14);
		failCol1.setPreferredWidth(col0Length * 14);
		failCol1.setMinWidth(col0Length * 14);
		columnWidth = col0Length * 14;
		// Returns the number of rows now shown in the success table.
		return d.size();
	}

	// 需要过滤的成功列表，不带@的排在各组前面，类型为2的记录放到最后
	public ArrayList<TranTaskStats> filterSuccess(ArrayList<TranTaskStats> d, String key, int[] col0Length) {
		// Collects type-2 records in area mode so they can be appended after all other records.
		ArrayList<TranTaskStats> min = new ArrayList<TranTaskStats>();
		// i and j are insertion points: names without @ are inserted at the next front slot and
		// names with @ are appended, so with key "k" the names "k@x", "k1", "k@y", "k2" end up as
		// k1, k2, k@x, k@y.
		int i = 0;
		int j = 0;
		ArrayList<TranTaskStats> ret = new ArrayList<TranTaskStats>();
		int len = d.size();
		for (int k = 0; k < len; k++) {
			TranTaskStats obj = d.get(k);
			// Only prefix matches are kept; the length is updated before the type 1 and 3 skip, so
			// skipped names can still widen the column.
			if (obj.name.startsWith(key)) {
				if (col0Length[0] < obj.name.length())
					col0Length[0] = obj.name.length();
				// Area ordering applies only when area mode is enabled and the key is an area
				// name; otherwise every prefix match is kept in input order.
				if (DnsServerDialog.enableArea && key != null && AreaTaskMerger.areaNames.contains(key)) {
					// 类型为1和3的不显示
					if (obj.type == 1 || obj.type == 3)
						continue;
					if (obj.type == 2) {
						// 带@部分的，都放到最后
						if (obj.name.indexOf("@") < 0)
							min.add(j++, obj);
						else
							min.add(obj);
					} else {
						if (obj.name.indexOf("@") < 0)
							ret.add(i++, obj);
						else
							ret.add(obj);
					}
				} else
					ret.add(obj);
			}
		}

		// The same condition gates the append, so min is empty and nothing is added outside area
		// mode.
		if (DnsServerDialog.enableArea && key != null && AreaTaskMerger.areaNames.contains(key)) {
			len = min.size();
			if (len > 0) {
				// 类型为2的记录追加到最后
				for (int k = 0; k < len; k++) {
					ret.add(min.get(k));
				}
			}

		}
		return ret;
	}

	// 刷新所有失败调用,返回表格长度
	public int refreshFail() {

		String key = null;

		key = filterKey;
		// 重置排序规则
		failSorter.setSortKeys(null);
		ArrayList<TranTaskStats> d = null;
		if (key == null) {
			d = new ArrayList<TranTaskStats>(records.size());
			int len = records.size();
			for (int k = 0; k < len; k++) {
				TranTaskStats obj = records.get(k);
				// A record counts as failed when successN is below totalN.
				if (obj.successN < obj.totalN)
					d.add(obj);
			}
		} else {
			d = filterFail(records, key);
		}

		// A zero height makes setData leave out both the 20-pixel gap and the failure panel's
		// height.
		if (d.size() == 0) {
			failHeight = 0;
			failPanel.setVisible(false);
		} else {
			failPanel.setVisible(true);
			// The same row pitch as the success table, plus a fixed 60 instead of 85.
			failHeight = d.size() * (Resources.isWindows ? 21 : Settings.defaultTimeout) + 60;

			// The failure panel is at least 1200 pixels wide, or the screen width minus 100 when
			// that is larger; a 1920-pixel screen gives 1820.
			int w = 1200;
			int w1 = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth() - 100;
			if (w1 > w)
				w = w1;
			// Placed 20 pixels below the success panel, so successHeight must already be current.
			failPanel.setBounds(5, successHeight + 20, w, failHeight);

			// The model changes only when failures exist; with none, the old rows stay in the
			// model but the panel is hidden.
			failModel.rows = d;
			failTable.updateUI();
			failPanel.updateUI();
		}
		return d.size();
	}

	// 需要过滤的失败请求列表，不带@的排在各组前面，类型为2的记录放到最后
	public ArrayList<TranTaskStats> filterFail(ArrayList<TranTaskStats> d, String key) {
		ArrayList<TranTaskStats> min = new ArrayList<TranTaskStats>();
		ArrayList<TranTaskStats> ret = new ArrayList<TranTaskStats>();
		int i = 0;
		int j = 0;
		int len = d.size();
		for (int k = 0; k < len; k++) {
			TranTaskStats obj = d.get(k);
			// Unlike filterSuccess, each match must also be a failure, and name lengths are not
			// tracked; the ordering rules are the same.
			if (obj.name.startsWith(key) && obj.successN < obj.totalN) {
				if (DnsServerDialog.enableArea && key != null && AreaTaskMerger.areaNames.contains(key)) {
					// 类型为1和3的不显示
					if (obj.type == 1 || obj.type == 3)
						continue;
					if (obj.type == 2) {
						// 带@部分的，都放到最后
						if (obj.name.indexOf("@") < 0)
							min.add(j++, obj);
						else
							min.add(obj);
					} else {
						if (obj.name.indexOf("@") < 0)
							ret.add(i++, obj);
						else
							ret.add(obj);
					}
				} else
					ret.add(obj);
			}
		}
		if (DnsServerDialog.enableArea && key != null && AreaTaskMerger.areaNames.contains(key)) {
			len = min.size();
			if (len > 0) {
				// 类型为2的记录追加到最后
				for (int k = 0; k < len; k++) {
					ret.add(min.get(k));
				}
			}

		}

		return ret;
	}

	// 清除表格数据
	public void clearData() {
		// Only the table models are emptied; records, filterKey and the stored heights keep their
		// values until the next setData.
		successModel.rows = null;
		successPanel.updateUI();
		failModel.rows = null;
		failPanel.updateUI();
	}

	public void actionPerformed(ActionEvent arg0) {
		// With a filter set, the filter key is used as is and the selected row is ignored.
		String key = filterKey;
		if (key == null) {
			// 点击全局调用详情，需要取选中的那行对应的调用类型
			int row = successTable.getSelectedRow();
			// The selected row decides the key only when more than one type-0 record exists. The
			// first type-0 record without @ whose name prefixes the row name wins. Failures fall
			// back to the first record.
			if (row >= 0 && Settings.normalTaskCount > 1) {
				// Any exception during the lookup is ignored, leaving key null for the fallback
				// below.
				try {
					String name = (String) successTable.getValueAt(row, 1);

					int len = records.size();
					for (int i = 0; i < len; i++) {
						TranTaskStats r = records.get(i);
						if (r.type == 0 && name.startsWith(r.name) && r.name.indexOf("@") < 0) {
							key = r.name;
							break;
						}
					}
				} catch (Exception e) {

				}
			}

			// This fallback reads the first record, so records must not be empty when no key was
			// found.
			if (key == null)
				key = records.get(0).name;

		}

		// Both user-detail buttons open the same dialog for the resolved key.
		if (arg0.getSource() == userButton || arg0.getSource() == failUserButton) {
			UserDetailDialog dialog = new UserDetailDialog(key, frame, mode, label);
			dialog.setModal(true);
			Settings.centerWindow(frame, dialog, dialog.getWidth(), dialog.getHeight());
			dialog.setVisible(true);
		} else if (arg0.getSource() == successChartButton || arg0.getSource() == failChartButton) {
			// 获取调用
			ChartRequest request = buildRequest(key, successTable, frame);

			// buildRequest returns null after showing a message when no row is selected and the
			// table does not hold exactly one row.
			if (request != null) {

				// Only the success chart button passes true for isShowUrls; the failure chart
				// button passes false, and isFail is always false here.
				showChart(true, resolveKey(key, request), request, false, label, frame, onChange, onRefresh, (arg0.getSource() == successChartButton) ? true : false);
			}

		}
	}

	public static ChartRequest buildRequest(String key, JTable table, JFrame frame) {
		// 点击图表按钮，需要取选中的那行对应的调用类型，只有一行时取第一行
		int row = table.getSelectedRow();
		// Without a selection, row 0 is used only if the table has exactly one row.
		if (row < 0) {
			if (table.getRowCount() == 1)
				row = 0;
			else {
				JOptionPane.showMessageDialog(frame, Resources.bundle.getString("urlChangeChartDes"));
				return null;
			}
		}

		ChartRequest request = new ChartRequest();
		// 保存时间戳，第三列取不到时取第四列
		try {
			// If reading column 2 as a Long throws, column 3 is read instead; an exception there
			// reaches the caller.
			request.total = (Long) table.getValueAt(row, 2);
		} catch (Exception e) {
			request.total = (Long) table.getValueAt(row, 3);
		}

		String name = (String) table.getValueAt(row, 1);
		request.name = name;

		// 名称在关键字后紧跟@时，关键字改为名称中第一个-之前的部分
		if (AreaTaskMerger.areaNames.contains(key) && key.indexOf("@") < 0 && name.length() > key.length() && name.charAt(key.length()) == '@') {
			int index = name.indexOf("-");
			if (index > 0)
				key = name.substring(0, index);
			else { // 没有-则取整个名称
				key = name;
			}
		}

		// When key differs from name, name is expected to be the key plus one separator character
		// and more text; key "east@s1" and name "east@s1-login" give key1 "login".
		if (!key.equals(name)) {
			// 去掉关键字和后面的分隔符
			String key1 = name.substring(key.length() + 1);

			// 整段能查到类型时直接使用
			if (Settings.stringIntegerMap2.get(key1) != null) {
				request.agentIndex = Settings.stringIntegerMap2.get(key1);
				request.key = key;
			} else {
				// With key1 "grp-login-x" and "grp" found in stringIntegerMap2, agentIndex comes from "grp" and key
				// becomes "login-x". A single token, or an unknown first token, keeps all of key1
				// in key.
				StringTokenizer t = new StringTokenizer(key1, "-");
				if (t.countTokens() > 1) {
					String key2 = t.nextToken();
					if (Settings.stringIntegerMap2.get(key2) != null) {
						request.agentIndex = Settings.stringIntegerMap2.get(key2);
						// 去掉第一段后剩余的部分
						request.key = key1.substring(key2.length() + 1);
					} else
						request.key = key1;
				} else
					request.key = key1;

			}

		} else
			request.key = name;

		// agentIndex is set only when a lookup in stringIntegerMap2 succeeds; otherwise it keeps
		// whatever value ChartRequest gives it.
		return request;

	}

	/**
	 * Packet layout: success byte, isFail byte, 8-byte timestamp, 4 bytes of overConfigFirst, a 2-byte length
	 * plus UTF-8 item, and a 2-byte length plus UTF-8 key (two zero bytes when key is null or
	 * equals item). Six 8-byte fields follow: index, size, top, year, month and orderType. Item
	 * "ab" with key null gives 68 bytes. Any exception returns null.
	 */
	public static byte[] buildPacket(boolean success, String item, ChartRequest request, boolean isFail, int index, int size, int top, int year, int month, int orderType) {
		try {
			// 构建请求

			ByteArrayOutputStream o = new ByteArrayOutputStream(44);

			o.write(success ? 1 : 0);

			o.write((isFail) ? 1 : 0);
			// 这里传入时间戳值
			byte[] buffer = new byte[8];
			// The 8-byte buffer is reused for every numeric field; for the 4-byte field only its
			// first four bytes are written.
			ByteFileUtil.putValue(request.total, 8, buffer, 0);

			o.write(buffer);

			// 额外数据
			ByteFileUtil.putValue(Settings.overConfigFirst, 4, buffer, 0);
			o.write(buffer, 0, 4);

			// 写入名称，长度占2字节
			byte[] item_data = item.getBytes("utf-8");
			byte[] lenBuffer = new byte[2];
			ByteFileUtil.putValue(item_data.length, 2, lenBuffer, 0);

			o.write(lenBuffer);
			o.write(item_data);

			if (request.key == null || request.key.equals(item)) {
				o.write(0);
				o.write(0);
			} else {
				item_data = request.key.getBytes("utf-8");
				ByteFileUtil.putValue(item_data.length, 2, lenBuffer, 0);

				o.write(lenBuffer);
				o.write(item_data);
			}

			// The month passed in here has already been chosen by fetchChartData, which may
			// replace it with the start time.
			ByteFileUtil.putValue(index, 8, buffer, 0);
			o.write(buffer);
			ByteFileUtil.putValue(size, 8, buffer, 0);
			o.write(buffer);
			ByteFileUtil.putValue(top, 8, buffer, 0);
			o.write(buffer);
			ByteFileUtil.putValue(year, 8, buffer, 0);
			o.write(buffer);
			ByteFileUtil.putValue(month, 8, buffer, 0);
			o.write(buffer);
			ByteFileUtil.putValue(orderType, 8, buffer, 0);
			o.write(buffer);

			buffer = o.toByteArray();
			o.close();

			// Returns the assembled bytes; ByteArrayOutputStream holds no outside resource, so
			// close has no effect on them.
			return buffer;
		} catch (Exception e) {
		}
		return null;
	}

	/*
	 * isSuccess，是成功还是失败的 item，用户名 request， 调用名称，起始时间和所属分组名称 isFail, 是否需要返回失败的信息 label, 类型名称
	 * frame, 父窗口 onChange, onRefresh
	 */
	public static void showChart(boolean isSuccess, String item, ChartRequest request, boolean isFail, String label, JFrame frame, StatisticsTree onChange, TaskNode onRefresh,
			boolean isShowUrls) {
		// Fixed arguments are index, size, top and year 0, month 100000, startTime from
		// request.total, and orderType 1.
		ArrayList<ArrayList<FragmentSample>> list = fetchChartData(isSuccess, item, request, isFail, label, frame, 0, 0, 0, 0, 100000, request.total, 1, isShowUrls);
		// The first list may be null if the data source left it null; a second series is passed
		// only when fetchChartData added one.
		AnalysisChartDialog plotPanel = new AnalysisChartDialog(list.get(0), request.name, false, (list.size() < 2) ? null : list.get(1));

		plotPanel.configure(isSuccess, item, request, isFail, label, frame, request.total, isShowUrls);
		plotPanel.setInfoPanel(onChange, onRefresh);
		plotPanel.refreshChart(true);

		// Being modal, setVisible blocks until the dialog closes, so list.clear() runs only after
		// the chart is dismissed.
		plotPanel.setModal(true);
		Settings.centerWindow(frame, plotPanel, plotPanel.getWidth(), plotPanel.getHeight());
		plotPanel.setVisible(true);
		list.clear();

	}

	/**
	 * Returns a list of one or two sample lists; in the local branch the modal progress dialog
	 * blocks until it closes, so the reader's results are read only afterwards.
	 */
	public static ArrayList<ArrayList<FragmentSample>> fetchChartData(boolean isSuccess, String item, ChartRequest request, boolean isFail, String label, JFrame frame, int index, int size,
			int top, int year, int month, long startTime, int orderType, boolean isShowUrls) {

		ArrayList<ArrayList<FragmentSample>> ret = new ArrayList<ArrayList<FragmentSample>>(2);
		ArrayList<FragmentSample> records = null;
		ArrayList<FragmentSample> min = null;
		
		
		// With remoteAnalysis set, the request goes out as a packet through holder. Otherwise a modal dialog
		// loads a chart model. Either way max comes first, and min is added only when it is
		// non-empty.
		if (Settings.remoteAnalysis) {
			// 请求类型：1 默认，2 不显示URL，3 显示URL并返回失败信息
			int chartType = 1;
			// Turning URLs off gives type 2 whatever isFail is; type 3 needs both URLs on and
			// isFail set.
			if (!isShowUrls)
				chartType = 2;
			else if (isFail)
				chartType = 3;

			// The target string joins item, key and agentIndex with no separator; item "u1", key
			// "login" and agentIndex 3 give "u1login3".
			Settings.holder.setTarget(chartType, item + request.key + request.agentIndex, request.agentIndex);

			// When month exceeds startTime, the start time is sent instead, truncated to int;
			// showChart passes month 100000, so a request.total of 500 sends 500 and a total of
			// 200000 sends 100000.
			byte[] b = buildPacket(isSuccess, item, request, isFail, index, size, top, year, month > startTime ? (int) startTime : month, orderType);

			Settings.holder.setBaseBytes(b);

			Settings.holder.execute();

			records = Settings.holder.items;
			min = Settings.holder.altItems;
		} else {
			// 获取数据
			FilteredWebInfoReader chartModel = new FilteredWebInfoReader(item, Settings.lock.get(item), label, request.total, isSuccess, request.key.equals(item) ? null : request.key, isFail, request.agentIndex);
			chartModel.configure(index, size, top, year, month, startTime, orderType, isShowUrls);

			AnalysisProgressDialog dialog = new AnalysisProgressDialog(chartModel);
			dialog.setModal(true);
			Settings.centerWindow(frame, dialog, dialog.getWidth(), dialog.getHeight());
			dialog.setVisible(true);
			records = chartModel.records;
			min = chartModel.altRecords;
		}
		ArrayList<FragmentSample> max = null;

		max = records;

		ret.add(max);

		if (min != null && min.size() > 0) {
			ret.add(min);
		}

		return ret;
	}

	/**
	 * Applies the same area-key rewrite as buildRequest, but skips a null key and ignores any
	 * exception, returning the key unchanged; key "east" with name "east@s1-login" gives
	 * "east@s1", and name "east@s1" with no dash gives "east@s1".
	 */
	public static String resolveKey(String key, ChartRequest request) {
		try {
			// 名称在关键字后紧跟@时，关键字改为名称中第一个-之前的部分
			if (key != null && AreaTaskMerger.areaNames.contains(key) && request.name.length() > key.length() && request.name.charAt(key.length()) == '@') {
				int index = request.name.indexOf("-");
				if (index > 0)
					key = request.name.substring(0, index);
				else { // 没有-则取整个名称
					key = request.name;
				}
			}
		} catch (Exception e) {

		}
		return key;
	}

}
