/*
 * Builds host description payloads as UTF-8 bytes. getSystemInfo picks a source and writes four
 * sections separated by "\r": CPU count, processes, disks, and network interfaces.
 * getTopSystemInfo fills the same sections by parsing ps, iostat and ifconfig output.
 * getCpuMemInfo builds a short "<cpus>CPU_<MB>MB" string from the same set of sources. Both
 * section builders write into one static buffer that each clears first.
 */
package telleRa;

import com.monitor.oshi.OshiUtil;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hyperic.sigar.FileSystem;
import org.hyperic.sigar.NetInterfaceConfig;
import org.hyperic.sigar.ProcState;

/**
 * 提供主机系统信息
 */
public class SystemInfo {
        /**
         * Shared by getSystemInfo and getTopSystemInfo, which each clear it at the start.
         * getCpuMemInfo uses its own local builder.
         */
        public static StringBuilder buf = new StringBuilder(1500);
        /**
         * Matches tokens made only of digits; used to reject ps lines whose first token is not a
         * process ID, such as the header line.
         */
        public static Pattern pattern = Pattern.compile("^\\d+$");

        /**
         * Chooses a source. If SystemEnv.sigar is null, SystemEnv.testType decides between OshiUtil and the shell commands in
         * getTopSystemInfo; otherwise SystemEnv.sigar is used. The layout is the CPU count, "\r", processes as
         * "name (pid),", "\r", file systems as "dir,", "\r", and interfaces as "name (address),".
         */
        public static byte[] getSystemInfo() {
                byte[] result = null;
                if (SystemEnv.sigar == null) {
                        if (SystemEnv.testType != null) {// 使用Oshi API
                                LogHelper.logError(getName(), "system info oshi");
                                try {
                                        String systemInfoStr = OshiUtil.createInfo(SystemEnv.testType);
                                        // An empty result gives null. A null result reaches
                                        // getBytes, throws, and is caught, which also returns
                                        // null.
                                        if (systemInfoStr != null && systemInfoStr.length() == 0) {
                                                return null;
                                        }
                                        LogHelper.logger.info(systemInfoStr);
                                        return systemInfoStr.getBytes("utf-8");
                                } catch (Exception ex) {
                                        LogHelper.logError(getName(), "void getSystemInfo():oshi:", ex);
                                } catch (Error ex) {
                                        LogHelper.logError(getName(), "void getSystemInfo():oshi:", ex);
                                }
                                return null;
                        } else {
                                LogHelper.logError(getName(), "system info top");
                                return getTopSystemInfo();
                        }
                }
                LogHelper.logError(getName(), "system info sigar");
                try {
                        // Clears what an earlier call left in the shared buffer.
                        buf.delete(0, buf.length());
                        // The CPU count is the number of entries in the per-CPU percentage list.
                        buf.append(SystemEnv.sigar.getCpuPercList().length);
                        buf.append("\r");// 分隔符
                        // The buffer is logged after each section, so the log shows the payload
                        // growing section by section.
                        LogHelper.logger.info(buf.toString());

                        long[] procList = SystemEnv.sigar.getProcList();
                        for (int x = 0; x < procList.length; x++) {// 获得进程列表
                                // Each process is read in its own try, so one that exits or cannot
                                // be read between getProcList and getProcState is skipped and the
                                // rest are still listed.
                                try {
                                        ProcState procState = SystemEnv.sigar.getProcState(procList[x]);
                                        buf.append(procState.getName());
                                        buf.append(" (");
                                        buf.append(procList[x]);
                                        buf.append("),");
                                } catch (Exception ex) {
                                        LogHelper.logError(getName(), "void getSystemInfo() getProcess:", ex);
                                }
                        }
                        // In this branch the disk section begins with a "Total," entry before the
                        // mount directories.
                        buf.append("\rTotal,");// 分隔符
                        LogHelper.logger.info(buf.toString());

                        // If the file-system list fails, the section stays as it is, and the
                        // separator below is still written, so the interface section keeps its
                        // position.
                        try {
                                FileSystem[] filesystems;
                                filesystems = SystemEnv.sigar.getFileSystemList();//文件系统列表
                                for (int i = 0; i < filesystems.length; i++) {
                                        buf.append(filesystems[i].getDirName());
                                        buf.append(",");
                                }
                        } catch (Exception ex) {
                                LogHelper.logError(getName(), "void getFileSystemList() getProcess:", ex);
                        }
                        buf.append("\r");// 分隔符
                        LogHelper.logger.info(buf.toString());

                        String[] ifNames = SystemEnv.sigar.getNetInterfaceList();//网络接口列表
                        for (int i = 0; i < ifNames.length; i++) {
                                // Only the exact name "lo0" is skipped here; other loopback names
                                // are left to the address check below.
                                if (ifNames[i].equals("lo0")) {//环回接口，跳过
                                        continue;
                                }
                                NetInterfaceConfig config = SystemEnv.sigar.getNetInterfaceConfig(ifNames[i]);
                                if (config.getHwaddr().equals("00:00:00:00:00:00") || (config.getAddress() != null && config.getAddress().startsWith("0.0.0.0"))) {
                                        continue;
                                }
                                buf.append(ifNames[i]);
                                buf.append(" (");
                                buf.append(config.getAddress());
                                buf.append("),");
                        }

                        LogHelper.logger.info(buf.toString());
                } catch (Exception ex) {
                        LogHelper.logError(getName(), "void getSystemInfo():", ex);
                }
                try {
                        // If encoding fails, result stays null.
                        result = buf.toString().getBytes("utf-8");
                } catch (Exception ex) {
                }
                return result;
        }

        /**
         * 使用top方式获取主机信息
         */
        public static byte[] getTopSystemInfo() {
                // Uses the same layout as the SystemEnv.sigar branch, with the CPU count fixed at 1 and no
                // "Total," entry. The disk section falls back to "/," so it is never empty.
                byte[] result = null;
                try {
                        // Same reset of the shared buffer as in getSystemInfo.
                        buf.delete(0, buf.length());
                        buf.append(1);
                        buf.append("\r");// 分隔符
                        LogHelper.logger.info(buf.toString());
                        // 进程列表
                        String psResp = SystemEnv.exec("ps -e");
                        // With no ps output the process section stays empty and only its separator
                        // is written.
                        if (psResp != null && psResp.length() > 0) {
                                StringTokenizer stk = new StringTokenizer(psResp, "\n");
                                while (stk.hasMoreTokens()) {
                                        String line = stk.nextToken();
                                        StringTokenizer stk2 = new StringTokenizer(line, " \t");
                                        // Lines with fewer than three fields are skipped.
                                        if (stk2.countTokens() <= 2) {// 至少需要3个token
                                                continue;
                                        }
                                        String pid = stk2.nextToken();
                                        String pname = null;
                                        // The name is the last non-empty token on the line. For "
                                        // 123 ?  00:00:01 sshd" the PID is 123 and the name is
                                        // sshd.
                                        while (stk2.hasMoreTokens()) {
                                                String tk = stk2.nextToken().trim();
                                                if (tk.length() > 0) {
                                                        pname = tk;
                                                }
                                        }
                                        if (pname == null)// 未找到进程名
                                        {
                                                continue;
                                        }
                                        // find with the anchored pattern needs the whole token to
                                        // be digits, so the header line "PID TTY TIME CMD" is
                                        // dropped here.
                                        if (!pattern.matcher(pid).find())// 进程ID不合法
                                        {
                                                continue;
                                        }
                                        buf.append(pname);
                                        buf.append(" (");
                                        buf.append(pid);
                                        buf.append("),");
                                }
                        }

                        buf.append("\r");// 分隔符
                        LogHelper.logger.info(buf.toString());
                        // 分区列表
                        String dfResp = SystemEnv.exec("iostat");
                        // A missing or empty iostat output falls back to "/," in the else branch,
                        // so this section always holds at least one entry.
                        if (dfResp != null && dfResp.length() > 0) {
                                StringTokenizer stk = new StringTokenizer(dfResp, "\n");
                                // Only lines after a device heading count as disks. The heading
                                // may start with "Device" or with either of the two other prefixes
                                // tested below.
                                boolean foundTitleLine = false;
                                boolean foundDiskInfo = false;
                                while (stk.hasMoreTokens()) {
                                        String line = stk.nextToken().trim();
                                        if (line.startsWith("Device") || line.startsWith("\u78c1\u76d8") || line.startsWith("\u8bbe\u5907")) {// 磁盘标题开始
                                                foundTitleLine = true;
                                                continue;
                                        }
                                        if (!foundTitleLine) {// 还未找到磁盘信息标题行
                                                continue;
                                        }
                                        // The device name is the text before the first space, so
                                        // "sda 1.20 3.40 ..." adds "sda,". A line with no space
                                        // after trimming is skipped.
                                        int pos = line.indexOf(" ");
                                        if (pos <= 0) {// 未找到磁盘名
                                                continue;
                                        }
                                        foundDiskInfo = true;
                                        buf.append(line.substring(0, pos));
                                        buf.append(",");
                                }
                                // A heading found with no device rows under it, or no heading at
                                // all, still gives the "/," fallback.
                                if (!foundDiskInfo)// 未获取到任何分区信息
                                {
                                        buf.append("/,");
                                }
                        } else {//获取分区信息出错，使用/作为分区名称
                                buf.append("/,");
                        }

                        buf.append("\r");// 分隔符
                        LogHelper.logger.info(buf.toString());

                        //网络接口列表
                        String ifResp = SystemEnv.exec("ifconfig");
                        // With no ifconfig output the interface section stays empty; no separator
                        // follows it, as in the sigar branch.
                        if (ifResp != null && ifResp.length() > 0) {
                                StringTokenizer stk = new StringTokenizer(ifResp, "\n");
                                // Holds the name from the latest header line whose detail lines
                                // are still being read. It is cleared once an address is recorded
                                // or the interface is skipped.
                                String preInfName = null;
                                while (stk.hasMoreTokens()) {
                                        String line = stk.nextToken();
                                        // StringTokenizer never returns empty tokens, so every
                                        // line here has a first character.
                                        char c1 = line.charAt(0);
                                        // Indented lines are detail lines for the most recent
                                        // interface header.
                                        if (c1 == '\t' || c1 == ' ')//网络接口配置信息行
                                        {
                                                if (preInfName == null) {//前面未找到的接口信息
                                                        continue;
                                                }

                                                //排除lo接口
                                                if (preInfName == null || "lo".equalsIgnoreCase(preInfName)) {
                                                        // Clearing the name makes the rest of the lo
                                                        // interface's detail lines fall into the null check
                                                        // above.
                                                        preInfName = null;
                                                        continue;
                                                }
                                                //查找IP地址
                                                line = line.trim();
                                                if (line.startsWith("inet")) {//IP地址
                                                        String regex = "(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)){3}";
                                                        Pattern p = Pattern.compile(regex);
                                                        Matcher m = p.matcher(line);
                                                        if (m.find()) {
                                                                String ip = m.group();
                                                                //排除回环地址
                                                                if (!ip.startsWith("127.0")) {
                                                                        // An address starting with "127.0" is not recorded,
                                                                        // and the name is kept so a later inet line for the
                                                                        // same interface can still match.
                                                                        buf.append(preInfName).append(" (").append(ip).append(")");
                                                                        buf.append(",");
                                                                        // Clearing the name means only the first accepted
                                                                        // address of each interface is listed.
                                                                        preInfName = null;
                                                                }
                                                        }
                                                } else if (line.startsWith("inet6")) {//IPV6地址
                                                        //IPV6地址比较长，使用ip6代替
                                                        buf.append(preInfName).append(" (ip6").append(")");
                                                        buf.append(",");
                                                        preInfName = null;
                                                }
                                                continue;
                                        } else {//接口信息
                                                // A header ends its name at the first ':', as in
                                                // "eth0: flags=...". If there is no ':', the name
                                                // ends at the first space.
                                                int pos = line.indexOf(":");
                                                if (pos < 0) {//需要使用空格判断
                                                        pos = line.indexOf(" ");
                                                }
                                                if (pos <= 0) {// 未找到接口名
                                                        continue;
                                                }
                                                preInfName = line.substring(0, pos).trim();

                                                // When a space comes before the ':', as in "eth0
                                                // Link encap:Ethernet", the text up to ':' is "eth0
                                                // Link encap", and cutting at the first space leaves
                                                // "eth0".
                                                pos = preInfName.indexOf(" ");
                                                if (pos > 0) {// 需要使用空格判断,可能接口名称和其他信息存在同一行
                                                        preInfName = preInfName.substring(0, pos);
                                                }
                                        }
                                }
                        }
                        LogHelper.logger.info(buf.toString());

                        // Any exception above leaves result null, and the partial buffer is only
                        // logged.
                        result = buf.toString().getBytes("utf-8");
                } catch (Exception ex) {
                        LogHelper.logError(getName(), "void getSystemInfo():", ex);
                }
                return result;
        }

        /**
         * Produces "<cpus>CPU_<MB>MB", for example "4CPU_7820MB". The source is SystemEnv.hardware
         * when testType is set, /proc files when sigar is null, and sigar otherwise.
         */
        public static byte[] getCpuMemInfo() {
                byte[] result = null;
                try {
                        StringBuilder buf = new StringBuilder();
                        if (SystemEnv.testType != null) {
                                buf.append(SystemEnv.hardware.getCPUNum()).append("CPU_").append(SystemEnv.hardware.getMemory().getTotal() / (1024L * 1024L)).append("MB");
                        } else if (SystemEnv.sigar == null) {
                                //sigar 空
                                String cpuRepsonse = SystemEnv.exec("grep 'processor' /proc/cpuinfo | sort -u | wc -l");
                                // If the CPU command returns nothing, buf stays empty and an empty
                                // array is returned.
                                if (cpuRepsonse != null && cpuRepsonse.length() > 0) {
                                        buf.append(cpuRepsonse.trim()).append("CPU_");
                                        String memRepsonse = SystemEnv.exec("cat /proc/meminfo | grep MemTotal");
                                        // Dropping the nine characters of "MemTotal:" turns
                                        // "MemTotal:  16318412 kB" into "16318412 kB". The
                                        // two-character unit is then cut off, and 16318412 / 1024
                                        // gives 15935.
                                        memRepsonse = memRepsonse.substring(9).trim();
                                        if (memRepsonse.contains("KB") || memRepsonse.contains("kB") || memRepsonse.contains("kb")) {
                                                buf.append(Long.valueOf(memRepsonse.substring(0, memRepsonse.length() - 2).trim()) / 1024L);
                                        } else if (memRepsonse.contains("MB") || memRepsonse.contains("mB") || memRepsonse.contains("mb")) {
                                                buf.append(Long.valueOf(memRepsonse.substring(0, memRepsonse.length() - 2).trim()));
                                        }
                                        // "MB" is appended even when neither unit matched, which
                                        // leaves no number before it.
                                        buf.append("MB");
                                }
                        } else {
                                buf.append(SystemEnv.sigar.getCpuPercList().length).append("CPU_").append(SystemEnv.sigar.getMem().getTotal() / (1024L * 1024L)).append("MB");
                        }
                        // Encoded with the platform default charset, unlike the UTF-8 used by the
                        // other builders.
                        result = buf.toString().getBytes();
                } catch (Exception ex) {
                        LogHelper.logError(getName(), "void getSystemInfo():", ex);
                }
                return result;
        }

        /**
         * Runs one getSystemInfo call and discards the result, so only the log entries show its
         * output.
         */
        public static void main(String[] args) throws Exception {
                SystemInfo.getSystemInfo();
        }

        /**
         * Used as the source tag in this class's log entries.
         */
        public static String getName() {
                return "SystemInfo";
        }
}
