// Stand-in for the monitor agent's OSHI helper: a thin layer over OSHI 6 with the members the agent calls.
package com.monitor.oshi;

import java.util.List;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.GlobalMemory;
import oshi.hardware.HWDiskStore;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.hardware.NetworkIF;
import oshi.software.os.OSProcess;

public class OshiUtil {
	static SystemInfo systemInfo = new SystemInfo();
	HardwareAbstractionLayer hal = systemInfo.getHardware();
	CentralProcessor processor = hal.getProcessor();

	public CentralProcessor getCentralProcessor() {
		return processor;
	}

	public int getCPUNum() {
		return processor.getLogicalProcessorCount();
	}

	public GlobalMemory getMemory() {
		return hal.getMemory();
	}

	public MyVirtualMemory getVirtualMemory() {
		return new MyVirtualMemory(hal.getMemory().getVirtualMemory());
	}

	/** A fresh reading of the named interface, or null. */
	public NetworkIF getNetworkIFs(String name) {
		for (NetworkIF nif : hal.getNetworkIFs()) {
			if (nif.getName().equals(name)) return nif;
		}
		return null;
	}

	public long getRxDropped(NetworkIF current, NetworkIF previous) {
		return current.getInDrops() - previous.getInDrops();
	}

	/** A fresh reading of the named disk, or null. */
	public HWDiskStore getHWDiskStore(String name) {
		for (HWDiskStore disk : hal.getDiskStores()) {
			if (disk.getName().equals(name)) return disk;
		}
		return null;
	}

	public OSProcess getProcess(int pid) {
		return systemInfo.getOperatingSystem().getProcess(pid);
	}

	/**
	 * Host inventory in the agent's layout: CPU count, "\r", processes as "name (pid),", "\r", disks
	 * as "name,", "\r", interfaces as "name (address),".
	 */
	public static String createInfo(String type) {
		HardwareAbstractionLayer hal = systemInfo.getHardware();
		StringBuilder buf = new StringBuilder(1500);
		buf.append(hal.getProcessor().getLogicalProcessorCount()).append("\r");
		List<OSProcess> procs = systemInfo.getOperatingSystem().getProcesses();
		for (OSProcess p : procs) {
			buf.append(p.getName()).append(" (").append(p.getProcessID()).append("),");
		}
		buf.append("\r");
		for (HWDiskStore disk : hal.getDiskStores()) {
			buf.append(disk.getName()).append(",");
		}
		buf.append("\r");
		for (NetworkIF nif : hal.getNetworkIFs()) {
			String address = nif.getIPv4addr().length > 0 ? nif.getIPv4addr()[0] : "0.0.0.0";
			if (nif.getMacaddr().equals("00:00:00:00:00:00") || address.startsWith("0.0.0.0")) continue;
			buf.append(nif.getName()).append(" (").append(address).append("),");
		}
		return buf.toString();
	}
}
