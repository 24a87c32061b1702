/*
 * Plain holder for a script header, input, output and body byte arrays, and a size.
 */
package telleRa;

public class RequestBuffer
{
	public ScriptStat header = null;
	public byte[] input, output;
	public byte[] body = null;
	public short size = 2048;
}
