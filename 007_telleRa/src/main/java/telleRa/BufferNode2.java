package telleRa;

// Linked node holding a byte array
public class BufferNode2 {
  public byte[] data;
  public BufferNode2 next;
}
