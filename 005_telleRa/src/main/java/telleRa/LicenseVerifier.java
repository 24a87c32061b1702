package telleRa;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import mybase64.BASE64Decoder;

public class LicenseVerifier {

	public static byte[] keyBytes = new byte[] {};
	
	public static String infoFirst = "";
	public static String infoSecond = "";
	public static String infoThird = "";
	
	public static String logTag() {
		return "";
	}
	
	public static boolean verify(String string) {
		try {
			BASE64Decoder base64 = new BASE64Decoder();
			byte[] license = verify(
					base64.decodeBuffer(string));
			if( license.length < 120 ) {
				if( LicenseFlags.ownParsers )
					LicenseFlags.readLicense(license, false);
				else
				RecentFiles.loadDate(license);
				return true;
			}
			String licenseString = new String(license, "iso-8859-1");

			//parse the information
			int index1 = licenseString.indexOf(
					new String(new byte[] {}));
			if( index1 < 0 ) {
				index1 = licenseString.indexOf(
						"");
				if( index1 < 0 )
					return false;
			}
			int index2 = licenseString.indexOf(
					"\r\n", index1);
			
			String sign = licenseString.substring(index2 + 2);
			licenseString = licenseString.substring(0, index2);
			
			PublicKey prv = loadPublicKey();
			byte[] data2 = base64.decodeBuffer(sign);
			Signature sig = Signature.getInstance(
					new String(new byte[] {}));  
	        sig.initVerify(prv);
			byte[] data1 = licenseString.getBytes(
					"iso-8859-1");
	        sig.update(data1);
	        if( !sig.verify(data2) )  
	        	return false; 
	        

			if( LicenseFlags.ownParsers )
				LicenseFlags.readLicense(data1, true);
			else
			RecentFiles.loadConfig(data1);
			
			boolean result = true;
			return result;
		} catch( Exception e ) {
			AnalysisLog.error(logTag(), "", e);
			return false;
		}
	}

	public static PublicKey loadPublicKey() {
		try {
			BASE64Decoder base64 = new BASE64Decoder();
			byte[] public_key_bytes = base64.decodeBuffer(
					"");

			X509EncodedKeySpec x509 =
					new X509EncodedKeySpec(
							public_key_bytes);  
			KeyFactory keyFactory =
					KeyFactory.getInstance(
							new String(new byte[] {}));
			return keyFactory.generatePublic(x509);
		} catch( Exception e ) {
			AnalysisLog.error(logTag(), "", e);
		}
		return null;
	}
	
	public static byte[] verify(byte[] string) {
		try {
			ByteArrayOutputStream buffer =
					new ByteArrayOutputStream();
			buffer.write(AnalysisLog.keyBytes);
			buffer.write(keyBytes);
			String pass = new String(
					buffer.toByteArray());
			return CryptoUtil.decrypt(
					string, pass,
					ByteFileUtil.salt);
		} catch( Exception e ) {
			AnalysisLog.error(logTag(),
				new String(new byte[] {}));
		}
		return null;
	}
	
	public static boolean isLicensed() {
        return true;
	}
	
	public static void loadLicenseFile() {
		try {
			FileInputStream fis = new FileInputStream(
					new String(new byte[] {}));
			byte[] licenseStringData = new byte[fis.available()];
			fis.read(licenseStringData);
			fis.close();
			verify(
					new String(licenseStringData,
							"iso-8859-1"));
		} catch( Exception e ) {
		}
	}
	
	public static void main(String[] args) {
		loadLicenseFile();
	}
	
	public static void parseInfo() {
		try {
			String flagString = new String(
					new byte[] {});
			int index1 = Resources.unusedString1.indexOf(flagString);
			if( index1 >= 0 ) {
				int index2 =
						Resources.unusedString1.indexOf(
								"\r\n", index1);
				if( index2 > 0 )
					infoFirst =
					Resources.unusedString1.substring(
							index1 + flagString.length(),
							index2);
			}

			flagString = new String(
					new byte[] {});
			index1 = Resources.unusedString1.indexOf(flagString);
			if( index1 > 0 ) {
				int index2 =
						Resources.unusedString1.indexOf(
								"\r\n", index1);
				if( index2 > 0 )
					infoSecond =
						Resources.unusedString1.substring(
								index1 + flagString.length(),
								index2);
			}

			flagString = new String(
					new byte[] {});
			index1 = Resources.unusedString1.indexOf(flagString);
			if( index1 > 0 ) {
				int index2 =
						Resources.unusedString1.indexOf(
								"\r\n", index1);
				if( index2 > 0 )
					infoThird =
						Resources.unusedString1.substring(
								index1 + flagString.length(),
								index2);
				else
					infoThird =
					Resources.unusedString1.substring(
							index1 + flagString.length(),
							Resources.unusedString1.length());
			}
		} catch( Exception e ) {
			AnalysisLog.error(logTag(), "", e);
		}
	}
	
}
