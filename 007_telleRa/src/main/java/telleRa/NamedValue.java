package telleRa;

public class NamedValue
{
	public String text = null;
	public int code = 0;

}
