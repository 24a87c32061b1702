package telleRa;

import java.util.ArrayList;
import java.util.HashMap;

public class LogPanel extends IIlIIlIIIllIIIIl {

	public static final long serialVersionUID = -2410740781025212455L;
	public IIIllIIIIllIIIIl listHelper;
	public lIIllIIIIllIIIIl mouseHandler;
	public HashMap<Integer, IlIIllllllIlIIIl> renderers = null;

	public LogPanel(ArrayList<llIllIIIllIlIIIl> logItems, IlIIIIllIIlIlIIl config) {
		// The same mouse handler serves both the list helper and the panel's own mouse events.
		super(config._$1);
		mouseHandler = new lIIllIIIIllIIIIl(this, logItems, config);
		listHelper = new IIIllIIIIllIIIIl();
		listHelper._$1(mouseHandler);
		this.addMouseListener(mouseHandler);
	}

	public void reset() {
		this._$1(false);
		_$32 = null;
	}

}
