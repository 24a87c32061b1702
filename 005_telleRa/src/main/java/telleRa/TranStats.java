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
		wholeTran=new StatsRecorder(b && StatisticsTree._$20._$4);
		wholeTran._$33=Resources._$10.getString("wholeTran");
		wholeTran._$5();
		
		wholeTranStd=new StatsRecorder(b && StatisticsTree._$19._$4);
		wholeTranStd._$33=Resources._$10.getString("wholeTranStd");
		wholeTranStd._$5();
	}
	
	public void setLabel(String s) {
		wholeTran._$33=s;
		wholeTranStd._$33=s;
	}
	
	public void reset(String s) {
		wholeTran._$2(StatisticsTree._$20._$4);
		wholeTranStd._$2(StatisticsTree._$19._$4);
		setLabel(s);
	}
	
	public void setEnabled(boolean b) {
		wholeTran._$3(b && StatisticsTree._$20._$4);
		wholeTranStd._$3(b && StatisticsTree._$19._$4);
		for (int i=0; i<2; i++) {
			for (int j=0; j<8; j++) {
				counts[j][i]=0;
			}
		}
	}
	
	public void clear() {
		wholeTran._$19._$1.clear();
    	wholeTran._$3();
    	wholeTranStd._$19._$1.clear();
    	wholeTranStd._$3();
	}
}
