/*
 * Shows the per-request rows of one session key in a table and lets the user narrow them by
 * resource category, by host or by transaction name. The constructor resolves each TranRecord to a
 * ResourceInfo through the session cache for the key, falling back to the cache for the type. From
 * the records whose errorCount is 0 it builds host counts, a time total and per-scope TimedSample
 * stats. Radio selections reach itemStateChanged, which refills tableModel.rows from the full
 * records list through filterByType or filterByDomain and writes a time share to statusLabel.
 * Picking a transaction first builds that scope's stats on demand and relabels every count. The
 * buttons open modal timeline dialogs over the rows currently shown.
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
import java.util.Map;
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
 * Acts as its own listener: button clicks arrive in actionPerformed, and radio selections arrive
 * in itemStateChanged.
 */
public class RequestDetailDialog extends JDialog implements ActionListener, ItemListener{
    
    public static final long serialVersionUID = -2587040781009112455L;

    /**
     * Shows tableModel.rows; view order can differ from model order because of the row sorter.
     */
    public JTable table;
    
    /**
     * Its rows list is cleared and refilled in place by the filter methods, and the same list is
     * handed to the timeline dialogs.
     */
    public ResourceDetailTableModel tableModel;
    
    JButton  closeButton;
    
    
    public JButton timeLineButton;
    
    public JButton timeLineRecordButton;
    
    public JButton firstBufferButton;
    
    /**
     * Sort keys are reset in itemStateChanged before each refill.
     */
    TableRowSorter<ResourceDetailTableModel> sorter;
    
    JLabel infoLabel;
    
    public JPanel filterPanel;
    
    public JPanel typePanel;
    
    public JRadioButton allRadio;
    
    public JRadioButton xhrRadio;
    
    public JRadioButton htmlRadio;
    
    public JRadioButton jsRadio;
    
    public JRadioButton cssRadio;
    
    public JRadioButton imageRadio;
    
    public JRadioButton mediaRadio;
    
    public JRadioButton otherRadio;
    
    /**
     * The full, unfiltered record list. Every filter pass rebuilds the table from it.
     */
    ArrayList<TranRecord> records = null;
    
    /**
     * Parallel to domainNames: the radio at index i filters on the host at index i.
     */
    public ArrayList<JRadioButton> domainRadios = new ArrayList<>();
    
    public ArrayList<String> domainNames = new ArrayList<>();
    
    /**
     * Maps each host to the number of errorCount 0 records for it. A size above 1 adds the domain
     * panel and 30 pixels of dialog height.
     */
    public HashMap<String, Integer> domainCounts = new HashMap<>();
    
    /**
     * The outer key is a scope, either "all" or a transaction name. The inner key is a category
     * code as a decimal string or a host name, and in "all" also each transaction name, all
     * sharing one map.
     */
    public HashMap<String, HashMap<String,TimedSample>> statsByScope = new HashMap<>();
    
    /**
     * Holds unique names in first-seen order. In the full view index 0 is then the localized "all"
     * label, so the list lines up with transactionRadios.
     */
    public ArrayList<String> transactionNames = new ArrayList<>();
    
    public ArrayList<JRadioButton> transactionRadios = new ArrayList<>();
    
    /**
     * Counts only records whose errorCount is 0.
     */
    int totalCount = 0;
    
    public JLabel statusLabel;
    
    /**
     * An empty string means no transaction filter. Otherwise it holds one whole transaction name.
     */
    public String transactionFilter = "";
    
    /**
     * -1 accepts every category, the codes 0 to 5 and 10 select one category, and 9 means a host
     * filter is active instead.
     */
    public int typeFilter = -1;
    
    /**
     * Set only together with typeFilter 9, so a later transaction change can reapply the host
     * filter.
     */
    public String domainFilter = null;

    /**
     * The sum of sumTime minus totalTime over errorCount 0 records. It is the percentage base in
     * buildSummary when no transaction filter is set.
     */
    public long totalTime = 0;
    
    /**
     * Keeps one decimal, so 25 prints as "25.0".
     */
    DecimalFormat decimalFormat = new DecimalFormat("######0.0");
    
    JFrame owner;
    
    /**
     * The same map as sessionCache.get(key). It is the first place findRecord looks for a record
     * id.
     */
    HashMap<Integer, ResourceInfo> recordMap;
    
    long duration;
    
    /**
     * A type code that picks the fallback map in sessionCacheById and the name shown in the title.
     */
    int type = 0;
    int extra = 0;
    
    long timeSpan = 0;
    
    boolean recording = true;
    
    int runTime;
    
    /**
     * Set to false when nameToCode maps the key above 1.
     */
    boolean showFullView = true;
    
    /**
     * r supplies the rows, and key selects the caches, the session and the title. Of the other
     * arguments, only type, duration and runTime shape what is shown here, and owner is used to
     * center the dialogs opened later.
     */
    public RequestDetailDialog(final ArrayList<TranRecord> r, String key,JFrame owner,
            int type, int extra, long timeSpan, boolean recording, long duration, int runTime){
        
        this.records = r;
        
        this.owner = owner;
        
        this.type = type;
        
        this.extra = extra;
        
        this.timeSpan = timeSpan;
        
        this.recording = recording;
        
        this.duration = duration;
        
        this.runTime = runTime;
        
        // The title reads as the localized heading, then the key, then the type name from
        // codeToName and the duration in brackets.
        this.setTitle(Resources.bundle.getString("urlDetail")+" -- "+key+" ["+
                MonitorState.codeToName.get(type)+": "+duration+"]");
        
        // Toolkit.createImage with a String reads a file path, so this path resolves against the
        // working directory.
        this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
        
        
        // When nameToCode holds more than 1 for this key, the compact view is used. That view hides
        // column 3 and the filter panels, hides timeLineRecordButton and shortens the dialog.
        if(MonitorState.nameToCode.get(key) != null){
            
            if(MonitorState.nameToCode.get(key) > 1){
                
                showFullView = false;
                
            }
            
        }
        
        // Every record goes into the table, including those with a non-zero errorCount. Only the
        // statistics below skip them.
        int count = r.size();
        
         this.recordMap = MonitorState.sessionCache.get(key);
        
        tableModel = new ResourceDetailTableModel(recordMap,count, type);
        
        if(count > 0){
            
            for(int i=0; i<count; i++){
                
                TranRecord dr = r.get(i);
                
                tableModel.rows.add(dr);
                
                // dr.okCount serves as the ResourceInfo id. This is the same two-step lookup as
                // findRecord, written inline.
                ResourceInfo t = MonitorState.sessionCache.get(key).get(dr.okCount);
                
                if(t == null){
                    
                    t = MonitorState.sessionCacheById.get(type).get(dr.okCount);

                }
                
                // Only records whose errorCount is 0 count toward domain counts, totalTime, transaction
                // names, totalCount and the "all" stats.
                if(dr.errorCount == 0){
                
                    // Records with no ResourceInfo or no host are left out of the host counts.
                    if(t != null && t.host != null){
                        
                        Integer cc = domainCounts.get(t.host);
                        
                        if(cc == null){
                            
                            domainCounts.put(t.host, 1);
                            
                        }else{
                            
                            domainCounts.put(t.host, 1 + cc);
                            
                        }
                        
                    }
                    
                    // The elapsed time is sumTime minus totalTime, narrowed to int. For example, 1500 and
                    // 1200 give 300.
                    int time = (int) (dr.sumTime - dr.totalTime);
                    
                    totalTime += time;
                    
                    if(t != null && t.body != null){
                        
                        // The body is a comma-separated list of transaction names. Each new name
                        // is kept once, in first-seen order.
                        StringTokenizer st = new StringTokenizer(t.body,",");
                        
                        while(st.hasMoreTokens()){
                            
                            String tname = st.nextToken();
                            
                            if(!transactionNames.contains(tname)){
                                
                                transactionNames.add(tname);
                                
                            }
                            
                        }
                        
                    }
                    
                    totalCount ++ ;

                    if(t != null){
                        
                        // The category is stored under its decimal string, so category 2 becomes
                        // key "2", the key that countFor("2") reads later.
                        addStat(time, String.valueOf(t.category),"all");
                        
                        addStat(time, t.host,"all");
                        
                    }
                    
                    if(t != null && t.body != null && t.body.length() > 0){
                        
                        StringTokenizer st = new StringTokenizer(t.body,",");
                        
                        while(st.hasMoreTokens()){
                            
                            // The transaction names share the "all" map, which lets
                            // getTotalTimeFor and updateCounts read a per-transaction total or
                            // count.
                            addStat(time, st.nextToken(),"all");

                        }
                        
                    }
                    
                }
             
                
            }
            
        }
        
        table = new JTable();
        
        // The 21-pixel row height matches the 21 pixels per row in the height formula further
        // down.
        table.setRowHeight(21);
        
        // One renderer instance serves columns 1, 4, 7 and 10, and it is given the same rows list
        // that the filters refill.
        InfoCellRenderer stableRender = new InfoCellRenderer(tableModel.rows, recordMap, type);
        
        table.setModel(tableModel); 
        
        // The sorter is set before any column width, so header clicks sort the model rows without
        // reordering tableModel.rows itself.
        sorter = new TableRowSorter<ResourceDetailTableModel>(tableModel);
        
        table.setRowSorter(sorter);
        
        // Column 0 is fixed at 40 pixels. The tooltip code below reads its value to locate the
        // detail for a row.
        TableColumn column = table.getColumnModel().getColumn(0);

        column.setMaxWidth(40);
        column.setMinWidth(40);


        TableColumn column2 = table.getColumnModel().getColumn(1);
        column2.setMaxWidth(800);
        column2.setMinWidth(200);
        column2.setPreferredWidth(300);
  column2.setCellRenderer(stableRender);
        
        TableColumn column3 = table.getColumnModel().getColumn(3);
        column3.setMaxWidth(100);
        column3.setMinWidth(100);
        
        
        TableColumn column4 = table.getColumnModel().getColumn(4);
        column4.setPreferredWidth(100);
        column4.setMinWidth(100);
        column4.setCellRenderer(stableRender);
        
        
  table.getColumnModel().getColumn(10).setCellRenderer(stableRender);

  table.getColumnModel().getColumn(7).setCellRenderer(stableRender);
        
        // The compact view collapses column 3 to zero width and passes columns 2, 5, 10, 11 and 13
        // to UrlNodePanel.hideColumn.
        if(!showFullView){
            
            column3.setMaxWidth(0);
            column3.setMinWidth(0);
            column3.setPreferredWidth(0);
            
            UrlNodePanel.hideColumn(table, 2);
            
            UrlNodePanel.hideColumn(table, 5);
            
            UrlNodePanel.hideColumn(table, 10);
            
            UrlNodePanel.hideColumn(table, 11);
            
            UrlNodePanel.hideColumn(table, 13);
            
        }
        
        this.getContentPane().setLayout(new BorderLayout(0, 0));

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        table.addMouseListener(new MouseAdapter() {
            
            public void mouseClicked(MouseEvent event) {
                
            }
            
        });
        
        table.addMouseMotionListener(new MouseAdapter(){
            
            public void mouseMoved(MouseEvent e) {  
                
                try{
                    
                    // The point is converted to a view row and column. Only columns 1 and 2 show a
                    // tooltip.
                    int row = table.rowAtPoint(e.getPoint());  
                    
                    int col = table.columnAtPoint(e.getPoint());
       
                    if(row < 0 || (col != 1 && col != 2)){ 
                        
                        table.setToolTipText("");
                        
                    }else{  
                        
                        // JTable.getValueAt maps the view row through the sorter, so the value
                        // from column 0 stays right after sorting. A value of 5 there gives detail
                        // index 4.
                        int i = (Integer) table.getValueAt(row, 0)-1;
                        
                        ResourceInfo dr = tableModel.getDetailAt(i);
                        
                        table.setToolTipText(dr.url);
                        
                    }  
                    
                } catch (Exception ex) { }  
                
            }  
            
        });
        
        // The type, domain and transaction panels exist only in the full view. In the compact view
        // these radio fields stay null.
        if(showFullView){
            
            filterPanel = new JPanel();
            
            getContentPane().add(filterPanel, BorderLayout.NORTH);
            
            filterPanel.setLayout(new BorderLayout(0, 0));
            
            typePanel = new JPanel();
            
            FlowLayout flowLayout2 = (FlowLayout) typePanel.getLayout();
            
            flowLayout2.setAlignment(FlowLayout.LEFT);
            
            flowLayout2.setHgap(20);
            
            filterPanel.add(typePanel, BorderLayout.NORTH);
            
            // The "all" label shows totalCount, which counts only errorCount 0 records, while the
            // table may also list records with errors.
            allRadio = new JRadioButton( " "+Resources.bundle.getString("all")+" ("+totalCount+")");
            
            allRadio.setSelected(true);
            
            allRadio.addActionListener(this);
            
            typePanel.add(allRadio);
            
            // Each count comes from countFor, using the same category keys that itemStateChanged
            // passes to filterByType: xhr 10, html 1, js 2, css 3, image 4, media 5 and other 0.
            xhrRadio = new JRadioButton( " "+Resources.bundle.getString("xhr")+" ("+countFor("10")+")");

            typePanel.add(xhrRadio);
            
            htmlRadio = new JRadioButton( " html ("+countFor("1")+")");
            
            typePanel.add(htmlRadio);
            
            jsRadio = new JRadioButton( " js ("+countFor("2")+")");
            
            typePanel.add(jsRadio);
            
            cssRadio = new JRadioButton( " css ("+countFor("3")+")");
            
            typePanel.add(cssRadio);
            
            imageRadio = new JRadioButton( " "+Resources.bundle.getString("image")+" ("+countFor("4")+")");
            
            typePanel.add(imageRadio);
            
            mediaRadio = new JRadioButton( " "+Resources.bundle.getString("media")+" ("+countFor("5")+")");
            
            typePanel.add(mediaRadio);
            
            otherRadio = new JRadioButton( " "+Resources.bundle.getString("other")+" ("+countFor("0")+")");
            
            typePanel.add(otherRadio);
            
            // Type and domain radios share one group, so choosing a host deselects any type and
            // the reverse.
            ButtonGroup homeGroup=new ButtonGroup();
            
            homeGroup.add(allRadio);
            
            homeGroup.add(xhrRadio);
            
            homeGroup.add(htmlRadio);
            
            homeGroup.add(jsRadio);
            
            homeGroup.add(cssRadio);
            
            homeGroup.add(imageRadio);
            
            homeGroup.add(mediaRadio);
            
            homeGroup.add(otherRadio);
            
            allRadio.addItemListener(this);
            xhrRadio.addItemListener(this);
            htmlRadio.addItemListener(this);
            jsRadio.addItemListener(this);
            cssRadio.addItemListener(this);
            imageRadio.addItemListener(this);
            mediaRadio.addItemListener(this);
            otherRadio.addItemListener(this);
            
            // With only one host a host filter would change nothing, so the domain panel appears
            // only for two or more hosts.
            if(this.domainCounts.size() > 1){
            
                JPanel domainPanel = new JPanel();
                
                filterPanel.add(domainPanel,BorderLayout.CENTER);
                
                FlowLayout lfatt = (FlowLayout) domainPanel.getLayout();
                
                lfatt.setAlignment(FlowLayout.LEFT);
                
                lfatt.setHgap(20);
                
                ArrayList<String[]> iArray = new ArrayList<>();
                
                for(Map.Entry<String, Integer> e: domainCounts.entrySet()){
                    
                    iArray.add(new String[]{e.getKey(), String.valueOf(e.getValue())});
                    
                }
                
                // domains with the most requests first
                Collections.sort(iArray, new Comparator<String[]>(){
                    
                    public int compare(String[] e1, String[] e2) {
                        
                        // The counts are parsed back from their strings and compared in reverse
                        // for descending order. Hosts with equal counts keep their HashMap
                        // iteration order.
                        return Integer.compare(Integer.valueOf(e2[1]), Integer.valueOf(e1[1]));
                      
                    }
                    
                });
                
                int size = iArray.size();
                
                for(int i=0; i<size; i++){
                    
                    String[] el = iArray.get(i);
                    
                    JRadioButton domainRadio = new JRadioButton( " "+el[0]+" ("+el[1]+")");
                    
                    domainPanel.add(domainRadio);
                    
                    domainRadio.addItemListener(this);
                    
                    homeGroup.add(domainRadio);
                    
                    domainRadios.add(domainRadio);
                    
                    // Adding to domainNames right after domainRadios keeps the two lists at the
                    // same index.
                    domainNames.add(el[0]);
                    
                }
                
            }
            
            // Inserting the "all" label at index 0 shifts every name by one, matching the radio at
            // index 0 that itemStateChanged treats as "no filter".
            transactionNames.add(0,Resources.bundle.getString("all"));
            
            ButtonGroup transactionGroup=new ButtonGroup();

            JPanel transactionPanel = new JPanel();
            
            FlowLayout lfatt = (FlowLayout) transactionPanel.getLayout();
            
            lfatt.setAlignment(FlowLayout.LEFT);
            
            lfatt.setHgap(20);
            
            filterPanel.add(transactionPanel,BorderLayout.SOUTH);
            
            transactionPanel.add(new JLabel(Resources.bundle.getString("transactionList")));
            
            
            int size = transactionNames.size();
            
            // Only the first radio starts selected, matching the empty transactionFilter at
            // construction.
            for(int i=0; i<size; i++){
                
                JRadioButton transactionRadio = new JRadioButton( " "+transactionNames.get(i));
                
                if( i == 0){
                    
                    transactionRadio.setSelected(true);
                    
                }
                
                transactionPanel.add(transactionRadio);
                
                transactionRadio.addItemListener(this);
                
                transactionGroup.add(transactionRadio);
                
                transactionRadios.add(transactionRadio);
                
            }
            
            // A label of spaces only pushes the next label to the right.
            transactionPanel.add(new JLabel("                    "));
            
            transactionPanel.add(new JLabel(Resources.bundle.getString("transactionPerPage")));
            
        
        }
        
        JScrollPane scrollPane = new JScrollPane(table);
        
        this.getContentPane().add(scrollPane, BorderLayout.CENTER);
        
        JPanel buttonPane = new JPanel();
        
        // A width of 0 leaves the width to BorderLayout.SOUTH, while the height is fixed at 80
        // pixels.
        buttonPane.setPreferredSize(new Dimension(0, 80));
        
        buttonPane.setBorder(new EmptyBorder(10, 10, 10, 10));
        
        this.getContentPane().add(buttonPane, BorderLayout.SOUTH);
        
        buttonPane.setLayout(new BorderLayout(0, 0));
        
        JPanel btnPanel = new JPanel();
        
        FlowLayout fl_buttonPane5 = (FlowLayout) btnPanel.getLayout();
        
        fl_buttonPane5.setAlignment(FlowLayout.RIGHT);
        
        fl_buttonPane5.setHgap(15);
        
        buttonPane.add(btnPanel, BorderLayout.SOUTH);
        
        timeLineButton = new JButton(Resources.bundle.getString("timeLine"));
        
        timeLineButton.setIcon(Resources.messageIcon);
        
        timeLineButton.addActionListener(this);
        
        btnPanel.add(timeLineButton);
        
        this.timeLineRecordButton = new JButton(Resources.bundle.getString("timeLineRecord"));
        
        timeLineRecordButton.setIcon(Resources.messageIcon);
        
        timeLineRecordButton.addActionListener(this);
        
        btnPanel.add(this.timeLineRecordButton);

        
        // The record timeline button is built in both views but shown only in the full view.
        if(!showFullView){
            
            this.timeLineRecordButton.setVisible(false);
            
        }
        
        this.firstBufferButton = new JButton(Resources.bundle.getString("firstBuffer"));
        
        firstBufferButton.setIcon(Resources.messageIcon);
        
        firstBufferButton.addActionListener(this);
        
        btnPanel.add(this.firstBufferButton);
        
        // Close
        closeButton = new JButton(Resources.bundle.getString("close"));
        
        closeButton.setPreferredSize(new Dimension(80, 23));

        closeButton.addActionListener(this);
        
        btnPanel.add(closeButton);
        
        infoLabel = new JLabel("");
        
        buttonPane.add(infoLabel, BorderLayout.EAST);
        
        // The info line always shows the run time. The full view adds the session's record time
        // and scripter count, which needs MonitorState.sessions to hold the key.
        StringBuilder sb = new StringBuilder();
        
        sb.append(Resources.bundle.getString("scripterRunTime")).append(" = ").append(ByteFileUtil.formatNumber((long) runTime)).append(" ")
                .append(Resources.bundle.getString("timeMill"));
        
        if(showFullView){
            
            sb.append(", ");
            
            sb.append(Resources.bundle.getString("recordTime")).append(" = ");
            
            sb.append(ByteFileUtil.formatNumber((long) MonitorState.sessions.get(key).getTRTTemp())).append(" ")
            .append(Resources.bundle.getString("timeMill")).append(", ");
            
            sb.append(Resources.bundle.getString("requests")).append(" ").append(Resources.bundle.getString("record"));
            
            sb.append(" = ").append(MonitorState.sessions.get(key).getScripter());
            
        }
      
        sb.append("  -- ").append(Resources.bundle.getString("tableTimeUnit"));
        
        infoLabel.setText(sb.toString());
        
        statusLabel = new JLabel("");
        
        buttonPane.add(statusLabel, BorderLayout.CENTER);
        
        // The height is a base plus 21 pixels per row. For 10 rows in the full view with three
        // hosts that gives 280 + 210 + 30 = 520.
        int height = 280 + r.size()*21;
        
        if(!showFullView){
            
            height = 200 + r.size()*21;
            
        }else if(domainCounts != null && domainCounts.size() > 1){
            
            height += 30;
            
        }

        // The height is capped first at the screen height minus 20. The 300-pixel floor is applied
        // afterwards, so it wins on a very short screen.
        int mh = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 20;
        
        if(height > mh){
            
            height = mh;
            
        }
        
        
        if(height < 300){
            
            height = 300;
            
        }
        
        
        // The width is the screen width minus 20 pixels, whatever the number of columns.
        this.setSize((int)Toolkit.getDefaultToolkit().getScreenSize().getWidth()-20,height);
        
        table.updateUI();
        
    }
    
    
    /**
     * Creates the scope map and the entry on first use, then adds one to count and the elapsed time
     * to total. A null key is stored like any other, since HashMap accepts one.
     */
    public void addStat(int elapsedTime, String key , String prefix){
        
        // The scope is the outer key of statsByScope, for example "all". Two calls for scope "all"
        // and key "2" with 300 and 200 leave count 2 and total 500.
        HashMap<String,TimedSample> map = this.statsByScope.get(prefix);
        
        if(map == null){
            
            map = new HashMap<>();
            
            this.statsByScope.put(prefix, map);
            
        }
        
        TimedSample t = map.get(key);
        
        if(t == null){
            
            t = new TimedSample();
            
            map.put(key, t);
            
        }
        
        t.count += 1;
        
        t.total += elapsedTime;
        
    }
    
    
    /**
     * Each dialog opened here is modal and centered on owner. Each one receives tableModel.rows,
     * so it covers only the rows the current filter shows.
     */
    public void actionPerformed(ActionEvent e){
        
        if(e.getSource() == closeButton){
            
            this.dispose();
            
        } else if(e.getSource() == this.timeLineButton){
            
            RequestTimelineDialog tltd = new RequestTimelineDialog(tableModel.rows, this.recordMap, type);
            
            tltd.setModal(true);
            
            MonitorState.centerWindow(owner, tltd, tltd.getWidth(), tltd.getHeight());
            
            tltd.setVisible(true);
            
        } else if(e.getSource() == this.timeLineRecordButton){
            
            // The boolean false selects the record timeline mode of TimelineDialog. The
            // first-buffer button below passes true to the same dialog.
            TimelineDialog tltd = new TimelineDialog(tableModel.rows, this.table, this.recordMap, false, this.type);
            
            tltd.setModal(true);
            
            MonitorState.centerWindow(owner, tltd, tltd.getWidth(), tltd.getHeight());
            
            tltd.setVisible(true);
            
        }else if(e.getSource() == this.firstBufferButton){
            TimelineDialog tltd = new TimelineDialog(tableModel.rows, this.table, this.recordMap, true, this.type);
            
            tltd.setModal(true);
            
            MonitorState.centerWindow(owner, tltd, tltd.getWidth(), tltd.getHeight());
            
            tltd.setVisible(true);
        }
        
    }
    
    /**
     * Rebuilds tableModel.rows from records for one category code combined with transactionFilter,
     * then updates statusLabel.
     */
    public void filterByType(int type){
        
        this.typeFilter = type;
        
        tableModel.rows.clear();
        
        // With no filter at all, every record is copied back without any lookup, including records
        // that have no ResourceInfo.
        if(type == -1 && transactionFilter.length() == 0){
            
            int count = this.records.size();
            
            for(int i=0; i<count; i++){
                
                TranRecord dr = records.get(i);
                
                tableModel.rows.add(dr);
                
            }
            
            table.updateUI();
            
            return;
        }
        
        int count = this.records.size();
        
        for(int i=0; i<count; i++){
            
            TranRecord dr = records.get(i);
            
            // Outside that shortcut a record is dropped when findRecord finds no ResourceInfo for
            // it.
            ResourceInfo t = findRecord(this.recordMap, dr.okCount, this.type);
            
            // A type of -1 accepts any type. An empty transactionFilter matches every record,
            // and a non-empty filter must be a whole name in the comma-separated list, so "ab" does
            // not match a transaction named "abc".
            if(t != null && (t.category == type || type == -1) 
                    && (transactionFilter.length() == 0 || (t.body != null && (","+t.body+",").indexOf(","+transactionFilter+",") >= 0))
                    ){
 
                tableModel.rows.add(dr);
                
            }
            
        }
        
        table.updateUI();

        // For type -1 the status line is cleared, even when a transaction filter narrowed the
        // rows.
        if(type == -1){
            
            statusLabel.setText("");
            
        }else{
            
            // The stats come from the current transaction scope, keyed by the code as a string, so
            // type 4 reads key "4".
            TimedSample s = this.getStats(transactionFilter)
                    .get(String.valueOf(type));
            
            if(s == null){
                
                statusLabel.setText("");
                
            }else{
                
                statusLabel.setText(buildSummary(type, s, null));
                
            }
                
        }
        
    }
    
   /**
    * Builds a status line of the form "<label> <total receive time> <ms> (<share>%)". The label is
    * the host when type is -1, otherwise the category name.
    */
   public String buildSummary(int type, TimedSample s, String host){
        
       StringBuilder sb = new StringBuilder(200);
       
       if(type == -1){
           
           sb.append(host).append(" ");
           
       }else{
           
           sb.append(RequestTableModel.httpTypeName(type)).append(" ");
           
       }
       
       sb.append(Resources.bundle.getString("totalReceiveTime")).append(" ").
       append(s.total).append(" ").append(Resources.bundle.getString("msUnit"));
       
       sb.append(" (");
       
       // The "snapPer" text is added only when languageIndex is 1.
       if(Resources.languageIndex == 1){
           
           sb.append(Resources.bundle.getString("snapPer"));
           
       }
       
       long total = this.totalTime;
       
       // With a transaction filter, the base becomes that transaction's total from the "all" scope
       // rather than totalTime.
       if(transactionFilter.length() > 0){
           
           sb.append(transactionFilter).append(" ");
           
           total = getTotalTimeFor(transactionFilter);
           
       }
       
       // The share is s.total times 100 divided by the base. For example, 300 of 1200 gives
       // "25.0%".
       sb.append(decimalFormat.format((s.total * 100f)/total)).append("%"); 
       
       sb.append("),  ");
       
       return sb.toString();
       
    }
    
    /**
     * Keeps the records whose host equals domain and whose body holds transactionFilter as a whole
     * name. An empty transactionFilter keeps every host match.
     */
    public void filterByDomain(String domain){
        
        tableModel.rows.clear();
        
        int count = this.records.size();
        
        for(int i=0; i<count; i++){
            
            TranRecord dr = records.get(i);
            
            ResourceInfo t = findRecord(this.recordMap, dr.okCount, this.type);
            
            if(t != null && (transactionFilter.length() == 0 || (t.body != null && (","+t.body+",").indexOf(","+transactionFilter+",") >= 0)) && t.host != null && t.host.equals(domain)){
                
                tableModel.rows.add(dr);
                
            }
            
        }
        
        table.updateUI();
        
        // The status figures come from the current transaction scope, keyed by host name.
        TimedSample s = this.getStats(transactionFilter).get(domain);
        
        if(s == null){
            
            statusLabel.setText("");
            
        }else{
            
            statusLabel.setText(buildSummary(-1, s, domain));
            
        }

    }
    
    
    /**
     * Reads count from the current transaction scope. A missing key gives 0, and a scope not built
     * yet makes getStats return null; the resulting exception is also turned into 0.
     */
    public int countFor(String key){
        
        try{
            
            TimedSample t = this.getStats(transactionFilter).get(key);
            
            if(t == null){
                
                return 0;
                
            }
            
            return t.count;
            
        }catch(Exception e){
            
            return 0;
            
        }
        
        
    }

    /**
     * Always reads the "all" scope, whatever transactionFilter holds, and returns 1 when the key
     * is missing.
     */
    public int getStatValue(String type){
        
        TimedSample t = this.getStats("all").get(type);
        
        if(t == null){
            
            return 1;
            
        }
        
        return t.index;
        
    }
    
    
    /**
     * Returns the total time from the "all" scope, or 1 when the key is missing, so buildSummary
     * never divides by zero because of a missing entry.
     */
    public long getTotalTimeFor(String key){
        
        TimedSample t = this.getStats("all").get(key);
        
        if(t == null){
            
            return 1;
            
        }
        
        return t.total;
        
    }
    
    
    @Override
    public void itemStateChanged(ItemEvent e) {
        
        // Changing a ButtonGroup selection fires DESELECTED for the old radio and SELECTED for the
        // new one. Only SELECTED events are acted on.
        if(e.getStateChange() == ItemEvent.SELECTED){
            
            if(tableModel.rows.size() > 0){
            
                // Sort keys are cleared before the rows are replaced, so the new rows show in
                // model order.
                sorter.setSortKeys(null);
            
            }
            
            if(e.getSource() == allRadio){
                
                this.filterByType(-1);
                
            }else if(e.getSource() == xhrRadio){
                
                this.filterByType(10);
                
            }else if(e.getSource() == htmlRadio){
                
                this.filterByType(1);
                
            }else if(e.getSource() == jsRadio){
                
                this.filterByType(2);
                
            }else if(e.getSource() == cssRadio){
                
                this.filterByType(3);
                
            }else if(e.getSource() == imageRadio){
                
                this.filterByType(4);
                
            }else if(e.getSource() == mediaRadio){
                
                this.filterByType(5);
                
            }else if(e.getSource() == otherRadio){
                
                this.filterByType(0);
                
            }else{
                
                // The source is neither a type radio nor the "all" radio, so it must be a host
                // radio or a transaction radio.
                int count = this.domainRadios.size();
                
                for(int i=0; i<count; i++){
                    
                    if(domainRadios.get(i) == e.getSource()){
                        
                        // 9 marks an active domain filter
                        typeFilter = 9;
                        
                        // The host is looked up by the same index as its radio, through the
                        // parallel lists.
                        domainFilter = this.domainNames.get(i);
                        
                        this.filterByDomain(this.domainNames.get(i));
                        
                        break;
                        
                    }
                    
                }
                
                
                // A host radio never equals a transaction radio, so this loop finds a match only
                // for transaction selections.
                count = this.transactionNames.size();
                
                for(int i=0; i<count; i++){
                    
                    if(this.transactionRadios.get(i) == e.getSource()){
                        
                        if(i == 0){
                            
                            transactionFilter = "";
                            
                        }else{
                            
                            transactionFilter = this.transactionNames.get(i);
                            
                        }
                        
                        // A transaction scope is built once, the first time that transaction is
                        // picked. Later picks reuse the stored map.
                        if(i > 0 && statsByScope.get(transactionFilter) == null){
                            
                            this.accumulateStats();
                            
                        }
                        
                        // The counts are relabeled first, and then the active type or host filter
                        // is reapplied so it combines with the new transaction filter.
                        this.updateCounts();
                        
                        if(typeFilter == 9){
                            
                            filterByDomain(this.domainFilter);
                            
                        }else{
                            
                            this.filterByType(this.typeFilter);
                            
                        }
                        
                        break;
                        
                    }
                    
                }
                
            }
            
        }
        
    }
    
    /**
     * Relabels every type radio, and every host radio when the domain panel exists, with counts
     * for the current transaction scope.
     */
    public void updateCounts(){
        
        int tc = 0;
        
        if(transactionFilter.length() == 0){
            
            tc = this.totalCount;
            
        }else{
            
            // With a filter, the "all" count is the transaction's own entry in the "all" scope,
            // which counts only its errorCount 0 records.
            tc = this.getStats("all").get(transactionFilter).count;
            
        }
        
        allRadio.setText( " "+Resources.bundle.getString("all")+" ("+tc+")");
        
        xhrRadio.setText( " "+Resources.bundle.getString("xhr")+" ("+countFor("10")+")");
        
        htmlRadio.setText( " html ("+countFor("1")+")");
        
        jsRadio.setText( " js ("+countFor("2")+")");
        
        cssRadio.setText( " css ("+countFor("3")+")");
        
        imageRadio.setText( " "+Resources.bundle.getString("image")+" ("+countFor("4")+")");
        
        mediaRadio.setText( " "+Resources.bundle.getString("media")+" ("+countFor("5")+")");
        
        otherRadio.setText( " "+Resources.bundle.getString("other")+" ("+countFor("0")+")");
        
        if(this.domainCounts.size() > 1){
        
            int size = this.domainRadios.size();

            for(int i=0; i<size; i++){

                String domain = this.domainNames.get(i);

                // A host with no record in the selected transaction shows 0, through countFor.
                this.domainRadios.get(i).setText( " "+domain+" ("+countFor(domain)+")");

            }
            
        }

    }
    
    public HashMap<String,TimedSample> getStats(String scope){
        
        // A null or empty scope maps to "all", so an empty transactionFilter reads the
        // constructor's stats.
        if(scope == null || scope.length() == 0){
            
            scope = "all";
            
        }
        
        // Returns null for a scope that has not been built yet.
        return this.statsByScope.get(scope);
    
    }
    
    
    /**
     * Builds the stats for the scope named by transactionFilter from every record, without the
     * errorCount check the constructor applies. It stores category and host keys only, not
     * transaction names.
     */
    public void accumulateStats(){
        
        int count = this.records.size();
        
        for(int i=0; i<count; i++){
            
            TranRecord dr = records.get(i);
            
            ResourceInfo t = findRecord(this.recordMap, dr.okCount, this.type);
            
            // Whole-name matching: the body "login,search" becomes ",login,search,", which
            // contains ",search,".
            if(t != null && t.body != null && (","+t.body+",").indexOf(","+transactionFilter+",") >= 0){
                
                int time = (int) (dr.sumTime - dr.totalTime);

                addStat(time, String.valueOf(t.category),transactionFilter);
                
                addStat(time, t.host,transactionFilter);

            }
            
        }
        
    }
    
    /**
     * Looks in the given map first. If the id is not there, it falls back to the sessionCacheById map for the
     * type.
     */
    public static ResourceInfo findRecord(HashMap<Integer, ResourceInfo> recordMap, int id, int type){
        
        // recordMap must not be null. When the id is missing here, sessionCacheById must hold a
        // map for the type.
        ResourceInfo it = recordMap.get(id);
        
        if(it == null){
            
            it = MonitorState.sessionCacheById.get(type).get(id);

        }
        
        return it;
        
    }
    

}
