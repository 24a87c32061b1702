// Stand-in for the outside APM (application performance monitoring) web server that the analyser's code-analysis view queries (PinpointHandlers, ScatterDataTask, ChartCollector): a plain HTTP server on this machine answering those calls about two applications whose traces and agent statistics it derives from the asked time window. Start: java -cp target/classes apmstub.ApmServer [port] (default 28080).
package apmstub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ApmServer implements HttpHandler {

	/** Applications, their agent and the URLs their transactions serve. */
	static final String[] APPS = { "demo-web", "demo-api" };
	static final String[][] URLS = { { "/home", "/signin", "/browse" }, { "/api/items", "/api/user" } };
	static final long AGENT_START = 1700000000000L;

	HttpServer server;

	public ApmServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		ApmServer s = new ApmServer(args.length > 0 ? Integer.parseInt(args[0]) : 28080);
		System.out.println("APM stand-in on http://127.0.0.1:" + s.port() + "/");
	}

	static String agent(int app) {
		return APPS[app] + "-1";
	}

	static int app(String name) {
		for (int i = 0; i < APPS.length; i++)
			if (APPS[i].equals(name) || agent(i).equals(name))
				return i;
		return -1;
	}

	/** One transaction every step ms of the window; its time decides its elapsed ms and URL. */
	static long step(long from, long to) {
		return Math.max(500, (to - from) / 5000);
	}

	static int elapsed(int app, long t) {
		return (int) (40 + ((t / 500) * 7919 + app * 331) % 1200);
	}

	static String url(int app, long t) {
		return URLS[app][(int) ((t / 500) % URLS[app].length)];
	}

	/** A transaction over 1100 ms counts as failed (flag 0), others as successful (flag 1). */
	static int flag(int app, long t) {
		return elapsed(app, t) > 1100 ? 0 : 1;
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		if ("POST".equals(ex.getRequestMethod())) {
			InputStream in = ex.getRequestBody();
			q.putAll(params(new String(in.readAllBytes(), "utf-8")));
		}
		String type = "application/json";
		StringBuilder b = new StringBuilder();
		long from = q.containsKey("from") ? Long.parseLong(q.get("from")) : 0;
		long to = q.containsKey("to") ? Long.parseLong(q.get("to")) : 0;
		int app = app(q.containsKey("application") ? q.get("application")
				: q.containsKey("ApplicationName") ? q.get("ApplicationName") : q.get("agentId"));
		if (path.endsWith("/applications.pinpoint")) {
			b.append('[');
			for (int i = 0; i < APPS.length; i++)
				b.append(i > 0 ? "," : "").append("{\"applicationName\":\"").append(APPS[i]).append("\",\"serviceType\":\"TOMCAT\",\"code\":1010}");
			b.append(']');
		} else if (path.endsWith("/getAgentList.pinpoint") && app >= 0) {
			b.append("{\"").append(APPS[app]).append("\":[{\"agentId\":\"").append(agent(app)).append("\",\"applicationName\":\"")
					.append(APPS[app]).append("\",\"hostName\":\"localhost\",\"ip\":\"127.0.0.1\",\"startTimestamp\":").append(AGENT_START).append("}]}");
		} else if (path.endsWith("/getScatterData.pinpoint") && app >= 0) {
			// dots: [time - from, elapsed, metadata key, sequence, success flag, count]
			b.append("{\"from\":").append(from).append(",\"to\":").append(to).append(",\"scatter\":{\"metadata\":{\"1\":[\"")
					.append(APPS[app]).append("\",\"").append(agent(app)).append("\",").append(AGENT_START).append("]},\"dotList\":[");
			long step = step(from, to);
			int n = 0;
			for (long t = from - from % step + step; t <= to; t += step, n++)
				b.append(n > 0 ? "," : "").append('[').append(t - from).append(',').append(elapsed(app, t)).append(",1,").append(t)
						.append(',').append(flag(app, t)).append(",1]");
			b.append("]}}");
		} else if (path.endsWith("/transactionmetadata.pinpoint") && app >= 0) {
			b.append("{\"metadata\":[");
			for (int i = 0; q.containsKey("I" + i); i++) {
				String id = q.get("I" + i);
				long t = Long.parseLong(q.get("T" + i));
				b.append(i > 0 ? "," : "").append("{\"traceId\":\"").append(id).append("\",\"collectorAcceptTime\":").append(t)
						.append(",\"elapsed\":").append(q.get("R" + i)).append(",\"application\":\"").append(url(app, t))
						.append("\",\"agentId\":\"").append(agent(app)).append("\",\"exception\":").append(1 - flag(app, t))
						.append(",\"remoteAddr\":\"127.0.0.1\"}");
			}
			b.append("]}");
		} else if (path.contains("/getAgentStat/") && app >= 0) {
			chart(b, path.substring(path.indexOf("/getAgentStat/") + 14), app, from, to);
		} else if (path.endsWith("/transactionInfo.pinpoint")) {
			type = "text/html";
			transaction(b, q.get("traceId"));
		} else {
			send(ex, 404, "text/plain", "not found");
			return;
		}
		send(ex, 200, type, b.toString());
	}

	/**
	 * An agent statistics chart: the point times under "x", each series' points as [min, max, avg]
	 * of their interval (one sample a point, so the three agree).
	 */
	static void chart(StringBuilder b, String cmd, int app, long from, long to) {
		String[] names;
		if (cmd.startsWith("cpuLoad"))
			names = new String[] { "CPU_LOAD_JVM", "CPU_LOAD_SYSTEM" };
		else if (cmd.startsWith("totalThreadCount"))
			names = new String[] { "TOTAL_THREAD_COUNT" };
		else if (cmd.startsWith("dataSource"))
			names = new String[] { "MAX_CONNECTION_SIZE", "ACTIVE_CONNECTION_SIZE" };
		else
			names = new String[] { "JVM_GC_OLD_COUNT", "JVM_GC_OLD_TIME" };
		long step = Math.max(5000, (to - from) / 720);
		b.append("{\"agentId\":\"").append(agent(app)).append("\",\"from\":").append(from).append(",\"to\":").append(to).append(",\"x\":[");
		for (long t = from; t <= to; t += step)
			b.append(t > from ? "," : "").append(t);
		b.append("],\"charts\":{");
		for (int s = 0; s < names.length; s++) {
			b.append(s > 0 ? "," : "").append('"').append(names[s]).append("\":[");
			for (long t = from; t <= to; t += step) {
				long k = t / 5000 + app * 3;
				long v;
				if (names[s].startsWith("CPU"))
					v = 20 + (k * 37) % 70;
				else if (names[s].startsWith("TOTAL"))
					v = 40 + k % 25;
				else if (names[s].startsWith("MAX"))
					v = 20;
				else if (names[s].startsWith("ACTIVE"))
					v = (k * 7) % 21;
				else
					v = (k % 12 == 0 ? 1 : 0) * (names[s].endsWith("TIME") ? 150 : 1);
				b.append(t > from ? "," : "").append('[').append(v).append(',').append(v).append(',').append(v).append(']');
			}
			b.append(']');
		}
		b.append("}}");
	}

	/** The page of one transaction (agentId^agentStart^time) with its call. */
	static void transaction(StringBuilder b, String traceId) {
		String[] p = traceId == null ? new String[0] : traceId.split("\\^");
		int app = p.length == 3 ? app(p[0]) : -1;
		b.append("<html><head><meta charset=\"utf-8\"><title>Transaction</title></head><body style=\"font-family:sans-serif\">");
		if (app < 0) {
			b.append("<p>No transaction ").append(escape(traceId)).append("</p></body></html>");
			return;
		}
		long t = Long.parseLong(p[2]);
		b.append("<h3>Transaction ").append(escape(traceId)).append("</h3><table border=\"1\" cellspacing=\"0\" cellpadding=\"4\">")
				.append("<tr><td>application</td><td>").append(APPS[app]).append("</td></tr><tr><td>agent</td><td>").append(p[0])
				.append("</td></tr><tr><td>start</td><td>").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(t)))
				.append("</td></tr><tr><td>URL</td><td>").append(url(app, t)).append("</td></tr><tr><td>elapsed</td><td>")
				.append(elapsed(app, t)).append(" ms</td></tr><tr><td>result</td><td>").append(flag(app, t) == 1 ? "success" : "error")
				.append("</td></tr></table></body></html>");
	}

	static String escape(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static Map<String, String> params(String query) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (query != null)
			for (String kv : query.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					m.put(URLDecoder.decode(kv.substring(0, i), "utf-8"), URLDecoder.decode(kv.substring(i + 1), "utf-8"));
			}
		return m;
	}

	static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] data = body.getBytes("utf-8");
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
