package telleRa;

/**
 * FIFO queue of wrappers linked through next. Here head null means empty, whatever size says.
 */
public class DataQueue {		
	public ResponseChunk head;
	public ResponseChunk tail;

	public int size=0;
	
	public DataQueue() {
		reset();
	}
	
	public void reset() {
		head = null;
		tail = null;
		size = 0;
	}
	
	public boolean isEmpty() {
		synchronized(this) {
			return head == null;
		}
	}
	
	public ResponseChunk peek() {
		synchronized(this) {
			return head;
		}
	}
	
	public void add(ResponseChunk wrapper) {
		try {
			synchronized(this) {				
				size++;
				
				if (head == null) {
					head = wrapper;				
					tail = wrapper;				
				} else {
					// A stale tail left by poll is harmless, because add checks head, not tail.
					tail.next = wrapper;				
					tail = tail.next;				
				}			
			}
		} catch(Exception e) {
			AnalysisLog.error(getTag(), "", e);
		}		
	}
	
	public void add(SettingNode targetNode, byte[] stuff) {
		ResponseChunk wrapper=new ResponseChunk();

		wrapper.owner = targetNode;
		wrapper.data=stuff;
		wrapper.next = null;

		add(wrapper);			
	}
	
	/**
	 * The caller must check isEmpty first, because head is dereferenced.
	 */
	public void poll() {
		synchronized(this) {
			size--;
			head=head.next;			
		}
	}
	
	public void clear() {		
		head=null;
		tail=null;
		size=0;
	}
	
	public synchronized int count() {
		return size;
	}
	
	/**
	 * These change size without touching the list, so size can differ from the number of linked
	 * wrappers.
	 */
	public synchronized void incrementCount() {
		size++;
	}	
	
	public synchronized void decrementCount() {
		size--;
	}

	public String getTag(){
		return "PET267";
	}
}
