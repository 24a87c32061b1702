package telleRa;

public class MediaSeriesRecord {
  public String label;
  public int maxValue, minValue;
  public long total = 0;
  public int count = 0;
  public String value = "0";
  public int index = 0;
  double minX = 0, maxX = 0, minY = 0, maxY = 0;
  public long firstTime = 0, lastTime = Long.MAX_VALUE;
  public float scale = 0;
  public float[] xValues;
  public boolean[] valid;
  public float[] yValues;
  public int size = 0;
  public int lastIndex = -1;
  public boolean dirty = false;
  public boolean loaded = false;
  public long startTime;

  public MediaSeriesRecord(int capacity, int seriesNumber) {
    xValues = new float[capacity];
    // yValues holds seriesNumber values per x point. For example, a capacity of 100 with 3 series
    // gives 300 entries.
    yValues = new float[capacity * seriesNumber];
    valid = new boolean[capacity];
  }
}
