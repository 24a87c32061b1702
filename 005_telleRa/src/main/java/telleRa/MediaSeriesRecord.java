package telleRa;

public class MediaSeriesRecord {
  public long index;
  public int seconds;
  public String stream;
  public long startTime = 0;
  public int throughput = 0;
  public int packets = 0;
  public String lossPercent = "0";
  public int points = 0;
  double minX = 0, maxX = 0, minY = 0, maxY = 0;
  public long startOffset = 0, endOffset = Long.MAX_VALUE;
  public float mrValue = 0;
  public float[] xValues;
  public boolean[] valid;
  public float[] yValues;
  public int indexStep = -1;
  public boolean dirty = false;
  public boolean warned = false;
  public boolean lossFlag;

  public MediaSeriesRecord(int capacity, int seriesNumber) {
    xValues = new float[capacity];
    // yValues holds seriesNumber values per x point. For example, a capacity of 100 with 3 series
    // gives 300 entries.
    yValues = new float[capacity * seriesNumber];
    valid = new boolean[capacity];
  }
}
