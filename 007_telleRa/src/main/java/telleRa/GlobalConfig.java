package telleRa;

import java.net.ServerSocket;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State of the load agent shared by the whole process: the virtual users' sessions with their
 * local addresses and ports, the engines' channel settings, the capture devices, the ports of
 * the agent and of the media agent, and the stop flags.
 */
public class GlobalConfig
{
	/**
	 * [engine][user]
	 */
	public static Session[][] sessions = null;
	/**
	 * one per engine
	 */
	public static ChannelSettings[] channels = null;
	/**
	 * source address of each engine, null for any
	 */
	public static byte[][] localAddresses = null;
	/**
	 * local port of each user, 0 for any
	 */
	public static int[] portsArray = null;
	/**
	 * Users bind their own source ports; a port in use moves on by portsArray.length.
	 */
	public static boolean rawMode = false;
	/**
	 * this agent's index among the agents of a task; with portStep it spreads their ports
	 */
	public static int index = 0;
	public static int portStep = 1;
	/**
	 * connect attempts of a user; while more than fixedPortRetries remain, its own port is bound
	 */
	public static int connectRetries = 3;
	public static int fixedPortRetries = 1;
	/**
	 * listening sockets of server-mode users, closed at stop
	 */
	public static ConcurrentHashMap<ServerSocket, Boolean> serverSockets = new ConcurrentHashMap<ServerSocket, Boolean>();
	public static StatsUpdater trafficStats = new StatsUpdater();
	public static NetworkDevice[] interfaces = new NetworkDevice[0];
	/**
	 * IPv6 stream keys
	 */
	public static boolean extendedKeys = false;
	public static boolean highPriority = false;
	public static int priorityOffset = 0;
	public static long packetCount = 0;
	/**
	 * capture filter
	 */
	public static String nameStr = null;
	public static boolean stopRequested = false;
	public static boolean shutdownRequested = false;
	public static boolean shuttingDown = false;
	/**
	 * port the agent listens on for the controller (agent/conf/listenport); local ports skip it
	 */
	public static int agentPort = 1998;
	/**
	 * port of the media agents, the controller's default for them
	 */
	public static int mediaPort = 1996;
}
