package telleRa;

public class ItemNode extends ResourceNode 
{
	public static final long serialVersionUID = -2410050781001113455L;
	public StatsRecorder node = null;
	public MonitorTarget parentItem;
	
	public ItemNode(String title,MonitorTarget owner,String fileName)
	{
		super(title);
		parentItem = owner;
		// With a null owner, _$6 keeps whatever value the superclass gave it.
		if (owner!=null)
			_$6 = Integer.valueOf(owner._$2);
		_$5 = fileName;

		node = new StatsRecorder(this._$4 && ControllerToolBar._$56!=2) ;
		node.name = title;
	}
	
	/**
	 * This constructor leaves node null, so refresh() would throw on items built with it.
	 */
	public ItemNode(String title) {super(title);}
	
	public void refresh()
	{
		node._$3(this._$4 && ControllerToolBar._$56!=2);
	}
}
