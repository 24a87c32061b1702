/*
 * Static logging helpers that send "caller:message" text to a log4j logger named "analysis", set
 * up once from log4j.xml when the class loads. Every log method uses the shared logger field
 * filled by the static block. warnEnabled caches whether that logger's level admits warnings, and
 * hexDump turns bytes into the printable dump used by the byte-array warn overload.
 */
package telleRa;

import java.text.DecimalFormat;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class AnalysisLog {

    public static boolean enabled = true;

    public static int highLevel = 2000;
    public static int lowLevel = 1999;
    public static int version = 2;

    public static byte[] keyBytes =
    {
        0,
        0,
        0,
        0,
        0,
        0,
        0
    };

    public static byte[] padBytes = "aabb".getBytes();
    public static Logger logger;
    public static boolean warnEnabled = false;

    static {
        try {
            DOMConfigurator.configure("log4j.xml");
            logger = Logger.getLogger("analysis");
            
            // Any exception during setup, such as one caused by getLevel returning null when this
            // logger has no level of its own, is swallowed and leaves warnEnabled false.
            if (logger.getLevel().toInt() <= Level.WARN_INT)
            {
                warnEnabled = true;
            }
        } catch (Exception E) {
        }
    }

    public static void error(String caller, String exception) {
  		String msg = caller+ ":" + exception;
        logger.error(msg);
    }

    public static void error(String caller, String exception, Exception e) {
        String msg = caller+ ":" + exception;
        logger.error(msg, e);
    }

    public static void debug(String caller, String message) {
        logger.debug(caller + ":" + message);
    }

    public static void info(String caller, String message) {
        logger.info(caller + ":" + message);
    }
    public static boolean isWarnEnabled()
    {
    	return warnEnabled;
    }
    public static void warn(String caller, String message) {
        logger.warn(caller + ":" + message);
    }

    public static void warn(String caller, byte[] data) {
        logger.warn(caller + ":" + hexDump(data, 0, data.length));
    }

    /**
     * Writes one line per 16 bytes: an eight-digit position, each byte as two-digit lowercase hex,
     * then the same bytes as text; a length of 0 gives an empty string.
     */
    public static String hexDump(byte[] data, int offset, int length) {
        DecimalFormat mt = new DecimalFormat("00000000");
        StringBuilder buffer = new StringBuilder();
        int start = 0;
        int tmpLength;
        int sindex = offset, eindex = sindex + length;
        for (start = sindex; start < eindex; start += tmpLength) {
            if ((eindex - start) >= 16) {
                tmpLength = 16;
            } else {
                tmpLength = eindex - start;
            }
            // The position printed is sindex plus start, zero-padded to eight digits.
            buffer.append(mt.format(sindex + start)); // position
            buffer.append(" "); // each byte
            for (int i = 0; i < tmpLength; i++) {
                // Maps a signed byte into 0..255, so -1 becomes 255 and prints "ff"; values up to
                // 0x0F get a leading zero, so 10 prints " 0a".
                int tmp = (data[start + i] + 256) % 256;
                if (tmp <= 0x0F) {
                    buffer.append(" 0");
                } else {
                    buffer.append(" ");
                }
                buffer.append(Integer.toHexString(tmp));
            }
            // A short last line gets three spaces per missing byte so its text column lines up
            // with full lines.
            for (int i = tmpLength; i < 16; i++) {
                buffer.append("   ");
            }
            buffer.append("  "); // readable text
            for (int i = 0; i < tmpLength; i++) {
                byte b = data[start + i];
                // Bytes above 0x7F are negative as signed values, fail this test and show as '.'.
                if (b >= 0x20 && b <= 0x7F) {
                    buffer.append((char) b);
                } else {
                    buffer.append('.');
                }
            }
            buffer.append("\n");
        }

        return buffer.toString();
    }
}
