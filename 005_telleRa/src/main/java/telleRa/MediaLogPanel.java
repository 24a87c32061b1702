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
	 * Page boundaries. Page p spans entries p-1 to p, so there are size() - 1 pages, numbered from
	 * 1. With 4 entries there are 3 pages, and page 2 runs from entry 1 to entry 2.
	 */
	ArrayList<Long> pageTimes = new ArrayList<Long>(); // time position of each page
	public int currentPage = 0;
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
		filterButton = new JButton(Resources._$10.getString("filter"));
		filterButton.setIcon(Resources._$27);
		panel.add(filterButton);
		filterButton.addActionListener(this);
		showSelectedButton = new JButton(Resources._$10.getString("showSelected"));
		showSelectedButton.setIcon(Resources._$49);
		panel.add(showSelectedButton);
		showSelectedButton.addActionListener(this);
		failLogButton = new JButton(Resources._$10.getString("failLog"));
		failLogButton.setIcon(Resources._$46);
		panel.add(failLogButton);
		failLogButton.addActionListener(this);
		failLogButton.setEnabled(false);
		lossPercentButton = new JButton(Resources._$10.getString("lossPercent"));
		lossPercentButton.setIcon(Resources._$22);
		panel.add(lossPercentButton);
		lossPercentButton.addActionListener(this);
		lossPercentButton.setEnabled(false);

		this.setLayout(new BorderLayout(0, 0));
		this.add(panel);
		
		JPanel pagePanel = new JPanel();
		((FlowLayout) pagePanel.getLayout()).setAlignment(FlowLayout.RIGHT);
		this.add(pagePanel, BorderLayout.EAST);

		totalLabel = new JLabel(Resources._$1("totalLog", 0));
		totalLabel.setForeground(Color.BLUE);
		pagePanel.add(totalLabel);
		
		pagePanel.add(new JLabel(Resources._$10.getString("records")));
		recordCountLabel = new JLabel("0");
		pagePanel.add(recordCountLabel);
		separatorLabel = new JLabel(" / ");
		pagePanel.add(separatorLabel);
		pageCountLabel = new JLabel("0");
		pagePanel.add(pageCountLabel);
		pagePanel.add(new JLabel(" " + Resources._$10.getString("page")));
		previousButton = new JButton(Resources._$10.getString("previous"));
		previousButton.addActionListener(this);
		pagePanel.add(previousButton);
		nextButton = new JButton("  " + Resources._$10.getString("next"));
		nextButton.addActionListener(this);
		pagePanel.add(nextButton);
		pageField = new JTextField();
		IllllIlIllIlIIIl._$5(this, pageField);
		pageField.setColumns(10);
		pagePanel.add(pageField);
		pageField.addActionListener(this);
		goButton = new JButton("Go");
		goButton.addActionListener(this);
		pagePanel.add(goButton);

		updatePageControls(false, 0, 0, 0);
	}

	/**
	 * Only the keyword and type filters are cleared. The other filters keep their values for the
	 * next run.
	 */
	public void resetState() {
		currentPage = 0;
		keywordFilter = null;
		typeFilter = 0;
		applyFilter(false);
	}

	public void updatePageControls(boolean fullRange, int total, int size, int pages) {
		previousButton.setEnabled(false);
		boolean nextEnabled = fullRange ? pages > 1 : false;
		nextButton.setEnabled(nextEnabled);
		goButton.setEnabled(nextEnabled);
		recordCountLabel.setText(String.valueOf(size));
		pageCountLabel.setText(String.valueOf(pages));
		pageField.setText("1");
		// The initial formatted text is replaced by the bare number.
		totalLabel.setText(String.valueOf(total));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == filterButton) {
			MediaInfoDialog filterDlg = new MediaInfoDialog(this);
			filterDlg.setModal(true);
			llIIIIllIIlIlIIl._$1(filterDlg, filterDlg.getWidth(), filterDlg.getHeight());
			filterDlg.setVisible(true);
			if (filterDlg._$25)
				applyFilter(false);
			filterDlg = null;
		} else if (e.getSource() == previousButton) {
			gotoPage(currentPage - 1);
		} else if (e.getSource() == nextButton) {
			gotoPage(currentPage + 1);
		} else if (e.getSource() == goButton || e.getSource() == pageField) {
			int p = Integer.valueOf(pageField.getText());
			// Only 0 and numbers past the last page are adjusted, to the first and last page.
			// Integer.valueOf throws NumberFormatException on non-numeric text.
			if (p == 0)
				p = 1;
			else if (p > pageTimes.size() - 1)
				p = pageTimes.size() - 1;
			gotoPage(p);
		} else if (e.getSource() == failLogButton) {
			long rowIndex = controller._$7.getSelectedRow();
			// When no row is selected, the first row is used.
			if (rowIndex < 0)
				rowIndex = 0;
			// Column 0 holds a 1-based number, and subtracting 1 gives the key into _$16.
			long index = (Long) controller._$7.getValueAt((int) rowIndex, 0) - 1;
			MediaSeriesRecord log = StatTableModel._$2._$16.get(index);

			TaskStatus menu = new TaskStatus();
			if (Settings._$40 != null && Settings._$40.size() > 0) {
				String rootName = (String) StatTableModel._$2.getUserObject();
				// Keys below 1000 are skipped. The first entry whose value appears in the root
				// name as "media-<value>[" wins.
				for (Map.Entry<Integer, String> cli : Settings._$40.entrySet()) {
					if (cli.getKey() < 1000)
						continue;
					if (rootName.indexOf("media-" + cli.getValue() + "[") < 0)
						continue;
					menu._$9 = cli.getKey();
					break;
				}
			}
			menu._$11 = (int) log._$22;
			menu._$12 = (int) ((log._$19 - llIIIIllIIlIlIIl._$26) / 1000L);
			menu._$6 = log._$21;
			ChartDialog dlg = new ChartDialog(llIIIIllIIlIlIIl._$27, menu);
			dlg.setModal(true);
			llIIIIllIIlIlIIl._$1(dlg, dlg.getWidth(), dlg.getHeight());
			dlg.setVisible(true);
		} else if (e.getSource() == showSelectedButton) {
			controller._$1();

		} else if (e.getSource() == lossPercentButton) {
			int rowIndex = controller._$7.getSelectedRow();
			long index = (Long) controller._$7.getValueAt(rowIndex, 0) - 1;
			MediaSeriesRecord log = StatTableModel._$2._$16.get(index);
			TraceIndex model = new TraceIndex();
			model._$1(log);
			LossTableDialog chartDlg = new LossTableDialog(
					log._$20 + " -- " + Resources._$10.getString("mediaPackets") + " = " + log._$17 + ", "
							+ Resources._$10.getString("lossPercent") + " = " + log._$16,
					model._$1);
			chartDlg.setModal(true);
			llIIIIllIIlIlIIl._$1(chartDlg, chartDlg.getWidth(), chartDlg.getHeight());
			chartDlg.setVisible(true);
		}
	}

	public void applyFilter(boolean fullRange) {
		// These buttons depend on the selected row, and the rows are about to be replaced.
		failLogButton.setEnabled(false);
		lossPercentButton.setEnabled(false);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				MediaStatsNode logModel = (MediaStatsNode) StatisticsTree._$32.getParent();
				int size = logModel._$17.size();
				if (size > 0) {
					controller._$6.fireTableRowsDeleted(0, size - 1);
					logModel._$17.clear();
					logModel._$16.clear();
					// Clearing the sort keys keeps the refilled rows in model order.
					controller._$5.setSortKeys(null);
				}
				// pageTimes is passed to the worker below and refilled while it runs, so it has to
				// start empty.
				pageTimes.clear();
				updatePageControls(false, 0, 0, 0);
				FileLoader log = new FileLoader(logModel, 0L, 0L, llIIIIllIIlIlIIl._$27, controller._$6,
						pageTimes);
				log._$1(sourceFilter, destFilter, typeFilter, keywordFilter, portFilter, codeFilter, lengthFilter,
						sequenceFilter, timeFilter, lossFilter, jitterFilter, fullRange);
				lllIIIIIIllIIIIl dlg = new lllIIIIIIllIIIIl(log);
				dlg.setModal(true);
				llIIIIllIIlIlIIl._$1(dlg, dlg.getWidth(), dlg.getHeight());
				dlg.setVisible(true);
				// The modal dialog blocks until the worker finishes, so pageTimes is complete
				// here. The page count is its size minus one.
				updatePageControls(true, log._$21, logModel._$17.size(), pageTimes.size() - 1);
				log = null;
				currentPage = 1;
				controller._$3();
			}
		});
	}

	/**
	 * p must lie between 1 and pageTimes.size() - 1. Unlike applyFilter, the worker runs directly
	 * on the event thread with no dialog.
	 */
	public void gotoPage(int p) {
		failLogButton.setEnabled(false);
		lossPercentButton.setEnabled(false);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				MediaStatsNode logModel = (MediaStatsNode) StatisticsTree._$32.getParent();
				int size = logModel._$17.size();
				if (size > 0) {
					controller._$6.fireTableRowsDeleted(0, size - 1);
					logModel._$17.clear();
					logModel._$16.clear();
					controller._$5.setSortKeys(null);
				}
				long timeStart = pageTimes.get(p - 1);
				long timeEnd = pageTimes.get(p);
				FileLoader log = new FileLoader(logModel, timeStart, timeEnd, llIIIIllIIlIlIIl._$27,
						controller._$6, pageTimes);
				log._$1(sourceFilter, destFilter, typeFilter, keywordFilter, portFilter, codeFilter, lengthFilter,
						sequenceFilter, timeFilter, lossFilter, jitterFilter, true);
				log.run();
				log = null;
				currentPage = p;
				pageField.setText(String.valueOf(p));
				if (currentPage == 1) { // first page
					previousButton.setEnabled(false);
					// A size above 2 means there is more than one page.
					if (pageTimes.size() > 2)
						nextButton.setEnabled(true);
				} else if (currentPage == pageTimes.size() - 1) {
					nextButton.setEnabled(false);
					previousButton.setEnabled(true);
				} else {
					previousButton.setEnabled(true);
					nextButton.setEnabled(true);
				}
				recordCountLabel.setText(String.valueOf(logModel._$17.size()));
				controller._$3();
			}
		});
	}

	public void updateButtonStates(int row) {
		// row indexes the model's list directly. A null entry disables both buttons.
		MediaSeriesRecord log = ((MediaStatsNode) StatisticsTree._$32.getParent())._$17.get(row);
		if (log != null && log._$2)
			failLogButton.setEnabled(true);
		else
			failLogButton.setEnabled(false);
		if (log != null && log._$1)
			lossPercentButton.setEnabled(true);
		else
			lossPercentButton.setEnabled(false);
	}

}
