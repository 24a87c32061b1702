/*
 * Pairs a success and a failed SSL Statistic, each enabled only when the caller's flag and the
 * matching RunStatisticsTree node are both enabled.
 */
package telleRa;

public class SslStatus 
{	
	public Statistic success;
	public Statistic failed;

	public SslStatus(boolean isEnable)
	{
		success = new Statistic(isEnable && RunStatisticsTree.sslSuccessNode.enabled);
		success.label = Resources.bundle.getString("sslSuccess_s");
		
		failed = new Statistic(isEnable && RunStatisticsTree.sslFailedNode.enabled);
		failed.label = Resources.bundle.getString("sslFailed_s");
	}

	/**
	 * Applies the same enable rule as the constructor, through reset on each Statistic.
	 */
	public void updateEnabled(boolean isEnable)
	{
		success.reset(isEnable && RunStatisticsTree.sslSuccessNode.enabled);
		failed.reset(isEnable && RunStatisticsTree.sslFailedNode.enabled);
	}
	
	/**
	 * Clears both collected lists before calling resetPeriod on each.
	 */
	public void reset()
	{
		success.rawSeries.series.clear();
		success.resetPeriod();
		
		failed.rawSeries.series.clear();
		failed.resetPeriod();
	}
}
