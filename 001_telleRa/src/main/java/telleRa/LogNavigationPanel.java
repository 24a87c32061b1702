/*
 * Swing panel above a media record table that offers filter, detail, fail-log and loss-percent
 * buttons plus page navigation. The filter criteria held in its fields go to a UserFilterLoader.
 * load runs the loader from offset zero under a modal progress dialog and refills pageOffsets,
 * while showPage reruns it directly between two stored offsets. Both first empty the shared
 * MediaRecordTableModel.current list and map and notify the owner's table model. Reloads disable
 * the selection-dependent buttons, and updateSelectionButtons re-enables them for a chosen record.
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

public class LogNavigationPanel extends JPanel implements ActionListener {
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
    public JLabel pageSeparatorLabel;
    public JLabel totalLogLabel;
    

	MediaTablePanel owner;
	/**
	 * Boundaries between pages, so N pages need N + 1 entries and page p spans entries p - 1 to p;
	 * for example [0, 500, 900] describes two pages. The loader refills this list during load.
	 */
	ArrayList<Long> pageOffsets = new ArrayList<Long>();
    /**
     * One-based page number once a load has finished; zero until then.
     */
    public int currentPage = 0;
    
    /**
     * These criteria, together with the range, packet and loss fields below, are passed in the
     * same order to setFilter on every load and page change, so paging keeps the active filter.
     */
    int startSecond = 0;
	int endSecond = 0;
	String streamName = null;
	int warnIndex = 0;
	
	int rangeIndex = 0;
	int rangeFrom = 0;
	int rangeTo = 0;
	int packetsFrom = 0;
	int packetsTo = 0;
	float lossFrom = 0;
	float lossTo = 0;
	
	public LogNavigationPanel(MediaTablePanel logView) {
		owner = logView;
		
    	int k = 1;
    	
		JPanel x = new JPanel();
    	x.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 5));
    	filterButton = new JButton(Resources.bundle.getString("filter"));
    	filterButton.setIcon(Resources.filterIcon);
    	x.add(filterButton);
    	filterButton.addActionListener(this);
    	showSelectedButton = new JButton(Resources.bundle.getString("showSelected")); 	
    	showSelectedButton.setIcon(Resources.chartIcon);
    	x.add(showSelectedButton);
    	showSelectedButton.addActionListener(this);
    	failLogButton = new JButton(Resources.bundle.getString("failLog")); 	
    	failLogButton.setIcon(Resources.logIcon);
    	x.add(failLogButton);
    	failLogButton.addActionListener(this);
    	failLogButton.setEnabled(false);
    	lossPercentButton = new JButton(Resources.bundle.getString("lossPercent")); 	
    	lossPercentButton.setIcon(Resources.summaryIcon);
    	x.add(lossPercentButton);
    	lossPercentButton.addActionListener(this);
    	lossPercentButton.setEnabled(false);
    	setLayout(new BorderLayout(0, 0));
    	add(x);

    	JPanel y = new JPanel();
		((FlowLayout) y.getLayout()).setAlignment(FlowLayout.RIGHT);
		
		add(y, BorderLayout.EAST);
    	totalLogLabel = new JLabel(Resources.message("totalLog", 0));
    	totalLogLabel.setForeground(Color.BLUE);
    	y.add(totalLogLabel);
    	y.add(new JLabel(Resources.bundle.getString("records")));
    	recordCountLabel = new JLabel("0");
    	y.add(recordCountLabel);
    	pageSeparatorLabel = new JLabel(" / ");
    	y.add(pageSeparatorLabel);
    	pageCountLabel = new JLabel("0");
    	y.add(pageCountLabel);
    	y.add(new JLabel(" " + Resources.bundle.getString("page")));
    	
    	previousButton = new JButton(Resources.bundle.getString("previous"));
    	previousButton.addActionListener(this);
    	y.add(previousButton);
    	nextButton = new JButton("  " + Resources.bundle.getString("next"));
    	nextButton.addActionListener(this);
    	y.add(nextButton);

    	pageField = new JTextField();
		// Restricts the page field to digits, so the Go handler mainly has to deal with empty or
		// overflowing text.
		InputValidator.applyDigitFilter(this, pageField);
		pageField.setColumns(10);
		y.add(pageField);
    	pageField.addActionListener(this);
		goButton = new JButton("Go");
		goButton.addActionListener(this);
		y.add(goButton);
    	
    	// Starts with no pages, both navigation buttons off and zero counts.
    	setPageInfo(false, 0, 0, 0);
	}
	
	/**
	 * Clears only the page, stream name and warn index; the time, range, packet and loss criteria
	 * stay in effect for the reload.
	 */
	public void reset() {
		currentPage = 0;
		streamName = null;
		warnIndex = 0;
		load(false);
	}
	
	/**
	 * Previous is always turned off here because the view is on page 1 after this call. Next and
	 * Go are enabled only when nextEnable is true and there is more than one page, so pageCount 1
	 * disables both.
	 */
	public void setPageInfo(boolean nextEnable, int totalRecords, int pageRecords, int pageCount) {
        previousButton.setEnabled(false);
        
        nextEnable = nextEnable ? (pageCount > 1) : false;
        
        nextButton.setEnabled(nextEnable);
        goButton.setEnabled(nextEnable);
        
        recordCountLabel.setText(String.valueOf(pageRecords));
        pageCountLabel.setText(String.valueOf(pageCount));
        pageField.setText("1");
        totalLogLabel.setText(String.valueOf(totalRecords));
        
        
	}
	
	/**
	 * Dispatches on the event source; each dialog is modal, so the code after setVisible runs only
	 * once the dialog closes.
	 */
	public void actionPerformed(ActionEvent e) {
		        
		if (e.getSource() == filterButton) {
            MediaFilterDialog d = new MediaFilterDialog(this);
            d.setModal(true);
            ToolConfig.centerOnAnalyser(d, d.getWidth(), d.getHeight());
            d.setVisible(true);

        	// Reloads only when the filter dialog was confirmed, which keeps the current pages if
        	// it was cancelled.
        	if (d.confirmed) {
        		load(false);
        	}        	
        	d = null;
            
        } else if (e.getSource() == previousButton) {
       		showPage(currentPage - 1);
        } else if (e.getSource() == nextButton) {
       		showPage(currentPage + 1);
        } else if (e.getSource() == goButton || e.getSource() == pageField) {
        	int p;
        	try {
        		// Empty text or a number too large for int throws NumberFormatException, and the
        		// request is then ignored.
        		p = Integer.valueOf(pageField.getText());
        	} catch (NumberFormatException ex) {
        		return;
        	}
        	// With fewer than two offsets there is no complete page to show.
        	if (pageOffsets.size() < 2) {
        		return;
        	}
        	// Clamps to 1..pageCount; with offsets of size 4 (three pages), 7 becomes 3 and 0
        	// becomes 1.
        	if (p < 1) {
        		p = 1;
        	} else if (p > pageOffsets.size() - 1) {
        		p = pageOffsets.size() - 1;
        	}
       		
       		showPage(p);
        } else if (e.getSource() == failLogButton) {
        	// getSelectedRow gives a view index and is -1 with no selection, in which case the
        	// first visible row is used.
        	long i = owner.table.getSelectedRow();
        	if (i < 0) {
        		i = 0;
        	}
        	// Column 0 holds a one-based record number; subtracting 1 gives the key into map.
        	i = (Long) owner.table.getValueAt((int) i, 0) - 1;
            
        	MediaSeriesRecord h = MediaRecordTableModel.current.map.get(i);
            TaskLogInfo g = new TaskLogInfo();
            
            // Use the first codec (id >= 1000) whose media tag appears in the selected URL
        	if (MonitorState.codeToName != null && MonitorState.codeToName.size() > 0) {
            	// The model's user object is read as a URL string and searched for each codec's
            	// media tag.
            	final String url = (String) MediaRecordTableModel.current.getUserObject();
        
            	for (Map.Entry<Integer, String> mediaCodec: MonitorState.codeToName.entrySet()) {
            		if (mediaCodec.getKey() >= 1000 && url.indexOf("media-" + mediaCodec.getValue() + "[") >= 0) {
            			g.total = mediaCodec.getKey();
            			break;
            		}
            	}
        	}

        	g.timestamp = (int) h.index;
        	// Difference from baseTime, divided by 1000 with truncation, for example 5500 gives 5.
        	g.step = (int) ((h.startTime - ToolConfig.baseTime) / 1000L);
            g.code = h.seconds;
            
            DataDialog d = new DataDialog(ToolConfig.baseName, g);
            d.setModal(true);
            ToolConfig.centerOnAnalyser(d, d.getWidth(), d.getHeight());
            d.setVisible(true);
            d = null;
            
        } else if (e.getSource() == showSelectedButton) {
        	owner.showDetail();
        } else if (e.getSource() == lossPercentButton) {
        	// Resolves the selected row to its record key the same way as the fail-log branch; the
        	// record's trace index supplies the dialog's table rows.
        	int i = owner.table.getSelectedRow();
        	long j = (Long) owner.table.getValueAt(i, 0) - 1;
            MediaSeriesRecord h = MediaRecordTableModel.current.map.get(j);
            MediaTraceIndex g = new MediaTraceIndex();
            g.load(h);
            
            LossTableDialog d = new LossTableDialog(h.stream + " -- " + Resources.bundle.getString("mediaPackets") + " = " + h.packets + 
            		", " + Resources.bundle.getString("lossPercent") + " = " + h.lossPercent, g.entries);
            d.setModal(true);
            ToolConfig.centerOnAnalyser(d, d.getWidth(), d.getHeight());
            d.setVisible(true);
            d = null;
            g = null;
            h = null;
        }        	
	}
	
	/**
	 * The buttons are disabled at once, and the table work is queued on the event dispatch thread.
	 */
	public void load(boolean loadFlag) {
    	failLogButton.setEnabled(false);
    	lossPercentButton.setEnabled(false);

		SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            	
				StatsNode r = MediaRecordTableModel.current;
            	
				int i = r.list.size();
		        if (i > 0) {
		            // Rows are reported deleted before the list is cleared, and the sort keys are
		            // dropped so the new rows appear in load order.
		            owner.model.fireTableRowsDeleted(0,  i - 1);
                	r.list.clear();
                	r.map.clear();
                	owner.sorter.setSortKeys(null);
		        }
	
	            // Cleared here because the loader receives this same list and appends the page
	            // boundaries it finds.
	            pageOffsets.clear();
	            setPageInfo(false, 0, 0, 0);
	            
            	UserFilterLoader w = new UserFilterLoader(r, 0L, 0L, ToolConfig.baseName, owner.model, pageOffsets);

            	w.setFilter(startSecond, endSecond, warnIndex, streamName, rangeIndex, rangeFrom, rangeTo, 
	            		packetsFrom, packetsTo, lossFrom, lossTo, loadFlag);
            	
            	// The modal progress dialog runs the loader and blocks this runnable until it
            	// closes, so the counts below reflect the finished load.
            	FilterProgressDialog d = new FilterProgressDialog(w);
            	d.setModal(true);
            	ToolConfig.centerOnAnalyser(d, d.getWidth(), d.getHeight());
            	d.setVisible(true);
            	
     
            	// The page count is one less than the number of boundaries.
            	setPageInfo(true, w.loadedCount, r.list.size(), pageOffsets.size() - 1);
		        
            	w = null;
            	d = null;
		        currentPage = 1;
	            owner.resizeColumns();
            }
		});
	}
	
	/**
	 * p must lie between 1 and pageOffsets.size() - 1, otherwise get throws
	 * IndexOutOfBoundsException; previous and next pass currentPage ± 1 without checking.
	 */
	public void showPage(int p) {
		
    	failLogButton.setEnabled(false);
    	lossPercentButton.setEnabled(false);
		
		SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            	
				StatsNode r = MediaRecordTableModel.current;
            	
				int i = r.list.size();
		        if (i > 0) {
		            owner.model.fireTableRowsDeleted(0,  i - 1);
                	r.list.clear();
                	r.map.clear();
                	owner.sorter.setSortKeys(null);
		        }
		        
		        // Page p covers the offsets between entries p - 1 and p
		        long n = pageOffsets.get(p - 1);
		        long m = pageOffsets.get(p);
		        UserFilterLoader w = new UserFilterLoader(r, n, m, ToolConfig.baseName, owner.model, pageOffsets);
		        
		        w.setFilter(startSecond, endSecond, warnIndex, streamName, rangeIndex, rangeFrom, rangeTo, 
		        		packetsFrom, packetsTo, lossFrom, lossTo, true);
		        
		        // Runs the loader directly on the event dispatch thread with no progress dialog,
		        // limited to the page's offset range.
		        w.run();
			        	
		        w = null;
		        
		        currentPage = p;
			        
				pageField.setText(String.valueOf(p));


		        // On page 1, next is enabled only when a second page exists (size greater than 2);
		        // if page 1 is also the last page, this branch still applies.
		        if (currentPage == 1) {
		            previousButton.setEnabled(false);
		        	if (pageOffsets.size() > 2) {
		        		nextButton.setEnabled(true);
		        	}
		        } else if (currentPage == pageOffsets.size() - 1) {
		            nextButton.setEnabled(false);
		            previousButton.setEnabled(true);
		        } else {
		            previousButton.setEnabled(true);
		            nextButton.setEnabled(true);
		        }
		        
		        // Shows the number of records on this page, not the total.
		        recordCountLabel.setText(String.valueOf(r.list.size()));
	            owner.resizeColumns();
            }
		});
		
	}
	
	/**
	 * i indexes the shared list directly, so callers must pass a model index rather than a view
	 * index.
	 */
	public void updateSelectionButtons(int i) {
		MediaSeriesRecord h = MediaRecordTableModel.current.list.get(i);
		// A warned record enables the fail-log dialog and a record with its loss flag set enables
		// the loss table; a null record disables both.
		if (h != null && h.warned) {
			failLogButton.setEnabled(true);
		} else {
			failLogButton.setEnabled(false);
		}
		
		
		if (h != null && h.lossFlag) {
			lossPercentButton.setEnabled(true);
		} else {
			lossPercentButton.setEnabled(false);
		}		
	}
	
	public static final long serialVersionUID = -2422340791020122455L;
}
