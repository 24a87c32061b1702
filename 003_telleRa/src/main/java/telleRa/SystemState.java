/*
 * Static state shared by the report code: one SIGAR instance, size units, the reporting interval,
 * the active config text and the buffer each report is assembled in before sending.
 */
package telleRa;

import java.io.ByteArrayOutputStream;

import org.hyperic.sigar.Sigar;

public class SystemState {
    public static Sigar sigar = null;
    
    public static Object lock = new Object();
    
    public static long MEGABYTE = 1024l * 1024;
    
    public static long KILOBYTE = 1024l;
    
    /**
     * Seconds per report; configure replaces it, and ProcessSampler divides page-fault counts by
     * it.
     */
    public static int interval = 1;
    
    static {
        try {
            sigar = new Sigar();
        }
        catch (Exception e) {
            LogUtil.error("", "void meth36():", e);
        }
    }
    public static String config = null;
    public static ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Flag 0 prints the stop message; any other value prints the loading one.
     */
    public static void printStatus(int flag) {
        if (flag == 0) {
            System.out.println("stop running...");
        } else {
            System.out.println("loading...");
        }
    }
}
