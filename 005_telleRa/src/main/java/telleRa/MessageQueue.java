package telleRa;

/**
 * Linked list implementation of a queue. (First in, first out).
 */
public class MessageQueue {
	/**
	 * FIFO chain linked through each node's next. An empty queue has head null, and count is kept
	 * apart from the chain.
	 */
	public DataChunk head;
	public DataChunk tail;
	public int count = 0;

	public MessageQueue() {
		reset();
	}

	/**
	 * reset the queue. Clear all entries.
	 */
	public void reset() {
		head = null;
		tail = null;
		count = 0;
	}

	/**
	 * Checks for empty
	 * 
	 * @return boolean
	 */
	public boolean isEmpty() {
		synchronized (this) {
			return (head == null);
		}
	}

	/**
	 * Return the first object on the queue.
	 * 
	 * @return the head element
	 */
	public DataChunk peek() {
		synchronized (this) {
			return head;
		}
	}

	/**
	 * Append an element to the tail of the queue.
	 * 
	 * @param _virtual
	 */
	public void add(DataChunk _virtual) {
		try {
			synchronized (this) {
				this.count++;
				if (head == null) {
					head = _virtual;
					tail = _virtual;
				}

				else {
					// Link the new node first, then advance tail onto it.
					tail.next = _virtual;
					tail = tail.next;
				}

			}
		} catch (Exception e) {
			// Failures are logged with the version tag and not rethrown, so the caller is not told
			// that add failed.
			AnalysisLog.error(this.getVersion(), "", e);
		}
	}

	/**
	 * Append data to the tail of the queue.
	 */
	public void add(TaskNode iolistener, byte[] request) {
		DataChunk virtual_e = new DataChunk();
		virtual_e.owner = iolistener;
		virtual_e.data = request;
		virtual_e.next = null;
		this.add(virtual_e);
	}

	/**
	 * Remove the head of the queue.
	 */
	public void remove() {
		// The caller must check isEmpty first, since head null throws here. tail is left pointing
		// at the removed node, and the next add resets it because head is null.
		synchronized (this) {
			this.count--;
			head = head.next;
		}
	}

	/**
	 * Clear the queue.
	 */
	public void clear() {
		// Runs without the lock, so call it only when no other thread uses the queue.
		head = null;
		tail = null;
		count = 0;
	}

	/**
	 * getSize
	 * 
	 * @return int
	 */
	public synchronized int size() {
		return count;
	}

	/**
	 * Changes count without touching the chain, so size() may differ from the number of linked
	 * nodes.
	 */
	public synchronized void incrementCount() {
		count++;
	}

	public synchronized void decrementCount() {
		count--;
	}
	
	public String getVersion() {
		return "PET229";
	}
}
