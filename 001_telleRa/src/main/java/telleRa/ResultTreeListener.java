package telleRa;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Handles the result table's mouse clicks and popup commands, and drives the start, debug and stop
 * of a run; selectedRow holds the table row the last command applies to.
 */
public class ResultTreeListener implements MouseListener,ActionListener{
    RunControlPanel panel;
    int selectedRow=0;

    public ResultTreeListener(RunControlPanel ep){
        panel=ep;
    }
    public void mouseClicked(MouseEvent e) {
        // Right-click selects the row under the pointer before the popup opens, so commands act on
        // that row and not on an older selection.
        if(e.getButton()==MouseEvent.BUTTON3){
            int rowCount=panel.tableModel.rows.size();
            int row=panel.table.rowAtPoint(e.getPoint());
            if(row>=0){
                panel.table.setRowSelectionInterval(row, row);
            }
            // With more than one entry in ControllerTaskTableModel.finished the popup offers taskChartItem; otherwise it
            // offers chartItem in its place.
            if(ControllerTaskTableModel.finished.size()>1){
                panel.tableUpdater.taskChartItem.setVisible(true);
                panel.tableUpdater.chartItem.setVisible(false);
            }else{
                panel.tableUpdater.taskChartItem.setVisible(false);
                panel.tableUpdater.chartItem.setVisible(true);
            }

            panel.tableUpdater.popupMenu.show(panel, e.getX(), e.getY());

           selectedRow=panel.table.getSelectedRow();
           updateSelection(selectedRow);

           // chartItem stays enabled only when statisticsLevel is 1, the selection is a real row and the table has
           // more than one row; in any other case chartItem is disabled.
           if(ControlToolBar.statisticsLevel==1&&selectedRow>=0&&selectedRow<rowCount&&rowCount>1){
               panel.tableUpdater.chartItem.setEnabled(true);
           }else{
        	   panel.tableUpdater.chartItem.setEnabled(false);
           }

        }else{
            // Any other button passes the -2 sentinel, which re-reads the table selection and
            // leaves capsItem untouched.
            updateSelection(-2);
        }
	}

    /**
     * changeCap of -2 means "re-read the selection and leave the popup item capsItem as it is"; any
     * other value keeps selectedRow and also enables or disables capsItem.
     */
    public void updateSelection(int changeCap){
    	if(changeCap==-2){
    		selectedRow=panel.table.getSelectedRow();
    	}
        // While verifyEnabled is set, or when selectedRow is outside 0..size-1, panel.changeCapsButton keeps its old
        // text and enabled state.
        if(LicenseChecker.verifyEnabled||selectedRow<=-1||selectedRow>=panel.tableModel.rows.size()){
        	if(changeCap!=-2)
        		panel.tableUpdater.capsItem.setEnabled(false);
        }else{
        	if(changeCap!=-2)
                panel.tableUpdater.capsItem.setEnabled(true);
            panel.changeCapsButton.setEnabled(true);

            SettingNode selectedNode=(SettingNode)panel.tableModel.rows.get(selectedRow);
            // The label is "changeCaps" only when the node has a stats whose isCaps is 1; a missing
            // stats counts as the "changeVuser" case.
            if(selectedNode.stats==null||selectedNode.stats.isCaps!=1){
                panel.changeCapsButton.setText(Resources.bundle.getString("changeVuser"));
            }else{
                panel.changeCapsButton.setText(Resources.bundle.getString("changeCaps"));
            }
        }
    }
                             
    public void mouseEntered(MouseEvent e) {
       
    }

    public void mouseExited(MouseEvent e) {
        
    }

    public void mousePressed(MouseEvent e) {
       
    }

    public void mouseReleased(MouseEvent e) {
       
    }


    public void refreshView(){
        LicenseChecker.currentShell.updateControlTable();
        panel.table.updateUI();
    }


    /**
     * selectedRow must be a valid row index here, because the node is read at that index after the
     * start or stop step.
     */
    public void runSelected(){
        if(LicenseChecker.verifyEnabled){
            refreshView();

            File f= new File(LicenseChecker.extraPath);
            LicenseChecker.currentShell.taskSummary.update(RunControllerFrame.savedPath,0
                ,MonitorState.streams,LicenseChecker.countC,f.getParent());
            LicenseChecker.currentShell.failSummary.refresh(RunControllerFrame.savedPath,0);
            LicenseChecker.currentShell.scripterSummary2.refresh(RunControllerFrame.savedPath,0);
        }else{
            // Any exception from refresh is dropped so the selection change below still happens.
            if(LicenseChecker.currentShell.scripterSummary!=null){
                try{
                    LicenseChecker.currentShell.scripterSummary.refresh();
                }catch(Exception ex){
                }
            }
        }

        final SettingNode selectedNode=(SettingNode)panel.tableModel.rows.get(selectedRow);

        // refreshMonitorCharts is scheduled only when the node actually changes, which avoids a redundant refresh
        // when the same row is run again.
        if(LicenseChecker.currentTask!=selectedNode){
            LicenseChecker.currentTask=selectedNode;
                        
            SwingUtilities.invokeLater((
                new Runnable(){
                    public void run(){
                        LicenseChecker.currentShell.refreshMonitorCharts();
                    }
                }
            ));
        }
    }

    public void actionPerformed(ActionEvent e) {
        if(e.getSource()==panel.tableUpdater.refreshItem){
            refreshView();
        }else if(e.getSource()==panel.tableUpdater.agentItem){
            // Both branches swap the table's columnNames and rows lists together; setting only one would
            // pair columns with the wrong rows.
            if( ControllerTaskTableModel.showTree ){
                ControllerTaskTableModel.showTree=false;
                panel.tableUpdater.agentItem.setText(Resources.bundle.getString("showAgent"));
                panel.tableModel.columnNames=ControllerTaskTableModel.treeHeaders;
                panel.tableModel.rows=ControllerTaskTableModel.finished;
                panel.tableModel.fireTableStructureChanged();
            }else{
                ControllerTaskTableModel.showTree=true;
                panel.tableUpdater.agentItem.setText(Resources.bundle.getString("hindAgent"));
                panel.tableModel.columnNames=ControllerTaskTableModel.flatHeaders;
                panel.tableModel.rows=ControllerTaskTableModel.pending;
                panel.tableModel.fireTableStructureChanged();
                // fireTableStructureChanged rebuilds the table's columns, so the column 1 renderer
                // has to be set after that call or it would be dropped.
                panel.table.getColumnModel().getColumn(1).setCellRenderer(new ResultCellRenderer());
            }
        }else if(e.getSource()==panel.tableUpdater.taskChartItem){
            int runNo=selectedRow;
            // A missing or stale selection falls back to row 0, and row 0 is passed on as a null
            // savedPath rather than a user object.
            if(selectedRow<0||selectedRow>=panel.tableModel.rows.size())
                runNo=selectedRow=0;
            if(runNo==0){
                RunControllerFrame.savedPath=null;
                runSelected();
            }else{
                RunControllerFrame.savedPath=(String)panel.tableModel.rows.get(runNo).getUserObject();
                runSelected();
            }
        }else if(e.getSource()==panel.tableUpdater.chartItem){

            final SettingNode selectedNode=(SettingNode)panel.tableModel.rows.get(selectedRow);

            if(LicenseChecker.currentTask!=selectedNode){
                LicenseChecker.currentTask=selectedNode;

                SwingUtilities.invokeLater((
                    new Runnable(){
                        public void run(){
                            LicenseChecker.currentShell.refreshMonitorCharts();
                        }
                    }
                ));
            }

        }else if(e.getSource()==panel.tableUpdater.capsItem
                 ||e.getSource()==panel.changeCapsButton){
            int runNo=selectedRow;
            if(selectedRow<0||selectedRow>=panel.tableModel.rows.size())
                runNo=0;

            final SettingNode node=(SettingNode)panel.tableModel.rows.get(runNo);

            // Only nodes whose stats is present with modelType equal to 0 get the count dialog.
            if(node.stats!=null&&node.stats.modelType==0){
                final ChangeDialog ccDlg=new ChangeDialog(panel.changeCapsButton.getText());
                ccDlg.setModal(true);
                LicenseChecker.centerWindow(ccDlg,ccDlg.getWidth(),ccDlg.getHeight());

                // The dialog is modal, so this call blocks until it closes; a false confirmed means it
                // was dismissed and nothing is sent.
                ccDlg.setVisible(true);

                if(ccDlg.confirmed == false){
                    return;
                }

                final int count=Integer.valueOf(ccDlg.valueField.getText().trim()).intValue();

                SwingUtilities.invokeLater((
                    new Runnable(){
                        public void run(){

                            // A node with no data, or one flagged by checked, sends nothing itself:
                            // the count is split among its children instead.
                            if(node.data==null||node.checked==true) {

                                int cntChild=0;
                                for(int i=0;i<node.getChildCount();i++) {
                                    if(((SettingNode)node.getChildAt(i)).checked==false) cntChild++;
                                }
                                if(cntChild==0) return;
                                // The first child takes the remainder; for example a count of 10
                                // over 3 children sends 4, 3 and 3.
                                int avg=count/cntChild;
                                int mod=count%cntChild;
                                boolean first=true;

                                SettingNode childNode=(SettingNode)node.getNextNode();
                                while(childNode!=null) {
                                    // Children flagged by checked are skipped and not counted
                                    // in cntChild.
                                    if(childNode.checked==false) {
                                        byte[] bt={0,0,0,4,(byte)0x66,0,0,0,0};
                                        if(first==true) {
                                            first=false;
                                            ByteFileUtil.putValue(avg+mod,4,bt,5);
                                        }else{
                                            ByteFileUtil.putValue(avg,4,bt,5);
                                        }
                                        childNode.data.sendData(bt);
                                    }
                                    childNode=(SettingNode)childNode.getNextSibling();
                                }
                            }else{
                                byte[] bt={0,0,0,4,(byte)0x66,0,0,0,0};
                                ByteFileUtil.putValue(count,4,bt,5);
                                node.data.sendData(bt);
                            }
                        }
                    }
                ));

            }
        }else if(e.getSource()==panel.startButton){
            startRun();
        }else if(e.getSource()==panel.stopButton){
            // The first press asks for confirmation, sets verifyEnabled and relabels the button to
            // "quickStop"; a press after that clears debugMode, which ends the wait loop in
            // justRunInit.
            if(panel.ready){
                if(confirm(Resources.bundle.getString("stopAsk")) == false){
                    return;
                }

                LicenseChecker.verifyEnabled=true;
                panel.ready=false;
                panel.stopButton.setText(Resources.bundle.getString("quickStop"));
                panel.stopButton.setIcon(Resources.quickStopIcon);
            }else{
                LicenseChecker.debugMode=false;
            }
        }else if(e.getSource()==panel.testScriptButton){
            debugRun();
        }
    }

    /**
     * Clearing checkedOnce lets createResultDir make a result folder and lets invokeRun create an
     * adapter.
     */
    public void startRun(){
        LicenseChecker.checkedOnce =false;
        LicenseChecker.currentShell.resultTabs.setSelectedIndex(0);
        invokeRun();
    }

    public void debugRun(){
        if(JOptionPane.showConfirmDialog(LicenseChecker.currentShell
            , Resources.bundle.getString("debugScriptDes")
            ,"Warnnig"
            ,JOptionPane.YES_NO_OPTION
            )==JOptionPane.YES_OPTION){
            // The three current values are copied into pendingEnabled, pendingUsers and pendingPrintLog before they are
            // overwritten, so this order must stay.
            WebDetailDialog.pendingEnabled=WebDetailDialog.savedEnabled;
            WebDetailDialog.pendingUsers=WebDetailDialog.savedUsers;
            WebDetailDialog.pendingPrintLog=WebDetailDialog.savedPrintLog;
            WebDetailDialog.savedEnabled=true;
            // With savedPrintLog set, justRunInit writes 0xcf instead of 0xce into byte 4 of the script
            // data.
            WebDetailDialog.savedPrintLog=true;
            WebDetailDialog.savedUsers="1";
            LicenseChecker.currentShell.resultTabs.setSelectedIndex(0);
            invokeRun();
        }
    }
    
    /**
     * The whole start sequence runs later on the event thread, in a fixed order: checks, merge,
     * local agent, state reset, tree preparation, init block, monitors, media agents, then task
     * agents.
     */
    public void invokeRun(){
    	SwingUtilities.invokeLater(new Runnable(){
                public void run(){

                    if(LicenseFlags.addressCheck*10d-100d!=1)
                        return;

                    if(checkBeforeRun()==false)
                        return;

                    mergeForRun();
                    startLocalAgent();

                    if(LicenseChecker.checkEnabled){
                        ProxySettings.checkVersion();
                    }
                    System.nanoTime();

                    LicenseChecker.verifyEnabled=false;
                    RouteManager.lastTotal=0;
                    RunControllerFrame.savedPath=null;

                    LicenseChecker.currentShell.finishRun(true);

                    //check before run.
                    if(LicenseChecker.cloudCheck()==false){
                        int check=JOptionPane.showConfirmDialog(
                                    LicenseChecker.currentShell
                                    ,Resources.message(
                                            new String(CloudKeys.dataErrorKey())
                                        ,LicenseState.cloudMessage)
                                    ,""
                                    ,JOptionPane.YES_NO_OPTION
                                    );
                        // Answering No calls _$1(false) and stops before _$55 is set, so no agent
                        // is started.
                        if(check==JOptionPane.NO_OPTION){
                            LicenseChecker.currentShell.setControlsEnabled(false);
                            return;
                        }
                    }

                    // debugMode stays true for the whole run; justRunInit and the stop button both
                    // depend on it.
                    LicenseChecker.debugMode=true;
                    LicenseChecker.busy=false;
                    RouteManager.routesByKey.clear();
                    RouteManager.groupsByNode.clear();
                    RouteManager.statesByNode.clear();

                    // prepareTree(true) rebuilds the per-node state; when it reports nothing, node
                    // flags are cleared and RunStatisticsTree.resetSeries(false) is called.
                    if(prepareTree(true)==true){
                        LicenseChecker.currentShell.monitorList.update(false);
                    }else{
                        clearNodeState();
                        RunStatisticsTree.resetSeries(false);
                    }

                    finishMediaAgents();

                    resetMonitorChildren();
                    LicenseChecker.currentShell.refreshMonitorCharts();

                    // stopFlag makes the poster run only on the first start in this process.
                    if(LicenseChecker.stopFlag == false){
                        TaskGroupEditor poster=new TaskGroupEditor(LicenseChecker.currentShell.taskTree.root);
                        poster.spreadAll();
                        poster=null;
                    }
                    LicenseChecker.stopFlag =true;

                    LicenseChecker.currentShell.closing=false;

                    TraceLogWriter adapter=null;
                    if(!LicenseChecker.checkedOnce)
                        adapter=new TraceLogWriter();

                    // The lock is started before any media or task agent so that both groups get
                    // the same instance.
                    final AgentIndexThread mediasLock=new AgentIndexThread(LicenseChecker.currentShell.logModel);
                    mediasLock.start();

                    try{
                        LicenseChecker.extraData=null;
                        // An exception from the init step is only logged, so the run continues
                        // without init parameters.
                        SettingNode rootNode=(SettingNode)LicenseChecker.currentShell.taskTree.root.getNextNode();
                        //run the script's init block on one agent first.
                        if(rootNode.stats.countA>0){
                            justRunInit(rootNode);
                        }
                    }catch(Exception ex){
                        AnalysisLog.error("","public void checkOneInit():"+ex.getMessage(),ex);
                    }

                    //add monitor agents
                    startMonitors();

                    startMediaTasks(mediasLock);

                    //run task after media agents.
                    if(startAgentTasks(adapter,mediasLock)==false){
                        LicenseChecker.debugMode=false;
                    }else{
                        if(adapter!=null){
                            adapter.start();
                        }
                    }

                    (new SimulationThread(adapter,mediasLock)).start();
                    
                }
            });
    }

    /**
     * Walks every node after rootNode with getNextNode and clears selected on each, then repaints the tree.
     */
    public void clearNodeState(){
        //set normal status of agent.
        ResourceNode tmpNode=(ResourceNode)LicenseChecker.currentShell.monitorList.rootNode.getNextNode();
        while(tmpNode!=null){
            tmpNode.selected=false;
            tmpNode=(ResourceNode)tmpNode.getNextNode();
        }
        LicenseChecker.currentShell.monitorList.updateUI();
    }

    public void startMonitors(){

        if(LicenseChecker.currentShell.monitorList.listItems==null||LicenseChecker.currentShell.monitorList.listItems.size()<=0)
            return;


        int monitorCount=LicenseChecker.currentShell.monitorList.listItems.size();
        for(int i=0;i<monitorCount;i++){
            MonitorHostNode monitorNode=(MonitorHostNode)LicenseChecker.currentShell.monitorList.listItems.get(i);
            // Monitors whose connection.isConnected() is false are not started and have pendingCount set to 0.
            if(!monitorNode.connection.isConnected()){
                monitorNode.pendingCount=0;
                continue;
            }

            if(LicenseChecker.workDir==null){
                createResultDir();
            }
            
            // The name prefix picks the thread type: "jvm" gives mode 1, "iis" gives mode 2, and
            // the localized "networkRes" text gets its own class; "jvm" is tested first.
            if(monitorNode.connection.agentName.startsWith("jvm")){
                new JvmIisMonitorThread(monitorNode,1).start();
            }else if(monitorNode.connection.agentName.startsWith("iis")){
                new JvmIisMonitorThread(monitorNode,2).start();
            }else if(monitorNode.connection.agentName.startsWith(Resources.bundle.getString("networkRes"))){
            	new PingThread(monitorNode).start();
            }else {
                new MonitorThread(monitorNode).start();
            }

        }

    }

    public void startMediaTasks(AgentIndexThread mediasLock){
        // pauseFlag ends up true only if at least one media agent was started.
        LicenseChecker.pauseFlag=false;

        if(LicenseChecker.currentShell.monitorList.otherItems==null||LicenseChecker.currentShell.monitorList.otherItems.size()<=0)
            return;

        MediaAgent.counter=0;
        int mediaCount=LicenseChecker.currentShell.monitorList.otherItems.size();
        for(int i=0;i<mediaCount;i++){
            StatsNode mediaNode=(StatsNode)LicenseChecker.currentShell.monitorList.otherItems.get(i);
            // Media nodes whose summary.isConnected() is false are skipped with sequence set to 0.
            if(!mediaNode.summary.isConnected()){
                mediaNode.sequence=0;
                continue;
            }

            if(LicenseChecker.workDir==null){
                createResultDir();
            }

            new MediaAgent(mediaNode,mediasLock).start();
            LicenseChecker.currentShell.incRefCount();
            
            LicenseChecker.pauseFlag=true;
        }

    }

    /**
     * Returns true only if at least one task agent thread was started.
     */
    public boolean startAgentTasks(TraceLogWriter adapter,AgentIndexThread mediasLock){
        boolean result=false;

        SettingNode modelNode=(SettingNode)LicenseChecker.currentShell.taskTree.root.getNextNode();

        if((int)LicenseFlags.fileCheck != 60) {
            return false;
        }
        while(modelNode!=null){
            if(modelNode.checked==false){
                int curCnt=0;
                SettingNode taskNode=(SettingNode)modelNode.getNextNode();
                // This walk stops at the first node with a null data, which keeps it within the
                // current model's agents.
                while(taskNode!=null&&taskNode.data!=null){

                    if(taskNode.checked==false){
                        if(LicenseChecker.workDir==null){
                            createResultDir();
                        }
                        
                        // Each agent gets the running total of totalUsers from the agents started before
                        // it; agents with 10, 20 and 5 get 0, 10 and 30.
                        taskNode.stats.extraIndex=curCnt;
                        
                        new RunAgentThread(taskNode
                            ,LicenseChecker.firstTimes
                            ,LicenseChecker.lastTimes,adapter,mediasLock).start();
                        LicenseChecker.currentShell.incBoth();
                        result=true;

                        curCnt+=Integer.valueOf(taskNode.stats.totalUsers).intValue();
                    }else{
                    	  LogWriter.addMessage( LicenseChecker.currentShell.logModel
                                  , 0
                                  , "agent ["+taskNode.getUserObject()+"] can't run,because it has error." );
                   	
                    }

                    taskNode=(SettingNode)taskNode.getNextNode();
                }
            }else{
                // A flagged model is reported only if it has agents; an empty one is passed over
                // silently.
                if(modelNode.getChildCount()>0){
                    LogWriter.addMessage(
                        LicenseChecker.currentShell.logModel
                        , 0
                        , "task ["+modelNode.getUserObject()+"] can't run,because it has error." );
                }
            }

            modelNode=(SettingNode)modelNode.getNextSibling();
        }
        
        return result;
    }

    /**
     * Sets workDir to toolPath/workspace/ResultData/ plus the script name without its extension, or
     * "new", then "_" and a yyyy_MM_dd_HH_mm_ss timestamp.
     */
    public void createResultDir(){
        // When checkedOnce is set no folder is made and workDir stays as it is.
        if(LicenseChecker.checkedOnce)
            return;
            
        try{
            Date now=new Date();
            SimpleDateFormat df=new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            if(LicenseChecker.currentFileName!=null){
                int lastDot=LicenseChecker.currentFileName.lastIndexOf(".");
                // A script path with no dot after its first character leaves workDir null, so each
                // later caller tries again.
                if(lastDot <= 0)
                    return;
                // The name starts after the last "/", or after the last "\\" if there is no "/";
                // with neither it starts at index 0.
                int start=LicenseChecker.currentFileName.lastIndexOf("/");
                if(start <0){
                    start=LicenseChecker.currentFileName.lastIndexOf("\\");
                }
                LicenseChecker.workDir=LicenseChecker.resourcePaths.get("toolPath")+"/workspace/ResultData/"
                        +LicenseChecker.currentFileName.substring(start+1,lastDot)
                        +"_"+df.format(now);
            }else{
                LicenseChecker.workDir=LicenseChecker.resourcePaths.get("toolPath")+"/workspace/ResultData/"
                    +"new_"+df.format(now);
            }

            File dir=new File(LicenseChecker.workDir);
            // mkdir creates only the last level, so toolPath/workspace/ResultData must already
            // exist.
            dir.mkdir();
        }catch(Exception ee){
            LogWriter.addMessage( LicenseChecker.currentShell.logModel
                , 0
                , "can't create directory "+LicenseChecker.workDir);
            return;
        }

    }

    /**
     * Returns true when at least one model changed state; with startRun false, models that changed
     * nothing are skipped.
     */
    public boolean prepareTree(boolean startRun){
        boolean finishOne=false;

        int rootTimer=0;
        SettingNode rootNode=LicenseChecker.currentShell.taskTree.root;

        SettingNode modelNode=(SettingNode)rootNode.getNextNode();
        while(modelNode!=null){
            if(modelNode.checked==false){

                // initVal defaults to 1 when the first parameter is missing or is not a number.
                int initVal=1;
                try{
                     initVal=Integer.valueOf(modelNode.info.rows.get(0).factor.trim()).intValue();
                }catch(Exception ex){
                }
                
                if(modelNode.info.reloadFile(modelNode.stats.countA>0)) {
                    // finishOne is never reset in this loop, so once one model sets it, every
                    // later model is processed as well.
                    if(startRun||isReady(modelNode)==false){
                        finishOne=true;
                    }
                }

                try{
                    if(startRun==true&&modelNode.info.hasMultipleRows()==false){
                    	boolean oldActionStatus=modelNode.info.hasTokens;
                        if(initVal!=1){
                            if(modelNode.info.addToken(modelNode.getUserObject()+"_action")==true
                                    &&oldActionStatus==false)
                                finishOne=true;
                        }else{
                            if(modelNode.info.removeToken(modelNode.getUserObject()+"_action")==true
                                    &&oldActionStatus==true)
                                finishOne=true;
                        }
                    }
                }catch(Exception ex){}

                if(!finishOne&&!startRun){
                    modelNode=(SettingNode)modelNode.getNextSibling();
                    continue;
                }


                // A model gets editable when statisticsLevel is 1, or when statisticsLevel is 0 and there is only one model
                // or only one entry in ControllerTaskTableModel.finished.
                if(ControlToolBar.statisticsLevel==1
                    ||(
                        ControlToolBar.statisticsLevel==0
                        &&(rootNode.getChildCount()==1
                            ||ControllerTaskTableModel.finished.size()==1)
                        )
                ){
                    modelNode.editable=true;
                }else{
                    modelNode.editable=false;
                }

                // The first processed model copies its four values to the root; each later one
                // merges into them.
                if(rootTimer==0){
                    rootNode.info.minLevel=modelNode.info.minLevel;
                    rootNode.info.minCount=modelNode.info.minCount;
                    rootNode.info.hasCustom=modelNode.info.hasCustom;
                    rootNode.info.hasTokens=modelNode.info.hasTokens;
                    rootTimer=1;
                }else{
                    // minLevel survives only if every model agrees (5 and 5 stay 5, 5 and 7 give 0);
                    // minCount becomes 0 if any model has 0; hasCustom and hasTokens become true if any model
                    // has them.
                    if(modelNode.info.minLevel!=rootNode.info.minLevel)
                        rootNode.info.minLevel=0;
                    if(rootNode.info.minCount!=0
                        &&modelNode.info.minCount==0)
                        rootNode.info.minCount=0;
                    if(rootNode.info.hasCustom==false
                        &&modelNode.info.hasCustom)
                        rootNode.info.hasCustom=true;
                    if(rootNode.info.hasTokens==false
                        &&modelNode.info.hasTokens)
                        rootNode.info.hasTokens=true;
                }

               modelNode.updateState();

                SettingNode taskNode=(SettingNode)modelNode.getNextNode();
                while(taskNode!=null&&taskNode.data!=null){
                    if(taskNode.checked==false){

                        // An agent gets editable when statisticsLevel is 1, or when statisticsLevel is 0, there is a single
                        // model and that model has a single agent or enabled set.
                        if(ControlToolBar.statisticsLevel==1
                            ||(
                                ControlToolBar.statisticsLevel==0
                                &&(rootNode.getChildCount()==1
                                    &&(
                                        modelNode.getChildCount()==1
                                        ||modelNode.enabled
                                      )
                                  )
                              )
                        ){
                            taskNode.editable=true;
                        }else{
                            taskNode.editable=false;
                        }

                       taskNode.updateState();
                    }else{
                       taskNode.state.setEnabled(false);
                    }

                    taskNode=(SettingNode)taskNode.getNextNode();
                }
            }else{
               // A flagged model is ended with setEnabled(false) and then given a new
               // StatsGroup(false,false).
               modelNode.state.setEnabled(false);

               modelNode.state=new StatsGroup(false,false);
            }
            modelNode=(SettingNode)modelNode.getNextSibling();
        }

        if(startRun==true||finishOne==true){
           rootNode.updateState();
        }


        return finishOne;
    }

    /**
     * True only when the node is present and its info.mergeSource is set.
     */
    public boolean isReady(SettingNode parent){
        if( parent!=null&& parent.info.mergeSource!=null){
            return true;
        }else{
            return false;
        }
    }

    public void resetMonitorChildren(){
        if(LicenseChecker.currentShell.monitorList.listItems==null||LicenseChecker.currentShell.monitorList.listItems.size()<=0)
            return;

        int monitorCount=LicenseChecker.currentShell.monitorList.listItems.size();
        for(int i=0;i<monitorCount;i++){
            MonitorHostNode monitorNode=(MonitorHostNode)LicenseChecker.currentShell.monitorList.listItems.get(i);
            if(!monitorNode.connection.isConnected())
                continue;
            // Every sibling, starting from child 0, gets refresh().
            if(monitorNode.getChildCount()>0){
                MonitorResourceNode baseNode=(MonitorResourceNode)monitorNode.getChildAt(0);
                while(baseNode!=null){
                    baseNode.refresh();
                    baseNode=(MonitorResourceNode)baseNode.getNextSibling();
                }
            }
        }
    }

    public void finishMediaAgents(){
        if(LicenseChecker.currentShell.monitorList.otherItems!=null&&LicenseChecker.currentShell.monitorList.otherItems.size()>0){
            int mediaCount=LicenseChecker.currentShell.monitorList.otherItems.size();
            for(int i=0;i<mediaCount;i++){
                StatsNode mediaNode=(StatsNode)LicenseChecker.currentShell.monitorList.otherItems.get(i);
                if(mediaNode.summary.isConnected()){
                	mediaNode.refresh();
                }
            }
        }

        showChart();
    }

    public void showChart(){
        // MediaRecordTableModel.current is cleared first, so the chart switch happens once for each time it is set.
        if(MediaRecordTableModel.current!=null){
            MediaRecordTableModel.current=null;

            if(RunStatisticsTree.hasEmptySlot()==false){
                return;
            }
            
            RunStatisticsTree.resetSeries(false);

            //return to the monitor window and select top item.
            LicenseChecker.currentShell.chartSplit.setVisible(true);
            LicenseChecker.currentShell.mediaCardLayout.show(LicenseChecker.currentShell.mediaCards,"chart");
            if(Resources.isWindows){
                LicenseChecker.currentShell.monitorList.setSelectionRow(1);
            }else{
                LicenseChecker.currentShell.monitorList.setSelectionPath(new TreePath(AnalysisMonitorTree.vuserNode)
                                                   .pathByAddingChild(AnalysisMonitorTree.runningUsersNode));
            }
        }
    }

    //   在进行测试前检查是否只有一个
    //   local的agent作为host，
    //   如果是，直接启动这个local的agent。
    public void startLocalAgent(){

        if(LicenseChecker.currentShell.taskTree.root.getChildCount()==1){
            SettingNode modelNode=(SettingNode)LicenseChecker.currentShell.taskTree.root.getNextNode();
            if(modelNode.getChildCount()!=1)
                return;
            SettingNode agentNode=(SettingNode)modelNode.getNextNode();
            if(agentNode.data.isConnected()||
                !((String)agentNode.getUserObject()).equals("local")
                ||agentNode.data.host==null
                ||!agentNode.data.host.equals("127.0.0.1"))
                return;
            try{
                agentNode.data.reconnect(true);
                if(agentNode.data.isConnected())
                    return;
                LicenseChecker.currentShell.taskTree.handler.expandThread(agentNode,true,true);
                JOptionPane.showMessageDialog(LicenseChecker.currentShell
                    ,Resources.bundle.getString("startLocalAgent"));

                // Waits up to 8000 ms, checking every 500 ms, for the agent to report connected;
                // exceptions end the wait quietly.
                long startTime=System.currentTimeMillis()+8000L;

                while(System.currentTimeMillis()<startTime){
                    if(agentNode.data.isConnected())
                        break;
                    Thread.sleep(500);
                }
            }catch(Exception ex){
            }
        }
    }

    public boolean checkBeforeRun(){
        if((int)LicenseFlags.resourceCheck!=50)
            return false;

        //check if or not there is test task.
        SettingNode rootNode=(SettingNode)LicenseChecker.currentShell.taskTree.root.getNextNode();
        if(rootNode==null){
            JOptionPane.showConfirmDialog(
                LicenseChecker.currentShell
                , Resources.bundle.getString("notask")
                ,"Warnnig"
                ,JOptionPane.DEFAULT_OPTION
                );
            return false;
        }

        StringBuffer err=new StringBuffer(80);
        SettingNode modelNode;
        // Problems on models and agents are numbered from 1; monitor and media problems are added
        // without numbers.
        int errCnt=1;

        modelNode=rootNode;
        while(modelNode!=null){
            // Every visited node has its checked cleared before it is checked, and is flagged again
            // if a problem is found.
            modelNode.checked=false;

            if(modelNode.data==null){
                if(modelNode.getChildCount()==0){
                    err.append(errCnt++);
                    err.append(". ");
                    err.append(Resources.message("noagent"
                        ,(String)modelNode.getUserObject()));
                    err.append("\r\n");
                    modelNode.checked=true;

                    // A flagged model jumps to its next sibling, so its agents are not checked.
                    modelNode=(SettingNode)modelNode.getNextSibling();
                    continue;
                }else if(modelNode.info.filePath==null
                    ||(modelNode.info.enabled==true
                        &&modelNode.stats==null
                    )
                ){
                    err.append(errCnt++);
                    err.append(". ");
                    err.append(Resources.message("taskerror"
                        ,(String)modelNode.getUserObject()));
                    err.append("\r\n");
                    modelNode.checked=true;

                    modelNode=(SettingNode)modelNode.getNextSibling();
                    continue;

                }else{
                    File inputFile;
                    CounterSpec paramTmp;
                    int maxCount=modelNode.info.rows.size();
                    boolean finishOne=false;
                    // Only the first missing input file is reported for each model.
                    for(int i=0;i<maxCount;i++){
                        paramTmp=modelNode.info.rows.get(i);
                        if(paramTmp.name!=null
                            &&paramTmp.name.trim().length()!=0
                        ){
                            inputFile=new File(paramTmp.name.trim());
                            if(!inputFile.exists()){
                                err.append(errCnt++);
                                err.append(". ");
                                err.append(inputFile.getName());
                                err.append("not exist\r\n");
                                finishOne=true;

                                break;
                            }
                        }
                    }
                    if(finishOne){
                        modelNode.checked=true;

                        modelNode=(SettingNode)modelNode.getNextSibling();
                        continue;
                    }
                }
            }else if(modelNode.data.isConnected()==false){
                err.append(errCnt++);
                err.append(". ");
                err.append(Resources.message("agentdisconnect"
                    ,(String)modelNode.getUserObject()));
                err.append("\r\n");

                modelNode.checked=true;
            }else if(
                ((SettingNode)modelNode.getParent()).info.enabled==false
                &&modelNode.stats==null
            ){
                err.append(errCnt++);
                err.append(". ");
                err.append(Resources.message("nomodel"
                    ,(String)modelNode.getUserObject()));
                err.append("\r\n");

                modelNode.checked=true;
            }else if(ControlToolBar.sourceIpMode>0){
                if(modelNode.data.entryCount==0){
                    err.append(errCnt++);
                    err.append(". ");
                    err.append(Resources.message("noiplist"
                        ,(String)modelNode.getUserObject()));
                    err.append("\r\n");
                    modelNode.checked=true;
                }
            }
            // getNextNode walks down into agents, unlike the sibling jumps used for flagged
            // models.
            modelNode=(SettingNode)modelNode.getNextNode();
        }

        if( LicenseChecker.currentShell.monitorList.listItems!=null
            &&LicenseChecker.currentShell.monitorList.listItems.size()>0){
            int monitorCount=LicenseChecker.currentShell.monitorList.listItems.size();
            for(int i=0;i<monitorCount;i++){
                MonitorHostNode monitorNode=(MonitorHostNode)LicenseChecker.currentShell.monitorList.listItems.get(i);
                if(!monitorNode.connection.isConnected()){
                    err.append(
                        Resources.message("monitoragentdisconnect"
                            ,(String)monitorNode.getUserObject())
                        );
                    err.append("\r\n");
                }
            }
        }

        if( LicenseChecker.currentShell.monitorList.otherItems!=null
            &&LicenseChecker.currentShell.monitorList.otherItems.size()>0){
            int mediaCount=LicenseChecker.currentShell.monitorList.otherItems.size();
            for(int i=0;i<mediaCount;i++){
                StatsNode mediaNode=(StatsNode)LicenseChecker.currentShell.monitorList.otherItems.get(i);
                if(!mediaNode.summary.isConnected()){
                    err.append(
                        Resources.message("mediaagentdisconnect"
                            ,(String)mediaNode.getUserObject())
                        );
                    err.append("\r\n");
                }
            }
        }

        // Any problem lets the user choose whether to run anyway; with no problems the run goes
        // ahead without asking.
        if(err.length()>0){
            err.append(Resources.bundle.getString("stillrun"));
            return confirm(err.toString());
        }
        return true;
    }


    public boolean confirm(String message){
        int check=JOptionPane.showConfirmDialog(
                    LicenseChecker.currentShell
                    , message
                    ,"Warnnig"
                    ,JOptionPane.OK_CANCEL_OPTION
                    );

        if(check==JOptionPane.OK_OPTION){
            return true;
        }else{
            return false;
        }
    }

    /**
     * The shared collections are cleared before the models are merged again, so results from an
     * earlier run are not carried over.
     */
    public void mergeForRun(){
        ScriptMerger.mergedScriptsByFile.clear();
        MonitorState.sizes.clear();
        MonitorState.labelCache.clear();
        MonitorState.values.clear();
        if(!(ControllerTaskTableModel.extraRows==null)){
            ControllerTaskTableModel.extraRows.clear();
        }

        try{
            SettingNode modelNode=(SettingNode)LicenseChecker.currentShell.taskTree.root.getNextNode();
            ScriptMerger modelObj;
            while(modelNode!=null){
                modelObj=new ScriptMerger(modelNode);
                modelObj.mergeScript();
                modelNode=(SettingNode)modelNode.getNextSibling();
            }
        }catch(Exception ex){
            AnalysisLog.error("","public void doMergeForRun():"+ex.getMessage(),ex);
        }
    }

    public void justRunInit(SettingNode rootNode){
        try{
            String cmd;
            boolean hasInit=false;
            boolean hasEnd=false;

            // Only an "init" line sets hasInit; "end" counts only after "init", and the search
            // stops there.
            for(int i=0;i<rootNode.info.names.size();i++){
                cmd=((String)rootNode.info.names.get(i)).trim();
                if(cmd.equalsIgnoreCase("init")){
                    hasInit=true;
                }else if(hasInit==true
                    &&cmd.equalsIgnoreCase("end")){
                    hasEnd=true;
                    break;
                }
            }
            if(hasInit==false){
                return;
            }

            AnalysisLog.error("","justRunInit start");

            AgentLink modelAgent=null;
            // countA is set to 2 before the agent search, so it stays 2 even when no agent is found.
            rootNode.stats.countA=2;
            SettingNode firstAgent=(SettingNode)rootNode.getNextNode();
            // The first agent of this model whose checked is false gets the init data.
            while(firstAgent!=null&&firstAgent.data!=null){
                if(firstAgent.checked==false){
                    modelAgent=firstAgent.data;
                    break;
                }else{
                    firstAgent=(SettingNode)firstAgent.getNextNode();
                }
            }
            if(modelAgent==null){
                LogWriter.addMessage(
                        LicenseChecker.currentShell.logModel
                        , 0
                        , "not agent for init");
                return;
            }
            File collector=new File(rootNode.info.filePath);

            FileInputStream fis=new FileInputStream(collector);

            // The first two bytes give how many bytes to skip; the rest of the file is loaded
            // after a 5-byte prefix.
            byte[] srcByte=new byte[2];
            fis.read(srcByte);
            fis.skip(ByteFileUtil.getValue(srcByte,0,2));

            // For example, 100 bytes left after the skip give a 105-byte array with the file data
            // from index 5.
            int fileLens=fis.available();
            byte[] fileData=new byte[fileLens+5];
            fis.read(fileData,5,fileLens);
            fis.close();

            // Byte 4 is 0xcf when PortListener.attempts is 1 or WebDetailDialog.savedPrintLog is set, otherwise 0xce; bytes
            // 0 to 3 are filled from fileLens.
            if(PortListener.attempts==1||WebDetailDialog.savedPrintLog)
                fileData[4]=(byte)0xcf;
            else
                fileData[4]=(byte)0xce;
            ByteFileUtil.putValue(fileLens,4,fileData,0);

            modelAgent.sendWithRetry(fileData);
            LicenseChecker.selectedAgent=modelAgent;

            byte primData[]=null;

            // Polls without a pause for up to 600000 ms (10 minutes), and ends early if the run
            // stops or the agent's socket becomes null. The poll runs on its own thread while the
            // event thread keeps dispatching, so the stop button can clear debugMode meanwhile.
            final long maxSleepMs=System.currentTimeMillis()+600000L;
            final AgentLink initAgent=modelAgent;
            final byte reply[][]=new byte[1][];
            final SecondaryLoop waitLoop=Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
            String dataTmp;
            int pos;
            new Thread(){
                public void run(){
                    while(true){
                        if(System.currentTimeMillis()>=maxSleepMs
                            ||LicenseChecker.debugMode==false
                            ||initAgent.socket==null){
                           break;
                        }

                        reply[0]=initAgent.readFrame();
                        if(reply[0]!=null){
                            break;
                        }
                    }
                    waitLoop.exit();
                }
            }.start();
            waitLoop.enter();
            primData=reply[0];
            // A reply that is missing or no more than two bytes long leaves extraData null and logs "no
            // parameters by init".
            if(primData==null||primData.length<=2){
                LogWriter.addMessage(
                    LicenseChecker.currentShell.logModel
                    , 2
                    , "no parameters by init");
            }else{
                dataTmp=new String(primData);
                pos=dataTmp.indexOf("````");
                // Only text before a "````" marker at index 1 or later is kept as the parameters;
                // the full reply, with a separator in place of the marker, is logged.
                if(pos>0){
                    String head=dataTmp.substring(0,pos);
                    primData=head.getBytes();
                    dataTmp=head+"\n\n-------------------\r\n"
                       +dataTmp.substring(pos+4);
                    // A head shorter than two bytes is dropped, so extraData becomes null.
                    if(primData.length<2){
                        primData=null;
                    }
                }
                LicenseChecker.extraData=primData;
                LogWriter.addMessage(
                    LicenseChecker.currentShell.logModel
                    , 2
                    , "init parameters: "+dataTmp);
            }
        }catch(Exception ex){
           AnalysisLog.error("","public void justRunInit():"+ex.getMessage(),ex);
        }

        AnalysisLog.error("","justRunInit finish");
    }

}
