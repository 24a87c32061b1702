package telleRa;

// Node of a ChainList
public class ListNode {
  public Object value;
  public ListNode next;
}
