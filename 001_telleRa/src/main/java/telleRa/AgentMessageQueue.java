package telleRa;

import java.util.LinkedList;

/**
 * Messages of the agent threads waiting for AgentIndexThread, first in first out. The agent
 * threads add while the index thread reads, so every access is synchronized.
 */
public class AgentMessageQueue {
	LinkedList<Payload> items = new LinkedList<Payload>();

	public synchronized void add(Payload message) {
		items.addLast(message);
	}

	/** The oldest message, left in the queue; null when the queue is empty. */
	public synchronized Payload peek() {
		return items.peekFirst();
	}

	public synchronized void poll() {
		items.pollFirst();
	}

	public synchronized void clear() {
		items.clear();
	}
}
