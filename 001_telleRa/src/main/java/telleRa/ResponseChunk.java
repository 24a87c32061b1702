/*
 * Holds a byte array owned by a SettingNode, linked through next.
 */
package telleRa;

public class ResponseChunk {
    public SettingNode owner;
    public byte[] data = null;
    public ResponseChunk next;
}
