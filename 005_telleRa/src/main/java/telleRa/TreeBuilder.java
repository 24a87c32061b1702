/*
 * Accumulates JavaScript d.add(id, parent, label[, link]) calls that build a tree, then wraps them
 * into an HTML page. The constructor adds root node 0. addDetail hangs nodes directly under the
 * root, addGroup starts a group under the root, addFolder adds a folder to the current group, and
 * addChart adds a chart to the last folder, so calls must follow that nesting order. write copies
 * a template page and appends the script.
 */
package telleRa;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 网址树的脚本生成器
 */
public class TreeBuilder {

	StringBuilder script = new StringBuilder(512);
	/**
	 * Starts at -99 so the first group gets id 1 and the second 101; ids stay distinct only while
	 * a group holds at most 99 folders and charts.
	 */
	int groupId = -99;
	int parentId = 2;
	int currentId = 1;
	String rootDir = null;
	
	public TreeBuilder(String root){
		this.rootDir = root;
		// Root node 0 has parent -1, and its link loads the summary page.
		script.append("d.add(0,-1,'").append(Resources.bundle.getString("runSummary")).
			append("',\"javascript:loadChart('../source/summary.html');\");");
	}

	public void addDetail(String name, String file, int id){
		script.append("d.add(" + id + ",0,'")
			.append(Resources.bundle.getString("webDetail") + ":" + name)
			.append("',\"javascript:loadChart('../source/detail-"+ file +".html');\");");
	}

	/** 添加一个节点组 */
	public void addGroup(TaskNode groupNode) {
		groupId += 100;
		script.append("d.add(");
		script.append(groupId);
		script.append(",0,'");
		script.append(groupNode.getUserObject());
		script.append("');");

		// Folders and charts in this group are numbered from groupId+1 onward.
		currentId = groupId;
	}

	/** 添加一个目录 */
	public void addFolder(ResourceNode folderNode) {
		currentId++;
		script.append("d.add(");
		script.append(currentId);
		script.append(",");
		script.append(groupId);
		script.append(",'");
		script.append(folderNode.getUserObject());
		script.append("');");

		// Later charts attach to this folder until the next addFolder call.
		parentId = currentId;
	}

	/** 添加一个图表节点 */
	public void addChart(String name, int id) {
		currentId++;
		script.append("d.add(");
		script.append(currentId);
		script.append(",");
		// Before any addFolder call, parentId is still its initial 2.
		script.append(parentId);//父节点ID
		script.append(",'");
		script.append(name);
		script.append("',\"javascript:loadChart('../chart/");
		script.append(id);//图表文件编号
		script.append(".html');\");");
	}

	/** 输出网址树到文件 */
	public void write() throws Exception {
		// Reads the template dTree0.html and writes dTree.html next to it, both under
		// rootDir/source.
		FileInputStream in = new FileInputStream(rootDir + "/source/dTree0.html");
		FileOutputStream out = new FileOutputStream(rootDir + "/source/dTree.html");
		out.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\"><HTML><HEAD>".getBytes());
		out.write("<meta content=\"text/html; charset=".getBytes());
		// Declares the JVM default encoding as the charset, which matches the argument-less
		// getBytes used for every write here.
		out.write(System.getProperty("file.encoding").getBytes());
		out.write("\" http-equiv=\"Content-Type\">".getBytes());
		//先写网址树原始内容
		int c;
		byte[] bytes = new byte[2048];
		// Copies the template in 2048-byte chunks, writing only the c bytes each read returned.
		while ((c = in.read(bytes)) != -1) {
			out.write(bytes, 0, c);
		}
		//再写节点创建脚本
		out.write(script.toString().getBytes());

		//最后写打开所有子节点的脚本和结尾标记
		out.write("document.write(d);d.openAll();\r\n--></SCRIPT></DIV></DIV></BODY></HTML>".getBytes());
		out.flush();
		out.close();
		in.close();
	}

}
