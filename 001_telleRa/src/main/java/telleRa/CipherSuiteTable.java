/*
 * Builds a static list of twelve cipher suite entries, each pairing a suite name label with an
 * integer index, added in ascending index order. The suites field stays null until initSuites
 * runs, so callers must invoke it first; calling it again replaces the list instead of appending.
 */
package telleRa;

import java.util.ArrayList;

public class CipherSuiteTable {
	public static int version = 1;
	public static ArrayList<OptionEntry> suites;

	public static void initSuites() {
		suites = new ArrayList<OptionEntry>();

		// Each entry gets its own new OptionEntry before being added, so list elements are
		// distinct objects; skipping a new call would make later assignments overwrite an entry
		// already in the list.
		OptionEntry suite = new OptionEntry();
		suite.label = "SSL_RSA_EXPORT_WITH_RC4_40_MD5";
		suite.index = 3;
		suites.add(suite);

		suite = new OptionEntry();
		suite.label = "SSL_RSA_WITH_RC4_128_MD5";
		suite.index = 4;
		suites.add(suite);
		suite = new OptionEntry();
		suite.label = "SSL_RSA_WITH_RC4_128_SHA";
		suite.index = 5;
		suites.add(suite);
		suite = new OptionEntry();
		suite.label = "SSL_RSA_EXPORT_WITH_DES40_CBC_SHA";
		suite.index = 8;
		suites.add(suite);
		suite = new OptionEntry();
		suite.label = "SSL_RSA_WITH_DES_CBC_SHA";
		suite.index = 9;
		suites.add(suite);
		suite = new OptionEntry();
		suite.label = "SSL_RSA_WITH_3DES_EDE_CBC_SHA";
		suite.index = 10;
		suites.add(suite);
		suite = new OptionEntry();
		suite.label = "SSL_DHE_DSS_WITH_DES_CBC_SHA";
		suite.index = 18;
		suites.add(suite);
		suite = new OptionEntry();
		suite.label = "SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA";
		suite.index = 19;
		suites.add(suite);
		suite = new OptionEntry();
		suite.label = "TLS_RSA_WITH_AES_128_CBC_SHA";
		suite.index = 47;
		suites.add(suite);
		suite = new OptionEntry();
		suite.label = "TLS_DHE_DSS_WITH_AES_128_CBC_SHA";
		suite.index = 50;
		suites.add(suite);
		suite = new OptionEntry();
		suite.label = "TLS_DHE_RSA_WITH_AES_128_CBC_SHA";
		suite.index = 51;
		suites.add(suite);
		suite = new OptionEntry();
		suite.label = "TLS_RSA_WITH_AES_256_CBC_SHA";
		suite.index = 53;
		suites.add(suite);
	}
}
