package telleRa;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.InetAddress;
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
 * The load model: users mode (isCaps 0) keeps caps users running, caps mode starts caps users a
 * second; at most totalUsers run at once. A user loops until the run stops, or runs loopTimes
 * iterations (onlineIndex 2), or one in caps mode. The model types other than the steady one and
 * the start and stop times are not followed: the controller stops the run.
 *
 * Started, it is the run's clock: every second it sends the statistics record and the run log,
 * then adds users. A stopped run sends "fi" once its users have ended.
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
		HashMap<String, String> model = new HashMap<String, String>();
		for (String item : new String(data, 2, len, "utf-8").split(" "))
			if (item.indexOf('=') > 0)
				model.put(item.substring(0, item.indexOf('=')), item.substring(item.indexOf('=') + 1));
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

	public synchronized void setUsers(int count)
	{
		target = count;
		addUsers(false);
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
		addUsers(true);
		try
		{
			while (!quick)
			{
				next += 1000;
				if (next > System.currentTimeMillis())
					sleep(next - System.currentTimeMillis());
				if (quick)
					break;
				second++;
				boolean ended;
				synchronized (this)
				{
					ended = stopping && users.isEmpty();
				}
				agent.send(record(), false);
				agent.sendLog();
				if (ended)
				{
					agent.send(new byte[] { 'f', 'i' }, false);
					break;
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
