/*
 * Wraps the platform SunX509 trust manager, built from a JKS key store that the constructor loads,
 * and forwards client and server certificate checks to it. Rejections are logged and then
 * rethrown. If a marker file exists in the workspace directory, every check is skipped and no
 * issuers are reported. Construction must finish before any check runs.
 */
package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CustomTrustManager implements X509TrustManager {

	/**
	 * Set to false only by the constructor. While false, both check methods return without looking
	 * at the chain.
	 */
	public boolean enabled = true;
	javax.net.ssl.X509TrustManager delegate;
	
	public CustomTrustManager() {
		try{
			File file = new File("workspace/notrust");
			if(file.exists()) enabled = false;
			
			KeyStore ks = KeyStore.getInstance("JKS");
			// The key store password is the license product name with a fixed suffix added.
			char[] pass = (LicenseChecker.productName+"!@#").toCharArray();
			
			byte[] bytes = new byte[] {99, 101, 114, 116, 115, 47, 99, 108, 105, 
					101, 110, 116, 46, 107, 101, 121, 115, 116, 111, 114, 101};
			ks.load(new FileInputStream(new String(bytes)), pass);
		
			TrustManagerFactory trustFactory = TrustManagerFactory
					.getInstance("SunX509", "SunJSSE");
			
			trustFactory.init(ks);
			TrustManager[] tms = trustFactory.getTrustManagers();
			// The first X509TrustManager found becomes the delegate, and the early return ends
			// construction.
			for (int i = 0; i < tms.length; i++) {
				if (tms[i] instanceof X509TrustManager) {
					delegate = (X509TrustManager) tms[i];
					return;
				}
			}
		}catch(Exception e){
			AnalysisLog.error("", "public PET141():" + e.getMessage(), e);
			return;
		}
	}
	
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		if(enabled) {
			try {
				delegate.checkClientTrusted(chain, authType);
			} catch (CertificateException e) {
				AnalysisLog.error(tag(), "public String checkClientTrusted():" + e.getMessage(), e);
				// Rethrown after logging, so a rejected chain still fails the handshake.
				throw e;
			}
		}
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		if(enabled) {
			try {
				delegate.checkServerTrusted(chain, authType);
			} catch (CertificateException e) {
				AnalysisLog.error(tag(), "public String checkServerTrusted():" + e.getMessage(), e);
				throw e;
			}
		}
	}

	public X509Certificate[] getAcceptedIssuers() {
		// When checks are disabled, an empty array is returned and no issuers are offered.
		if(enabled) return delegate.getAcceptedIssuers();
		else return new X509Certificate[0];
	}
	
	public String tag() {
		return "PET141";
	}
}
