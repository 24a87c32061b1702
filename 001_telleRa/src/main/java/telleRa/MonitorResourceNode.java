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
			_$6 = Integer.valueOf(source._$2);
		_$5 = name;

		detail = new Statistic(_$4
				&& IllllIllllllIIIl._$64 != 2);
		detail._$26 = url;

	}

	public MonitorResourceNode(String name) {
		super(name);
	}

	public void refresh() {

		detail._$3(_$4
				&& IllllIllllllIIIl._$64 != 2);
	}

}
