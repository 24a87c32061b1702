package telleRa;

/**
 * Each check is enabled only when requested and SslConfig marks that kind supported.
 */
public class SslCheckPair
{
	public SslCheck success;
	public SslCheck failed;
	
	public SslCheckPair(boolean enable)
	{
		success=new SslCheck(enable&&SslConfig.sslSuccess.supported);
		success.label=Messages.bundle.getString("sslSuccess_s");

		failed=new SslCheck(enable&&SslConfig.sslFailed.supported);
		failed.label=Messages.bundle.getString("sslFailed_s");
	}
	
	public void setEnabled(boolean enable)
	{
		success.setEnabled(enable&&SslConfig.sslSuccess.supported);
		failed.setEnabled(enable&&SslConfig.sslFailed.supported);
	}
	
	/**
	 * History is cleared before refresh so the display shows the empty state.
	 */
	public void reset()
	{
		success.history.items.clear();
		success.refresh();
		failed.history.items.clear();
		failed.refresh();
	}
}
