/*
 * Holds two public component objects, each created fresh by the no-argument constructor.
 */
package telleRa;

public class ComponentHolder {

	public lllllIIIlllIIIIl firstPart;

	public IIlllIIIlllIIIIl secondPart;

	public ComponentHolder() {
		this.firstPart = new lllllIIIlllIIIIl();
		this.secondPart = new IIlllIIIlllIIIIl();
	}
}
