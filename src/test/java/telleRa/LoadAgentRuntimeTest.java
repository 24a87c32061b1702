package telleRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The load agent's runtime pieces on their own, over sockets on this machine. */
public class LoadAgentRuntimeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearAgentState() {
		GlobalConfig.channels = null;
		GlobalConfig.sessions = null;
		GlobalConfig.localAddresses = null;
		GlobalConfig.portsArray = null;
		GlobalConfig.stopRequested = false;
		MsrpConfig.sessionMap.clear();
		MsrpConfig.pendingPackets.clear();
		MsrpConfig.flagX = false;
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static SocketConnection oneUser(ChannelSettings channel, int localPort) {
		GlobalConfig.channels = new ChannelSettings[] { channel };
		GlobalConfig.sessions = new Session[1][1];
		GlobalConfig.localAddresses = new byte[][] { { 127, 0, 0, 1 } };
		GlobalConfig.portsArray = new int[] { localPort };
		return new SocketConnection(0, 0, 4096);
	}

	/** A server-mode user takes a TLS connection on its port, reads the request and answers. */
	@Test
	public void tlsUserAcceptsReadsAndAnswers() throws Exception {
		File keystore = new File(tmp.getRoot(), "agent.jks");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "agent", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2",
				"-storetype", "JKS", "-keystore", keystore.getPath(), "-storepass", "agentpass", "-keypass", "agentpass")
				.redirectErrorStream(true).start();
		keytool.getInputStream().readAllBytes();
		assertEquals(0, keytool.waitFor());
		SslContextConfig.keystorePath = keystore.getPath();
		SslContextConfig.keystorePassword = "agentpass";
		SslContextConfig.trustStorePath = "";
		SslContextConfig.initSsl();
		assertFalse(SslContextConfig.clientAuth);

		ChannelSettings channel = new ChannelSettings();
		channel.serverMode = true;
		channel.useSsl = true;
		int port = freePort();
		SocketConnection user = oneUser(channel, port);
		assertSame(user, GlobalConfig.sessions[0][0]);

		int signalled = Sync.signalled;
		int sslBefore = TransportStats.sslConnections;
		boolean[] accepted = new boolean[1];
		Thread acceptor = new Thread(() -> accepted[0] = user.isReady());
		acceptor.start();
		synchronized (Sync.lock) {
			while (Sync.signalled == signalled)
				Sync.lock.wait(5000);
		}

		KeyStore trust = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keystore)) {
			trust.load(in, "agentpass".toCharArray());
		}
		TrustManagerFactory trustFactory = TrustManagerFactory.getInstance("SunX509");
		trustFactory.init(trust);
		SSLContext clientContext = SSLContext.getInstance("TLS");
		clientContext.init(null, trustFactory.getTrustManagers(), null);
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		Thread client = new Thread(() -> {
			try (SSLSocket s = (SSLSocket) clientContext.getSocketFactory().createSocket("127.0.0.1", port)) {
				s.getOutputStream().write("OPTIONS sip:agent SIP/2.0\r\n\r\n".getBytes());
				s.getOutputStream().flush();
				byte[] buf = new byte[64];
				int n = s.getInputStream().read(buf);
				answer.write(buf, 0, n);
			} catch (Exception e) {
			}
		});
		client.start();
		acceptor.join(5000);
		assertTrue(accepted[0]);
		assertEquals(sslBefore + 1, TransportStats.sslConnections);

		assertEquals("OPTIONS sip:agent SIP/2.0\r\n\r\n", new String(user.readBytes(5000)));
		assertTrue(user.tryWrite("SIP/2.0 200 OK\r\n\r\n".getBytes(), false));
		client.join(5000);
		assertEquals("SIP/2.0 200 OK\r\n\r\n", answer.toString());
		user.isOpen();
		assertTrue(user.closed);
	}

	/** A refused connection fails the user's connect and is counted under its stats key. */
	@Test
	public void refusedConnectIsCounted() throws Exception {
		ChannelSettings channel = new ChannelSettings();
		channel.host = "127.0.0.1";
		channel.port = freePort();
		channel.statsKey = 41;
		SocketConnection user = oneUser(channel, 0);
		assertFalse(user.isReady());
		assertEquals(1, TransportStats.connections.get(41)[1]);
	}

	/** An MSRP receiver opens the session, acknowledges each of two chunks sent in one write, keeps their content and reports its close. */
	@Test
	public void msrpReceiverAcknowledgesChunks() throws Exception {
		String peerPath = "msrp://127.0.0.1:PORT/peersession77;tcp";
		String ownPath = "msrp://127.0.0.1:0/agentsession42;tcp";
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		try (ServerSocket peer = new ServerSocket(0)) {
			peerPath = peerPath.replace("PORT", String.valueOf(peer.getLocalPort()));
			String toPath = peerPath;
			Thread peerSide = new Thread(() -> {
				try (Socket s = peer.accept()) {
					s.setSoTimeout(5000);
					InputStream in = s.getInputStream();
					String open = readUntil(in, "$\r\n");
					String tid = open.substring(5, open.indexOf(' ', 5));
					OutputStream out = s.getOutputStream();
					out.write(("MSRP " + tid + " 200 OK\r\nTo-Path: " + ownPath + "\r\nFrom-Path: " + toPath
							+ "\r\n-------" + tid + "$\r\n"
							+ "MSRP tx8 SEND\r\nTo-Path: " + ownPath + "\r\nFrom-Path: " + toPath
							+ "\r\nMessage-ID: m42\r\nByte-Range: 1-6/12\r\nContent-Type: text/plain\r\n\r\nfirst-\r\n-------tx8+\r\n"
							+ "MSRP tx9 SEND\r\nTo-Path: " + ownPath + "\r\nFrom-Path: " + toPath
							+ "\r\nMessage-ID: m42\r\nByte-Range: 7-12/12\r\nContent-Type: text/plain\r\n\r\nsecond\r\n-------tx9$\r\n")
							.getBytes());
					out.flush();
					received.write(readUntil(in, "$\r\n").getBytes());
					received.write(readUntil(in, "$\r\n").getBytes());
				} catch (Exception e) {
				}
			});
			peerSide.start();
			String[] mapped = new String[1];
			ByteArrayOutputStream acks = new ByteArrayOutputStream();
			File content = new File("logs", "agentsession42");
			content.getParentFile().mkdirs();
			MsrpConfig.flagX = true;
			MrspSender sender = new MrspSender(7, new String[] { ownPath, peerPath, ownPath, "agentsession42", "text/plain", "5", "0" },
					acks, (channelId, host, port) -> mapped[0] = channelId + " " + host);
			sender.start();
			sender.join(10000);
			peerSide.join(5000);
			assertEquals("7 127.0.0.1", mapped[0]);
			assertEquals("MSRP tx8 200 OK\r\nTo-Path: " + toPath + "\r\nFrom-Path: " + ownPath
					+ "\r\nMessage-ID: m42\r\nByte-Range: 1-6/12\r\n-------tx8$\r\n"
					+ "MSRP tx9 200 OK\r\nTo-Path: " + toPath + "\r\nFrom-Path: " + ownPath
					+ "\r\nMessage-ID: m42\r\nByte-Range: 7-12/12\r\n-------tx9$\r\n", received.toString());
			assertArrayEquals(new byte[] { 0, 0, 0, 7, 0, 1 }, acks.toByteArray());
			assertEquals("first-second", new String(Files.readAllBytes(content.toPath())));
		}
	}

	/** A message sent in one chunk whose Byte-Range gives no total is taken whole and acknowledged. */
	@Test
	public void msrpChunkWithoutTotalIsReceived() throws Exception {
		String ownPath = "msrp://127.0.0.1:0/agentsession43;tcp";
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		try (ServerSocket peer = new ServerSocket(0)) {
			String peerPath = "msrp://127.0.0.1:" + peer.getLocalPort() + "/peersession78;tcp";
			Thread peerSide = new Thread(() -> {
				try (Socket s = peer.accept()) {
					s.setSoTimeout(5000);
					InputStream in = s.getInputStream();
					String open = readUntil(in, "$\r\n");
					String tid = open.substring(5, open.indexOf(' ', 5));
					s.getOutputStream().write(("MSRP " + tid + " 200 OK\r\nTo-Path: " + ownPath + "\r\nFrom-Path: " + peerPath
							+ "\r\n-------" + tid + "$\r\n"
							+ "MSRP tx8 SEND\r\nTo-Path: " + ownPath + "\r\nFrom-Path: " + peerPath
							+ "\r\nMessage-ID: m43\r\nByte-Range: 1-12\r\nContent-Type: text/plain\r\n\r\nfirst-second\r\n-------tx8$\r\n")
							.getBytes());
					s.getOutputStream().flush();
					received.write(readUntil(in, "$\r\n").getBytes());
				} catch (Exception e) {
				}
			});
			peerSide.start();
			File content = new File("logs", "agentsession43");
			content.getParentFile().mkdirs();
			MsrpConfig.flagX = true;
			MrspSender sender = new MrspSender(7, new String[] { ownPath, peerPath, ownPath, "agentsession43", "text/plain", "12", "0" },
					new ByteArrayOutputStream(), (channelId, host, port) -> {
					});
			sender.start();
			sender.join(10000);
			peerSide.join(5000);
			assertEquals("MSRP tx8 200 OK\r\nTo-Path: " + peerPath + "\r\nFrom-Path: " + ownPath
					+ "\r\nMessage-ID: m43\r\nByte-Range: 1-12\r\n-------tx8$\r\n", received.toString());
			assertEquals("first-second", new String(Files.readAllBytes(content.toPath())));
		}
	}

	static String readUntil(InputStream in, String end) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		while (!b.toString().endsWith(end)) {
			int c = in.read();
			if (c < 0)
				break;
			b.write(c);
		}
		return b.toString();
	}

	/** SIP header fields, SDP and a custom field come out of a received SIP answer. */
	@Test
	public void sipFieldsAreExtracted() {
		String answer = "SIP/2.0 200 OK\r\n"
				+ "Via: SIP/2.0/UDP 10.0.0.1:5060;branch=z9hG4bK776asdhds;received=10.0.0.1\r\n"
				+ "From: <sip:alice@example.com>;tag=1928301774\r\n"
				+ "To: <sip:bob@example.com>;tag=a6c85cf\r\n"
				+ "Call-ID: a84b4c76e66710@10.0.0.1\r\n"
				+ "CSeq: 314159 INVITE\r\n"
				+ "Record-Route: <sip:p1.example.com;lr>\r\n"
				+ "Record-Route: <sip:p2.example.com;lr>\r\n"
				+ "Contact: <sip:bob@10.0.0.2:5060>\r\n"
				+ "Subject: lunch\r\n"
				+ "Content-Type: application/sdp\r\n\r\n"
				+ "v=0\r\no=bob 1 1 IN IP4 10.0.0.2\r\nc=IN IP4 10.0.0.2\r\nm=audio 49170 RTP/AVP 0\r\n";
		HashMap<String, String> fields = new HashMap<String, String>();
		SipMessageParser.parseHeaderValues(fields, answer, new ArrayList<String>(Arrays.asList(SipHeaders.cSeq, "Via",
				"From", "To", SipHeaders.callId, SipHeaders.fromTag, SipHeaders.toTag, SipHeaders.branch, SipHeaders.url,
				"Record-Route", "SDP-IP", "Subject:Subject: `\r\n")), 3);
		assertEquals("314159", fields.get(SipHeaders.cSeq));
		assertEquals("SIP/2.0/UDP 10.0.0.1:5060;branch=z9hG4bK776asdhds;received=10.0.0.1", fields.get("Via"));
		assertEquals("<sip:alice@example.com>;tag=1928301774", fields.get("From"));
		assertEquals("<sip:bob@example.com>;tag=a6c85cf", fields.get("To"));
		assertEquals("a84b4c76e66710@10.0.0.1", fields.get(SipHeaders.callId));
		assertEquals("1928301774", fields.get(SipHeaders.fromTag));
		assertEquals("a6c85cf", fields.get(SipHeaders.toTag));
		assertEquals("z9hG4bK776asdhds", fields.get(SipHeaders.branch));
		assertEquals("sip:bob@10.0.0.2:5060", fields.get(SipHeaders.url));
		assertEquals("<sip:p1.example.com;lr>,<sip:p2.example.com;lr>", fields.get("Record-Route"));
		assertEquals("10.0.0.2", fields.get("SDP-IP"));
		assertEquals("49170", fields.get("SDP-AudioPort"));
		assertEquals("lunch", fields.get("Subject"));
	}

	/** A SIP answer without an authentication challenge leaves realm and nonce out and still gives the fields after them. */
	@Test
	public void sipAnswerWithoutChallengeKeepsLaterFields() {
		String answer = "SIP/2.0 200 OK\r\n"
				+ "Call-ID: a84b4c76e66710@10.0.0.1\r\n"
				+ "CSeq: 314159 INVITE\r\n\r\n";
		HashMap<String, String> fields = new HashMap<String, String>();
		SipMessageParser.parseHeaderValues(fields, answer, new ArrayList<String>(Arrays.asList("realm", "nonce", SipHeaders.callId,
				SipHeaders.cSeq)), 3);
		assertFalse(fields.containsKey("realm"));
		assertFalse(fields.containsKey("nonce"));
		assertEquals("a84b4c76e66710@10.0.0.1", fields.get(SipHeaders.callId));
		assertEquals("314159", fields.get(SipHeaders.cSeq));
	}

	/** HTTP answer fields by delimiters and by regex, and the page's embedded references. */
	@Test
	public void httpFieldsAndEmbeddedReferences() {
		String answer = "HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nContent-Length: 67\r\n"
				+ "Set-Cookie: sid=abc123; path=/\r\n\r\n"
				+ "<html><IMG src=\"logo.png\"><script src='app.js'></script></html>";
		HashMap<String, String> fields = new HashMap<String, String>();
		SipMessageParser.extractValues(fields, answer, new ArrayList<String>(Arrays.asList("length:Content-Length: `\r\n",
				"session:sid=`;", "status:HTTP/1\\.1 \\d+`1`0", "missing:X-None: `\r\n")));
		assertEquals("67", fields.get("length"));
		assertEquals("abc123", fields.get("session"));
		assertEquals("HTTP/1.1 200", fields.get("status"));
		assertFalse(fields.containsKey("missing"));
		assertEquals("sid=abc123; path=/", SipMessageParser.getHTTPCookie(answer));

		Matcher m = Pattern.compile(HttpPatterns.filterPattern, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(answer);
		List<String> references = new ArrayList<String>();
		while (m.find())
			for (int g = 1; g <= m.groupCount(); g++)
				if (m.group(g) != null)
					references.add(m.group(g));
		assertEquals(Arrays.asList("logo.png", "app.js"), references);
	}

	/** RTP packets of one stream, captured through the native library, give its one-second report: received, lost, bytes, gaps. */
	@Test
	public void rtpStreamSecondIsReported() throws Exception {
		MsrpConfig.transferMode = 0;
		MsrpConfig.started = false;
		MsrpConfig.timerModeEnabled = false;
		MsrpConfig.sequenceEnabled = true;
		MsrpConfig.lossEnabled = true;
		MsrpConfig.timestampEnabled = true;
		ReachStats stream = new ReachStats();
		stream.hostName = "10.0.0.2-5004";
		stream.packetsReceived = 77;
		stream.active = true;
		MsrpConfig.sessionMap.put(stream.hostName, stream);

		// sequence numbers 1, 2, 4 within the first second, then 5 opens the next one
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		byte[] header = new byte[24];
		writeLE(header, 0, 0xa1b2c3d4);
		writeLE(header, 4, 2 | 4 << 16);
		writeLE(header, 16, 65535);
		writeLE(header, 20, 1);
		file.write(header);
		int[][] packets = { { 100, 0, 1 }, { 100, 200000, 2 }, { 100, 400000, 4 }, { 101, 100000, 5 } };
		for (int[] p : packets)
			file.write(captureRecord(p[0], p[1], p[2]));
		File pcap = tmp.newFile("rtp.pcap");
		Files.write(pcap.toPath(), file.toByteArray());
		CaptureThread capture = new CaptureThread(IIIlIlll1IllIlll.openOffline(pcap.getPath()));
		capture.start();
		ProcessReceiverThread receiver = new ProcessReceiverThread(capture, null);
		receiver.start();
		long until = System.currentTimeMillis() + 5000;
		while (!capture.ready && System.currentTimeMillis() < until)
			Thread.sleep(5);
		synchronized (receiver) {
			receiver.notify();
		}
		byte[] report = MsrpConfig.pendingPackets.poll(5, TimeUnit.SECONDS);
		GlobalConfig.stopRequested = true;
		receiver.join(5000);
		capture.join(5000);
		capture.capture.close();

		assertNotNull(report);
		int id = 14 + stream.hostName.length();
		assertEquals(id + 4 + MsrpConfig.headerLength + 1, report.length);
		assertEquals(77, Bytes.getValue(report, 4, 4));
		assertEquals(1, Bytes.getValue(report, 9, 4));
		assertEquals(stream.hostName, new String(report, 14, stream.hostName.length()));
		assertEquals(3, Bytes.getValue(report, id, 4));
		assertEquals(3 * 160, Bytes.getValue(report, id + 10, 4));
		assertEquals(1, Bytes.getValue(report, id + 14, 2));
		assertEquals(1, Bytes.getValue(report, id + 16, 4));
		assertEquals(4, Bytes.getValue(report, id + 20, 2));
		assertEquals(133, Bytes.getValue(report, id + 24, 2));
		assertEquals(4, stream.retryCount);
		assertEquals(1, stream.sampleCount);
	}

	/** One record of a pcap file: header, Ethernet, IPv4, UDP, RTP. */
	static byte[] captureRecord(int seconds, int micros, int sequence) {
		int frameLength = 14 + 20 + 8 + 12 + 160;
		byte[] r = new byte[16 + frameLength];
		writeLE(r, 0, seconds);
		writeLE(r, 4, micros);
		writeLE(r, 8, frameLength);
		writeLE(r, 12, frameLength);
		int f = 16;
		r[f + 12] = 0x08;
		r[f + 14] = 0x45;
		Bytes.putValue(frameLength - 14, 2, r, f + 16);
		r[f + 23] = 17;
		System.arraycopy(new byte[] { 10, 0, 0, 1, 10, 0, 0, 2 }, 0, r, f + 26, 8);
		Bytes.putValue(6000, 2, r, f + 34);
		Bytes.putValue(5004, 2, r, f + 36);
		Bytes.putValue(8 + 12 + 160, 2, r, f + 38);
		r[f + 42] = (byte) 0x80;
		Bytes.putValue(sequence, 2, r, f + 44);
		Bytes.putValue(sequence * 160, 4, r, f + 46);
		return r;
	}

	static void writeLE(byte[] b, int off, int value) {
		for (int i = 0; i < 4; i++)
			b[off + i] = (byte) (value >> (8 * i));
	}

	/** A script class is defined from its directory and runs on the script API. */
	@Test
	public void scriptClassLoadsFromDirectory() throws Exception {
		String name = DirectoryScript.class.getName();
		File classFile = new File(tmp.getRoot(), name.replace('.', File.separatorChar) + ".class");
		classFile.getParentFile().mkdirs();
		try (InputStream in = DirectoryScript.class.getResourceAsStream("LoadAgentRuntimeTest$DirectoryScript.class");
				OutputStream out = new FileOutputStream(classFile)) {
			out.write(in.readAllBytes());
		}
		DirectoryClassLoader loader = new DirectoryClassLoader(tmp.getRoot().getPath(), new String[] { name });
		Class<?> loaded = loader.loadClass(name);
		assertSame(loader, loaded.getClassLoader());
		assertNotSame(DirectoryScript.class, loaded);
		assertSame(AbstractTelleRa.class, loaded.getSuperclass());
		AbstractTelleRa script = (AbstractTelleRa) loaded.getDeclaredConstructor().newInstance();
		ConcurrentHashMap<String, String> parameters = new ConcurrentHashMap<String, String>();
		parameters.put("name", "alice");
		assertEquals("user 3: alice", script.runJAVA(parameters, 3));
	}

	public static class DirectoryScript extends AbstractTelleRa {
		@Override
		public void initialize(ConcurrentHashMap<String, String> parameterMap, byte[] content, int length) {
		}

		@Override
		public String doJAVA(ConcurrentHashMap<String, String> parameterMap) {
			return "user " + userIndex + ": " + parameterMap.get("name");
		}

		@Override
		public byte[] send(byte[] content, int length, ConcurrentHashMap<String, String> parameterMap, String tips) {
			return content;
		}

		@Override
		public byte[] receive(byte[] content, ConcurrentHashMap<String, String> parameterMap, String tips) {
			return content;
		}

		@Override
		public void destroy() {
		}
	}
}
