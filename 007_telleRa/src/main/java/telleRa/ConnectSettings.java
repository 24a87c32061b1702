package telleRa;

public class ConnectSettings extends IpPacket
{
	public int retryCount = 0;
	public int bindRetryLimit = 0;
	public int spareCount = 0;
	public ConnectSettings(int retries,int bindRetries)
	{
		retryCount = retries;
		bindRetryLimit = bindRetries;
	}
	public ConnectSettings()
	{

	}

}
