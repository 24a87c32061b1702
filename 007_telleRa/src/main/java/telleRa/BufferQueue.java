package telleRa;

/**
 * Captured blocks, oldest first. The reader takes the head with next() and drops it with
 * recycle() once done.
 */
public class BufferQueue
{
	BufferNode2 head = null;
	BufferNode2 tail = null;

	public synchronized void add(byte[] data)
	{
		BufferNode2 node = new BufferNode2();
		node.data = data;
		if (head == null)
			head = node;
		else
			tail.next = node;
		tail = node;
	}

	public synchronized boolean isEmpty()
	{
		return head == null;
	}

	public synchronized BufferNode2 next()
	{
		return head;
	}

	public synchronized void recycle()
	{
		if (head == null)
			return;
		head = head.next;
		if (head == null)
			tail = null;
	}
}
