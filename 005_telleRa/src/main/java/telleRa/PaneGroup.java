package telleRa;

/**
 * Holds four StatsRecorder panes and applies each call to all of them. Each pane is tied to the
 * StatisticsTree entry with the same number.
 */
public class PaneGroup
{
    public StatsRecorder pane9;
    public StatsRecorder pane8;
    public StatsRecorder pane11,pane10;

    public PaneGroup(boolean hasLimit)
    {
        // A pane gets a true flag only when hasLimit is true and its entry's enabled flag is set. Only
        // pane11 and pane10 also receive enableMillis().
        pane11=new StatsRecorder(hasLimit&&
                                     StatisticsTree.transactionTimeNode.enabled);
        pane11.enableMillis();
        pane10 = new StatsRecorder(hasLimit &&
                                       StatisticsTree.transStdNode.enabled);
        pane10.enableMillis();
        pane9 = new StatsRecorder(hasLimit && StatisticsTree.transactionSuccessNode.enabled);
        pane8 = new StatsRecorder(hasLimit && StatisticsTree.transactionFailedNode.enabled);
    }
    public void setLabel(String label)
    {
        pane11.name = label;
        pane10.name=label;
        pane9.name = label;
        pane8.name = label;

    }
    public void refresh()
    {
        pane11.reset(StatisticsTree.transactionTimeNode.enabled);
        pane10.reset(StatisticsTree.transStdNode.enabled);
        pane9.reset(StatisticsTree.transactionSuccessNode.enabled);
        pane8.reset(StatisticsTree.transactionFailedNode.enabled);
    }
    public void setActive(boolean flag)
    {
        // A pane is made active only when flag is true and its entry's enabled flag is set.
        pane9.setRecording(flag && StatisticsTree.transactionSuccessNode.enabled);
        pane8.setRecording(flag && StatisticsTree.transactionFailedNode.enabled);
        pane11.setRecording(flag && StatisticsTree.transactionTimeNode.enabled);
        pane10.setRecording(flag && StatisticsTree.transStdNode.enabled);

    }
    public void clearAll()
    {
        // Each pane's list is emptied before its clearSums() call.
        pane9.rawSeries.series.clear();
        pane9.clearSums();
        pane8.rawSeries.series.clear();
        pane8.clearSums();
        pane11.rawSeries.series.clear();
        pane11.clearSums();
        pane10.rawSeries.series.clear();
        pane10.clearSums();
    }
}
