package telleRa;

public class MonitorResourceNode extends ResourceNode {

	public static final long serialVersionUID = -2410050781001113455L;

	public Statistic detail = null;

	public MonitorTarget source;

	public MonitorResourceNode(String url, MonitorTarget source,
			String name) {
		super(url);
		this.source = source;
		// Only this constructor creates detail. Nodes made with the name-only constructor keep
		// detail null, so refresh() on them throws NullPointerException.
		if (this.source != null)
			id = Integer.valueOf(source.hostName);
		path = name;

		detail = new Statistic(enabled
				&& ControlToolBar.statisticsLevel != 2);
		detail.label = url;

	}

	public MonitorResourceNode(String name) {
		super(name);
	}

	public void refresh() {

		detail.reset(enabled
				&& ControlToolBar.statisticsLevel != 2);
	}

}
