/*
 * Maps a numeric type code to a display label. The throughput, swap and memory labels are read
 * from Resources.bundle on first use and kept in static fields, so later calls reuse the same
 * strings.
 */
package telleRa;

public class MetricLabel {

	public static String throughputLabel = null;
	public static String swapLabel = null;
	public static String memoryLabel = null;

	public int type = 0;
	public String label = null;
	public String description = null;
	public int extraValue = 0;

	public void setType(int type) {

		this.type = type;

		// Codes 0–3 all get the throughput label, and codes 18–19 and 20–21 share theirs. Any code
		// not listed, such as 5, falls to the default and gets "CPU", the same as 10.
		switch (type) {

		case 0:
		case 1:
		case 2:
		case 3:
			if (throughputLabel == null)
				throughputLabel = Resources.bundle.getString("throughput_s") + " (1Mbps = 128KB)";
			this.label = throughputLabel;
			break;
		case 10:

			this.label = "CPU";
			break;
		case 18:
		case 19:
			if (swapLabel == null)
				swapLabel = Resources.bundle.getString("swap");
			this.label = swapLabel;
			break;
		case 20:
		case 21:
			if (memoryLabel == null)
				memoryLabel = Resources.bundle.getString("memory");
			this.label = memoryLabel;
			break;
		case 25:
		case 26:
		case 27:
			this.label = "JVM";
			break;
		default:
			this.label = "CPU";
			break;
		}
	}
}
