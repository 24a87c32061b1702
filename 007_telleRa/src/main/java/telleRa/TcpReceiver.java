package telleRa;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

// Receiving side of a TCP connection: connects and keeps reading until stopped
public class TcpReceiver extends PacketSender2 {

  public String localHost;
  public int localPort;
  public String remoteHost;
  public int remotePort;
  public ReachStats config;

  Socket socket;
  InputStream inputStream = null;
  OutputStream outputStream = null;

  // Read buffer
  byte[] readBuffer = new byte[2048];

  public TcpReceiver(
    String _localHost, int _localPort,
    String _remoteHost, int _remotePort,
    ReachStats _config)
  {
    super();
    localHost = _localHost;
    localPort = _localPort;
    remoteHost = _remoteHost;
    remotePort = _remotePort;
    config = _config;
  }

  ////////////////////////////////////////////////////////////////////
  // Initialisation
  ////////////////////////////////////////////////////////////////////

  // Try to connect, at most three attempts.
  // On failure a message is sent to the agent log and false is returned.
  public boolean connect() {

    if (LogUtil.logger.isInfoEnabled())
      LogUtil.info(getLogTag(), "public void meth96()");

    int attempt;
    boolean status = false;

    for (attempt = 0, status = false;
       ((status == false) && (attempt < 3));
       ++attempt)
    {
      // Resolve the local address (if one is given)
      InetAddress localHostAddress = null;
      try {
        if((localHost != null) && !localHost.equals("null") && localHost.length() > 0)
        {
           localHostAddress = InetAddress.getByName(localHost);
        }

        socket = new Socket();
        InetSocketAddress localAddr = new InetSocketAddress(localHostAddress, localPort);
        socket.bind(localAddr);

        long beginTime = System.currentTimeMillis();
        InetAddress remoteHostAddress = InetAddress.getByName(remoteHost);
        InetSocketAddress remoteAddr = new InetSocketAddress(remoteHostAddress, remotePort);

        int timeout = 1000;
        if(attempt > 1){
        	timeout = 12000;
        }
        socket.connect(remoteAddr, timeout);

        // Time after
        long endTime = System.currentTimeMillis();
        long consuming = endTime - beginTime;
        if(consuming >= 2900){
          AgentLog.sendSimpleFrame(2,null,
            ("the tcp connection time is " +
             consuming + "" + ", dstIP = " + remoteHost +
             ", dstPort = " + remotePort +
             ". Receiver must start before sender, please set it in the scripter.").getBytes());
        }

        // 1 ms read timeout so that read() does not block the receive loop
        socket.setSoTimeout(1);
        inputStream = socket.getInputStream();
        outputStream = socket.getOutputStream();
        status = true;

      } catch (BindException bindExc) {
      	    config.flushed = true;
            AgentLog.sendFrame(0,
         	            String.valueOf(config.packetsReceived).getBytes(),
                         new byte[0],
                         ((localHostAddress == null ? "" : localHostAddress.getHostAddress() + ":") + String.valueOf(localPort)).getBytes(),
                         new byte[0]
                         );
            LogUtil.error(getLogTag(), "public void meth97():" + bindExc.getMessage(), bindExc);
            return false;
      } catch (Exception e) {
          status = false;
          if (attempt > 1) {
          	 config.flushed = true;
          	 AgentLog.sendSimpleFrame(0, String.valueOf(config.packetsReceived).getBytes(),
          	                      ("create socket failed! srcIP = " +
                                    localHost + ", srcPort = " +
                  	                (localPort) + ", dstIP = " +
                                    remoteHost + ", dstPort = " +
                                    remotePort + ". Exception: " +e.toString()).getBytes());
             return false;
          } // if
      } // try/catch
    } // for
    return (status);
  } // connect()

  ////////////////////////////////////////////////////////////////////
  // Main thread
  ////////////////////////////////////////////////////////////////////

  @Override
  public void run() {

    if (LogUtil.logger.isInfoEnabled())
      LogUtil.info(getLogTag(), "public void meth98()");

    if (!connect()) return;
    sending = true;

    while (sending && !GlobalConfig.stopRequested) {
      readChunk();
    }
    close();
  } // run()

  // Read and discard one block; stops the loop at end of stream or on error
  public void readChunk() {
      try {
        int _read = inputStream.read(readBuffer);
        if (_read == -1)
        	sending = false;
      }catch(SocketTimeoutException socketTimeout){
	      	// Timeouts are expected; keep reading
      }catch(Exception socketClose){
        sending = false;
      }

  }

  ////////////////////////////////////////////////////////////////////
  // Subroutines
  ////////////////////////////////////////////////////////////////////

  public void close() {
  	sending = false;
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
    } finally {
      socket = null;
    }
  } // close

  // Return a string that will be prefixed to log messages
  @Override
  public String getLogTag() {
    return ("");
  }
} // Class 'TcpReceiver'
