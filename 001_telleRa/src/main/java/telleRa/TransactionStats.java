/*
 * Holds two whole-transaction Statistic series, both timed in seconds, and a 10 by 2 counts table
 * for one run. Whether each series records always depends on the matching RunStatisticsTree node's
 * enabled switch, which is read again in the constructor, reset and setEnabled. setLabel gives
 * both series one name, and clear empties their raw data.
 */
package telleRa;

public class TransactionStats  {//事务结果
	
	public Statistic wholeTran;//所有事务
	
	public Statistic wholeTranStd;
		
	/**
	 * Zeroed in setEnabled, which clears rows 0 to 7 in both columns.
	 */
	public long[][] counts = new long[10][2];
	
	public TransactionStats(boolean record) {
		// Each series records only when both the argument and its global switch
		// (RunStatisticsTree.wholeTranNode.enabled or wholeTranStdNode.enabled) are true.
		wholeTran = new Statistic(record && RunStatisticsTree.wholeTranNode.enabled);
		wholeTran.label =  Resources.bundle.getString("wholeTran");
		wholeTran.setSeconds();
		
		wholeTranStd = new Statistic(record && RunStatisticsTree.wholeTranStdNode.enabled);
		wholeTranStd.label =  Resources.bundle.getString("wholeTranStd");
		wholeTranStd.setSeconds();
		
	}
	
	public void setLabel(String name) {
		wholeTran.label = name;
		wholeTranStd.label = name;
	}
	
	/**
	 * Only refreshes each series' recording from its current switch and relabels both; unlike
	 * setEnabled it does not call Statistic.reset and leaves counts untouched.
	 */
	public void reset(String name) {
		wholeTran.setRecording(RunStatisticsTree.wholeTranNode.enabled);
		wholeTranStd.setRecording(RunStatisticsTree.wholeTranStdNode.enabled);
		setLabel(name);
	}
	
	/**
	 * Calls reset on each series with enable combined with its switch, so enable = true still
	 * leaves a series off when its node is disabled.
	 */
	public void setEnabled(boolean enable) {
		wholeTran.reset(enable && RunStatisticsTree.wholeTranNode.enabled);
		wholeTranStd.reset(enable && RunStatisticsTree.wholeTranStdNode.enabled);
		
		for(int j=0; j<2; j++)			
			for(int i=0; i<8; i++) {				
				counts[i][j] = 0;
			}				
	}
	
	public void clear() {
		// Empties rawSeries.series before calling resetPeriod() on each series.
		wholeTran.rawSeries.series.clear();
		wholeTran.resetPeriod();		
		
		wholeTranStd.rawSeries.series.clear();
		wholeTranStd.resetPeriod();
	}

}
