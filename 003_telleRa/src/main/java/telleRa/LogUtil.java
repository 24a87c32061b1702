/*
 * Wraps one log4j logger, configured from log4j.xml when the class loads, behind static helpers
 * that prefix each message with a caller tag and a colon. infoEnabled is set once during loading,
 * from the logger's configured level. hexDump renders a byte range as rows of sixteen hex bytes
 * plus a printable-character column, and one warn overload logs a whole array in that form.
 */
package telleRa;

import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class LogUtil {
    public static boolean enabled = true;

    public static int timeoutMs = 2000;

    public static int maxCount = 1999;

    public static int level = 2;

    public static byte[] seedBytes = {115, 105, 112, 97, 110, 100, 104};

    public static byte[] tagBytes = "aabb".getBytes();

    public static Logger logger = null;
    
    public static boolean infoEnabled = false;

    static {
        // Configuration and the level check share one try, and any exception is swallowed, leaving
        // infoEnabled false; log4j returns null from getLevel when the logger has no level of its
        // own, and that case also ends up here.
        try {
            DOMConfigurator.configure("log4j.xml");
            logger = Logger.getLogger("MyLogger");
            // 30000 is log4j's WARN level
            if (logger.getLevel().toInt() <= 30000) {
                infoEnabled = true;
            } 
        }
        catch (Exception e) {
        }
    }
    
    public static void error(String tag, String content) {
        // Messages take the form tag:content, e.g. tag PET4 and content x give PET4:x.
        String error = new StringBuffer().append(tag).append(":")
                .append(content).toString();
        logger.error(error);
    }

    public static void error(String tag, String msg, Exception e) {
        String content = new StringBuffer().append(tag).append(":")
                .append(msg).toString();
        logger.error(content, e);
    }

    public static void debug(String tag, String content) {
        logger.debug(new StringBuffer().append(tag).append(":").append(content)
                .toString());
    }

    public static void info(String tag, String content) {
        logger.info(new StringBuffer().append(tag).append(":")
                .append(content).toString());
    }

    public static boolean isInfoEnabled() {
        return infoEnabled;
    }
    public static void warn(String tag, String content) {
        logger.warn(new StringBuffer().append(tag).append(":").append(
                content).toString());
    }

    public static void warn(String tag, byte[] inbyte) {
        logger.warn(new StringBuffer().append(tag).append(":").append(
                hexDump(inbyte, 0, inbyte.length)).toString());
    }

    public static String hexDump(byte[] bytes, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        DecimalFormat dfAddress = new DecimalFormat("00000000");
        int stop = offset + length;
        int i = offset;
        // Each pass emits one row of at most 16 bytes; a short last row is padded with three
        // spaces per missing byte so that its character column lines up with the rows above.
        for (; i < stop;) {
            int rowLength = 16;
            if (stop - i < 16) {
                rowLength = stop - i;
            }
            sb.append(dfAddress.format(offset + i));
            sb.append(" ");
            for (int j = 0; j < rowLength; j++) {
                // Maps the signed byte to 0..255, e.g. -1 becomes 255 and prints as ff; values up
                // to 15 get a leading zero, so 5 prints as 05.
                int b = (bytes[(i + j)] + 256) % 256;
                if (b <= 15) {
                    sb.append(" 0");
                }
                else {
                    sb.append(" ");
                }
                sb.append(Integer.toHexString(b));
            }
            for (int j = rowLength; j < 16; j++) {
                sb.append("   ");
            }
            sb.append("  ");
            for (int j = 0; j < rowLength; j++) {
                byte b = bytes[(i + j)];
                // Bytes 128..255 unsigned are negative here and fall under b < 32, so they print
                // as dots too.
                if ((b < 32) || (b > 127)) {
                    sb.append('.');
                }
                else {
                    sb.append((char) b);
                }
            }
            sb.append("\n");
            i += rowLength;
        }
        return sb.toString();
    }

}
