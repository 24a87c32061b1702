package telleRa;

/**
 * Holds two status objects, one for successes and one for failures, each with its own label.
 */
public class SslStatus 
{	
	public Statistic success;
	public Statistic failed;

	public SslStatus(boolean isEnable)
	{
		// Each status is enabled only when isEnable and its own flag are both true.
		success = new Statistic(isEnable && RunStatisticsTree.sslSuccessNode._$4);
		success.label = Resources.bundle.getString("sslSuccess_s");
		
		failed = new Statistic(isEnable && RunStatisticsTree.sslFailedNode._$4);
		failed.label = Resources.bundle.getString("sslFailed_s");
	}

	public void updateEnabled(boolean isEnable)
	{
		success._$3(isEnable && RunStatisticsTree.sslSuccessNode._$4);
		failed._$3(isEnable && RunStatisticsTree.sslFailedNode._$4);
	}
	
	/**
	 * Clears both collected lists before calling _$2 on each.
	 */
	public void reset()
	{
		success.rawSeries.series.clear();
		success._$2();
		
		failed.rawSeries.series.clear();
		failed._$2();
	}
}
