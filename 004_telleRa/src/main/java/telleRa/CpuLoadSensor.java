/*
 * Samples processor tick counters on each refresh and turns the change since the previous sample
 * into busy, user, system and IRQ percentages, for one core or for the whole system. The
 * percentage getters only read the deltas that refresh leaves behind, so refresh must run at least
 * twice before they reflect a real interval.
 */
package telleRa;

import oshi.hardware.CentralProcessor;

public class CpuLoadSensor extends BaseCpuSensor {

	long[] prevSystemTicks = null;
	long[][] prevProcessorTicks = null;
	long[] systemTicks = null;
	long[][] processorTicks = null;

	long userDelta = 0;
	long systemDelta = 0;
	long totalDelta = 0;
	long irqDelta = 0;
	long idleDelta = 0;

	public CpuLoadSensor(int coreNo) {
		super(coreNo);
	}

	@Override
	public void refresh() {
		// systemTicks is null only before the first refresh, so there is nothing yet to keep as
		// the previous sample.
		if (systemTicks != null) {// not the first run
			prevSystemTicks = systemTicks;// overwriting the old values
			prevProcessorTicks = processorTicks;
		}
		CentralProcessor cpu = SystemEnv.hardware.getCentralProcessor();
		processorTicks = cpu.getProcessorCpuLoadTicks();
		// a core's sensor (coreNo 0 and up) follows its own core's ticks, "Total" (-1) the system's
		systemTicks = coreNo < 0 ? cpu.getSystemCpuLoadTicks() : processorTicks[coreNo];

		// After a single sample there is no interval; a totalDelta of 1 keeps every getter from
		// dividing by zero.
		if (prevSystemTicks == null) {// startup protection
			totalDelta = 1;
			return;
		}

		userDelta = systemTicks[CentralProcessor.TickType.USER.getIndex()]
				- prevSystemTicks[CentralProcessor.TickType.USER.getIndex()];
		long userNiceDelta = systemTicks[CentralProcessor.TickType.NICE.getIndex()]
				- prevSystemTicks[CentralProcessor.TickType.NICE.getIndex()];
		systemDelta = systemTicks[CentralProcessor.TickType.SYSTEM.getIndex()]
				- prevSystemTicks[CentralProcessor.TickType.SYSTEM.getIndex()];
		idleDelta = systemTicks[CentralProcessor.TickType.IDLE.getIndex()]
				- prevSystemTicks[CentralProcessor.TickType.IDLE.getIndex()];
		long ioWaitDelta = systemTicks[CentralProcessor.TickType.IOWAIT.getIndex()]
				- prevSystemTicks[CentralProcessor.TickType.IOWAIT.getIndex()];
		irqDelta = systemTicks[CentralProcessor.TickType.IRQ.getIndex()]
				- prevSystemTicks[CentralProcessor.TickType.IRQ.getIndex()];
		long sortIrqDelta = systemTicks[CentralProcessor.TickType.SOFTIRQ.getIndex()]
				- prevSystemTicks[CentralProcessor.TickType.SOFTIRQ.getIndex()];
		long stealDelta = systemTicks[CentralProcessor.TickType.STEAL.getIndex()]
				- prevSystemTicks[CentralProcessor.TickType.STEAL.getIndex()];

		// The eight tick types together count all ticks that elapsed between the two samples.
		totalDelta = userDelta + userNiceDelta + systemDelta + idleDelta + ioWaitDelta + irqDelta + sortIrqDelta
				+ stealDelta;

		// Two identical samples give no elapsed ticks; forcing 1 lets the deltas, which are then
		// all zero, yield 0%.
		if (totalDelta == 0) {
			totalDelta = 1;
		}
	}

	@Override
	public int getUsagePercent() {
		// Busy time is everything that was not idle, e.g. total 200 and idle 150 give 50 * 100 /
		// 200 = 25; the float cast keeps the fraction until rounding.
		return Math.round((float) (totalDelta - idleDelta) * 100 / totalDelta);
	}

	@Override
	public int getUserPercent() {
		return Math.round((float) userDelta * 100 / totalDelta);
	}

	@Override
	public int getSystemPercent() {
		return Math.round((float) systemDelta * 100 / totalDelta);
	}

	@Override
	public int getIrqPercent() {
		return Math.round((float) irqDelta * 100 / totalDelta);
	}

	@Override
	public String getName() {
		return "PET19";
	}
}
