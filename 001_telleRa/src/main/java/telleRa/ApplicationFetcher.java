package telleRa;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Loads the application list from the server, then runs one ScatterDataTask task per application
 * on a thread pool; the tasks share one output buffer.
 */
public class ApplicationFetcher
{
    
    public static Logger LOG = Logger.getLogger(telleRa.ApplicationFetcher.class);
    public static int counter = 0;
    
    ThresholdRule config;
    JSONArray applications = null;
    ByteArrayOutputStream output = new ByteArrayOutputStream();

 
    
    public ApplicationFetcher(ThresholdRule config) {
        this.config = config;
        
        // An empty getValue() value is reset through setValue(null). Left as an empty string, the filter in
        // loadApplications would drop every application, because no name is contained in "".
        if (config.getValue() != null && config.getValue().length() == 0) {
            config.setValue(null);
        }
        
        if (config.getMin() != null && config.getMin().length() == 0) {
            config.setMin(null);
        }        
        
    }
    
    public static void main(String[] args) {
        ThresholdRule c = new ThresholdRule();
        c.setName("http://203.0.113.10:8080");
        c.setMax(1621251234000L);
        c.setAction(1621424034000L);
        c.setIndex(0);
        c.setLevel(100000000);
    }
    
    /**
     * Returns whatever was written to output. On any failure the error is logged and the bytes
     * gathered so far are returned, or an empty array if there are none.
     */
    public byte[] fetch() {
        String url = normalizeUrl(config.getName());
                
        long start = System.currentTimeMillis();
        ThreadPoolExecutor executor = null;
        
        try {
            loadApplications(url);

            if (applications != null) {
                // leave two processors free, but use between 1 and 8 threads
                int poolSize = Runtime.getRuntime().availableProcessors() - 2;
                if (poolSize > 8) {
                    poolSize = 8;
                } else if (poolSize < 1) {
                    poolSize = 1;
                }
                
                // The queue is unbounded, but applications are queued one batch of at most
                // poolSize at a time, so every task of a batch has a thread.
                executor = new ThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
                
                // One party per application in the batch plus this thread. Each task must await
                // exactly once, or fetch blocks for ever. With no applications no batch runs.
                for (int from = 0; from < applications.size(); from += poolSize) {
                    int to = Math.min(from + poolSize, applications.size());
                    CyclicBarrier barrier = new CyclicBarrier(to - from + 1);
                    
                    for (int i = from; i < to; i++) {
                        JSONObject app = applications.getJSONObject(i);
                        executor.execute(new ScatterDataTask(barrier, url, app, output, config));
                    }
                    
                    barrier.await();
                }
            }          
        } catch (Exception e) {
            LOG.error("", e); 
        }
        
        if (executor != null) {
            try {
                executor.shutdown();
            } catch (Exception ignore) {
            }
        }
        
        return output.toByteArray();
    }
    
    public String normalizeUrl(String url) {
        String str = null;
        int idx = url.indexOf("/", 9);
        
        if (idx > 0) {
            str = url.substring(0, idx+1);
        } else {
            str = url + "/";
        }
        
        if (!str.startsWith("http:") && !str.startsWith("https:")) {
            str = "http://" + str;
        }
        
        return str;
    }
    
    
    /**
     * A null or empty response leaves applications null, so fetch starts no tasks.
     */
    public void loadApplications(String url) throws Exception {
        byte[] res = HttpClientHelper.fetch(url + "applications.pinpoint", null, 10000);
        if (res != null && res.length > 0) { 
            applications = JSONArray.parseArray(new String(res));
            
            // Walks backwards so that removing entry i never shifts an entry not yet visited. The
            // filter is a substring match on the configured string.
            for (int i = applications.size() - 1; i >= 0; i--) {
                JSONObject app = applications.getJSONObject(i);
                if (config.getValue() != null && !config.getValue().contains(app.getString("applicationName"))) {
                    applications.remove(i);
                }
            }
        }
    }
    
    
    
    public static byte[] applicationPrefix = ("\"application\":\"").getBytes();

}
