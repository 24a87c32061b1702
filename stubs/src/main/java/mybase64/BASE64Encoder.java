// Stand-in for the mybase64 library, which no registry serves: base64 over java.util.Base64,
// with only the members this project calls.
package mybase64;

import java.util.Base64;

public class BASE64Encoder {

	public String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public String encodeBuffer(byte[] data) {
		return Base64.getMimeEncoder().encodeToString(data) + "\r\n";
	}
}
