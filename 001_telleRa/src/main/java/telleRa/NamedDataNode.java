package telleRa;

public class NamedDataNode {
	
	public NamedDataNode parent;
	
	public byte[] data = null;//模板数据
	
	public String name = null;//项名称
}
