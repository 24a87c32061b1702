package telleRa;

//从字节数组解析出的消息头
public class LogMessageHeader {
	//第0字节
	public int head1 = 0;
	//第1字节
	public int head2 = 0;
	//第2-3字节
	public int shortValue = 65534;
	//第4字节
	public int head4 = 0;
	//第5-8字节
	public int intValue = 0;
	//名称，长度由第9字节给出
	public String name=null;
	//剩余字节(消息体)
	public String body=null;
	
	public void parse(byte[] data)throws Exception{
		// Data must hold at least 10 bytes. Header bytes are signed, so 0xFF reads as -1.
		head1 = data[0];
		head2 = data[1];
		shortValue = ByteFileUtil.getValue(data, 2, 2);
		head4 = data[4];
		intValue = ByteFileUtil.getValue(data, 5, 4);
		// The length is a signed byte, so only 1 to 127 yields a name.
		byte nameLength = data[9];
		if(nameLength>0){
			name = new String(data, 10, nameLength);
		}
		int index = 10 + nameLength;
		if(data.length>index){
			body = new String(data, index, data.length-index);
		}
	}
}
