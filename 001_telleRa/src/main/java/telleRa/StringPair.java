/*
 * Mutable public key and value strings, both null until assigned.
 */
package telleRa;

public class StringPair
{
    public String key;
    public String value;
}
