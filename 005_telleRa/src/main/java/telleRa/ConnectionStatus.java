/*
 * Groups four StatsRecorder series for connection success, failure, connection time and running
 * count, each labelled from the resource bundle.
 */
package telleRa;

public class ConnectionStatus {
	public StatsRecorder success;
	public StatsRecorder failed;
	public StatsRecorder connectionTime;
	public StatsRecorder running;
	
	/**
	 * A recorder records only if the enable argument and its StatisticsTree node flag are both
	 * true; only connectionTime also gets enableMillis().
	 */
	public ConnectionStatus(boolean enable) {
		success = new StatsRecorder(enable && StatisticsTree.connectionSuccessNode.enabled);
		success.name = Resources.bundle.getString("connectionSuccess_s");
		
		failed = new StatsRecorder(enable && StatisticsTree.connectionFailedNode.enabled);
		failed.name =Resources.bundle.getString("connectionFailed_s");
		
		connectionTime = new StatsRecorder(enable && StatisticsTree.connectionTimeNode.enabled);
		connectionTime.name = Resources.bundle.getString("connectionTime");
		connectionTime.enableMillis();
		
		running = new StatsRecorder(enable && StatisticsTree.connectionRunningNode.enabled);
		running.name = Resources.bundle.getString("running_s");
	} 
	
	/**
	 * Re-applies the same two-flag rule, so changed node flags take effect only when this is
	 * called.
	 */
	public void updateEnabled(boolean enabled) {
		success.setRecording(enabled && StatisticsTree.connectionSuccessNode.enabled);
		failed.setRecording(enabled && StatisticsTree.connectionFailedNode.enabled);
		connectionTime.setRecording(enabled && StatisticsTree.connectionTimeNode.enabled);
		running.setRecording(enabled && StatisticsTree.connectionRunningNode.enabled);
	}
	
	/**
	 * Empties each recorder's raw series and its sums; the recording state and names are kept.
	 */
	public void reset() {
		success.rawSeries.series.clear();
		success.clearSums();
		
		failed.rawSeries.series.clear();
		failed.clearSums();
				
		connectionTime.rawSeries.series.clear();
		connectionTime.clearSums();
		
		running.rawSeries.series.clear();
		running.clearSums();
	}
}
