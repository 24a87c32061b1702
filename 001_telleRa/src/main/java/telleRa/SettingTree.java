package telleRa;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

public class SettingTree extends JTree{
	
	public static final long serialVersionUID = -2410340781120112555L;
	public String rootName = "Total Task";
	public DefaultTreeModel treeModel;
	public SettingNode root = null;

	public SettingTree() {
		// The root is hidden, so its children appear as top-level rows; the handles let them
		// expand.
		setRootVisible(false); //设置根节点是否可见。
		setShowsRootHandles(true); //设置是否显示根节点的展开手柄
		super.setRowHeight(20);//设置树的行高
		root = new SettingNode(rootName);
		root.editable = true;
		
		// This cast relies on JTree's default model being a DefaultTreeModel.
		treeModel = (DefaultTreeModel)getModel();
		treeModel.setRoot(root);
	}
}
