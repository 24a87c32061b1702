package telleRa;

import java.io.IOException;
import java.nio.ByteBuffer;

public class IIIlIlll1IllIlll {

	public static String logTag() {
		return "";
	}
	
	static {
		try {
		String petName = "telleRa";
		if( !AboutDialog._$1() )
			petName = "otherPET";
		if( System.getProperty("os.name").toLowerCase()
				.indexOf("window") >= 0 ) {
			System.loadLibrary(petName);
		} else if( System.getProperty("sun.arch.data.model")
				.indexOf("64") >= 0 )
			System.loadLibrary(petName + "64");
		else
			System.loadLibrary(petName);
		} catch( UnsatisfiedLinkError e ) {
			AnalysisLog._$4(logTag(), e.getMessage());
		}
	}
	
	public static native byte[] met1();
	
	public static byte[] loadData() {
		return met1();
	}
	
	//打开文件
	public native String met2(String source,
			int wId, int breathProperty,
			int fillDelay);
	
	//打开文件，参数：路径
	public native String met3(String source);
	
	public static IIIlIlll1IllIlll open(String path,
			int wId, boolean autoFillBlock,
			int fillDelay) throws IOException {
		IIIlIlll1IllIlll petLib = new IIIlIlll1IllIlll();
		String ret = petLib.met2(path, wId,
				autoFillBlock ? 1 : 0, fillDelay);
		if( ret != null )
			throw new IOException(ret);
		return petLib;
	}
	
	public static IIIlIlll1IllIlll open(String path)
			throws IOException {
		IIIlIlll1IllIlll petLib = new IIIlIlll1IllIlll();
		String ret = petLib.met3(path);
		if( ret != null )
			throw new IOException(ret);
		return petLib;
	}
	
	//释放资源
	public native void met4();
	
	public void release() {
		met4();
	}
	
	//某一事件是否存在
	public native boolean met8(int i);
	
	//某一事件是否存在
	public boolean query8(int eventIndex) {
		return met8(eventIndex);
	}
	
	//第几事例是否有效
	public native boolean met9(int i);
	
	//第几事例是否有效
	public boolean query9(int eventIndex) {
		return met9(eventIndex);
	}
	
	//第几事例是否被选中
	public native boolean met10(int i);
	
	//第几事例是否被选中
	public boolean query10(int eventIndex) {
		return met10(eventIndex);
	}
	
	//获取所有数据
	public native byte []getPackets();
	
	//获取一个事例信息
	public native byte[] getAPacket(boolean delete);
	
	//写出文件
	public native void met5(String path, boolean bComp)
			throws IOException;
	
	//写出文件
	public void writeFile(String path, boolean bComp)
			throws IOException {
		met5(path, bComp);
	}

	//一般属性使用的数据-----------------------------
	//获取事例数
	public native int met6();
	
	//获取事例数
	public int getCount1() {
		return met6();
	}
	
	//获取时间个数
	public native int met7();
	
	//获取时间个数
	public int getCount2() {
		return met7();
	}
	//一般属性使用的数据-----------------------------
	
	//填充缓冲区
	public native void met13(ByteBuffer buf, int start);
	
	//填充缓冲区
	public native void met14(byte[][] buf, int mode,
			int start, int send);
	
	//设置缓冲区大小、数量
	public native void met17(int size);
	
	//填充缓冲区
	public native void met15(byte[][] buf,
			int start, int[] positions, int send);

	//设置缓冲区大小、数量
	public native void met16(int total, int count);
	
	//填充缓冲区
	public void fillBlocks(byte[][] buf, int mode,
			int start, int send) {
		met14(buf, mode, start, send);
	}
	
	//设置缓冲区大小、数量
	public void setMode(int size) {
		met17(size);
	}
	
	//填充缓冲区
	public void fillIndexed(byte[][] buf,
			int start, int[] positions, int send) {
		met15(buf, start, positions, send);
	}

	//设置缓冲区大小、数量
	public void setRange(int total, int count) {
		met16(total, count);
	}
	
}
