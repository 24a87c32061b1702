package telleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * IpPing, through the native capture library (stubs/native/build.sh; run as root
 * with -Djava.library.path pointing at the built library).
 */
public class IpPingTest {

	static NetworkDevice[] devices() throws Exception {
		try {
			DeviceScanner.scan();
		} catch (UnsatisfiedLinkError e) {
			fail("native capture library not loaded: build it with stubs/native/build.sh and run with "
					+ "-Djava.library.path=target/native (" + e + ")");
		}
		return DeviceScanner.devices;
	}

	// the device that holds 127.0.0.1
	static int loopback(NetworkDevice[] devices) {
		for (int i = 0; i < devices.length; ++i) {
			for (byte[] a : devices[i].addresses) {
				if (Arrays.equals(a, new byte[] { 127, 0, 0, 1 })) {
					return i;
				}
			}
		}
		fail("no capture device holds 127.0.0.1");
		return -1;
	}

	// runs the start command with stdin at its end, so "press enter" returns at once
	static String ipPing(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Djava.library.path=" + System.getProperty("java.library.path"),
				"telleRa.IpPing"));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		p.getOutputStream().close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		for (int n; (n = in.read()) >= 0;) {
			out.write(n);
		}
		p.waitFor();
		return out.toString();
	}

	@Test
	public void fewArgumentsPrintDeviceListAndUsage() throws Exception {
		int lo = loopback(devices());
		String out = ipPing("1");
		assertTrue(out, out.contains((lo + 1) + ": 00-00-00-00-00-00; 127.0.0.1 "));
		assertTrue(out, out.contains("IPPing.jar <index> <source ip> <mac> <server ip>"));
	}

	// ::1 answers through the loopback device. The source is another address of this machine, so
	// the capture filter (ICMPv6 to the source) passes the reply and not the request.
	@Test
	public void pingThroughLoopbackFindsServer() throws Exception {
		NetworkDevice[] devices = devices();
		String src = null;
		for (NetworkDevice d : devices) {
			for (byte[] a : d.addresses) {
				InetAddress ip = InetAddress.getByAddress(a);
				if (a.length == 16 && !ip.isLoopbackAddress() && !ip.isLinkLocalAddress()) {
					src = ip.getHostAddress();
				}
			}
		}
		assertNotNull("this test needs an IPv6 address other than ::1 and link-local on this machine", src);
		String out = ipPing(String.valueOf(loopback(devices) + 1), src, "00:00:00:00:00:00", "::1");
		assertTrue(out, out.startsWith("OK"));
	}

	// the echo request as sent: the IPv4 header and the ICMP message must each sum to 0xFFFF
	@Test
	public void sentEchoRequestCarriesValidChecksums() throws Exception {
		NetworkDevice lo = devices()[loopback(DeviceScanner.devices)];
		IpPing.baseFrame = new EthernetFrame();
		IpPing.baseFrame.srcMac = lo.hardwareAddress;
		IpPing.baseFrame.destMac = new byte[6];
		IcmpPacket packet = PingSender.buildPacket("127.0.0.1", "127.0.0.2");
		ByteBuffer buffer = ByteBuffer.allocateDirect(100);
		IIIlIlll1IllIlll handle = IIIlIlll1IllIlll.openLive(lo.name, 65536, false, 100);
		handle.send(packet, buffer);
		handle.close();
		assertEquals(60, buffer.getShort(16));
		assertEquals(0xFFFF, sum(buffer, 14, 34));
		assertEquals(0xFFFF, sum(buffer, 34, 74));
	}

	static int sum(ByteBuffer b, int from, int to) {
		int s = 0;
		for (int i = from; i < to; i += 2) {
			s += b.getShort(i) & 0xFFFF;
		}
		while (s > 0xFFFF) {
			s = (s & 0xFFFF) + (s >> 16);
		}
		return s;
	}
}
