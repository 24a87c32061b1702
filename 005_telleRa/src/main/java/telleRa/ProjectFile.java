/*
 * Turns the controller's global settings, agent list, task tree, monitor nodes and media nodes
 * into text lines, encrypts the text and writes it to filePath; on load it decrypts that text and
 * rebuilds the same objects. Each write* method appends one section to a shared StringBuilder, and
 * the matching read* method parses one line of that section, so the field order in a writer must
 * match its reader exactly. Fields are separated by backticks, percent signs or commas. A blank
 * string is written as a single space because StringTokenizer skips empty tokens, and nullIfBlank
 * or blankToEmpty turns it back on load. Reading agents, monitors and medias starts background
 * threads that connect and reload tree nodes, and lock coordinates the agent threads with the task
 * instances created during the same load.
 */
package telleRa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.tree.TreePath;

/**
 * Saves or loads the project as one text file; run() does one or the other on the calling thread,
 * chosen by loadMode. Sections follow in a fixed order (global, agents, tasks, monitors, medias,
 * then whatever ThresholdStore.appendThresholds appends), and load reads them back in that same order.
 */
public class ProjectFile implements Runnable{
    /**
     * Guards the step in readTaskInstance that creates an instance, registers it in
     * ControllerGlobals.taskNodes and inserts it into the tree, against the lookup done by the
     * connection threads that readAgent starts. A thread therefore finds either no node for its
     * agent or one already inserted.
     */
    Object lock=new Object();

    /**
     * Static, so all instances share it: the constructor sets it in save mode and clears it in
     * load mode, and save() clears it when it finishes.
     */
    public static boolean loading = false;
    ControllerTaskTree tree = null;

    public String filePath = null;
    public boolean loadMode = true;
    /**
     * Holds the count from the "tasks:N" header during load and drops by one for each task= line;
     * readTask reads it, but both of its branches do the same thing.
     */
    public int taskCount = 0;

    /**
     * All UI work happens at construction, before run(). Load mode calls resetTasks(true) first,
     * so loaded tasks go into a reset tree. Both modes mark the project unmodified and refresh the
     * title.
     */
    public ProjectFile(String filePath,boolean loadMode){
        this.filePath = filePath;
        this.loadMode = loadMode;

        tree = ControllerGlobals.frame.taskTree;
        if(!loadMode){
            ControllerGlobals.frame.requestFocus();
            loading = true;
        }else{
            loading = false;
            ControllerGlobals.frame.resetTasks(true);
        }
        ControllerGlobals.frame.updateTitle(false,false);
        ControllerGlobals.modified = false;
    }

    public void run(){
        if(loadMode)
            this.load();
        else save();
    }

    /**
     * Writes all global values on one line of backtick-terminated fields; readGlobal reads the
     * same eight fields in this order, so a new field must go in at the same position in both
     * methods.
     */
    public void writeGlobal(StringBuilder sb){
        sb.append("global:\r\n");
        writeInt(ControllerToolBar.sourceIpMode,sb);
        writeInt(ControllerToolBar.statisticsLevel, sb);
        writeInt(PortServerThread.counter, sb);
        writeBoolean(DnsDialog.dnsEnabled, sb);
        writeString(DnsDialog.dnsServerIp, sb);
        writeString(DnsDialog.dnsServerPort, sb);
        writeBoolean(DnsDialog.dnsOverTcp,sb);
        writeInt(DnsDialog.dnsTypeIndex,sb);
        sb.append("\r\n");
    }

    /**
     * A line's position in this section is the agent's index in ControllerGlobals.agents, which writeTasks stores in
     * place of the agent.
     */
    public void writeAgents(StringBuilder sb){
        sb.append("agents:\r\n");
        int count = ControllerGlobals.agents.size();
        for(int i=0;i<count;i++){
            AgentConnection agent = ControllerGlobals.agents.get(i);
            // Name, host and port, with each blank value written as a space; readAgent reads them
            // back in this order, and the name is not passed through nullIfBlank there.
            writeString(agent.agentName,sb);
            writeString(agent.host,sb);
            writeString(agent.port,sb);
            sb.append("\r\n");
        }
        sb.append("\r\n");
    }
    /**
     * Every field ends with a backtick. An empty or null string becomes a single space, because
     * StringTokenizer treats "``" as one delimiter and every later field would shift; for example,
     * null gives " `", which nullIfBlank reads back as null.
     */
    public void writeString(String value,StringBuilder sb){
        if(value==null || value.length()==0)
            sb.append(" ");
        else
            sb.append(value);
        sb.append("`");
    }
    public void writeInt(int value,StringBuilder sb){
        sb.append(value);
        sb.append("`");
    }


    /**
     * Appends "true" or "false", which Boolean.valueOf reads back; any other text would read as
     * false.
     */
    public void writeBoolean(boolean value,StringBuilder sb){
        sb.append(value);
        sb.append("`");
    }

    /**
     * Eighteen fields; readCounters takes exactly these, in this order, from the caller's
     * tokenizer, so counters can follow other fields on the same line.
     */
    public void writeCounters(RunConfig counter,StringBuilder sb){
        writeInt(counter.isCaps,sb);
        writeInt(counter.modelType,sb);
        writeString(counter.totalUsers,sb);
        writeString(counter.caps,sb);
        writeString(counter.limit,sb);
        writeString(counter.keepTime,sb);
        writeString(counter.step,sb);
        writeInt(counter.chooseType,sb);
        writeInt(counter.startIndex,sb);
        writeString(counter.startUser,sb);
        writeString(counter.startTime,sb);
        writeInt(counter.stopIndex,sb);
        writeString(counter.stopUser,sb);
        writeString(counter.stopPercent,sb);
        writeString(counter.stopTime,sb);
        writeString(counter.onlineTime,sb);
        writeInt(counter.onlineIndex,sb);
        writeString(counter.loopTimes,sb);
    }

    /**
     * Twenty-three fields, read back by readSettings in this order. They form the fourth %-part of
     * an instance line, so a percent sign in any value would split that part.
     */
    public void writeSettings(SettingsState setting,StringBuilder sb){
        writeInt(setting.id,sb);
        writeString(setting.name,sb);
        writeString(setting.title,sb);
        writeBoolean(setting.enabled,sb);
        writeBoolean(setting.visible,sb);
        writeString(setting.label,sb);
        writeString(setting.caption,sb);
        writeBoolean(setting.selected,sb);
        writeBoolean(setting.active,sb);
        writeString(setting.description,sb);
        writeString(setting.summary,sb);
        writeBoolean(setting.checked,sb);
        writeString(setting.tooltip,sb);
        writeString(setting.hint,sb);
        writeBoolean(setting.locked,sb);
        writeString(setting.url,sb);
        writeString(setting.path,sb);
        writeString(setting.pattern,sb);
        writeString(setting.content,sb);
        writeInt(setting.count,sb);
        writeString(setting.extra,sb);
        writeString(setting.note,sb);
        writeString(setting.remark,sb);
    }

    public void writeTasks(StringBuilder sb){
        // The header carries the number of root children, which is the task count; load stores it
        // in taskCount.
        sb.append("tasks:");
        int count = tree.rootNode.getChildCount();
        sb.append(count);
        sb.append("\r\n");
        if(count>0){
            // getNextNode walks the tree depth-first in preorder, so each task line is followed
            // directly by its own instance lines. Load relies on this to attach each instance line
            // to the most recent task= line.
            TaskNode task = (TaskNode)tree.rootNode.getNextNode();
            while(task!=null){
                // A node without an agent is a task. Its line holds the title, enabled flag and
                // script path, plus counters only when the script is enabled and a runConfig
                // exists; readTask reads counters whenever tokens remain.
                if(task.agent == null){
                    sb.append("task=");
                    writeString(task.script.title,sb);
                    writeBoolean(task.script.enabled,sb);
                    writeString(task.script.scriptPath,sb);
                    if(task.script.enabled){
                        if(task.runConfig !=null)
                            writeCounters(task.runConfig,sb);
                    }
                }else{
                    AgentConnection agent = task.agent;
                    int idx = ControllerGlobals.agents.indexOf(agent);
                    // An agent no longer in ControllerGlobals.agents leaves only an empty line, which load skips.
                    if(idx>=0){
                        // Instance line: five %-separated parts (agent index, tag, body, settings,
                        // counters). An empty part is written as a space, since StringTokenizer
                        // would collapse "%%".
                        sb.append(idx);
                        sb.append("%");
                        if(task.agent.tag==null || task.agent.tag.length()==0) {
                            sb.append(" ");
                            sb.append("%");
                        } else{
                            sb.append(task.agent.tag);
                            sb.append("%");
                        }
                        // Body holds one "a-b`" entry per non-null pair in entries, written only when
                        // both sourceIpMode and the agent's entryCount are positive.
                        if(ControllerToolBar.sourceIpMode>0 && task.agent.entryCount>0){
                            for(int i=0;i< task.agent.entryCount;i++){
                                String assigns[] = task.agent.entries.get(i);
                                if(assigns!=null){
                                    sb.append(assigns[0]);
                                    sb.append("-");
                                    sb.append(assigns[1]);
                                    sb.append("`");
                                }
                            }
                        }else
                            sb.append(" ");
                        sb.append("%");
                        if(task.settings!=null) {
                            writeSettings(task.settings, sb);
                        } else
                            sb.append(" ");
                        sb.append("%");
                        // Counters go on an instance only when its parent task's script is
                        // disabled; with an enabled script they live on the task line instead, and
                        // the instance's counter part is a space.
                        TaskNode task2 = (TaskNode)task.getParent();
                        if(!task2.script.enabled && task.runConfig != null) {
                            writeCounters(task.runConfig, sb);
                        } else
                            sb.append(" ");
                    }
                }
                // Every tree node ends its own line, including instances skipped above.
                sb.append("\r\n");
                task = (TaskNode)task.getNextNode();
            }
        }
        // A closing blank line is harmless, since load skips empty lines and stops at "monitors:".
        sb.append("\r\n");
    }

    public void writeMonitors(StringBuilder sb){
        sb.append("monitors:\r\n");
        // Monitors come from monitorList.extraNodes, which readMonitor fills again through
        // addExtraNode.
        Vector monitors = ControllerGlobals.frame.monitorList.extraNodes;
        // With no monitors, the section is only its header with no blank line after it; load still
        // stops at the "medias:" line that follows.
        if(monitors==null || monitors.size()==0) {
            return;
        }
        int count = monitors.size();
        for(int i=0;i<count;i++){
            MonitorAgentNode monitor = (MonitorAgentNode)monitors.get(i);
            // The line is "monitor=" followed by the agent name, host, port and the node's user
            // object, separated by commas; readMonitor strips the eight-character prefix from the
            // first token.
            sb.append("monitor=");
            sb.append(monitor.connection.agentName);
            sb.append(",");
            sb.append(monitor.connection.host);
            sb.append(",");
            sb.append(monitor.connection.port);
            sb.append(",");
            sb.append(monitor.getUserObject());
            sb.append("\r\n");
            // Child lines follow their monitor directly, which lets load attach each one to the
            // latest monitor= line.
            writeMonitorChildren(monitor,sb);
        }
        sb.append("\r\n");
    }

    public void writeMedias(StringBuilder sb){
        sb.append("medias:\r\n");
        // Medias come from monitorList.otherNodes, which readMedia fills again through
        // addOtherNode.
        Vector medias = ControllerGlobals.frame.monitorList.otherNodes;
        if(medias==null || medias.size()==0)
            return;
        int count = medias.size();
        for(int i=0;i<count;i++){
            MediaStatsNode media = (MediaStatsNode)medias.get(i);
            sb.append("media=");
            sb.append(media.view.agentName);
            sb.append(",");
            sb.append(media.view.host);
            sb.append(",");
            sb.append(media.view.port);
            sb.append(",");
            sb.append(media.view.tag==null?" ":media.view.tag);
            sb.append(",");
            String s = (String)media.getUserObject();
            // Commas in the user object become backticks so they do not split this comma-separated
            // line; readMedia turns them back.
            sb.append(s.replaceAll(",","`"));

            // The settings follow in a fixed, non-numeric order that readMedia repeats field by
            // field. Empty strings are written as a space and come back as "" through
            // blankToEmpty, not as null.
            sb.append(",");
            sb.append(media.settings.intSetting28);
            sb.append(",");
            sb.append(media.settings.boolSetting27);
            sb.append(",");
            sb.append(media.settings.stringSetting26.length()==0?" ":media.settings.stringSetting26);
            sb.append(",");
            sb.append(media.settings.boolSetting25);
            sb.append(",");
            sb.append(media.settings.stringSetting24.length()==0?" ":media.settings.stringSetting24);
            sb.append(",");
            sb.append(media.settings.boolSetting21);
            sb.append(",");
            sb.append(media.settings.stringSetting20.length()==0?" ":media.settings.stringSetting20);
            sb.append(",");
            sb.append(media.settings.boolSetting23);
            sb.append(",");
            sb.append(media.settings.stringSetting22.length()==0?" ":media.settings.stringSetting22);
            sb.append(",");
            sb.append(media.settings.boolSetting19);
            sb.append(",");
            sb.append(media.settings.stringSetting18.length()==0?" ":media.settings.stringSetting18);
            sb.append(",");
            sb.append(media.settings.boolSetting17);
            sb.append(",");
            sb.append(media.settings.stringSetting16.length()==0?" ":media.settings.stringSetting16);
            sb.append(",");
            sb.append(media.settings.intSetting15);
            sb.append(",");
            sb.append(media.settings.boolSetting14);
            sb.append(",");
            sb.append(media.settings.stringSetting13.length()==0?" ":media.settings.stringSetting13);
            sb.append(",");
            sb.append(media.settings.boolSetting12);
            sb.append(",");
            sb.append(media.settings.stringSetting11.length()==0?" ":media.settings.stringSetting11);
            sb.append(",");
            sb.append(media.settings.stringSetting10.length()==0?" ":media.settings.stringSetting10);
            sb.append(",");
            sb.append(media.settings.stringSetting7.length()==0?" ":media.settings.stringSetting7);
            sb.append(",");
            sb.append(media.settings.stringSetting8.length()==0?" ":media.settings.stringSetting8);
            sb.append(",");
            sb.append(media.settings.intSetting9);
            sb.append(",");
            sb.append(media.settings.intSetting6);
            sb.append(",");
            sb.append(media.settings.intSetting5);
            sb.append(",");
            sb.append(media.settings.stringSetting4.length()==0?" ":media.settings.stringSetting4);
            sb.append(",");
            sb.append(media.settings.stringSetting3.length()==0?" ":media.settings.stringSetting3);
            sb.append(",");
            sb.append(media.settings.stringSetting2.length()==0?" ":media.settings.stringSetting2);
            sb.append(",");
            sb.append(media.settings.boolSetting1);

            sb.append("\r\n");
        }
        sb.append("\r\n");
    }


    /**
     * Writes one line per child, walking siblings from the first child. The first field is the
     * child's path, which readMonitorChild passes to ItemNode as the name. It is followed by the
     * parent item's type, description, host name and path, and then the user object.
     */
    public void writeMonitorChildren(MonitorAgentNode monitor,StringBuilder sb) {
        if( monitor.getChildCount() == 0)
            return;
        ItemNode child = (ItemNode) monitor.getChildAt(0);
        while(child!=null){
            sb.append(child.path);
            sb.append(",");
            sb.append(child.parentItem.type);
            sb.append(",");
            sb.append(child.parentItem.description);
            sb.append(",");
            sb.append(child.parentItem.hostName);
            sb.append(",");
            sb.append(child.parentItem.path);
            sb.append(",");
            sb.append(child.getUserObject());
            sb.append("\r\n");
            child = (ItemNode)child.getNextSibling();
        }
    }

    /**
     * Builds the whole text in memory first, so the file is opened only after every section has
     * been written; an exception while building skips the write and is only logged.
     */
    public synchronized void save(){
        try{
            StringBuilder sb = new StringBuilder(1000);

            writeGlobal(sb);
            writeAgents(sb);
            writeTasks(sb);
            writeMonitors(sb);
            writeMedias(sb);
            ThresholdStore.appendThresholds(sb);

            try {
                FileOutputStream fos = new FileOutputStream(filePath);
                // The UTF-8 bytes pass through CryptoUtil.encrypt; readFile calls
                // CryptoUtil.decrypt with the same two arguments, so both calls must change
                // together.
                byte szData[] =  CryptoUtil.encrypt(( sb.toString()).getBytes("utf-8"),(new String(AnalysisLog.keyBytes)), ByteFileUtil.salt);
                fos.write( szData );
                fos.flush();
                fos.close();
            } catch (IOException e) {
                // A failed write sets modified back to true, undoing the constructor's reset, so
                // the project still counts as unsaved.
                ControllerGlobals.modified = true;
                AnalysisLog.error(getTag(), "",e);
            }
        }catch(Exception e){
            AnalysisLog.error(getTag(), "",e);
        }
        // Runs whether or not the save succeeded, ending the state the constructor set in save
        // mode.
        loading = false;
    }

    /**
     * Reverses writeString's blank handling: a token of only whitespace means the value was null
     * or empty when written. The argument must not be null, since trim() is called on it.
     */
    public String nullIfBlank(String value){
        if(value.trim().length()==0)
            return null;
        else
            return value;
    }

    /**
     * Like nullIfBlank but maps blanks to "", which keeps media string settings non-null for
     * writeMedias, where length() is called on them; the test flag is not used.
     */
    public String blankToEmpty(String value,boolean test){
        if(value.trim().length()==0)
            return "";
        else
            return value;
    }



    /**
     * Parses the single global line; Integer.valueOf throws on a malformed field, and load's catch
     * then ends the whole load.
     */
    public void readGlobal(String item){
        StringTokenizer st = new StringTokenizer(item,"`");
        ControllerGlobals.frame.toolBar.setSourceIpMode(Integer.valueOf(st.nextToken()));
        ControllerGlobals.frame.toolBar.setStatisticsLevel( Integer.valueOf(st.nextToken()));
        PortServerThread.counter = Integer.valueOf(st.nextToken());
        DnsDialog.dnsEnabled = Boolean.valueOf(st.nextToken());
        DnsDialog.dnsServerIp = nullIfBlank(st.nextToken());
        DnsDialog.dnsServerPort = nullIfBlank(st.nextToken());
        DnsDialog.dnsOverTcp = Boolean.valueOf(st.nextToken());
        DnsDialog.dnsTypeIndex = Integer.valueOf(st.nextToken());
    }

    /**
     * Called for each non-empty line between "agents:" and "tasks:".
     */
    public void readAgent(String item){
        StringTokenizer st = new StringTokenizer(item,"`");
        // Agents are added in file order, so a position in ControllerGlobals.agents matches the index stored on
        // instance lines.
        final AgentConnection agent = new AgentConnection();
        agent.agentName=st.nextToken();
        agent.host=nullIfBlank(st.nextToken());
        agent.port = nullIfBlank(st.nextToken());
        ControllerGlobals.agents.add(agent);

        // agent.ensureConnected runs off the loading thread. Afterwards the instance node is reloaded under
        // lock, if readTaskInstance has created it by then; reload errors are ignored.
        new Thread() {
            public void run() {
                agent.ensureConnected(false);

                synchronized(lock){
                    TaskNode task = ControllerGlobals.taskNodes.get(agent.agentName);
                    if (task != null) {
                        try {
                            tree.treeModel
                                    .reload(task);
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }.start();

    }
    /**
     * Takes the caller's tokenizer, so counters can be read after other fields on a task line or
     * on their own from an instance's counter part; the integer fields throw on a blank token.
     */
    public void readCounters(RunConfig counter,StringTokenizer st){
        counter.isCaps=Integer.valueOf(st.nextToken());
        counter.modelType = Integer.valueOf(st.nextToken());
        counter.totalUsers = nullIfBlank(st.nextToken());
        counter.caps = nullIfBlank(st.nextToken());
        counter.limit = nullIfBlank(st.nextToken());
        counter.keepTime = nullIfBlank(st.nextToken());
        counter.step = nullIfBlank(st.nextToken());
        counter.chooseType = Integer.valueOf(st.nextToken());
        counter.startIndex = Integer.valueOf(st.nextToken());
        counter.startUser = nullIfBlank(st.nextToken());
        counter.startTime = nullIfBlank(st.nextToken());
        counter.stopIndex = Integer.valueOf(st.nextToken());
        counter.stopUser = nullIfBlank(st.nextToken());
        counter.stopPercent= nullIfBlank(st.nextToken());
        counter.stopTime = nullIfBlank(st.nextToken());
        counter.onlineTime = nullIfBlank(st.nextToken());
        counter.onlineIndex = Integer.valueOf(st.nextToken());
        counter.loopTimes = nullIfBlank(st.nextToken());
    }
    public TaskNode readTask(String item){
        StringTokenizer st = new StringTokenizer(item,"`");

        // The first token is "task=" followed by the title, so substring(5) removes the prefix; a
        // title written as a blank space comes back as " ".
        String taskName = st.nextToken().substring(5);
        TaskNode task = new TaskNode(taskName);
        // Each task is appended as the last root child, so tasks keep their file order.
        tree.treeModel.insertNodeInto(task, tree.rootNode, tree.rootNode.getChildCount());
        task.script=new ScriptLoader();
        task.script.title = taskName;
        task.script.enabled = Boolean.valueOf(st.nextToken());
        if(taskCount ==0) {
            task.script.setPath(nullIfBlank(st.nextToken()));
        } else{
            task.script.setPath(nullIfBlank(st.nextToken()));
        }
        // Counters are present only if the writer saw an enabled script with a runConfig.
        if(st.hasMoreElements()) {
            task.runConfig = new RunConfig();
            readCounters(task.runConfig,st);
        }
        return task;
    }

    /**
     * A blank body, written as a single space, leaves the entries untouched.
     */
    public void readTaskBody(TaskNode instance,String body){
        if(body.trim().length()==0)
            return;
        // A non-blank body replaces the agent's entries with a new list, which
        // TaskBodyParser.parseRanges fills from the "a-b`" entries written by writeTasks.
        instance.agent.entries = new ArrayList<String[]>();
        TaskBodyParser.parseRanges(body, instance.agent.entries);
        TaskBodyParser.finishRanges(instance);
    }

    /**
     * Reads the fourth %-part of an instance line, in writeSettings order.
     */
    public void readSettings(SettingsState settings,String item){
        StringTokenizer st = new StringTokenizer(item,"`");
        settings.id = Integer.valueOf(st.nextToken());
        settings.name = nullIfBlank(st.nextToken());
        settings.title = nullIfBlank(st.nextToken());
        settings.enabled = Boolean.valueOf(st.nextToken());
        settings.visible = Boolean.valueOf(st.nextToken());
        settings.label = nullIfBlank(st.nextToken());
        settings.caption = nullIfBlank(st.nextToken());
        settings.selected = Boolean.valueOf(st.nextToken());
        settings.active = Boolean.valueOf(st.nextToken());
        settings.description = nullIfBlank(st.nextToken());
        settings.summary = nullIfBlank(st.nextToken());
        settings.checked = Boolean.valueOf(st.nextToken());
        settings.tooltip = nullIfBlank(st.nextToken());
        settings.hint = nullIfBlank(st.nextToken());
        settings.locked = Boolean.valueOf(st.nextToken());
        settings.url = nullIfBlank(st.nextToken());
        settings.path = nullIfBlank(st.nextToken());
        settings.pattern = nullIfBlank(st.nextToken());
        settings.content = nullIfBlank(st.nextToken());
        settings.count = Integer.valueOf(st.nextToken());
        settings.extra = nullIfBlank(st.nextToken());
        // The last two fields are optional; a line ending after extra leaves them unchanged.
        try{
            settings.note = nullIfBlank(st.nextToken());
            settings.remark = nullIfBlank(st.nextToken());
        }catch (Exception e){

        }
    }

    public void readTaskInstance(String item,TaskNode task){
        // Splits the instance line into its five %-parts: agent index, tag, body, settings and
        // counters.
        StringTokenizer st = new StringTokenizer(item,"%");
        TaskNode instance = null;
        // The index refers to ControllerGlobals.agents as filled by readAgent earlier in this same load.
        int idx = Integer.valueOf(st.nextToken());
        AgentConnection agent = ControllerGlobals.agents.get(idx);
        if(agent!=null){
            agent.flag = true;
            // The node is registered under the agent's name, the key the readAgent thread uses to
            // find the node it reloads.
            synchronized(lock){
                instance = new TaskNode(agent);
                ControllerGlobals.taskNodes.put(agent.agentName,
                        instance);
                tree.treeModel.insertNodeInto(instance, task, task.getChildCount());
            }
        }
        // The tag part is a space when the agent had no tag, so it comes back as null.
        instance.agent.tag = nullIfBlank(st.nextToken());
        readTaskBody(instance, st.nextToken());
        String settings = nullIfBlank(st.nextToken());
        if(settings!=null){
            instance.settings = new SettingsState();
            readSettings(instance.settings,settings);
        }
        // The counter part is a space unless the parent task's script was disabled, so counters
        // are read only in that case.
        String counterText = nullIfBlank(st.nextToken());
        if(counterText!=null){
            instance.runConfig = new RunConfig();
            StringTokenizer st2 = new StringTokenizer(counterText,"`");
            readCounters(instance.runConfig,st2);
        }
    }

    /**
     * Each monitor line adds a new AgentConnection to ControllerGlobals.monitorAgents, kept apart
     * from ControllerGlobals.agents, and adds a node to monitorList.
     */
    public MonitorAgentNode readMonitor(String text){
        StringTokenizer st = new StringTokenizer(text,",");
        final AgentConnection agent = new AgentConnection();
        agent.agentName=st.nextToken().substring(8);
        agent.host=nullIfBlank(st.nextToken());
        agent.port=nullIfBlank(st.nextToken());
        ControllerGlobals.monitorAgents.add(agent);

        final MonitorAgentNode monitor = new MonitorAgentNode(nullIfBlank(st.nextToken()),ControllerGlobals.frame.monitorList);
        monitor.connection=agent;
        ControllerGlobals.frame.monitorList.addExtraNode(monitor, true);
        // Reload failures are ignored; monitor.fetchInBackground runs after the reload attempt either way.
        new Thread() {
            public void run() {
                agent.ensureConnected(false);
                try {
                    ControllerGlobals.frame.monitorList
                            .treeModel.reload(monitor);
                } catch (Exception ex) {
                }
                monitor.fetchInBackground();
            }
        }.start();

        return monitor;
    }

    /**
     * monitor is the node from the latest monitor= line. The new child is inserted as its last
     * child, then registered in childMap under mc.id.
     */
    public void readMonitorChild(String text,MonitorAgentNode monitor){
        StringTokenizer st = new StringTokenizer(text,",");
        String name = st.nextToken();
        MonitorTarget report = new MonitorTarget();
        report.type = Integer.valueOf(st.nextToken());
        report.description = st.nextToken();
        report.hostName = st.nextToken();
        report.path = st.nextToken();
        ItemNode mc = new ItemNode(st.nextToken(), report, name);
        ControllerGlobals.frame.monitorList.treeModel.insertNodeInto(mc, monitor, monitor.getChildCount());
        monitor.childMap.put(mc.id,mc);
    }

    public void readMedia(String text){
        StringTokenizer st = new StringTokenizer(text,",");
        final AgentConnection agent = new AgentConnection();
        // substring(6) removes the "media=" prefix from the agent name.
        agent.agentName=st.nextToken().substring(6);
        agent.host=nullIfBlank(st.nextToken());
        agent.port=nullIfBlank(st.nextToken());
        agent.tag = nullIfBlank(st.nextToken());
        ControllerGlobals.mediaAgents.add(agent);

        // writeMedias turned the commas in the user object into backticks; they are restored here
        // before the node is built.
        final MediaStatsNode media = new MediaStatsNode(nullIfBlank(st.nextToken().replaceAll("`",",")),ControllerGlobals.frame.monitorList);
        media.view=agent;
        ControllerGlobals.frame.monitorList.addOtherNode(media, true);
        // The node is added to monitorList before its settings are filled; the reads below follow
        // writeMedias field for field.
        media.settings.intSetting28 = Integer.valueOf(st.nextToken());
        media.settings.boolSetting27 = Boolean.valueOf(st.nextToken());
        media.settings.stringSetting26 = blankToEmpty(st.nextToken(),true);
        media.settings.boolSetting25 = Boolean.valueOf(st.nextToken());
        media.settings.stringSetting24 = blankToEmpty(st.nextToken(),true);
        media.settings.boolSetting21 = Boolean.valueOf(st.nextToken());
        media.settings.stringSetting20 = blankToEmpty(st.nextToken(),true);
        media.settings.boolSetting23 = Boolean.valueOf(st.nextToken());
        media.settings.stringSetting22 =  blankToEmpty(st.nextToken(),true);
        media.settings.boolSetting19 = Boolean.valueOf(st.nextToken());
        media.settings.stringSetting18 = blankToEmpty(st.nextToken(),true);
        media.settings.boolSetting17 = Boolean.valueOf(st.nextToken());
        media.settings.stringSetting16 = blankToEmpty(st.nextToken(),true);
        media.settings.intSetting15 = Integer.valueOf(st.nextToken());
        media.settings.boolSetting14 = Boolean.valueOf(st.nextToken());
        media.settings.stringSetting13 = blankToEmpty(st.nextToken(),true);
        media.settings.boolSetting12 = Boolean.valueOf(st.nextToken());
        media.settings.stringSetting11 = blankToEmpty(st.nextToken(),true);
        media.settings.stringSetting10 =  blankToEmpty(st.nextToken(),true);
        media.settings.stringSetting7 =  blankToEmpty(st.nextToken(),true);
        media.settings.stringSetting8 =  blankToEmpty(st.nextToken(),true);
        media.settings.intSetting9 = Integer.valueOf(st.nextToken());
        media.settings.intSetting6 = Integer.valueOf(st.nextToken());
        media.settings.intSetting5 = Integer.valueOf(st.nextToken());
        media.settings.stringSetting4 = blankToEmpty(st.nextToken(),true);
        media.settings.stringSetting3 = blankToEmpty(st.nextToken(),true);
        media.settings.stringSetting2 = blankToEmpty(st.nextToken(),true);
        media.settings.boolSetting1 = Boolean.valueOf(st.nextToken());

        // Connects the media agent off the loading thread and then reloads the node, ignoring
        // reload errors; unlike monitors, no background fetch follows.
        new Thread() {
            public void run() {
                agent.ensureConnected(false);

                try {
                    ControllerGlobals.frame.monitorList
                            .treeModel.reload(media);
                } catch (Exception ex) {
                }
            }
        }.start();
    }


    /**
     * Reads the whole file in one call sized by available(), decrypts it with the key and salt
     * that save uses, and decodes it as UTF-8. Any failure is logged and returns null, and load
     * then returns having read nothing.
     */
    public String readFile(){
        try{
            FileInputStream fis = new FileInputStream(new File(filePath));
            byte[] szData = new byte[fis.available()];
            fis.read(szData);
            fis.close();
            return new String(CryptoUtil.decrypt(szData, (new String(AnalysisLog.keyBytes)),
                    ByteFileUtil.salt),"utf-8");
        }catch(Exception ex){
            AnalysisLog.error(getTag(), "",ex);
        }
        return null;
    }


    /**
     * Reads the decrypted text line by line, with one loop per section, each loop ending at the
     * next section's header. If a header is missing, that loop runs to the end of the text and
     * every later section reads nothing.
     */
    public synchronized void load(){
        try{
            String fileText = readFile();

            if(fileText==null)   return;

            BufferedReader br = new BufferedReader(new StringReader(fileText));
            String item = null;

            //read global
            while((item = br.readLine())!=null) {
                // Lines before "global:" are skipped.
                if(item.startsWith("global:"))
                    break;
            }
            while ((item = br.readLine()) != null) {
                if(item.startsWith("agents:"))
                    break;
                if(item.length()>0)
                    readGlobal(item);
            }
            //read agent
            while ((item = br.readLine()) != null) {
                // The "tasks:N" header ends the agent section and carries the task count;
                // substring(6) drops "tasks:".
                if(item.startsWith("tasks:")) {
                    taskCount = Integer.valueOf(item.substring(6));
                    break;
                }
                if(item.length()>0)
                    readAgent(item);
            }
            //read tasks

            TaskNode task = null;
            // task holds the node from the latest task= line, and each following instance line is
            // attached to it.
            while((item=br.readLine())!=null){
                if(item.startsWith("task=")){
                    taskCount--;
                    task = readTask(item);
                }else if (item.startsWith("monitors:")){
                    break;
                }
                else{
                    if(item.length()>0)
                        readTaskInstance(item,task);
                }
            }
            //read monitors
            MonitorAgentNode monitor = null;
            while ((item = br.readLine()) != null) {
                if(item.startsWith("monitor=")) {
                    monitor = readMonitor(item);
                }else if (item.startsWith("medias:"))
                    break;
                else{
                    if(item.length()>0)
                        readMonitorChild(item,monitor);
                }
            }

            //read media
            while ((item = br.readLine()) != null) {
                // Only media= lines are read; any other line before "threshold:" is ignored.
                if(item.startsWith("media=")) {
                    readMedia(item);
                }else if(item.startsWith("threshold:")){
                    break;
                }
            }

            //read threshold
            while ((item = br.readLine()) != null) {
                if(item.length()>0){
                    // Every non-empty line after "threshold:" goes to ThresholdStore.loadThreshold, the
                    // same class that save() lets append to the text after the medias.
                    ThresholdStore.loadThreshold(item, ControllerGlobals.frame.monitorList);
                }
            }


            // Only when at least one task was loaded does load refresh and expand the tree, select
            // the first row and call monitorList.updateView. The task list is refreshed only when
            // the second main tab is showing.
            if(tree.rootNode.getChildCount()>0){
                tree.updateUI();
                tree.expandRecursively(new TreePath(tree.rootNode));
                tree.setSelectionRow(0);
                ControllerGlobals.taskChanged=true;
                if(ControllerGlobals.frame.mainTabs.getSelectedIndex()==1){
                    ControllerGlobals.frame.refreshTaskList();
                }
                ControllerGlobals.frame.monitorList.updateView(true);
            }

            br.close();
        }catch(Exception e){
            AnalysisLog.error(getTag(), "",e);
        }
    }

    /**
     * Tag passed to every AnalysisLog.error call in this class.
     */
    public String getTag() {
        return "PET298";
    }
}
