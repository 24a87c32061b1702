package telleRa;

public class TranStats {
	public StatsRecorder wholeTran;
	public StatsRecorder wholeTranStd;
	
	/**
	 * Ten rows of two columns. setEnabled clears only rows 0 to 7.
	 */
	public long[][] counts=new long[10][2];
	
	public TranStats(boolean b) {
		// Each series is enabled only when b is true and its own _$4 flag is set.
		wholeTran=new StatsRecorder(b && StatisticsTree.wholeTranNode._$4);
		wholeTran.name=Resources.bundle.getString("wholeTran");
		wholeTran._$5();
		
		wholeTranStd=new StatsRecorder(b && StatisticsTree.wholeTranStdNode._$4);
		wholeTranStd.name=Resources.bundle.getString("wholeTranStd");
		wholeTranStd._$5();
	}
	
	public void setLabel(String s) {
		wholeTran.name=s;
		wholeTranStd.name=s;
	}
	
	public void reset(String s) {
		wholeTran._$2(StatisticsTree.wholeTranNode._$4);
		wholeTranStd._$2(StatisticsTree.wholeTranStdNode._$4);
		setLabel(s);
	}
	
	public void setEnabled(boolean b) {
		wholeTran._$3(b && StatisticsTree.wholeTranNode._$4);
		wholeTranStd._$3(b && StatisticsTree.wholeTranStdNode._$4);
		for (int i=0; i<2; i++) {
			for (int j=0; j<8; j++) {
				counts[j][i]=0;
			}
		}
	}
	
	public void clear() {
		wholeTran.rawSeries.series.clear();
    	wholeTran._$3();
    	wholeTranStd.rawSeries.series.clear();
    	wholeTranStd._$3();
	}
}
