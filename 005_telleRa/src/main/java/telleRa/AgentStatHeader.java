/*
 * Decodes a byte header: one-byte type, subtype and state, id from bytes 2-3, value from bytes
 * 5-8, a name whose length is byte 9, then the remaining bytes as message.
 */
package telleRa;

public class AgentStatHeader {
	public int type = 0;
	public int subtype = 0;
	public int id = 0xfffe;
	public int state = 0;
	public int value = 0;
	public String name = null;
	public String message = null;
	public void parse(byte[] body) throws Exception {
		type = body[0];
		subtype = body[1];
		id = ByteFileUtil.getValue(body, 2, 2);
		state = body[4];
		value = ByteFileUtil.getValue(body, 5, 4);
		byte namelen = body[9];
		if (namelen > 0) {
			name = new String(body, 10, namelen);
		}
		if (body.length > (10+namelen)) {
			message = new String(body, 10+namelen, body.length-10-namelen);
		}
	};
}
