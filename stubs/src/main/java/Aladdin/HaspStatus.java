// Stand-in for the Aladdin HASP dongle's status codes and library names (a device): no dongle is present.
package Aladdin;

public class HaspStatus {

	/**
	 * The status every call of the stand-in leaves: no dongle found.
	 */
	public static final int KEY_NOT_FOUND = 7;

	/**
	 * Name under which the dongle's runtime library is listed, and the library's file name.
	 */
	public static final String keyName = "hasp";
	public static final String libraryName = "hasp_java";
}
