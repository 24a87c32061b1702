/*
 * Static methods hand out byte arrays, each method building a new array on every call, so a caller
 * that changes the result does not affect later calls.
 */
package telleRa;

public class CloudKeys {
	public static byte[] serverErrorKey() {
		return new byte[] { 99, 108, 111, 117, 100, 83, 101, 114, 118, 101, 114, 69, 114, 114, 111, 114 };
	}

	public static byte[] dataErrorKey() {
		return new byte[] { 99, 108, 111, 117, 100, 68, 97, 116, 97, 69, 114, 114, 111, 114 };
	}

	public static byte[] nextRunKey() {
		return new byte[] { 99, 108, 111, 117, 100, 78, 101, 120, 116, 82, 117, 110 };
	}

	public static byte[] infoFailKey() {
		return new byte[] { 99, 108, 111, 117, 100, 73, 110, 102, 111, 70, 97, 105, 108 };
	}

	public static byte[] warnKey() {
		return new byte[] { 99, 108, 111, 117, 100, 87, 97, 114, 110 };
	}
}
