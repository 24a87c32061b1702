/*
 * Holds a long parsed from text; bad input throws NumberFormatException.
 */
package telleRa;

public class ParsedLong
{
  public long value;

  public ParsedLong(String text)
  {
    this.value = Long.valueOf(text).longValue();
  }
}
