/*
 * Drives periodic metric reports to a ControllerSession. configure parses a config text whose
 * first line is the interval in seconds and whose other lines each name one monitored object by a
 * leading type digit, followed by '@' and a comma-separated list of numeric codes; it builds one
 * sensor and code list per line. run then, once per interval, writes a 4-byte elapsed-seconds
 * field into the shared SystemState.buffer and calls flush, which appends each config line's codes
 * as 2 bytes plus a 4-byte value, ends with 0xFF 0xFF and sends the bytes. configure and flush
 * synchronize on the thread object, so a reconfiguration waits for a report in progress.
 */
package telleRa;

import java.util.HashMap;
import java.util.StringTokenizer;

public class ReportThread extends Thread {
    /**
     * Set by run before the loop; clearing it stops the loop after the current report and sleep,
     * after which finish runs.
     */
    public boolean running = false;
    
    /**
     * Keyed by the full config line text, so writeAll finds each line's data by the exact string
     * it tokenizes from SystemState.config.
     */
    HashMap<String, MonitorData> commands = new HashMap<String, MonitorData>();
    
    ControllerSession channel;
    /**
     * Sleep per cycle in ms; configure sets it to interval*1000 - 2, which for the default
     * interval of 1 gives this 998.
     */
    int sleepMs = 998;
    
    /**
     * Seconds covered by reports so far; grows by the interval on each report and is sent as the
     * report's first 4 bytes.
     */
    int elapsed = 0;
    
    public ReportThread(ControllerSession channel) {
        if (LogUtil.logger.isInfoEnabled()) {
            LogUtil.info(tag(), "public meth22()");
        }
        this.channel = channel;
    }

    @Override
    public void run() {
        try {
            System.out.println("runnig...");
            running = true;
            // One report is built and dropped first, so the first report's figures cover one
            // interval (SIGAR's first CPU figures otherwise wait half a second and the report
            // after them follows at once); the schedule starts after it.
            writeAll();
            SystemState.buffer.reset();
            // The schedule clock starts after the discarded priming report, so its work does not
            // count as drift.
            long startTime = System.nanoTime();
            byte[] port = new byte[4];
            Thread.sleep(sleepMs);
            while(running) {
                long cur = System.nanoTime();
                elapsed+=SystemState.interval;
                
                // Written before flush adds the sensor fields, so each report starts with this
                // counter.
                Bytes.putValue(elapsed, 4, port, 0);
                
                SystemState.buffer.write(port);
                flush();
                
                // shorten the next sleep by the drift (in ms) accumulated so far
                long curTo = System.nanoTime();
                // Drift is the time since startTime beyond elapsed seconds, plus this cycle's work
                // time; e.g. interval 1, first report, curTo - startTime = 1.010 s and curTo - cur
                // = 10 ms give skew 20, so the next sleep is 978 ms; if skew reaches sleepMs the
                // sleep is skipped.
                int skew = (int)((curTo - startTime-elapsed*1000000000l+curTo-cur)/1000000l);
                if (sleepMs > skew) {
                    Thread.sleep(sleepMs - skew);
                }
            }
        }
        catch (Exception e) {
            // Any exception, an interrupted sleep included, ends the loop here.
            LogUtil.error(tag(),"void meth23():", e);  
        }
        // Outside the try, so finish runs whether the loop stopped normally or by an exception.
        finish();
    }

    public void addCommand(String config, Object obj, int maoIndex) {
        try {
            MonitorData vo = new MonitorData();
            vo.other = obj;
            // Each token after '@' becomes a pair of the full code and its last two digits, which
            // the write methods switch on; e.g. '0,1@1111,1113' yields {1111,11} and {1113,13}.
            StringTokenizer st0 = new StringTokenizer(config.substring(maoIndex+1), ",");
            while(st0.hasMoreElements()) {
                String val = st0.nextToken();
                int[] info = new int[2];
                info[0] = Integer.valueOf(val);
                info[1] = Integer.valueOf(val.substring(val.length()-2));
                vo.values.add(info);
            }
            // Reached only if every token parsed; a token shorter than two characters or not
            // numeric throws, nothing is stored for the line, and the error is logged.
            commands.put(config, vo);
        }
        catch (Exception e) {
            LogUtil.error(tag(),"void meth24():", e);  
        }
    }
    
    public synchronized boolean configure(String config) {
        try {
            // The interval comes before the first CRLF; text without one makes indexOf return -1,
            // substring throws and configure returns false.
            int start = config.indexOf("\r\n");
            SystemState.interval = Integer.valueOf(config.substring(0, start));
            // Two ms less than the interval, e.g. interval 5 gives 4998.
            sleepMs = SystemState.interval*1000 - 2;
            SystemState.config = config.substring(start+2);
            // Earlier commands are dropped only after the interval parsed; a failure later in the
            // loop leaves the lines built so far.
            commands.clear();
            // StringTokenizer treats CR and LF each as a delimiter and skips empty tokens, so
            // blank lines are ignored.
            StringTokenizer st0 = new StringTokenizer(SystemState.config, "\r\n");
            while(st0.hasMoreElements()) {
                String aConfig = st0.nextToken();
                // A line is dispatched by its leading character; writeAll must use the same prefix
                // tests in the same order. Lines with any other prefix get no entry.
                if (aConfig.startsWith("0")) {
                    int maoIndex = aConfig.indexOf("@");
                    // The name runs from index 2 to '@' and is taken as a 1-based number; 'Total'
                    // maps to 0, so e.g. '0,3@...' builds sensor 2 and '0,Total@...' builds sensor
                    // -1.
                    String sName = aConfig.substring(2,maoIndex);
                    if (sName.equals("Total")) {
                        sName = "0";
                    }
                    int realIndex = Integer.valueOf(sName);
                    addCommand(aConfig, new BaseCpuSensor(realIndex-1), maoIndex);
                }
                else if(aConfig.startsWith("1,Total")) {
                    addCommand(aConfig, new DiskStatsPET8(), 7);
                }
                else if(aConfig.startsWith("1")) {
                    int maoIndex = aConfig.indexOf("@");
                    addCommand(aConfig, new DiskInfo(aConfig.substring(2,maoIndex)), maoIndex);
                }
                else if(aConfig.startsWith("2")) {
                    // Memory and swap lines likewise take '@' to be at index 7, so their first
                    // seven characters are not parsed.
                    addCommand(aConfig, new PhysicalMemoryBase(), 7);
                }
                else if(aConfig.startsWith("3")) {
                    addCommand(aConfig, new SwapStatsPET26(), 7);
                }
                else if(aConfig.startsWith("4")) {
                    int maoIndex = aConfig.indexOf("@");
                    addCommand(aConfig, new NetworkInfo(aConfig.substring(2,maoIndex)), maoIndex);
                }
                else if(aConfig.startsWith("5")) {
                    int maoIndex = aConfig.indexOf("@");
                    // Text between index 2 and '@' is parsed as the process id; a non-numeric id
                    // throws and configure returns false.
                    addCommand(aConfig, new ProcessInfo(Integer.valueOf(aConfig.substring(2,maoIndex))), maoIndex);
                }
            }
            // Returns true even when addCommand logged a failure for some line, since addCommand
            // catches its own exceptions.
            return true;
        }
        catch (Exception e) {
            LogUtil.error(tag(),"void meth25():", e);  
            return false;
        }
    }
    
    public void writeCpu(MonitorData info) {
        try {
            BaseCpuSensor cpuInfo = (BaseCpuSensor)info.other;
            // The sensor is refreshed once, and every code of the line reads that one sample.
            cpuInfo.refresh();
            byte[] temp = new byte[4];
            int length = info.values.size();
            for (int i = 0; i < length; i++) {
                int[] command = info.values.get(i);
                // The full code goes out as a 2-byte field ahead of each 4-byte value.
                Bytes.putValue(command[0], 2, temp, 0);
                SystemState.buffer.write(temp, 0, 2);
                if (command[1] == 11) {
                    Bytes.putValue(cpuInfo.getUsagePercent(),4,temp,0);
                }
                else if (command[1] == 12) {
                    Bytes.putValue(cpuInfo.getUserPercent(),4,temp,0);
                }
                else if (command[1] == 13) {
                    Bytes.putValue(cpuInfo.getSystemPercent(),4,temp,0);
                }
                else if (command[1] == 14) {
                    Bytes.putValue(cpuInfo.getIrqPercent(),4,temp,0);
                }
                SystemState.buffer.write(temp);
            }
        }
        catch (Exception e) {
            // A failure mid-line leaves the fields already written in the buffer and drops the
            // rest of the line.
            LogUtil.error(tag(),"void meth26():", e);  
        }
    }
    
    public void writeCpuTotal(MonitorData info) {
        try {
            // The '1,Total' line reads codes 31 to 35 from a DiskStatsPET8 refreshed once per
            // report.
            DiskStatsPET8 cpuInfo = (DiskStatsPET8)info.other;
            cpuInfo.updateUsage();
            byte[] temp = new byte[4];
            int length = info.values.size();
            for (int i = 0; i < length; i++) {
                int[] command = info.values.get(i);
                Bytes.putValue(command[0], 2, temp, 0);
                SystemState.buffer.write(temp, 0, 2);
                if (command[1] == 31) {
                    Bytes.putValue(cpuInfo.getDiskQueue(),4,temp,0);
                }
                else if (command[1] == 32) {
                    Bytes.putValue(cpuInfo.getReadKb(),4,temp,0);
                }
                else if (command[1] == 33) {
                    Bytes.putValue(cpuInfo.getReadCount(),4,temp,0);
                }
                else if (command[1] == 34) {
                    Bytes.putValue(cpuInfo.getWriteKb(),4,temp,0);
                }
                else if (command[1] == 35) {
                    Bytes.putValue(cpuInfo.getWriteCount(),4,temp,0);
                }
                SystemState.buffer.write(temp);
            }
            // saveSnapshot runs only after every code of the line is written; an exception earlier
            // skips it.
            cpuInfo.saveSnapshot();
        }
        catch (Exception e) {
            LogUtil.error(tag(),"void meth27():", e);  
        }
    }
    
    public void writeDisk(MonitorData info) {
        try {
            DiskInfo cpuInfo = (DiskInfo)info.other;
            // Same 31 to 35 codes as the total line, but read from a DiskInfo for the named
            // device.
            cpuInfo.updateUsage();
            byte[] temp = new byte[4];
            int length = info.values.size();
            for (int i = 0; i < length; i++) {
                int[] command = info.values.get(i);
                Bytes.putValue(command[0], 2, temp, 0);
                SystemState.buffer.write(temp, 0, 2);
                if (command[1] == 31) {
                    Bytes.putValue(cpuInfo.getDiskQueue(),4,temp,0);
                }
                else if (command[1] == 32) {
                    Bytes.putValue(cpuInfo.getDiskReadRate(),4,temp,0);
                }
                else if (command[1] == 33) {
                    Bytes.putValue(cpuInfo.getDiskReadsRate(),4,temp,0);
                }
                else if (command[1] == 34) {
                    Bytes.putValue(cpuInfo.getDiskWriteRate(),4,temp,0);
                }
                else if (command[1] == 35) {
                    Bytes.putValue(cpuInfo.getDiskWritesRate(),4,temp,0);
                }
                SystemState.buffer.write(temp);
            }
            cpuInfo.saveSnapshot();
        }
        catch (Exception e) {
            LogUtil.error(tag(),"void meth28():", e);  
        }
    }
    
    public void writeMem(MonitorData info) {
        try {
            PhysicalMemoryBase cpuInfo = (PhysicalMemoryBase)info.other;
            // No snapshot is saved afterwards, unlike the disk, swap and network writers.
            cpuInfo.update();
            byte[] temp = new byte[4];
            int length = info.values.size();
            for (int i = 0; i < length; i++) {
                int[] command = info.values.get(i);
                Bytes.putValue(command[0], 2, temp, 0);
                SystemState.buffer.write(temp, 0, 2);
                if (command[1] == 51) {
                    Bytes.putValue(cpuInfo.getFreeSize(),4,temp,0);
                }
                else if (command[1] == 52) {
                    Bytes.putValue(cpuInfo.getFreePercent(),4,temp,0);
                }
                else if (command[1] == 53) {
                    Bytes.putValue(cpuInfo.getUsedSize(),4,temp,0);
                }
                else if (command[1] == 54) {
                    Bytes.putValue(cpuInfo.getUsedPercent(),4,temp,0);
                }
                SystemState.buffer.write(temp);
            }
        }
        catch (Exception e) {
            LogUtil.error(tag(),"void meth29():", e);  
        }
    }
    
    public void writeSys(MonitorData info) {
        try {
            SwapStatsPET26 cpuInfo = (SwapStatsPET26)info.other;
            // Swap line: codes 61 to 69, from one updateSwap call per report.
            cpuInfo.updateSwap();
            byte[] temp = new byte[4];
            int length = info.values.size();
            for (int i = 0; i < length; i++) {
                int[] command = info.values.get(i);
                Bytes.putValue(command[0], 2, temp, 0);
                SystemState.buffer.write(temp, 0, 2);
                if (command[1] == 61) {
                    Bytes.putValue(cpuInfo.getPageIn(),4,temp,0);
                }
                else if (command[1] == 62) {
                    Bytes.putValue(cpuInfo.getPageInDelta(),4,temp,0);
                }
                else if (command[1] == 63) {
                    Bytes.putValue(cpuInfo.getPageOut(),4,temp,0);
                }
                else if (command[1] == 64) {
                    Bytes.putValue(cpuInfo.getPageOutDelta(),4,temp,0);
                }
                else if (command[1] == 65) {
                    Bytes.putValue(cpuInfo.getFreeSwap(),4,temp,0);
                }
                else if (command[1] == 66) {
                    Bytes.putValue(cpuInfo.getTotalSwap(),4,temp,0);
                }
                else if (command[1] == 67) {
                    Bytes.putValue(cpuInfo.getUsedSwap(),4,temp,0);
                }
                else if (command[1] == 68) {
                    Bytes.putValue(cpuInfo.getUsedPercent(),4,temp,0);
                }
                else if (command[1] == 69) {
                    Bytes.putValue(cpuInfo.getFreePercent(),4,temp,0);
                }
                SystemState.buffer.write(temp);
            }
            cpuInfo.saveSnapshot();
        }
        catch (Exception e) {
            LogUtil.error(tag(),"void meth30():", e);  
        }
    }
    
    public void writeProcess(MonitorData info) {
        boolean codeOnly = false;
        try {
            ProcessInfo processInfo = (ProcessInfo)info.other;
            // Each group is refreshed at most once per report, however many codes need it. If a
            // refresh fails the previous snapshot is reused. If none exists the getter throws, its
            // code gets a zero value, and the remaining codes of this line are skipped while the
            // bytes already written stay in the buffer.
            boolean freshCpu = false;
            boolean freshMem = false;
            boolean freshState = false;
            byte[] temp = new byte[4];
            int length = info.values.size();
            for (int i = 0; i < length; i++) {
                int[] command = info.values.get(i);
                Bytes.putValue(command[0], 2, temp, 0);
                SystemState.buffer.write(temp, 0, 2);
                // Marks that a code is in the buffer without its value; the catch pads 4 zero
                // bytes only while this is set.
                codeOnly = true;
                if (command[1] == 71) {
                    if (!freshCpu) {
                        processInfo.updateCpu();
                        freshCpu = true;
                    }
                    writeValue(processInfo.getCpuPercent(),temp);
                }
                else if (command[1] == 72) {
                    if (!freshCpu) {
                        processInfo.updateCpu();
                        freshCpu = true;
                    }
                    writeValue(processInfo.getSysCpuPercent(),temp);
                }
                else if (command[1] == 73) {
                    if (!freshCpu) {
                        processInfo.updateCpu();
                        freshCpu = true;
                    }
                    writeValue(processInfo.getUserCpuPercent(),temp);
                }
                else if (command[1] == 81) {
                    if (!freshMem) {
                        processInfo.updateMem();
                        freshMem = true;
                    }
                    writeValue(processInfo.getMemorySize(),temp);
                }
                else if (command[1] == 82) {
                    if (!freshMem) {
                        processInfo.updateMem();
                        freshMem = true;
                    }
                    writeValue(processInfo.getPageFaultRate(),temp);
                }
                else if (command[1] == 86) {
                    if (!freshState) {
                        processInfo.updateState();
                        freshState = true;
                    }
                    writeValue(processInfo.getThreadCount(),temp);
                }
                SystemState.buffer.write(temp);
                // Cleared once the value is written, so an exception between codes adds no
                // padding.
                codeOnly = false;
            }
        }
        catch (Exception e) {
            LogUtil.error(tag(),"void meth31():", e);  
            if (codeOnly) {
                SystemState.buffer.write(new byte[4], 0, 4);
            }
        }
    }
    
    // values outside the accepted range are reported as 0
    public void writeValue(long value, byte[] byte0) {
        // e.g. -1 and 3,000,000,000 both become 0; 2,147,483,647 passes unchanged.
        if (value<0 || value> Integer.MAX_VALUE) {
            value = 0;
        }
        Bytes.putValue(value, 4, byte0, 0);
    }
    
    public void writeDiskIo(MonitorData info) {
        try {
            // Reads codes 91 to 98 from a NetworkInfo, then saves its snapshot, as the disk
            // writers do.
            NetworkInfo cpuInfo = (NetworkInfo)info.other;
            cpuInfo.updateStat();
            byte[] temp = new byte[4];
            int length = info.values.size();
            for (int i = 0; i < length; i++) {
                int[] command = info.values.get(i);
                Bytes.putValue(command[0], 2, temp, 0);
                SystemState.buffer.write(temp, 0, 2);
                if (command[1] == 91) {
                    Bytes.putValue(cpuInfo.getRxByteRate(),4,temp,0);
                }
                else if (command[1] == 92) {
                    Bytes.putValue(cpuInfo.getRxPacketRate(),4,temp,0);
                }
                else if (command[1] == 93) {
                    Bytes.putValue(cpuInfo.getTxByteRate(),4,temp,0);
                }
                else if (command[1] == 94) {
                    Bytes.putValue(cpuInfo.getTxPacketRate(),4,temp,0);
                }
                else if (command[1] == 95) {
                    Bytes.putValue(cpuInfo.getRxDroppedRate(),4,temp,0);
                }
                else if (command[1] == 96) {
                    Bytes.putValue(cpuInfo.getRxErrorRate(),4,temp,0);
                }
                else if (command[1] == 97) {
                    Bytes.putValue(cpuInfo.getTxDroppedRate(),4,temp,0);
                }
                else if (command[1] == 98) {
                    Bytes.putValue(cpuInfo.getTxErrorRate(),4,temp,0);
                }
                SystemState.buffer.write(temp);
            }
            cpuInfo.saveSnapshot();
        }
        catch (Exception e) {
            LogUtil.error(tag(),"void meth32():", e);  
        }
    }
    
    public void writeAll() {
        // Walks the stored config text, so fields appear in config line order; each line's data is
        // looked up by its exact text.
        StringTokenizer st0 = new StringTokenizer(SystemState.config, "\r\n");
        while(st0.hasMoreElements()) {
            String aConfig = st0.nextToken();
            // A line whose addCommand failed has no entry; its writer then fails at info.other on
            // the null data, logs, and writes nothing.
            MonitorData info = commands.get(aConfig);
            if (aConfig.startsWith("0")) {
                writeCpu(info);
            }
            else if(aConfig.startsWith("1,Total")) {
                writeCpuTotal(info);
            }
            else if(aConfig.startsWith("1")) {
                writeDisk(info);
            }
            else if(aConfig.startsWith("2")) {
                writeMem(info);
            }
            else if(aConfig.startsWith("3")) {
                writeSys(info);
            }
            else if(aConfig.startsWith("4")) {
                writeDiskIo(info);
            }
            else if(aConfig.startsWith("5")) {
                writeProcess(info);
            }
        }
    }
    
    public synchronized void flush() {
        // Holds the monitor while building and sending, so configure cannot swap the commands
        // mid-report.
        writeAll();
        // 0xFF 0xFF marks the end of a report
        SystemState.buffer.write(255);
        SystemState.buffer.write(255);
        // The whole buffer goes out, including the elapsed field run wrote before calling flush;
        // reset then empties it for the next report.
        channel.sendData(SystemState.buffer.toByteArray());
        SystemState.buffer.reset();
    }
    
    public void finish() {
        // Config and commands are cleared, so a new configure is needed before another run.
        SystemState.config = null;
        commands.clear();
        // Sent as raw bytes in the platform default charset, in place of a report.
        byte[] info = "finish".getBytes();
        channel.sendData(info);
        ControllerSession.agentStatus = 0;
        System.out.println("finish...");
    }

    /**
     * PET4 prefixes this class's log messages.
     */
    public String tag() {
        return "PET4";
    }

    /**
     * Builds a thread with no channel, configures it from an inline sample with interval 1, and
     * starts it.
     */
    public static void main(String[] args) throws Exception {
        String config = "1\r\ncpu,-1@11111,11113\r\ncpu,0@22211,22213\r\nalldisk@33,35";
        ReportThread ss = null;
        if (ss == null) {
            ss = new ReportThread(null);
        }
        ss.configure(config);
        ss.start();
    }

}
