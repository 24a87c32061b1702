package telleRa;

/**
 * Four connection series. Each one is enabled only when the enable flag and its own setting are
 * both true.
 */
public class ConnectionStatus {
	public StatsRecorder success;
	public StatsRecorder failed;
	public StatsRecorder connectionTime;
	public StatsRecorder running;
	
	public ConnectionStatus(boolean enable) {
		success = new StatsRecorder(enable && StatisticsTree.connectionSuccessNode._$4);
		success.name = Resources.bundle.getString("connectionSuccess_s");
		
		failed = new StatsRecorder(enable && StatisticsTree.connectionFailedNode._$4);
		failed.name =Resources.bundle.getString("connectionFailed_s");
		
		connectionTime = new StatsRecorder(enable && StatisticsTree.connectionTimeNode._$4);
		connectionTime.name = Resources.bundle.getString("connectionTime");
		// Only the connection-time series gets this extra setup.
		connectionTime._$5();
		
		running = new StatsRecorder(enable && StatisticsTree.connectionRunningNode._$4);
		running.name = Resources.bundle.getString("running_s");
	} 
	
	public void updateEnabled(boolean enabled) {
		success._$3(enabled && StatisticsTree.connectionSuccessNode._$4);
		failed._$3(enabled && StatisticsTree.connectionFailedNode._$4);
		connectionTime._$3(enabled && StatisticsTree.connectionTimeNode._$4);
		running._$3(enabled && StatisticsTree.connectionRunningNode._$4);
	}
	
	/**
	 * Clears each series' data and then resets its state.
	 */
	public void reset() {
		success.rawSeries.series.clear();
		success._$3();
		
		failed.rawSeries.series.clear();
		failed._$3();
				
		connectionTime.rawSeries.series.clear();
		connectionTime._$3();
		
		running.rawSeries.series.clear();
		running._$3();
	}
}
