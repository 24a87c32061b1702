/*
 * Drives a paged, filtered view of media log records and reloads rows into the model of the
 * PetTablePanel it was built with. The panel listens to its own buttons and keeps the filter
 * values and the page boundaries. applyFilter clears the records of the parent of
 * StatisticsTree.selectedNode, runs a FileLoader under a modal progress dialog that fills
 * pageTimes, and shows page 1. gotoPage reloads only the time slice of one page. Both defer their
 * work with SwingUtilities.invokeLater, so the reload runs after the current event has finished.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class MediaLogPanel extends JPanel implements ActionListener {

	public static final long serialVersionUID = -2422340791020122455L;

	public JButton filterButton;
	public JButton showSelectedButton;
	public JButton failLogButton;
	public JButton lossPercentButton;
	public JButton previousButton;
	public JButton nextButton;
	public JButton goButton;
	public JLabel recordCountLabel;
	public JLabel pageCountLabel;
	public JTextField pageField;
	public JLabel separatorLabel;
	public JLabel totalLabel;

	PetTablePanel controller;
	/**
	 * Page p covers pageTimes[p-1] to pageTimes[p], so n pages need n+1 entries; for example, 4
	 * entries give 3 pages.
	 */
	ArrayList<Long> pageTimes = new ArrayList<Long>(); // time position of each page
	/**
	 * 1-based page shown after a load; 0 before the first load.
	 */
	public int currentPage = 0;
	/**
	 * Filter values passed unchanged to FileLoader.configure by both applyFilter and gotoPage, so
	 * paging keeps the current filter.
	 */
	int sourceFilter = 0;
	int destFilter = 0;
	String keywordFilter = null;
	int typeFilter = 0;
	int portFilter = 0;
	int codeFilter = 0;
	int lengthFilter = 0;
	int sequenceFilter = 0;
	int timeFilter = 0;
	float lossFilter = .0f;
	float jitterFilter = .0f;

	public MediaLogPanel(PetTablePanel ctrl) {
		controller = ctrl;
		boolean isPET = true;
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 5));
		filterButton = new JButton(Resources.bundle.getString("filter"));
		filterButton.setIcon(Resources.messageIcon2);
		panel.add(filterButton);
		filterButton.addActionListener(this);
		showSelectedButton = new JButton(Resources.bundle.getString("showSelected"));
		showSelectedButton.setIcon(Resources.toRightIcon);
		panel.add(showSelectedButton);
		showSelectedButton.addActionListener(this);
		failLogButton = new JButton(Resources.bundle.getString("failLog"));
		failLogButton.setIcon(Resources.webInfoIcon);
		panel.add(failLogButton);
		failLogButton.addActionListener(this);
		// Both row actions stay disabled until updateButtonStates finds a row whose flags allow
		// them.
		failLogButton.setEnabled(false);
		lossPercentButton = new JButton(Resources.bundle.getString("lossPercent"));
		lossPercentButton.setIcon(Resources.insertChildIcon);
		panel.add(lossPercentButton);
		lossPercentButton.addActionListener(this);
		lossPercentButton.setEnabled(false);

		this.setLayout(new BorderLayout(0, 0));
		this.add(panel);
		
		JPanel pagePanel = new JPanel();
		((FlowLayout) pagePanel.getLayout()).setAlignment(FlowLayout.RIGHT);
		this.add(pagePanel, BorderLayout.EAST);

		totalLabel = new JLabel(Resources.message("totalLog", 0));
		totalLabel.setForeground(Color.BLUE);
		pagePanel.add(totalLabel);
		
		pagePanel.add(new JLabel(Resources.bundle.getString("records")));
		recordCountLabel = new JLabel("0");
		pagePanel.add(recordCountLabel);
		separatorLabel = new JLabel(" / ");
		pagePanel.add(separatorLabel);
		pageCountLabel = new JLabel("0");
		pagePanel.add(pageCountLabel);
		pagePanel.add(new JLabel(" " + Resources.bundle.getString("page")));
		previousButton = new JButton(Resources.bundle.getString("previous"));
		previousButton.addActionListener(this);
		pagePanel.add(previousButton);
		nextButton = new JButton("  " + Resources.bundle.getString("next"));
		nextButton.addActionListener(this);
		pagePanel.add(nextButton);
		pageField = new JTextField();
		InputFilters.setDigitField(this, pageField);
		pageField.setColumns(10);
		pagePanel.add(pageField);
		pageField.addActionListener(this);
		goButton = new JButton("Go");
		goButton.addActionListener(this);
		pagePanel.add(goButton);

		updatePageControls(false, 0, 0, 0);
	}

	/**
	 * Clears only the page, the keyword and the type filter, so the other filter values survive;
	 * then the data is reloaded.
	 */
	public void resetState() {
		currentPage = 0;
		keywordFilter = null;
		typeFilter = 0;
		applyFilter(false);
	}

	/**
	 * Gives the same paging reset as BasicLogPanel's, but also writes total as a bare number into
	 * totalLabel, replacing the message text it started with.
	 */
	public void updatePageControls(boolean fullRange, int total, int size, int pages) {
		previousButton.setEnabled(false);
		boolean nextEnabled = fullRange ? pages > 1 : false;
		nextButton.setEnabled(nextEnabled);
		goButton.setEnabled(nextEnabled);
		recordCountLabel.setText(String.valueOf(size));
		pageCountLabel.setText(String.valueOf(pages));
		pageField.setText("1");
		totalLabel.setText(String.valueOf(total));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The modal dialog blocks here until it is closed, and the data reloads only when the
		// dialog reports confirmation.
		if (e.getSource() == filterButton) {
			MediaInfoDialog filterDlg = new MediaInfoDialog(this);
			filterDlg.setModal(true);
			ToolConfig.centerWindow(filterDlg, filterDlg.getWidth(), filterDlg.getHeight());
			filterDlg.setVisible(true);
			if (filterDlg.confirmed)
				applyFilter(false);
			filterDlg = null;
		} else if (e.getSource() == previousButton) {
			// previousButton is enabled only by gotoPage, and only when the current page is not
			// the first, so the target page stays at least 1.
			gotoPage(currentPage - 1);
		} else if (e.getSource() == nextButton) {
			gotoPage(currentPage + 1);
		} else if (e.getSource() == goButton || e.getSource() == pageField) {
			int p;
			try {
				p = Integer.valueOf(pageField.getText());
			} catch (NumberFormatException ex) {
				return;
			}
			// Fewer than two boundaries means no page has been loaded, so there is nothing to go
			// to.
			if (pageTimes.size() < 2)
				return;
			// Only 0 and numbers past the last page are adjusted, to the first and last page.
			if (p == 0)
				p = 1;
			else if (p > pageTimes.size() - 1)
				p = pageTimes.size() - 1;
			gotoPage(p);
		} else if (e.getSource() == failLogButton) {
			// With no selected row, the first row is used.
			long rowIndex = controller.table.getSelectedRow();
			if (rowIndex < 0)
				rowIndex = 0;
			// Column 0 holds a 1-based number, and subtracting 1 gives the key into recordsById.
			long index = (Long) controller.table.getValueAt((int) rowIndex, 0) - 1;
			MediaSeriesRecord log = StatTableModel.current.recordsById.get(index);

			TaskStatus menu = new TaskStatus();
			// Picks the first map key of 1000 or more whose value appears as "media-<value>[" in
			// the current node's user object; for example, value 3 matches a name containing
			// "media-3[". Without a match, pending keeps its initial value.
			if (Settings.integerStringMap != null && Settings.integerStringMap.size() > 0) {
				String rootName = (String) StatTableModel.current.getUserObject();
				for (Map.Entry<Integer, String> cli : Settings.integerStringMap.entrySet()) {
					if (cli.getKey() < 1000)
						continue;
					if (rootName.indexOf("media-" + cli.getValue() + "[") < 0)
						continue;
					menu.pending = cli.getKey();
					break;
				}
			}
			// Passes the record's index, its start in whole seconds after ToolConfig.baseTime, and
			// its length in seconds to the chart dialog; a start 12500 ms after baseTime becomes
			// 12.
			menu.bytes = (int) log.index;
			menu.success = (int) ((log.startTime - ToolConfig.baseTime) / 1000L);
			menu.delay = log.seconds;
			ChartDialog dlg = new ChartDialog(ToolConfig.baseName, menu);
			dlg.setModal(true);
			ToolConfig.centerWindow(dlg, dlg.getWidth(), dlg.getHeight());
			dlg.setVisible(true);
		} else if (e.getSource() == showSelectedButton) {
			controller.showDetail();

		} else if (e.getSource() == lossPercentButton) {
			// Does the same row lookup as the fail-log action, but without the fallback for an
			// empty selection.
			int rowIndex = controller.table.getSelectedRow();
			long index = (Long) controller.table.getValueAt(rowIndex, 0) - 1;
			MediaSeriesRecord log = StatTableModel.current.recordsById.get(index);
			TraceIndex model = new TraceIndex();
			model.load(log);
			LossTableDialog chartDlg = new LossTableDialog(
					log.stream + " -- " + Resources.bundle.getString("mediaPackets") + " = " + log.packets + ", "
							+ Resources.bundle.getString("lossPercent") + " = " + log.lossPercent,
					model.entries);
			chartDlg.setModal(true);
			ToolConfig.centerWindow(chartDlg, chartDlg.getWidth(), chartDlg.getHeight());
			chartDlg.setVisible(true);
		}
	}

	/**
	 * Disables the row buttons first because the rows they act on are about to be discarded.
	 * fullRange reaches only the loader. The paging controls are afterwards reset with true, so
	 * next and Go are enabled whenever the load yields more than one page.
	 */
	public void applyFilter(boolean fullRange) {
		failLogButton.setEnabled(false);
		lossPercentButton.setEnabled(false);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				MediaStatsNode logModel = (MediaStatsNode) StatisticsTree.selectedNode.getParent();
				int size = logModel.records.size();
				if (size > 0) {
					// The deletion is announced with the old row count before the lists are
					// cleared, and the sort keys are dropped so the new rows show in model order.
					controller.model.fireTableRowsDeleted(0, size - 1);
					logModel.records.clear();
					logModel.recordsById.clear();
					controller.sorter.setSortKeys(null);
				}
				// pageTimes is emptied so the loader builds fresh boundaries for the new filter.
				pageTimes.clear();
				updatePageControls(false, 0, 0, 0);
				FileLoader log = new FileLoader(logModel, 0L, 0L, ToolConfig.baseName, controller.model,
						pageTimes);
				log.configure(sourceFilter, destFilter, typeFilter, keywordFilter, portFilter, codeFilter, lengthFilter,
						sequenceFilter, timeFilter, lossFilter, jitterFilter, fullRange);
				FileLoadProgressDialog dlg = new FileLoadProgressDialog(log);
				dlg.setModal(true);
				ToolConfig.centerWindow(dlg, dlg.getWidth(), dlg.getHeight());
				dlg.setVisible(true);
				// The page count is the number of boundaries minus one, so 5 boundaries give 4
				// pages; loadedCount goes to the total label.
				updatePageControls(true, log.loadedCount, logModel.records.size(), pageTimes.size() - 1);
				log = null;
				currentPage = 1;
				controller.resizeColumns();
			}
		});
	}

	/**
	 * Loads page p, which must lie between 1 and pageTimes.size() - 1. The loader runs directly
	 * through run(), without a progress dialog.
	 */
	public void gotoPage(int p) {
		failLogButton.setEnabled(false);
		lossPercentButton.setEnabled(false);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				MediaStatsNode logModel = (MediaStatsNode) StatisticsTree.selectedNode.getParent();
				int size = logModel.records.size();
				if (size > 0) {
					controller.model.fireTableRowsDeleted(0, size - 1);
					logModel.records.clear();
					logModel.recordsById.clear();
					controller.sorter.setSortKeys(null);
				}
				long timeStart = pageTimes.get(p - 1);
				long timeEnd = pageTimes.get(p);
				FileLoader log = new FileLoader(logModel, timeStart, timeEnd, ToolConfig.baseName,
						controller.model, pageTimes);
				log.configure(sourceFilter, destFilter, typeFilter, keywordFilter, portFilter, codeFilter, lengthFilter,
						sequenceFilter, timeFilter, lossFilter, jitterFilter, true);
				log.run();
				log = null;
				currentPage = p;
				pageField.setText(String.valueOf(p));
				// On the first page, previous goes off, and next comes on only if there are at
				// least two pages. On the last page next goes off, and between the two both are
				// on. With 4 boundaries (3 pages), p = 3 takes the last-page branch. The Go button
				// is left as it was.
				if (currentPage == 1) { // first page
					previousButton.setEnabled(false);
					if (pageTimes.size() > 2)
						nextButton.setEnabled(true);
				} else if (currentPage == pageTimes.size() - 1) {
					nextButton.setEnabled(false);
					previousButton.setEnabled(true);
				} else {
					previousButton.setEnabled(true);
					nextButton.setEnabled(true);
				}
				recordCountLabel.setText(String.valueOf(logModel.records.size()));
				controller.resizeColumns();
			}
		});
	}

	/**
	 * row indexes the records list of the selected node's parent. The fail-log button is enabled
	 * only for a warned record, and the loss button only for a record with lossFlag set; a null
	 * record disables both.
	 */
	public void updateButtonStates(int row) {
		MediaSeriesRecord log = ((MediaStatsNode) StatisticsTree.selectedNode.getParent()).records.get(row);
		if (log != null && log.warned)
			failLogButton.setEnabled(true);
		else
			failLogButton.setEnabled(false);
		if (log != null && log.lossFlag)
			lossPercentButton.setEnabled(true);
		else
			lossPercentButton.setEnabled(false);
	}

}
