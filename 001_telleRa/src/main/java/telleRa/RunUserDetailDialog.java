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
import java.util.Map;
import java.util.Set;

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

public class RunUserDetailDialog extends JDialog implements ActionListener, FocusListener, ItemListener {

	public static final long serialVersionUID = -2587040781019113455L;
	public JTable table;
	public LogResultTableModel model;

	int originId = -1;
	int minTime = 0, maxTime = 0, successMinTime = 0, successMaxTime = 0;
	int requestMin = 0, requestMax = 0;
	int resultType = -1;// -1-全部，0-成功，1-失败
	int reasonType = 0;// 失败原因
	String reasonName = null;

	/**
	 * The page number is 1-based.
	 */
	int page = 1;

	public JPanel filterRows;
	public JLabel originLabel;
	public JComboBox originBox;
	public JPanel originPanel;
	public JPanel runTimePanel;
	public JPanel scripterTimePanel;
	public JPanel requestPanel;
	public JPanel resultPanel;
	public JPanel reasonPanel;
	public JLabel resultLabel;
	public JComboBox resultBox;
	public JLabel reasonLabel;
	public JComboBox reasonBox;
	public JLabel requestLabel;
	public JTextField requestMinField;
	public JLabel requestDashLabel;
	public JTextField requestMaxField;
	public JLabel scripterLabel;
	public JTextField successMinField;
	public JLabel successDashLabel;
	public JTextField successMaxField;
	public JLabel unitLabel;
	public JPanel filterContainer;
	public JPanel secondRow;
	public JButton filterButton;
	public JLabel runTimeLabel;
	public JTextField runTimeMinField;
	public JLabel runTimeDashLabel;
	public JTextField runTimeMaxField;
	public JLabel runTimeUnitLabel;
	public JLabel runTimeHintLabel;
	public String target = null;
	public JLabel reasonHintLabel;
	public JPanel summaryPanel;
	public JLabel infoLabel;
	public JPanel footerPanel;

	JFrame ownerFrame;

	int mode = 0;

	LogToolbarPanel navigator;

	public JButton allLogsButton;

	String basePath;

	/**
	 * Maps a reasonBox index to a reason code. Index 0 is "all" with code 0.
	 */
	HashMap<Integer, Integer> reasonTypes = new HashMap<Integer, Integer>();

	public RunUserDetailDialog(String target, JFrame owner, int mode, String basePath) {
		this.ownerFrame = owner;
		this.target = target;
		this.mode = mode;
		this.basePath = basePath;

		this.setTitle(Resources.bundle.getString("userDetail") + " -- " + target);
		this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		this.setSize((int) Toolkit.getDefaultToolkit().getScreenSize().getWidth() - 40, (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 30);

		table = new JTable();
		model = new LogResultTableModel(mode, table);
		table.setModel(model);
		table.setRowHeight(21);
		sorter = new TableRowSorter<LogResultTableModel>(model);
		table.setRowSorter(sorter);
		getContentPane().setLayout(new BorderLayout(0, 0));

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = table.getSelectedRow();
				if (row >= 0) {
					// Column 0 holds a 1-based record number. Reading it through the view maps a
					// sorted view row back to its index in model.rows.
					row = ((Integer) table.getValueAt(row, 0)).intValue() - 1;
					TaskLogInfo data = model.rows.get(row);
					// The request-detail button is enabled only for records whose count is positive.
					if (data.count > 0) {
						navigator.failLogButton.setEnabled(true);
					} else {
						navigator.failLogButton.setEnabled(false);
					}

					// This button is enabled here but never disabled. loadData and loadPage
					// disable it before rows are replaced.
					if (MonitorState.userPrintSecond == 1) {
						navigator.runLogButton.setEnabled(true);
					}
				}

				if (e.getClickCount() == 2) {
					showWebUserDetail();
				}
			}
		});

		filterContainer = new JPanel();
		filterContainer.setBorder(new TitledBorder(null, Resources.bundle.getString("userFilter"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		getContentPane().add(filterContainer, BorderLayout.NORTH);
		filterContainer.setLayout(new GridLayout(0, 1, 0, 0));

		filterRows = new JPanel();
		filterContainer.add(filterRows);

		FlowLayout flowLayout = (FlowLayout) filterRows.getLayout();
		flowLayout.setHgap(20);
		flowLayout.setAlignment(FlowLayout.LEFT);

		originPanel = new JPanel();
		((FlowLayout) originPanel.getLayout()).setAlignment(FlowLayout.LEFT);
		filterRows.add(originPanel);

		originLabel = new JLabel(Resources.bundle.getString("origin") + ":");
		originLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		originLabel.setPreferredSize(new Dimension(80, 20));
		originPanel.add(originLabel);

		originBox = new JComboBox();
		originPanel.add(originBox);

		scripterTimePanel = new JPanel();
		filterRows.add(scripterTimePanel);

		scripterLabel = new JLabel(Resources.bundle.getString("scripterRunTime") + ":");
		scripterLabel.setToolTipText(Resources.bundle.getString("scripterRunTime"));
		scripterLabel.setPreferredSize(new Dimension(100, 20));
		scripterLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		scripterTimePanel.add(scripterLabel);

		successMinField = new JTextField();
		InputValidator.applyDigitFilter(this, successMinField);
		successMinField.setText("0");
		scripterTimePanel.add(successMinField);
		successMinField.setPreferredSize(new Dimension(65, 20));

		successDashLabel = new JLabel(" -- ");
		scripterTimePanel.add(successDashLabel);

		successMaxField = new JTextField();
		InputValidator.applyDigitFilter(this, successMaxField);
		scripterTimePanel.add(successMaxField);
		successMaxField.setPreferredSize(new Dimension(65, 20));

		unitLabel = new JLabel(Resources.bundle.getString("time2Unit"));
		scripterTimePanel.add(unitLabel);

		runTimePanel = new JPanel();
		filterRows.add(runTimePanel);

		runTimeLabel = new JLabel(Resources.bundle.getString("runTimeRange") + ":");
		runTimePanel.add(runTimeLabel);

		runTimeMinField = new JTextField();
		InputValidator.applyDigitFilter(this, runTimeMinField);
		runTimeMinField.setText(String.valueOf(MonitorState.activeCount));
		runTimePanel.add(runTimeMinField);
		runTimeMinField.setColumns(10);
		runTimeMinField.addFocusListener(this);

		runTimeDashLabel = new JLabel(" -- ");
		runTimePanel.add(runTimeDashLabel);

		runTimeMaxField = new JTextField();
		InputValidator.applyDigitFilter(this, runTimeMaxField);
		runTimePanel.add(runTimeMaxField);
		if (MonitorState.readyCount > 0) {
			runTimeMaxField.setText(String.valueOf(MonitorState.readyCount));
		}
		runTimeMaxField.setColumns(10);
		runTimeMaxField.addFocusListener(this);

		runTimeUnitLabel = new JLabel(Resources.bundle.getString("timeUnit"));
		runTimePanel.add(runTimeUnitLabel);
		runTimeHintLabel = new JLabel("");
		runTimePanel.add(runTimeHintLabel);

		// Runs after both run-time fields hold their initial text.
		updateRunTimeHint();
		runTimeHintLabel.setPreferredSize(new Dimension(200, 20));

		secondRow = new JPanel();

		FlowLayout fl_secondRow = (FlowLayout) secondRow.getLayout();
		fl_secondRow.setAlignment(FlowLayout.LEFT);
		fl_secondRow.setHgap(20);
		filterContainer.add(secondRow);

		resultPanel = new JPanel();
		secondRow.add(resultPanel);

		resultLabel = new JLabel(Resources.bundle.getString("successDes") + ":");
		resultLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		resultLabel.setPreferredSize(new Dimension(80, 20));
		resultPanel.add(resultLabel);

		resultBox = new JComboBox(new String[] { Resources.bundle.getString("all"), Resources.bundle.getString("successDes"), Resources.bundle.getString("isFail") });
		resultPanel.add(resultBox);
		resultBox.setSelectedIndex(0);
		resultBox.addItemListener(this);

		reasonPanel = new JPanel();
		secondRow.add(reasonPanel);

		reasonLabel = new JLabel(Resources.bundle.getString("failReason") + ":");
		reasonLabel.setToolTipText(Resources.bundle.getString("failReason"));
		reasonLabel.setPreferredSize(new Dimension(100, 20));
		reasonLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		reasonPanel.add(reasonLabel);

		reasonBox = new JComboBox();
		reasonBox.setPreferredSize(new Dimension(205, 22));
		reasonPanel.add(reasonBox);

		fillOrigins();
		fillReasons();

		requestPanel = new JPanel();
		secondRow.add(requestPanel);

		requestLabel = new JLabel(Resources.bundle.getString("requestRange") + ":");
		requestPanel.add(requestLabel);

		requestMinField = new JTextField();
		InputValidator.applyDigitFilter(this, requestMinField);
		requestMinField.setText("0");
		requestPanel.add(requestMinField);
		requestMinField.setColumns(10);

		requestDashLabel = new JLabel(" -- ");
		requestPanel.add(requestDashLabel);

		requestMaxField = new JTextField();
		InputValidator.applyDigitFilter(this, requestMaxField);
		requestPanel.add(requestMaxField);
		requestMaxField.setColumns(10);

		reasonHintLabel = new JLabel("");
		secondRow.add(reasonHintLabel);

		filterButton = new JButton(Resources.bundle.getString("filter"));
		filterButton.setIcon(Resources.filterIcon);
		filterButton.addActionListener(this);
		if (Resources.languageIndex == 1) {
			filterButton.setPreferredSize(new Dimension(100, 22));
		}
		secondRow.add(filterButton);

		allLogsButton = new JButton(Resources.bundle.getString("allLogs"));
		allLogsButton.setIcon(Resources.allIcon);
		allLogsButton.addActionListener(this);
		secondRow.add(allLogsButton);

		JScrollPane scrollPane = new JScrollPane(table);
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		boolean isShort = true;
		if (MonitorState.nameToCode.get(target) != null) {
			int fileSeq = MonitorState.nameToCode.get(target);
			if (fileSeq > 1) {
				isShort = false;
			}
		}

		// Targets with more than one file sequence get no limit. The others are limited to MonitorState.overTimeout.
		UserThresholdCellRenderer renderer = new UserThresholdCellRenderer(isShort ? MonitorState.overTimeout : Integer.MAX_VALUE);
		// Column indexes 0, 2, 6, 7 and 9 must match the model's column order.
		table.getColumnModel().getColumn(0).setCellRenderer(renderer);
		table.getColumnModel().getColumn(2).setCellRenderer(renderer);
		table.getColumnModel().getColumn(7).setCellRenderer(renderer);
		table.getColumnModel().getColumn(6).setCellRenderer(renderer);
		table.getColumnModel().getColumn(9).setCellRenderer(renderer);

		navigator = new LogToolbarPanel(this);
		navigator.setPreferredSize(new Dimension(0, 52));
		getContentPane().add(navigator, BorderLayout.SOUTH);

		// Matches resultBox index 0 ("all"), the same state itemStateChanged sets for that index.
		this.setScripterTimeEnabled(false);
		reasonBox.setEnabled(false);
		loadData(true);
	}

	@Override
	public void focusGained(FocusEvent e) {
		if (e.getSource() == runTimeMinField) {
			runTimeMinField.selectAll();
		} else if (e.getSource() == runTimeMaxField) {
			runTimeMaxField.selectAll();
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		if (e.getSource() == runTimeMinField) {
			updateRunTimeHint();
		} else if (e.getSource() == runTimeMaxField) {
			updateRunTimeHint();
		}
	}

	public void clearFilters() {
		originBox.setSelectedIndex(0);
		resultBox.setSelectedIndex(0);
		reasonBox.setSelectedIndex(0);
		requestMinField.setText("0");
		requestMaxField.setText("");
		successMinField.setText("0");
		successMaxField.setText("");
		runTimeMinField.setText(String.valueOf(MonitorState.activeCount));
		if (MonitorState.readyCount > 0) {
			runTimeMaxField.setText(String.valueOf(MonitorState.readyCount));
		} else {
			runTimeMaxField.setText("");
		}

		setScripterTimeEnabled(false);
		reasonBox.setEnabled(false);
		updateRunTimeHint();
	}

	public void resetFilterState() {
		originId = -1;
		minTime = MonitorState.activeCount;
		maxTime = MonitorState.readyCount;
		successMinTime = successMaxTime = 0;
		requestMin = requestMax = 0;
		resultType = -1;
		reasonType = 0;
	}

	public void readFilters() {
		if (0 == originBox.getSelectedIndex()) {
			originId = -1;
		} else {
			String key = (String) originBox.getSelectedItem();
			Integer originTemp = MonitorState.labelToIndex.get(key);
			if (originTemp == null) {
				originId = -1;
			} else {
				originId = originTemp.intValue();
			}
		}

		int resIndex = resultBox.getSelectedIndex();
		if (resIndex == 0) {
			resultType = -1;
		} else {
			// Box index 1 becomes 0 (success) and index 2 becomes 1 (failure), matching the codes
			// on resultType.
			resultType = resIndex - 1;
		}

		// A reason applies only to failures. Any other result sends code 0.
		if (resultType != 1) {
			reasonType = 0;
		} else {
			int reasonIndex = reasonBox.getSelectedIndex();
			reasonType = reasonTypes.get(reasonIndex);
			if (reasonType == 1) {
				reasonName = (String) reasonBox.getSelectedItem();
			} else {
				reasonName = null;
			}
		}

		String minTimeTemp = runTimeMinField.getText().trim();
		// An empty or non-numeric entry becomes 0. The same rule applies to every range field
		// below.
		if (minTimeTemp.length() == 0) {
			minTime = 0;
		} else {
			try {
				minTime = Integer.valueOf(minTimeTemp);
			} catch (Exception e) {
				minTime = 0;
			}
		}

		String maxTimeTemp = runTimeMaxField.getText().trim();
		if (maxTimeTemp.length() == 0) {
			maxTime = 0;
		} else {
			try {
				maxTime = Integer.valueOf(maxTimeTemp);
			} catch (Exception e) {
				maxTime = 0;
			}
		}

		// The success-time bounds are read only for "success". Otherwise they are zeroed, so
		// values left in disabled fields never reach the query.
		if (resultType == 0) {
			String successMinTimeTemp = successMinField.getText().trim();
			if (successMinTimeTemp.length() == 0) {
				successMinTime = 0;
			} else {
				try {
					successMinTime = Integer.valueOf(successMinTimeTemp);
				} catch (Exception e) {
					successMinTime = 0;
				}
			}

			String successMaxTimeTemp = successMaxField.getText().trim();
			if (successMaxTimeTemp.length() == 0) {
				successMaxTime = 0;
			} else {
				try {
					successMaxTime = Integer.valueOf(successMaxTimeTemp);
				} catch (Exception e) {
					successMaxTime = 0;
				}
			}
		} else {
			successMaxTime = successMinTime = 0;
		}

		String requestMinTemp = requestMinField.getText().trim();
		if (requestMinTemp.length() == 0) {
			requestMin = 0;
		} else {
			try {
				requestMin = Integer.valueOf(requestMinTemp);
			} catch (Exception e) {
				requestMin = 0;
			}
		}

		String requestMaxTemp = requestMaxField.getText().trim();
		if (requestMaxTemp.length() == 0) {
			requestMax = 0;
		} else {
			try {
				requestMax = Integer.valueOf(requestMaxTemp);
			} catch (Exception e) {
				requestMax = 0;
			}
		}
	}

	public void setScripterTimeEnabled(boolean enable) {
		successMinField.setEnabled(enable);
		successMaxField.setEnabled(enable);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == allLogsButton) {
			// State is reset before the widgets are cleared. The load then uses the reset values,
			// not readFilters.
			resetFilterState();
			clearFilters();
			loadData(true);
		} else if (e.getSource() == filterButton) {
			// Copies the widgets into the filter fields before the filtered load reads them.
			readFilters();
			loadData(false);
		} else if (e.getSource() == navigator.previousButton) {
			loadPage(page - 1);
		} else if (e.getSource() == navigator.nextButton) {
			loadPage(page + 1);
		} else if (e.getSource() == navigator.goButton || e.getSource() == navigator.pageField) {
			int targetPage;
			try {
				targetPage = Integer.valueOf(navigator.pageField.getText()).intValue();
			} catch (NumberFormatException ex) {
				return;
			}
			if (targetPage == 0) {
				targetPage = 1;
			} else if (targetPage > MonitorState.recentTimes.size() - 1) {
				targetPage = MonitorState.recentTimes.size() - 1;
			}
			loadPage(targetPage);
		} else if (e.getSource() == navigator.showSelectedButton) {
			showWebUserDetail();
		} else if (e.getSource() == navigator.failLogButton) {
			int selectedIndex = table.getSelectedRow();
			if (selectedIndex < 0) {
				selectedIndex = 0;
			}

			// With nothing selected, the first visible row is used.
			int row = ((Integer) table.getValueAt(selectedIndex, 0)).intValue() - 1;

			TaskLogInfo data = model.rows.get(row);
			DataDialog requestDetailDialog = new DataDialog(basePath, data);
			requestDetailDialog.setModal(true);
			MonitorState.centerWindow(ownerFrame, requestDetailDialog, requestDetailDialog.getWidth(), requestDetailDialog.getHeight());
			requestDetailDialog.setVisible(true);
		} else if (e.getSource() == navigator.runLogButton) {
			int selectedIndex = table.getSelectedRow();
			if (selectedIndex < 0) {
				selectedIndex = 0;
			}

			int row = ((Integer) table.getValueAt(selectedIndex, 0)).intValue() - 1;
			TaskLogInfo data = model.rows.get(row);

			int sourceIndex = 0;
			String indexTemp = MonitorState.byteCounterLock.get(target);

			if (indexTemp != null) {
				try {
					// The source index is the number after the last underscore, so "name_12" gives
					// 12. If parsing fails, it stays 0.
					sourceIndex = Integer.valueOf(indexTemp.substring(indexTemp.lastIndexOf("_") + 1)).intValue();
				} catch (Exception ex) {
				}
			}

			// A non-negative suffix overrides the parsed index with suffix + 199. For example, suffix = 3
			// gives 202.
			if (data.suffix >= 0) {
				sourceIndex = data.suffix + 199;
			}

			RunLogDialog analysisRequestDialog = new RunLogDialog(ownerFrame, data.timestamp, data.total, basePath, data, sourceIndex);
			analysisRequestDialog.setModal(true);
			MonitorState.centerWindow(ownerFrame, analysisRequestDialog, analysisRequestDialog.getWidth(), analysisRequestDialog.getHeight());
			analysisRequestDialog.setVisible(true);
			analysisRequestDialog.toFront();
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == resultBox) {
			int selectedIndex = resultBox.getSelectedIndex();
			if (selectedIndex == 0) {
				setScripterTimeEnabled(false);
				reasonBox.setEnabled(false);
			} else if (selectedIndex == 1) {
				setScripterTimeEnabled(true);
				reasonBox.setEnabled(false);
			} else {
				setScripterTimeEnabled(false);
				reasonBox.setEnabled(true);
			}
		}
	}

	TableRowSorter<LogResultTableModel> sorter;

	public void loadData(final boolean fullLoading) {
		// Row-based buttons stay off until a row is clicked again, because the rows are about to
		// change.
		navigator.failLogButton.setEnabled(false);
		navigator.runLogButton.setEnabled(false);

		// The reload is deferred, so this method returns before any data is loaded.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (MonitorState.labelCache.size() > 0) {
					try {
						MonitorState.names = MonitorState.labelCache.get(target);
						if (MonitorState.names == null) {
							// If the target has no entry of its own, the first entry of MonitorState.labelCache is
							// used. Any error here is ignored.
							MonitorState.names = (HashMap) ((Map.Entry) MonitorState.labelCache.entrySet().iterator().next()).getValue();
						}
					} catch (Exception e) {
					}
				}
				navigator.update(false, 0L, 0, 0);

				if (MonitorState.loaded) {
					model.rows.clear();
					sorter.setRowFilter(null);
					page = 1;
					int filterMode = 7;
					// The server path works in two rounds. Mode 7 sends the encoded filter under
					// target + key, then mode 8 asks for page 1 under the same key. This is the
					// same mode and page call that loadPage makes.
					byte[] sqlKey = buildQuery(target, 0, 0, minTime, maxTime, successMinTime, successMaxTime, requestMin, requestMax, resultType, reasonType, reasonName);
					String sqlKeyTemplete = buildQueryKey(sqlKey, 0, 0, minTime, maxTime, successMinTime, successMaxTime, requestMin, requestMax, resultType, reasonType, reasonName);
					MonitorState.rootNode.setTarget(filterMode, target + sqlKeyTemplete, originId );
					MonitorState.rootNode.reset();
					MonitorState.rootNode.setBaseBytes(sqlKey);
					MonitorState.rootNode.execute();

					MonitorState.rootNode.setTarget(8, target + sqlKeyTemplete, originId );
					MonitorState.rootNode.buildPage(1);
					MonitorState.rootNode.execute();

					model.rows = TaskLogInfo.of(MonitorState.rootNode.detailEntries);
					table.updateUI();

					// Ceiling division: 205 rows at 50 per page gives 4 full pages plus a
					// remainder, so 5 pages.
					int pages = (int) (MonitorState.rootNode.totalSize / MonitorState.pageNumber);
					if (MonitorState.rootNode.totalSize % MonitorState.pageNumber != 0) {
						pages++;
					}

					navigator.update(true, MonitorState.rootNode.totalSize, model.rows.size(), pages);
					TranTaskStats statItem = MonitorState.sessions.get(target);
					navigator.statusLabel.setText(formatSummary(MonitorState.rootNode.totalSize, MonitorState.rootNode.statSum, MonitorState.rootNode.statMax1,
							MonitorState.rootNode.statMin1, statItem.getTRTTemp(),
							MonitorState.rootNode.statMax2, MonitorState.rootNode.statMin2, statItem.getScripter()));
				} else {
					int rows = model.rows.size();
					if (rows > 0) {
						// Listeners are told about the deletion before the list is emptied, so the
						// view and the sorter drop their row indexes together.
						model.fireTableRowsDeleted(0, rows - 1);
						model.rows.clear();
						sorter.setSortKeys(null);
					}

					MonitorState.recentTimes.clear();
					// A load always starts reading at 0 with end 0. Only loadPage passes real
					// boundaries.
					long start = 0, end = 0;
					if (fullLoading) {
						// Only a full load seeds MonitorState.recentTimes from the stored boundaries for this target.
						// A filtered load starts with it empty.
						ArrayList<Long> positionInfos = MonitorState.timestamps.get(target);
						int size = positionInfos.size();
						for (int i = 0; i < size; i++) {
							MonitorState.recentTimes.add(positionInfos.get(i));
						}
					}
					Pet101Reader reader = new Pet101Reader(MonitorState.byteCounterLock.get(target), start, end, basePath, model);
					reader.configure(originId, minTime, maxTime, successMinTime, successMaxTime, requestMin, requestMax, resultType, reasonType, reasonName, fullLoading);

					LogReaderProgressDialog loadingDialog = new LogReaderProgressDialog(reader);
					loadingDialog.setModal(true);
					MonitorState.centerWindow(ownerFrame, loadingDialog, loadingDialog.getWidth(), loadingDialog.getHeight());
					// A modal dialog blocks here until it closes. The counters read below
					// therefore come from the finished read.
					loadingDialog.setVisible(true);

					if (fullLoading) {
						TranTaskStats statItem = MonitorState.sessions.get(target);
						navigator.update(true, statItem.getTotalN(), model.rows.size(), MonitorState.recentTimes.size() - 1);
						navigator.statusLabel.setText(formatSummary(statItem.getTotalN(), statItem.getSuccessN(), statItem.getMaxTime(), statItem.getMinTime(), statItem.getTRTTemp(), statItem.getMaxR(), statItem.getMinR(), statItem.getScripter()));
					} else {
						TranTaskStats statItem = MonitorState.sessions.get(target);
						navigator.update(true, reader.rowCount, model.rows.size(), MonitorState.recentTimes.size() - 1);
						navigator.statusLabel.setText(formatSummary(reader.rowCount, reader.matchCount, reader.foundMaxValue, reader.foundMinValue, statItem.getTRTTemp(), reader.foundMaxCount, reader.foundMinCount, statItem.getScripter()));
					}
					loadingDialog = null;
				}
				// Both branches leave the dialog on page 1.
				page = 1;
			}
		});

	}

	public String formatSummary(long total, long successN, int maxTime, int minTime, int trTemp, int maxR, int minR, int scripter) {
		StringBuilder buff = new StringBuilder(160);
		// Failed is total minus successN. A minimum still at Integer.MAX_VALUE means none was
		// recorded, and it is shown as 0.
		buff.append("    ").append(Resources.bundle.getString("success")).append(" = ").append(successN).append(", ").append(Resources.bundle.getString("failed")).append(" = ").append(total - successN).append(", ")
				.append(Resources.bundle.getString("max")).append(" ").append(Resources.bundle.getString("time")).append(" = ").append(ByteFileUtil.formatNumber((long) maxTime)).append(" ").append(Resources.bundle.getString("timeMill"))
				.append(", ").append(Resources.bundle.getString("min")).append(" ").append(Resources.bundle.getString("time")).append(" = ").append(minTime == Integer.MAX_VALUE ? (Object) Integer.valueOf(0) : (Object) ByteFileUtil.formatNumber((long) minTime)).append(" ").append(Resources.bundle.getString("timeMill"))
				.append(", ").append(Resources.bundle.getString("recordTime")).append(" = ").append(ByteFileUtil.formatNumber((long) trTemp)).append(" ").append(Resources.bundle.getString("timeMill")).append(", ").append(Resources.bundle.getString("max"))
				.append(" ").append(Resources.bundle.getString("requests")).append(" = ").append(maxR).append(", ").append(Resources.bundle.getString("min")).append(" ").append(Resources.bundle.getString("requests")).append(" = ").append(minR == Integer.MAX_VALUE ? 0 : minR)
				.append(", ").append(Resources.bundle.getString("record")).append(" = ").append(scripter);

		return buff.toString();
	}

	public void loadPage(final int targetPage) {
		navigator.failLogButton.setEnabled(false);
		navigator.runLogButton.setEnabled(false);

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (MonitorState.loaded) {
					model.rows.clear();
					sorter.setRowFilter(null);

					MonitorState.rootNode.type = 8;
					MonitorState.rootNode.buildPage(targetPage);
					MonitorState.rootNode.execute();
					model.rows = TaskLogInfo.of(MonitorState.rootNode.detailEntries);
					table.updateUI();
				} else {
					int rows = model.rows.size();
					if (rows > 0) {
						model.fireTableRowsDeleted(0, rows - 1);
						model.rows.clear();
						sorter.setRowFilter(null);
					}

					// MonitorState.recentTimes holds page boundaries, one more entry than there are pages. Page k
					// spans entries k-1 to k, so page 1 reads from recentTimes[0] to recentTimes[1].
					long start = MonitorState.recentTimes.get(targetPage - 1);
					long end = MonitorState.recentTimes.get(targetPage);

					Pet101Reader reader = new Pet101Reader(MonitorState.byteCounterLock.get(target), start, end, basePath, model);
					reader.configure(originId, minTime, maxTime, successMinTime, successMaxTime, requestMin, requestMax, resultType, reasonType, reasonName, true);
					// Unlike loadData, the page reader runs directly on the event thread, with no
					// progress dialog.
					reader.run();
					reader = null;
				}

				// The page number and the prev and next states are updated only after the page's
				// rows are in place.
				page = targetPage;
				navigator.pageField.setText(String.valueOf(targetPage));
				if (page == 1) {
					navigator.previousButton.setEnabled(false);
					// Next is enabled only with more than one page, which means at least three
					// boundaries.
					if (MonitorState.recentTimes.size() > 2) {
						navigator.nextButton.setEnabled(true);
					}
				} else if (page == MonitorState.recentTimes.size() - 1) {
					navigator.nextButton.setEnabled(false);
					navigator.previousButton.setEnabled(true);
				} else {
					navigator.previousButton.setEnabled(true);
					navigator.nextButton.setEnabled(true);
				}
				navigator.currentPageLabel.setText(String.valueOf(model.rows.size()));
			}
		});

	}

	public void fillOrigins() {
		int maxItemWidth = 20;
		originBox.addItem(Resources.bundle.getString("all"));

		int compatible = 0;
		for (Map.Entry entryObj : MonitorState.indexToName.entrySet()) {
			String realId = (String) entryObj.getValue();
			if (target.startsWith(realId)) {
				String originName = MonitorState.codeToName.get(entryObj.getKey());
				originBox.addItem(originName);
				if (maxItemWidth < originName.length()) {
					maxItemWidth = originName.length();
				}
				compatible++;
			}
		}

		// When exactly one origin matches, its own entry is dropped and only "all" remains.
		if (compatible == 1) {
			originBox.removeItemAt(1);
		}
		originBox.setSelectedIndex(0);
		// The width is about 9 pixels per character of the longest name, with a floor of 20
		// characters. A 30-character name gives 270 pixels. The result box gets the same width so
		// the two rows line up.
		originBox.setPreferredSize(new Dimension(maxItemWidth * 9, 22));
		resultBox.setPreferredSize(new Dimension(maxItemWidth * 9, 22));
	}

	public void fillReasons() {
		reasonBox.addItem(Resources.bundle.getString("all"));
		reasonTypes.put(0, 0);

		HashMap reasons = MonitorState.fieldsBySession.get(target);
		if (reasons != null && reasons.size() > 0) {
			// The index rises only for listed keys, so each reasonBox position and its reasonTypes
			// key stay aligned. tcpSyn and receiveOver2 are never offered.
			int index = 1;
			for (String key : (Set<String>) reasons.keySet()) {
				if (!key.equals("tcpSyn") && !key.equals("receiveOver2")) {
					putReasonType(key, index++);
					reasonBox.addItem(UrlStatsDialog.failKeyText(key));
				}
			}
		}
		reasonBox.setSelectedIndex(0);
	}

	/**
	 * Maps a reason key to the code sent in the query. Unknown keys get 1, and readFilters then
	 * sends the displayed name with them.
	 */
	public void putReasonType(String key, int index) {
		if (key.equals("time")) {
			reasonTypes.put(index, 2);
		} else if (key.equals("tcp")) {
			reasonTypes.put(index, 3);
		} else if (key.equals("asset")) {
			reasonTypes.put(index, 4);
		} else if (key.equals("tls")) {
			reasonTypes.put(index, 8);
		} else if (key.equals("serverTcp")) {
			reasonTypes.put(index, 6);
		} else if (key.equals("dns")) {
			reasonTypes.put(index, 7);
		} else if (key.equals("other")) {
			reasonTypes.put(index, 5);
		} else if (key.equals("callJava")) {
			reasonTypes.put(index, 9);
		} else {
			reasonTypes.put(index, 1);
		}
	}

	public void updateRunTimeHint() {
		String minTimeStr = runTimeMinField.getText().trim();
		String maxTimeStr = runTimeMaxField.getText().trim();
		StringBuilder buff = new StringBuilder();
		buff.append("    ");

		int minTime = 0, maxTime = 0;
		try {
			minTime = Integer.valueOf(minTimeStr);
		} catch (Exception e) {
			minTime = 0;
		}
		// The minimum is echoed whenever text is present, even when it does not parse and so shows
		// 0. The maximum is shown only when it is positive and above the minimum.
		if (minTimeStr.length() > 0) {
			buff.append(ByteFileUtil.formatSeconds(minTime));
		}
		buff.append(" -- ");
		if (maxTimeStr.length() > 0) {
			try {
				maxTime = Integer.valueOf(maxTimeStr);
			} catch (Exception e) {
				maxTime = 0;
			}
			if (maxTime > 0 && maxTime > minTime) {
				buff.append(ByteFileUtil.formatSeconds(maxTime));
			}
		}

		runTimeHintLabel.setText(buff.toString());
	}

	public void showWebUserDetail() {
		FileInputStream responseIn = null;
		try {
			int selectedIndex = table.getSelectedRow();
			if (selectedIndex < 0) {
				selectedIndex = 0;
			}

			int row = ((Integer) table.getValueAt(selectedIndex, 0)).intValue() - 1;
			TaskLogInfo data = model.rows.get(row);

			String sourceTitle = null;

			String targetPath = target;
			byte[] datas = null;
			// In this mode the request goes through MonitorState.rootNode with mode 9 and the record's offset,
			// length and origin. The reply buffer is then stamped with the origin id in its first
			// 2 bytes.
			if (MonitorState.loaded) {
				MonitorState.rootNode.type = 9;
				MonitorState.rootNode.groupSeq = data.elapsed;
				MonitorState.rootNode.groupCount = data.state;
				MonitorState.rootNode.groupId = data.total;
				MonitorState.rootNode.execute();

				datas = MonitorState.rootNode.resultBytes;

				ByteFileUtil.putValue(data.total, 2, datas, 0);

				// The "@..." suffix of the origin name is appended to the path only when "@" is
				// not the first character. A name without "@" leaves targetPath unchanged.
				if (AreaTaskMerger.firstArea != null && AreaTaskMerger.areaNames.contains(AreaTaskMerger.firstArea)) {
					String originName = MonitorState.codeToName.get(data.total);
					int seperator = originName.indexOf("@");
					if (seperator > 0) {
						targetPath = target + originName.substring(seperator);
					}
				}
			} else {
				// The file is basePath/<MonitorState.byteCounterLock entry>_webInfo. If it is absent, the method returns
				// without opening any dialog.
				File responseFile = new File(basePath + "/" + MonitorState.byteCounterLock.get(target) + "_webInfo");
				if (!responseFile.exists()) {
					return;
				}

				responseIn = new FileInputStream(responseFile);
				// In file mode the record starts 4 bytes past offset elapsed and is state bytes long.
				responseIn.skip(data.elapsed + 4L);
				datas = new byte[data.state];
				responseIn.read(datas);
			}

			ArrayList<TranRecord> webContents = new ArrayList<TranRecord>();

			// Header: a 2-byte count at offset 0, a 4-byte count at offset 2 and an 8-byte start
			// value at offset 6. Byte 22 then decides whether detail time is needed.
			int totalRequests = ByteFileUtil.getValue(datas, 0, 2);
			int noTimeInfos = ByteFileUtil.getValue(datas, 2, 4);
			long startTime = ByteFileUtil.getLong(datas, 6);

			boolean needDetailTime = datas[22] == 0;

			// records are 24 bytes each from offset 27; type 63999 ends the list
			int offset = 27;
			long totalWaitingTime = 0;
			while (offset < datas.length) {
				int type = ByteFileUtil.getValue(datas, offset, 2);
				if (type == 63999) {
					break;
				}

				// The last argument is true only when MonitorState.overTimeout is exactly 100000000.
				TranRecord webContent = RunWebDetailSummary.parseRecord(offset, datas, false, MonitorState.overTimeout == 100000000);
				// Type-4 records are not listed. Their sumTime - minTime is added to a running total, and
				// each later listed record carries the total so far. Two type-4 records of 30 and
				// 20 give the next listed record 50.
				if (webContent.errorCount != 4) {
					webContent.startTime = totalWaitingTime;
					webContents.add(webContent);
				} else {
					totalWaitingTime += webContent.sumTime - webContent.minTime;
				}

				offset += 24;
			}

			RequestDetailDialog webUserDialog = new RequestDetailDialog(webContents, targetPath, ownerFrame, totalRequests, noTimeInfos, startTime, needDetailTime, data.timestamp, data.code);
			webUserDialog.setModal(true);
			MonitorState.centerWindow(ownerFrame, webUserDialog, webUserDialog.getWidth(), webUserDialog.getHeight());
			webUserDialog.setVisible(true);
			webUserDialog = null;
		} catch (Exception e) {
			// Any failure in reading or parsing is logged rather than shown, and the finally block
			// still closes the stream.
			AnalysisLog.error("WebUserTableDialog", "", e);
		} finally {
			if (responseIn != null) {
				try {
					responseIn.close();
				} catch (Exception e2) {
				}
			}
		}
	}

	/**
	 * Encodes the filter as a fixed layout: successN and total (8 bytes each), four zero bytes,
	 * the rows-per-page divisor, then eight 4-byte ints from minTime to reasonType. That makes 56
	 * bytes, then a 1-byte reason-name length plus the name, then a 2-byte origin length plus the
	 * origin, in UTF-8. With no reason name and a 5-byte origin the result is 56 + 1 + 2 + 5 = 64
	 * bytes. Any exception yields null.
	 */
	public static byte[] buildQuery(String origin, long successN, long total, int minTime, int maxTime, int successMinTime, int successMaxTime, int requestMin, int requestMax, int resultType, int reasonType, String reasonName) {
		try {
			ByteArrayOutputStream buff = new ByteArrayOutputStream(76);
			byte[] bytes = new byte[8];

			ByteFileUtil.putValue(successN, 8, bytes, 0);
			buff.write(bytes);

			ByteFileUtil.putValue(total, 8, bytes, 0);
			buff.write(bytes);

			bytes = new byte[4];
			// A fresh array, so these four bytes are always zero.
			buff.write(bytes);

			// The same divisor loadData uses to turn the row count into a page count.
			ByteFileUtil.putValue(MonitorState.pageNumber, 4, bytes, 0);
			buff.write(bytes);

			ByteFileUtil.putValue(minTime, 4, bytes, 0);
			buff.write(bytes);

			ByteFileUtil.putValue(maxTime, 4, bytes, 0);
			buff.write(bytes);

			ByteFileUtil.putValue(successMinTime, 4, bytes, 0);
			buff.write(bytes);

			ByteFileUtil.putValue(successMaxTime, 4, bytes, 0);
			buff.write(bytes);

			ByteFileUtil.putValue(requestMin, 4, bytes, 0);
			buff.write(bytes);

			ByteFileUtil.putValue(requestMax, 4, bytes, 0);
			buff.write(bytes);

			ByteFileUtil.putValue(resultType, 4, bytes, 0);
			buff.write(bytes);

			ByteFileUtil.putValue(reasonType, 4, bytes, 0);
			buff.write(bytes);

			if (reasonName != null) {
				byte[] reasonNameBytes = reasonName.getBytes("utf-8");
				// write(int) keeps only the low 8 bits, so this length field covers names of 0 to
				// 255 bytes.
				buff.write(reasonNameBytes.length);
				buff.write(reasonNameBytes);
			} else {
				buff.write(0);
			}

			byte[] originBytes = origin.getBytes("utf-8");
			bytes = new byte[2];
			ByteFileUtil.putValue(originBytes.length, 2, bytes, 0);
			buff.write(bytes);

			buff.write(originBytes);

			byte[] buffer = buff.toByteArray();
			buff.close();
			return buffer;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * The cache key is the hex MD5 of the encoded query plus originId. originId is appended
	 * because it is not inside sqlKey, so equal filters on different origins get different keys.
	 * toString(16) drops leading zeros, so the hex part can be shorter than 32 characters.
	 */
	public String buildQueryKey(byte[] sqlKey, long successN, long totalN, int minTime, int maxTime, int minSuccessTime, int maxSuccessTime, int minR, int maxR, int resultType, int reasonType, String reasonName) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(sqlKey);
			BigInteger bi = new BigInteger(1, digest.digest());
			return bi.toString(16) + originId;
		} catch (Exception e) {
			// Fallback if MD5 is unavailable: the raw values are concatenated, so the key length
			// varies with the numbers.
			StringBuilder buff = new StringBuilder(60);
			buff.append(successN).append(totalN).append(minTime).append(maxTime).append(minSuccessTime).append(maxSuccessTime).append(minR).append(maxR).append(resultType).append(reasonType);

			if (reasonName != null) {
				buff.append(reasonName);
			}
			buff.append(originId);
			return buff.toString();
		}
	}
}
