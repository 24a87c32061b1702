package telleRa;

public class RequestResponsePanels {
    public Statistic request;
    public Statistic response;

    public RequestResponsePanels(boolean enabled) {
        request = new Statistic(enabled && StatisticsTree._$17._$4);

        request.label = Resources.bundle.getString("request_s");

        response = new Statistic(enabled && StatisticsTree._$16._$4);
        response.label = Resources.bundle.getString("response_s");
    }

    public void setEnabled(boolean enabled) {
        request._$3(enabled && StatisticsTree._$17._$4);
        response._$3(enabled && StatisticsTree._$16._$4);
    }

    public void clear() {
        request.rawSeries.series.clear();
        request._$2();
        response.rawSeries.series.clear();
        response._$2();
    }

}
