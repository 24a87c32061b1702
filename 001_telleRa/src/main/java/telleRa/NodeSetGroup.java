package telleRa;

public class NodeSetGroup {
	public lllllllIllIlIIIl first, second;
	public lllllllIllIlIIIl third, fourth;
	
	/**
	 * Only third and fourth get _$4() right after construction. Each member uses interlace only
	 * when its matching flag is also set.
	 */
	public NodeSetGroup(boolean interlace) {
		third = new lllllllIllIlIIIl(interlace && lIIIlIllllIlIIIl._$11._$4);
		third._$4();
		fourth = new lllllllIllIlIIIl(interlace && lIIIlIllllIlIIIl._$10._$4);
		fourth._$4();
		first = new lllllllIllIlIIIl(interlace && lIIIlIllllIlIIIl._$9._$4);
		second = new lllllllIllIlIIIl(interlace && lIIIlIllllIlIIIl._$8._$4);
	}
	
	public void setLabel(String label) {
		third._$26 = label;
		fourth._$26 = label;
		first._$26 = label;
		second._$26 = label;
	}
	
	public void refresh() {
		third._$2(lIIIlIllllIlIIIl._$11._$4);
		fourth._$2(lIIIlIllllIlIIIl._$10._$4);
		first._$2(lIIIlIllllIlIIIl._$9._$4);
		second._$2(lIIIlIllllIlIIIl._$8._$4);
	}
	
	/**
	 * Each member is enabled only when b and its own flag are both true.
	 */
	public void setEnabled(boolean b) {
		first._$3(b && lIIIlIllllIlIIIl._$9._$4);
		second._$3(b && lIIIlIllllIlIIIl._$8._$4);
		third._$3(b && lIIIlIllllIlIIIl._$11._$4);
		fourth._$3(b && lIIIlIllllIlIIIl._$10._$4);
	}
	
	public void clear() {
		first._$15._$1.clear();
		first._$2();
		second._$15._$1.clear();
		second._$2();
		third._$15._$1.clear();
		third._$2();
		fourth._$15._$1.clear();
		fourth._$2();
	}
}
