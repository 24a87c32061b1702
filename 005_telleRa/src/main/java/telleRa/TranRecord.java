/*
 * Plain mutable holder of per-transaction counts, levels and timing totals, with public fields and
 * no behaviour.
 */
package telleRa;

public class TranRecord {
	public int okCount=0;
	public int failCount=0;
	public int errorCount=0;
	public int level=1;
	public long totalTime=0;
	public int sampleCount=0;
	public long minTime=0;
	public long maxTime=0;
	public long sumTime=0;
	public String name=null;
	public int type=0;
	public int scale=1;
	public long startTime=0;
}
