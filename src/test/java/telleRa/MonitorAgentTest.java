package telleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.hyperic.sigar.Sigar;
import org.junit.BeforeClass;
import org.junit.Test;

import com.monitor.oshi.OshiUtil;

import oshi.hardware.CentralProcessor;

/**
 * The monitor agent (004) as a controller meets it: frames of a 4-byte length and a state byte in,
 * length-prefixed replies out, over a real socket on this machine.
 */
public class MonitorAgentTest {
	static int port;

	@BeforeClass
	public static void startAgent() throws Exception {
		port = ResultFixture.startMonitorAgent();
	}

	static byte[] frame(int state, String body) {
		byte[] data = body.getBytes();
		return ByteBuffer.allocate(5 + data.length).putInt(data.length).put((byte) state).put(data).array();
	}

	static byte[] reply(DataInputStream in) throws Exception {
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		return data;
	}

	static long totalMemoryMb() {
		return new oshi.SystemInfo().getHardware().getMemory().getTotal() / (1024L * 1024);
	}

	/** A controller connects and reads this host's inventory. */
	@Test
	public void sessionGivesSystemInfo() throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.setSoTimeout(20000);
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			out.write(frame(0, ""));
			out.write(frame(2, ""));
			String[] sections = new String(reply(in), "utf-8").split("\r", -1);
			assertEquals(4, sections.length);
			assertTrue(Integer.parseInt(sections[0]) >= 1);
			// this test's own JVM is among the processes
			assertTrue(sections[1].contains("(" + ProcessHandle.current().pid() + "),"));
		}
	}

	/** One sample of the items a controller's monitor description asks for, as the agent writes it. */
	static byte[] sample(String description) throws Exception {
		StatisticThread statistic = new StatisticThread(null);
		assertTrue(statistic.initialStatistic(description));
		SystemEnv.buffer.reset();
		statistic.writeAll();
		byte[] b = SystemEnv.buffer.toByteArray();
		SystemEnv.buffer.reset();
		return b;
	}

	/** Keeps one core busy until the returned thread is interrupted. */
	static Thread busyCore() {
		Thread busy = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted())
				;
		});
		busy.setDaemon(true);
		busy.start();
		return busy;
	}

	/**
	 * After the description and start, samples of this host's CPU and memory arrive each second, through SIGAR,
	 * from the first on: with one core kept busy, no sample's CPU Total reads 0.
	 */
	@Test
	public void samplesArriveAfterStart() throws Exception {
		// SIGAR's native library, which the build puts in target/native (Debian's libhyperic-sigar-java)
		assertNotNull(SystemEnv.sigar);
		// a Sigar as a freshly started agent's, which has taken no CPU figures yet
		SystemEnv.sigar = new Sigar();
		Thread busy = busyCore();
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.setSoTimeout(20000);
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			out.write(frame(3, "1\r\n0,Total@11,12,13,14,\r\n2,Total@51,52,53,54,\r\n"));
			assertEquals("@@", new String(reply(in)));
			out.write(frame(10, "M2"));
			long[] arrived = new long[3];
			for (int tick = 1; tick <= 2; tick++) {
				ByteBuffer sample = ByteBuffer.wrap(reply(in));
				arrived[tick] = System.nanoTime();
				assertEquals(tick, sample.getInt());
				int[] values = new int[100];
				int codes = 0;
				for (int code = sample.getShort() & 0xFFFF; code != 0xFFFF; code = sample.getShort() & 0xFFFF) {
					values[code] = sample.getInt();
					codes++;
				}
				assertEquals(8, codes);
				assertTrue(values[11] >= 50 / SystemEnv.sigar.getCpuList().length && values[11] <= 100);
				assertTrue(values[54] > 0 && values[54] <= 100);
				// free and used memory add up to this host's memory
				long total = totalMemoryMb();
				assertTrue(Math.abs(values[51] + values[53] - total) <= total / 50);
			}
			// one interval apart
			assertTrue(arrived[2] - arrived[1] > 500000000L);
			out.write(frame(11, ""));
			byte[] last;
			do {
				last = reply(in);
			} while (!"finish".equals(new String(last)));
		} finally {
			busy.interrupt();
		}
	}

	/** A frame that arrives in pieces (header split, body split) is read as one. */
	@Test
	public void framesSplitAcrossWritesAreJoined() throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.setSoTimeout(20000);
			s.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			byte[] f = frame(3, "1\r\n2,Total@51,53,\r\n");
			out.write(f, 0, 3);
			out.flush();
			Thread.sleep(300);
			out.write(f, 3, 6);
			out.flush();
			Thread.sleep(300);
			out.write(f, 9, f.length - 9);
			out.flush();
			assertEquals("@@", new String(reply(in)));
		}
	}

	/** The full code goes on the wire and its last two digits pick the value; an unknown code still takes 4 bytes, as 0. */
	@Test
	public void codeSuffixPicksValueAndUnknownCodeKeepsLayout() throws Exception {
		byte[] b = sample("1\r\n2,Total@10053,99,\r\n");
		assertEquals(12, b.length);
		assertEquals(10053, Bytes.getValue(b, 0, 2));
		int usedMb = Bytes.getValue(b, 2, 4);
		assertTrue(usedMb > 0 && usedMb < totalMemoryMb());
		assertEquals(99, Bytes.getValue(b, 6, 2));
		assertEquals(0, Bytes.getValue(b, 8, 4));
	}

	/** OSHI path: a process that has exited still sends each of its codes, as 0; the sample had none of them. */
	@Test
	public void exitedProcessKeepsItsCodes() throws Exception {
		Process exited = new ProcessBuilder("true").start();
		exited.waitFor();
		OshiUtil hardware = SystemEnv.hardware;
		String testType = SystemEnv.testType;
		SystemEnv.hardware = new OshiUtil();
		SystemEnv.testType = "oshi";
		try {
			byte[] b = sample("1\r\n5," + exited.pid() + "@71,81,86,\r\n");
			assertEquals(18, b.length);
			assertEquals(86, Bytes.getValue(b, 12, 2));
			assertEquals(0, Bytes.getValue(b, 14, 4));
		} finally {
			SystemEnv.hardware = hardware;
			SystemEnv.testType = testType;
		}
	}

	/** A process figure that fits the 4-byte value, such as a 1.5 GB memory size, goes out as it is; it was sent as 0. */
	@Test
	public void processFigureUpToTheIntLimitIsKept() {
		byte[] ea = new byte[4];
		new StatisticThread(null).writeValue(1500000000L, ea);
		assertEquals(1500000000, Bytes.getValue(ea, 0, 4));
	}

	/** OSHI path: a core's figure comes from its own core's ticks, "Total" from the system's. */
	@Test
	public void coreFiguresFollowTheirOwnCore() {
		int user = CentralProcessor.TickType.USER.getIndex(), idle = CentralProcessor.TickType.IDLE.getIndex();
		int n = CentralProcessor.TickType.values().length;
		// between the two samples core 0 was busy and core 1 idle
		long[][] system = new long[2][n];
		long[][][] cores = new long[2][2][n];
		system[1][user] = cores[1][0][user] = 100;
		system[1][idle] = cores[1][1][idle] = 100;
		int[] now = { 0 };
		CentralProcessor cpu = (CentralProcessor) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { CentralProcessor.class },
				(p, m, a) -> m.getName().equals("getSystemCpuLoadTicks") ? system[now[0]] : cores[now[0]]);
		OshiUtil hardware = SystemEnv.hardware;
		SystemEnv.hardware = new OshiUtil() {
			public CentralProcessor getCentralProcessor() {
				return cpu;
			}
		};
		try {
			CpuLoadSensor[] sensors = { new CpuLoadSensor(-1), new CpuLoadSensor(0), new CpuLoadSensor(1) };
			for (; now[0] < 2; now[0]++)
				for (CpuLoadSensor s : sensors)
					s.refresh();
			assertEquals(50, sensors[0].getUsagePercent());
			assertEquals(100, sensors[1].getUsagePercent());
			assertEquals(0, sensors[2].getUsagePercent());
		} finally {
			SystemEnv.hardware = hardware;
		}
	}

	/**
	 * SIGAR path: each core's sensor measures its own core; here every core is kept busy for the second sampled.
	 * A virtual machine's host can take a core's time for part of a second (steal), so up to three seconds are
	 * sampled until one shows every core busy; a sensor that doesn't measure its own core never does.
	 */
	@Test
	public void sigarCoreFiguresAreEachCoresOwn() throws Exception {
		int n = SystemEnv.sigar.getCpuList().length;
		BaseCpuSensor[] sensors = new BaseCpuSensor[n];
		int least = 0;
		for (int round = 0; round < 3 && least < 50; round++) {
			for (int i = 0; i < n; i++)
				(sensors[i] = new BaseCpuSensor(i)).refresh();
			Thread[] busy = new Thread[n];
			long end = System.currentTimeMillis() + 1000;
			for (int i = 0; i < n; i++) {
				(busy[i] = new Thread(() -> {
					while (System.currentTimeMillis() < end)
						;
				})).start();
			}
			for (Thread t : busy)
				t.join();
			least = 100;
			for (BaseCpuSensor s : sensors) {
				s.refresh();
				least = Math.min(least, s.getUsagePercent());
			}
		}
		assertTrue("least busy core: " + least + "%", least >= 50);
	}
}
