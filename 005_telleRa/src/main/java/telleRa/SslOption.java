/*
 * Holds a selected flag, false by default, and text, null by default.
 */
package telleRa;

public class SslOption
{
	public boolean selected=false;
	public String text=null;
}
