/*
 * A Swing dialog that lists one URL's transaction records in a sortable table and lets the user
 * narrow them by resource type code, by host and by transaction name taken from each record's
 * comma-separated body. The constructor fills the table model from the full record list and builds
 * the "all" scope of statsByScope. Scopes for single transaction names are built later by
 * accumulateStats, the first time that name is chosen. Selecting a radio goes through
 * itemStateChanged, which sets filterText or currentType and then calls refreshLabels and either
 * filterByType or filterByName. Each of those rebuilds tableModel.rows from the full list, looking
 * up details through findInfo. The buttons open modal timeline dialogs over whatever rows are
 * currently shown.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 * Buttons are handled in actionPerformed and radios in itemStateChanged. allRadio is registered
 * with both, but actionPerformed has no branch for it, so only its item events do anything.
 */
public class SessionDetailDialog extends JDialog implements ActionListener, ItemListener {

	public static final long serialVersionUID = -2587040781009112455L;

	public JTable table;
	public RecordTableModel tableModel;

	JButton closeButton;
	public JButton timeLineButton;
	public JButton timeLineRecordButton;
	public JButton firstBufferButton;

	TableRowSorter<RecordTableModel> sorter;

	JLabel statusLabel;

	public JPanel northPanel;
	public JPanel filterPanel;

	public JRadioButton allRadio;
	public JRadioButton xhrRadio;
	public JRadioButton htmlRadio;
	public JRadioButton jsRadio;
	public JRadioButton cssRadio;
	public JRadioButton imageRadio;
	public JRadioButton mediaRadio;
	public JRadioButton otherRadio;

	/**
	 * The full, unfiltered list. tableModel.rows is only a filtered view that every filter call
	 * clears and refills from this list, so no record is ever lost by filtering.
	 */
	ArrayList<TranRecord> records = null;

	/**
	 * typeRadios and typeNames are parallel lists: the radio at index i filters on the host name
	 * at index i.
	 */
	public ArrayList<JRadioButton> typeRadios = new ArrayList<JRadioButton>();
	public ArrayList<String> typeNames = new ArrayList<String>();
	/**
	 * Maps host to the number of records with errorCount 0 and that host. Records whose info or
	 * host is null are not counted here.
	 */
	public HashMap<String, Integer> typeCounts = new HashMap<String, Integer>();

	/**
	 * The outer key is a scope: "all", or a transaction name once accumulateStats has run for it.
	 * The inner key is a type code string, a host, or (only in "all") a transaction name. Each
	 * LogCursor holds a sample count and summed time.
	 */
	public HashMap<String, HashMap<String, LogCursor>> statsByScope = new HashMap<String, HashMap<String, LogCursor>>();

	/**
	 * After construction, index 0 holds the localized "all" label and the rest are distinct body
	 * names in first-seen order. transactionRadios matches it index for index.
	 */
	public ArrayList<String> transactionNames = new ArrayList<String>();
	public ArrayList<JRadioButton> transactionRadios = new ArrayList<JRadioButton>();

	/**
	 * Counts only records with errorCount 0. It is shown on allRadio while no transaction filter
	 * is active.
	 */
	int totalCount = 0;
	public JLabel detailLabel;

	/**
	 * An empty string means no transaction filter. statsFor maps it to the "all" scope.
	 */
	public String filterText = "";
	/**
	 * -1 means every type. 9 is set by itemStateChanged to mark that a host radio is active, with
	 * the host kept in currentTypeName, so a later transaction change can reapply it.
	 */
	public int currentType = -1;
	public String currentTypeName = null;
	public long totalDuration = 0;

	/**
	 * Keeps at least one integer digit and one decimal, so 25 prints as "25.0".
	 */
	DecimalFormat decimalFormat = new DecimalFormat("######0.0");

	JFrame frame;
	HashMap<Integer, ResourceInfo> infoById;
	long duration;
	int sourceId = 0;
	int pageIndex = 0;
	long startTime = 0;
	boolean recorded = true;
	int runTime;
	boolean singleVisit = true;

	/**
	 * Create the dialog.
	 */
	public SessionDetailDialog(final ArrayList<TranRecord> records, String url, final JFrame frame, final int sourceId, final int pageIndex, long startTime, boolean recorded, long duration,
			final int runTime) {

		this.records = records;
		this.frame = frame;
		this.sourceId = sourceId;
		this.pageIndex = pageIndex;
		this.startTime = startTime;
		this.recorded = recorded;
		this.duration = duration;
		this.runTime = runTime;

		setTitle(Resources.bundle.getString("urlDetail") + " -- " + url + " [" + Settings.integerStringMap.get(sourceId) + ": " + duration + "]");
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));

		// A missing entry, or a value of 0 or 1, keeps singleVisit true.
		Integer urlTimes = Settings.stringIntegerMap.get(url);
		if (urlTimes != null && urlTimes > 1) {
			singleVisit = false;
		}

		int rowCount = records.size();
		
		// Request details are looked up in this per-URL map first; the per-source map under
		// Settings.integerToTaskMap is the fallback, as in findInfo.
		infoById = Settings.stringToTaskMap.get(url);

		// The model is given the expected row count, and the rows are appended just below.
		tableModel = new RecordTableModel(infoById, rowCount, sourceId);
		
		if (rowCount > 0) {
			for (int row = 0; row < rowCount; row++) {
				TranRecord urlInfo = records.get(row);
				tableModel.rows.add(urlInfo);
				// The details are keyed by the record's okCount. This is the same per-URL map as
				// infoById, so this lookup matches findInfo.
				ResourceInfo info = Settings.stringToTaskMap.get(url).get(urlInfo.okCount);
				if (info == null) {
					info = Settings.integerToTaskMap.get(sourceId).get(urlInfo.okCount);
				}
				// Every record becomes a table row, but only records whose errorCount is 0 feed the
				// counts, totalDuration and the "all" statistics below.
				if (urlInfo.errorCount == 0) {
					if (info != null && info.host != null) {
						Integer count = typeCounts.get(info.host);
						if (count == null) {
							typeCounts.put(info.host, 1);
						} else {
							typeCounts.put(info.host, 1 + count);
						}
					}
					// The elapsed time is sumTime minus totalTime, narrowed to int. For example, 1500 and
					// 1200 give 300.
					int time = (int) (urlInfo.sumTime - urlInfo.totalTime);
					totalDuration += time;
					if (info != null && info.body != null) {
						StringTokenizer names = new StringTokenizer(info.body, ",");
						while (names.hasMoreTokens()) {
							String name = names.nextToken();
							if (!transactionNames.contains(name)) {
								transactionNames.add(name);
							}
						}
					}
					totalCount++;
					// The "all" scope keys one entry by the numeric type code as a string ("10",
					// "1" and so on), one by host and one by each comma-separated name in body.
					// countOf and the transaction filters depend on these key forms.
					if (info != null) {
						addStat(time, String.valueOf(info.category), "all");
						addStat(time, info.host, "all");
					}
					if (info != null && info.body != null && info.body.length() > 0) {
						StringTokenizer names = new StringTokenizer(info.body, ",");
						while (names.hasMoreTokens()) {
							addStat(time, names.nextToken(), "all");
						}
					}
				}
			}
		}

		table = new JTable();
		table.setRowHeight(21);
		// One renderer instance is shared by columns 1, 4, 7 and 10 and sees the same rows list as
		// the model, so it follows every filter.
		InfoCellRenderer renderer = new InfoCellRenderer(tableModel.rows, infoById, sourceId);
		table.setModel(tableModel);
		sorter = new TableRowSorter<RecordTableModel>(tableModel);
		// The sorter lets the user sort by header. itemStateChanged clears its sort keys before
		// each refilter.
		table.setRowSorter(sorter);

		// Column 0 holds the row number and is pinned to 40 pixels.
		TableColumn columnA = table.getColumnModel().getColumn(0);
		columnA.setMaxWidth(40);
		columnA.setMinWidth(40);

		TableColumn column0 = table.getColumnModel().getColumn(1);
		column0.setMaxWidth(800);
		column0.setMinWidth(200);
		column0.setPreferredWidth(300);
		column0.setCellRenderer(renderer);

		// Column 3 is fixed at 100 pixels here. For multi-visit URLs it is later forced to 0.
		TableColumn columnT = table.getColumnModel().getColumn(3);
		columnT.setMaxWidth(100);
		columnT.setMinWidth(100);

		TableColumn columnH = table.getColumnModel().getColumn(4);
		columnH.setPreferredWidth(100);
		columnH.setMinWidth(100);
		columnH.setCellRenderer(renderer);

		TableColumn column2 = table.getColumnModel().getColumn(10);
		column2.setCellRenderer(renderer);

		TableColumn column3 = table.getColumnModel().getColumn(7);
		column3.setCellRenderer(renderer);

		// For a URL visited more than once, column 3 is collapsed to zero width, several other
		// columns are passed to UrlPanel.hideColumn, and the filter panels and the record timeline are left out.
		if (!singleVisit) {
			columnT.setMaxWidth(0);
			columnT.setMinWidth(0);
			columnT.setPreferredWidth(0);
			UrlPanel.hideColumn(table, 2);
			UrlPanel.hideColumn(table, 5);
			UrlPanel.hideColumn(table, 10);
			UrlPanel.hideColumn(table, 11);
			UrlPanel.hideColumn(table, 13);
		}

		getContentPane().setLayout(new BorderLayout(0, 0));

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The click handler is empty, so clicks only change the single selection.
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {

			}
		});
		table.addMouseMotionListener(new MouseAdapter() {
			public void mouseMoved(MouseEvent e) {
				try {

					// rowAtPoint returns a view index, which is the same index space
					// JTable.getValueAt expects, so sorting does not misalign the lookup.
					int row = table.rowAtPoint(e.getPoint());
					int col = table.columnAtPoint(e.getPoint());
					// A pointer outside the rows gives -1. Only columns 1 and 2 get a tooltip, and
					// every other cell clears it.
					if (row < 0 || (col != 1 && col != 2)) {
						table.setToolTipText("");
						return;
					}

					// Column 0 holds a 1-based number, so a cell showing 5 maps to getRequest(4).
					int id = (Integer) table.getValueAt(row, 0) - 1;

					table.setToolTipText(tableModel.getRequest(id).url);

				} catch (Exception ex) {
				}
			}
		});

		// When this block is skipped, northPanel, filterPanel and all type radios stay null, and
		// no filtering can be triggered.
		if (singleVisit) {

			northPanel = new JPanel();
			getContentPane().add(northPanel, BorderLayout.NORTH);
			northPanel.setLayout(new BorderLayout(0, 0));

			filterPanel = new JPanel();
			FlowLayout fl_filterPanel = (FlowLayout) filterPanel.getLayout();
			fl_filterPanel.setAlignment(FlowLayout.LEFT);
			fl_filterPanel.setHgap(20);
			northPanel.add(filterPanel, BorderLayout.NORTH);

			// filterText is still empty here, so each countOf below reads the "all" scope. The
			// code strings match the codes passed to filterByType in itemStateChanged.
			allRadio = new JRadioButton(" " + Resources.bundle.getString("all") + " (" + totalCount + ")");
			// Selected before any item listener is added, so no filter runs during construction.
			allRadio.setSelected(true);
			allRadio.addActionListener(this);
			filterPanel.add(allRadio);

			xhrRadio = new JRadioButton(" " + Resources.bundle.getString("xhr") + " (" + countOf("10") + ")");
			filterPanel.add(xhrRadio);

			htmlRadio = new JRadioButton(" html (" + countOf("1") + ")");
			filterPanel.add(htmlRadio);

			jsRadio = new JRadioButton(" js (" + countOf("2") + ")");
			filterPanel.add(jsRadio);

			cssRadio = new JRadioButton(" css (" + countOf("3") + ")");
			filterPanel.add(cssRadio);

			imageRadio = new JRadioButton(" " + Resources.bundle.getString("image") + " (" + countOf("4") + ")");
			filterPanel.add(imageRadio);

			mediaRadio = new JRadioButton(" " + Resources.bundle.getString("media") + " (" + countOf("5") + ")");
			filterPanel.add(mediaRadio);

			otherRadio = new JRadioButton(" " + Resources.bundle.getString("other") + " (" + countOf("0") + ")");
			filterPanel.add(otherRadio);

			// Host radios are added to this same group later, so choosing a host deselects any
			// type radio and the other way round.
			ButtonGroup group = new ButtonGroup();
			group.add(allRadio);
			group.add(xhrRadio);
			group.add(htmlRadio);
			group.add(jsRadio);
			group.add(cssRadio);
			group.add(imageRadio);
			group.add(mediaRadio);
			group.add(otherRadio);

			allRadio.addItemListener(this);
			xhrRadio.addItemListener(this);
			htmlRadio.addItemListener(this);
			jsRadio.addItemListener(this);
			cssRadio.addItemListener(this);
			imageRadio.addItemListener(this);
			mediaRadio.addItemListener(this);
			otherRadio.addItemListener(this);

			// The extra panel of per-name radios appears only when more than one distinct host
			// value was counted.
			if (typeCounts.size() > 1) {
				final JPanel typePanel = new JPanel();
				northPanel.add(typePanel, BorderLayout.CENTER);
				FlowLayout fl_typePanel = (FlowLayout) typePanel.getLayout();
				fl_typePanel.setAlignment(FlowLayout.LEFT);
				fl_typePanel.setHgap(20);
				List<String[]> sortList = new ArrayList<String[]>();
				// The (host, count) pairs are copied into string arrays so they can be sorted by
				// count.
				Iterator<Entry<String, Integer>> iterator = typeCounts.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) iterator.next();
					sortList.add(new String[]{entry.getKey(), String.valueOf(entry.getValue())});
				}

				Collections.sort(sortList, new Comparator<String[]>() {
		            public int compare(String[] o1, String[] o2) {
		            	// Sorts in descending order of count: counts 3 and 7 put the host with 7
		            	// first. Ties keep HashMap iteration order, because the sort is stable.
		            	return Integer.compare(Integer.valueOf(o2[1]), Integer.valueOf(o1[1]));
		            };
		       });
				int num = sortList.size();
				for(int i=0; i<num; i++){
					String[] type = (String[]) sortList.get(i);
					JRadioButton radio = new JRadioButton(" " + type[0] + " (" + type[1] + ")");
					typePanel.add(radio);
					radio.addItemListener(this);
					group.add(radio);
					typeRadios.add(radio);
					typeNames.add(type[0]);
				}
			}

			// Inserting the label at index 0 shifts every name by one. itemStateChanged relies on
			// this, treating index 0 as "no transaction filter".
			transactionNames.add(0, Resources.bundle.getString("all"));
			// This is a separate group, so a transaction choice is independent of the type or host
			// choice, and the two filters combine.
			ButtonGroup group2 = new ButtonGroup();
			final JPanel transPanel = new JPanel();
			FlowLayout fl_transPanel = (FlowLayout) transPanel.getLayout();
			fl_transPanel.setAlignment(FlowLayout.LEFT);
			fl_transPanel.setHgap(20);
			northPanel.add(transPanel, BorderLayout.SOUTH);
			transPanel.add(new JLabel(Resources.bundle.getString("transactionList")));
			int transNum = transactionNames.size();
			for (int i = 0; i < transNum; i++) {
				JRadioButton radio = new JRadioButton(" " + transactionNames.get(i));
				if (i == 0) {
					// Set before the listener is attached, so it fires no event.
					radio.setSelected(true);
				}
				transPanel.add(radio);
				radio.addItemListener(this);
				group2.add(radio);
				transactionRadios.add(radio);
			}
			// This label holds only spaces and serves as a horizontal spacer before the trailing
			// caption.
			JLabel sJLabel = new JLabel("                    ");
			transPanel.add(sJLabel);
			transPanel.add(new JLabel(Resources.bundle.getString("transactionPerPage")));
		}

		JScrollPane scrollPane = new JScrollPane(table);
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setPreferredSize(new Dimension(0, 80));
		buttonPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.setLayout(new BorderLayout(0, 0));
		JPanel buttonPanel2 = new JPanel();
		FlowLayout flowLayout = (FlowLayout) buttonPanel2.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		flowLayout.setHgap(15);
		buttonPanel.add(buttonPanel2, BorderLayout.SOUTH);

		timeLineButton = new JButton(Resources.bundle.getString("timeLine"));
		timeLineButton.setIcon(Resources.messageIcon);
		timeLineButton.addActionListener(this);
		buttonPanel2.add(timeLineButton);

		timeLineRecordButton = new JButton(Resources.bundle.getString("timeLineRecord"));
		timeLineRecordButton.setIcon(Resources.messageIcon);
		timeLineRecordButton.addActionListener(this);
		buttonPanel2.add(timeLineRecordButton);
		// Only the record timeline is hidden for repeat visits. The first-buffer button, which
		// opens the same dialog class, stays visible.
		if (!singleVisit) {
			timeLineRecordButton.setVisible(false);
		}

		firstBufferButton = new JButton(Resources.bundle.getString("firstBuffer"));
		firstBufferButton.setIcon(Resources.messageIcon);
		firstBufferButton.addActionListener(this);
		buttonPanel2.add(firstBufferButton);

		closeButton = new JButton(Resources.bundle.getString("close"));
		closeButton.setPreferredSize(new Dimension(80, 23));
		closeButton.addActionListener(this);
		buttonPanel2.add(closeButton);

		statusLabel = new JLabel("");
		buttonPanel.add(statusLabel, BorderLayout.EAST);
		StringBuilder sb = new StringBuilder();
		sb.append(Resources.bundle.getString("scripterRunTime")).append(" = ").append(ByteFileUtil.formatNumber((long) runTime)).append(" ").append(Resources.bundle.getString("timeMill"));
		if (singleVisit) {
			sb.append(", ");
			sb.append(Resources.bundle.getString("recordTime")).append(" = ");
			// These extra figures come from Settings.itemsByName and are added only for a single
			// visit.
			sb.append(ByteFileUtil.formatNumber(((long) Settings.itemsByName.get(url).getTRTTemp()))).append(" ").append(Resources.bundle.getString("timeMill")).append(", ");
			sb.append(Resources.bundle.getString("requests")).append(" ").append(Resources.bundle.getString("record"));
			sb.append(" = ").append(Settings.itemsByName.get(url).getScripter());
		}
		sb.append("  -- ").append(Resources.bundle.getString("tableTimeUnit"));
		statusLabel.setText(sb.toString());

		detailLabel = new JLabel("");
		buttonPanel.add(detailLabel, BorderLayout.CENTER);

		// Allows 21 pixels per record, matching the row height. With 10 records and one visit the
		// height is 490, or 520 with the host panel. A repeat visit with 1 record gives 221, which
		// the floor below raises to 300.
		int height = 280 + (records.size() * 21);

		if (!singleVisit) {
			height = 200 + (records.size() * 21);
		} else if (typeCounts != null && typeCounts.size() > 1) {
			height += 30;
		}

		// The ceiling of screen height minus 20 is applied before the 300 floor, so on a very
		// short screen the floor wins.
		int screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 20;
		if (height > screenHeight) {
			height = screenHeight;
		}
		if (height < 300) {
			height = 300;
		}
		// The width always spans the screen minus 20, whatever the content.
		setSize((int) Toolkit.getDefaultToolkit().getScreenSize().getWidth() - 20, height);
		table.updateUI();

	}

	/**
	 * Adds one sample under scope `key` and group `value`, creating both maps on first use. count
	 * counts samples and offset sums their times. A null `value` is a valid HashMap key, so records
	 * without host collect under null.
	 */
	public void addStat(int time, String value, String key) {
		HashMap<String, LogCursor> typeMap = statsByScope.get(key);
		if (typeMap == null) {
			typeMap = new HashMap<String, LogCursor>();
			statsByScope.put(key, typeMap);
		}
		// Each distinct value gets one LogCursor per scope, so repeated calls with the same key
		// and value accumulate into it.
		LogCursor type = typeMap.get(value);
		if (type == null) {
			type = new LogCursor();
			typeMap.put(value, type);
		}
		type.count++;
		type.offset += time;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Each dialog is modal, so setVisible blocks until it closes. All of them receive
		// tableModel.rows, so they show only the rows the current filter leaves.
		if (e.getSource() == closeButton) {

			dispose();

		} else if (e.getSource() == timeLineButton) {

			TimelineChartDialog timeline = new TimelineChartDialog(tableModel.rows, infoById, sourceId);
			timeline.setModal(true);
			Settings.centerWindow(frame, timeline, timeline.getWidth(), timeline.getHeight());
			timeline.setVisible(true);

		} else if (e.getSource() == timeLineRecordButton) {

			// The two record timeline actions differ only in the boolean passed: false here and
			// true for the first-buffer button.
			RecordTimelineDialog timeline = new RecordTimelineDialog(tableModel.rows, table, infoById, false, sourceId);
			timeline.setModal(true);
			Settings.centerWindow(frame, timeline, timeline.getWidth(), timeline.getHeight());
			timeline.setVisible(true);

		} else if (e.getSource() == firstBufferButton) {

			RecordTimelineDialog timeline = new RecordTimelineDialog(tableModel.rows, table, infoById, true, sourceId);
			timeline.setModal(true);
			Settings.centerWindow(frame, timeline, timeline.getWidth(), timeline.getHeight());
			timeline.setVisible(true);

		}
	}

	/**
	 * Type -1 means every type. With no type and no transaction filter, all records are restored,
	 * including those left out of the statistics. Otherwise a row must match the type code, and
	 * filterText must be a whole name in its comma-separated body. An empty filterText matches any
	 * body.
	 */
	public void filterByType(final int type) {

		currentType = type;
		// Rows are cleared first and refilled from records, so filters never stack on an already
		// filtered view.
		tableModel.rows.clear();
		// Fast path: this returns before detailLabel is touched.
		if (type == -1 && filterText.length() == 0) {
			int rowCount = records.size();
			for (int row = 0; row < rowCount; row++) {
				TranRecord urlInfo = records.get(row);
				tableModel.rows.add(urlInfo);
			}
			table.updateUI();
			return;
		}

		int rowCount = records.size();
		for (int row = 0; row < rowCount; row++) {
			TranRecord urlInfo = records.get(row);
			ResourceInfo info = findInfo(infoById, urlInfo.okCount, sourceId);
			// && binds tighter than ||, so this reads info == null || (category differs && type !=
			// -1). Rows with no details are dropped whenever any filter is active.
			if (info == null || info.category != type && type != -1) {
				continue;
			}
			// Wrapping both sides in commas forces a whole-name match: body "a,b" becomes ",a,b,",
			// which contains ",b," but not ",ab,".
			if (filterText.length() > 0 && (info.body == null || ("," + info.body + ",").indexOf("," + filterText + ",") < 0)) {
				continue;
			}
			tableModel.rows.add(urlInfo);
		}
		table.updateUI();

		if (type == -1) {
			detailLabel.setText("");
		} else {
			// The stat comes from the active transaction scope, keyed by the type code as a
			// string.
			LogCursor stat = statsFor(filterText).get(String.valueOf(type));
			if (stat == null) {
				detailLabel.setText("");
			} else {
				detailLabel.setText(describeStat(type, stat, null));
			}
		}

	}

	/**
	 * The share is stat.offset * 100 / total. Total is totalDuration, or the active transaction's
	 * summed time from the "all" scope. For example, 250 of 1000 gives "25.0%".
	 */
	public String describeStat(int type, LogCursor stat, String key) {

		StringBuilder sb = new StringBuilder(200);
		if (type == -1) {
			sb.append(key).append(" ");
		} else {
			// A host filter passes -1 together with the host name, so the label starts with the
			// host. Otherwise it starts with the type's display name.
			sb.append(RequestTableModel.httpTypeName(type)).append(" ");
		}
		sb.append(Resources.bundle.getString("totalReceiveTime")).append(" ").append(stat.offset).append(" ");
		sb.append(Resources.bundle.getString("msUnit"));
		sb.append(" (");
		// Only for language index 1 is an extra localized prefix added.
		if (Resources.languageIndex == 1) {
			sb.append(Resources.bundle.getString("snapPer"));
		}
		long total = totalDuration;
		if (filterText.length() > 0) {
			sb.append(filterText).append(" ");
			// getTotalTime returns 1 for an unknown name. With a zero totalDuration the float
			// division gives "Infinity" or "NaN" text, not an exception.
			total = getTotalTime(filterText);
		}
		sb.append(decimalFormat.format(stat.offset * 100.0f / total)).append("%),  ");

		return sb.toString();
	}

	/**
	 * This filters on host equal to `name` and also keeps the active transaction filter on body.
	 */
	public void filterByName(final String name) {

		tableModel.rows.clear();
		int rowCount = records.size();
		for (int row = 0; row < rowCount; row++) {
			TranRecord urlInfo = records.get(row);
			ResourceInfo info = findInfo(infoById, urlInfo.okCount, sourceId);
			// Parsed as info == null || (filterText non-empty && body lacks the whole name). The
			// transaction filter is applied before the host test.
			if (info == null || filterText.length() > 0 && (info.body == null || ("," + info.body + ",").indexOf("," + filterText + ",") < 0)) {
				continue;
			}
			if (info.host == null || !info.host.equals(name)) {
				continue;
			}
			tableModel.rows.add(urlInfo);
		}
		table.updateUI();

		// The host key is looked up in the active transaction scope, so the share is of that
		// transaction's time.
		LogCursor stat = statsFor(filterText).get(name);
		if (stat == null) {
			detailLabel.setText("");
		} else {
			detailLabel.setText(describeStat(-1, stat, name));
		}

	}

	/**
	 * Returns the sample count for a type code or host in the active scope. If that scope was
	 * never built, for example because no record had errorCount 0, statsFor returns null, the
	 * lookup throws, and 0 is returned.
	 */
	public int countOf(final String type) {

		try {
			LogCursor stat = statsFor(filterText).get(type);
			if (stat == null) {
				return 0;
			}
			return stat.count;
		} catch (Exception e) {
			return 0;
		}

	}

	/**
	 * Reads the index field of an entry in the "all" scope, giving 1 when the key is absent.
	 */
	public int getCount(String key) {
		LogCursor stat = statsFor("all").get(key);
		if (stat == null) {
			return 1;
		}
		return stat.index;
	}

	/**
	 * Returns the summed time of a key in the "all" scope, or 1 when absent, which keeps
	 * describeStat's divisor non-zero for unknown names.
	 */
	public long getTotalTime(String key) {
		LogCursor stat = statsFor("all").get(key);
		if (stat == null) {
			return 1;
		}
		return stat.offset;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// A ButtonGroup change fires DESELECTED for the old radio and SELECTED for the new one.
		// Only the SELECTED event acts, so each choice filters once.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			if (tableModel.rows.size() > 0) {
				// Sort keys are dropped so the rebuilt rows show in record order.
				sorter.setSortKeys(null);
			}
			if (e.getSource() == allRadio) {
				filterByType(-1);
			} else if (e.getSource() == xhrRadio) {
				filterByType(10);
			} else if (e.getSource() == htmlRadio) {
				filterByType(1);
			} else if (e.getSource() == jsRadio) {
				filterByType(2);
			} else if (e.getSource() == cssRadio) {
				filterByType(3);
			} else if (e.getSource() == imageRadio) {
				filterByType(4);
			} else if (e.getSource() == mediaRadio) {
				filterByType(5);
			} else if (e.getSource() == otherRadio) {
				filterByType(0);
			} else {
				int typeNum = typeRadios.size();
				for (int i = 0; i < typeNum; i++) {
					if (typeRadios.get(i) == e.getSource()) {
						// 9 is a marker for "host filter active" and is not a type code passed to
						// filterByType.
						currentType = 9;
						currentTypeName = typeNames.get(i);
						filterByName(typeNames.get(i));
						return;
					}
				}
				int transactionNum = transactionNames.size();
				for (int i = 0; i < transactionNum; i++) {
					if (transactionRadios.get(i) == e.getSource()) {
						if (i == 0) {
							filterText = "";
						} else {
							filterText = transactionNames.get(i);
						}
						// Each transaction scope is built once and reused. Index 0 needs none
						// because the empty filterText maps to "all".
						if (i > 0) {
							if (statsByScope.get(filterText) == null) {
								accumulateStats();
							}
						}
						// Labels are refreshed after filterText changes, so every count reads the
						// newly selected scope before the current type or host filter is
						// reapplied.
						refreshLabels();
						if (currentType == 9) {
							filterByName(currentTypeName);
						} else {
							filterByType(currentType);
						}
						return;
					}
				}
			}
		}
	}

	public void refreshLabels() {

		int totalCount2;
		if (filterText.length() == 0) {
			totalCount2 = totalCount;
		} else {
			// The "all" figure for a transaction comes from the constructor's "all" scope, where
			// each body name was counted.
			totalCount2 = statsFor("all").get(filterText).count;
		}

		allRadio.setText(" " + Resources.bundle.getString("all") + " (" + totalCount2 + ")");
		xhrRadio.setText(" " + Resources.bundle.getString("xhr") + " (" + countOf("10") + ")");
		htmlRadio.setText(" html (" + countOf("1") + ")");
		jsRadio.setText(" js (" + countOf("2") + ")");
		cssRadio.setText(" css (" + countOf("3") + ")");
		imageRadio.setText(" " + Resources.bundle.getString("image") + " (" + countOf("4") + ")");
		mediaRadio.setText(" " + Resources.bundle.getString("media") + " (" + countOf("5") + ")");
		otherRadio.setText(" " + Resources.bundle.getString("other") + " (" + countOf("0") + ")");

		// Host radios exist only when more than one host was counted, matching the condition that
		// created them.
		if (typeCounts.size() > 1) {
			int typeNum = typeRadios.size();
			for (int i = 0; i < typeNum; i++) {
				String name = typeNames.get(i);
				typeRadios.get(i).setText(" " + name + " (" + countOf(name) + ")");
			}
		}
	}

	/**
	 * Null or empty maps to "all". The result is null for a scope that has not been built.
	 */
	public HashMap<String, LogCursor> statsFor(String key) {
		if (key == null || key.length() == 0) {
			key = "all";
		}
		return statsByScope.get(key);
	}

	/**
	 * Fills the scope named by filterText, grouped by type code and by host. Every record whose
	 * body names filterText whole is counted here, without the errorCount check used in the constructor.
	 */
	public void accumulateStats() {
		int rowCount = records.size();
		// Records whose details or body are null are skipped, so they never appear in a
		// transaction scope.
		for (int row = 0; row < rowCount; row++) {
			TranRecord urlInfo = records.get(row);
			ResourceInfo info = findInfo(infoById, urlInfo.okCount, sourceId);
			if (info != null && info.body != null) {
				if (("," + info.body + ",").indexOf("," + filterText + ",") < 0) {
					continue;
				}
				int time = (int) (urlInfo.sumTime - urlInfo.totalTime);
				addStat(time, String.valueOf(info.category), filterText);
				addStat(time, info.host, filterText);
			}
		}

	}

	/**
	 * Looks in the given per-URL map first and falls back to the per-source map under the same id.
	 * It returns null if neither has it.
	 */
	public static ResourceInfo findInfo(HashMap<Integer, ResourceInfo> infoById, int ref, int sourceId) {
		ResourceInfo info = infoById.get(ref);
		if (info == null) {
			info = Settings.integerToTaskMap.get(sourceId).get(ref);
		}
		return info;
	}
}
