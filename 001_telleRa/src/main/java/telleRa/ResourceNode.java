/*
 * Tree node that carries a resource id (-1 when built from a name only), a path, enabled and
 * selected flags, a level and a ThresholdInfo. clearSelected resets only this node's selected
 * flag.
 */
package telleRa;

import javax.swing.tree.DefaultMutableTreeNode;

public class ResourceNode extends DefaultMutableTreeNode
{
	public static final long serialVersionUID = -2410050781001113455L;
	public int id = -1;
	public String path = null;
	public boolean enabled = true;
	public ThresholdInfo info;
	public boolean selected = false;

	public int level=0;
	public ResourceNode(String name, int resourceID, String resourcePath)
	{
		super(name);
		this.id = resourceID;
		path = resourcePath;
	}
	public void clearSelected(boolean upToFrom)
	{
		selected = false;
	}
	public ResourceNode(String name)
	{
		super(name);
	}
}
