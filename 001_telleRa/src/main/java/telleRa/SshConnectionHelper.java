package telleRa;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;

/**
 * Opens an SSH connection (ch.ethz) with a password and an interactive shell on it, for SshShell.
 */
public class SshConnectionHelper {
	String host;
	int port;
	String user;
	String password;
	Connection connection;
	Session session;

	public SshConnectionHelper(String host, int port, String user, String password) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	/**
	 * Connects and logs in; throws when the server refuses the password.
	 */
	public void connect() throws Exception {
		connection = new Connection(host, port);
		connection.connect();
		if (!connection.authenticateWithPassword(user, password)) {
			connection.close();
			throw new Exception("ssh authentication failed: " + user + "@" + host);
		}
	}

	/**
	 * Opens a session with a terminal and starts the login shell on it.
	 */
	public void openShell() throws Exception {
		session = connection.openSession();
		session.requestDumbPTY();
		session.startShell();
	}

	public Connection getConnection() {
		return connection;
	}

	public Session getSession() {
		return session;
	}
}
