/*
 * Builds a table of script, controller or analysis-result files and acts on the one the user
 * picks. The constructor picks the kind from the dialog's analysis mode or the parent's mode (1
 * controller, 2 analysis, otherwise scripter), which sets the config file, default folder and
 * extension. It first lists the existing files named in that config after its first line, then
 * listScriptFiles scans their folders plus the default folder and adds unseen files newest first.
 * A double click or the open-file button sets selectedPath and, by mode, closes the host window
 * and loads the file into the shell, the properties panel or the result viewer via openResult.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 * 脚本列表面板
 */
public class ScriptListPanel extends JPanel implements ActionListener {
	public JTable table;
	/**
	 * When true, a double click sets nothing and closes nothing; the open-file button still opens
	 * results in analysis mode.
	 */
	public boolean browseOnly = true;
	/**
	 * Set only when browseOnly is false: from column data on double click, or the chosen file from
	 * the open-file button.
	 */
	public String selectedPath = null;// 选中的脚本
	public JButton openFileButton = null;
	public JButton newButton = null;
	JButton filterButton = null;
	ScriptListDialog parent;// 父对象
	public JTextField filterField;
	/**
	 * Unfiltered rows, set only when at least one row was found; the filter button restores it on
	 * empty text and does nothing while it is null.
	 */
	ArrayList<String[]> allRows;
	ScriptTableModel model;// 表格模型
	String directory = "workspace/Scripter";// 缺省脚本目录
	String extension = "spet";// 脚本扩展名
	String kindName = "Scripter";// 脚本类型名
	LocalAgentDialog dialog;// 所在的对话框
	
	TableRowSorter<ScriptTableModel> sorter = null;

	public ScriptListPanel(boolean browseOnly, ScriptListDialog parent, final LocalAgentDialog dialog) {
		// 是否仅用来浏览
		this.dialog = dialog;
		this.browseOnly = browseOnly;
		// 保存父对象
		this.parent = parent;
		setLayout(new BorderLayout());

		// Without a parent the panel gets a default title, which later steps may replace or
		// remove.
		if (parent == null) {
			setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
					Resources.bundle.getString("firstSc"), TitledBorder.LEADING, TitledBorder.TOP, null,
					new Color(0, 70, 213)));
		}

		// 设置脚本选择表格
		table = new JTable();
		// 表格模型
		model = new ScriptTableModel();
		// Outside analysis mode the model gets three headers with a blank first column, and the
		// title depends on whether a parent exists.
		if (dialog != null && !dialog.analysisMode) {
			model.columnNames = new String[] { "", Resources.bundle.getString("name"),
					Resources.bundle.getString("lastModify") };
			if (parent != null) {
				setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						Resources.bundle.getString("selectControllerTips"), TitledBorder.LEADING, TitledBorder.TOP,
						null, new Color(0, 70, 213)));
			} else {
				setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						Resources.bundle.getString("selectScriptTips"), TitledBorder.LEADING, TitledBorder.TOP,
						null, new Color(0, 70, 213)));
			}
		}
		table.setModel(model);
		sorter = new TableRowSorter<ScriptTableModel>(model);
		// 表格设定排序器
		table.setRowSorter(sorter);

		// 把脚本选择表格放到窗口里
		JScrollPane tableSP = new JScrollPane(table);
		add(tableSP, BorderLayout.CENTER);

		// 设置各列宽度
		TableColumn column0 = table.getColumnModel().getColumn(0);
		column0.setMaxWidth(30);
		column0.setPreferredWidth(30);
		// Column 1 is capped only when there is no dialog or in analysis mode.
		if (dialog == null || dialog.analysisMode) {
			TableColumn column1 = table.getColumnModel().getColumn(1);
			column1.setMaxWidth(200);
			column1.setPreferredWidth(200);
		}
		TableColumn column2 = table.getColumnModel().getColumn(2);
		column2.setMaxWidth(160);
		column2.setPreferredWidth(160);

		// usedSet holds canonical paths already added so the folder scan skips them; checkedDirs
		// gathers folders of config-listed files for rescanning.
		HashSet<String> usedSet = new HashSet<>();
		HashSet<String> checkedDirs = new HashSet<>();
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String configFile = "workspace/conf/scripter.ini";// 配置文件
		// Any exception here silently ends the config pass, keeping the rows added so far.
		try {
			// Analysis kind wins over controller; if neither applies, the scripter defaults from
			// the field initialisers stay.
			if (dialog != null && dialog.analysisMode || parent != null && parent.mode == 2) {
				setBorder(null);
				configFile = "workspace/conf/analysis.ini";// 配置文件
				directory = "workspace/ResultData";// 缺省脚本目录
				extension = "rpet";// 脚本扩展名
				kindName = "Analysis";// 脚本类型名
			} else if (parent != null && parent.mode == 1) {
				configFile = "workspace/conf/controller.ini";// 配置文件
				directory = "workspace/Controller";
				extension = "cpet";// 脚本扩展名
				kindName = "Controller";// 脚本类型名
			}

			File configFile0 = new File(configFile);
			if (configFile0.exists()) {
				// The row list is replaced only when the config file exists.
				model.rows = new ArrayList<String[]>();

				// 首先查找配置文件中的脚本文件列表
				byte[] bytes = ByteFileUtil.getDataFromFile(configFile, 0);
				// Missing data becomes the single byte '1', which holds no line break, so nothing
				// is listed.
				if (bytes == null) {
					bytes = new byte[] { '1' };
				}
				String content = new String(bytes);

				// 跳过第一行
				String header = "\r\n";
				if (!Resources.isWindows) {
					header = "\n";
				}
				int firstLine = content.indexOf(header);
				if (firstLine >= 0) {
					content = content.substring(firstLine + 1).trim();
					StringTokenizer st2 = new StringTokenizer(content, "\r\n");
					while (st2.hasMoreElements()) {
						// 找到文件
						File file = new File(st2.nextToken());
						// Config entries whose files no longer exist are dropped silently.
						if (file.exists()) {
							String[] row = new String[4];
							// 脚本名（去掉扩展名）
							row[0] = file.getName();
							int index0 = row[0].lastIndexOf(".");
							// Requiring index0 > 0 keeps names that start with a dot whole.
							if (index0 > 0) {
								row[0] = row[0].substring(0, index0);
							}
							// For analysis results the row shows the containing folder's name
							// rather than the file name.
							if (dialog != null && dialog.analysisMode || parent != null && parent.mode == 2) {
								// 如果是分析结果，则要显示目录名
								row[0] = file.getParentFile().getName();
							}
							// 最后修改日期
							row[1] = format.format(new Date(file.lastModified()));
							// 文件全路径及名称
							row[2] = file.getCanonicalPath();
							// Raw millisecond timestamp, stored only on config-listed rows;
							// scanned rows have three entries.
							row[3] = String.valueOf(file.lastModified());
							// The file's folder is recorded so listScriptFiles scans it for more
							// files.
							checkedDirs.add(file.getParent());
							model.rows.add(row);
							usedSet.add(row[2]);
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		try {
			// 对所有目录进行扫描
			ArrayList<File> allFileList = listScriptFiles(checkedDirs);
			// 根据最后修改时间排序
			Collections.sort(allFileList, new Comparator<File>() {
				@Override
				public int compare(File file1, File file2) {
					Long time1 = file1.lastModified();
					Long time2 = file2.lastModified();
					// Reversed comparison sorts newest first: a file modified at 2000 ms comes
					// before one at 1000 ms.
					return time2.compareTo(time1);
				}
			});

			int len = allFileList.size();
			for (int i = 0; i < len; i++) {
				File file = allFileList.get(i);
				// Files already listed from the config are skipped by canonical path, so each file
				// appears once.
				if (!usedSet.contains(file.getCanonicalPath())) {
					String[] row = new String[3];
					// 脚本名（去掉扩展名）
					row[0] = file.getName();
					int index0 = row[0].lastIndexOf(".");
					if (index0 > 0) {
						row[0] = row[0].substring(0, index0);
					}
					// 最后修改日期
					row[1] = format.format(new Date(file.lastModified()));
					// 文件全路径及名称
					row[2] = file.getCanonicalPath();
					model.rows.add(row);
					usedSet.add(row[2]);
				}
			}

			// 如果找到的有效记录大于零，说明可以选择
			if (model.rows.size() > 0) {
				// Selection and the double-click handler are installed only when at least one row
				// exists.
				table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				table.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						// 取出该行
						if (e.getClickCount() == 2) {
							// 得到选择索引
							int index = table.getSelectedRow();
							// 如果是浏览，则不刷新
							if (!browseOnly) {
								// The view index is mapped to the model because the sorter may
								// reorder rows; index 2 holds the full path.
								selectedPath = model.rows.get(table.convertRowIndexToModel(index))[2];
								if (dialog != null) {
									// The dialog is closed before the picked file is loaded.
									dialog.dispose();
									if (dialog.analysisMode) {
										// 打开结果
										openResult(selectedPath);
									} else if (parent != null && parent.mode == 1) {
										// Controller kind: the file becomes current, is loaded
										// later on the event thread, and the recent-files menu is
										// rebuilt.
										LicenseChecker.currentFileName = selectedPath;
										SwingUtilities.invokeLater(new ConfigFileTask(LicenseChecker.currentFileName, true));
										LicenseChecker.currentShell.toolBar.recentFiles.rebuildMenusAsync(LicenseChecker.currentFileName);
										LicenseChecker.currentShell.toolBar.recentSeparator.setVisible(true);
									} else {
										// Scripter kind: the path goes into the properties panel,
										// the source is reloaded, the shell is marked changed and
										// the stats are shown.
										LicenseChecker.currentShell.propertiesPanel.scriptField.setText(selectedPath);
										RunTaskTree.current.info.clearSource();
										RunTaskTree.current.info.loadFile(selectedPath, true);
										LicenseChecker.currentShell.markChanged(true);
										LicenseChecker.currentShell.propertiesPanel.infoLabel.setText(RunTaskTree.current.info.buildStatsHtml());
										LicenseChecker.currentShell.propertiesPanel.infoLabel.setVisible(true);
									}
								} else {
									// Without a dialog the only effect besides setting
									// selectedPath is closing the parent; errors from dispose are
									// ignored.
									try {
										if (parent != null) {
											parent.dispose();
										}
									} catch (Exception ex2) {
									}
								}
								return;
							}
						}
					}
				});

				// allRows and model.rows start as the same list; filtering swaps in new lists and
				// leaves this one intact.
				allRows = model.rows;

				// 设置表格行高度和字体
				table.setRowHeight(24);
				table.setFont(new Font("??????", Font.PLAIN, 14));
			} else if (configFile.endsWith("scripter.ini")) {
				// When scripter mode finds no rows, a red title asks the user to add a script
				// first.
				setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						Resources.bundle.getString("addScriptFirst"), TitledBorder.LEADING, TitledBorder.TOP, null,
						Color.red));
			}
		} catch (Exception ex) {
		}

		// 选择其它文件
		openFileButton = new JButton(Resources.bundle.getString("openOtherFile"));
		openFileButton.setIcon(Resources.openIcon);
		openFileButton.addActionListener(this);
		openFileButton.setPreferredSize(new Dimension(140, 24));

		// 其他按钮
		JPanel panel2 = new JPanel();
		panel2.setBorder(new EmptyBorder(5, 10, 5, 20));
		add(panel2, BorderLayout.SOUTH);
		panel2.setLayout(new BorderLayout());
		panel2.add(openFileButton, BorderLayout.EAST);

		// 过滤控件
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout());
		filterPanel.add(new JLabel(Resources.bundle.getString("nameFilter") + ":"));
		filterField = new JTextField();
		filterField.setColumns(20);
		filterPanel.add(filterField);
		filterButton = new JButton(Resources.bundle.getString("filter"));
		filterButton.addActionListener(this);
		filterPanel.add(filterButton);
		panel2.add(filterPanel, BorderLayout.WEST);

		// With a parent but no dialog, a hint label goes after the filter button.
		if (parent != null && dialog == null) {
			filterPanel.add(new JLabel(parent.mode == 1 ? Resources.bundle.getString("firstConSc")
					: Resources.bundle.getString("firstSc")));
		}

		// Inside a non-analysis dialog the open-file button is hidden, and scripter mode puts a
		// New button in the same east slot.
		if (dialog != null && !dialog.analysisMode) {
			openFileButton.setVisible(false);
			if (configFile.contains("scripter.ini")) {
				// 新脚本
				newButton = new JButton(Resources.bundle.getString("new"));
				newButton.setIcon(Resources.newIcon);
				newButton.addActionListener(this);
				JPanel panel = new JPanel();
				panel.setLayout(new FlowLayout());
				panel.add(newButton);
				panel2.add(panel, BorderLayout.EAST);
			}
		}
	}

	// 列出满足条件的所有脚本文件
	public ArrayList<File> listScriptFiles(HashSet<String> usedSet) throws Exception {
		// The parameter is the caller's folder set and is changed in place; in analysis kind its
		// folders are dropped so only the default folder is scanned.
		if (dialog != null && dialog.analysisMode || parent != null && parent.mode == 2) {
			usedSet.clear();
		}

		// 缺省脚本目录
		usedSet.add(new File(directory).getCanonicalPath());

		ArrayList<File> ret = new ArrayList<>();
		for (String path : usedSet) {
			File fsDir = new File(path);
			// Any name ending with the extension text is accepted, and in analysis kind so is
			// every subfolder, so each result folder shows as an entry.
			File[] files = fsDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					if (dialog != null && dialog.analysisMode || parent != null && parent.mode == 2) {
						if (file.isDirectory()) {
							return true;
						}
					}
					return file.getName().endsWith(extension);
				}
			});
			// 目录不存在或无法读取
			if (files == null) {
				continue;
			}
			for (int i = 0; i < files.length; i++) {
				ret.add(files[i]);
				// At most 200 files are gathered over all folders; the inner break ends this
				// folder and the outer one stops the scan, and set order decides which folders
				// fill the cap.
				if (ret.size() >= 200) {
					break;
				}
			}
			if (ret.size() >= 200) {
				break;
			}
		}
		return ret;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// 打开其他文件
		if (e.getSource() == openFileButton) {
			// The chooser starts in the default folder and filters by this kind's extension.
			FileChooserDialog fileChooser = new FileChooserDialog(null, directory, "Open File",
					kindName + " (." + extension + ")", new String[] { extension }, true);
			// When fileChooser.result is 1, nothing happens.
			if (fileChooser.result == 1) {
				return;
			}
			String fileName = fileChooser.selectedFile.getAbsolutePath();
			// A missing extension is appended, e.g. "run" becomes "run.spet", and the result must
			// exist or nothing happens.
			if (!fileName.endsWith(extension)) {
				fileName += '.' + extension;
			}
			if (!(new File(fileName)).exists()) {
				return;
			}
			// In analysis mode the file is opened as a result whatever browseOnly says.
			if (dialog != null && dialog.analysisMode) {
				dialog.dispose();
				// 打开结果
				openResult(fileName);
				return;
			}

			if (!browseOnly) {
				selectedPath = fileName;
				// 关闭父窗口
				if (parent != null) {
					parent.dispose();
				}
				return;
			}
		} else if (e.getSource() == filterButton) {
			// Filtering does nothing before any rows have loaded.
			if (allRows == null)
				return;
			// Blank text restores all rows; otherwise a case-sensitive substring test on the name
			// column fills a new list, e.g. "test" matches "mytest" but not "Test".
			if (filterField.getText().trim().length() == 0) {
				model.rows = allRows;
			} else {
				String nameFilter = filterField.getText().trim();
				// 允许过滤
				model.rows = new ArrayList<String[]>();
				// 逐个遍历
				for (int i = 0; i < allRows.size(); i++) {
					String[] row = allRows.get(i);
					if (row[0].contains(nameFilter)) {
						model.rows.add(row);
					}
				}
			}
			// Forces the table to redraw after model.rows has been swapped.
			table.updateUI();
		} else if (e.getSource() == newButton) {
			// New starts the scripter through the shell's action handler.
			LicenseChecker.currentShell.actionHandler.runScripter();
		}

	}

	// 打开结果文件
	public void openResult(String fileName) {
		// 如果不是以rpet结尾，则增加result.rpet
		if (!fileName.endsWith("rpet")) {
			// A path not ending in rpet is treated as a result folder that must contain
			// result.rpet, e.g. "ResultData/run1" becomes "ResultData/run1/result.rpet"; otherwise
			// an error dialog is shown and nothing opens.
			File file0 = new File(fileName + "/result.rpet");
			if (!file0.exists()) {
				// 警告
				JOptionPane.showMessageDialog(ToolConfig.analyserFrame,
						Resources.message("errorFile", fileName), "Warnnig", JOptionPane.ERROR_MESSAGE);
				return;
			}
			fileName = file0.getAbsolutePath();
		}
		// 保存文件名
		ToolConfig.baseDir = fileName;
		// baseName is the folder holding the result file.
		ToolConfig.baseName = new File(ToolConfig.baseDir).getParent();
		// 激活结果显示
		SwingUtilities.invokeLater(new ReportLoader(ToolConfig.baseDir, ToolConfig.analyserFrame.treeData, null, false));
		// The result menu is rebuilt with the opened file, next to the result-loading task queued
		// on the event thread just before.
		ToolConfig.analyserFrame.toolBar.runConfig.rebuildMenusAsync(ToolConfig.baseDir);
		// 显示结果控制界面
		ToolConfig.analyserFrame.toolBar.fileSeparator3.setVisible(true);
	}
}
