/*
 * Handles mouse, selection and popup-menu events for the controller's task tree, whose top-level
 * group nodes hold a script and a load model and whose children are agent hosts. Selection changes
 * go to updateDetails, which queues a property panel update; clicks and releases go to
 * expandOrOpen or showPopup, and menu items route through actionPerformed to edit methods that
 * mostly queue their tree model changes on the event thread. mouseDragged starts a drag by setting
 * dragging, dragPaths and dragNode, updateDrag tracks the target, and mouseReleased performs the
 * drop. Cut hosts wait in cutNodes between cutSelected and pasteCut, and the agent flag together
 * with the ControllerGlobals.taskNodes name map records which hosts are outside the tree.
 * Connection work runs on plain threads that hand model reloads back to the event thread.
 */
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
 * whose agent is null is treated as a group (a task); any other node is a host (an agent).
 */
public class TreeMouseHandler implements MouseListener, ActionListener, TreeSelectionListener, MouseMotionListener
{
	/**
	 * Owning tree; its treeModel, rootNode and controller menu items are used by nearly every
	 * method here.
	 */
	ControllerTaskTree tree;
	/**
	 * Taken from the frame's propertyPanel when the handler is built, so ControllerGlobals.frame
	 * must already exist at construction.
	 */
	PropertyPanel infoPanel;
	
	/**
	 * Null until the first cut; pasteCut sets it back to null, which is why readers test for both
	 * null and empty.
	 */
	ArrayList<TaskNode> cutNodes = null; 
	
	/**
	 * True from the first drag event that starts with exactly one selected node until the next
	 * non-right mouse release.
	 */
	public boolean dragging = false;
	/**
	 * Set when a release actually moves a node; showPopup clears it.
	 */
	public boolean nodeMoved = false;
	/**
	 * Index 0 is the path being dragged and index 1 the current drop target, or null when the
	 * pointer is outside the tree or over a target that canDropOnTarget refuses.
	 */
	public TreePath dragPaths[] = new TreePath[2];
	TaskNode dragNode; 
	public JLabel dragLabel = new JLabel(Resources.copyIcon);
	/**
	 * Result flag for findInSubtree; canDropOnTarget resets it before each search so an earlier
	 * hit does not carry over.
	 */
	boolean foundTarget = false;
	
	/**
	 * Written by promptName and read by addNode mode 0, renameNode and copyToNamed; the queued
	 * readers see whatever value it holds when their task runs.
	 */
	String newName = null;
	AgentConnection pendingItem = null; 

	/**
	 * Requires ControllerGlobals.frame and its propertyPanel to exist before construction.
	 */
	public TreeMouseHandler(ControllerTaskTree tr) 
	{
		tree = tr;
		infoPanel = ControllerGlobals.frame.propertyPanel;
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
	 */
	@Override
	public void valueChanged(TreeSelectionEvent arg0) 
	{
		// With none or several nodes selected the panel keeps whatever it showed before.
		if (tree.getSelectionCount() != 1) 
			return;
		
		TaskNode node = (TaskNode)tree.getLastSelectedPathComponent();
		updateDetails(node);
	}

	/**
	 * Queued on the event thread, so the panel is updated after the selection event finishes; it
	 * also records the node in ControllerTaskTree.lastNode, which pasteCut reads later.
	 */
	void updateDetails(final TaskNode node) 
	{
		SwingUtilities.invokeLater(
	        new Runnable() 
	        {
				public void run() 
				{
					// With no groups left, lastNode is cleared and the panel is not touched.
					if (tree.rootNode.getChildCount() == 0) 
						ControllerTaskTree.lastNode = null;
					else
					{
						ControllerTaskTree.lastNode = node;
						// deleteSelected hides the panel when the last group goes, so the next
						// selection shows it again here.
						if (!infoPanel.isVisible())
						{
							infoPanel.setVisible(true);
							// while hidden the split pane gave its room to the tree
							ControllerGlobals.frame.designSplit.setDividerLocation(140);
						}
						// just a group
						if (node.agent == null)
						{
							infoPanel.modelCheck.setEnabled(true);
	
							if (infoPanel.agentPanel.isVisible())
								infoPanel.agentPanel.setVisible(false);
							
							infoPanel.refresh();			
		
							// update panel to show selected node details
							infoPanel.scriptButton.setEnabled(true);
							infoPanel.modelButton.setEnabled(true);
						
							// A group node must carry a non-null script; its path goes into the
							// script field.
							infoPanel.scriptField.setText(node.script.scriptPath);
							
							// A null title leaves the previous name text in the label.
							if (node.script.title != null)
							{
								infoPanel.nameLabel.setText(node.script.title);
							}
							
							infoPanel.infoLabel.setText(infoPanel.transactionText(node.script));
							infoPanel.infoLabel.setVisible(true);
						}
						// actual host
						else
						{
							infoPanel.modelCheck.setEnabled(false);
	
							// While a run is in progress the agent panel keeps its current
							// visibility instead of being shown.
							if (!ControllerGlobals.running)
							{
								if (!infoPanel.agentPanel.isVisible())
									infoPanel.agentPanel.setVisible(true);
							}
							
							// Mode 0 hides both source panels; mode 2 shows the interface panel
							// and loads this agent's interfaces; any other positive mode shows
							// only the range panel.
							if (ControllerToolBar.sourceIpMode > 0)
							{
								if (ControllerToolBar.sourceIpMode == 2)
								{
									infoPanel.interfacePanel.setVisible(true);
									infoPanel.loadInterfaces(node.agent, true, infoPanel.interfaceCombo, infoPanel);
								}
								else
									infoPanel.interfacePanel.setVisible(false);
								
								infoPanel.ipRangePanel.setVisible(true);
								infoPanel.ipRangePanel.setRanges(node.agent.entries);
							}
							else
							{
								infoPanel.interfacePanel.setVisible(false);
								infoPanel.ipRangePanel.setVisible(false);
							}
							infoPanel.refresh();						
							
							// update panel to show selected node details; an agent edits its own
							// model only while its task has none
							infoPanel.scriptButton.setEnabled(false);
	
							// The host shows its parent group's script path; the parent is null
							// only if the node is detached.
							TaskNode pNode = (TaskNode) node.getParent();
							// Example: if the parent's script.enabled is true, the task still
							// supplies the model and the button stays disabled; after editGroup
							// sets it false, the button is enabled.
							infoPanel.modelButton.setEnabled(pNode != null && !pNode.script.enabled);
							if (pNode != null)
								infoPanel.scriptField.setText(pNode.script.scriptPath);
							
							infoPanel.agentLabel.setText(node.agent.agentName);
							infoPanel.hostLabel.setText(node.agent.host + ":" + node.agent.port);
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
		// A double click opens or expands even when it is made with the right button; only single
		// right clicks reach showPopup.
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
		// A right-button release only shows the popup and leaves any drag state as it is.
		if (arg0.getButton() == MouseEvent.BUTTON3)
			showPopup(arg0);
		else
		{
			// dragPaths[1] is null when the last drag position was outside the tree or refused;
			// then only a repaint is done and nothing moves.
			if (dragging && dragPaths[1] != null)
			{
				TaskNode dst = (TaskNode)dragPaths[1].getLastPathComponent();
				// don't drop on self or on own parent
				if (dragNode == dst || dragNode.getParent() == dst)
				{
					dragging = false;
					tree.repaint();
					return;
				}

				nodeMoved = true;
				
				// The node is detached first so that it can be inserted into its new parent.
				tree.treeModel.removeNodeFromParent(dragNode);

				// drop on group node
				if (dst.agent == null)
				{
					tree.treeModel.insertNodeInto(dragNode, dst, dst.getChildCount());
					// Selecting the moved node fires valueChanged, which refreshes the details
					// panel.
					tree.setSelectionPath(dragPaths[1].pathByAddingChild(dragNode));
				}
				// drop on viewable node, insert after 
				else
					addNode(1, dragNode);
				
				ControllerGlobals.frame.markModified(false);
			}
			else if (dragging)
				tree.repaint();
			
			dragging = false;
		}
	}

	/**
	 * Called on every drag motion: repaints the drag label at the pointer and hit-tests the row
	 * under it.
	 */
	public void updateDrag(MouseEvent e)
	{
		if (dragging)
		{
			ControllerGlobals.frame.paintPopup(dragLabel, e.getX(), e.getY());
			dragPaths[1] = tree.getPathForLocation(e.getX(), e.getY());
			// will be null if outside tree
			if (dragPaths[1] != null)
			{
				// Both the dragged path and the target path are selected, so the tree highlights
				// both during the drag.
				if (canDropOnTarget())
					tree.setSelectionPaths(dragPaths);
				// can't drop here
				else dragPaths[1] = null;					
			}
		}
	}
	
	/**
	 * Example: dragging a host onto another host or onto a group returns true; dragging any group
	 * returns false before the subtree search runs.
	 */
	public boolean canDropOnTarget()
	{
		TaskNode target = (TaskNode)dragPaths[1].getLastPathComponent();
		
		// groups stay at the top level and are never dropped into another group
		if (dragNode.agent == null)
			return false;
		
		// can't drop into own subtree
		foundTarget = false;
		// Searches only dragNode's descendants; a drop onto dragNode itself passes here and is
		// rejected in mouseReleased.
		findInSubtree(dragNode, target);
		if (foundTarget)
			return false;
		
		return true;
	}
	
	/**
	 * Depth-first search below startNode; once foundTarget is set, the loops at every level stop,
	 * so the recursion unwinds without visiting further children.
	 */
	public void findInSubtree(TaskNode startNode, TaskNode targNode)
	{
		if (startNode.getChildCount() > 0 && !foundTarget)
		{
			Enumeration nodeList = startNode.children();
			while(nodeList.hasMoreElements() && !foundTarget)
			{
				TaskNode nextNode = (TaskNode)nodeList.nextElement();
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
		// While running, no drag starts or continues, though a drag begun earlier keeps dragging
		// set until release.
		if (ControllerGlobals.running)
			return;
		
		if (dragging)
			updateDrag(arg0);
		else
		{
			// A drag starts only from exactly one selected node. It is refused entirely while
			// ControllerGlobals.running is set.
			if (!hasSingleSelection())
				return;
			
			dragging = true;
			// The dragged path and node come from the selection at the moment the drag begins, not
			// from the pointer position.
			dragPaths[0] = tree.getSelectionPath();
			dragNode = (TaskNode)tree.getLastSelectedPathComponent();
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
		// Menu items are matched by identity against the controller's items; events from any other
		// source are ignored.
		if (arg0.getSource() == tree.controller.newTaskItem)
		{
			// only supported by the professional edition
			if (ControllerGlobals.isExpired())
			{
				// On an expired licence a message is shown and no name prompt appears.
				JOptionPane.showMessageDialog(ControllerGlobals.frame, "\u4e13\u4e1a\u7248\u624d\u53ef\u652f\u6301");
				return;
			}
			newNode();
		}
		else if (arg0.getSource() == tree.controller.itsAgentItem)
			expandOrOpen(true);
		else if (arg0.getSource() == tree.controller.renameItem)
			renameNode();
		else if (arg0.getSource() == tree.controller.toAgentsItem)
			editGroup();		
		else if (arg0.getSource() == tree.controller.cutItem)
			cutSelected();
		else if (arg0.getSource() == tree.controller.pasteItem)
			pasteCut();
		else if (arg0.getSource() == tree.controller.deleteItem)
			deleteSelected();
		else if (arg0.getSource() == tree.controller.sameAsItem)
			copyToNamed();
		else if (arg0.getSource() == tree.controller.connectItem)
		{
			// taskChanged must be set before the expand starts, because the work below is queued rather
			// than done inline.
			ControllerGlobals.taskChanged = true;
			expandSelected();
		}
		else if (arg0.getSource() == tree.controller.disconnectItem)
		{
			// Disconnect sets the same taskChanged flag before its work is queued.
			ControllerGlobals.taskChanged = true;
			refreshSelected();
		}
		else if (arg0.getSource() == tree.controller.updateStateItem)
			refreshAll();
		else if (arg0.getSource() == tree.controller.startAgentItem)
			openSelected();
	}

	/* group edit */
	public void addNode(final int mode, final TaskNode pastNode)
	{
		// mode 0 appends a new group named newName under the root; mode 1 inserts pastNode right
		// after the selected node in that node's parent; mode 2 appends pastNode as the last child
		// of the selected node, or of the root if nothing is selected. Example: selected host at
		// index 2 of its group, mode 1 inserts at index 3.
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
								// newName is read here when the task runs, so it must already be
								// set by promptName.
								TaskNode pNode = new TaskNode(newName);
								tree.treeModel.insertNodeInto(pNode, tree.rootNode, tree.rootNode.getChildCount());
								tree.setSelectionPath(new TreePath(tree.rootNode).pathByAddingChild(pNode));
								return;
							}
							TaskNode selectedNode = (TaskNode) tree.getLastSelectedPathComponent();
							TaskNode pNode = null;
							int insertIndex = 0;
							// adding child node from here
							if (mode == 2)
							{
								pNode = selectedNode;
								if (pNode == null)
									pNode = tree.rootNode;
								insertIndex = pNode.getChildCount();
							}
							else if (mode == 1)
							{
								// Mode 1 needs a selected node that has a parent.
								pNode = (TaskNode)selectedNode.getParent();
								insertIndex = pNode.getIndex(selectedNode) + 1;
							}
							
							tree.treeModel.insertNodeInto(pastNode, pNode, insertIndex);
							// ensure added child is displayed
							if (mode == 2)
							{
								// The parent row is expanded so the new child is visible, and then
								// the child becomes the selection.
								tree.expandPath(tree.getSelectionPath());
								tree.setSelectionPath(tree.getSelectionPath().pathByAddingChild(pastNode));
							}
							else
								tree.setSelectionPath(tree.getSelectionPath().getParentPath().pathByAddingChild(pastNode));
						}
					}
				});		
	}
	
	/**
	 * Uses the same placement rules as addNode, but relative to the drop target in dragPaths[1]
	 * and for dragNode, which is detached first; it does nothing when there is no target.
	 */
	public void moveDragNode(final int mode)
	{
		if (dragPaths[1] == null)
			return;
		SwingUtilities.invokeLater(
				new Runnable() 
				{
					public void run() 
					{
						synchronized(this)
						{
							tree.treeModel.removeNodeFromParent(dragNode);
							
							TaskNode selectedNode = (TaskNode)dragPaths[1].getLastPathComponent();
							TaskNode pNode = null;
							int insertIndex = 0;
							// adding child node from here
							if (mode == 2)
							{
								pNode = selectedNode;
								if (pNode == null)
									pNode = tree.rootNode;
								insertIndex = pNode.getChildCount();
							}
							else if (mode == 1)
							{
								pNode = (TaskNode)selectedNode.getParent();
								insertIndex = pNode.getIndex(selectedNode) + 1;
							}
							
							tree.treeModel.insertNodeInto(dragNode, pNode, insertIndex);
							// ensure added child is displayed
							if (mode == 2)
								tree.expandPath(tree.getSelectionPath());

							if (mode == 2)
								tree.setSelectionPath(tree.getSelectionPath().pathByAddingChild(dragNode));
							else
								tree.setSelectionPath(tree.getSelectionPath().getParentPath().pathByAddingChild(dragNode));
						}
					}
				});		
	}
	
	/**
	 * True only when exactly one node is selected.
	 */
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
		// No menu appears while a run is in progress.
		if (ControllerGlobals.running)
			return;
		
		nodeMoved = false;
		TreePath clickPath = tree.getPathForLocation(e.getX(), e.getY());
        // Over empty space, or when there are no groups, only creating a new task makes sense.
        if (clickPath == null || tree.rootNode.getChildCount() == 0)
        {
		    tree.controller.popupMenu.show(tree, e.getX(), e.getY());
			
			tree.controller.newTaskItem.setEnabled(true);
		    tree.controller.itsAgentItem.setEnabled(false);
		    tree.controller.renameItem.setEnabled(false);
		    tree.controller.toAgentsItem.setEnabled(false);
		    tree.controller.cutItem.setEnabled(false);
		    tree.controller.pasteItem.setEnabled(false);
		    tree.controller.deleteItem.setEnabled(false);
		    tree.controller.connectItem.setEnabled(false);
		    tree.controller.disconnectItem.setEnabled(false);
		    tree.controller.startAgentItem.setEnabled(false);
        }
        else
        {
		    tree.controller.popupMenu.show(tree, e.getX(), e.getY());

        	int selCnt = tree.getSelectionCount();
        	// A right click with zero or one node selected moves the selection to the clicked node
        	// and sets lastNode directly; a multi-selection is kept even when the click falls
        	// elsewhere.
        	if (selCnt <= 1)
        	{
        		tree.setSelectionPath(clickPath);
        		ControllerTaskTree.lastNode = (TaskNode) clickPath.getLastPathComponent();
        		selCnt = 1;
        	}
        	
        	// With several nodes selected, cut stays enabled only if every one is a host. Example:
        	// two hosts and a group gives cut disabled; two hosts gives cut enabled.
        	if (selCnt != 1)
        	{
        		tree.controller.newTaskItem.setEnabled(true);
        		tree.controller.itsAgentItem.setEnabled(false);
        		tree.controller.renameItem.setEnabled(false);
        		tree.controller.toAgentsItem.setEnabled(false);
        		tree.controller.pasteItem.setEnabled(false);
        		tree.controller.cutItem.setEnabled(true);
        		TreePath[] lst = tree.getSelectionPaths();
        		for (int i = 0; i < lst.length; i++)
        		{
        			TaskNode node = (TaskNode)lst[i].getLastPathComponent();
        			if (node.agent == null)
        			{
        				tree.controller.cutItem.setEnabled(false);
        				break;
        			}
        		}

        		tree.controller.deleteItem.setEnabled(true);
        		tree.controller.connectItem.setEnabled(true);
        		tree.controller.disconnectItem.setEnabled(true);
        		tree.controller.startAgentItem.setEnabled(false);
        		return;
        	}
			
        	// Exactly one node is selected from here on.
        	TaskNode node = (TaskNode) tree.getSelectionPath().getLastPathComponent();
			
		    tree.controller.newTaskItem.setEnabled(true);
		    tree.controller.itsAgentItem.setEnabled(true);
		    // selected a group
		    if (node.agent == null)
		    {
			    tree.controller.renameItem.setEnabled(true);
			    tree.controller.toAgentsItem.setEnabled(true);
			    tree.controller.cutItem.setEnabled(false);
			    tree.controller.startAgentItem.setEnabled(false);
		    }
		    // selected an actual monitor
		    else
		    {
			    tree.controller.renameItem.setEnabled(false);
			    tree.controller.toAgentsItem.setEnabled(false);
			    tree.controller.cutItem.setEnabled(true);
			    // enable only for a monitor on the local host
			    try 
			    {
			    	if (node.agent.host.equals("127.0.0.1") || 
			    		InetAddress.getLocalHost().getHostAddress().indexOf(node.agent.host) >= 0)
			    		tree.controller.startAgentItem.setEnabled(true);
			    	else
					    tree.controller.startAgentItem.setEnabled(false);
				} 
			    catch (Exception e2) 
				{
					// If the local address lookup throws, startAgentItem keeps its state from the
					// previous popup and the error is logged under getTag.
					AnalysisLog.error(getTag(), "", e2);
				}
		    }
		    
		    // Paste is offered only while cut nodes are waiting; sameAsItem and updateStateItem
		    // are never set here and keep their existing state.
		    if (cutNodes == null || cutNodes.size() == 0)
		    	tree.controller.pasteItem.setEnabled(false);
		    else
		    	tree.controller.pasteItem.setEnabled(true);
		    
		    tree.controller.deleteItem.setEnabled(true);
		    tree.controller.connectItem.setEnabled(true);
		    tree.controller.disconnectItem.setEnabled(true);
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
			// Ascending bubble sort on rows; paths, when not null, is swapped in step so paths[i]
			// stays paired with rows[i]. Example: rows {5, 2, 7} becomes {2, 5, 7}.
			for (int i = 0; i < pass; i++)
			{
				if (rows[i] > rows[i+1])
				{
					// Swap without a temporary. Example: 5 and 2 become 7 and 2, then 7 and 5,
					// then 2 and 5.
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
		// copyDefName picks the no-argument dialog; otherwise curName is passed to the dialog.
		TaskNameDialog prompt = null;
		
		if (copyDefName)
			prompt = new TaskNameDialog();
		else
			prompt = new TaskNameDialog(curName);
		
		prompt.setModal(true);
		ControllerGlobals.centerWindow(prompt, prompt.getWidth(), prompt.getHeight());
		
		// The dialog is modal, so this call blocks until it closes.
		prompt.setVisible(true);
		boolean ok = prompt.confirmed;
		// On confirm newName is overwritten even when empty, though an empty name returns false;
		// on cancel newName keeps its earlier value.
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
		// Without a valid licence, no new group is created once the root already has two or more.
		if (!ControllerGlobals.licensed && tree.rootNode.getChildCount() > 1)
		{
			JOptionPane.showConfirmDialog(ControllerGlobals.frame, "license limit", "Warnnig", JOptionPane.DEFAULT_OPTION);
			return;
		}
		
		if (promptName(null, false))
		{
			// addNode is queued and reads newName later, which promptName has just set.
			addNode(0, null);
			
			ControllerGlobals.frame.markModified(false);
		}
	}

	public void renameNode() 
	{
		// Only a single selection is renamed, and host nodes are skipped inside the queued task.
		final TreePath selectedPaths[] = tree.getSelectionPaths();
		if (selectedPaths == null || selectedPaths.length != 1)
			return;

	    SwingUtilities.invokeLater(
	        new Runnable() 
	        {
				public void run() {
					TaskNode node = (TaskNode)selectedPaths[0].getLastPathComponent();
					
					if (node.agent != null)
						return;
					
					if (promptName(node.script.title, false))
					{
						// An unchanged name returns without marking the document modified.
						if (newName.equals(node.script.title))
							return;
						
						node.script.title = newName;
						// Changing the user object changes the label the tree draws; reload makes
						// the model redraw that node.
						node.setUserObject(newName);
						tree.treeModel.reload(node);
						infoPanel.nameLabel.setText(newName);

						ControllerGlobals.frame.markModified(false);
					}
				}
			});		
	}	
	
	public void editGroup() 
	{
		// Requires exactly one selected node, and the node must be a group.
		final TreePath selectedPaths[] = tree.getSelectionPaths();
		if (selectedPaths == null || selectedPaths.length != 1)
			return;

	    SwingUtilities.invokeLater(
	        new Runnable() 
	        {
				public void run() {
					TaskNode node = (TaskNode)selectedPaths[0].getLastPathComponent();
					
					if (node.agent != null)
						return;
		
					// The task's load model goes to each of its agents, which keep their own from
					// then on; an agent that has one already keeps it.
					if (!node.script.enabled || node.runConfig == null)
						return;
					// Each host gets its own clone, so later edits to the group's model do not
					// reach it.
					for (int i = 0; i < node.getChildCount(); i++)
					{
						TaskNode nNode = (TaskNode)node.getChildAt(i);
						if (nNode.runConfig == null)
							nNode.runConfig = node.runConfig.clone();
					}
					// With script.enabled false, updateDetails enables the model button for this
					// group's hosts.
					node.script.enabled = false;
					infoPanel.refresh();
					ControllerGlobals.frame.markModified(true);
				}
			});		
	}

	/* group edit other */
	public void cutSelected() 
	{
	    // The selection is read inside the queued task, so it reflects the tree when the task
	    // runs.
	    SwingUtilities.invokeLater(
	        new Runnable() 
	        {
				public void run() {
					TreePath paths[] = tree.getSelectionPaths();
					
					if (paths == null)
						return;
					
					// sort in order of tree
					int[] rows = tree.getSelectionRows();
					// Sorting by row keeps cutNodes in on-screen order, which pasteCut then
					// reproduces.
					sortByRows(rows, paths);
					
					if (cutNodes == null)
						cutNodes = new ArrayList<TaskNode>(paths.length);
					else
						cutNodes.clear();
					
					TreePath path;
					TaskNode node;

					// The row above the first selected row is read before any removal; it is
					// clamped to 0 below. Example: cutting from row 4 leaves row 3 selected on
					// Windows.
					int nextRow = tree.getSelectionRows()[0] - 1;
					
					for (int i = 0; i < paths.length; i++)
					{
						path = paths[i];
						node = (TaskNode)path.getLastPathComponent();
						
						// Clearing flag and removing the agent name from taskNodes marks the host
						// as cut. pasteCut restores both.
						node.agent.flag = false;
						// remove name
						ControllerGlobals.taskNodes.remove(node.agent.agentName);
						
						// Holding the node in cutNodes keeps it, with its agent, available for
						// pasteCut.
						cutNodes.add(node);
						// remove from tree model
						tree.treeModel.removeNodeFromParent(node);
					}

					if (nextRow < 0)
						nextRow = 0;
					// select something so the details gets set
					if (Resources.isWindows)
						tree.setSelectionRow(nextRow);
					else
						tree.setSelectionPath(new TreePath(tree.rootNode).pathByAddingChild(tree.rootNode.getChildAt(0)));
					
					ControllerGlobals.frame.markModified(false);
				}
			});
	}

	public void pasteCut()
	{
		// Nothing is queued when there is nothing to paste.
		if (cutNodes == null || cutNodes.size() == 0)
			return;
		
	    SwingUtilities.invokeLater(
	        new Runnable() 
	        {
				public void run() {
					int cnt = cutNodes.size();
					TaskNode nNode;
					// insert after selected node
					boolean needFirstLine = true;
					
					// Only nodes still marked as cut (flag false) are reinserted. Each addNode is
					// queued in order and selects the node it inserts, so the following nodes land
					// after it and the cut order is kept.
					for (int i = 0; i < cnt; ++i)
					{
						nNode = cutNodes.get(i);
						if (!nNode.agent.flag)
						{
							nNode.agent.flag = true;
							// need to add name back
							ControllerGlobals.taskNodes.put(nNode.agent.agentName, nNode);
							
							// If lastNode is a group, the first node is appended to that group and
							// the rest follow it; if lastNode is a host, every node goes after it.
							// lastNode must be non-null here.
							if (needFirstLine && ControllerTaskTree.lastNode.agent == null)
							{
								addNode(2, nNode);
								needFirstLine = false;
							}
							else
								addNode(1, nNode);
						}
					}
					
					// The list is dropped after one paste, so the same cut cannot be pasted twice.
					cutNodes = null;
					ControllerGlobals.frame.markModified(false);
				}
			});		
	}

	public void deleteSelected() 
	{
		// The selection is captured before the confirm dialog; cancelling leaves the tree
		// unchanged.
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
						// Only the smallest row matters here; it sets where the selection lands
						// after deletion.
						sortByRows(rows, null);
						
						// select row at start of deleted set
						int pastRow = rows[0] - 1;
						
						TaskNode node;
						// Deleting a group also clears the flag and name map entry of each of its
						// direct child hosts, so those hosts leave the name map along with their
						// group.
						for (int i = selectedPaths.length - 1; i >= 0; --i)
						{
							node = (TaskNode)selectedPaths[i].getLastPathComponent();
							
							// need to remove name and id for group
							if (node.agent == null)
							{
								int cnt = node.getChildCount();
								if (cnt > 0)
								{
									for(int j = 0 ; j < cnt; j++)
									{
										TaskNode nNode = (TaskNode)node.getChildAt(j);
										nNode.agent.flag = false;
										ControllerGlobals.taskNodes.remove(nNode.agent.agentName);
									}
								}
							}
							else
							{
								node.agent.flag = false;									
								ControllerGlobals.taskNodes.remove(node.agent.agentName);
							}

							tree.treeModel.removeNodeFromParent(node);
						}

						// With no groups left the panel is hidden; updateDetails shows it again on
						// a later selection.
						if (tree.rootNode.getChildCount() == 0)
							infoPanel.setVisible(false);
						else
						{
							if (pastRow < 0)
								pastRow = 0;
							if (Resources.isWindows)
								tree.setSelectionRow(pastRow);
							else
								tree.setSelectionPath(new TreePath(tree.rootNode).pathByAddingChild(tree.rootNode.getChildAt(0)));
						}
					}
					
					// Marked modified even though the task started only after the user confirmed.
					ControllerGlobals.frame.markModified(false);
				}
			});
	}

	public void checkCutNodes()
	{
		int cnt = cutNodes.size();
		TaskNode nNode;
		for (int i = 0; i < cnt; ++i)
		{
			nNode = cutNodes.get(i);
		}
	}

	/**
	 * Opens the modal group editor; its changed flag decides whether the document is marked
	 * modified and the tree UI refreshed.
	 */
	public void editNode(final TaskNode tNode)
	{
		AgentDialog nodeEditor = new AgentDialog(tNode.script.title, tNode, tree);
		nodeEditor.setModal(true);
		
		ControllerGlobals.centerWindow(nodeEditor, nodeEditor.getWidth(), nodeEditor.getHeight());					
		nodeEditor.setVisible(true);

		// OK pressed
		if (nodeEditor.changed)
		{
			ControllerGlobals.frame.markModified(false);
			tree.updateUI();
		}

		try 
		{
			// Errors while disposing the editor are ignored.
			nodeEditor.dispose();
			nodeEditor = null;
		} 
		catch (Exception e1) 
		{
			// don't care
		}
	}
	
	/**
	 * Needs exactly one selected node.
	 */
	public void expandOrOpen(boolean modify)
	{
		if (tree.getSelectionCount() != 1)
			return;
		
		TreePath selectedPath = tree.getSelectionPath();
		TaskNode node = (TaskNode) selectedPath.getLastPathComponent();

		TaskNode tNode;
		// group node
		if (node.agent == null)
		{
			// Group editing is blocked while running; the group is expanded before and after the
			// modal editor so its hosts stay visible.
			if (ControllerGlobals.running)
				return;
			
			tree.expandPath(selectedPath);
			tNode = node;
			editNode(tNode);
			tree.expandPath(selectedPath);
		}
		else
		{
			// With modify set, a host opens its parent group's editor instead of its own dialog,
			// also blocked while running.
			if (modify)
			{
				if (ControllerGlobals.running)
					return;
				
				tNode = (TaskNode)node.getParent();
				editNode(tNode);
				return;
			}
			
			// Without modify, the host dialog opens whether or not a run is in progress.
			NodeEditDialog monitorWin = new NodeEditDialog(ControllerGlobals.frame, node.agent, false, true);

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
	public void expandThread(final TaskNode node, final boolean force, final boolean skipLoad)
	{
		// hadAgent is read before ensureConnected so a change in either direction triggers one
		// reload. Example: unconnected before and connected after gives a reload; unconnected
		// before and after gives none.
		Thread t = new Thread()
		{
			public void run()
			{
				if (!skipLoad)
				{
					boolean hadAgent = node.agent.isSocketConnected();
					node.agent.ensureConnected(force);
					
					// reload if the agent state changed
					if ((hadAgent && node.agent.socket == null) || 
						(!hadAgent && node.agent.isSocketConnected()))
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								tree.treeModel.reload(node);
							}});
				}
				// Only when force is set and the host is still unconnected is the local agent
				// launched, on this same worker thread.
				if (force && !node.agent.isSocketConnected())
					runAgent(node, tree, force, node.agent);
			}
		};
		
		t.start();
	}

	/**
	 * @param node
	 * @param tree
	 */
	public static void runAgent(TaskNode node, ControllerTaskTree tree, boolean force, AgentConnection rtu) 
	{
		try 
		{
	    	String comm[] = null;
	    	
			// The agent is launched from an "agent" directory under the working directory; without
			// it the method returns silently.
			File d = new File("agent");
			if (!d.exists())
				return;
			
		    String javaLib = "";
		    
		    String javaVer = System.getProperty("java.version");
		    if (javaVer != null && javaVer.indexOf("131") >= 0)
		    	javaLib = " -Xbootclasspath/p:lib/xmlpull-1.1.3.1.jar";
		    	
			// Windows runs the batch file; elsewhere, if workspace/localjava exists, the jar is
			// started directly with a fixed heap, otherwise start.sh is run through /bin/sh.
			// Output is discarded in every case.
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
				
			// Deadline of 9 seconds; each pass sleeps one second and retries the connection, so
			// there are at most about nine attempts before giving up without a reload.
			long now = System.currentTimeMillis() + 9 * 1000;
			do
			{
				if (System.currentTimeMillis() >= now)
					return;
				Thread.sleep(1000);
				// look for agent returned version to see if agent is there
				rtu.ensureConnected(force);
			} while (!rtu.isSocketConnected());
			
			// update tree
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					tree.treeModel.reload(node);
					if (!Resources.isWindows)
						tree.updateUI();
				}});
		} 
		catch (Exception e) 
		{
			// Launch failures and an interrupted sleep are logged with an empty tag.
			AnalysisLog.error("", "", e);
		}
	}

	/**
	 * runConfig is cloned from the source; a source without a load model leaves none. settings is copied only
	 * when the source has one and the destination is a host. Copying a node onto itself returns
	 * false.
	 */
	public boolean copyNodeData(TaskNode dNode, TaskNode sNode)
	{
		if (dNode == sNode)
			return false;
		
		dNode.runConfig = null;
		dNode.runConfig = sNode.runConfig == null ? null : sNode.runConfig.clone();
		
		// A group destination receives only runConfig; settings are copied only to hosts.
		if (sNode.settings != null && dNode.agent != null)
		{
			dNode.settings = null;
			dNode.settings = sNode.settings.clone();							
		}
		return true;
	}
	
	public void copyToNamed()
	{
		// The selection is captured before the name prompt, which starts with the default name.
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
							// Preorder search of the whole tree, starting after the root, for the
							// first node whose user object equals the entered name; that node is
							// the source.
							TaskNode pastedNode = tree.rootNode;
							do
							{
								pastedNode = (TaskNode) pastedNode.getNextNode();
							} while (pastedNode != null && !pastedNode.getUserObject().equals(newName));
							
							if (pastedNode == null)
							{
								InputFilters.showWarning(ControllerGlobals.frame, "can't find tree node name is [" + newName + "]");
								return;
							}

							TaskNode selectedNode = null;
							boolean didChange = false;
							int cnt = selectedPaths.length;
							boolean ok = false;
							
							// Each selected node gets its own copy of the source data. Example:
							// hosts A and B with group G named gives both G's runConfig, plus
							// settings if G has them; if G itself is selected it is skipped.
							for (int i = 0; i < cnt; ++i)
							{
								selectedNode = (TaskNode) selectedPaths[i].getLastPathComponent();
								
								ok = copyNodeData(selectedNode, pastedNode);
								if (ok)
									didChange = ok;
							}

							if (didChange)
							{
								// The property panel is refreshed unless lastNode is the source
								// node.
								if (ControllerTaskTree.lastNode != pastedNode)
									ControllerGlobals.frame.propertyPanel.refresh();
								ControllerGlobals.frame.markModified(false);
							}
						}
			        }
		        );
		}
	}
	
	public void expandSelected()
	{
		// The selection must not be null here.
		final TreePath selectedPaths[] = tree.getSelectionPaths();
		if (selectedPaths.length == 0)
			return;

		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				int cnt = selectedPaths.length;
				TaskNode node;
				int nodeCnt;
				TaskNode nNode;
				for (int i = 0; i < cnt; ++i)
				{
					node = (TaskNode)selectedPaths[i].getLastPathComponent();
					// group node
					if (node.agent == null)
					{
						nodeCnt = node.getChildCount();
						if (nodeCnt > 0)
						{
							for(int j = 0 ; j < nodeCnt; j++)
							{
								nNode = (TaskNode)node.getChildAt(j);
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

	/**
	 * Closes the host's socket on a worker thread; the tree is reloaded on the event thread only
	 * if the socket ends up null.
	 */
	public void refreshThread(final TaskNode node)
	{
		Thread t = new Thread()
		{
			public void run()
			{
				node.agent.closeSocket();
				if (node.agent.socket == null)
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							tree.treeModel.reload(node);
						}});
			}
		};
		t.start();
	}

	public void refreshAll()
	{
		// Nothing runs when there are no groups.
		if (tree.rootNode.getChildCount() > 0)
		{
			Thread t = new Thread()
			{
				public void run()
				{
					int cnt = 0;
					// Walks each top-level group, then the nodes that follow it in preorder while
					// they are hosts. The walk stops at the next group. Only hosts where isSocketConnected() is
					// true are refreshed.
					TaskNode root = (TaskNode) tree.rootNode.getNextNode();
					while(root != null)
					{
						cnt = root.getChildCount();
						if (cnt > 0)
						{
							TaskNode node = (TaskNode) root.getNextNode();
							while(node != null && node.agent != null)
							{
								// Hosts that are not currently connected are left alone.
								if (node.agent.isSocketConnected())
									node.agent.ensureConnected(false);
								node = (TaskNode) node.getNextNode();
							}
						}
						root = (TaskNode) root.getNextSibling();
					}
					// The repaint is requested from this worker thread after the whole walk.
					tree.repaint();
				}
			};
			t.start();
		}
	}

	public void refreshSelected()
	{
		// The selection must not be null here.
		final TreePath selectedPaths[] = tree.getSelectionPaths();
		if (selectedPaths.length == 0)
			return;
		
	    SwingUtilities.invokeLater(
        new Runnable() 
        {
			public void run() 
			{
				int cnt = selectedPaths.length;
				TaskNode node;
				int nodeCnt;
				TaskNode nNode;
				for (int i = 0; i < cnt; ++i)
				{
					node = (TaskNode)selectedPaths[i].getLastPathComponent();
					// group node
					if (node.agent == null)
					{
						nodeCnt = node.getChildCount();
						if (nodeCnt > 0)
						{
							for(int j = 0 ; j < nodeCnt; j++)
							{
								nNode = (TaskNode)node.getChildAt(j);
								// Only hosts that are currently connected are disconnected; others
								// are skipped.
								if (nNode.agent.isSocketConnected())
									refreshThread(nNode);
							}
						}
					}
					else if (node.agent.isSocketConnected())
						refreshThread(node);
				}
			}
        });		
	}

	public void openSelected()
	{
		// Only the first selected node is used, and it must be a host; showPopup disables
		// startAgentItem for groups and for multi-selections.
		final TreePath selectedPaths[] = tree.getSelectionPaths();
		if (selectedPaths.length == 0)
			return;
		
		// force true makes expandThread start the local agent if the host is still unconnected
		// after loading.
		expandThread((TaskNode)selectedPaths[0].getLastPathComponent(), true, false);
	}
	
	/**
	 * Tag passed to AnalysisLog.error by showPopup.
	 */
	public String getTag()
	{
		return "PET373";
	}
}
