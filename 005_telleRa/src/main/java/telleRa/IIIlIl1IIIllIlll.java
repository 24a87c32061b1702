package telleRa;

import java.io.File;

public class IIIlIl1IIIllIlll {

	public static boolean flagged = true;
	public static String machineName = "123";
	public static String machineId = "456";
	public static String libPath = "";
	
	public static String logTag() {
		return "";
	}
	
	static {
		libPath = System.getProperty("user.dir") + "/lib/telleRaInfo";
		String osName = System.getProperty("os.name").toLowerCase();
		String libExt = "";
		if( osName.indexOf("windows") >= 0 )
			libExt = "";
		else if( osName.indexOf("unix") >= 0 || osName.indexOf("linux") >= 0 )
			libExt = "";
		libPath = libPath + libExt;
		try {
			if( new File(libPath).exists() ) {
				System.load(libPath);
				if( meth5() != 1 && meth4() != 1 )
					flagged = false;
				machineId = meth3();
				if( machineId == null )
					machineId = "";
				
				machineName = meth1();
				if( machineName == null )
					machineName = "";
				else
					machineName = machineName.toLowerCase();
				
				if( !flagged 
						&& (machineName.indexOf("box") >= 0
								|| machineName.indexOf("vmware") >= 0
								|| machineName.indexOf("") >= 0
								|| machineName.indexOf("") >= 0
								|| machineName.indexOf("virtual") >= 0) )
					flagged = true;
			}
		} catch( Exception e ) {
			AnalysisLog.error(logTag(), "", e);
		}
	}
	
	public static native String meth1();
	
	public static native String meth3();
	
	public static native int meth4();
	
	public static native int meth5();
	
}
