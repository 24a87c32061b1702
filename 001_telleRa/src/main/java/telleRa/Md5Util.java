package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	public static Object  lock = new Object();
	public static String defaultHash="1";
	public static String fallbackHash="1";
	public static void main(String[] args){
		   String appPath=System.getProperty("user.dir"); 
		   String fileName = appPath+"/lib/petInfo.dll";
	}
	
	/**
	 * Hashes the file length and the block that follows the first 4096 bytes,
	 * opening and closing the stream. Returns "1" on failure.
	 */
	public static String md5(File fileToHash)  {
		MessageDigest digest;
		FileInputStream stream = null;
		byte[] lengthBuffer = new byte[2];
		String ret;
		try {
			digest = MessageDigest.getInstance("MD5");
			stream = new FileInputStream(fileToHash);
			byte[] buf = new byte[4096];
	        int n = -1;
	        // The digest covers a two-byte value made by ByteFileUtil.putValue from available(),
	        // then one read of at most 4096 bytes after the first 4096. A 10000-byte file
	        // contributes bytes 4096 to 8191, and a file of 4096 bytes or less contributes only
	        // the two-byte value.
	        ByteFileUtil.putValue(stream.available(), 2, lengthBuffer, 0);
	        digest.update(lengthBuffer);
	        // skip and read may return fewer bytes than asked, which changes what is hashed.
	        stream.skip(4096);
	        
	        if ((n = stream.read(buf)) != -1) {
	            digest.update(buf, 0, n);
	        }
			ret = Md5Util.toHex(digest.digest());
		} catch (IOException e) {
			ret = "1";
		} catch (NoSuchAlgorithmException e) {
			ret = "1";
		}finally{
			try {
				if(stream!=null){
					stream.close();
				}
			} catch (IOException e) {
			} 
		}

		return ret;
	}

	  public static String md5(InputStream in)  {  
		  // All callers share one lock, so concurrent hashes run one at a time.
		  synchronized(lock){
		    try {  
		        MessageDigest messagedigest = MessageDigest.getInstance("MD5");  
		        byte[] buffer = new byte[7000];  
		        int len = -1;  
		        byte [] lengthBuffer = new byte[2];
		        // Only one read of up to 7000 bytes is hashed, with no skip, so for the same
		        // content the result differs from md5(File).
		        ByteFileUtil.putValue(in.available(), 2, lengthBuffer, 0);
		        messagedigest.update(lengthBuffer);
		        if ((len = in.read(buffer)) != -1) {  
		            messagedigest.update(buffer, 0, len);  
		        }      
		        return Md5Util.toHex(messagedigest.digest());
		    } catch (IOException e) {  
		    	return "1";
		    } catch (NoSuchAlgorithmException e) {  
		    	return "1";  
		    }  finally{
		    	// The caller's stream is closed here, even on success.
		    	if(in!=null){
		    		try {  
		    			in.close();  
		    		} catch (IOException e) {  
		    			// 关闭在此处不处理  
		    		}
		    	}
		    }
		  }  
	  }  
	
	
	public static String toHex(byte[] bytes) {
		  char[] hexDigits = {'0','1','2','3','4','5','6','7','8','9','a','b'
		                 ,'c','d','e','f'}; 
		  char[] chars = new char[2 * bytes.length];
		  for (int i = 0; i < bytes.length; ++i) {
			  // Shifting right by 4 and masking with 15 drops the sign extension: byte -1 gives
			  // "ff". A 16-byte digest yields 32 lowercase characters.
			  chars[2 * i] = hexDigits[(bytes[i] >>> 4) & 15];
			  chars[2 * i + 1] = hexDigits[bytes[i] & 15];
		  }
		  return new String(chars);
	  }

}
