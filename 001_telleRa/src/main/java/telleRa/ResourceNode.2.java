package telleRa;

public class ResourceNode extends IIIIlIllllIlIIIl {

	public static final long serialVersionUID = -2410050781001113455L;

	public lllllllIllIlIIIl detail = null;

	public llllllIIllIlIIIl source;

	public ResourceNode(String url, llllllIIllIlIIIl source,
			String name) {
		super(url);
		this.source = source;
		// Only this constructor creates detail. Nodes made with the name-only constructor keep
		// detail null, so refresh() on them throws NullPointerException.
		if (this.source != null)
			_$6 = Integer.valueOf(source._$2);
		_$5 = name;

		detail = new lllllllIllIlIIIl(_$4
				&& IllllIllllllIIIl._$64 != 2);
		detail._$26 = url;

	}

	public ResourceNode(String name) {
		super(name);
	}

	public void refresh() {

		detail._$3(_$4
				&& IllllIllllllIIIl._$64 != 2);
	}

}
