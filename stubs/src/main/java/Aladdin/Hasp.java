// Stand-in for the Aladdin HASP licence dongle (a device): no dongle is present, so every call fails.
package Aladdin;

/**
 * A session with one feature of a HASP dongle. This stand-in finds no dongle: login leaves a
 * non-zero status, reads and writes change nothing, and the clock reads as zero.
 */
public class Hasp {

	private int lastError = HaspStatus.KEY_NOT_FOUND;

	public Hasp(long featureId) {
	}

	public void login(String vendorCode) {
		lastError = HaspStatus.KEY_NOT_FOUND;
	}

	public void logout() {
		lastError = HaspStatus.KEY_NOT_FOUND;
	}

	/**
	 * Status of the last call: 0 for success, anything else an error.
	 */
	public int getLastError() {
		return lastError;
	}

	public void read(long fileId, int offset, byte[] data) {
		lastError = HaspStatus.KEY_NOT_FOUND;
	}

	public void write(long fileId, int offset, byte[] data) {
		lastError = HaspStatus.KEY_NOT_FOUND;
	}

	public HaspTime getRealTimeClock() {
		lastError = HaspStatus.KEY_NOT_FOUND;
		return new HaspTime();
	}
}
