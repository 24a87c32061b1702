package telleRa;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

// Generates TCP traffic
public class TcpSender extends PacketSender2 {

  // IP address of the local interface to bind to
  public String localHost;
  // local port
  public int localPort;
  // IP address of the remote machine to connect to
  public String remoteHost;
  // remote port
  public int remotePort;

  Socket socket;
  InputStream inputStream = null;
  OutputStream outputStream = null;

  // Flag passed on to sendFrames()
  boolean flushOnWrite = false;

  ////////////////////////////////////////////////////////////////////
  // Constructor
  ////////////////////////////////////////////////////////////////////

  public TcpSender(
    String _localHost, int _localPort,
    String _remoteHost, int _remotePort,
    boolean _flushOnWrite)
  {
    super();
    localHost = _localHost;
    localPort = _localPort;
    remoteHost = _remoteHost;
    remotePort = _remotePort;
    flushOnWrite = _flushOnWrite;
  }

  ////////////////////////////////////////////////////////////////////
  // Initialisation
  ////////////////////////////////////////////////////////////////////

  // Try to connect. When the local port cannot be bound, the next
  // port is taken and the attempt is repeated.
  // On failure a message is sent to the agent log and false is returned.
  public boolean connect() {

    if (LogUtil.logger.isInfoEnabled())
      LogUtil.info(getLogTag(),
        "public void meth368()");

    int attempt;
    boolean status = false;
    // Set the time before connection request message.
    long beginTimestamp = 0;
    long endTimestamp = 0;

    for (attempt = 0, status = false;
       ((status == false) && (attempt < 1000));
       ++attempt){
      // Resolve the local address (if one is given)
      InetAddress localHostAddress = null;
      try {
        if((localHost != null) && !localHost.equals("null") && localHost.length() > 0)
        {
           localHostAddress = InetAddress.getByName(localHost);
        }

        // Time before
        beginTimestamp = System.currentTimeMillis();

        socket = new Socket();
        InetSocketAddress localAddr = new InetSocketAddress(localHostAddress, localPort);
        socket.bind(localAddr);

        InetAddress remoteHostAddress = InetAddress.getByName(remoteHost);
        InetSocketAddress remoteAddr = new InetSocketAddress(remoteHostAddress, remotePort);

	      int timeout = 1000;
	      if(attempt > 1){
	      	timeout = 12000;
	      }

        socket.connect(remoteAddr, timeout);

        // Time after
        endTimestamp = System.currentTimeMillis();
        long consuming = endTimestamp - beginTimestamp;
        if(consuming >= 2900){
          AgentLog.sendSimpleFrame(2,null,
            ("the tcp connection time is " +
             consuming + "" + ", dstIP = " + remoteHost +
             ", dstPort = " + remotePort +
             ". Receiver must start before sender, please set it in the scripter.").getBytes());
        }

        inputStream = socket.getInputStream();
        outputStream = socket.getOutputStream();
        status = true;


      } catch (BindException bindExc) {
        advancePort();
      } catch (ConnectException connectExc) {
        status = false;
        // Time after
        endTimestamp = System.currentTimeMillis();

        AgentLog.sendSimpleFrame(0, String.valueOf(localPort).getBytes(),
                          ("create socket failed! [time = " + (endTimestamp - beginTimestamp) + "" +
              		       localHost + ", srcPort = " +
                           (localPort) + ", dstIP = " +
                           remoteHost + ", dstPort = " + remotePort + "" +
                           "\r\nException: " + connectExc.toString()).getBytes());
        return false;
      } catch (Exception e) {
          status = false;
          int pos = e.getMessage().indexOf("");
  	    if((pos > 0) && (e.getMessage().substring(pos - 1, pos).equalsIgnoreCase("")))
  	    {
  	      advancePort();
  	      continue;
  	    }
  	    // Time after
          endTimestamp = System.currentTimeMillis();

          AgentLog.sendSimpleFrame(0, String.valueOf(localPort).getBytes(),
                ("create socket failed! [time = " + (endTimestamp - beginTimestamp) + "" +
    	     localHost + ", srcPort = " +
                    (localPort) + ", dstIP = " +
                    remoteHost + ", dstPort = " + remotePort + "" +
                    "\r\nException: " + e.toString()).getBytes());
        return false;
      }
    }

    endTimestamp = System.currentTimeMillis();
    if(status == false){
       AgentLog.sendSimpleFrame(0, String.valueOf(localPort).getBytes(),
              ("create socket failed! [time = " + (endTimestamp - beginTimestamp) + "" +
	     localHost + ", srcPort = " +
                (localPort) + ", dstIP = " +
                remoteHost + ", dstPort = " + remotePort).getBytes());
    }

    return (status);
  } // connect()

  ////////////////////////////////////////////////////////////////////
  // Main thread
  ////////////////////////////////////////////////////////////////////

  @Override
  public void run() {

    if (LogUtil.logger.isInfoEnabled())
      LogUtil.info(getLogTag(),
        "public void meth369()");

    if (!connect()) return;
    sending = true;
    sendFrames(outputStream, flushOnWrite);
    closeStreams();
  } // run()

  ////////////////////////////////////////////////////////////////////
  // Housekeeping functions
  ////////////////////////////////////////////////////////////////////

  // Close the connection
  public void closeStreams() {
    if (socket == null) return;

    // Close the output stream
    try {
      outputStream.close();
    } catch (Exception e) {
    } finally {
      outputStream = null;
    }

    // Close the input stream
    try {
      inputStream.close();
    } catch (Exception e) {
    } finally {
      inputStream = null;
    }

    // Close the socket
    try {
      socket.close();
    } catch (Exception e) {
    }
  } // closeStreams()

  // Increment local port number (wrap around to 2001 after 65535)
  public void advancePort() {
    synchronized(portLock) {
      ++nextPort;
      if (nextPort > 65535) nextPort = 2001;
      if ((nextPort == 4444) || (nextPort == GlobalConfig.agentPort)) ++nextPort;
      // Update the port number for TcpSender
      localPort = nextPort;
    }
  } // advancePort()

  ////////////////////////////////////////////////////////////////////
  // Static members and methods
  ////////////////////////////////////////////////////////////////////

  // Keep track of the next available port number
  public static int nextPort = 41110;
  public static Object portLock = new Object();

  // Return a string that will be prefixed to log messages
  @Override
  public String getLogTag() {
    return ("");
  }
}
