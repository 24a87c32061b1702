package telleRa;

import java.io.File;

/**
* SSL keystore configuration for TLS connections.
*/
public class SslConfig {
    /** Set the system properties pointint to the SSL keystore and truststore.
	*
	*@param keyStorePasswordPrefix keystore password prefix (password = prefix + fixed suffix)
	*/
	static public void configure(String keyStorePasswordPrefix) {
		// Paths resolve against the working directory, so the certs folder must sit there.
		String baseDir = new File(".").getAbsolutePath();
		System.setProperty("javax.net.ssl.keyStore", baseDir + "/certs/tls/kclient.keystore");
		// Both stores use the same password, built from the prefix plus a fixed suffix.
		System.setProperty("javax.net.ssl.keyStorePassword", keyStorePasswordPrefix + "<KEYSTORE_PASSWORD_SUFFIX>");
		System.setProperty("javax.net.ssl.keyStoreType", "JKS");
		System.setProperty("javax.net.ssl.trustStore", baseDir + "/certs/tls/tclient.keystore");
		System.setProperty("javax.net.ssl.trustStorePassword", keyStorePasswordPrefix + "<KEYSTORE_PASSWORD_SUFFIX>");     
		System.setProperty("java.protocol.handler.pkgs", "sun.net.www.protocol");
	}
	
	static public void noop() {
	}
}
