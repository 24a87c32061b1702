package telleRa;

/**
 * Connection settings of one engine: the server its users talk to, whether they listen instead
 * (server mode) and use TLS, socket buffer sizes, timeouts, and the keys their traffic is counted
 * under.
 */
public class ChannelSettings
{
	public String host = null;
	public int port = 0;
	public boolean serverMode = false;
	public boolean useSsl = false;
	/**
	 * 1: a byte read by the idle check is not put in front of the next data
	 */
	public int protocolMode = 0;
	/**
	 * ms
	 */
	public int readTimeout = 100;
	public int writeChunkSize = 1460;
	public int sendBufferSize = 65536;
	public int receiveBufferSize = 65536;
	public int statsId = 0;
	public int statsKey = 0;
}
