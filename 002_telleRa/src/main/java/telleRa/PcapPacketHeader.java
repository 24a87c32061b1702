/*
 * Plain holder of two long timestamp fields and two int length fields.
 */
package telleRa;

public class PcapPacketHeader {
	public long timestampSeconds;
	public long timestampMicros;
	public int capturedLength;
	public int originalLength;
}
