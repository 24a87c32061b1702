package telleRa;

public class DataChunk 
{
	public TaskNode owner;
	public byte[] data = null;
	/**
	 * Chunks link into a singly linked list, and a null next ends it.
	 */
	public DataChunk next; 
}
