/*
 * Encrypts and decrypts byte arrays with a password-based cipher. A password becomes a key, and a
 * salt comes either from a secure random source or from padding a string. encrypt and decrypt
 * build the same cipher with the same salt and an iteration count of 100, so decrypt needs exactly
 * the password and salt that encrypt was given.
 */
package telleRa;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * PBE加密解密工具类
 */
public abstract class CryptoUtil {

	/**
	 * Cipher name used both as the key's algorithm in deriveKey and to get the Cipher instance, so
	 * key and cipher always agree.
	 */
	public static final String ALGORITHM = new String(new byte[] {80, 66, 69, 87, 73, 84, 72, 77, 68, 53, 97, 110, 100, 68, 69, 83}); 

	public static byte[] randomSalt() throws Exception {
		byte[] salt = new byte[8];
		SecureRandom random = new SecureRandom();
		random.nextBytes(salt);
		return salt;
	}
	
	public static byte [] toSalt(String s) throws Exception {
		byte[] salt;
		// The result always has eight characters: longer strings keep their first eight, and
		// shorter ones are left-padded with '0', so "abc" becomes "00000abc".
		if(s.length()>8) {
			salt = s.substring(0, 8).getBytes();
		}else {
			salt = ("00000000".substring(0,8-s.length())+s).getBytes();
		}
		return salt;
	}

	public static Key deriveKey(String password) throws Exception {
		// The password's bytes are the key as the cipher takes them; the key factory would refuse
		// a password with control characters.
		return new SecretKeySpec(password.getBytes("iso-8859-1"), ALGORITHM);
	}

	public static byte[] encrypt(byte[] data, String password, byte[] salt) throws Exception {
		Key key = deriveKey(password);
		// The salt and the count of 100 must match those in decrypt, or decryption of this output
		// fails.
		PBEParameterSpec paramSpec = new PBEParameterSpec(salt, 100);
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
		return cipher.doFinal(data);
	}

	public static byte[] decrypt(byte[] data, String password, byte[] salt) throws Exception {
		Key key = deriveKey(password);
		PBEParameterSpec paramSpec = new PBEParameterSpec(salt, 100);
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
		return cipher.doFinal(data);
	}

}
