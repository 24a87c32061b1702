package telleRa;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class AesCryptoUtil {
    
    public static final String TRANSFORMATION = "AES/ECB/PKCS5Padding"; // 密码器转换方式
    
    public static byte[] encrypt(byte[] content, String password) throws Exception {  
        // 创建密钥生成器  
        KeyGenerator kgen = KeyGenerator.getInstance("AES");  
        // 初始化密钥长度  
        kgen.init(128);   
        
        
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);  
        // 使用密钥初始化，设置加密模式  
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(password.getBytes("utf-8"), "AES"));  
        // 执行加密操作  
        return  cipher.doFinal(content);  
    }  
    
    public static byte[] decrypt(byte[] content, String password) throws Exception {  
        KeyGenerator kgen = KeyGenerator.getInstance("AES");  
        kgen.init(128);  
        
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);  
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(password.getBytes("utf-8"), "AES"));  
        return cipher.doFinal(content);  
    }  
    
    public static byte[] reserved(byte[] content){
        byte[] retB = null;
        return retB;
    }
    
    
    public static byte[] reservedString(String src) throws Exception{
        return null;
    }
    
    
    public static void main(String[] s) throws Exception{
        String src = "?\u0439??????????????????\u043e???";
        String key = "KEY_PLACEHOLDER";
        
        // 重复拼接密钥直到至少16个字符
        while(key.length() < 16) {
            key += key;
        }
        key = key.substring(0, 16);
        
        byte[] p = encrypt(src.getBytes("utf-8"), key);
        
        ByteFileUtil.writeFile("C:\\myeclipse\\eclipse\\workspace\\TestSocket\\verCom", p);
    }
}
