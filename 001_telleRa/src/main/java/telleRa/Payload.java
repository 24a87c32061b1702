/*
 * Mutable holder for a name, raw bytes and byte chunks, all starting null.
 */
package telleRa;

public class Payload {
    public String name = null;
    public byte[] data = null;
    public byte[][] chunks = (byte[][]) null;
}
