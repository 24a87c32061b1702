/*
 * Pairs a request recorder with a response recorder. Each one records only when the connection is
 * SSL and the matching StatisticsTree node is enabled, both at creation and through setEnabled.
 */
package telleRa;

/**
 * 请求和响应内容
 */
public class RequestResponsePair {

	public StatsRecorder request;
	public StatsRecorder response;

	public RequestResponsePair(boolean ssl) {
		request = new StatsRecorder(ssl && StatisticsTree.requestNode.enabled);
		request.name = Resources.bundle.getString("request_s");
		response = new StatsRecorder(ssl && StatisticsTree.responseNode.enabled);
		response.name = Resources.bundle.getString("response_s");
	}

	public void setEnabled(boolean ssl) {
		request.setRecording(ssl && StatisticsTree.requestNode.enabled);
		response.setRecording(ssl && StatisticsTree.responseNode.enabled);
	}

	public void clear() {
		// Empties the raw series and the running sums together, so both recorders restart from
		// zero.
		request.rawSeries.series.clear();
		request.clearSums();
		response.rawSeries.series.clear();
		response.clearSums();
	}

}
