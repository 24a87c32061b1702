package telleRa;

import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.TrustManager;

/**
 * Server-side TLS parameters built by SslContextConfig: key and trust managers, random source,
 * the client and server session caches, and whether clients must show a certificate.
 */
public class SslServer
{
	public KeyManager[] keyManagers;
	public TrustManager[] trustManagers;
	public SecureRandom random;
	public SSLSessionContext clientSessions;
	public SSLSessionContext serverSessions;
	public boolean clientAuth = false;

	public SslServer(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom random,
			SSLSessionContext clientSessions, SSLSessionContext serverSessions)
	{
		this.keyManagers = keyManagers;
		this.trustManagers = trustManagers;
		this.random = random;
		this.clientSessions = clientSessions;
		this.serverSessions = serverSessions;
	}

	public void setClientAuth(boolean clientAuth)
	{
		this.clientAuth = clientAuth;
	}
}
