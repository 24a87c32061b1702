/*
 * Holds one reading of eight cumulative network counters: bytes, packets, drops and errors, for
 * receiving and sending. copyFrom keeps a reading to serve as the earlier baseline. Each Diff
 * method subtracts a baseline c from this reading, and returns 0 when c's guard counter is 0,
 * meaning no earlier reading.
 */
package telleRa;

public class NetworkCounters {
	public long receiveBytes = 0;
	public long sendBytes = 0;
	public long receivePackets = 0;
	public long sendPackets = 0;
	public long receiveDrop = 0;
	public long sendDrop = 0;
	public long receiveError = 0;
	public long sendError = 0;
	
	public void copyFrom(NetworkCounters c) {
		receiveBytes = c.receiveBytes;
		sendBytes = c.sendBytes;
		receivePackets = c.receivePackets;
		sendPackets = c.sendPackets;
		receiveDrop = c.receiveDrop;
		sendDrop = c.sendDrop;
		receiveError = c.receiveError;
		sendError = c.sendError;
	}
	
	/**
	 * Example: a baseline of 1000 and a current value of 1500 give 500. A baseline of 0 gives 0
	 * whatever the current value. A current value lower than the baseline gives a negative result.
	 */
	public long receiveBytesDiff(NetworkCounters c) {
		if (c.receiveBytes == 0) {
			return 0;
		}
		return receiveBytes - c.receiveBytes;
	}
	public long sendBytesDiff(NetworkCounters c) {
		if (c.sendBytes == 0) {
			return 0;
		}
		return sendBytes - c.sendBytes;
	}
	public long receivePacketsDiff(NetworkCounters c) {
		if (c.receivePackets == 0) {
			return 0;
		}
		return receivePackets - c.receivePackets;
	}
	public long sendPacketsDiff(NetworkCounters c) {
		if (c.sendPackets == 0) {
			return 0;
		}
		return sendPackets - c.sendPackets;
	}
	public long receiveDropDiff(NetworkCounters c) {
		// Drop and error diffs are guarded by the packet count of the same direction, not by their
		// own field.
		if (c.receivePackets == 0) {
			return 0;
		}
		return receiveDrop - c.receiveDrop;
	}
	public long sendDropDiff(NetworkCounters c) {
		if (c.sendPackets == 0) {
			return 0;
		}
		return sendDrop - c.sendDrop;
	}
	public long receiveErrorDiff(NetworkCounters c) {
		if (c.receivePackets == 0) {
			return 0;
		}
		return receiveError - c.receiveError;
	}
	public long sendErrorDiff(NetworkCounters c) {
		if (c.sendPackets == 0) {
			return 0;
		}
		return sendError - c.sendError;
	}
	
	@Override
	public String toString() {
		// Every field, including the last, is followed by ", ".
		StringBuilder sb = new StringBuilder();
		sb.append("receiveBytes=").append(receiveBytes).append(", ");
		sb.append("sendBytes=").append(sendBytes).append(", ");
		sb.append("receivePackets=").append(receivePackets).append(", ");
		sb.append("sendPackets=").append(sendPackets).append(", ");
		sb.append("receiveDrop=").append(receiveDrop).append(", ");
		sb.append("sendDrop=").append(sendDrop).append(", ");
		sb.append("receiveError=").append(receiveError).append(", ");
		sb.append("sendError=").append(sendError).append(", ");
		return sb.toString();
	}
}
