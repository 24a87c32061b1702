/*
 * Samples a remote JVM over a JMX RMI connection and writes the readings as binary records into
 * the inherited buffer. initialStatistic splits the configured codes into a system list and a
 * Tomcat list. Each poll writes the run id, then a 2-byte code and a 4-byte value for every code,
 * then two 255 bytes. System codes 11 to 26 read CPU, thread, heap, non-heap, perm gen and
 * collector figures from platform MXBeans. Tomcat codes 41 to 50 sum cache, session and thread
 * pool attributes over Catalina MBeans, filtered by webPath and threadPool from a config file.
 * Counters reported as changes keep their previous totals in fields across polls.
 */
package telleRa;

import com.sun.management.OperatingSystemMXBean;

import java.io.FileInputStream;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class Pet230Monitor
extends MonitorPollThread
{
  /**
   * Comma-separated code lists set by initialStatistic; when one is null or empty, poll skips that
   * whole group.
   */
  public String systemSpec = null;
  public String tomcatSpec = null;
  /**
   * Stays null when the constructor's connect fails; close checks for that before closing.
   */
  JMXConnector connector;
  OperatingSystemMXBean osBean;
  RuntimeMXBean runtimeBean;
  /**
   * Proxies are created lazily by the first code that needs them and reused on later polls.
   */
  ThreadMXBean threadBean;
  MemoryMXBean memoryBean;
  ObjectName permGenName;
  GarbageCollectorMXBean gcBean;
  /**
   * Process CPU time and wall-clock time at the previous CPU sample, in nanoseconds; code 11
   * divides by their change.
   */
  long lastCpuTime = 0L;
  long lastNanoTime = 0L;
  /**
   * Previous collection count and collection time; codes 25 and 26 report the difference to the
   * current totals.
   */
  long lastGcCount = 0L;
  long lastGcTime = 0L;
  /**
   * Previous Tomcat totals for the delta codes 41, 42, 45 and 46. Zero means no baseline yet, so
   * that code writes 0 and only records the total.
   */
  long lastHitsCount = 0L;
  long lastAccessCount = 0L;
  long lastRejectedSessions = 0L;
  long lastExpiredSessions = 0L;
  /**
   * Filters for the Tomcat queries, set once in the static block; empty or "All" means match every
   * context or pool.
   */
  static String webPath = "";
  static String threadPool = "";


  // Reads the webPath and threadPool settings from the Tomcat config file.
  static
  {
    try
    {
      // The whole file is read in one go, sized by available(); any failure, including a missing
      // file, leaves both settings empty.
      FileInputStream in = new FileInputStream("workspace/conf/tomcat.ini");
      byte[] content = new byte[in.available()];
      in.read(content);
      in.close();

      String tmp = new String(content);
      // The offsets 8 and 11 below are the lengths of "webPath=" and "threadPool=", so each
      // substring starts right after its key. The webPath value must end with CRLF: without it
      // endIdx is -1, substring throws and neither setting is assigned.
      int beginIdx = tmp.indexOf("webPath=");
      int endIdx = tmp.indexOf("\r\n", beginIdx);
      webPath = tmp.substring(beginIdx + 8, endIdx);

      // The search starts at the end of the webPath line, so threadPool is only found if it comes
      // after webPath in the file; its value may run to the end of the file.
      beginIdx = tmp.indexOf("threadPool=", endIdx);
      endIdx = tmp.indexOf("\r\n", beginIdx);
      if (endIdx == -1) endIdx = tmp.length();
      threadPool = tmp.substring(beginIdx + 11, endIdx);
    }
    catch (Exception ex) {
    }
  }

  /**
   * Connects at construction; on failure the error goes to the shell log and the analysis log,
   * buffer is set to null and connector stays null.
   */
  public Pet230Monitor(String IPName, String port) {
    super();
    // Standard JMX RMI service URL that looks up the jmxrmi entry in the RMI registry at the given
    // host and port.
    String hostport = "service:jmx:rmi:///jndi/rmi://" + IPName + ":" + port + "/jmxrmi";
    try
    {
      JMXServiceURL jmxServiceURL = new JMXServiceURL(hostport);

      // Credentials go in as a two-element user and password array under the standard
      // jmx.remote.credentials key.
      Map environment = new HashMap();
      String[] jmx_credentials = new String[2];
      jmx_credentials[0] = "admin";
      jmx_credentials[1] = "admin";
      environment.put("jmx.remote.credentials", jmx_credentials);

      this.connector = JMXConnectorFactory.connect(jmxServiceURL, environment);
    } catch (Exception ex) {
      this.buffer = null;
      String errMsg = "connect jvm \"" + hostport + "\" failed, username = admin, because " + ex.getMessage();
      LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, errMsg);
      AnalysisLog.error(getMonitorName(), "public PET230():", ex);
    }
  }

  /**
   * Builds one record per call, starting by resetting buffer. Synchronized like initialStatistic,
   * so the spec fields cannot change in the middle of a record. A non-numeric code token
   * propagates out of here as an exception.
   */
  @Override
  public synchronized void poll(int runID)
    throws Exception
  {
    this.buffer.reset();

    // The run id is written first, in a 4-byte field.
    byte[] data = new byte[4];
    ByteFileUtil.putValue(runID, 4, data, 0);
    this.buffer.write(data);


    // System readings always come before Tomcat readings, whatever order the spec lines had.
    if ((this.systemSpec != null) && (this.systemSpec.length() > 0)) writeSystemStats();
    if ((this.tomcatSpec != null) && (this.tomcatSpec.length() > 0)) writeTomcatStats();

    // Two 255 bytes close the record after the last code and value pair.
    this.buffer.write(255);
    this.buffer.write(255);
  }

  // The first line holds the run interval; every further line is "<kind>@<codes>".
  @Override
  public synchronized boolean initialStatistic(String initStr) {
    boolean rt = false;
    try
    {
      // With no CRLF, indexOf returns -1 and substring throws; a non-numeric first line throws in
      // valueOf. Either way the catch logs it, the specs are left unchanged and false is returned.
      int beginIdx = initStr.indexOf("\r\n");
      Integer.valueOf(initStr.substring(0, beginIdx)).intValue();

      String spec = initStr.substring(beginIdx + 2);
      StringTokenizer token = new StringTokenizer(spec, "\r\n");
      while (token.hasMoreTokens()) {
        String sessionName = token.nextToken();

        // Only the text after the first '@' is kept; with no '@', pos is -1 and the whole line is
        // kept. Lines starting "10," go to systemSpec and all others to tomcatSpec, so a later
        // line of the same kind replaces an earlier one. Example: "10,x@11,13" sets systemSpec to
        // "11,13".
        int pos = sessionName.indexOf("@");
        if (sessionName.startsWith("10,"))
          this.systemSpec = sessionName.substring(pos + 1);
        else
          this.tomcatSpec = sessionName.substring(pos + 1);
      }
      rt = true;
    } catch (Exception ex) {
      AnalysisLog.error(getMonitorName(), "public boolean initialStatistic():", ex);
    }

    return rt;
  }

  /**
   * Writes a 2-byte code and a 4-byte value for each system code. Readings fetched for one code
   * are held in locals and reused by later codes in the same call, so codes 13 to 16 all come from
   * one heap snapshot. A failing code writes four 255 bytes and the codes after it still run.
   */
  public void writeSystemStats()
  {
    byte[] buffer = new byte[4];
    StringTokenizer st = new StringTokenizer(this.systemSpec, ",\r\n");

    // Zero for the memory figures and -1 for the collector figures mean "not fetched yet in this
    // call"; a reading of exactly zero is fetched again.
    long heapUsed = 0L;
    long nonheapUsed = 0L;
    long heapCommit = 0L;
    long nonheapCommit = 0L;
    long heapMax = 0L;
    long nonheapMax = 0L;
    MemoryUsage permGenMemUsage = null;
    long collectionCount = -1L;
    long collectionTime = -1L;
    while (st.hasMoreElements()) {
      // The tokenizer splits on commas and CR/LF. valueOf sits outside the try, so a non-numeric
      // token aborts the whole call and propagates to poll.
      int sessionCount = Integer.valueOf(st.nextToken()).intValue();
      ByteFileUtil.putValue(sessionCount, 2, buffer, 0);
      this.buffer.write(buffer, 0, 2);

      try {
        if (sessionCount == 11)
        {
          if (this.runtimeBean == null) {
            this.osBean = ((OperatingSystemMXBean)ManagementFactory.newPlatformMXBeanProxy(
            this.connector.getMBeanServerConnection(), 
            "java.lang:type=OperatingSystem", OperatingSystemMXBean.class));
          }
          long curNanoTime = System.nanoTime();
          long curCpuTime = this.osBean.getProcessCpuTime();
          // CPU percent = 100 * CPU-time change / (processors * wall-time change). Example: 2
          // processors, 1,000,000,000 ns elapsed and 500,000,000 ns of CPU give 100 * 5e8 / 2e9 =
          // 25.
          long divedeCpuTime = this.osBean.getAvailableProcessors() * (curNanoTime - this.lastNanoTime);
          long cpuTime = 100L * (curCpuTime - this.lastCpuTime) / divedeCpuTime;

          if ((this.lastCpuTime == 0L) && (cpuTime > 100L)) this.lastCpuTime = 0L;
          ByteFileUtil.putValue(cpuTime, 4, buffer, 0);
          this.buffer.write(buffer);

          // Saved after writing, so the next poll measures from this sample.
          this.lastCpuTime = curCpuTime;
          this.lastNanoTime = curNanoTime;

        }
        else if (sessionCount == 12) {
          if (this.threadBean == null) {
            this.threadBean = ((ThreadMXBean)ManagementFactory.newPlatformMXBeanProxy(
            this.connector.getMBeanServerConnection(), 
            "java.lang:type=Threading", ThreadMXBean.class));
          }
          ByteFileUtil.putValue(this.threadBean.getThreadCount(), 4, buffer, 0);
          this.buffer.write(buffer);

        } else if (sessionCount == 13) {
          if (this.memoryBean == null) {
            this.memoryBean = ((MemoryMXBean)ManagementFactory.newPlatformMXBeanProxy(
            this.connector.getMBeanServerConnection(), 
            "java.lang:type=Memory", MemoryMXBean.class));
          }
          if (heapUsed == 0L) {
            MemoryUsage memUsage = this.memoryBean.getHeapMemoryUsage();
            heapUsed = memUsage.getUsed();
            heapCommit = memUsage.getCommitted();
            heapMax = memUsage.getMax();
          }
          // Used over committed as a truncated percent: 256 MB used of 512 MB committed gives 50.
          // A committed size of zero throws in the division, and the code gets the 255 marker.
          ByteFileUtil.putValue(heapUsed * 100L / heapCommit, 4, buffer, 0);
          this.buffer.write(buffer);

        } else if (sessionCount == 14) {
          if (this.memoryBean == null) {
            this.memoryBean = ((MemoryMXBean)ManagementFactory.newPlatformMXBeanProxy(
            this.connector.getMBeanServerConnection(), 
            "java.lang:type=Memory", MemoryMXBean.class));
          }
          if (heapUsed == 0L) {
            MemoryUsage memUsage = this.memoryBean.getHeapMemoryUsage();
            heapUsed = memUsage.getUsed();
            heapCommit = memUsage.getCommitted();
            heapMax = memUsage.getMax();
          }
          // Sizes are reported in whole MiB, truncated: 1,572,864 bytes gives 1.
          ByteFileUtil.putValue(heapUsed / 1024L / 1024L, 4, buffer, 0);
          this.buffer.write(buffer);

        } else if (sessionCount == 15) {
          if (this.memoryBean == null) {
            this.memoryBean = ((MemoryMXBean)ManagementFactory.newPlatformMXBeanProxy(
            this.connector.getMBeanServerConnection(), 
            "java.lang:type=Memory", MemoryMXBean.class));
          }
          if (heapUsed == 0L) {
            MemoryUsage memUsage = this.memoryBean.getHeapMemoryUsage();
            heapUsed = memUsage.getUsed();
            heapCommit = memUsage.getCommitted();
            heapMax = memUsage.getMax();
          }
          ByteFileUtil.putValue(heapCommit / 1024L / 1024L, 4, buffer, 0);
          this.buffer.write(buffer);

        } else if (sessionCount == 16) {
          if (this.memoryBean == null) {
            this.memoryBean = ((MemoryMXBean)ManagementFactory.newPlatformMXBeanProxy(
            this.connector.getMBeanServerConnection(), 
            "java.lang:type=Memory", MemoryMXBean.class));
          }
          if (heapUsed == 0L) {
            MemoryUsage memUsage = this.memoryBean.getHeapMemoryUsage();
            heapUsed = memUsage.getUsed();
            heapCommit = memUsage.getCommitted();
            heapMax = memUsage.getMax();
          }
          ByteFileUtil.putValue(heapMax / 1024L / 1024L, 4, buffer, 0);
          this.buffer.write(buffer);

        } else if (sessionCount == 17) {
          // Codes 17 to 20 mirror 13 to 16, using non-heap instead of heap usage.
          if (this.memoryBean == null) {
            this.memoryBean = ((MemoryMXBean)ManagementFactory.newPlatformMXBeanProxy(
            this.connector.getMBeanServerConnection(), 
            "java.lang:type=Memory", MemoryMXBean.class));
          }
          if (nonheapUsed == 0L) {
            MemoryUsage memUsage = this.memoryBean.getNonHeapMemoryUsage();
            nonheapUsed = memUsage.getUsed();
            nonheapCommit = memUsage.getCommitted();
            nonheapMax = memUsage.getMax();
          }
          ByteFileUtil.putValue(nonheapUsed * 100L / nonheapCommit, 4, buffer, 0);
          this.buffer.write(buffer);

        } else if (sessionCount == 18) {
          if (this.memoryBean == null) {
            this.memoryBean = ((MemoryMXBean)ManagementFactory.newPlatformMXBeanProxy(
            this.connector.getMBeanServerConnection(), 
            "java.lang:type=Memory", MemoryMXBean.class));
          }
          if (nonheapUsed == 0L) {
            MemoryUsage memUsage = this.memoryBean.getNonHeapMemoryUsage();
            nonheapUsed = memUsage.getUsed();
            nonheapCommit = memUsage.getCommitted();
            nonheapMax = memUsage.getMax();
          }
          ByteFileUtil.putValue(nonheapUsed / 1024L / 1024L, 4, buffer, 0);
          this.buffer.write(buffer);

        } else if (sessionCount == 19) {
          if (this.memoryBean == null) {
            this.memoryBean = ((MemoryMXBean)ManagementFactory.newPlatformMXBeanProxy(
            this.connector.getMBeanServerConnection(), 
            "java.lang:type=Memory", MemoryMXBean.class));
          }
          if (nonheapUsed == 0L) {
            MemoryUsage memUsage = this.memoryBean.getNonHeapMemoryUsage();
            nonheapUsed = memUsage.getUsed();
            nonheapCommit = memUsage.getCommitted();
            nonheapMax = memUsage.getMax();
          }
          ByteFileUtil.putValue(nonheapCommit / 1024L / 1024L, 4, buffer, 0);
          this.buffer.write(buffer);

        } else if (sessionCount == 20) {
          if (this.memoryBean == null) {
            this.memoryBean = ((MemoryMXBean)ManagementFactory.newPlatformMXBeanProxy(
            this.connector.getMBeanServerConnection(), 
            "java.lang:type=Memory", MemoryMXBean.class));
          }
          if (nonheapUsed == 0L) {
            MemoryUsage memUsage = this.memoryBean.getNonHeapMemoryUsage();
            nonheapUsed = memUsage.getUsed();
            nonheapCommit = memUsage.getCommitted();
            nonheapMax = memUsage.getMax();
          }
          ByteFileUtil.putValue(nonheapMax / 1024L / 1024L, 4, buffer, 0);
          this.buffer.write(buffer);

        } else if (sessionCount == 21) {
          if (this.permGenName == null)
            this.permGenName = new ObjectName("java.lang:type=MemoryPool,name=Perm Gen");
          // Perm gen usage is read as the composite "Usage" attribute of the pool named "Perm Gen"
          // and converted with MemoryUsage.from. If no such pool is registered, getAttribute
          // throws and the code gets the 255 marker.
          if (permGenMemUsage == null) {
            permGenMemUsage = MemoryUsage.from((CompositeDataSupport)this.connector.getMBeanServerConnection().getAttribute(this.permGenName, "Usage"));
          }
          ByteFileUtil.putValue(permGenMemUsage.getUsed() * 100L / permGenMemUsage.getCommitted(), 4, buffer, 0);
          this.buffer.write(buffer);

        } else if (sessionCount == 22) {
          if (this.permGenName == null)
            this.permGenName = new ObjectName("java.lang:type=MemoryPool,name=Perm Gen");
          if (permGenMemUsage == null) {
            permGenMemUsage = MemoryUsage.from((CompositeDataSupport)this.connector.getMBeanServerConnection().getAttribute(this.permGenName, "Usage"));
          }
          ByteFileUtil.putValue(permGenMemUsage.getUsed() / 1024L / 1024L, 4, buffer, 0);
          this.buffer.write(buffer);

        } else if (sessionCount == 23) {
          if (this.permGenName == null)
            this.permGenName = new ObjectName("java.lang:type=MemoryPool,name=Perm Gen");
          if (permGenMemUsage == null) {
            permGenMemUsage = MemoryUsage.from((CompositeDataSupport)this.connector.getMBeanServerConnection().getAttribute(this.permGenName, "Usage"));
          }
          ByteFileUtil.putValue(permGenMemUsage.getCommitted() / 1024L / 1024L, 4, buffer, 0);
          this.buffer.write(buffer);

        } else if (sessionCount == 24) {
          if (this.permGenName == null)
            this.permGenName = new ObjectName("java.lang:type=MemoryPool,name=Perm Gen");
          if (permGenMemUsage == null) {
            permGenMemUsage = MemoryUsage.from((CompositeDataSupport)this.connector.getMBeanServerConnection().getAttribute(this.permGenName, "Usage"));
          }
          ByteFileUtil.putValue(permGenMemUsage.getMax() / 1024L / 1024L, 4, buffer, 0);
          this.buffer.write(buffer);

        } else if (sessionCount == 25) {
          // The proxy binds once to the collector name found by firstGcName and stays on it for
          // later polls.
          if (this.gcBean == null) {
            this.gcBean = ((GarbageCollectorMXBean)ManagementFactory.newPlatformMXBeanProxy(
            this.connector.getMBeanServerConnection(), 
            firstGcName(), GarbageCollectorMXBean.class));
          }
          // On the first sample the previous totals are 0, so the value written is the whole total
          // since the remote JVM started.
          if (collectionCount == -1L) {
            collectionCount = this.gcBean.getCollectionCount();
            collectionTime = this.gcBean.getCollectionTime();
          }
          // Change since the previous sample. Codes 25 and 26 each update only their own last value.
          ByteFileUtil.putValue(collectionCount - this.lastGcCount, 4, buffer, 0);
          this.buffer.write(buffer);

          this.lastGcCount = collectionCount;
        } else if (sessionCount == 26) {
          if (this.gcBean == null) {
            this.gcBean = ((GarbageCollectorMXBean)ManagementFactory.newPlatformMXBeanProxy(
            this.connector.getMBeanServerConnection(), 
            firstGcName(), GarbageCollectorMXBean.class));
          }
          if (collectionCount == -1L) {
            collectionCount = this.gcBean.getCollectionCount();
            collectionTime = this.gcBean.getCollectionTime();
          }
          ByteFileUtil.putValue(collectionTime - this.lastGcTime, 4, buffer, 0);
          this.buffer.write(buffer);

          this.lastGcTime = collectionTime;
        } else {
          // Unknown codes still get a 4-byte value, so every code keeps a fixed 6-byte slot.
          this.buffer.write(new byte[4]);
        }
      }
      catch (Exception exp)
      {
        try {
          // Four 255 bytes mark a failed reading; a failure while writing that marker is ignored.
          this.buffer.write(new byte[] { -1, -1, -1, -1 });
        }
        catch (Exception localException) {
        }
      }
    }
  }

  /**
   * Sums accessCount, hitsCount and cacheSize over the matching Catalina cache MBeans under host
   * localhost and returns them in that order. When nothing matches, all three are -1, and the log
   * message is written only while lastHitsCount is still 0.
   */
  public long[] queryCacheStats() throws Exception {
    String queryCache = null;
    // An empty or "All" webPath queries every context with a wildcard; otherwise only the context
    // whose path key equals webPath is queried.
    if ((webPath == null) || (webPath.length() == 0) || (webPath.equalsIgnoreCase("All")))
      queryCache = "Catalina:type=Cache,host=localhost,*";
    else {
      queryCache = "Catalina:type=Cache,host=localhost,path=" + webPath;
    }

    ObjectName ob = new ObjectName(queryCache);
    Set sessionSet = this.connector.getMBeanServerConnection().queryNames(ob, null);
    if ((sessionSet == null) || (sessionSet.size() == 0)) {
      if (this.lastHitsCount == 0L) {
        String errMsg = "can't get 'access count' statistic, " + queryCache;
        LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, errMsg);
      }
      return new long[] { -1L, -1L, -1L };
    }

    long[] stats = new long[3];
    Iterator iter = sessionSet.iterator();
    while (iter.hasNext()) {
      ObjectName oTmp = (ObjectName)iter.next();
      // Each name is rebuilt from its canonical form, which lists the keys in sorted order, before
      // its attributes are read.
      oTmp = new ObjectName(oTmp.getCanonicalName());
      stats[0] += ((Long)this.connector.getMBeanServerConnection().getAttribute(oTmp, "accessCount")).longValue();
      stats[1] += ((Long)this.connector.getMBeanServerConnection().getAttribute(oTmp, "hitsCount")).longValue();
      stats[2] += ((Integer)this.connector.getMBeanServerConnection().getAttribute(oTmp, "cacheSize")).intValue();
    }

    return stats;
  }

  /**
   * Sums activeSessions, rejectedSessions, expiredSessions and sessionCounter over the matching
   * Catalina manager MBeans, in that order. No match logs a message on every call and returns four
   * -1 values.
   */
  public long[] queryManagerStats() throws Exception {
    String queryManager = null;
    if ((webPath == null) || (webPath.length() == 0) || (webPath.equalsIgnoreCase("All")))
      queryManager = "Catalina:type=Manager,host=localhost,*";
    else {
      queryManager = "Catalina:type=Manager,host=localhost,path=" + webPath;
    }

    ObjectName ob = new ObjectName(queryManager);
    Set sessionSet = this.connector.getMBeanServerConnection().queryNames(ob, null);
    if ((sessionSet == null) || (sessionSet.size() == 0)) {
      String errMsg = "can't get session statistic, " + queryManager;
      LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, errMsg);
      return new long[] { -1L, -1L, -1L, -1L };
    }

    long[] stats = new long[4];
    Iterator iter = sessionSet.iterator();
    while (iter.hasNext()) {
      ObjectName oTmp = (ObjectName)iter.next();
      oTmp = new ObjectName(oTmp.getCanonicalName());
      stats[0] += ((Integer)this.connector.getMBeanServerConnection().getAttribute(oTmp, "activeSessions")).intValue();
      stats[1] += ((Integer)this.connector.getMBeanServerConnection().getAttribute(oTmp, "rejectedSessions")).intValue();
      stats[2] += ((Integer)this.connector.getMBeanServerConnection().getAttribute(oTmp, "expiredSessions")).intValue();
      stats[3] += ((Integer)this.connector.getMBeanServerConnection().getAttribute(oTmp, "sessionCounter")).intValue();
    }

    return stats;
  }

  /**
   * Sums currentThreadCount, currentThreadsBusy and maxThreads over the Catalina thread pools
   * named by threadPool, or over all pools when it is empty or "All". No match logs a message and
   * returns three -1 values.
   */
  public long[] queryThreadPoolStats() throws Exception {
    String queryThreadPool = null;
    if ((threadPool == null) || (threadPool.length() == 0) || (threadPool.equalsIgnoreCase("All")))
      queryThreadPool = "Catalina:type=ThreadPool,*";
    else {
      queryThreadPool = "Catalina:type=ThreadPool,name=" + threadPool;
    }

    ObjectName ob = new ObjectName(queryThreadPool);
    Set sessionSet = this.connector.getMBeanServerConnection().queryNames(ob, null);
    if ((sessionSet == null) || (sessionSet.size() == 0)) {
      String errMsg = "can't get thread pool statistic, " + queryThreadPool;
      LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, errMsg);
      return new long[] { -1L, -1L, -1L };
    }

    long[] stats = new long[3];
    Iterator iter = sessionSet.iterator();
    while (iter.hasNext()) {
      ObjectName oTmp = (ObjectName)iter.next();
      oTmp = new ObjectName(oTmp.getCanonicalName());
      stats[0] += ((Integer)this.connector.getMBeanServerConnection().getAttribute(oTmp, "currentThreadCount")).intValue();
      stats[1] += ((Integer)this.connector.getMBeanServerConnection().getAttribute(oTmp, "currentThreadsBusy")).intValue();
      stats[2] += ((Integer)this.connector.getMBeanServerConnection().getAttribute(oTmp, "maxThreads")).intValue();
    }

    return stats;
  }

  /**
   * Uses the same slot layout as writeSystemStats for codes 41 to 50. Each query runs at most once
   * per call and its array is shared by the codes that need it, so codes 44 to 47 all read one
   * queryManagerStats result. A failure prints a stack trace and writes the 255 marker.
   */
  public void writeTomcatStats() { byte[] buffer = new byte[4];

    StringTokenizer st = new StringTokenizer(this.tomcatSpec, ",\r\n");

    long[] cacheStats = null;
    long[] managerStats = null;
    long[] threadPoolStats = null;
    while (st.hasMoreElements()) {
      int sessionCount = Integer.valueOf(st.nextToken()).intValue();
      ByteFileUtil.putValue(sessionCount, 2, buffer, 0);
      this.buffer.write(buffer, 0, 2);

      try {
        // Counters 41, 42, 45 and 46 are sent as the change since the previous sample.
        if (sessionCount == 41) {
          if (cacheStats == null) cacheStats = queryCacheStats();
          // A zero baseline writes 0 and records the total: totals of 1000 and then 1250 write 0,
          // then 250.
          if (this.lastAccessCount == 0L) ByteFileUtil.putValue(0L, 4, buffer, 0);
          else ByteFileUtil.putValue(cacheStats[0] - this.lastAccessCount, 4, buffer, 0);
          this.buffer.write(buffer);
          this.lastAccessCount = cacheStats[0];
        } else if (sessionCount == 42) {
          if (cacheStats == null) cacheStats = queryCacheStats();
          if (this.lastHitsCount == 0L) ByteFileUtil.putValue(0L, 4, buffer, 0);
          else ByteFileUtil.putValue(cacheStats[1] - this.lastHitsCount, 4, buffer, 0);
          this.buffer.write(buffer);
          this.lastHitsCount = cacheStats[1];
        } else if (sessionCount == 43) {
          if (cacheStats == null) cacheStats = queryCacheStats();
          ByteFileUtil.putValue(cacheStats[2], 4, buffer, 0);
          this.buffer.write(buffer);
        } else if (sessionCount == 44) {
          if (managerStats == null) managerStats = queryManagerStats();
          ByteFileUtil.putValue(managerStats[0], 4, buffer, 0);
          this.buffer.write(buffer);
        } else if (sessionCount == 45) {
          if (managerStats == null) managerStats = queryManagerStats();
          if (this.lastRejectedSessions == 0L) ByteFileUtil.putValue(0L, 4, buffer, 0);
          else ByteFileUtil.putValue(managerStats[1] - this.lastRejectedSessions, 4, buffer, 0);
          this.buffer.write(buffer);
          this.lastRejectedSessions = managerStats[1];
        } else if (sessionCount == 46) {
          if (managerStats == null) managerStats = queryManagerStats();
          if (this.lastExpiredSessions == 0L) ByteFileUtil.putValue(0L, 4, buffer, 0);
          else ByteFileUtil.putValue(managerStats[2] - this.lastExpiredSessions, 4, buffer, 0);
          this.buffer.write(buffer);
          this.lastExpiredSessions = managerStats[2];
        } else if (sessionCount == 47) {
          if (managerStats == null) managerStats = queryManagerStats();
          ByteFileUtil.putValue(managerStats[3], 4, buffer, 0);
          this.buffer.write(buffer);
        } else if (sessionCount == 48) {
          if (threadPoolStats == null) threadPoolStats = queryThreadPoolStats();
          ByteFileUtil.putValue(threadPoolStats[0], 4, buffer, 0);
          this.buffer.write(buffer);
        } else if (sessionCount == 49) {
          if (threadPoolStats == null) threadPoolStats = queryThreadPoolStats();
          ByteFileUtil.putValue(threadPoolStats[1], 4, buffer, 0);
          this.buffer.write(buffer);
        } else if (sessionCount == 50) {
          if (threadPoolStats == null) threadPoolStats = queryThreadPoolStats();
          ByteFileUtil.putValue(threadPoolStats[2], 4, buffer, 0);
          this.buffer.write(buffer);
        } else {
          this.buffer.write(new byte[4]);
        }
      }
      catch (Exception exp)
      {
        exp.printStackTrace();
        try {
          this.buffer.write(new byte[] { -1, -1, -1, -1 });
        }
        catch (Exception localException) {
        }
      }
    }
  }

  /**
   * Clearing systemSpec makes later polls skip the system codes; a failure while closing the
   * connection is logged, not thrown.
   */
  @Override
  public void close() { this.systemSpec = null;
    if (this.connector != null) {
      try {
        this.connector.close();
      } catch (Exception exp) {
        AnalysisLog.error(getMonitorName(), "", exp);
      }
    }
  }

  // Full object name of the first garbage collector registered in the remote JVM.
  private String firstGcName() throws Exception {
    // queryNames returns a Set, so "first" is whichever name its iterator yields; with no
    // collectors registered, next() throws.
    Set names = this.connector.getMBeanServerConnection().queryNames(new ObjectName("java.lang:type=GarbageCollector,*"), null);
    return ((ObjectName)names.iterator().next()).getCanonicalName();
  }

  /**
   * Tag used for every analysis log entry of this monitor.
   */
  public String getMonitorName() { return "PET230"; }

  /**
   * Manual start-up: connects, applies a sample spec and calls start, inherited from
   * MonitorPollThread.
   */
  public static void main(String[] paramArrayOfString)
    throws Exception
  {
    String caption = "1\r\n" + "cpu,-1@11111,11113\r\n" + "cpu,0@22211,22213\r\n" + "alldisk@33,35";

    Pet230Monitor monitor = null;

    if (monitor == null) {
      monitor = new Pet230Monitor("192.168.1.7", "8000");
    }
    monitor.initialStatistic(caption);
    monitor.start();
  }
}
