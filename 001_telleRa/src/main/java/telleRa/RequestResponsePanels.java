package telleRa;

public class RequestResponsePanels {
    public Statistic request;
    public Statistic response;

    public RequestResponsePanels(boolean enabled) {
        request = new Statistic(enabled && StatisticsTree._$17._$4);

        request._$26 = ResourceLoader._$8.getString("request_s");

        response = new Statistic(enabled && StatisticsTree._$16._$4);
        response._$26 = ResourceLoader._$8.getString("response_s");
    }

    public void setEnabled(boolean enabled) {
        request._$3(enabled && StatisticsTree._$17._$4);
        response._$3(enabled && StatisticsTree._$16._$4);
    }

    public void clear() {
        request._$15._$1.clear();
        request._$2();
        response._$15._$1.clear();
        response._$2();
    }

}
