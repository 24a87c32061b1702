/*
 * Holds a capture device's name, hardware address and address byte arrays.
 */
package telleRa;

public class NetworkDevice {

	public String name;
	public byte[] hardwareAddress;
	public byte[][] addresses;

	public NetworkDevice () {
		name = null;
		hardwareAddress = null;
		addresses = null;
	}

}
