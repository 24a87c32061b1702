/*
 * Holds one sample of eight cumulative network counters. copyFrom keeps a previous sample, and the
 * delta methods subtract that earlier sample from this one. Each delta returns 0 when the
 * baseline's gating counter is zero, which treats an unset baseline as no data rather than
 * reporting the whole running total. The drop and error deltas are gated on the packet counts, not
 * on their own fields.
 */
package telleRa;

public class NetStats {
    public long receiveBytes = 0;//接受的总字节数
    public long sendBytes = 0; //传输的总字节数
    public long receivePackets = 0;//接收的数据包量
    public long sendPackets = 0;//传输的数据包量
    public long receiveDrop = 0;//接收丢弃的数量
    public long sendDrop = 0;//传输丢弃的数量
    public long receiveError = 0;//接收时累计出错
    public long sendError = 0;//传输时累计出错

    public NetStats() {
    }

    /**
     * All fields are primitives, so this is an independent value copy that later updates to
     * srcStats do not affect.
     */
    public void copyFrom(NetStats srcStats) {
        receiveBytes = srcStats.receiveBytes;
        sendBytes = srcStats.sendBytes;
        receivePackets = srcStats.receivePackets;
        sendPackets = srcStats.sendPackets;
        receiveDrop = srcStats.receiveDrop;
        sendDrop = srcStats.sendDrop;
        receiveError = srcStats.receiveError;
        sendError = srcStats.sendError;
    }
    //差值
    public long receiveBytesDelta(NetStats rhsStats) {
        // With a baseline of 3000 and a current value of 5000 the result is 2000. A baseline of 0,
        // such as a fresh object, gives 0.
        return (rhsStats.receiveBytes == 0) ? 0 : (this.receiveBytes - rhsStats.receiveBytes);
    }
    public long sendBytesDelta(NetStats rhsStats) {
        return (rhsStats.sendBytes == 0) ? 0 : (this.sendBytes - rhsStats.sendBytes);
    }
    public long receivePacketsDelta(NetStats rhsStats) {
        return (rhsStats.receivePackets == 0) ? 0 : (this.receivePackets - rhsStats.receivePackets);
    }
    public long sendPacketsDelta(NetStats rhsStats) {
        return (rhsStats.sendPackets == 0) ? 0 : (this.sendPackets - rhsStats.sendPackets);
    }
    public long receiveDropDelta(NetStats rhsStats) {
        // Gating on receivePackets lets a baseline with zero drops still produce a delta once
        // packets have been seen.
        return (rhsStats.receivePackets == 0) ? 0 : (this.receiveDrop - rhsStats.receiveDrop);
    }
    public long sendDropDelta(NetStats rhsStats) {
        // Gated on sendPackets for the same reason as the receive-side drop delta.
        return (rhsStats.sendPackets == 0) ? 0 : (this.sendDrop - rhsStats.sendDrop);
    }
    public long receiveErrorDelta(NetStats rhsStats) {
        return (rhsStats.receivePackets == 0) ? 0 : (this.receiveError - rhsStats.receiveError);
    }
    public long sendErrorDelta(NetStats rhsStats) {
        return (rhsStats.sendPackets == 0) ? 0 : (this.sendError - rhsStats.sendError);
    }

    @Override
    public String toString() {
        // Every field is followed by ", ", including the last.
        StringBuilder buf = new StringBuilder();
        buf.append("receiveBytes=").append(receiveBytes).append(", ");
        buf.append("sendBytes=").append(sendBytes).append(", ");
        buf.append("receivePackets=").append(receivePackets).append(", ");
        buf.append("sendPackets=").append(sendPackets).append(", ");

        buf.append("receiveDrop=").append(receiveDrop).append(", ");
        buf.append("sendDrop=").append(sendDrop).append(", ");
        buf.append("receiveError=").append(receiveError).append(", ");
        buf.append("sendError=").append(sendError).append(", ");
        return buf.toString();
    }
}
