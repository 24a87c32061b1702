/*
 * Pairs two named StatsRecorders, one for SSL successes and one for SSL failures. setEnabled
 * re-applies the same node-gated recording rule after construction, and reset empties both
 * recorders' raw series and sums.
 */
package telleRa;

/**
 * Each recorder records only when requested and its StatisticsTree node is enabled.
 */
public class SslCheckPair
{
	public StatsRecorder success;
	public StatsRecorder failed;
	
	public SslCheckPair(boolean enable)
	{
		success=new StatsRecorder(enable&&StatisticsTree.sslSuccessNode.enabled);
		success.name=Resources.bundle.getString("sslSuccess_s");

		failed=new StatsRecorder(enable&&StatisticsTree.sslFailedNode.enabled);
		failed.name=Resources.bundle.getString("sslFailed_s");
	}
	
	public void setEnabled(boolean enable)
	{
		success.setRecording(enable&&StatisticsTree.sslSuccessNode.enabled);
		failed.setRecording(enable&&StatisticsTree.sslFailedNode.enabled);
	}
	
	/**
	 * Clears data only; neither recorder's recording state is changed here.
	 */
	public void reset()
	{
		success.rawSeries.series.clear();
		success.clearSums();
		failed.rawSeries.series.clear();
		failed.clearSums();
	}
}
