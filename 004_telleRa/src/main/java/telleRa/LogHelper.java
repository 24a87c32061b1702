/*
 * Static logging helpers built on a log4j logger configured once from log4j.xml in a static
 * initializer. Every log method writes src and msg joined by ":" to that single logger. The
 * initializer also sets debugOn. toHexDump formats bytes as rows of offset, hex and printable
 * text, and logWarn uses it for byte messages.
 */
package telleRa;

import java.text.DecimalFormat;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class LogHelper {
    public static boolean enabled = true;
    public static int limitHigh = 2000;
    public static int limitLow = 1999;
    public static int level = 2;
    public static byte[] key1 = "KEY1_PLACEHOLDER".getBytes();
    public static byte[] key2 = "aabb".getBytes();
    /**
     * Stays null if log4j configuration throws, because the initializer swallows the exception.
     * Every log method needs this field to be set.
     */
    public static Logger logger = null;
    public static boolean debugOn = false;
    static {
        try {
            DOMConfigurator.configure("log4j.xml");
            logger = Logger.getLogger("MyLogger");
            // Lower log4j level numbers are more verbose, so debugOn becomes true for WARN, INFO,
            // DEBUG and finer. If the logger has no level of its own, getLevel returns null, and
            // the exception that follows is swallowed with debugOn left false.
            if (logger.getLevel().toInt() <= Level.WARN_INT) {
                debugOn = true;
            }
        } catch (Exception ex) {

        }
    }

    /**
     * 打印错误日志
     */
    public static void logError(String src, String msg) {
        String str = src + ":" + msg;
        logger.error(str);
    }
    public static void logError(String src, String msg, Exception ex) {
        String str = src + ":" + msg;
        logger.error(str, ex);
    }
    public static void logError(String src, String msg, Error error) {
        String str = src + ":" + msg;
        logger.error(str, error);
    }

    /**
     * 打印调试日志
     */
    public static void logDebug(String src, String msg) {
            // debugOn is not checked here; only log4j's own level decides whether the message is
            // written.
            logger.debug(src + ":" + msg);
    }

    /**
     * 打印信息日志
     */
    public static void logInfo(String src, String msg) {
        logger.info(src + ":" + msg);
    }

    /**
     * Reflects the level read once at class load, not later changes to the logger.
     */
    public static boolean isDebugOn() {
        return debugOn;
    }

    /**
     * 打印警告日志
     */
    public static void logWarn(String src, String msg) {
        logger.warn(src + ":" + msg);
    }

    public static void logWarn(String src, byte[] msg) {
        // Dumps the whole array; each 16-byte row becomes one line of the message.
        logger.warn(src + ":" + toHexDump(msg, 0, msg.length));
    }

    /**
     * The console copy ends with "..." and the log copy does not. Both add the active controller
     * address only when it is set.
     */
    public static void printAndLogError(String msg) {
        System.out
                .println(msg + ((ControllerConnection.activeAddress != null) ? (" " + ControllerConnection.activeAddress) : "") + "...");
        logger.error(msg + ((ControllerConnection.activeAddress != null) ? (" " + ControllerConnection.activeAddress) : ""));
    }

    /**
     * Each row is an eight-digit decimal offset, up to 16 bytes in two-digit lowercase hex,
     * padding, and an ASCII column. For example, 20 bytes give two rows, and the second row holds
     * 4 bytes plus 12 three-space pads.
     */
    public static String toHexDump(final byte[] dt, final int startPos,
                                                final int length) {
        int i = 0;
        int pos = startPos;
        int k = 0;
        String colStr = null;
        final StringBuilder buf = new StringBuilder();
        final DecimalFormat df = new DecimalFormat("00000000");
        while (pos < startPos + length) {
            if (startPos + length - pos >= 16) {
                // pos already starts at startPos, so with startPos 0 the offsets read 00000000,
                // 00000016 and so on, in decimal.
                colStr = String.valueOf(df.format(startPos + pos))
                        + " ";
                k = 16;
            } else {
                colStr = String.valueOf(df.format(startPos + pos))
                        + " ";
                k = startPos + length - pos;
            }
            buf.append(colStr);
            for (int j = 0; j < k; ++j) {
                // Maps a signed byte to 0..255: -1 becomes 255 and prints as "ff". Values up to 15
                // get a leading zero so every byte takes two digits.
                i = (dt[pos + j] + 256) % 256;
                if (i <= 15) {
                    buf.append(" 0");
                } else {
                    buf.append(" ");
                }

                buf.append(Integer.toHexString(i));
            }
            int len = 16;
            // Pads the missing byte slots of a short final row so the text column lines up with
            // full rows.
            if (k < len) {// 补空格
                for (int j = k; j < len; j++) {
                    buf.append("   ");
                }
            }
            buf.append("  ");
            for (int j = 0; j < k; ++j) {
                i = (int) dt[pos + j];
                // Bytes 0x80 to 0xFF are negative as Java bytes, so the i < 32 test turns them
                // into '.' along with control characters.
                if ((i < 32) || (i > 127)) {
                    buf.append('.');
                } else {
                    buf.append((char) dt[pos + j]);
                }
            }
            buf.append("\n");
            // Advancing by 16 even after a short row takes pos past the end and ends the loop.
            pos = pos + 16;
        }
        return buf.toString();
    }
}
