// Stand-in for the monitor agent's OSHI helper: one reading of the swap figures, taken from OSHI's VirtualMemory.
package com.monitor.oshi;

import oshi.hardware.VirtualMemory;

public class MyVirtualMemory {
	long swapTotal;
	long swapUsed;
	long swapPagesIn;
	long swapPagesOut;

	public MyVirtualMemory(VirtualMemory vm) {
		swapTotal = vm.getSwapTotal();
		swapUsed = vm.getSwapUsed();
		swapPagesIn = vm.getSwapPagesIn();
		swapPagesOut = vm.getSwapPagesOut();
	}

	public long getSwapTotal() {
		return swapTotal;
	}

	public long getSwapUsed() {
		return swapUsed;
	}

	public long getSwapPagesIn() {
		return swapPagesIn;
	}

	public long getSwapPagesOut() {
		return swapPagesOut;
	}
}
