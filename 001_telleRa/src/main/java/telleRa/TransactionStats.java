package telleRa;

public class TransactionStats  {//事务结果
	
	public Statistic wholeTran;//所有事务
	
	public Statistic wholeTranStd;
		
	public long[][] counts = new long[10][2];
	
	public TransactionStats(boolean record) {
		// Each series records only when both the argument and its global switch
		// (StatisticsTree._$20._$4 or _$19._$4) are true.
		wholeTran = new Statistic(record && StatisticsTree._$20._$4);
		wholeTran.label =  Resources.bundle.getString("wholeTran");
		wholeTran._$4();
		
		wholeTranStd = new Statistic(record && StatisticsTree._$19._$4);
		wholeTranStd.label =  Resources.bundle.getString("wholeTranStd");
		wholeTranStd._$4();
		
	}
	
	public void setLabel(String name) {
		wholeTran.label = name;
		wholeTranStd.label = name;
	}
	
	public void reset(String name) {
		// Re-reads the global switches, then gives both series the same label.
		wholeTran._$2(StatisticsTree._$20._$4);
		wholeTranStd._$2(StatisticsTree._$19._$4);
		setLabel(name);
	}
	
	public void setEnabled(boolean enable) {
		wholeTran._$3(enable && StatisticsTree._$20._$4);
		wholeTranStd._$3(enable && StatisticsTree._$19._$4);
		
		for(int j=0; j<2; j++)			
			for(int i=0; i<8; i++) {				
				counts[i][j] = 0;
			}				
	}
	
	public void clear() {
		// Empties _$15._$1 before calling _$2() on each series.
		wholeTran.rawSeries.series.clear();
		wholeTran._$2();		
		
		wholeTranStd.rawSeries.series.clear();
		wholeTranStd._$2();
	}

}
