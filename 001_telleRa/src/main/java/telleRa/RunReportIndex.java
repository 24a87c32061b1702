package telleRa;

/**
 * Build B's report index script (the tree of report pages in source/dTree.html): 005 TreeBuilder,
 * with the groups being build B's task nodes (SettingNode) instead of build A's TaskNode.
 */
public class RunReportIndex extends TreeBuilder {

	public RunReportIndex(String root) {
		super(root);
	}

	/** Adds a group (one task) as a child of the root node; its folders and charts follow it. */
	public void addGroup(SettingNode groupNode) {
		groupId += 100;
		script.append("d.add(");
		script.append(groupId);
		script.append(",0,'");
		script.append(groupNode.getUserObject());
		script.append("');");

		currentId = groupId;
	}
}
