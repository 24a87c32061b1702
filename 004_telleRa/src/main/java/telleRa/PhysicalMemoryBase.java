package telleRa;

import org.hyperic.sigar.Mem;

/**
 * 通过sigar取主存使用情况，空闲量按可用内存计
 */
public class PhysicalMemoryBase {
	public Mem mem;

	public void update() {
		try {
			mem = SystemEnv.sigar.getMem();
		} catch (Exception e) {
			LogHelper.logError(getTag(), "void update():", e);
		}
	}

	public int getFreeSize() {
		return Math.round(mem.getActualFree() / SystemEnv.MegaBytes);
	}

	public int getFreePercent() {
		return (int) Math.round(mem.getFreePercent());
	}

	public int getUsedSize() {
		return Math.round(mem.getActualUsed() / SystemEnv.MegaBytes);
	}

	public int getUsedPercent() {
		return (int) Math.round(mem.getUsedPercent());
	}

	public String getTag() {
		return "PhysicalMemoryBase";
	}
}
