package telleRa;

public class CodedText
{
	public String text = null;
	public int code = 0;

}
