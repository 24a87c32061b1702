/*
 * Runs one download thread per agent and saves their progress when they finish. On its own thread,
 * run either reloads a saved list from the "download" file beside listPath or walks the
 * controller's task tree, and starts an AgentDownloadThread for each entry. Every worker gets the
 * shared progress map and this manager. It then polls the synchronized worker counter every 100 ms
 * until it reaches zero. Finally it rewrites the "download" file from the progress entries, using
 * each worker's agent to build the line.
 */
package telleRa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager extends Thread {
    
    /**
     * Shared with every worker thread. Keys match the keys of workers, and entries with a negative
     * value are left out when the file is saved.
     */
    public ConcurrentHashMap<String, Long> progress = new ConcurrentHashMap<String, Long>();
    /**
     * Changed and read only through the synchronized methods below, so worker threads can update
     * it concurrently. run waits for it to return to zero.
     */
    public int activeWorkers = 0;
    /**
     * Running totals, updated only through the synchronized addReceived and addSent.
     */
    public long received = 0L;
    public long sent = 0L;
    public String listPath;
    public boolean fromTree;
    /**
     * Cleared once the wait loop in run sees zero active workers, before the progress file is
     * written.
     */
    public boolean running = true;
    /**
     * Keyed by agent name when loaded from the file, or by the task node's user object when built
     * from the tree. Used when saving and by buildStatusHtml.
     */
    public HashMap<String, AgentDownloadThread> workers = new HashMap<String, AgentDownloadThread>();
    
    public DownloadManager(String listPath, boolean fromTree) {
        this.listPath = listPath;
        this.fromTree = fromTree;
    }
    
    public void run() {
        
        // The same listPath is passed on, so both paths hand it to every worker.
        if(fromTree) {
            scanTree(listPath);
        } else {
            loadDownloads();
        }
        
        try {
            // Busy-waits in 100 ms steps. An exception while sleeping skips the rest of this
            // block, so running stays true.
            while(activeWorkerCount() != 0) {
                Thread.sleep(100);
            }
            running = false;
        } catch(Exception ex) {}
        
        // save downloads
        try {
            File df = new File(listPath);
            // Writes to the same "download" file that loadDownloads reads, in listPath's parent
            // directory. The file is truncated each time, so an empty progress map leaves an empty
            // file.
            FileOutputStream fout = new FileOutputStream(df.getParent()+"/download");
            if(progress.size() > 0) {
                // not empty
                AgentDownloadThread worker;
                for(Map.Entry<String, Long> entry : progress.entrySet()) {
                    if(entry.getValue() >= 0) {
                        // Looks up the worker under the progress entry's key, then builds the
                        // saved line from its agent, index and taskId together with the current
                        // progress value.
                        worker = workers.get(entry.getKey());
                        fout.write(worker.agent.buildKey(entry.getValue(), worker.index, worker.taskId).getBytes("utf-8"));
                        fout.write(new byte[]{});
                    }
                }
            }
            fout.close();
        } catch(Exception ex) {
            AnalysisLog.error(tag(), "public void run():", ex);
        }
    }
    
    /**
     * Restarts downloads from the saved "download" file, one worker per line. If the file does not
     * exist, it returns without starting any worker.
     */
    public void loadDownloads() {
        try {
            File df = new File(listPath);
            File download = new File(df.getParent()+"/download");
            if(!download.exists()) {
                return;
            }
            BufferedReader r = new BufferedReader(new FileReader(download));
            String tmp = null;
            while((tmp = r.readLine()) != null) {
                // Each line holds six backtick-separated fields: progress, index, path, host,
                // port, agent name. For example, "1024`2`logs`hostA`9000`agentA" resumes agentA at
                // progress 1024 with index 2. A short or non-numeric line throws, so reading stops
                // there and the error is logged, while workers already started keep running.
                StringTokenizer st = new StringTokenizer(tmp, "`");
                long progress = Long.valueOf(st.nextToken());
                int index = Integer.valueOf(st.nextToken());
                String path = st.nextToken();
                AgentConnection spec = new AgentConnection();
                spec.host = st.nextToken();
                spec.port = st.nextToken();
                spec.agentName = st.nextToken();
                spec.flag = false;
                // Unlike scanTree, the worker starts from the saved progress value rather than 0.
                AgentDownloadThread worker = new AgentDownloadThread(spec, progress, listPath, path, index, this.progress, this);
                // A repeated agent name replaces the earlier map entry, but both threads have
                // already been started.
                workers.put(spec.agentName, worker);
                worker.start();
            }
            r.close();
        } catch(Exception ex) {
            AnalysisLog.error(tag(), "", ex);
        }
    }
    
    /**
     * Starts a worker for each eligible agent node under the root of the controller's task tree.
     * The outer loop moves across the root's top-level nodes through getNextSibling and skips any
     * node flagged hasError. The inner loop walks forward in preorder from each top-level node
     * while nodes carry an agent, so it stops at the first node whose agent is null.
     */
    public void scanTree(String listPath) {
        TaskNode sn = (TaskNode)ControllerGlobals.frame.taskTree.rootNode.getNextNode();
        while(sn != null) {
            if(sn.hasError) {
                sn = (TaskNode)sn.getNextSibling();
                continue;
            }
            
            TaskNode pn = (TaskNode)sn.getNextNode();
            while(pn != null && pn.agent != null) {
                if(pn.hasError) {
                    pn = (TaskNode)pn.getNextNode();
                    continue;
                }
                
                // Agents for which isSameHost reports true for their own node get no worker.
                if(pn.agent.isSameHost(pn)) {
                    pn = (TaskNode)pn.getNextNode();                    
                    continue;
                }
                String s = (String)pn.getUserObject();
                Integer level = AgentReceiver.agentCodes.get(s);
                // Agents missing from AgentReceiver.agentCodes fall back to level 0.
                if(level == null) level = 0;
                // Tree-started workers begin at progress 0. Their path comes from
                // AgentReceiver.agentNames for the same node key.
                AgentDownloadThread worker = new AgentDownloadThread(pn.agent, 0, listPath, AgentReceiver.agentNames.get(s), level, progress, this);
                workers.put(s, worker);
                worker.start();
                pn = (TaskNode)pn.getNextNode();
            }
            sn = (TaskNode)sn.getNextSibling();
        }
    }
    
    /**
     * Build HTML status text for all {@link AgentDownloadThread}s
     */
    public String buildStatusHtml() {
    	// The capacity is only an estimate of about 60 characters per worker; the builder grows
    	// past it if needed.
    	StringBuilder sb = new StringBuilder(20 + workers.size() * 60);
        sb.append("<html><body>");
        int mark = 0;
        // HashMap order is unspecified, so the order of the status lines can change between calls.
        for(Map.Entry<String, AgentDownloadThread> entry : workers.entrySet()) {
            if(mark > 0) {
                sb.append("");
            }
            mark++;
            AgentDownloadThread dw = entry.getValue();
            if(dw.error != null) {
            	// display message
                sb.append(dw.error);
            } else {
            	// render as progress
                sb.append(Resources.message("downloadLeft", dw.agent.agentName, String.valueOf(dw.remaining)));
            }
            // append failure hint if need
            if(dw.finished && dw.remaining > 0) {
                // The extra hint is appended after the error text or the remaining count of a
                // worker that finished with data still remaining.
                sb.append(Resources.bundle.getString("downloadTCPFailed"));
            }
        }
        sb.append("</body></html>");
        return sb.toString();
    }
    
    public synchronized void workerStarted() {
        activeWorkers++;
    }
    
    public synchronized void workerFinished() {
        activeWorkers--;
    }
    
    public synchronized int activeWorkerCount() {
        return activeWorkers;
    }
    
    public synchronized void addReceived(long r) {
        received += r;
    }
    
    public synchronized void addSent(long s) {
        sent += s;
    }
    
    public String tag() {
        return "";
    }
}
