package telleRa;

public class ConnectionStats {

	public Statistic successConnection;
	public Statistic failedConnection;
	public Statistic connectionTime;
	public Statistic running;

	/**
	 * Each series is enabled only when the argument and its own StatisticsTree switch are both
	 * true. Passing true cannot turn on a series switched off there.
	 */
	public ConnectionStats(boolean enable) {
		successConnection = new Statistic(enable && StatisticsTree._$6._$4);
		successConnection.label = Resources.bundle.getString("connectionSuccess_s");
		failedConnection = new Statistic(enable && StatisticsTree._$5._$4);
		failedConnection.label = Resources.bundle.getString("connectionFailed_s");
		connectionTime = new Statistic(enable && StatisticsTree._$4._$4);
		connectionTime._$4();
		connectionTime.label = Resources.bundle.getString("connectionTime");
		running = new Statistic(enable && StatisticsTree._$3._$4);
		running.label = Resources.bundle.getString("running_s");
	}

	/**
	 * Applies the same rule as the constructor: argument and matching switch combined.
	 */
	public void setEnabled(boolean enable) {
		successConnection._$3(enable && StatisticsTree._$6._$4);
		failedConnection._$3(enable && StatisticsTree._$5._$4);
		connectionTime._$3(enable && StatisticsTree._$4._$4);
		running._$3(enable && StatisticsTree._$3._$4);
	}

	/**
	 * For each series, _$15._$1 is cleared before _$2 is called.
	 */
	public void reset() {
		successConnection.rawSeries.series.clear();
		successConnection._$2();
		failedConnection.rawSeries.series.clear();
		failedConnection._$2();
		connectionTime.rawSeries.series.clear();
		connectionTime._$2();
		running.rawSeries.series.clear();
		running._$2();
	}
}
