/*
 * Pairs a fresh TaskConfig with a fresh RequestInfo on construction.
 */
package telleRa;

public class LogHolders
{
	public TaskConfig _first=null;
	public RequestInfo _second=null;

	public LogHolders()
	{
		_first=new TaskConfig();
		_second=new RequestInfo();
	}
}
