/*
 * Shows TaskStatistics rows in a sortable, single-selection table with hover tooltips and a footer
 * label. refresh pulls a fresh map of rows, and updateRows turns its values into a list ordered by
 * getIndex(), renumbers them from 1, sizes the panel and hands the list to the table model. After
 * that, refresh applies the new height as the preferred size, but only while results tab 3 is
 * selected. The height is 21 px per row, the same figure as the row height, plus a fixed 85 px.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

public class UrlTablePanel extends JPanel implements ActionListener {
    
    public JTable table;
    RequestTableModel model;
    /**
     * Current row list; updateRows replaces it on every call, and the same object becomes the
     * model's requests list.
     */
    ArrayList<TaskStatistics> urlRows = null;
    TableRowSorter<RequestTableModel> sorter;
    int height;
    /**
     * Height from the last updateRows, which refresh uses for the preferred size.
     */
    int lastHeight = 0;
    JButton refreshButton = null;
    IconCellRenderer lock = new IconCellRenderer();
    
    int width = 0;
    
    JFrame frame; 
    public String text;
    int count;
    RunStatisticsTree config;
    SettingNode context;
    
    public UrlTablePanel(JFrame frame, RunStatisticsTree config, SettingNode context) {
        setLayout(new BorderLayout(0, 0));
        this.frame = frame;
        this.config = config;
        this.context = context;
        
        table = new JTable();   
        // This row height must match the 21 px per row in the height formula of updateRows.
        table.setRowHeight(21);
        model = new RequestTableModel();  
        table.setModel(model);           
        sorter = new TableRowSorter<RequestTableModel>(model);        
        table.setRowSorter(sorter);
        add(new JScrollPane(table), BorderLayout.CENTER);
        
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); 

        
        table.addMouseMotionListener(new MouseAdapter() {
            public void mouseMoved(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                if (row >= 0) {
                    try {
                        // Column 0 is read as the 1-based number that updateRows assigns in list
                        // order, so subtracting 1 gives the position in model.requests; a row
                        // showing 3 reads requests.get(2). Any exception leaves the previous
                        // tooltip in place.
                        int index = (Integer)table.getValueAt(row, 0) -1;
                        String value1 = model.requests.get(index).host;
                        StringBuilder sb = new StringBuilder();
                        // Host and transaction are each added only when non-empty, so with both
                        // empty the tooltip becomes an empty string.
                        if (value1 != null && value1.length() > 0) {
                            sb.append(value1);
                        }
                        
                        value1 =  model.requests.get(index).belongT;
                        if (value1 != null && value1.length() > 0) {
                            sb.append(" -- transaction: ");
                            sb.append(value1);
                        }
                        table.setToolTipText(sb.toString());
                    } catch (Exception e1) {
                    }
                } else {
                    // With the pointer below the last row, rowAtPoint gives -1 and the tooltip is
                    // cleared.
                    table.setToolTipText("");
                }
            }
        });
        
        
        table.getColumnModel().getColumn(0).setPreferredWidth(40);
        table.getColumnModel().getColumn(1).setPreferredWidth(250);
        table.getColumnModel().getColumn(2).setPreferredWidth(80);
        
        JPanel panel = new JPanel();
        FlowLayout flowLayout = (FlowLayout) panel.getLayout();
        flowLayout.setAlignment(FlowLayout.LEFT);
        add(panel, BorderLayout.SOUTH);
        panel.setPreferredSize(new java.awt.Dimension(0, 24));
        // Footer text comes from the "httpUpdate" message filled with the summary interval.
        panel.add(new JLabel(Resources.message("httpUpdate", SettingDialog.summaryInterval)));       
    }

    public void refresh()
    {            
        updateRows(new lIlIIIIlIIllIIII()._$3());
        
        // The panel is resized only while resultTabs has index 3 selected.
        if (LicenseChecker.currentShell.resultTabs.getSelectedIndex() == 3) {
            setPreferredSize(new Dimension(width, lastHeight));
            updateUI();
        }
        
    }
    
    
    public static void hideColumn(JTable table, int column) {
        TableColumn col = table.getColumnModel().getColumn(column);
        col.setMaxWidth(0);
        col.setMinWidth(0);
        col.setPreferredWidth(0);
    }
    
    public int  updateRows(HashMap<String, TaskStatistics> newUrlRows)
    {        
                   
        // Clearing the sort keys first stops the sorter from keeping an order built from the old
        // rows.
        sorter.setSortKeys(null);          
        if (urlRows != null) {
            // The old list is still the model's requests list, so it is emptied in place before
            // the new list replaces it.
            urlRows.clear();
            urlRows = null;
        }
        
        urlRows = new ArrayList<TaskStatistics>();
        
        // Map keys are dropped; only the values become rows.
        Iterator<Map.Entry<String, TaskStatistics>> iterator = newUrlRows.entrySet().iterator();
        while (iterator.hasNext()) {
            urlRows.add(iterator.next().getValue());            
        }
              
       
        
        // Sorts rows by ascending getIndex().
        Collections.sort(urlRows, new Comparator<TaskStatistics>() {
            public int compare(TaskStatistics arg0, TaskStatistics arg1)
            {     
                if (arg0.getIndex() > arg1.getIndex()) {
                   return 1; 
                }
                else {
                   return -1;
                }
            }
        });
        
        // rows are numbered from 1 in sorted order
        for (int i = 0; i < urlRows.size(); i++) {
            // The public index field is overwritten with the 1-based position; getIndex() values
            // 7, 2 and 5 end up numbered 1, 2 and 3.
            urlRows.get(i).index = i + 1;
        }
        
        // 21 px per row plus 85 px, so 10 rows give 10 * 21 + 85 = 295.
        height = urlRows.size() * 21 + 50 + 35;
        setBounds(5, 0, width, height);   
        
        // The model shares this list object rather than a copy.
        model.requests = urlRows;

        table.updateUI();
        lastHeight = height;
        return urlRows.size();
    }
    

    
    @Override
    public void actionPerformed(ActionEvent e)
    {
       
    }

}
