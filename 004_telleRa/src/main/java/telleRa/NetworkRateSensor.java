/*
 * Keeps two network interface snapshots and reports per-second rates as the difference between
 * them divided by the sampling interval. updateStat moves the current snapshot to previous before
 * fetching a new one, and saveSnapshot makes previous equal current, so rates read zero until the
 * next update.
 */
package telleRa;

import oshi.hardware.NetworkIF;

public class NetworkRateSensor extends NetworkInfo {

	public NetworkIF current;
	public NetworkIF previous;

	public NetworkRateSensor(String name) {
		super(name);
	}

	@Override
	public void updateStat() {
		previous = current;
		try {
			current = SystemEnv.hardware.getNetworkIFs(name);
		} catch (Exception exc) {
			LogHelper.logError(getTag(), "void getNewNetworkInfo():", exc);
		}
		// On the first call both snapshots are the same, so the first rates are zero rather than
		// totals since counters began.
		if (previous == null) {// startup protection
			previous = current;
		}
	}

	@Override
	public int getRxByteRate() {
		// Byte rates are also scaled by rateDivisor, e.g. 2048 bytes over 2 seconds with a divisor
		// of 1024 give 1.
		return Math.round((current.getBytesRecv() - previous.getBytesRecv()) / (SystemEnv.rateDivisor * SystemEnv.intervalSeconds));
	}

	@Override
	public int getRxPacketRate() {
		return Math.round((current.getPacketsRecv() - previous.getPacketsRecv()) / SystemEnv.intervalSeconds);
	}

	@Override
	public int getTxByteRate() {
		return Math.round((current.getBytesSent() - previous.getBytesSent()) / (SystemEnv.rateDivisor * SystemEnv.intervalSeconds));
	}

	@Override
	public int getTxPacketRate() {
		return Math.round((current.getPacketsSent() - previous.getPacketsSent()) / SystemEnv.intervalSeconds);
	}

	@Override
	public int getRxDroppedRate() {
		return Math.round(SystemEnv.hardware.getRxDropped(current, previous) / SystemEnv.intervalSeconds);

	}

	@Override
	public int getRxErrorRate() {
		return Math.round((current.getInErrors() - previous.getInErrors()) / SystemEnv.intervalSeconds);
	}

	@Override
	public int getTxDroppedRate() {
		return 0;
	}

	@Override
	public int getTxErrorRate() {
		return Math.round((current.getOutErrors() - previous.getOutErrors()) / SystemEnv.intervalSeconds);
	}

	@Override
	public void saveSnapshot() {
		previous = this.current;
	}

	@Override
	public String getTag() {
		return "PET22";
	}
}
