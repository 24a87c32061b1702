package telleRa;

public class LogHolders
{
	public lIIIlIIIlllIIIIl _first=null;
	public IllllIIIlllIIIIl _second=null;

	public LogHolders()
	{
		_first=new lIIIlIIIlllIIIIl();
		_second=new IllllIIIlllIIIIl();
	}
}
