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
		success = new Statistic(isEnable && StatisticsTree._$2._$4);
		success._$26 = ResourceLoader._$8.getString("sslSuccess_s");
		
		failed = new Statistic(isEnable && StatisticsTree._$1._$4);
		failed._$26 = ResourceLoader._$8.getString("sslFailed_s");
	}

	public void updateEnabled(boolean isEnable)
	{
		success._$3(isEnable && StatisticsTree._$2._$4);
		failed._$3(isEnable && StatisticsTree._$1._$4);
	}
	
	/**
	 * Clears both collected lists before calling _$2 on each.
	 */
	public void reset()
	{
		success._$15._$1.clear();
		success._$2();
		
		failed._$15._$1.clear();
		failed._$2();
	}
}
