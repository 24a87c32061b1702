package telleRa;

import oshi.hardware.NetworkIF;

public class NetworkRateSensor extends BaseNetworkSensor {

	public NetworkIF current;
	public NetworkIF previous;

	public NetworkRateSensor(String name) {
		super(name);
	}

	@Override
	public void refresh() {
		// Shift the last sample back before fetching; if the fetch throws, current keeps its old
		// value and every rate reads 0.
		previous = current;
		try {
			current = SystemMonitor.hardware.getNetworkIFs(interfaceName);
		} catch (Exception exc) {
			AppLogger.log(getName(), "void getNewNetworkInfo():", exc);
		}
		// On the first run there is no earlier sample, so both point to one sample and rates start
		// at 0.
		if (previous == null) {// startup protection
			previous = current;
		}
	}

	@Override
	public int getBytesRecvRate() {
		return Math.round((current.getBytesRecv() - previous.getBytesRecv()) / (SystemMonitor.kilo * SystemMonitor.interval));
	}

	@Override
	public int getPacketsRecvRate() {
		return Math.round((current.getPacketsRecv() - previous.getPacketsRecv()) / SystemMonitor.interval);
	}

	@Override
	public int getBytesSentRate() {
		return Math.round((current.getBytesSent() - previous.getBytesSent()) / (SystemMonitor.kilo * SystemMonitor.interval));
	}

	@Override
	public int getPacketsSentRate() {
		return Math.round((current.getPacketsSent() - previous.getPacketsSent()) / SystemMonitor.interval);
	}

	@Override
	public int getRxDroppedRate() {
		return Math.round(SystemMonitor.hardware.getRxDropped(current, previous) / SystemMonitor.interval);

	}

	@Override
	public int getInErrorsRate() {
		return Math.round((current.getInErrors() - previous.getInErrors()) / SystemMonitor.interval);
	}

	@Override
	public int getCollisionsRate() {
		return 0;
	}

	@Override
	public int getOutErrorsRate() {
		return Math.round((current.getOutErrors() - previous.getOutErrors()) / SystemMonitor.interval);
	}

	@Override
	public void reset() {
		// Collapse the window so all rates read 0 until the next refresh.
		previous = this.current;
	}

	@Override
	public String getName() {
		return "PET22";
	}
}
