package telleRa;

/**
 * 请求和响应内容
 */
public class RequestResponsePair {

	public StatsRecorder request;
	public StatsRecorder response;

	public RequestResponsePair(boolean ssl) {
		// Encryption is on only when ssl is true and the matching shared flag is set. Request and
		// response read separate flags.
		request = new StatsRecorder(ssl && StatisticsTree._$17._$4);
		request._$33 = Resources._$10.getString("request_s");
		response = new StatsRecorder(ssl && StatisticsTree._$16._$4);
		response._$33 = Resources._$10.getString("response_s");
	}

	public void setEnabled(boolean ssl) {
		request._$3(ssl && StatisticsTree._$17._$4);
		response._$3(ssl && StatisticsTree._$16._$4);
	}

	public void clear() {
		request._$19._$1.clear();
		request._$3();
		response._$19._$1.clear();
		response._$3();
	}

}
