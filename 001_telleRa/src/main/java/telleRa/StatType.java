/*
 * Maps a numeric stat code to a display label. The localized throughput, swap and memory labels
 * are cached in static fields, so each is read from the bundle once.
 */
package telleRa;

public class StatType {
	public static String throughputLabel = null;
	public static String swapLabel = null;
	public static String memoryLabel = null;
	
	public int type = 0;
	public String label = null;
	public String detail = null;
	public int extra = 0;
	
	public void setType(int type) {
		this.type = type;
		// Codes 0 to 3 share the throughput label, 18 and 19 swap, 20 and 21 memory, and 25 to 27
		// "JVM". Code 10 and any other code, for example 5, give "CPU".
		switch(type) {
		case 0:
		case 1:
		case 2:
		case 3:
			if(throughputLabel == null) throughputLabel = Resources.bundle.getString("throughput_s") + " (1Mbps = 128KB)";
			label = throughputLabel;
			break;
		case 10:
			label = "CPU";
			break;
		case 18:
		case 19:
			if(swapLabel == null) swapLabel = Resources.bundle.getString("swap");
			label = swapLabel;
			break;
		case 20:
		case 21:
			if(memoryLabel == null) memoryLabel = Resources.bundle.getString("memory");
			label = memoryLabel;
			break;
		case 25:
		case 26:
		case 27:
			label = "JVM";
			break;
		default:
			label = "CPU";
			break;
		}
	}
}
