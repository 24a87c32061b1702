package telleRa;

import org.hyperic.sigar.CpuPerc;

/**
 * 通过sigar取CPU使用率，coreNo为-1时取全部CPU
 */
public class BaseCpuSensor {
	public int coreNo;
	public CpuPerc perc;
	/** the cores' figures of this round: a Sigar keeps one previous CPU list, so the core sensors share one fetch a round */
	static CpuPerc[] cores;
	static long fetched;

	public BaseCpuSensor(int coreNo) {
		this.coreNo = coreNo;
	}

	public void refresh() {
		try {
			if (coreNo < 0) perc = SystemEnv.sigar.getCpuPerc();
			else {
				if (System.nanoTime() - fetched > 100000000L) {
					cores = SystemEnv.sigar.getCpuPercList();
					fetched = System.nanoTime();
				}
				perc = cores[coreNo];
			}
		} catch (Exception e) {
			LogHelper.logError(getName(), "void refresh():", e);
		}
	}

	public int getUsagePercent() {
		return (int) Math.round(perc.getCombined() * 100);
	}

	public int getUserPercent() {
		return (int) Math.round(perc.getUser() * 100);
	}

	public int getSystemPercent() {
		return (int) Math.round(perc.getSys() * 100);
	}

	public int getIrqPercent() {
		return (int) Math.round((perc.getIrq() + perc.getSoftIrq()) * 100);
	}

	public String getName() {
		return "BaseCpuSensor";
	}
}
