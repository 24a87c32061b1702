/*
 * Samples CPU, memory, swap, disk, network and per-process figures from a host through the
 * SshShell executor. initialStatistic must run first: it parses a per-line item description into
 * MonitorData items whose codes pair a number with its last two digits, and composes a filtered
 * top or a docker stats command. Each getMonitorValueAntToBuffer call then runs top, docker,
 * ifconfig, iostat, df or the Windows typeperf and wmic tools as needed. The analysis methods then
 * append to the shared stream a 2-byte code and a 4-byte value for each requested code. Network
 * and docker rates are differences from counters kept from the previous call.
 */
package telleRa;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 封装获取cpu，内存的监控命令和解析逻辑
 */
public class SystemMonitor {
    //RX：接收数据包，由bytes->KB->MB->GB计量，依次是receive、packets、errors、dropped、overruns、frame
    //TX：发送数据包，由bytes->KB->MB->GB计量，依次是transmit的bytes、packets、errors、dropped、overruns、carrier
    //RX byte:    29158403 (29.1 MB)  TX bytes:  1981245 (1.9 MB)
    //RX packets:11281844 errors:0 dropped:50 overruns:0 frame:50
    //TX packets:11196393 errors:0i dropped:150 overruns:0 carrier:0

    public String command = null;

    /**
     * diskItems holds one item per disk line for I/O figures. diskUsageItems receives, from
     * createMonitorObject, a separate one-code item for each disk code ending in 36. Only the
     * first usage item's path and code are used when sampling.
     */
    ArrayList<MonitorData> diskItems = new ArrayList<MonitorData>(), diskUsageItems = new ArrayList<MonitorData>();
    /**
     * Output buffer of the current sampling call. It is set at the start of
     * getMonitorValueAntToBuffer, so the analysis methods that write to it need that call to have
     * run first.
     */
    ByteArrayOutputStream stream;
    /**
     * Shell that runs every sampling command. Its protocol field selects the Windows branch when
     * it is 2, and its version field is the divisor for network rates.
     */
    SshShell executor;

    /**
     * Parses osDes into the cpu, disk, memory, swap, net and process items, one item per line in
     * the form '<kind digit>,<name>@<code>,<code>...', then sets command. Returns false, with
     * command reset to plain top, when any line fails to parse. For example, a line lacking '@'
     * gives indexOf -1 and makes substring throw. The ruler is kept as executor for later
     * sampling.
     */
    public boolean initialStatistic(String osDes, SshShell ruler, int monitorSpan) {
        executor = ruler;
        MonitorData monitorItem;

        try {
            AnalysisLog.error("ssh:", "monitorDes=" + osDes);
            StringBuilder topBuf = new StringBuilder();
            // The grep alternatives keep only the top summary lines for CPU, memory and swap.
            // Process lines add further alternatives below, and the closing quote is appended
            // after the loop.
            topBuf.append("top -b -n 1 | grep 'Cpu\\| Mem \\| Swap ");

            //cpu:0,mem:1,swap:2,disk:3,net:4,process:5

            StringTokenizer st = new StringTokenizer(osDes, "\r\n");
            while (st.hasMoreElements()) {
                String line = st.nextToken();
                // The first character picks the kind. '1,Total' must be tested before the plain
                // '1' branch, or the total disk line would be taken as a disk named Total.
                if (line.startsWith("0")) { //cpu
                    int pos = line.indexOf("@");
                    String vmName = line.substring(2, pos);
                    if (vmName.equals("Total")) vmName = "0";
                    // pos is the '@' index, so codes are read from the text after it. For
                    // '0,Total@1011,1012' the item gets the pairs (1011,11) and (1012,12).
                    cpuItem = createMonitorObject(line, null, pos);
                } else if (line.startsWith("1,Total")) { //total disk
                    // Index 7 is the '@' of a line starting '1,Total@', because the seven
                    // characters before it are fixed.
                    monitorItem = createMonitorObject(line, null, 7);
                } else if (line.startsWith("1")) { //disk
                    int pos = line.indexOf("@");
                    String vmName = line.substring(2, pos);
                    monitorItem = createMonitorObject(line, new DiskInfo(vmName, null), pos);
                    // Disk items are kept only when some code remains on them. A line whose codes
                    // all end in 36 has them moved to diskUsageItems, which leaves this item
                    // empty.
                    if (monitorItem != null && monitorItem.values.size() > 0)
                        diskItems.add(monitorItem);
                } else if (line.startsWith("2")) { //memory
                    // As with the total disk line, the fixed index 7 expects '2,Total@' or
                    // '3,Total@' ahead of the codes.
                    memItem = createMonitorObject(line, null, 7);
                } else if (line.startsWith("3")) { //swap
                    swapItem = createMonitorObject(line, null, 7);
                } else if (line.startsWith("4")) { //net
                    int pos = line.indexOf("@");
                    String vmName = line.substring(2, pos);
                    // The name is stored on the NetworkInfo. analysisNet matches it, ignoring
                    // case, against each interface header in the ifconfig output.
                    NetworkInfo netStat = new NetworkInfo(vmName, null);
                    monitorItem = createMonitorObject(line, netStat, pos);
                    netItems.add(monitorItem);
                } else if (line.startsWith("5")) { //process
                    int pos = line.indexOf("@");
                    String vmName = line.substring(2, pos);
                    // Each process name becomes another grep alternative, followed by a space. It
                    // is shell-escaped so that a quote in it cannot end the single-quoted pattern.
                    // For names 1234 and 5678 the pattern ends '\|1234 \|5678 '.
                    topBuf.append("\\|").append(escapeSingleQuoted(vmName)).append(" ");
                    ProcessInfo stat = new ProcessInfo(vmName);
                    monitorItem = createMonitorObject(line, stat, pos);
                    processItems.add(monitorItem);
                }
            }
            topBuf.append("'");

            command = topBuf.toString();
            File topFile = new File("workspace/conf/topSpace");
            // Without the topSpace file, every space after the opening quote is removed. So 'Cpu\|
            // Mem \| Swap ' becomes 'Cpu\|Mem\|Swap', and process alternatives lose their trailing
            // space.
            if (!topFile.exists()) {
                int pos = command.indexOf("'");
                command = command.substring(0, pos) + command.substring(pos).replaceAll(" ", "");
            }
            int interval = 0;
            int pos = 0;
            // A tag containing '_docker' after its first character switches to docker stats,
            // replacing the top command. pos + 6 is the last letter of '_docker', so the search
            // finds the underscore that follows it. For tag 'host_docker_web db' the command
            // becomes docker stats 'web' 'db' --no-stream.
            if (ruler.tag != null && (pos = ruler.tag.indexOf("_docker")) > 0) {
                dockerMode = true;
                int pos2 = ruler.tag.indexOf("_", pos + 6);
                if (pos2 > 0) {
                    StringBuilder dockerBuf = new StringBuilder("docker stats");
                    StringTokenizer names = new StringTokenizer(ruler.tag.substring(pos2 + 1), " \t");
                    while (names.hasMoreTokens())
                        dockerBuf.append(" '").append(escapeSingleQuoted(names.nextToken())).append("'");
                    command = dockerBuf.append(" --no-stream").toString();
                }
                else
                    command = "docker stats --no-stream";
            }
            AnalysisLog.logger.info(command);

        } catch (Exception e) {
            AnalysisLog.error(logTag(), "void initialStatistic():", e);
            // The fallback keeps sampling possible with unfiltered top output; the caller learns
            // of the failure from the false return.
            command = "top -b -n 1";
            return false;
        }

        return true;
    }

    /**
     * Runs one sampling pass and appends its records to outbuf. Docker mode sends only the docker
     * command and returns. Otherwise network, disk I/O and disk usage are collected first, then
     * CPU, memory, swap and processes: through the Windows tools when protocol is 2, or through
     * one top run. An exception escaping an analysis call is logged here and ends the pass, while
     * records written before it stay in outbuf.
     */
    public void getMonitorValueAntToBuffer(ByteArrayOutputStream outbuf) {
        try {
            // This must be set before any analysis method runs, because they all write to stream
            // rather than to a parameter.
            this.stream = outbuf;

            String rs;
            if (dockerMode) {
                rs = executor.send(command);
                if (rs != null && rs.length() != 0)
                    analysisDocker(rs);
                return;
            }

            if (netItems.size() > 0) {
                // ifconfig lists every interface, but analysisNet writes records only for
                // interfaces named in netItems.
                rs = executor.send("ifconfig");
                if (rs != null && rs.length() > 0)
                    analysisNet(rs);
            }
            long value = 0;

            if (diskItems.size() > 0) { //disk
                // protocol == 2 selects the Windows tools typeperf and wmic instead of iostat, df and
                // top.
                if (executor.protocol == 2) {
                    // bs is reused for every record: the 2-byte code is written from its first two
                    // bytes, and then the same array carries the 4-byte value.
                    byte bs[] = new byte[4];
                    // On Windows only the first disk item's codes are sampled, each through its
                    // own typeperf call on the _Total counter, so per-disk names play no part
                    // here.
                    for (int index = 0; index < diskItems.get(0).values.size(); index++) {
                        int[] data = diskItems.get(0).values.get(index);
                        ByteFileUtil.putValue(data[0], 2, bs, 0);
                        outbuf.write(bs, 0, 2);

                        try {
                            String doCmd = "";
                            // Codes ending 32 to 35 map to read bytes, reads, write bytes and
                            // writes per second. Any other code leaves doCmd empty.
                            if (data[1] == 32) {
                                doCmd = "typeperf \"\\PhysicalDisk(_Total)\\Disk Read Bytes/sec\" -sc 1";
                            } else if (data[1] == 33) {
                                doCmd = "typeperf \"\\PhysicalDisk(_Total)\\Disk Reads/sec\" -sc 1";
                            } else if (data[1] == 34) {
                                doCmd = "typeperf \"\\PhysicalDisk(_Total)\\Disk Write Bytes/sec\" -sc 1";
                            } else if (data[1] == 35) {
                                doCmd = "typeperf \"\\PhysicalDisk(_Total)\\Disk Writes/sec\" -sc 1";
                            }
                            rs = executor.send(doCmd);
                            if (rs != null && rs.length() > 0) {
                                value = analysisFreeMem(rs, true);
                                // The byte-rate codes 32 and 34 are scaled to kilobytes by
                                // dividing by 1024.
                                if (data[1] == 32 || data[1] == 34)
                                    value = value / 1024;
                                while (value > 2000000000) value /= 10;
                                ByteFileUtil.putValue(value, 4, bs, 0);
                            }
                        } catch (Exception ee) {
                            // A failed command or parse still writes a zero value, so the record
                            // keeps its six-byte shape after the code already written.
                            ByteFileUtil.putValue(0L, 4, bs, 0);
                        }
                        outbuf.write(bs);
                    }
                } else {
                    StringBuilder buf = new StringBuilder();
                    // One iostat run covers every disk. The grep pattern joins the escaped paths
                    // with '\|', for example 'sda\|sdb', and analysisDiskIO matches each output
                    // line to its item by the first field.
                    buf.append("iostat -xk | grep '");
                    for (int i = 0; i < diskItems.size(); i++) {
                        if (i > 0) buf.append("\\|");
                        buf.append(escapeSingleQuoted(((DiskInfo) diskItems.get(i).other).path));
                    }
                    buf.append("'");
                    rs = executor.send(buf.toString());
                    if (rs != null && rs.length() > 0)
                        analysisDiskIO(rs);
                }
            }

            if (diskUsageItems.size() > 0) { //disk
                StringBuilder buf = new StringBuilder();
                // On Windows all logical disks are listed and analysisDiskPercentWindows picks one
                // by caption. Elsewhere df is limited to the first usage item's path.
                if (executor.protocol == 2)
                    buf.append("wmic logicaldisk get Caption,FreeSpace,Size");
                else
                    buf.append("df -h '").append(escapeSingleQuoted(((DiskInfo) diskUsageItems.get(0).other).path)).append("'");
                rs = executor.send(buf.toString());
                if (rs != null && rs.length() > 0)
                    try {
                        if (executor.protocol == 2)
                            analysisDiskPercentWindows(rs);
                        else
                            analysisDiskUsage(rs);
                    } catch (Exception e) {
                        AnalysisLog.error(logTag(), "disk use(%):", e);
                    }
            }

            // Nothing more is needed when no CPU, memory, swap or process item was configured, so
            // the top or Windows calls are skipped too.
            if (cpuItem == null && memItem == null && swapItem == null && processItems.size() == 0)
                return;

            if (executor.protocol == 2) {
                if (cpuItem != null) {
                    // On Windows, CPU load comes from a single typeperf sample of total processor
                    // time, parsed from its CSV output.
                    rs = executor.send("typeperf \"\\Processor(_Total)\\% Processor Time\" -sc 1");

                    if (rs != null && rs.length() > 0) {
                        try {
                            analysisCpuWindows(rs);
                        } catch (Exception e) {
                            AnalysisLog.error(logTag(), "cpu use(%):", e);
                        }
                    }
                }

                if (memItem != null) {
                    long availableMem = 0;
                    rs = executor.send("typeperf \"\\Memory\\Available Bytes\" -sc 1");

                    if (rs != null && rs.length() > 0) {
                        try {
                            // availableMem is in bytes. It stays 0 when the command returns
                            // nothing or parsing fails.
                            availableMem = analysisFreeMem(rs, false);
                        } catch (Exception e) {
                            AnalysisLog.error(logTag(), "cpu use(%):", e);
                        }
                    }

                    int[] data = memItem.values.get(0);
                    // When free memory (code ending 51) is the only request, it is written in
                    // megabytes without querying total capacity, and the pass ends here. For
                    // example, 4,294,967,296 available bytes give 4096.
                    if (data[1] == 51 && memItem.values.size() == 1) {
                        byte[] bs = new byte[4];
                        ByteFileUtil.putValue(data[0], 2, bs, 0);
                        outbuf.write(bs, 0, 2);
                        ByteFileUtil.putValue(Math.round(availableMem / 1024d / 1024), 4, bs, 0);
                        outbuf.write(bs);
                        return;
                    }

                    long totalSize = 0;
                    // Total installed memory is the sum of the Capacity values of all memory chips
                    // that wmic reports.
                    rs = executor.send("wmic MEMORYCHIP get Capacity /format:value");

                    if (rs != null && rs.length() > 0) {
                        try {
                            totalSize = analysisTotalMemWindows(rs);
                        } catch (Exception e) {
                            AnalysisLog.error(logTag(), "cpu use(%):", e);
                        }
                    }

                    long usedMem = 0;
                    // usedMem stays 0 when the total is unknown, so used figures then read 0
                    // rather than a negative amount.
                    if (totalSize != 0) usedMem = totalSize - availableMem;

                    byte bs[] = new byte[4];
                    for (int index = 0; index < memItem.values.size(); index++) {
                        data = memItem.values.get(index);
                        ByteFileUtil.putValue(data[0], 2, bs, 0);
                        outbuf.write(bs, 0, 2);

                        try {
                            if (data[1] == 51) { //free
                                ByteFileUtil.putValue(Math.round(availableMem / 1024d / 1024), 4, bs, 0);
                            } else if (data[1] == 52) {  //free(%)
                                long lv = 0;
                                // Free percent rounds available over total, so 4 GiB free of 16
                                // GiB gives 25. A zero total writes 0.
                                if (totalSize != 0) lv = Math.round(availableMem * 100d / totalSize);
                                ByteFileUtil.putValue(lv, 4, bs, 0);
                            } else if (data[1] == 53) { //used
                                ByteFileUtil.putValue(Math.round(usedMem / 1024d / 1024), 4, bs, 0);
                            } else if (data[1] == 54) {  //used(%)
                                // With totalSize 0, usedMem is also 0, and 0 * 100d / 0 is NaN,
                                // which Math.round turns into 0.
                                long lv = Math.round(usedMem * 100d / totalSize);
                                ByteFileUtil.putValue(lv, 4, bs, 0);
                            } else {
                                ByteFileUtil.putValue(0L, 4, bs, 0);
                            }

                        } catch (Exception e) {
                            ByteFileUtil.putValue(0L, 4, bs, 0);
                        }

                        outbuf.write(bs);
                    }
                }

                // The Windows branch never runs the top command.
                return;
            }

            // command is either the filtered top run set up by initialStatistic or, after a failed
            // setup, plain top -b -n 1.
            rs = executor.send(command);
            if (rs == null || rs.length() == 0)
                return;

            analysisTop(rs);

        } catch (Exception e) {
            AnalysisLog.error(logTag(), "void getMonitorValueAntToBuffer():", e);
        }
    }

    /**
     * Dispatches each trimmed top line. A CPU summary goes to analysisCpuLine, memory and swap
     * summaries go to writeMemory with their own items, and every other line goes to addProcess,
     * which ignores lines whose first field is not a number. Because && binds tighter than ||, the
     * '%Cpu' test and the 'Cpu'-with-'%sy' test are alternatives covering both summary styles.
     */
    public void analysisTop(String vl) throws Exception {
        StringTokenizer st = new StringTokenizer(vl, "\n");
        while (st.hasMoreTokens()) {
            String tokens = st.nextToken().trim();
            if (cpuItem != null && (tokens.startsWith("%Cpu") || tokens.startsWith("Cpu") && tokens.contains("%sy"))) {
                analysisCpuLine(tokens);
            } else if (memItem != null && (tokens.indexOf("iB Mem") == 1 || tokens.startsWith("Mem:"))) {
                writeMemory(memItem, tokens);
            } else if (swapItem != null && (tokens.indexOf("iB Swap") == 1 || tokens.startsWith("Swap:"))) {
                writeMemory(swapItem, tokens);
            } else {
                addProcess(tokens);
            }
        }
    }

    /**
     * Reads the first data row of docker stats output and reuses the top parsers by rebuilding
     * that row as top-style lines. Fields are taken by position from space-separated tokens. The
     * third is the CPU percent; then come memory usage, a separator, the memory limit and a
     * percent; then network input, a separator and output. The loop breaks after that row, so with
     * several containers only the first listed is reported.
     */
    public void analysisDocker(String vl) throws Exception {
        StringTokenizer st = new StringTokenizer(vl, "\n");
        String prefix = "MiB Mem : ";
        while (st.hasMoreTokens()) {
            String tokens = st.nextToken().trim();
            // Header lines and the echoed command are skipped by these substrings. A container row
            // containing 'cpu' or 'CPU' is skipped as well.
            if (tokens.contains("CPU") || tokens.contains("cpu") || tokens.contains("no-stream")) continue;
            StringTokenizer lineToken = new StringTokenizer(tokens, " ");
            lineToken.nextToken();
            lineToken.nextToken();
            String strCpu = lineToken.nextToken();
            if (cpuItem != null) {
                if (strCpu.endsWith("%")) strCpu = strCpu.substring(0, strCpu.length() - 1).trim();
                // The CPU share becomes the user time of a synthetic top line, with system, irq
                // and softirq set to 0. So codes ending 11 and 12 both report it: '3.25%' gives
                // 'us' 3.25 and a written 3.
                tokens = "%Cpu(s):  " + strCpu + " us,  0 sy,  0.0 ni, 0 id,  0.0 wa,  0.0 hi,  0.0 si,  0.0 st";
                AnalysisLog.error(logTag(), "docket cpu: " + tokens);
                analysisCpuLine(tokens);
            }

            String memUse = lineToken.nextToken();
            lineToken.nextToken();
            String memAll = lineToken.nextToken();
            String cacheUse = lineToken.nextToken();
            if (cacheUse.endsWith("%")) cacheUse = cacheUse.substring(0, cacheUse.length() - 1).trim();

            if (memItem != null) {
                StringBuilder buf = new StringBuilder();
                buf.append(prefix);
                // For MiB and GiB values, parseAmount returns mebibyte-scale figures, and the 'MiB
                // Mem' prefix makes writeMemory multiply them by 1024 to reach kibibytes. For
                // 512MiB used of a 2GiB limit, the amounts passed to ByteFileUtil.percentFormat
                // are 2048 total, 1536 free and 512 used.
                double value3 = parseAmount(memAll);
                buf.append(ByteFileUtil.percentFormat.format(value3)).append(" total,  ");
                double value2 = parseAmount(memUse);
                buf.append(ByteFileUtil.percentFormat.format(value3 - value2)).append(" free, ");
                buf.append(ByteFileUtil.percentFormat.format(value2)).append(" used, 0 buff/cache");
                tokens = buf.toString();
                AnalysisLog.error(logTag(), "docket memory: " + tokens);
                writeMemory(memItem, tokens);
            }

            String netin = lineToken.nextToken();
            lineToken.nextToken();
            String netout = lineToken.nextToken();
            // Network codes get the change since the previous docker sample, measured against
            // prevValue1 and prevValue2. Those two are updated after the records are written.
            if (netItems != null && netItems.size() > 0) {
                MonitorData monitorItem = netItems.get(0);
                // For example, '1.2kB' is 1.2 * 1024 = 1228.8, which rounds to 1229.
                long value = Math.round(parseAmount(netin));
                long value2 = Math.round(parseAmount(netout));
                byte bs[] = new byte[4];
                for (int index = 0, size = monitorItem.values.size(); index < size; index++) {
                    int[] data = monitorItem.values.get(index);
                    ByteFileUtil.putValue(data[0], 2, bs, 0);
                    stream.write(bs, 0, 2);

                    try {
                        // '[' and '\\' both take the input delta, and ']' and '^' both take the
                        // output delta. The int cast narrows the value for the 4-byte slot.
                        if (data[1] == '[' || data[1] == '\\') {
                            ByteFileUtil.putValue((int) (value - prevValue1), 4, bs, 0);
                        } else if (data[1] == ']' || data[1] == '^') {
                            ByteFileUtil.putValue((int) (value2 - prevValue2), 4, bs, 0);
                        } else {
                            ByteFileUtil.putValue(0L, 4, bs, 0);
                        }
                    } catch (Exception e) {
                        ByteFileUtil.putValue(0L, 4, bs, 0);
                    }

                    stream.write(bs);
                }
                prevValue1 = value;
                prevValue2 = value2;
            }
            break;
        }
    }

    /**
     * Converts a docker size string into a number according to its unit suffix. The 'B' branch
     * excludes 'iB' and comes after the two-letter units. '1.5GiB' gives 1536, '300B' gives 300
     * and '2kB' gives 2048. Text ending in 'MiB' falls to the last branch, which drops three
     * characters, so '512MiB' gives 512. Non-numeric text throws NumberFormatException.
     */
    public double parseAmount(String v) {
        double value = 0;
        if (v.endsWith("TiB")) {
            value = Double.valueOf(v.substring(0, v.length() - 3).trim()) * megaFactor;
        } else if (v.endsWith("GiB")) {
            value = Double.valueOf(v.substring(0, v.length() - 3).trim()) * kiloFactor;
        } else if (v.endsWith("GB")) {
            value = Double.valueOf(v.substring(0, v.length() - 2).trim()) * megaFactor;
        } else if (v.endsWith("MB")) {
            value = Double.valueOf(v.substring(0, v.length() - 2).trim()) * kiloFactor;
        } else if (v.endsWith("KB") || v.endsWith("kB")) {
            value = Double.valueOf(v.substring(0, v.length() - 2).trim()) * kiloFactor;
        } else if (v.endsWith("B") && !v.endsWith("iB")) {
            value = Double.valueOf(v.substring(0, v.length() - 1).trim());
        } else {
            value = Double.valueOf(v.substring(0, v.length() - 3).trim());
        }

        return value;
    }

    /**
     * Parses ifconfig output into the counters of each matched NetworkInfo. It accepts the older
     * 'RX bytes:' style, the newer 'RX packets 1717 bytes 145142' style and localized labels. A
     * non-indented line starts a new interface and first flushes the previous one through
     * writeDelta; indented lines update the current interface. Any exception is logged and ends
     * the parse, so the interfaces after it write no records.
     */
    public void analysisNet(String src) {
        try {
            StringTokenizer netSt = new StringTokenizer(src, "\n");
            MonitorData monitorItem = null;
            while (netSt.hasMoreTokens()) {
                String line = netSt.nextToken();
                // Indented lines belong to the last interface header. They are skipped when that
                // header matched no configured interface.
                if (line.charAt(0) == '\t' || line.charAt(0) == ' ') {
                    if (monitorItem == null) continue;
                    line = line.trim();
                    if (line.startsWith("RX ") || line.startsWith("接收")) {
                        int pos = line.indexOf(":");
                        if (pos > 0) {
                            if (line.contains("bytes") || line.contains("字节")) {
                                //RX bytes:29193984 (29.1 MB)  TX bytes:29193984 (29.1 MB)
                                int pos2 = line.indexOf(" ", pos + 1);
                                if (pos2 > 0) {
                                    ((NetworkInfo) monitorItem.other).counters.receiveBytes = parseSize(line.substring(pos + 1, pos2).trim());
                                    pos = line.indexOf(":", pos2);
                                    pos2 = line.indexOf(" ", pos + 1);
                                    ((NetworkInfo) monitorItem.other).counters.sendBytes = parseSize(line.substring(pos + 1, pos2).trim());
                                }
                            } else {
                                //RX packets:2454606 errors:0 dropped:0 overruns:0 frame:0
                                Matcher matcher = numberPattern.matcher(line);
                                // Digit runs are taken in order, so the first three are packets,
                                // errors and dropped. Later ones, such as overruns and frame, are
                                // ignored.
                                int size = 0;
                                while (matcher.find()) {
                                    String v1 = matcher.group();
                                    if (size == 0) ((NetworkInfo) monitorItem.other).counters.receivePackets = parseSize(v1);
                                    else if (size == 1) ((NetworkInfo) monitorItem.other).counters.receiveError = parseSize(v1);
                                    else if (size == 2) ((NetworkInfo) monitorItem.other).counters.receiveDrop = parseSize(v1);
                                    size++;
                                }
                            }
                        } else if (line.contains("bytes") || line.contains("字节")) {
                            //RX packets 1717  bytes 145142 (0.1 MiB)
                            Matcher matcher = numberPattern.matcher(line);
                            // Only the first two digit runs, packets and then bytes, are used, so
                            // the digits inside '(0.1 MiB)' are never reached.
                            int size = 0;
                            while (matcher.find()) {
                                String v1 = matcher.group();
                                if (size == 0) ((NetworkInfo) monitorItem.other).counters.receivePackets = parseSize(v1);
                                else if (size == 1) ((NetworkInfo) monitorItem.other).counters.receiveBytes = parseSize(v1);
                                size++;
                            }
                        } else {
                            // Newer-style receive lines without 'bytes' hold errors first and
                            // dropped second.
                            Matcher matcher = numberPattern.matcher(line);
                            int size = 0;
                            while (matcher.find()) {
                                String v1 = matcher.group();
                                if (size == 0) ((NetworkInfo) monitorItem.other).counters.receiveError = parseSize(v1);
                                else if (size == 1) ((NetworkInfo) monitorItem.other).counters.receiveDrop = parseSize(v1);
                                size++;
                            }
                        }
                    } else if (line.startsWith("TX ") || line.startsWith("发送")) {
                        // In the older style, the send byte count sits on the RX line. So a TX
                        // line with ':' is only the packets line, read as packets, errors and
                        // dropped.
                        int pos = line.indexOf(":");
                        if (pos > 0) {
                            //TX packets:2454606 errors:0i dropped:0 overruns:0 carrier:0
                            Matcher matcher = numberPattern.matcher(line);
                            int size = 0;
                            while (matcher.find()) {
                                String v1 = matcher.group();
                                if (size == 0) ((NetworkInfo) monitorItem.other).counters.sendPackets = parseSize(v1);
                                else if (size == 1) ((NetworkInfo) monitorItem.other).counters.sendError = parseSize(v1);
                                else if (size == 2) ((NetworkInfo) monitorItem.other).counters.sendDrop = parseSize(v1);
                                size++;
                            }
                        } else if (line.contains("bytes") || line.contains("字节")) {
                            //TX packets 11485  bytes 1124623 (0.9 MiB)
                            Matcher matcher = numberPattern.matcher(line);
                            int size = 0;
                            while (matcher.find()) {
                                String v1 = matcher.group();
                                if (size == 0) ((NetworkInfo) monitorItem.other).counters.sendPackets = parseSize(v1);
                                else if (size == 1) ((NetworkInfo) monitorItem.other).counters.sendBytes = parseSize(v1);
                                size++;
                            }
                        } else {
                            // Newer-style send lines without 'bytes' give errors first and then
                            // dropped.
                            Matcher matcher = numberPattern.matcher(line);
                            int size = 0;
                            while (matcher.find()) {
                                String v1 = matcher.group();
                                if (size == 0) ((NetworkInfo) monitorItem.other).counters.sendError = parseSize(v1);
                                else if (size == 1) ((NetworkInfo) monitorItem.other).counters.sendDrop = parseSize(v1);
                                size++;
                            }
                        }
                    }
                } else {
                    // The previous interface is complete once the next header appears, so its
                    // records are written now.
                    if (monitorItem != null) {
                        writeDelta(monitorItem);
                    }
                    monitorItem = null;
                    int pos = line.indexOf(":");
                    int space = line.indexOf(" ");
                    // The name ends at ':' or at the first space, whichever comes first. 'eth0:
                    // flags=4163' gives eth0. 'eth0      Link encap:Ethernet' also gives eth0,
                    // because the space comes before the ':' in 'encap:'.
                    if (pos < 0 || (space > 0 && space < pos)) pos = space;
                    if (pos > 0) {
                        String vmName = line.substring(0, pos).trim();
                        for (int j = 0; j < netItems.size(); j++) {
                            if (vmName.equalsIgnoreCase(((NetworkInfo) netItems.get(j).other).name)) {
                                monitorItem = netItems.get(j);
                                break;
                            }
                        }
                    }
                }
            }

            // The last interface has no following header, so it is flushed after the loop.
            if (monitorItem != null)
                writeDelta(monitorItem);

        } catch (Exception e) {
            AnalysisLog.error(logTag(), "void analysisNet():", e);
        }
    }

    /**
     * Matches each filtered iostat line to a disk item by its first field, ignoring case, and
     * reads the other fields by position. After the device name, the third to fifth fields are
     * kept as tps, read and write, the sixth as iowait and the eighth as idle. A line with too few
     * fields throws NoSuchElementException to the caller, which ends the sampling pass. parseSize
     * truncates decimals, so '12.50' is written as 12.
     */
    public void analysisDiskIO(String dat) throws Exception {
        StringTokenizer diskSt = new StringTokenizer(dat, "\n");
        while (diskSt.hasMoreTokens()) {
            String line = diskSt.nextToken().trim();
            StringTokenizer lineToken = new StringTokenizer(line, " ");
            String id = "";
            if (lineToken.hasMoreTokens())
                id = lineToken.nextToken();
            for (int i = 0; i < diskItems.size(); i++) {
                if (id.length() == 0 || id.equalsIgnoreCase(((DiskInfo) diskItems.get(i).other).path)) {
                    long idle = 0, iowait = 0, tps = 0, read = 0, write = 0;
                    lineToken.nextToken();
                    lineToken.nextToken();
                    tps = parseSize(lineToken.nextToken());
                    read = parseSize(lineToken.nextToken());
                    write = parseSize(lineToken.nextToken());
                    iowait = parseSize(lineToken.nextToken());
                    lineToken.nextToken();
                    idle = parseSize(lineToken.nextToken());

                    MonitorData monitorItem = diskItems.get(i);
                    byte bs[] = new byte[4];
                    for (int index = 0, size = monitorItem.values.size(); index < size; index++) {
                        int[] data = monitorItem.values.get(index);
                        ByteFileUtil.putValue(data[0], 2, bs, 0);
                        stream.write(bs, 0, 2);

                        try {
                            // Code 31 is idle, and ' ', '!', '"' and '#' (32 to 35) are write,
                            // tps, iowait and read.
                            if (data[1] == 31) {
                                ByteFileUtil.putValue(idle, 4, bs, 0);
                            } else if (data[1] == ' ') {
                                ByteFileUtil.putValue(write, 4, bs, 0);
                            } else if (data[1] == '!') {
                                ByteFileUtil.putValue(tps, 4, bs, 0);
                            } else if (data[1] == '\"') {
                                ByteFileUtil.putValue(iowait, 4, bs, 0);
                            } else if (data[1] == '#') {
                                ByteFileUtil.putValue(read, 4, bs, 0);
                            } else {
                                ByteFileUtil.putValue(0L, 4, bs, 0);
                            }
                        } catch (Exception e) {
                            ByteFileUtil.putValue(0L, 4, bs, 0);
                        }

                        stream.write(bs);
                    }
                    // Each line writes records for at most one disk.
                    break;
                }
            }
        }
    }

    /**
     * Writes one record per 'digits%' match in the df output, each with the first usage item's
     * first code. For example, '/dev/sda1 50G 20G 28G 42% /' writes 42. The header's 'Use%' has no
     * digits before the sign, so it does not match.
     */
    public void analysisDiskUsage(String src) throws Exception {
        Matcher matcher = percentPattern.matcher(src);
        while (matcher.find()) {
            String p = matcher.group();
            p = p.substring(0, p.length() - 1);
            MonitorData monitorItem = diskUsageItems.get(0);
            byte bs[] = new byte[4];
            // only the first item of the partition is written
            if (monitorItem.values.size() > 0) {
                int data[] = monitorItem.values.get(0);

                ByteFileUtil.putValue(data[0], 2, bs, 0);
                stream.write(bs, 0, 2);
                ByteFileUtil.putValue(Integer.valueOf(p).intValue(), 4, bs, 0);
                stream.write(bs);
            }
        }
    }

    /**
     * Reads the wmic rows after the header line as caption, free bytes and size bytes, skipping
     * rows with fewer than three tokens. Used percent is the integer (size - free) * 100 / size.
     * For example, 40,000,000,000 free of 100,000,000,000 gives 60, and a zero size writes 0.
     */
    public void analysisDiskPercentWindows(String dat) throws Exception {
        AnalysisLog.error("analysisDiskPercent_Windows", dat);
        StringTokenizer diskSt = new StringTokenizer(dat, "\n");
        diskSt.nextToken();
        long freeSize = 0, totalSize = 0;
        while (diskSt.hasMoreTokens()) {
            String line = diskSt.nextToken();
            StringTokenizer lineToken = new StringTokenizer(line, "\t ");
            if (lineToken.countTokens() < 3) continue;
            String id = lineToken.nextToken();
            freeSize = Long.valueOf(lineToken.nextToken());
            totalSize = Long.valueOf(lineToken.nextToken());
            // Stops at the first caption that contains the first usage item's path, ignoring case.
            // With no match, the last parsed drive is reported.
            if (id.toLowerCase().contains(((DiskInfo) diskUsageItems.get(0).other).path.toLowerCase()))
                break;
        }

        byte bs[] = new byte[4];
        int data[] = diskUsageItems.get(0).values.get(0);

        ByteFileUtil.putValue(data[0], 2, bs, 0);
        stream.write(bs, 0, 2);

        long value = ((totalSize == 0) ? 0 : ((totalSize - freeSize) * 100 / totalSize));
        ByteFileUtil.putValue(value, 4, bs, 0);
        stream.write(bs);
    }

    /**
     * 解析CPU数据,csv输出格式
     */
    public void analysisCpuWindows(String dat) throws Exception {
        // Takes the first typeperf CSV line whose value after '","' parses as a number, once the
        // closing quote is dropped; the header line fails to parse and is skipped. For example,
        // '"...","12.7"' gives 12.7, written as 13 with only the CPU item's first code. When no
        // line parses, 0 is written.
        AnalysisLog.error("analysisCPU_Windows", dat);
        StringTokenizer cpuSt = new StringTokenizer(dat, "\n");
        double sSeries = 0;

        while (cpuSt.hasMoreTokens()) {
            String line = cpuSt.nextToken();
            int pos = line.indexOf("\",\"");
            if (pos <= 0) continue;
            String vl = line.substring(pos + 3).trim();
            vl = vl.substring(0, vl.length() - 1);
            try {
                sSeries = Double.valueOf(vl);
            } catch (Exception e) {
                continue;
            }
            break;
        }

        AnalysisLog.error("analysisCPU_Windows", "value=" + sSeries);

        byte bs[] = new byte[4];
        int data[] = cpuItem.values.get(0);
        ByteFileUtil.putValue(data[0], 2, bs, 0);
        stream.write(bs, 0, 2);
        ByteFileUtil.putValue(Math.round(sSeries), 4, bs, 0);
        stream.write(bs);
    }

    /**
     * 解析剩余物理内存数据,csv输出格式
     */
    public long analysisFreeMem(String dat, boolean bUsed) throws Exception {
        // Extracts values from typeperf CSV lines in the same way as analysisCpuWindows.
        AnalysisLog.error("analysisFreeMem_Windows", dat);
        StringTokenizer cpuSt = new StringTokenizer(dat, "\n");
        double sSeries = 0;

        while (cpuSt.hasMoreTokens()) {
            String line = cpuSt.nextToken();
            int pos = line.indexOf("\",\"");
            if (pos <= 0) continue;
            String vl = line.substring(pos + 3).trim();
            vl = vl.substring(0, vl.length() - 1);

            try {
                long llIdle = Double.valueOf(vl).longValue();
                if (bUsed) {
                    if (llIdle != 0) sSeries = llIdle;
                } else {
                    // With bUsed false, the first parsable value is returned truncated to a long,
                    // so '8123456789.5' gives 8123456789.
                    return llIdle;
                }
            } catch (Exception e) {
                continue;
            }

        }

        return 0;
    }

    /**
     * 解析物理内存总量数据
     */
    public long analysisTotalMemWindows(String dat) throws Exception {
        // Adds up the value of every 'key=value' line, so two chips reported as
        // Capacity=8589934592 give 17179869184 bytes. Lines with no '=' after the first character,
        // or with a non-numeric value, are skipped, and output with no such lines gives 0.
        AnalysisLog.error("analysisTotalMem_Windows", dat);
        StringTokenizer cpuSt = new StringTokenizer(dat, "\n");
        long sLong = 0;

        while (cpuSt.hasMoreTokens()) {
            String line = cpuSt.nextToken();
            int pos = line.indexOf("=");
            if (pos <= 0) continue;
            String vl = line.substring(pos + 1).trim();
            try {
                long vl1 = Double.valueOf(vl).longValue();
                sLong += vl1;
            } catch (Exception e) {
                continue;
            }

        }

        return sLong;
    }

    /**
     * Writes one interface's per-second rates from the difference between its current counters and
     * secondCounters. It then copies the current counters into secondCounters, so the next call
     * measures only the next interval. For a byte delta of 2,048,000 with version 10, the K/s code
     * writes 2048000 / (1024 * 10) = 200, with the long division truncating.
     */
    public void writeDelta(MonitorData monitorItem) throws Exception {
        NetworkInfo processStat = ((NetworkInfo) monitorItem.other);
        if (AnalysisLog.logger.isInfoEnabled()) {
            AnalysisLog.info("last", processStat.secondCounters.toString());
            AnalysisLog.info("current", processStat.counters.toString());
        }
        byte bs[] = new byte[4];
        for (int index = 0, size = monitorItem.values.size(); index < size; index++) {
            int[] data = monitorItem.values.get(index);
            ByteFileUtil.putValue(data[0], 2, bs, 0);
            stream.write(bs, 0, 2);

            long value = 0;
            try {
                // K/s codes divide by kiloFactor times executor.version; packet, error and drop codes divide by
                // executor.version alone.
                if (data[1] == '[') { //(K/s)
                    value = processStat.counters.receiveBytesDelta(processStat.secondCounters) / (kiloFactor * executor.version);
                    ByteFileUtil.putValue(value, 4, bs, 0);
                } else if (data[1] == '\\') { //(p/s)
                    value = processStat.counters.receivePacketsDelta(processStat.secondCounters) / executor.version;
                    ByteFileUtil.putValue(value, 4, bs, 0);
                } else if (data[1] == ']') { //(K/s)
                    value = processStat.counters.sendBytesDelta(processStat.secondCounters) / (kiloFactor * executor.version);
                    ByteFileUtil.putValue(value, 4, bs, 0);
                } else if (data[1] == '^') { //(p/s)
                    value = processStat.counters.sendPacketsDelta(processStat.secondCounters) / executor.version;
                    ByteFileUtil.putValue(value, 4, bs, 0);
                } else if (data[1] == '_') { //(errors/s)
                    value = processStat.counters.receiveDropDelta(processStat.secondCounters) / executor.version;
                    ByteFileUtil.putValue(value, 4, bs, 0);
                } else if (data[1] == '`') { //(drop/s)
                    value = processStat.counters.receiveErrorDelta(processStat.secondCounters) / executor.version;
                    ByteFileUtil.putValue(value, 4, bs, 0);
                } else if (data[1] == 'a') { //(overruns/s)
                    value = processStat.counters.sendDropDelta(processStat.secondCounters) / executor.version;
                    ByteFileUtil.putValue(value, 4, bs, 0);
                } else if (data[1] == 'b') { //(frame/s)
                    value = processStat.counters.sendErrorDelta(processStat.secondCounters) / executor.version;
                    ByteFileUtil.putValue(value, 4, bs, 0);
                } else {
                    ByteFileUtil.putValue(0L, 4, bs, 0);
                }
            } catch (Exception e) {
                // Long division by a zero executor.version throws ArithmeticException, so 0 is written instead.
                ByteFileUtil.putValue(0L, 4, bs, 0);
            }

            stream.write(bs);
        }

        // The copy must follow the writes; copying earlier would make every delta 0.
        processStat.secondCounters.copyFrom(processStat.counters);
    }

    /* 解析CPU数据 */
    public void analysisCpuLine(String dat) throws Exception {
        // Parses a top CPU summary by its comma-separated tokens and their two-letter suffixes,
        // ignoring the other fields. Take '%Cpu(s): 2.3 us, 1.0 sy, 0.0 ni, 96.5 id, 0.0 wa, 0.1
        // hi, 0.1 si': code 11 writes round(2.3 + 1.0) = 3, 12 writes 2, 13 writes 1 and 14 writes
        // round(0.2) = 0. Older 'Cpu(s): 2.3%us' tokens leave '2.3%', which parseFloatValue
        // strips.
        byte bs[] = new byte[4];
        long value = 0;

        int pos = dat.indexOf(":");
        // A line without ':' after its first character writes no CPU records.
        if (pos <= 0) return;

        StringTokenizer cpuSt = new StringTokenizer(dat.substring(pos + 1).trim(), ",");
        float us = 0, sy = 0, hi = 0, si = 0;
        while (cpuSt.hasMoreTokens()) {
            String token = cpuSt.nextToken().trim();
            if (token.endsWith("us")) us = parseFloatValue(token.substring(0, token.length() - 2).trim());
            else if (token.endsWith("sy")) sy = parseFloatValue(token.substring(0, token.length() - 2).trim());
            else if (token.endsWith("hi")) hi = parseFloatValue(token.substring(0, token.length() - 2).trim());
            else if (token.endsWith("si")) si = parseFloatValue(token.substring(0, token.length() - 2).trim());
        }

        for (int index = 0; index < cpuItem.values.size(); index++) {
            int[] data = cpuItem.values.get(index);
            ByteFileUtil.putValue(data[0], 2, bs, 0);
            stream.write(bs, 0, 2);

            try {
                if (data[1] == 11) {
                    value = Math.round(us + sy);
                    ByteFileUtil.putValue(value, 4, bs, 0);
                } else if (data[1] == 12) {
                    value = Math.round(us);
                    ByteFileUtil.putValue(value, 4, bs, 0);
                } else if (data[1] == 13) {
                    value = Math.round(sy);
                    ByteFileUtil.putValue(value, 4, bs, 0);
                } else if (data[1] == 14) {
                    value = Math.round(hi + si);
                    ByteFileUtil.putValue(value, 4, bs, 0);
                } else {
                    ByteFileUtil.putValue(0L, 4, bs, 0);
                }
            } catch (Exception e) {
                ByteFileUtil.putValue(0L, 4, bs, 0);
            }

            stream.write(bs);
        }
    }


    /**
     * Parses a top memory or swap summary into kibibytes and writes the item's codes. The unit
     * prefix sets the factor: 1 for KiB or 'Mem:' lines, 1024 for MiB, and so on. parseSize
     * converts suffixed numbers, so '15G' is 15,728,640. Used sums every used figure, plus
     * buff/cache for memory when countBuffCache is set. Codes 51 or 'A' write free and 53 or 'C'
     * write used in MiB; 52 or 'E' and 54 or 'D' write their percent of total; 'B' writes the
     * total in MiB.
     */
    public void writeMemory(MonitorData monitorItem, String dat) throws Exception {
        int factor = 1;
        if (dat.startsWith("MiB")) factor = 1024;
        else if (dat.startsWith("GiB")) factor = 1024 * 1024;
        else if (dat.startsWith("TiB")) factor = 1024 * 1024 * 1024;
        byte bs[] = new byte[4];
        long value = 0;
        int pos = dat.indexOf(":");
        if (pos <= 0) return;
        //Mem:  13325492k total, 11093020k used,  2232472k free,   351004k buffers
        //Mem:   1867564K total,  1566432K used,   301132K free,    55764K buffers
        //Mem:   4086008k total,  3271528k used,   814480k free,   274508k buffers

        //物理内存总量：        524288000k total,  64341716k used, 459946284k free,   104148k buffers
        //                      32k total, 32k free
        //交换区总量：          524288000k total,        0k used, 524288000k free, 72082360k cached
        //                      31k total,31k used
        //Mem: 15G used, 731M unused.

        StringTokenizer cpuSt = new StringTokenizer(dat.substring(pos + 1).trim(), ",");
        long total = 0, used = 0, free = 0;
        int idx = 0;
        while (cpuSt.hasMoreTokens()) {
            // Tokens are lowercased, so the unit letters all reach parseSize in lower case.
            String token = cpuSt.nextToken().trim().toLowerCase();
            if (token.endsWith("total")) total = parseSize(token.substring(0, token.length() - 5).trim()) * factor;
            else if (token.endsWith("used")) used += parseSize(token.substring(0, token.length() - 4).trim()) * factor;
            else if (token.endsWith("free")) free = parseSize(token.substring(0, token.length() - 4).trim()) * factor;
            else if ((pos = token.indexOf("used.")) > 0) used += parseSize(token.substring(0, pos).trim()) * factor;
            else if (countBuffCache && monitorItem != swapItem && (token.contains("buff") || token.contains("cache"))) {   //把buff/cache预留的内存也算作已使用的。
                // The amount is the text before the first space, so '12738179 buff/cache' adds
                // 12738179 to used. Swap is excluded by comparing against swapItem by identity.
                pos = token.indexOf(" ");
                if (pos > 0) used += parseSize(token.substring(0, pos).trim()) * factor;
            }
        }
        for (int index = 0; index < monitorItem.values.size(); index++) {
            int[] data = monitorItem.values.get(index);

            ByteFileUtil.putValue(data[0], 2, bs, 0);
            stream.write(bs, 0, 2);
            try {
                if (data[1] == 51 || data[1] == 'A') {
                    // free is in kibibytes, so dividing by 1024 gives mebibytes: 1234567 gives
                    // 1206.
                    value = Math.round(free / 1024d);
                    ByteFileUtil.putValue(value, 4, bs, 0);
                } else if (data[1] == 52 || data[1] == 'E') {
                    // For example, 1234567 free of 16318424 total is 7.57 percent, written as 8.
                    value = Math.round(free * 100d / total);
                    ByteFileUtil.putValue(value, 4, bs, 0);
                } else if (data[1] == 53 || data[1] == 'C') {
                    value = Math.round(used / 1024d);
                    ByteFileUtil.putValue(value, 4, bs, 0);
                } else if (data[1] == 54 || data[1] == 'D') {
                    value = Math.round(used * 100d / total);
                    ByteFileUtil.putValue(value, 4, bs, 0);
                } else if (data[1] == 'B') {
                    value = Math.round(total / 1024d);
                    ByteFileUtil.putValue(value, 4, bs, 0);
                } else {
                    ByteFileUtil.putValue(0L, 4, bs, 0);
                }

            } catch (Exception e) {
                ByteFileUtil.putValue(0L, 4, bs, 0);
            }

            stream.write(bs);
        }
    }

    /* 解析进程数据 */
    public void addProcess(String item) {
        // Handles one top process line. The first field must be all digits and equal the pid of a
        // configured process item, or the line is ignored. The other fields are read by position:
        // the fifth is a memory size read through parseSize, and the ninth is the CPU rate. Codes
        // 71, 72 and 73 write the rounded CPU rate, and 81 writes the size divided by 1024, so
        // '2g' is 2,097,152 and writes 2048. A line that is too short throws, and the exception is
        // logged here.
        MonitorData monitorItem;
        try {
            StringTokenizer pst = new StringTokenizer(item, " ");
            String p = pst.nextToken().trim();
            // Summary and header lines that reach here fail this test and return without writing.
            if (!integerPattern.matcher(p).find()) return;
            long pid = Long.valueOf(p);
            monitorItem = null;
            for (int j = 0; j < processItems.size(); j++) {
                if (((ProcessInfo) ((MonitorData) processItems.get(j)).other).pid == pid) {
                    monitorItem = (MonitorData) processItems.get(j);
                    break;
                }
            }
            if (monitorItem == null) return;

            pst.nextToken();
            pst.nextToken();
            pst.nextToken();
            long memSize = parseSize(pst.nextToken());
            pst.nextToken();
            pst.nextToken();
            pst.nextToken();
            float cpuRate = parseFloatValue(pst.nextToken());

            byte bs[] = new byte[4];
            for (int index = 0; index < monitorItem.values.size(); index++) {
                int[] data = monitorItem.values.get(index);
                ByteFileUtil.putValue(data[0], 2, bs, 0);
                stream.write(bs, 0, 2);
                long value = 0;
                try {
                    if (data[1] == 71 || data[1] == 72 || data[1] == 73) {
                        value = Math.round(cpuRate);
                        ByteFileUtil.putValue(value, 4, bs, 0);
                    } else if (data[1] == 81) {
                        value = Math.round(memSize / 1024d);
                        ByteFileUtil.putValue(value, 4, bs, 0);
                    } else {
                        ByteFileUtil.putValue(0L, 4, bs, 0);
                    }
                } catch (Exception e) {
                    ByteFileUtil.putValue(0L, 4, bs, 0);
                }
                stream.write(bs);
            }

        } catch (Exception e) {
            AnalysisLog.error(logTag(), "void addProcess():", e);
        }
    }


    /**
     * Drops a trailing '+' and then a '%', so '12.5%' and '12.5' both give 12.5. Other text throws
     * NumberFormatException.
     */
    public float parseFloatValue(String v) {
        if (v.endsWith("+")) v = v.substring(0, v.length() - 1);
        float value;
        if (v.endsWith("%")) value = Float.valueOf(v.substring(0, v.length() - 1).trim());
        else value = Float.valueOf(v);
        return value;
    }

    /**
     * Returns a size in the unit below its suffix. 'k' keeps the number, 'm' multiplies it by
     * 1024, 'g' by 1024 squared and 't' by 1024 cubed, so '3m' gives 3072. A trailing '+' or '\'
     * is replaced by '0', so '1234+' gives 12340. Plain numbers are truncated, so '12.50' gives
     * 12. Anything else throws NumberFormatException.
     */
    public long parseSize(String v) {
        long value = 0;
        if (v.endsWith("+") || v.endsWith("\\"))
            v = v.substring(0, v.length() - 1) + "0";
        if (v.endsWith("k") || v.endsWith("K")) value = Double.valueOf(v.substring(0, v.length() - 1).trim()).longValue();
        else if (v.endsWith("M") || v.endsWith("m"))
            value = Double.valueOf(v.substring(0, v.length() - 1).trim()).longValue() * 1024;
        else if (v.endsWith("G") || v.endsWith("g"))
            value = Double.valueOf(v.substring(0, v.length() - 1).trim()).longValue() * 1024 * 1024;
        else if (v.endsWith("T") || v.endsWith("t"))
            value = Double.valueOf(v.substring(0, v.length() - 1).trim()).longValue() * 1024 * 1024 * 1024;
        else
            value = Double.valueOf(v).longValue();
        return value;
    }

    /**
     * Builds one item from the comma-separated codes after index pos, each stored as {full code,
     * last two digits}; for example, '1032' becomes {1032, 32}. A token that is not a number, or
     * has fewer than two characters, throws. The exception is logged and the item is returned with
     * the codes parsed before it.
     */
    public MonitorData createMonitorObject(String content, Object object, int pos) {
        MonitorData item = new MonitorData();
        MonitorData child;
        try {
            item.other = object;
            StringTokenizer st = new StringTokenizer(content.substring(pos + 1), ",");
            while (st.hasMoreElements()) {
                String token = st.nextToken();
                int data[] = new int[2];
                data[0] = Integer.valueOf(token);
                data[1] = Integer.valueOf(token.substring(token.length() - 2));
                // '$' is 36, so codes ending in 36 of a disk line (its object a DiskInfo) are not
                // kept on this item. Each one becomes its own one-code item in diskUsageItems,
                // carrying the same object.
                if (data[1] == '$' && object instanceof DiskInfo) {
                    child = new MonitorData();
                    child.other = object;
                    child.values.add(data);
                    diskUsageItems.add(child);
                } else {
                    item.values.add(data);
                }
            }

        } catch (Exception e) {
            AnalysisLog.error(logTag(), "void createMonitorObject():", e);
        }
        return item;
    }

    /**
     * Fixed tag passed to AnalysisLog for this class's messages.
     */
    public static String logTag() {
        return "PET244";
    }

    /**
     * Makes s usable inside single quotes in a shell command by ending the quote, adding an
     * escaped quote and reopening. So it's becomes it'\''s, and null gives an empty string.
     */
    private static String escapeSingleQuoted(String s) {
        return s == null ? "" : s.replace("'", "'\\''");
    }

    /**
     * Items built by initialStatistic. A null item means that figure is not sampled.
     */
    MonitorData cpuItem, memItem, swapItem;
    /**
     * processItems is matched by pid in addProcess, and netItems by interface name in analysisNet.
     */
    ArrayList<MonitorData> processItems = new ArrayList<MonitorData>(), netItems = new ArrayList<MonitorData>();

    /**
     * Finds the digit runs in ifconfig lines.
     */
    public Pattern numberPattern = Pattern.compile("\\d+");
    /**
     * Whole-token digit test for the process pid field.
     */
    Pattern integerPattern = Pattern.compile("^\\d+$");
    /**
     * Each match is a use percentage in the df output.
     */
    Pattern percentPattern = Pattern.compile("\\d+%"); //filesystem            1024-blocks      Used Available Capacity Mounted on

    /**
     * Scale factors used by parseAmount and by the network K/s rates in writeDelta.
     */
    public long megaFactor = 1024 * 1024;
    public long kiloFactor = 1024;

    /**
     * Set by initialStatistic when the tag asks for docker; it makes each sampling call run only
     * the docker command.
     */
    public boolean dockerMode = false;
    /**
     * Docker network input and output amounts from the previous sample. The written values are the
     * differences from these.
     */
    long prevValue1 = 0, prevValue2 = 0;
    /**
     * When true, top's buff/cache amount counts as used memory for the memory item.
     */
    boolean countBuffCache = true;

}
