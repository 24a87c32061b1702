package telleRa;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A task loaded on the agent by a type-3 frame: a 2-byte length and the load model text
 * (RunConfig's "key=value" pairs), a 2-byte length and the source address ranges ("first-last",
 * '`'-separated), the script count, and per script a 2-byte header length, the header, a 4-byte
 * body length and the body. Only Java scripts run here: the body is the class file of an
 * AbstractTelleRa subclass, or the name of such a class on the agent's class path; the first
 * script's class runs, the others' class files are there for it.
 *
 * The load model: each second's level is the one the controller's model dialog charts for it
 * (ChartAlgorithms.generate with the values ModelDialog.refreshModel passes, see level): users
 * mode (isCaps 0) keeps that many users running, caps mode starts that many users in the second;
 * at most totalUsers run at once. A user loops until the run stops, or runs loopTimes iterations
 * (onlineIndex 2), or one in caps mode. The first user starts at once, after the delay startUser
 * (startIndex 1, HH:mm:ss) or at startTime (startIndex 2, yyyy-MM-dd HH:mm:ss on this machine's
 * clock); see stopDue for the stops.
 *
 * Started, it is the run's clock: every second it sends the statistics record and the run log,
 * then adds users. A stopped run (a quick stop too, which ends its users at once), or one whose
 * series is over, sends "fi" once its users have ended; a run the agent's next load replaces
 * sends nothing more.
 */
public class LoadRun extends Thread
{
	LoadAgent agent;
	Class<?> scriptClass;
	boolean capsMode;
	int target;
	int totalUsers;
	/**
	 * iterations of a user, 0 until the run stops
	 */
	int loops;
	String[] ranges;
	/**
	 * the load model text's values, by name
	 */
	HashMap<String, String> model = new HashMap<String, String>();
	/**
	 * the model's series as the dialog charts it (seconds, value), from the model's second shift on
	 */
	double[][] series;
	int shift = 0;
	/**
	 * run seconds before the first user
	 */
	int delay = 0;
	/**
	 * the run's failed and started users so far
	 */
	int failedTotal, startedTotal;
	ArrayList<String> names = new ArrayList<String>();
	int channels;
	boolean connections;
	boolean ssl;

	ArrayList<VirtualUser> users = new ArrayList<VirtualUser>();
	long nextIndex = 0;
	int second = 0;
	public volatile boolean stopping = false;
	public volatile boolean quick = false;
	public volatile boolean paused = false;

	// figures of the current second, counted by the users under this lock
	int started, succeeded, failed, requests, responses, connected, connectFailed;
	long received, sent;
	RunningStats times = new RunningStats();
	RunningStats connectTimes = new RunningStats();
	RunningStats[] transactions;

	public LoadRun(LoadAgent agent, byte[] data) throws Exception
	{
		this.agent = agent;
		int len = Bytes.getValue(data, 0, 2);
		String key = null;
		// a date and time value holds a space
		for (String item : new String(data, 2, len, "utf-8").split(" "))
			if (item.indexOf('=') > 0)
				model.put(key = item.substring(0, item.indexOf('=')), item.substring(item.indexOf('=') + 1));
			else if (key != null)
				model.put(key, model.get(key) + " " + item);
		int pos = 2 + len;
		len = Bytes.getValue(data, pos, 2);
		ranges = new String(data, pos + 2, len, "utf-8").split("`");
		pos += 2 + len;
		int count = data[pos++] & 0xFF;
		// the header as the controller's ScriptLoader reads it: protocol (4 counts as 1), 0 for
		// connection statistics, a flag, the TLS flag, the transaction names
		int major = 0, minor = 1;
		boolean secondFlag = false;
		ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
		DirectoryClassLoader loader = new DirectoryClassLoader(".", new String[0]);
		for (int i = 0; i < count; i++)
		{
			len = Bytes.getValue(data, pos, 2);
			pos += 2;
			if (len >= 8)
			{
				int v = data[pos] == 4 ? 1 : data[pos] & 0xFF;
				if (major == 0 || major > v)
					major = v;
				minor = Math.min(minor, data[pos + 1] & 0xFF);
				secondFlag |= data[pos + 3] == 1;
				for (String name : new String(data, pos + 6, Bytes.getValue(data, pos + 4, 2), "utf-8").split("`"))
					if (name.length() > 0)
						names.add(name);
			}
			pos += len;
			len = Bytes.getValue(data, pos, 4);
			pos += 4;
			if (len > 4 && Bytes.getValue(data, pos, 4) == 0xCAFEBABE)
				classes.add(loader.defineFromStream(null, new ByteArrayInputStream(data, pos, len), len));
			else
				classes.add(Class.forName(new String(data, pos, len, "utf-8").trim()));
			pos += len;
		}
		scriptClass = classes.get(0);
		if (!AbstractTelleRa.class.isAssignableFrom(scriptClass))
			throw new ClassCastException(scriptClass.getName() + " is no Java script on AbstractTelleRa");

		capsMode = "1".equals(model.get("isCaps"));
		target = number(model.get("caps"), 1);
		totalUsers = Math.max(1, number(model.get("totalUsers"), target));
		loops = "2".equals(model.get("onlineIndex")) ? number(model.get("loopTimes"), 1) : capsMode ? 1 : 0;
		channels = major == 1 || major == 2 ? 4 : 0;
		connections = minor == 0;
		ssl = minor == 0 && secondFlag;
		transactions = new RunningStats[names.size()];
		for (int i = 0; i < transactions.length; i++)
			transactions[i] = new RunningStats();
		chart();
	}

	/**
	 * The series as ModelDialog.refreshModel has ChartAlgorithms draw it; as there, a shape value
	 * after the total and caps that fails to parse is 0, and so are those after it.
	 */
	void chart()
	{
		int type = number(model.get("modelType"), 0), mc = 0, kh = 0, ih = 0, ah = 0;
		if (type > 0 && type != 7)
			try
			{
				mc = Integer.valueOf(model.get("limit"));
				kh = Integer.valueOf(model.get("keepTime"));
				ih = Integer.valueOf(model.get("step"));
				ah = number(model.get("chooseType"), 0);
			}
			catch (Exception e)
			{
			}
		SeriesData data = new SeriesData();
		ChartAlgorithms.generate(data, type, number(model.get("totalUsers"), 0), number(model.get("caps"), 0), mc, kh, ih, ah);
		series = data.getData();
	}

	/**
	 * The users (caps) of the model's second k: the series' first point at k + 1, where the dialog
	 * draws the end of that second's level, else the level drawn before it; past the last point
	 * its value (0 after the drop that ends a total, the last level of a total of 0, which has no
	 * end). Fractions of a half or less round down, as ChartAlgorithms.sine counts them.
	 */
	int level(int k)
	{
		int i = 0;
		k -= shift;
		while (i < series.length && series[i][0] < k + 1)
			i++;
		double v = i < series.length && series[i][0] == k + 1 ? series[i][1] : i > 0 ? series[i - 1][1] : 0;
		return (int) Math.ceil(v - 0.5);
	}

	/**
	 * Whether the model's second k is past the series' last point with no level left.
	 */
	boolean over(int k)
	{
		return level(k) == 0 && (series.length == 0 || k - shift >= series[series.length - 1][0]);
	}

	/**
	 * The model's stop (stopIndex): 1 once stopUser users failed, 2 once stopPercent percent of
	 * the users started failed (the run's totals, as build B's controller reads these settings in
	 * SimulationThread.checkStopCondition), 3 once the model has run onlineTime (HH:mm:ss), 4 at
	 * stopTime on this machine's clock. A time that does not parse stops nothing; with each stop,
	 * as with 0, the run also ends when its series is over and its users have ended.
	 */
	boolean stopDue()
	{
		int stop = number(model.get("stopIndex"), 0);
		if (stop == 1)
			return failedTotal >= number(model.get("stopUser"), 0);
		if (stop == 2)
			return startedTotal > 0 && failedTotal * 100L / startedTotal >= number(model.get("stopPercent"), 0);
		if (stop == 3)
			return second - delay >= seconds(model.get("onlineTime"), Integer.MAX_VALUE);
		return stop == 4 && System.currentTimeMillis() >= time(model.get("stopTime"), Long.MAX_VALUE);
	}

	static int seconds(String text, int otherwise)
	{
		try
		{
			String[] p = text.trim().split(":");
			return Integer.valueOf(p[0]) * 3600 + Integer.valueOf(p[1]) * 60 + Integer.valueOf(p[2]);
		}
		catch (Exception e)
		{
			return otherwise;
		}
	}

	static long time(String text, long otherwise)
	{
		try
		{
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text.trim()).getTime();
		}
		catch (Exception e)
		{
			return otherwise;
		}
	}

	static int number(String text, int otherwise)
	{
		try
		{
			return Integer.valueOf(text.trim()).intValue();
		}
		catch (Exception e)
		{
			return otherwise;
		}
	}

	public void command(int command)
	{
		if (command == 114 && getState() == State.NEW)
			start();
		else if (command == 115)
			stopping = true;
		else if (command == 113)
		{
			stopping = quick = true;
			synchronized (this)
			{
				for (VirtualUser u : users)
					u.thread.interrupt();
			}
		}
		else if (command == 112)
			paused = true;
		else if (command == 117)
			paused = false;
	}

	/**
	 * The controller's change of a steady model's caps (users): from the model's current second on
	 * the series is the one the dialog charts for the new caps and what is left of the total (a
	 * total of 0 has no end); a model whose total is used up stays over.
	 */
	public synchronized void setUsers(int count)
	{
		int k = Math.max(0, second - delay), total = number(model.get("totalUsers"), 0), left = total;
		for (int i = shift; i < k; i++)
			left -= level(i);
		if (total > 0 && left <= 0)
			return;
		model.put("caps", String.valueOf(count));
		model.put("totalUsers", String.valueOf(total > 0 ? left : 0));
		chart();
		shift = k;
		aim();
		addUsers(false);
	}

	/**
	 * The target of the run's current second: none before the first user's start, then the
	 * model's level.
	 */
	void aim()
	{
		target = second < delay ? 0 : level(second - delay);
	}

	/**
	 * Users mode: users are started up to the target and those above it leave after their
	 * iteration. Caps mode: each second starts target users.
	 */
	synchronized void addUsers(boolean tick)
	{
		int running = 0;
		for (VirtualUser u : users)
			if (!u.leaving)
				running++;
		for (int i = users.size() - 1; i >= 0 && !capsMode && running > target; i--)
			if (!users.get(i).leaving)
			{
				users.get(i).leaving = true;
				running--;
			}
		int n = capsMode ? (tick ? target : 0) : target - running;
		for (int i = 0; i < n && !stopping && !paused && users.size() < totalUsers; i++)
		{
			VirtualUser u = new VirtualUser(this, nextIndex++ % totalUsers);
			users.add(u);
			u.thread.start();
		}
	}

	public void run()
	{
		AgentLog.startMillis = System.currentTimeMillis();
		long next = AgentLog.startMillis;
		int start = number(model.get("startIndex"), 0);
		if (start == 1)
			delay = seconds(model.get("startUser"), 0);
		else if (start == 2)
			delay = (int) Math.max(0, (time(model.get("startTime"), next) - next + 999) / 1000);
		aim();
		addUsers(true);
		try
		{
			while (agent.run == this)
			{
				next += 1000;
				if (next > System.currentTimeMillis())
					sleep(next - System.currentTimeMillis());
				if (agent.run != this)
					break;
				second++;
				boolean ended;
				synchronized (this)
				{
					ended = (stopping || second >= delay && over(second - delay)) && users.isEmpty();
				}
				agent.send(record(), false);
				agent.sendLog();
				if (ended)
				{
					agent.send(new byte[] { 'f', 'i' }, false);
					break;
				}
				synchronized (this)
				{
					stopping |= stopDue();
					aim();
				}
				addUsers(true);
			}
		}
		catch (Exception e)
		{
			command(113);
		}
	}

	/**
	 * The second's statistics record in the order of the controller's stats (RunService.listStats):
	 * users running, ended well, failed and started; the users' mean time and its deviation (us);
	 * requests, responses, KB received and sent; the four response-code groups of HTTP and RTSP
	 * scripts (not counted here); per transaction name its mean time, deviation (us), successes and
	 * failures; the connections made and failed, their mean time (us) and those open; the TLS pair.
	 * Bytes short of a KB wait for the next second.
	 */
	synchronized byte[] record()
	{
		int[] v = new int[10 + channels + 4 * transactions.length + (connections ? 4 : 0) + (ssl ? 2 : 0)];
		v[0] = users.size();
		v[1] = succeeded;
		v[2] = failed;
		v[3] = started;
		v[4] = mean(times);
		v[5] = deviation(times);
		v[6] = requests;
		v[7] = responses;
		v[8] = (int) (received / 1024);
		v[9] = (int) (sent / 1024);
		int p = 10 + channels;
		for (int i = 0; i < transactions.length; i++)
		{
			v[p++] = mean(transactions[i]);
			v[p++] = deviation(transactions[i]);
			v[p++] = transactions[i].count;
			v[p++] = transactions[i].errorCount;
			transactions[i] = new RunningStats();
		}
		if (connections)
		{
			v[p++] = connected;
			v[p++] = connectFailed;
			v[p++] = mean(connectTimes);
			for (VirtualUser u : users)
				v[p] += u.open;
		}
		failedTotal += failed;
		startedTotal += started;
		started = succeeded = failed = requests = responses = connected = connectFailed = 0;
		received %= 1024;
		sent %= 1024;
		times = new RunningStats();
		connectTimes = new RunningStats();

		byte[] record = new byte[4 + 4 * v.length];
		Bytes.putValue(second, 4, record, 0);
		for (int i = 0; i < v.length; i++)
			Bytes.putValue(v[i], 4, record, 4 + 4 * i);
		return record;
	}

	static int mean(RunningStats s)
	{
		return s.count == 0 ? 0 : (int) (s.sum / s.count);
	}

	static int deviation(RunningStats s)
	{
		if (s.count == 0)
			return 0;
		double mean = s.sum * 1.0 / s.count;
		return (int) Math.sqrt(Math.max(0, s.sumOfSquares * 1.0 / s.count - mean * mean));
	}

	/**
	 * A transaction of the script, under its name's index in the header; other names are not
	 * counted.
	 */
	synchronized void transaction(String name, long micros, boolean success)
	{
		int i = names.indexOf(name);
		if (i < 0)
			return;
		if (success)
			transactions[i].record((int) micros);
		else
			transactions[i].recordError();
	}

	/**
	 * The index-th address of the source ranges, counted round, or null without ranges.
	 */
	byte[] sourceAddress(long index)
	{
		try
		{
			ArrayList<byte[]> firsts = new ArrayList<byte[]>();
			ArrayList<BigInteger> sizes = new ArrayList<BigInteger>();
			BigInteger total = BigInteger.ZERO;
			for (String range : ranges)
			{
				int p = range.indexOf('-');
				if (p < 0)
					continue;
				byte[] first = InetAddress.getByName(range.substring(0, p).trim()).getAddress();
				BigInteger last = new BigInteger(1, InetAddress.getByName(range.substring(p + 1).trim()).getAddress());
				firsts.add(first);
				sizes.add(last.subtract(new BigInteger(1, first)).add(BigInteger.ONE));
				total = total.add(sizes.get(sizes.size() - 1));
			}
			if (total.signum() <= 0)
				return null;
			BigInteger n = BigInteger.valueOf(index).mod(total);
			int i = 0;
			while (n.compareTo(sizes.get(i)) >= 0)
				n = n.subtract(sizes.get(i++));
			byte[] first = firsts.get(i);
			byte[] value = new BigInteger(1, first).add(n).toByteArray();
			byte[] address = new byte[first.length];
			int copy = Math.min(value.length, first.length);
			System.arraycopy(value, value.length - copy, address, address.length - copy, copy);
			return address;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
