/*
 * Fills the shared static array nics with adapter records, each holding a label, a six-byte
 * address and an array of byte chunks. There are three sources: loadNative parses a
 * length-prefixed buffer from IIIlIlll1IllIlll.getDevices(), collectMacs pulls hardware addresses
 * out of ipconfig or ifconfig output, and refreshFromJar runs a helper program in a directory and
 * parses its output. A source that gets data replaces nics with a new array, so the last such call
 * wins. When the logPath file exists, command output is passed to AnalysisLog.error.
 * readDiskIdentifier separately extracts a value from fdisk output.
 */
package telleRa;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MacInfo {
    /**
     * Shared by every loader; each successful load assigns a new array rather than updating the
     * old one.
     */
    public static ResultHolder[] nics;
    /**
     * Only the existence of a file at this relative path is checked, to turn on logging; its
     * contents are never read.
     */
    public static String logPath = "workspace/macinfo";

    /**
     * Turned into a String with the platform charset by refreshFromJar, which uses it as both the
     * directory name and a filter on output lines.
     */
    public static byte[] fileNameBytes = new byte[10];

    static {
        fileNameBytes[0] = 115;
        fileNameBytes[1] = 121;
        fileNameBytes[2] = 115;
        fileNameBytes[3] = 116;
        fileNameBytes[4] = 101;
        fileNameBytes[5] = 109;
        fileNameBytes[6] = 73;
        fileNameBytes[7] = 110;
        fileNameBytes[8] = 102;
        fileNameBytes[9] = 111;
    }

    /**
     * Buffer layout is a record-count byte, then per record a name-length byte (zero ends the
     * list), the name bytes, six address bytes, a chunk-count byte, and per chunk a length byte
     * followed by that many bytes. A record with a 4-byte name and one 2-byte chunk uses
     * 1+4+6+1+1+2 = 15 bytes.
     */
    public static void loadNative() throws IOException {
        // Clearing first means that if getDevices returns null and the exception is thrown, nics
        // is left null rather than holding stale records.
        if (nics != null) {
            nics = null;
        }

        byte[] data = IIIlIlll1IllIlll.getDevices();
        if (data == null) {
            throw new IOException("Error in pcap_findalldevs");
        }

        if (Resources.debugPrint) {
            AnalysisLog.error("macinfo", "dll");
        }

        int offset = 0;
        int k = 0;
        // Masking with 0x0ff reads the byte as unsigned, so a count byte of -1 gives 255 slots.
        nics = new ResultHolder[(int) (data[offset] & 0x0ff)];
        offset++;

        while (offset < data.length) {
            int len = (int) (data[offset] & 0x0ff);
            // A zero name length acts as an end marker even if bytes remain.
            if (len == 0) {
                break;
            }

            offset++;
            String name = new String(data, offset, len);
            offset += len;
            nics[k] = new ResultHolder();
            nics[k].label = name;
            nics[k].bytes = new byte[6];

            System.arraycopy(data, offset, nics[k].bytes, 0,
                    nics[k].bytes.length);
            offset += nics[k].bytes.length;

            len = (int) (data[offset] & 0x0ff);
            nics[k].chunks = new byte[len][];
            offset++;

            for (int j = 0; j < len; j++) {
                int len2 = (int) (data[offset] & 0x0ff);
                offset++;
                if (j == 0) {
                    nics[k].chunks[j] = new byte[len2];
                    System.arraycopy(data, offset, nics[k].chunks[j], 0,
                            nics[k].chunks[j].length);
                } else {
                    nics[k].chunks[j] = new byte[len2];
                    System.arraycopy(data, offset, nics[k].chunks[j], 0,
                            nics[k].chunks[j].length);
                }
                offset += len2;

            }
            k++;
        }

    }

    /**
     * The regex needs six two-digit hex groups joined by '-' on Windows or ':' elsewhere, e.g.
     * "00-1A-2B-3C-4D-5E"; all-zero matches are dropped. Records are labelled by 1-based position,
     * and each chunks array has one slot left null.
     */
    public static void collectMacs() throws Exception {
        String str = null;
        if (Resources.isWindows) {
            str = runIpconfig();
        } else {
            str = runIfconfig();
        }

        // A null result leaves nics as it was.
        if (str == null)
            return;
        Matcher matcher = Pattern.compile("[0-9a-fA-F]{2}("
                + (Resources.isWindows ? "-" : ":") + "[0-9a-fA-F]{2}){5}")
                .matcher(str);
        ArrayList<String> list = new ArrayList<String>();
        while (matcher.find()) {
            String mac = matcher.group();
            if (!mac.equals("00-00-00-00-00-00") && !mac.equals("00:00:00:00:00:00"))
                list.add(mac);
        }

        nics = new ResultHolder[list.size()];
        for (int i = 0; i < list.size(); i++) {
            nics[i] = new ResultHolder();
            nics[i].label = String.valueOf(i + 1);
            nics[i].bytes = ByteFileUtil.parseMac(list.get(i));
            nics[i].chunks = new byte[1][];
        }
        if (new File(logPath).exists())
            AnalysisLog.error("macinfo",
                    "mac2=" + list.toString());
    }

    /**
     * Runs ifconfig through /bin/sh, decodes its stdout as GBK and joins lines with "\n". The
     * process is destroyed in finally, so it is ended even if reading throws; the exception still
     * propagates.
     */
    public static String runIfconfig() throws Exception {
        Process process = null;
        BufferedReader br = null;
        String ret;
        try {
            process = Runtime.getRuntime().exec(
                    new String[]{"/bin/sh", "-c", "ifconfig"});
            br = new BufferedReader(new InputStreamReader(
                    process.getInputStream(), "gbk"));
            StringBuffer sb = new StringBuffer();
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
            ret = sb.toString();
            br.close();
        } finally {
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception ex) {
                }
            }
        }
        if (new File(logPath).exists())
            AnalysisLog.error("macinfo", "mac=" + ret);
        return ret;
    }

    /**
     * Same as runIfconfig but runs "ipconfig /all" through cmd, for Windows.
     */
    public static String runIpconfig() throws Exception {
        Process process = null;
        BufferedReader br = null;
        String ret;
        try {
            process = Runtime.getRuntime().exec("cmd /c ipconfig /all");
            br = new BufferedReader(new InputStreamReader(
                    process.getInputStream(), "gbk"));
            StringBuffer sb = new StringBuffer();
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
            ret = sb.toString();
            br.close();
        } finally {
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception ex) {
                }
            }
        }
        if (new File(logPath).exists())
            AnalysisLog.error("macinfo", "mac="
                    + ret);
        return ret;
    }

    /**
     * Returns quietly if the directory is missing; otherwise runs "cpu.jar mac" with a relative
     * JRE, or "start.bat mac" on Windows, with that directory as working directory. Only the first
     * stdout line that is not blank, not an SLF4J notice and not containing the directory name is
     * used. Every exception is swallowed, so on failure nics keeps whatever it held before.
     */
    public static void refreshFromJar() {
        try {
            String fileName = new String(fileNameBytes);
            File dir = new File(fileName);
            if (!dir.exists())
                return;

            if (Resources.debugPrint)
                AnalysisLog.error("macinfo", "info");
            Process process = null;
            // Decides the platform from os.name here, not from Resources.isWindows.
            if (System.getProperty("os.name").toLowerCase().indexOf("window") < 0) {
                String cmd = "\"../jre/bin/java\" -Djava.library.path=\"./lib\" -jar cpu.jar mac";
                String[] cmdarray = {"/bin/sh", "-c", cmd};
                process = Runtime.getRuntime().exec(cmdarray, null, dir);
            } else {
                process = Runtime.getRuntime()
                        .exec("cmd /c start.bat mac", null, dir);
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String line = null;
            while ((line = br.readLine()) != null) {

                if (Resources.debugPrint)
                    AnalysisLog.error(fileName, line);

                if (line.trim().length() == 0 || line.startsWith("SLF4J")
                        || line.contains(fileName)) {
                    continue;
                }

                StringTokenizer st = new StringTokenizer(line, ";");
                // A line such as "00:11:22:33:44:55;66:77:88:99:AA:BB" gives two records labelled
                // "1" and "2".
                nics = new ResultHolder[st.countTokens()];
                for (int i = 0; st.hasMoreTokens(); i++) {
                    nics[i] = new ResultHolder();
                    nics[i].label = String.valueOf(i + 1);
                    nics[i].bytes = ByteFileUtil.parseMac(st.nextToken());
                    nics[i].chunks = new byte[1][];
                }
                break;
            }
            br.close();
            process.destroy();
        } catch (Exception ex) {
        }
    }

    /**
     * Lines are joined without separators, and the trimmed text between the first "identifier:"
     * and the next "Device Boot" is returned. If the output has no "identifier:", indexing str[1]
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String readDiskIdentifier() throws Exception {
        String cmd[] = new String[]{"fdisk", "-l"};
        Process process = Runtime.getRuntime().exec(cmd);
        process.waitFor();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                process.getInputStream()));
        StringBuffer sb = new StringBuffer();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        String[] str = sb.toString().split("identifier:");
        str = str[1].trim().split("Device Boot");
        String str2 = str[0].trim();
        reader.close();
        return str2;
    }

}
