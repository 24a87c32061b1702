package telleRa;

/**
 * Reads the native device list into NetworkDevice objects.
 */
public class DeviceScanner {

	public static NetworkDevice[] devices;

	/**
	 * Buffer layout: a count byte, then per device a name length, the name, 6 MAC bytes, an
	 * address count, and addresses that each start with a length byte (4 for IPv4, 16 for IPv6).
	 */
	public static void scan () throws Exception {
		final byte[] data = IIIlIlll1IllIlll.getDevices();
		if (data == null) {
			throw new Exception("Error in pcap_findalldevs");
		}
		int offset = 0;
		devices = new NetworkDevice[data[offset++] & 0xFF];
		for (int k = 0; k < devices.length; ++k) {
			final NetworkDevice device = new NetworkDevice();
			int len = data[offset++] & 0xFF;
			device.name = new String(data, offset, len);
			offset += len;
			device.hardwareAddress = new byte[6];
			System.arraycopy(data, offset, device.hardwareAddress, 0, 6);
			offset += 6;
			device.addresses = new byte[data[offset++] & 0xFF][];
			for (int j = 0; j < device.addresses.length; ++j) {
				len = data[offset++] & 0xFF;
				device.addresses[j] = new byte[len];
				System.arraycopy(data, offset, device.addresses[j], 0, len);
				offset += len;
			}
			devices[k] = device;
		}
	}
}
