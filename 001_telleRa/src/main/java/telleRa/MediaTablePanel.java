package telleRa;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

/**
 * Build B's media statistics panel (the analyser's "media" card and the controller's media view): the
 * records of the current StatsNode, a page bar and an auto-width menu. Port of 005 PetTablePanel.
 */
public class MediaTablePanel extends JPanel implements MouseListener {

	public static final long serialVersionUID = -2587040781009112455L;
	public ResultCellRenderer cellRenderer;
	public JTable table;
	public MediaRecordTableModel model;
	public TableRowSorter<MediaRecordTableModel> sorter;
	LogNavigationPanel footer;
	public boolean flag=false;
	TablePopupHandler popupMenu;
	JScrollPane scrollPane;
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					MediaTablePanel frame = new MediaTablePanel();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the panel.
	 */
	public MediaTablePanel() {

		setLayout(new BorderLayout(0, 0));
		
		popupMenu = new TablePopupHandler();
		popupMenu.init(this);
		
		table = new JTable();
		cellRenderer = new ResultCellRenderer();
		model = new MediaRecordTableModel();
		table.setModel(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.addMouseListener(this);
		scrollPane = new JScrollPane(table);
		this.add(scrollPane, BorderLayout.CENTER);
		if (!Statistic.multiResolution) {
			sorter = new TableRowSorter<MediaRecordTableModel>(model);
			table.setRowSorter(sorter);
			footer = new LogNavigationPanel(this);
			this.add(footer, BorderLayout.SOUTH);
		}
	}
	
	public void resizeColumns() {
		
		int count = MediaRecordTableModel.current.headers.size();
		JTableHeader header = table.getTableHeader();
		TableColumnModel columnModel = table.getColumnModel();
		// Column 2 is skipped here and sized last, after every other column has its width.
		for (int col=0; col<count; col++) {
			if (col != 2) {
				resizeColumn(columnModel, header, col);
			}
		}
		resizeColumn(columnModel, header, 2);
	}
	
	public void refresh() {
		
		StatsNode resultTable = null;
		// The analyser shows the parent of the chosen tree node, the controller the parent of the
		// node of the current live chart slot; the cast fails if that parent is of any other type.
		if (ToolConfig.analyserFrame != null) {
			resultTable = (StatsNode)RunStatisticsTree.lastNode.getParent();
		} else {
			resultTable = (StatsNode)RunStatisticsTree.series[RunStatisticsTree.tickCount].node.getParent();
		}
		// The column structure is rebuilt only when a different table is shown; for the same
		// table, a repaint is enough.
		if (MediaRecordTableModel.current != resultTable) {
			MediaRecordTableModel.current = resultTable;
			// A table with no columns yet is set up before the header and footer read it.
			if (MediaRecordTableModel.current.headers.size() == 0) {
				MediaRecordTableModel.current.refresh();
			}
			if (footer!= null) {
				footer.reset();
			}
			model.fireTableStructureChanged();
			resizeColumns();		
		} else {
			table.updateUI();			
		}
	}
	
	public void resizeColumn(TableColumnModel columnModel, 
			JTableHeader header, int col) {
		
		TableColumn column = columnModel.getColumn(col);
		// The custom renderer covers columns above 4 or above 7, depending on the mode flag, plus
		// column 5 when that flag is false.
		if (col > (Statistic.multiResolution ? 4 : 7)) {
			column.setCellRenderer(cellRenderer);
		}
		if (!Statistic.multiResolution && col==5) {
			column.setCellRenderer(cellRenderer);
		}
		int width = 30;
		// Column 2 gets a fixed 30 pixels unless the panel is wider than 850 pixels.
		if (col != 2 || this.getWidth() > 850) {
			Component headerSize = header.getDefaultRenderer().getTableCellRendererComponent(
				table, column.getIdentifier(), false, false, -1, col);
			width = (int)headerSize.getPreferredSize().getWidth();
			int size = 0;
			// Only row 0 is measured; an empty table throws here, and 50 pixels is used instead.
			try {
				size = (int)table.getCellRenderer(0, col).getTableCellRendererComponent(
					table, table.getValueAt(0, col), false, false, 0, col).getPreferredSize().getWidth();
			} catch (Exception ex) {
				size = 50;
			}
			width = Math.max(width, size);
		}
		header.setResizingColumn(column);
		// Adds intercell spacing plus 4 pixels of padding, e.g. header 60, cell 45, spacing 1
		// gives 65.
		column.setWidth(width + table.getIntercellSpacing().width + 4);
	}
	
	public void showDetail() {
		
		int viewRow = table.getSelectedRow();
		// Column 0 shows a 1-based row number, so subtracting 1 gives the record index. A row must
		// be selected, or this throws.
		final long recordIndex = (long)(Long)table.getValueAt(viewRow, 0) - 1;
		
		Runnable update = new Runnable() {
			@Override
			public void run() {
				
				boolean changed = false;
				final MediaSeriesRecord record = 
					MediaRecordTableModel.current.map.get(recordIndex);
				// Opening a different record resets the per-record state and forces a recount.
				if (ToolConfig.dialog != record) {
					ToolConfig.columns = 0;
					ToolConfig.dialog = record;
					MediaRecordTableModel.current.samples.clear();
					changed = true;
				}
				
				final RunTimeRangeDialog detailConfig = new RunTimeRangeDialog();
				detailConfig.setModal(true);
				ToolConfig.centerOnAnalyser(detailConfig, 
						detailConfig.getWidth(), detailConfig.getHeight());
				// The dialog is modal, so this call blocks until it closes and the fields below
				// hold the user's final input.
				detailConfig.setVisible(true);

				String tmp = detailConfig.startField.getText();
				// An empty field means 0; text that is not a number throws NumberFormatException.
				final int minResponseTime = tmp.length()==0
					? 0 : Integer.valueOf(tmp);
				if (ToolConfig.rowsOffset != minResponseTime) {
					ToolConfig.rowsOffset = minResponseTime;
					changed = true;
				}
				tmp = detailConfig.endField.getText();
				final int maxResponseTime = tmp.length()==0 
					? 0 : Integer.valueOf(tmp);
				if (ToolConfig.colsOffset != maxResponseTime) {
					ToolConfig.colsOffset = maxResponseTime;
					changed = true;
				}
				tmp = detailConfig.secondsField.getText();
				final int maxPackets = tmp.length()==0
					? 0 : Integer.valueOf(tmp);
				if (ToolConfig.flagB != maxPackets) {
					ToolConfig.flagB = maxPackets;
					changed = true;
				}
				final int timeScaleType = 
					detailConfig.pointTypeCombo.getSelectedIndex();
				if (ToolConfig.flagA != timeScaleType) {
					ToolConfig.flagA = timeScaleType;
					changed = true;
				}
				
				// 配置已修改
				if (changed) {
					// 通知数据表重新统计
					MediaRecordTableModel.current.clearValues();
				} 
				if (ToolConfig.analyserFrame.altStatusBar == null) {
					ToolConfig.analyserFrame.altStatusBar = new StatusPanel();
					ToolConfig.analyserFrame.altStatusBar.reset();
				}

				ToolConfig.analyserFrame.plotChart(
					false, ToolConfig.rowsOffset, 
					ToolConfig.colsOffset, 0.0, 0.0, -1, -1);
	
				final ChartOptionsDialog detailDialog = 
					new ChartOptionsDialog(
						ToolConfig.analyserFrame.chartController, 
						Resources.bundle.getString("mediaPackets") + " = "
						+ record.packets + ", " + Resources.bundle.getString("lossPercent")
						+ " = " + record.lossPercent, 
						MediaRecordTableModel.current);
				detailDialog.setModal(true);
				ToolConfig.centerOnAnalyser(detailDialog, 
					detailDialog.getWidth(), detailDialog.getHeight());
				detailDialog.setVisible(true);
				
				// 将面板重新加入
				ToolConfig.analyserFrame.chartCard.add(
					ToolConfig.analyserFrame.chartPanel, BorderLayout.CENTER);					
			}
		};

		// Deferred so the modal dialogs open after the current mouse event has finished.
		SwingUtilities.invokeLater(update);
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		// With the mode flag set, a double-click opens no detail view and falls through to the
		// button checks.
		if (e.getClickCount() == 2 && !Statistic.multiResolution) {
			showDetail();
		} else if (e.getButton() == MouseEvent.BUTTON3) {
			// The click coordinates are relative to the table, but the popup is anchored on the
			// scroll pane.
			popupMenu.popupMenu.show(scrollPane, e.getX(), e.getY() + 28);
		} else if (e.getButton() == MouseEvent.BUTTON1) {
			int viewRow = table.getSelectedRow();
			if (viewRow >= 0 && footer!=null) {
				footer.updateSelectionButtons(viewRow);
			}
		}
	}
	
	@Override
	public void mouseEntered(MouseEvent e) {
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
	}
	
}
