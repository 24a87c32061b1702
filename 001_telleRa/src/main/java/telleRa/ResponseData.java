/*
 * Mutable holder with public fields; url, header and body start null, and time starts at zero.
 */
package telleRa;

public class ResponseData
{
    public String url = null;
    public long time = 0;
    public byte[] body;
    public byte[] header = null;
    public String name;
}
