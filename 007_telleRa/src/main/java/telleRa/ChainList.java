package telleRa;

// Basically a linked list
public class ChainList {

  public ListNode head;
  public ListNode tail;
  public  int      count = 0;

  ////////////////////////////////////////////////////////////////////
  // Constructor
  ////////////////////////////////////////////////////////////////////

  public ChainList() {
    reset();
  }

  // Initialise
  public void reset() {
    head = null;
    tail = null;
    count = 0;
  }

  // Is the list empty?
  public boolean isEmpty() {
    synchronized(this) {
      return (head == null);
    }
  } // method 'isEmpty'

  ////////////////////////////////////////////////////////////////////
  // Accessors
  ////////////////////////////////////////////////////////////////////

  public ListNode getHead() {
    synchronized(this) {
      return (head);
    }
  } // method 'getHead'

  ////////////////////////////////////////////////////////////////////
  // Utilities
  ////////////////////////////////////////////////////////////////////

  public void add(ListNode lnode) {
    try {
      synchronized(this) {
        // Insert at the tail of the list
        if (head == null) {
          head = lnode;
          tail = lnode;
        } else {
          tail.next = lnode;
          tail = tail.next;
        }
      }
    } catch(Exception e) {
    } // try/catch
  }

  public void addPayload(Object o) {
    ListNode lnode = new ListNode();
    lnode.value = o;
    lnode.next = null;
    add(lnode);
  }

  // Drop the first node
  public void removeHead() {
    synchronized(this) {
      head = head.next;
    }
  } // method 'removeHead'

  public void clear() {
    head = null;
    tail = null;
    count = 0;
  }

  ////////////////////////////////////////////////////////////////////
  // Count
  ////////////////////////////////////////////////////////////////////

  public synchronized int getCount() {
    return (count);
  }

  public synchronized void resetCount() {
    count = 0;
  }

  public synchronized void increment() {
    ++count;
  }

  public synchronized void decrement() {
    --count;
  }
} // end of class 'ChainList'
