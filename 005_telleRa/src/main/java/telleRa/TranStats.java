/*
 * Pairs the wholeTran and wholeTranStd recorders, each measuring milliseconds and gated by its
 * StatisticsTree node's enabled flag. Labelling, reset, enabling and clearing act on both
 * together.
 */
package telleRa;

public class TranStats {
	public StatsRecorder wholeTran;
	public StatsRecorder wholeTranStd;
	
	/**
	 * setEnabled zeroes rows 0 to 7 in both columns and leaves rows 8 and 9 unchanged.
	 */
	public long[][] counts=new long[10][2];
	
	public TranStats(boolean b) {
		// Each series is enabled only when b is true and its own enabled flag is set.
		wholeTran=new StatsRecorder(b && StatisticsTree.wholeTranNode.enabled);
		wholeTran.name=Resources.bundle.getString("wholeTran");
		wholeTran.enableMillis();
		
		wholeTranStd=new StatsRecorder(b && StatisticsTree.wholeTranStdNode.enabled);
		wholeTranStd.name=Resources.bundle.getString("wholeTranStd");
		wholeTranStd.enableMillis();
	}
	
	public void setLabel(String s) {
		wholeTran.name=s;
		wholeTranStd.name=s;
	}
	
	public void reset(String s) {
		// reset uses only the node flags, without the b passed to the constructor or setEnabled.
		wholeTran.reset(StatisticsTree.wholeTranNode.enabled);
		wholeTranStd.reset(StatisticsTree.wholeTranStdNode.enabled);
		setLabel(s);
	}
	
	public void setEnabled(boolean b) {
		wholeTran.setRecording(b && StatisticsTree.wholeTranNode.enabled);
		wholeTranStd.setRecording(b && StatisticsTree.wholeTranStdNode.enabled);
		for (int i=0; i<2; i++) {
			for (int j=0; j<8; j++) {
				counts[j][i]=0;
			}
		}
	}
	
	public void clear() {
		// Empties the raw series and sums but keeps each recorder's recording state and name.
		wholeTran.rawSeries.series.clear();
    	wholeTran.clearSums();
    	wholeTranStd.rawSeries.series.clear();
    	wholeTranStd.clearSums();
	}
}
