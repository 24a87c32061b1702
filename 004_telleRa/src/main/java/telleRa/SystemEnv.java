package telleRa;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.hyperic.sigar.Sigar;

import com.monitor.oshi.OshiUtil;

/**
 * 监控代理的全局状态：采集方式、周期、监控描述和报文缓冲。
 * Sampling goes through sigar when its native library loads, else through OSHI (testType set),
 * else through the top/iostat/ifconfig commands (both null).
 */
public class SystemEnv {
	/** 当前监控描述（去掉周期行） */
	public static String description = null;
	public static int agentStatus = 0;
	public static ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	public static Sigar sigar = null;
	public static long MegaBytes = 1024L * 1024;
	public static long rateDivisor = 1024L;
	/** 周期(秒) */
	public static int intervalSeconds = 1;
	public static String testType = null;
	public static OshiUtil hardware = null;

	static {
		try {
			sigar = new Sigar();
			sigar.getPid();
		} catch (Throwable e) {
			sigar = null;
			try {
				hardware = new OshiUtil();
				hardware.getCPUNum();
				testType = "oshi";
			} catch (Throwable e2) {
				hardware = null;
			}
		}
	}

	public static void setAgentStatus(int status) {
		agentStatus = status;
	}

	/**
	 * 执行shell命令，返回标准输出
	 */
	public static String exec(String command) {
		try {
			Process p = new ProcessBuilder("sh", "-c", command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			InputStream in = p.getInputStream();
			String out = new String(in.readAllBytes(), "utf-8");
			p.waitFor();
			return out;
		} catch (Exception e) {
			LogHelper.logError("SystemEnv", "String exec():" + command, e);
			return null;
		}
	}
}
