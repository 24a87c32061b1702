package telleRa;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One virtual user of a LoadRun on its own thread. It creates the run's script, calls initialize
 * with the user's source address, then runJAVA in a loop; an iteration whose result is not null,
 * or that throws, failed, and the run log gets its result when it differs from the user's last
 * one (a failing server fails every iteration at once). As the script's host it counts the script's hooks into the run's figures
 * of the current second, sends the script's log lines to the run log and tells the script when
 * the run stops.
 */
public class VirtualUser extends AbstractTelleRa implements Runnable
{
	LoadRun run;
	AbstractTelleRa script;
	Thread thread;
	byte[] name;
	/**
	 * set when the number of users is lowered: the user ends after its iteration
	 */
	volatile boolean leaving = false;
	/**
	 * connections the script holds open
	 */
	int open = 0;
	HashMap<String, Long> transactionStarts = new HashMap<String, Long>();

	public VirtualUser(LoadRun run, long index)
	{
		this.run = run;
		userIndex = index;
		name = ("user" + index).getBytes();
		thread = new Thread(this, "user" + index);
		thread.setDaemon(true);
	}

	public void run()
	{
		try
		{
			script = (AbstractTelleRa) run.scriptClass.getDeclaredConstructor().newInstance();
			script.host = this;
			ConcurrentHashMap<String, String> parameters = new ConcurrentHashMap<String, String>();
			String last = null;
			initialize(parameters, run.sourceAddress(userIndex), 0);
			for (int i = 0; (run.loops == 0 || i < run.loops) && !isStop(); i++)
			{
				synchronized (run)
				{
					run.started++;
				}
				long time = System.nanoTime();
				String result;
				try
				{
					script.result = null;
					result = runJAVA(parameters, userIndex);
				}
				catch (Exception e)
				{
					result = e.toString();
				}
				synchronized (run)
				{
					if (result == null)
					{
						run.succeeded++;
						run.times.record((int) ((System.nanoTime() - time) / 1000));
					}
					else
						run.failed++;
				}
				if (result != null && !result.equals(last))
					AgentLog.sendSimpleFrame(0, name, ("failed: " + result).getBytes("utf-8"));
				last = result;
			}
			destroy();
		}
		catch (Exception e)
		{
			AgentLog.sendSimpleFrame(0, name, e.toString().getBytes());
		}
		synchronized (run)
		{
			run.users.remove(this);
		}
	}

	public void initialize(ConcurrentHashMap<String, String> parameterMap, byte[] content, int length) throws Exception
	{
		script.initialize(parameterMap, content, length);
	}

	public String doJAVA(ConcurrentHashMap<String, String> parameterMap) throws Exception
	{
		return script.runJAVA(parameterMap, userIndex);
	}

	public byte[] send(byte[] content, int length, ConcurrentHashMap<String, String> parameterMap, String tips) throws Exception
	{
		return script.send(content, length, parameterMap, tips);
	}

	public byte[] receive(byte[] content, ConcurrentHashMap<String, String> parameterMap, String tips) throws Exception
	{
		return script.receive(content, parameterMap, tips);
	}

	public void destroy() throws Exception
	{
		script.destroy();
	}

	public void log(String log)
	{
		try
		{
			AgentLog.sendSimpleFrame(2, name, log.getBytes("utf-8"));
		}
		catch (Exception e)
		{
		}
	}

	public void increaseRequestTimes()
	{
		synchronized (run)
		{
			run.requests++;
		}
	}

	public void increaseResponseTimes()
	{
		synchronized (run)
		{
			run.responses++;
		}
	}

	public void increaseResponseTimes(int resultRows)
	{
		increaseResponseTimes();
	}

	public void increaseTotalThroughput(int size)
	{
		synchronized (run)
		{
			run.received += size;
		}
	}

	public void increaseUpTotalThroughput(int size)
	{
		synchronized (run)
		{
			run.sent += size;
		}
	}

	/**
	 * The time is in milliseconds.
	 */
	public void increaseTransactionTime(int transactionTime, String transactionName)
	{
		run.transaction(transactionName, transactionTime * 1000L, true);
	}

	public void increaseTcpSuccessTimes(long takesTime)
	{
		synchronized (run)
		{
			run.connected++;
			run.connectTimes.record((int) (takesTime * 1000));
			open++;
		}
	}

	public void increaseTcpCloseTimes()
	{
		synchronized (run)
		{
			if (open > 0)
				open--;
		}
	}

	public void increaseTcpFailedTimes()
	{
		synchronized (run)
		{
			run.connectFailed++;
		}
	}

	public boolean isQuickStop()
	{
		return run.quick;
	}

	public boolean isStop()
	{
		return run.stopping || leaving;
	}

	public void doStartTransaction(String name)
	{
		transactionStarts.put(name, System.nanoTime());
	}

	public void doEndTransaction(String name, boolean success)
	{
		Long start = transactionStarts.remove(name);
		run.transaction(name, start == null ? 0 : (System.nanoTime() - start) / 1000, success);
	}
}
