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
        // A pane gets a true flag only when hasLimit is true and its entry's _$4 is set. Only
        // pane11 and pane10 also receive _$5().
        pane11=new StatsRecorder(hasLimit&&
                                     StatisticsTree.transactionTimeNode._$4);
        pane11._$5();
        pane10 = new StatsRecorder(hasLimit &&
                                       StatisticsTree.transStdNode._$4);
        pane10._$5();
        pane9 = new StatsRecorder(hasLimit && StatisticsTree.transactionSuccessNode._$4);
        pane8 = new StatsRecorder(hasLimit && StatisticsTree.transactionFailedNode._$4);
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
        pane11._$2(StatisticsTree.transactionTimeNode._$4);
        pane10._$2(StatisticsTree.transStdNode._$4);
        pane9._$2(StatisticsTree.transactionSuccessNode._$4);
        pane8._$2(StatisticsTree.transactionFailedNode._$4);
    }
    public void setActive(boolean flag)
    {
        // A pane is made active only when flag is true and its entry's _$4 is set.
        pane9._$3(flag && StatisticsTree.transactionSuccessNode._$4);
        pane8._$3(flag && StatisticsTree.transactionFailedNode._$4);
        pane11._$3(flag && StatisticsTree.transactionTimeNode._$4);
        pane10._$3(flag && StatisticsTree.transStdNode._$4);

    }
    public void clearAll()
    {
        // Each pane's list is emptied before its _$3() call.
        pane9.rawSeries.series.clear();
        pane9._$3();
        pane8.rawSeries.series.clear();
        pane8._$3();
        pane11.rawSeries.series.clear();
        pane11._$3();
        pane10.rawSeries.series.clear();
        pane10._$3();
    }
}
