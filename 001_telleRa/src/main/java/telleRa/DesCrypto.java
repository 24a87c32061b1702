/*
 * Wraps the JCE "DES" algorithm. generateKey produces raw key bytes, and toDesKey turns raw bytes
 * into a SecretKey through SecretKeyFactory. encrypt and decrypt rebuild that key on every call
 * and then run a one-shot Cipher. They catch every failure, log it under getName's tag and return
 * null, so callers must check for null. toDesKey and generateKey throw instead.
 */
package telleRa;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 提供基于des算法的加密、解密、密钥生成/转换等方法。
 *
 */
public class DesCrypto
{
    
    public static final String ALGORITHM = "DES";

    /**
     * 将数据转换为密钥key
     */
    public static Key                 toDesKey(byte[] key) throws Exception
    {
            // DESKeySpec needs at least 8 key bytes and throws InvalidKeyException on shorter
            // arrays, so the two cipher methods then return null.
            DESKeySpec dks = new DESKeySpec(key);

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
            SecretKey secretKey = keyFactory.generateSecret(dks);

            return secretKey;
    }

  
    /**
     * 此方法为des算法的解密
     *
     */
    public static byte[] decrypt(byte[] data, byte[] key)
    {
            try
            {
                    Key k = toDesKey(key);
                    // The bare algorithm name leaves mode and padding to the provider default, so
                    // both sides must resolve it the same way.
                    Cipher cipher = Cipher.getInstance(ALGORITHM);
                    cipher.init(Cipher.DECRYPT_MODE, k);

                    return cipher.doFinal(data);
            }
            catch (Exception e)
            {
        	// Covers bad keys, bad padding and null data alike; the empty message leaves the
        	// exception as the only detail.
        	AnalysisLog.error(getName(), "", e);
        	
        	return null;
            }
    }

    /**
     * 此方法为des算法的加密
     *
     */
    public static byte[] encrypt(byte[] data, byte[] key)
    {
            try
            {
                    Key k = toDesKey(key);
                    Cipher cipher = Cipher.getInstance(ALGORITHM);
                    cipher.init(Cipher.ENCRYPT_MODE, k);

                    return cipher.doFinal(data);
            }
            catch (Exception e)
            {
        	AnalysisLog.error(getName(), "", e);
        	
        	return null;
            }
    }

    /**
     * 生成密钥
     */
    public static byte[] generateKey() throws Exception
    {
            return generateKey(null);
    }

    /**
     * 根据参数生成密钥
     */
    public static byte[] generateKey(String seed) throws Exception
    {
            KeyGenerator keygen = null;

            SecureRandom secureRandom = null;

            if (seed != null)
            {
                    // ISO-8859-1 maps each char to one byte, and chars above 255 become '?'.
                    secureRandom = new SecureRandom(seed.getBytes("iso-8859-1"));
            }
            else
            {
                    secureRandom = new SecureRandom();
            }

            keygen = KeyGenerator.getInstance(ALGORITHM);

            // Giving only a random source leaves the key size at the DES default.
            keygen.init(secureRandom);
            

            return keygen.generateKey().getEncoded();
    }
    
    
    /**
     * Tag passed as the source to AnalysisLog.error in both catch blocks.
     */
    public static String getName(){
	return "PET160";
    }

}
