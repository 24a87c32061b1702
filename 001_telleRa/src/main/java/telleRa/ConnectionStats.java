package telleRa;

public class ConnectionStats {

	public Statistic successConnection;
	public Statistic failedConnection;
	public Statistic connectionTime;
	public Statistic running;

	/**
	 * Each series is enabled only when the argument and its own RunStatisticsTree switch are both
	 * true. Passing true cannot turn on a series switched off there.
	 */
	public ConnectionStats(boolean enable) {
		successConnection = new Statistic(enable && RunStatisticsTree.connectionSuccessNode.enabled);
		successConnection.label = Resources.bundle.getString("connectionSuccess_s");
		failedConnection = new Statistic(enable && RunStatisticsTree.connectionFailedNode.enabled);
		failedConnection.label = Resources.bundle.getString("connectionFailed_s");
		connectionTime = new Statistic(enable && RunStatisticsTree.connectionTimeNode.enabled);
		connectionTime.setSeconds();
		connectionTime.label = Resources.bundle.getString("connectionTime");
		running = new Statistic(enable && RunStatisticsTree.runningConnectionsNode.enabled);
		running.label = Resources.bundle.getString("running_s");
	}

	/**
	 * Applies the same rule as the constructor: argument and matching switch combined.
	 */
	public void setEnabled(boolean enable) {
		successConnection.reset(enable && RunStatisticsTree.connectionSuccessNode.enabled);
		failedConnection.reset(enable && RunStatisticsTree.connectionFailedNode.enabled);
		connectionTime.reset(enable && RunStatisticsTree.connectionTimeNode.enabled);
		running.reset(enable && RunStatisticsTree.runningConnectionsNode.enabled);
	}

	/**
	 * For each series, rawSeries.series is cleared before resetPeriod is called.
	 */
	public void reset() {
		successConnection.rawSeries.series.clear();
		successConnection.resetPeriod();
		failedConnection.rawSeries.series.clear();
		failedConnection.resetPeriod();
		connectionTime.rawSeries.series.clear();
		connectionTime.resetPeriod();
		running.rawSeries.series.clear();
		running.resetPeriod();
	}
}
