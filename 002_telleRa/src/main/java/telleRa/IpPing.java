/*
 * Command-line entry point. It checks a device index, a source address, a next-hop MAC and one or
 * more target addresses, then hands off to PingSender.ping. It shares state through public static
 * fields: listDevices fills devices and the menu text in output, and main sets deviceIndex, ipv6
 * and baseFrame. PingSender reads all of these, so they must be set before ping runs. Each failed
 * check prints a message and ends the process through waitForEnter(true).
 */
package telleRa;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IpPing {

	public static EthernetFrame baseFrame;
	public static NetworkDevice[] devices;
	public static int deviceIndex;
	public static IIIlIlll1IllIlll pcapHandle;
	public static boolean ipv6;
	public static String output;

	static {
		baseFrame = null;
		devices = null;
		deviceIndex = -1;
		pcapHandle = null;
		ipv6 = false;
		output = "";
	}

	public static void listDevices () {
		final StringBuilder sb = new StringBuilder();
		// Native and other exceptions are swallowed. output keeps what was appended so far, and
		// devices stays null if the scan failed before the assignment.
		try {
			DeviceScanner.scan();
			devices = DeviceScanner.devices;
			for (int i = 0; i < devices.length; ++i) {
				// Devices without addresses are skipped, but the printed number stays i + 1. The
				// numbers can have gaps yet still map back to the array index in main.
				if (devices[i].addresses != null && devices[i].addresses.length > 0) {
					final String mac = AddressUtils.macToString(devices[i].hardwareAddress);
					sb.append(i + 1 + ": ");
					sb.append(mac);
					sb.append("; ");
					for (final byte[] b : devices[i].addresses) {
						if (b.length == 4) {
							sb.append(AddressUtils.ipv4ToString(b) + " ");
						} else {
							// Removes each "0000" and then collapses runs of colons to "::",
							// longest run first. Doing ":::" first would turn a run of five colons
							// into "::::".
							final String s = AddressUtils.ipv6ToString(b)
									.replaceAll("0000", "").replaceAll(":::::::", "::").replaceAll("::::::", "::")
									.replaceAll(":::::", "::").replaceAll("::::", "::").replaceAll(":::", "::");
							sb.append(s + " ");
						}
					}
					sb.append("\r\n");
				}
			}
		} catch (UnsatisfiedLinkError e) {
		} catch (Exception e2) {
		}
		output = sb.toString();
	}

	public static void main (final String[] args) {
		listDevices();

		if (args.length < 4) {
			System.out.println(IpPing.output);
			System.out.println(
					"java -Djava.library.path=\"./lib\" -jar IPPing.jar <index> <source ip> <mac> <server ip>");
			waitForEnter(true);
		}

		try {
			// The menu is 1-based, so "1" picks devices[0]. If devices is still null,
			// devices.length throws, and the catch reports the index as an error.
			deviceIndex = Integer.valueOf(args[0]).intValue() - 1;

			if (deviceIndex < 0 || deviceIndex >= devices.length) {
				System.out.println(IpPing.output);
				System.out.println("index is not exist");
				waitForEnter(true);
			}
		} catch (Exception e2) {
			System.out.println(IpPing.output);
			System.out.println("index '" + args[0] + "' error");
			waitForEnter(true);
		}

		final String src = args[1];
		if (!AddressUtils.isIpv4(src)) {
			// The assignment records the address family in ipv6, which later picks the EtherType,
			// the capture filter and the packet layout.
			if (!(ipv6 = AddressUtils.isIpv6(src))) {
				System.out.println("source ip '" + args[1] + "' error");
				waitForEnter(true);
			}
		}

		// Colons become dashes so both separator styles pass one pattern and one tokenizer. For
		// example, 0:1A:2b:3:4:5 becomes 0-1A-2b-3-4-5 and parses to the bytes 0x00, 0x1A, 0x2B,
		// 0x03, 0x04, 0x05.
		final String mac = args[2].replace(":", "-");

		final Pattern p = Pattern.compile(
				"^[0-9a-fA-F]{1,2}-[0-9a-fA-F]{1,2}-[0-9a-fA-F]{1,2}-[0-9a-fA-F]{1,2}-[0-9a-fA-F]{1,2}-[0-9a-fA-F]{1,2}$");
		final Matcher m = p.matcher(mac);
		if (!m.find()) {
			System.out.println("mac '" + args[2] + "' error");
			waitForEnter(true);
		}

		for (int i = 3; i < args.length; ++i) {
			if (!AddressUtils.isIpv4(args[i])
					&& !AddressUtils.isIpv6(args[i])) {
				System.out.println("server ip '" + args[i] + "' error");
				waitForEnter(true);
			}
			// Each target starts with a reply count of 0. A repeated address overwrites its own
			// entry, so it is pinged only once.
			PingSender.hosts.put(args[i], 0);
		}

		baseFrame = new EthernetFrame();
		baseFrame.srcMac = devices[deviceIndex].hardwareAddress;
		final StringTokenizer tokenizer = new StringTokenizer(mac, "-");
		baseFrame.destMac = new byte[] { (byte) (Integer.valueOf(tokenizer.nextToken(), 16).intValue() & 0xFF),
				(byte) (Integer.valueOf(tokenizer.nextToken(), 16).intValue() & 0xFF),
				(byte) (Integer.valueOf(tokenizer.nextToken(), 16).intValue() & 0xFF),
				(byte) (Integer.valueOf(tokenizer.nextToken(), 16).intValue() & 0xFF),
				(byte) (Integer.valueOf(tokenizer.nextToken(), 16).intValue() & 0xFF),
				(byte) (Integer.valueOf(tokenizer.nextToken(), 16).intValue() & 0xFF) };

		if (ipv6) {
			// -31011 is 0x86DD as an unsigned short, the value send tests to choose the IPv6
			// layout.
			baseFrame.etherType = -31011;
		} else {
			baseFrame.etherType = 2048;
		}

		PingSender.ping(src);

		waitForEnter(false);
	}

	/**
	 * Blocks until a byte arrives on standard input. With quit true it then exits with status 0,
	 * so no code after a failed check runs.
	 */
	public static void waitForEnter (final boolean quit) {
		System.out.println("\r\npress enter to quit!");
		try {
			System.in.read();
		} catch (Exception e) {
		}
		if (quit) {
			System.exit(0);
		}
	}
}
