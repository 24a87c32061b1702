package telleRa;

import oshi.software.os.OSProcess;

/**
 * 通过OSHI取进程指标，一次updateCpu取全部数据
 */
public class ProcessLoadSensor extends ProcessInfo {
	public OSProcess current;
	public OSProcess previous;

	public ProcessLoadSensor(int pid) {
		super((long) pid);
	}

	@Override
	public void updateCpu() {
		previous = current;
		try {
			current = SystemEnv.hardware.getProcess((int) pid);
		} catch (Exception e) {
			LogHelper.logError(getTag(), "void getNewProcCpu():", e);
		}
		// 首次采样时以当前值为基准
		if (previous == null && current != null) {
			previous = current;
			lastPageFaults = current.getMinorFaults() + current.getMajorFaults();
		}
	}

	@Override
	public int getCpuPercent() {
		return (int) Math.round(current.getProcessCpuLoadBetweenTicks(previous) * 100);
	}

	@Override
	public int getSysCpuPercent() {
		long tot = current.getKernelTime() + current.getUserTime();
		if (tot == 0) return 0;
		return (int) Math.round(current.getProcessCpuLoadBetweenTicks(previous) * current.getKernelTime() * 100 / tot);
	}

	@Override
	public int getUserCpuPercent() {
		long tot = current.getKernelTime() + current.getUserTime();
		if (tot == 0) return 0;
		return (int) Math.round(current.getProcessCpuLoadBetweenTicks(previous) * current.getUserTime() * 100 / tot);
	}

	@Override
	public int getMemorySize() {
		return Math.round(current.getVirtualSize() / SystemEnv.MegaBytes);
	}

	@Override
	public int getPageFaultRate() {
		long faults = current.getMinorFaults() + current.getMajorFaults();
		int result = Math.round((faults - lastPageFaults) / SystemEnv.intervalSeconds);
		lastPageFaults = faults;
		return result;
	}

	@Override
	public int getThreadCount() {
		return current.getThreadCount();
	}

	@Override
	public String getTag() {
		return "ProcessLoadSensor";
	}
}
