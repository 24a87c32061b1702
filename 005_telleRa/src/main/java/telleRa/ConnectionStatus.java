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
		success = new StatsRecorder(enable && StatisticsTree._$6._$4);
		success._$33 = Resources._$10.getString("connectionSuccess_s");
		
		failed = new StatsRecorder(enable && StatisticsTree._$5._$4);
		failed._$33 =Resources._$10.getString("connectionFailed_s");
		
		connectionTime = new StatsRecorder(enable && StatisticsTree._$4._$4);
		connectionTime._$33 = Resources._$10.getString("connectionTime");
		// Only the connection-time series gets this extra setup.
		connectionTime._$5();
		
		running = new StatsRecorder(enable && StatisticsTree._$3._$4);
		running._$33 = Resources._$10.getString("running_s");
	} 
	
	public void updateEnabled(boolean enabled) {
		success._$3(enabled && StatisticsTree._$6._$4);
		failed._$3(enabled && StatisticsTree._$5._$4);
		connectionTime._$3(enabled && StatisticsTree._$4._$4);
		running._$3(enabled && StatisticsTree._$3._$4);
	}
	
	/**
	 * Clears each series' data and then resets its state.
	 */
	public void reset() {
		success._$19._$1.clear();
		success._$3();
		
		failed._$19._$1.clear();
		failed._$3();
				
		connectionTime._$19._$1.clear();
		connectionTime._$3();
		
		running._$19._$1.clear();
		running._$3();
	}
}
