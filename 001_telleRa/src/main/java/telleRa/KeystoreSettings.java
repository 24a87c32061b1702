/*
 * Holds the keystore file name, alias and both passwords as static, mutable, program-wide fields.
 */
package telleRa;

/**
 * Holds SSL keystore configuration settings.
 */
public class KeystoreSettings {

	public static String keystoreFile ="kserver.keystore";
	public static String keystoreAlias ="tellera";
	public static String storePassword="";
	public static String keyPassword  ="";
	
	
}
