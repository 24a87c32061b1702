package telleRa;

public class StatsUpdater {

  public void addCount(int count, long[] pattern, long lastByteTime) {
    // Update global stats
    synchronized(TransportStats.byteTotalLock) {
      TransportStats.byteTotal += count;
    }
  }
}
