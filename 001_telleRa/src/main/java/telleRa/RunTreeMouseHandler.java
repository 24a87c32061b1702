package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Handles clicks, drag-and-drop, selection and popup menu actions for the tree. Throughout, a node
 * whose data is null is treated as a group; any other node is a host.
 */
public class RunTreeMouseHandler implements MouseListener, ActionListener, TreeSelectionListener, MouseMotionListener
{
	RunTaskTree tree;
	TaskPropertyPanel infoPanel;
	
	ArrayList<SettingNode> cutNodes = null; 
	
	public boolean dragging = false;
	public boolean nodeMoved = false;
	public TreePath dragPaths[] = new TreePath[2];
	SettingNode dragNode; 
	public JLabel dragLabel = new JLabel(Resources.copyIcon);
	boolean foundTarget = false;
	
	String newName = null;
	AgentLink pendingItem = null; 

	public RunTreeMouseHandler(RunTaskTree tr) 
	{
		tree = tr;
		infoPanel = LicenseChecker.currentShell.propertiesPanel;
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
	 */
	@Override
	public void valueChanged(TreeSelectionEvent arg0) 
	{
		if (tree.getSelectionCount() != 1) 
			return;
		
		SettingNode node = (SettingNode)tree.getLastSelectedPathComponent();
		updateDetails(node);
	}

	void updateDetails(final SettingNode node) 
	{
		SwingUtilities.invokeLater(
	        new Runnable() 
	        {
				public void run() 
				{
					if (tree.root.getChildCount() == 0) 
						RunTaskTree.current = null;
					else
					{
						RunTaskTree.current = node;
						if (!infoPanel.isVisible())
							infoPanel.setVisible(true);
						// just a group
						if (node.data == null)
						{
							infoPanel.modelCheck.setEnabled(true);
	
							if (infoPanel.agentPanel.isVisible())
								infoPanel.agentPanel.setVisible(false);
							
							infoPanel.refresh();			
		
							// update panel to show selected node details
							infoPanel.scriptButton.setEnabled(true);
							infoPanel.modelButton.setEnabled(true);
						
							infoPanel.scriptField.setText(node.info.filePath);
							
							if (node.info.currentName != null)
							{
								infoPanel.nameLabel.setText(node.info.currentName);
							}
							
							infoPanel.infoLabel.setText(node.info.buildStatsHtml());
							infoPanel.infoLabel.setVisible(true);
						}
						// actual host
						else
						{
							infoPanel.modelCheck.setEnabled(false);
	
							if (!LicenseChecker.debugMode)
							{
								if (!infoPanel.agentPanel.isVisible())
									infoPanel.agentPanel.setVisible(true);
							}
							
							if (ControlToolBar.sourceIpMode > 0)
							{
								if (ControlToolBar.sourceIpMode == 2)
								{
									infoPanel.interfacePanel.setVisible(true);
									infoPanel.loadInterfaces(node.data, true, infoPanel.interfaceCombo, infoPanel, false);
								}
								else
									infoPanel.interfacePanel.setVisible(false);
								
								infoPanel.ipRangePanel.setVisible(true);
								infoPanel.ipRangePanel.setRanges(node.data.entries);
							}
							else
							{
								infoPanel.interfacePanel.setVisible(false);
								infoPanel.ipRangePanel.setVisible(false);
							}
							infoPanel.refresh();						
							
							// update panel to show selected node details
							infoPanel.scriptButton.setEnabled(false);
							infoPanel.modelButton.setEnabled(false);
	
							SettingNode pNode = (SettingNode) node.getParent();
							if (pNode != null)
								infoPanel.scriptField.setText(pNode.info.filePath);
							
							infoPanel.infoLabel.setText("");
							infoPanel.infoLabel.setVisible(false);
						}
					}
				}
	        });
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent arg0) 
	{
		if (arg0.getClickCount() == 2)
			expandOrOpen(false);
		else if (arg0.getButton() == MouseEvent.BUTTON3)
			showPopup(arg0);
		
		return;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent arg0) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent arg0) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent arg0) 
	{
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent arg0)
	{
		if (arg0.getButton() == MouseEvent.BUTTON3)
			showPopup(arg0);
		else
		{
			// dragPaths[1] is non-null only when updateDrag accepted the hovered node as a target.
			// Otherwise a release just ends the drag.
			if (dragging && dragPaths[1] != null)
			{
				SettingNode dst = (SettingNode)dragPaths[1].getLastPathComponent();
				// don't drop on self or on own parent
				if (dragNode == dst || dragNode.getParent() == dst)
				{
					dragging = false;
					tree.repaint();
					return;
				}

				// The node is taken out of its parent before reinsertion. insertNodeInto on a node
				// that still has a parent would leave the model inconsistent.
				nodeMoved = true;
				
				tree.model.removeNodeFromParent(dragNode);

				// drop on group node
				if (dst.data == null)
				{
					tree.model.insertNodeInto(dragNode, dst, dst.getChildCount());
					tree.setSelectionPath(dragPaths[1].pathByAddingChild(dragNode));
				}
				// drop on viewable node, insert after 
				else
					addNode(1, dragNode);
				
				LicenseChecker.currentShell.markChanged(false);
			}
			else if (dragging)
				tree.repaint();
			
			dragging = false;
		}
	}

	public void updateDrag(MouseEvent e)
	{
		if (dragging)
		{
			LicenseChecker.currentShell.paintOverlay(dragLabel, e.getX(), e.getY());
			// getPathForLocation returns null outside any row, which also clears an earlier
			// target.
			dragPaths[1] = tree.getPathForLocation(e.getX(), e.getY());
			// will be null if outside tree
			if (dragPaths[1] != null)
			{
				if (canDropOnTarget())
					tree.setSelectionPaths(dragPaths);
				// can't drop here
				else dragPaths[1] = null;					
			}
		}
	}
	
	/**
	 * Rejects targets inside the dragged node's subtree. The dragged node itself and its current
	 * parent are not rejected here; mouseReleased ignores those drops instead.
	 */
	public boolean canDropOnTarget()
	{
		SettingNode target = (SettingNode)dragPaths[1].getLastPathComponent();
		
		// groups stay at the top level and are never dropped into another group
		if (dragNode.data == null)
			return false;
		
		// can't drop into own subtree
		foundTarget = false;
		findInSubtree(dragNode, target);
		if (foundTarget)
			return false;
		
		return true;
	}
	
	/**
	 * Depth-first search that sets foundTarget. It stops descending and iterating once the target
	 * is found. The start node itself is never compared.
	 */
	public void findInSubtree(SettingNode startNode, SettingNode targNode)
	{
		if (startNode.getChildCount() > 0 && !foundTarget)
		{
			Enumeration nodeList = startNode.children();
			while(nodeList.hasMoreElements() && !foundTarget)
			{
				SettingNode nextNode = (SettingNode)nodeList.nextElement();
				if (nextNode == targNode)
				{
					foundTarget = true;
					break;
				}
				
				findInSubtree(nextNode, targNode);
			}			
		}
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseDragged(MouseEvent arg0) 
	{
		if (LicenseChecker.debugMode)
			return;
		
		if (dragging)
			updateDrag(arg0);
		else
		{
			// A drag starts only from exactly one selected node. It is refused entirely while
			// LicenseChecker.debugMode is set.
			if (!hasSingleSelection())
				return;
			
			dragging = true;
			dragPaths[0] = tree.getSelectionPath();
			dragNode = (SettingNode)tree.getLastSelectedPathComponent();
			updateDrag(arg0);
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseMoved(MouseEvent arg0) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent arg0) 
	{
		if (arg0.getSource() == tree.helper.newTaskItem)
		{
			// only supported by the professional edition
			if (RunRecentFiles.licenseState() > 0)
			{
				JOptionPane.showMessageDialog(LicenseChecker.currentShell, "\u4e13\u4e1a\u7248\u624d\u53ef\u652f\u6301");
				return;
			}
			newNode();
		}
		else if (arg0.getSource() == tree.helper.itsAgentItem)
			expandOrOpen(true);
		else if (arg0.getSource() == tree.helper.renameItem)
			renameNode();
		else if (arg0.getSource() == tree.helper.toAgentsItem)
			editGroup();		
		else if (arg0.getSource() == tree.helper.cutItem)
			cutSelected();
		else if (arg0.getSource() == tree.helper.pasteItem)
			pasteCut();
		else if (arg0.getSource() == tree.helper.deleteItem)
			deleteSelected();
		else if (arg0.getSource() == tree.helper.sameAsItem)
			copyToNamed();
		else if (arg0.getSource() == tree.helper.connectItem)
		{
			// refreshEnabled must be set before the expand starts, because the work below is queued rather
			// than done inline.
			LicenseChecker.refreshEnabled = true;
			expandSelected();
		}
		else if (arg0.getSource() == tree.helper.disconnectItem)
		{
			LicenseChecker.refreshEnabled = true;
			refreshSelected();
		}
		else if (arg0.getSource() == tree.helper.updateStateItem)
			refreshAll();
		else if (arg0.getSource() == tree.helper.startAgentItem)
			openSelected();
		else if (arg0.getSource() == tree.helper.refreshItem) 
			tree.updateUI();
	}

	/* group edit */
	public void addNode(final int mode, final SettingNode pastNode)
	{
		SwingUtilities.invokeLater(
				new Runnable() 
				{
					public void run() 
					{
						synchronized(this)
						{
							// actually adding a completely new node
							if (mode == 0)
							{
								SettingNode pNode = new SettingNode(newName);
								tree.model.insertNodeInto(pNode, tree.root, tree.root.getChildCount());
								// Selecting the new node makes valueChanged refresh the details
								// panel.
								tree.setSelectionPath(new TreePath(tree.root).pathByAddingChild(pNode));
								return;
							}
							SettingNode selectedNode = (SettingNode) tree.getLastSelectedPathComponent();
							SettingNode pNode = null;
							int insertIndex = 0;
							// adding child node from here
							if (mode == 2)
							{
								pNode = selectedNode;
								if (pNode == null)
									pNode = tree.root;
								insertIndex = pNode.getChildCount();
							}
							else if (mode == 1)
							{
								pNode = (SettingNode)selectedNode.getParent();
								insertIndex = pNode.getIndex(selectedNode) + 1;
							}
							
							tree.model.insertNodeInto(pastNode, pNode, insertIndex);
							// ensure added child is displayed
							if (mode == 2)
							{
								tree.expandPath(tree.getSelectionPath());
								tree.setSelectionPath(tree.getSelectionPath().pathByAddingChild(pastNode));
							}
							else
								tree.setSelectionPath(tree.getSelectionPath().getParentPath().pathByAddingChild(pastNode));
						}
					}
				});		
	}
	
	public boolean hasSingleSelection()
	{
		int selCnt = tree.getSelectionCount();
		if (selCnt > 1)
			return false;
		else if (selCnt == 0)
			return false;
		else
			return true;
	}
	
	/**
	 * The menu is shown first and its items are enabled or disabled afterwards. When the click is
	 * on empty space or the tree has no groups, only newTaskItem is enabled.
	 */
	public void showPopup(MouseEvent e) 
	{
		if (LicenseChecker.debugMode)
			return;
		
		nodeMoved = false;
		TreePath clickPath = tree.getPathForLocation(e.getX(), e.getY());
        if (clickPath == null || tree.root.getChildCount() == 0)
        {
		    tree.helper.popupMenu.show(tree, e.getX(), e.getY());
			
			tree.helper.newTaskItem.setEnabled(true);
		    tree.helper.itsAgentItem.setEnabled(false);
		    tree.helper.renameItem.setEnabled(false);
		    tree.helper.toAgentsItem.setEnabled(false);
		    tree.helper.cutItem.setEnabled(false);
		    tree.helper.pasteItem.setEnabled(false);
		    tree.helper.deleteItem.setEnabled(false);
		    tree.helper.connectItem.setEnabled(false);
		    tree.helper.disconnectItem.setEnabled(false);
		    tree.helper.startAgentItem.setEnabled(false);
        }
        else
        {
		    tree.helper.popupMenu.show(tree, e.getX(), e.getY());

        	int selCnt = tree.getSelectionCount();
        	// With zero or one node selected, the right-clicked row replaces the selection. With
        	// several selected, the selection is kept, so the menu acts on all of them.
        	if (selCnt <= 1)
        	{
        		tree.setSelectionPath(clickPath);
        		RunTaskTree.current = (SettingNode) clickPath.getLastPathComponent();
        		selCnt = 1;
        	}
        	
        	if (selCnt != 1)
        	{
        		tree.helper.newTaskItem.setEnabled(true);
        		tree.helper.itsAgentItem.setEnabled(false);
        		tree.helper.renameItem.setEnabled(false);
        		tree.helper.toAgentsItem.setEnabled(false);
        		tree.helper.pasteItem.setEnabled(false);
        		tree.helper.cutItem.setEnabled(true);
        		TreePath[] lst = tree.getSelectionPaths();
        		for (int i = 0; i < lst.length; i++)
        		{
        			SettingNode node = (SettingNode)lst[i].getLastPathComponent();
        			// Cutting is allowed only when every selected node is a host.
        			if (node.data == null)
        			{
        				tree.helper.cutItem.setEnabled(false);
        				break;
        			}
        		}

        		tree.helper.deleteItem.setEnabled(true);
        		tree.helper.connectItem.setEnabled(true);
        		tree.helper.disconnectItem.setEnabled(true);
        		tree.helper.startAgentItem.setEnabled(false);
        		return;
        	}
			
        	SettingNode node = (SettingNode) tree.getSelectionPath().getLastPathComponent();
			
		    tree.helper.newTaskItem.setEnabled(true);
		    tree.helper.itsAgentItem.setEnabled(true);
		    // selected a group
		    if (node.data == null)
		    {
			    tree.helper.renameItem.setEnabled(true);
			    tree.helper.toAgentsItem.setEnabled(true);
			    tree.helper.cutItem.setEnabled(false);
			    tree.helper.startAgentItem.setEnabled(false);
		    }
		    // selected an actual monitor
		    else
		    {
			    tree.helper.renameItem.setEnabled(false);
			    tree.helper.toAgentsItem.setEnabled(false);
			    tree.helper.cutItem.setEnabled(true);
			    // enable only for a monitor on the local host
			    try 
			    {
			    	if (node.data.host.equals("127.0.0.1") || 
			    		InetAddress.getLocalHost().getHostAddress().indexOf(node.data.host) >= 0)
			    		tree.helper.startAgentItem.setEnabled(true);
			    	else
					    tree.helper.startAgentItem.setEnabled(false);
				} 
			    catch (Exception e2) 
				{
					AnalysisLog.error(getTag(), "", e2);
				}
		    }
		    
		    // Pasting is enabled only while cut nodes are waiting.
		    if (cutNodes == null || cutNodes.size() == 0)
		    	tree.helper.pasteItem.setEnabled(false);
		    else
		    	tree.helper.pasteItem.setEnabled(true);
		    
		    tree.helper.deleteItem.setEnabled(true);
		    tree.helper.connectItem.setEnabled(true);
		    tree.helper.disconnectItem.setEnabled(true);
        }
	}

	/**
	 * @param rows
	 * @param paths
	 */
	void sortByRows(int[] rows, TreePath paths[]) 
	{
		// sort in order of tree
		for (int pass = rows.length-1; pass > 0; --pass)
		{
			for (int i = 0; i < pass; i++)
			{
				if (rows[i] > rows[i+1])
				{
					// Swap without a temporary. For rows {5,2}: 7, then 5, then 2, giving {2,5}.
					// int overflow wraps both ways, so the result is still exact.
					rows[i] += rows[i+1];
					rows[i+1] = rows[i] - rows[i+1];
					rows[i] -= rows[i+1];
					
					if (paths != null)
					{
						TreePath tmp = paths[i];
						paths[i] = paths[i+1];
						paths[i+1] = tmp;
					}
				}
			}
		}
	}
	
	/**
	 * @param curName
	 * @param copyDefName
	 * @return true if a name was entered and confirmed
	 */
	public boolean promptName(String curName, boolean copyDefName)
	{
		TaskNameDialog prompt = null;
		
		if (copyDefName)
			prompt = new TaskNameDialog();
		else
			prompt = new TaskNameDialog(curName);
		
		prompt.setModal(true);
		LicenseChecker.centerWindow(prompt, prompt.getWidth(), prompt.getHeight());
		
		prompt.setVisible(true);
		boolean ok = prompt.confirmed;
		if (ok)
		{
			newName = prompt.nameField.getText();
			// need new name
			if (newName.length() == 0)
				return false;
		}
		prompt = null;		
		
		return ok;
	}
	
	public void newNode() 
	{
		// While checkEnabled is set and inactiveFlag is not, no new group is created once the root already has two
		// or more.
		if (LicenseChecker.checkEnabled && tree.root.getChildCount() > 1 && !LicenseChecker.inactiveFlag)
		{
			JOptionPane.showConfirmDialog(LicenseChecker.currentShell, "license limit", "Warnnig", JOptionPane.DEFAULT_OPTION);
			return;
		}
		
		if (promptName(null, false))
		{
			addNode(0, null);
			
			LicenseChecker.currentShell.markChanged(false);
		}
	}

	public void renameNode() 
	{
		final TreePath selectedPaths[] = tree.getSelectionPaths();
		if (selectedPaths == null || selectedPaths.length != 1)
			return;

	    SwingUtilities.invokeLater(
	        new Runnable() 
	        {
				public void run() {
					SettingNode node = (SettingNode)selectedPaths[0].getLastPathComponent();
					
					if (node.data != null)
						return;
					
					if (promptName(node.info.displayName, false))
					{
						if (node.info.displayName.equals(newName))
							return;
						
						// The name field and the user object are both updated so that the tree
						// label shows the new name.
						node.info.displayName = newName;
						node.setUserObject(newName);
						tree.model.reload(node);

						LicenseChecker.currentShell.markChanged(false);
					}
				}
			});		
	}	
	
	public void editGroup() 
	{
		final TreePath selectedPaths[] = tree.getSelectionPaths();
		if (selectedPaths == null || selectedPaths.length != 1)
			return;

	    SwingUtilities.invokeLater(
	        new Runnable() 
	        {
				public void run() {
					SettingNode node = (SettingNode)selectedPaths[0].getLastPathComponent();
					
					if (node.data != null)
						return;
		
					TaskGroupEditor groupEditor = new TaskGroupEditor(tree.root);
					groupEditor.toAgents(node);
				}
			});		
	}

	/* group edit other */
	public void cutSelected() 
	{
	    SwingUtilities.invokeLater(
	        new Runnable() 
	        {
				public void run() {
					TreePath paths[] = tree.getSelectionPaths();
					
					if (paths == null)
						return;
					
					// sort in order of tree
					int[] rows = tree.getSelectionRows();
					// Paths are reordered together with their rows so nodes are cut, and later
					// pasted, in tree order.
					sortByRows(rows, paths);
					
					// A new cut replaces any earlier cut list that was never pasted.
					if (cutNodes == null)
						cutNodes = new ArrayList<SettingNode>(paths.length);
					else
						cutNodes.clear();
					
					TreePath path;
					SettingNode node;

					int nextRow = tree.getSelectionRows()[0] - 1;
					
					for (int i = 0; i < paths.length; i++)
					{
						path = paths[i];
						node = (SettingNode)path.getLastPathComponent();
						
						// Clearing stopped and removing the agent name from taskMap marks the host
						// as cut. pasteCut restores both.
						node.data.stopped = false;
						// remove name
						LicenseChecker.taskMap.remove(node.data.agentName);
						
						cutNodes.add(node);
						// remove from tree model
						tree.model.removeNodeFromParent(node);
					}

					// Selects the row above the first cut node, or row 0, so the details panel
					// stays filled.
					if (nextRow < 0)
						nextRow = 0;
					// select something so the details gets set
					if (Resources.isWindows)
						tree.setSelectionRow(nextRow);
					else
						tree.setSelectionPath(new TreePath(tree.root).pathByAddingChild(tree.root.getChildAt(0)));
					
					LicenseChecker.currentShell.markChanged(false);
				}
			});
	}

	public void pasteCut()
	{
		if (cutNodes == null || cutNodes.size() == 0)
			return;
		
	    SwingUtilities.invokeLater(
	        new Runnable() 
	        {
				public void run() {
					int cnt = cutNodes.size();
					SettingNode nNode;
					// insert after selected node
					boolean needFirstLine = true;
					
					// Only nodes still marked as cut (stopped false) are reinserted. Each addNode is
					// queued in order and selects the node it inserts, so the following nodes land
					// after it and the cut order is kept.
					for (int i = 0; i < cnt; ++i)
					{
						nNode = cutNodes.get(i);
						if (!nNode.data.stopped)
						{
							nNode.data.stopped = true;
							// need to add name back
							LicenseChecker.taskMap.put(nNode.data.agentName, nNode);
							
							// When the current node is a group, the first node becomes its last
							// child. Otherwise the first node goes after the current host.
							if (needFirstLine && RunTaskTree.current.data == null)
							{
								addNode(2, nNode);
								needFirstLine = false;
							}
							else
								addNode(1, nNode);
						}
					}
					
					// The list is dropped, so a cut can be pasted only once.
					cutNodes = null;
					LicenseChecker.currentShell.markChanged(false);
				}
			});		
	}

	public void deleteSelected() 
	{
		final TreePath selectedPaths[] = tree.getSelectionPaths();
		if (selectedPaths == null)
			return;

		if (JOptionPane.showConfirmDialog(
				tree, 
				Resources.bundle.getString("deleteAsk"), 
				"Warnnig",
				JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return;
		
	    SwingUtilities.invokeLater(
	        new Runnable() 
	        {
				public void run() {
					synchronized(this)
					{
						int[] rows = tree.getSelectionRows();
						sortByRows(rows, null);
						
						// select row at start of deleted set
						int pastRow = rows[0] - 1;
						
						SettingNode node;
						// Removal runs from the last selected path back to the first.
						for (int i = selectedPaths.length - 1; i >= 0; --i)
						{
							node = (SettingNode)selectedPaths[i].getLastPathComponent();
							
							// need to remove name and id for group
							if (node.data == null)
							{
								// Only the direct children of a deleted group are unregistered,
								// and they are assumed to be hosts.
								int cnt = node.getChildCount();
								if (cnt > 0)
								{
									for(int j = 0 ; j < cnt; j++)
									{
										SettingNode nNode = (SettingNode)node.getChildAt(j);
										nNode.data.stopped = false;
										LicenseChecker.taskMap.remove(nNode.data.agentName);
									}
								}
							}
							else
							{
								node.data.stopped = false;									
								LicenseChecker.taskMap.remove(node.data.agentName);
							}

							tree.model.removeNodeFromParent(node);
						}

						if (tree.root.getChildCount() == 0)
							infoPanel.setVisible(false);
						else
						{
							// The selection moves to the row above the first deleted one, clamped
							// to 0.
							if (pastRow < 0)
								pastRow = 0;
							if (Resources.isWindows)
								tree.setSelectionRow(pastRow);
							else
								tree.setSelectionPath(new TreePath(tree.root).pathByAddingChild(tree.root.getChildAt(0)));
						}
					}
					
					LicenseChecker.currentShell.markChanged(false);
				}
			});
	}

	/**
	 * The editor is modal. On OK the data is saved and the tree UI is refreshed. A dispose failure
	 * is ignored.
	 */
	public void editNode(final SettingNode tNode)
	{
		RunNodeEditorDialog nodeEditor = new RunNodeEditorDialog(tNode.info.displayName, tNode, tree);
		nodeEditor.setModal(true);
		
		LicenseChecker.centerWindow(nodeEditor, nodeEditor.getWidth(), nodeEditor.getHeight());					
		nodeEditor.setVisible(true);

		// OK pressed
		if (nodeEditor.changed)
		{
			LicenseChecker.currentShell.markChanged(false);
			tree.updateUI();
		}

		try 
		{
			nodeEditor.dispose();
			nodeEditor = null;
		} 
		catch (Exception e1) 
		{
			// don't care
		}
	}
	
	/**
	 * For a group, it is expanded and its editor is opened. For a host, modify=true edits the
	 * parent group; otherwise a modal window is opened for the host.
	 */
	public void expandOrOpen(boolean modify)
	{
		if (tree.getSelectionCount() != 1)
			return;
		
		TreePath selectedPath = tree.getSelectionPath();
		SettingNode node = (SettingNode) selectedPath.getLastPathComponent();

		SettingNode tNode;
		// group node
		if (node.data == null)
		{
			if (LicenseChecker.debugMode)
				return;
			
			tree.expandPath(selectedPath);
			tNode = node;
			editNode(tNode);
			tree.expandPath(selectedPath);
		}
		else
		{
			if (modify)
			{
				if (LicenseChecker.debugMode)
					return;
				
				tNode = (SettingNode)node.getParent();
				editNode(tNode);
				return;
			}
			
			ItemDialog monitorWin = new ItemDialog(LicenseChecker.currentShell, node.data, false, true);

			monitorWin.setModal(true);
			monitorWin.setVisible(true);
			try {
				monitorWin.dispose();
				monitorWin = null;
			} catch (Exception e) 
			{} 
		}
	}

	/**
	 * Runs off the event thread. The model reload is left to the event thread, like refreshThread's.
	 * When force is set and the host still reports no agent after loading, the agent is started.
	 */
	public void expandThread(final SettingNode node, final boolean force, final boolean skipLoad)
	{
		Thread t = new Thread()
		{
			public void run()
			{
				if (!skipLoad)
				{
					boolean hadAgent = node.data.isConnected();
					node.data.reconnect(force);
					
					// reload if the agent state changed
					if ((hadAgent && node.data.socket == null) || 
						(!hadAgent && node.data.isConnected()))
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								tree.model.reload(node);
							}});
				}
				if (force && !node.data.isConnected())
					runAgent(node, tree, force, node.data);
			}
		};
		
		t.start();
	}

	/**
	 * @param node
	 * @param tree
	 */
	public static void runAgent(SettingNode node, RunTaskTree tree, boolean force, AgentLink rtu) 
	{
		try 
		{
	    	String comm[] = null;
	    	
			// The agent directory is resolved against the working directory. Without it, nothing
			// is started.
			File d = new File("agent");
			if (!d.exists())
				return;
			
		    String javaLib = "";
		    
		    String javaVer = System.getProperty("java.version");
		    // Any java.version string containing "131" gets the extra boot classpath entry.
		    if (javaVer != null && javaVer.indexOf("131") >= 0)
		    	javaLib = " -Xbootclasspath/p:lib/xmlpull-1.1.3.1.jar";
		    	
			if (Resources.isWindows)
			{
				String cmdStr = "cmd /c \"agent.bat\"";

				new ProcessBuilder(cmdStr.split(" ")).directory(d).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			}
			else
			{
				if (new File("workspace/localjava").exists())
				{
					String cmdStr = "java -Djava.library.path=./lib -Dfile.encoding=UTF-8 -Xms1280m -Xmx1280m -Xss328k" + javaLib + " -jar agent.jar";

					new ProcessBuilder(cmdStr.split(" ")).directory(d).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();				
				}
				else
				{
					comm = new String[3];
					
					comm[0] = "/bin/sh";
					comm[1] = "-c";
					comm[2] = "./start.sh";
					new ProcessBuilder(comm).directory(d).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
				}
			}
				
			// Polls about once a second with a 9000 ms deadline. On timeout it returns without
			// reloading the tree.
			long now = System.currentTimeMillis() + 9 * 1000;
			do
			{
				if (System.currentTimeMillis() >= now)
					return;
				Thread.sleep(1000);
				// look for agent returned version to see if agent is there
				rtu.reconnect(force);
			} while (!rtu.isConnected());
			
			// update tree
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					tree.model.reload(node);
					if (!Resources.isWindows)
						tree.updateUI();
				}});
		} 
		catch (Exception e) 
		{
			AnalysisLog.error("", "", e);
		}
	}

	/**
	 * stats is always cloned from the source, so sNode.stats must be non-null. group is copied only
	 * when the source has one and the destination is a host. Copying a node onto itself returns
	 * false.
	 */
	public boolean copyNodeData(SettingNode dNode, SettingNode sNode)
	{
		if (dNode == sNode)
			return false;
		
		dNode.stats = null;
		dNode.stats = sNode.stats.clone();
		
		if (sNode.group != null && dNode.data != null)
		{
			dNode.group = null;
			dNode.group = sNode.group.clone();							
		}
		return true;
	}
	
	public void copyToNamed()
	{
		final TreePath[] selectedPaths = tree.getSelectionPaths();
		if (selectedPaths == null || selectedPaths.length == 0)
			return;
		
		if (promptName(null, true))
		{
		    SwingUtilities.invokeLater(
			        new Runnable() 
			        {
						public void run() 
						{
							// The source is the first node after the root, in preorder, whose user
							// object equals the entered name.
							SettingNode pastedNode = tree.root;
							do
							{
								pastedNode = (SettingNode) pastedNode.getNextNode();
							} while (pastedNode != null && !pastedNode.getUserObject().equals(newName));
							
							if (pastedNode == null)
							{
								InputValidator.showWarning(LicenseChecker.currentShell, "can't find tree node name is [" + newName + "]");
								return;
							}

							SettingNode selectedNode = null;
							boolean didChange = false;
							int cnt = selectedPaths.length;
							boolean ok = false;
							
							for (int i = 0; i < cnt; ++i)
							{
								selectedNode = (SettingNode) selectedPaths[i].getLastPathComponent();
								
								ok = copyNodeData(selectedNode, pastedNode);
								if (ok)
									didChange = ok;
							}

							if (didChange)
							{
								// The panel is redrawn unless it is already showing the source
								// node.
								if (RunTaskTree.current != pastedNode)
									LicenseChecker.currentShell.propertiesPanel.refresh();
								LicenseChecker.currentShell.markChanged(false);
							}
						}
			        }
		        );
		}
	}
	
	public void expandSelected()
	{
		final TreePath selectedPaths[] = tree.getSelectionPaths();
		if (selectedPaths.length == 0)
			return;

		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				int cnt = selectedPaths.length;
				SettingNode node;
				int nodeCnt;
				SettingNode nNode;
				for (int i = 0; i < cnt; ++i)
				{
					node = (SettingNode)selectedPaths[i].getLastPathComponent();
					// group node
					if (node.data == null)
					{
						nodeCnt = node.getChildCount();
						if (nodeCnt > 0)
						{
							for(int j = 0 ; j < nodeCnt; j++)
							{
								nNode = (SettingNode)node.getChildAt(j);
								expandThread(nNode, false, false);
							}
						}
					}
					else
						expandThread(node, false, false);
				}
			}
		});		
	}

	public void refreshThread(final SettingNode node)
	{
		Thread t = new Thread()
		{
			public void run()
			{
				node.data.disconnect();
				if (node.data.socket == null)
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							tree.model.reload(node);
						}});
			}
		};
		t.start();
	}

	public void refreshAll()
	{
		if (tree.root.getChildCount() > 0)
		{
			Thread t = new Thread()
			{
				public void run()
				{
					int cnt = 0;
					// Walks each top-level group, then the nodes that follow it in preorder while
					// they are hosts. The walk stops at the next group. Only hosts where isConnected() is
					// true are refreshed.
					SettingNode root = (SettingNode) tree.root.getNextNode();
					while(root != null)
					{
						cnt = root.getChildCount();
						if (cnt > 0)
						{
							SettingNode node = (SettingNode) root.getNextNode();
							while(node != null && node.data != null)
							{
								if (node.data.isConnected())
									node.data.reconnect(false);
								node = (SettingNode) node.getNextNode();
							}
						}
						root = (SettingNode) root.getNextSibling();
					}
					tree.repaint();
				}
			};
			t.start();
		}
	}

	public void refreshSelected()
	{
		final TreePath selectedPaths[] = tree.getSelectionPaths();
		if (selectedPaths.length == 0)
			return;
		
	    SwingUtilities.invokeLater(
        new Runnable() 
        {
			public void run() 
			{
				int cnt = selectedPaths.length;
				SettingNode node;
				int nodeCnt;
				SettingNode nNode;
				for (int i = 0; i < cnt; ++i)
				{
					node = (SettingNode)selectedPaths[i].getLastPathComponent();
					// group node
					if (node.data == null)
					{
						nodeCnt = node.getChildCount();
						if (nodeCnt > 0)
						{
							for(int j = 0 ; j < nodeCnt; j++)
							{
								nNode = (SettingNode)node.getChildAt(j);
								if (nNode.data.isConnected())
									refreshThread(nNode);
							}
						}
					}
					else if (node.data.isConnected())
						refreshThread(node);
				}
			}
        });		
	}

	/**
	 * Only the first selected node is opened, with force set.
	 */
	public void openSelected()
	{
		final TreePath selectedPaths[] = tree.getSelectionPaths();
		if (selectedPaths.length == 0)
			return;
		
		expandThread((SettingNode)selectedPaths[0].getLastPathComponent(), true, false);
	}
	
	/**
	 * Tag passed to the logger for errors raised in this class.
	 */
	public String getTag()
	{
		return "PET373";
	}
}
