package telleRa;

public class RequestResponsePanels {
    public Statistic request;
    public Statistic response;

    public RequestResponsePanels(boolean enabled) {
        request = new Statistic(enabled && RunStatisticsTree.requestNode.enabled);

        request.label = Resources.bundle.getString("request_s");

        response = new Statistic(enabled && RunStatisticsTree.responseNode.enabled);
        response.label = Resources.bundle.getString("response_s");
    }

    public void setEnabled(boolean enabled) {
        request.reset(enabled && RunStatisticsTree.requestNode.enabled);
        response.reset(enabled && RunStatisticsTree.responseNode.enabled);
    }

    public void clear() {
        request.rawSeries.series.clear();
        request.resetPeriod();
        response.rawSeries.series.clear();
        response.resetPeriod();
    }

}
