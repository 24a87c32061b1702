/*
 * Builds a shared SSLContext and SslServer from the key store and optional trust store named in
 * static fields; callers set those fields and then call initSsl. Each store's type is chosen by
 * file extension: .p12 or .pfx in either case selects PKCS12, otherwise JKS. When a trust store
 * path is set, its trust managers are used and clientAuth becomes true. Otherwise null trust
 * managers are passed, so SSLContext.init falls back to the platform default, and clientAuth is
 * false.
 */
package telleRa;

import java.io.FileInputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SslContextConfig extends Thread{
	
	public static String sslProtocol = "TLS";
	public static String keystorePassword = "KEYSTORE_PASSWORD";
	public static String trustStorePassword = "";
	public static String keystorePath = "kserver.keystore";
	public static String trustStorePath = "";
	public static SSLContext sslContext;
	public static SslServer server;
	public static boolean clientAuth = true;
	
	public static void initSsl() {
		try {
			sslContext = SSLContext.getInstance(sslProtocol);
			// An empty or null path falls back to a keystore under certs.
			if(keystorePath == null || keystorePath.length() == 0)
				keystorePath = "certs/kserver.keystore";
			KeyManagerFactory keyFactory = KeyManagerFactory.getInstance("SunX509");
			KeyStore keyStore = java.security.KeyStore.getInstance("JKS");
			if(keystorePath.endsWith(".p12") || keystorePath.endsWith(".P12") ||
					keystorePath.endsWith(".pfx") || keystorePath.endsWith(".PFX"))
				keyStore = KeyStore.getInstance("pkcs12");
			
			// A load failure is only reported here. keyFactory then stays uninitialised, and its
			// getKeyManagers call below throws, so the outer catch is reached and server is not
			// assigned.
			try{
				keyStore.load(new FileInputStream(keystorePath), keystorePassword.toCharArray());
				keyFactory.init(keyStore, keystorePassword.toCharArray());
			}catch(Exception e){
				AgentLog.sendSimpleFrame(0, null, ("maybe certificate ["+keystorePath+"] password error!").getBytes());
			}

			TrustManagerFactory trustFactory = TrustManagerFactory.getInstance("SunX509");
			if(trustStorePath != null && trustStorePath.length() > 0)
			{
				KeyStore trustStore = java.security.KeyStore.getInstance("JKS");
				if(trustStorePath.endsWith(".p12") || trustStorePath.endsWith(".P12") ||
						trustStorePath.endsWith(".pfx") ||	trustStorePath.endsWith(".PFX"))
					trustStore = KeyStore.getInstance("pkcs12");
				// A trust store failure is not caught locally and goes to the outer catch.
				trustStore.load(new FileInputStream(trustStorePath), trustStorePassword.toCharArray());
				trustFactory.init(trustStore);
				sslContext.init(keyFactory.getKeyManagers(), trustFactory.getTrustManagers(), null);
					
				server = new SslServer(keyFactory.getKeyManagers(),
						trustFactory.getTrustManagers(), null, new SslSessionCache(), new SslSessionCache());
				// clientAuth mirrors the setting passed to the server, so other code can read it
				// without the server.
				server.setClientAuth(true);
				clientAuth = true;
			}else{
				sslContext.init(keyFactory.getKeyManagers(), null, null);
				server = new SslServer(keyFactory.getKeyManagers(),
						null, null, new SslSessionCache(), new SslSessionCache());
				clientAuth = false;
			}
		} catch (Exception e) {
			// Only the message is logged, not the stack trace.
			LogUtil.error(getLogTag(), "public void meth468():"+e.getMessage());
		}
	}

	public static String getLogTag(){
		return "PET105";
	}

}
