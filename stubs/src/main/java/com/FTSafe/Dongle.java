// Stand-in for the FTSafe licence dongle (a device): it finds no dongle, so every call returns an error code.
package com.FTSafe;

/**
 * Each method returns 0 for success and an error code otherwise; this stand-in always reports
 * that no dongle is attached and leaves the out-arguments untouched (the device count stays 0).
 */
public class Dongle {

	public static final int NO_DEVICE = 0xF0000002;

	public int Dongle_Enum(byte[] keyList, int[] deviceCount) {
		deviceCount[0] = 0;
		return NO_DEVICE;
	}

	public int Dongle_Open(long[] handle, int index) {
		return NO_DEVICE;
	}

	public int Dongle_VerifyPIN(long handle, int flags, String pin, int[] retryCount) {
		return NO_DEVICE;
	}

	public int Dongle_ReadFile(long handle, int fileId, int offset, byte[] data, int length) {
		return NO_DEVICE;
	}

	public int Dongle_GetUTCTime(long handle, int[] utcTime) {
		return NO_DEVICE;
	}

	public int Dongle_Close(long handle) {
		return NO_DEVICE;
	}
}
