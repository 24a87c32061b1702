package telleRa;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.InputStream;

/**
 * Send linux cmd using jsch
 */ 

public class SshClient {
	
	JSch jsch;
	public Session session;
	Channel channel;
	String host;
	int port;
	String user;
	String password;
	
	/**
	 * open jsch connection
	 * @param host
	 * @param port
	 * @param user
	 * @param pass
	 */
	public JSch createConnection(String host, int port, String user, String pass) throws Exception{
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = pass;
		AnalysisLog.error("", "ssh jsch createConnection "+host);
		jsch = new JSch();
		// JSch checks the server key against this file, and with StrictHostKeyChecking set to
		// "yes" connect() fails for any host not already listed in it.
		jsch.setKnownHosts(System.getProperty("user.home") + File.separator + ".ssh"
				+ File.separator + "known_hosts");
		openSession();
		return jsch; 
	}
	
	/**
	 * open session
	 */
	public void openSession() throws Exception{
		// Any earlier session is closed first and its errors ignored, so openSession() can be
		// called again to reconnect.
		if(session!=null){
			try{session.disconnect();}catch(Exception ex){}
		}
		session = jsch.getSession(user, host, port);
		session.setPassword(password);
		session.setConfig("StrictHostKeyChecking", "yes");
		session.connect();
	}

  /**
   * exec cmd and get output
   */
	public String execute(String cmd) throws Exception{
		// If the exec channel cannot be opened, the session is rebuilt and opening is tried once
		// more; a second failure is thrown to the caller.
		try {
			channel = session.openChannel("exec");
		} catch (Exception ex){
			/* reopen the session and retry once */
			openSession();
			channel = session.openChannel("exec");
		}
		channel.setInputStream(null);
		((ChannelExec) channel).setErrStream(System.err, true);
		((ChannelExec) channel).setCommand(cmd);
	    AnalysisLog.error("", "jsch send cmd: "+cmd);
		// Output is collected for at most 5000 ms, so long-running commands return only what they
		// printed by then.
		return readOutput(5000);
	}
	
	/**
	 * read Output
	 * collects the channel output for up to waitTime milliseconds
	 * or until the channel is closed.
	 * @return
	 * @throws Exception
	 */
	public String readOutput(int waitTime) throws Exception{
		if(channel==null){
			return null;
		}
		// The stream is taken before connect() so output written as soon as the command starts is
		// not missed.
		InputStream in = channel.getInputStream();
		channel.connect();
		StringBuilder js = new StringBuilder();
		byte[] tmp=new byte[2048];
		long endTime = System.currentTimeMillis() + waitTime;
		// Polls every 500 ms until the deadline or until the channel closes; stderr goes to
		// System.err and never into the result, and each chunk is decoded as GBK.
		while(System.currentTimeMillis()<endTime && channel.isConnected()) {
			Thread.sleep(500);
			while(in.available()>0){
				int i=in.read(tmp, 0, tmp.length);
				js.append(new String(tmp, 0, i, "gbk"));
			}
		}
		AnalysisLog.error("", "jsch get result: "+js.toString());
		channel.disconnect();
		// Clearing the channel makes a second readOutput() return null until execute() opens a new
		// one.
		channel = null;
		return js.toString();
	}
	
	public void disconnect(){
		if(channel!=null){
			try{channel.disconnect();}catch(Exception ex){}
		}
		if(session!=null){
			try{session.disconnect();}catch(Exception ex){}
		}
	}
	

}
