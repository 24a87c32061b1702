package telleRa;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.KnownHosts;
import ch.ethz.ssh2.ServerHostKeyVerifier;
import ch.ethz.ssh2.Session;

import java.io.File;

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
	 * Connects and logs in; throws when the server refuses the password, or when its key is not the
	 * one listed for this host ("[host]:port" off port 22) in ~/.ssh/known_hosts, the file SshClient
	 * checks too.
	 */
	public void connect() throws Exception {
		final KnownHosts knownHosts = new KnownHosts(new File(System.getProperty("user.home") + File.separator + ".ssh"
				+ File.separator + "known_hosts"));
		connection = new Connection(host, port);
		connection.connect(new ServerHostKeyVerifier() {
			public boolean verifyServerHostKey(String hostname, int port, String algorithm, byte[] key) throws Exception {
				return knownHosts.verifyHostkey(port == 22 ? hostname : "[" + hostname + "]:" + port, algorithm, key) == KnownHosts.HOSTKEY_IS_OK;
			}
		});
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
