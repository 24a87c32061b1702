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
    
    public ConcurrentHashMap<String, Long> progress = new ConcurrentHashMap<String, Long>();
    public int activeWorkers = 0;
    public long received = 0L;
    public long sent = 0L;
    public String listPath;
    public boolean fromTree;
    public boolean running = true;
    public HashMap<String, DownloadWorker> workers = new HashMap<String, DownloadWorker>();
    
    public DownloadManager(String listPath, boolean fromTree) {
        this.listPath = listPath;
        this.fromTree = fromTree;
    }
    
    public void run() {
        
        if(fromTree) {
            scanTree(listPath);
        } else {
            loadDownloads();
        }
        
        try {
            while(activeWorkerCount() != 0) {
                Thread.sleep(100);
            }
            running = false;
        } catch(Exception ex) {}
        
        // save downloads
        try {
            File df = new File(listPath);
            FileOutputStream fout = new FileOutputStream(df.getParent()+"/download");
            if(progress.size() > 0) {
                // not empty
                DownloadWorker worker;
                for(Map.Entry<String, Long> entry : progress.entrySet()) {
                    if(entry.getValue() >= 0) {
                        worker = workers.get(entry.getKey());
                        fout.write(worker.spec.format(entry.getValue(), worker.path, worker.index).getBytes("utf-8"));
                        fout.write(new byte[]{});
                    }
                }
            }
            fout.close();
        } catch(Exception ex) {
            AppLog.error(tag(), "public void run():", ex);
        }
    }
    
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
                StringTokenizer st = new StringTokenizer(tmp, "`");
                long progress = Long.valueOf(st.nextToken());
                int index = Integer.valueOf(st.nextToken());
                String path = st.nextToken();
                DownloadSpec spec = new DownloadSpec();
                spec.url = st.nextToken();
                spec.fileName = st.nextToken();
                spec.key = st.nextToken();
                spec.setActive(false);
                DownloadWorker worker = new DownloadWorker(spec, progress, listPath, path, index, this.progress, this);
                workers.put(spec.key, worker);
                worker.start();
            }
            r.close();
        } catch(Exception ex) {
            AppLog.error(tag(), "", ex);
        }
    }
    
    public void scanTree(String listPath) {
        SessionNode sn = (SessionNode)AppMain.frame.tree.model.getNextNode();
        while(sn != null) {
            if(sn.disabled) {
                sn = (SessionNode)sn.getNextSibling();
                continue;
            }
            
            SessionNode pn = (SessionNode)sn.getNextNode();
            while(pn != null && pn.task != null) {
                if(pn.disabled) {
                    pn = (SessionNode)pn.getNextNode();
                    continue;
                }
                
                if(pn.task.check(pn)) {
                    pn = (SessionNode)pn.getNextNode();                    
                    continue;
                }
                String s = (String)pn.getUserObject();
                Integer level = Defaults.levels.get(s);
                if(level == null) level = 0;
                DownloadWorker worker = new DownloadWorker(pn.task, 0, listPath, Defaults.labels.get(s), level, progress, this);
                workers.put(s, worker);
                worker.start();
                pn = (SessionNode)pn.getNextNode();
            }
            sn = (SessionNode)sn.getNextSibling();
        }
    }
    
    /**
     * Build HTML status text for all {@link DownloadWorker}s
     */
    public String buildStatusHtml() {
    	StringBuilder sb = new StringBuilder(20 + workers.size() * 60);
        sb.append("<html><body>");
        int mark = 0;
        for(Map.Entry<String, DownloadWorker> entry : workers.entrySet()) {
            if(mark > 0) {
                sb.append("");
            }
            mark++;
            DownloadWorker dw = entry.getValue();
            if(dw.message != null) {
            	// display message
                sb.append(dw.message);
            } else {
            	// render as progress
                sb.append(Resources.format("downloadLeft", dw.spec.key, String.valueOf(dw.progress)));
            }
            // append failure hint if need
            if(dw.failed && dw.progress > 0) {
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
