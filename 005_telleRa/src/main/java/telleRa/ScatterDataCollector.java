/*
 * Fetches an application list from a server and keeps the entries named in the rule's value. It
 * then runs one ScatterDataTask per application on a fixed thread pool. All tasks write into one
 * shared ByteArrayOutputStream, whose bytes collect returns. normalizeUrl turns the configured
 * name into a base URL ending in '/', and batches are gated by a CyclicBarrier.
 */
package telleRa;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class ScatterDataCollector {
    public static Logger logger = Logger.getLogger(ScatterDataCollector.class);
    public static int counter = 0;
    public static byte[] applicationKey = "\"application\":\"".getBytes();
    JSONArray applications = null;
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    ThresholdRule config;

    public ScatterDataCollector(ThresholdRule _config) {
        this.config = _config;
        // Empty strings are turned into null here. loadApplications treats a null getValue() as "keep
        // every application".
        if (_config.getValue() != null && _config.getValue().length() == 0) {
            _config.setValue(null);
        }
        if (_config.getMin() != null && _config.getMin().length() == 0) {
            _config.setMin(null);
        }
    }

    public static void main(String[] args) {
        ThresholdRule config = new ThresholdRule();
        config.setName("http://10.78.52.235:8080");
        config.setMax(1621251234000L);
        config.setAction(1621424034000L);
        config.setIndex(0);
        config.setLevel(100000000);
    }

    public byte[] collect() {
        String host = this.normalizeUrl(this.config.getName());
        System.currentTimeMillis();
        ThreadPoolExecutor executor = null;
        try {
            this.loadApplications(host);
            if (this.applications != null) {
                // The pool size is the processor count minus 2, clamped to 1..8: 4 processors give
                // 2, 16 give 8, and 2 give 1.
                int maxExecutors = Runtime.getRuntime().availableProcessors() - 2;
                maxExecutors = maxExecutors > 8 ? 8 : (maxExecutors < 1 ? 1 : maxExecutors);
                executor = new ThreadPoolExecutor(maxExecutors, maxExecutors, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
                // Applications run one batch of at most maxExecutors at a time, so every task of a
                // batch has a thread. The extra party is this thread.
                for (int from = 0; from < this.applications.size(); from += maxExecutors) {
                    int to = Math.min(from + maxExecutors, this.applications.size());
                    // The parties are the batch size plus this thread. For example, 10
                    // applications on 4 threads run as batches 0-3, 4-7 and 8-9, and the last
                    // barrier has 3 + 1 parties.
                    CyclicBarrier rateLatch = new CyclicBarrier(to - from + 1);
                    for (int i = from; i < to; ++i) {
                        JSONObject app = this.applications.getJSONObject(i);
                        executor.execute(new ScatterDataTask(rateLatch, host, app, this.output, this.config));
                    }
                    rateLatch.await();
                }
            }
        } catch (Exception e) {
            // A failure such as a failed fetch or a broken barrier stops the remaining batches,
            // but the bytes written so far are still returned.
            logger.error("", e);
        }
        if (executor != null) {
            try {
                executor.shutdown();
            } catch (Exception exception) {
                // empty catch block
            }
        }
        byte[] bytes = this.output.toByteArray();
        return bytes;
    }

    public String normalizeUrl(String url) {
        int idx;
        String host = null;
        if ((idx = url.indexOf("/", 9)) > 0) {
            host = url.substring(0, idx + 1);
        } else {
            host = url + "/";
        }
        if (!host.startsWith("http:") && !host.startsWith("https:")) {
            host = "http://" + host;
        }
        return host;
    }

    public void loadApplications(String host) throws Exception {
        // A null or empty reply leaves applications null, so collect starts no tasks.
        byte[] bytes = HttpClientHelper.fetch(host + "applications.pinpoint", null, 10000);
        if (bytes != null && bytes.length > 0) {
            this.applications = JSONArray.parseArray(new String(bytes));
            // The loop runs backwards so that remove(i) does not shift entries not yet visited.
            // Matching is a substring test, so a value of "orders,users" also keeps an application
            // named "user".
            for (int i = this.applications.size() - 1; i >= 0; --i) {
                JSONObject app = this.applications.getJSONObject(i);
                if (this.config.getValue() == null || this.config.getValue().contains(app.getString("applicationName"))) continue;
                this.applications.remove(i);
            }
        }
    }
}
