package telleRa;

public class ResponseChunk {
    public SessionNode owner;
    public byte[] data = null;
    public ResponseChunk next;
}
