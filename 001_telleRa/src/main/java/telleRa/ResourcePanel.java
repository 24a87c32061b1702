/*
 * Swing panel for attaching monitored resource items to one server node: a resource tree on the
 * left, a list (agentList) of entries for the chosen tree leaf, and a table of the server's
 * current items. The constructor picks one of four tree kinds from its int argument and records
 * the kind in serverType, which later steers titles, button use and how the list is filled.
 * Control runs from setServer or clearSelection through the tree selection listener to
 * updateSelection and setAgents; the Add button then builds a keyed MonitorResourceNode under
 * selectedNode. Deleted items are parked in resourceMap and reused when the same key is added
 * again, and deleting also repoints RunStatisticsTree series slots. The panel is the
 * ActionListener of its three buttons and the KeyListener of the item table.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ResourcePanel extends JPanel implements ActionListener, KeyListener
{
  /**
   * Kind of resources shown: 0 for the MonitorTree default, 1 for StatTree, 2 for IisCounterTree,
   * 8 for NetworkTree.
   */
  public int serverType = 0;
  /**
   * Owning dialog, whose title and changed flag this panel updates.
   */
  RunAgentListDialog frame;

  JTree tree;
  DefaultTreeModel treeModel;

  JButton addButton;
  JButton deleteButton;
  public JButton refreshButton;

  JLabel resourceLabel;
  JTable itemTable;
  JList agentList;
  StringItemsListModel agentListModel;
  MonitorResourceTableModel tableModel;

  /**
   * Server whose items the table shows; null means no server, and the selection listener then
   * ignores tree changes.
   */
  MonitorHostNode selectedNode;

  /**
   * Keyed by the server's agentName followed by an item key. deleteSelected puts removed nodes
   * here, and actionPerformed looks them up, so re-adding the same key reuses the old node.
   */
  public ConcurrentHashMap<String, MonitorResourceNode> resourceMap = new ConcurrentHashMap<String, MonitorResourceNode>();

  public ResourcePanel(RunAgentListDialog paramllllIl, int paramInt){
    this.frame = paramllllIl;

    // The constructor argument maps 3 to serverType 1 and 4 to 2; any other value leaves 0 until
    // the tree choice below.
    if (paramInt == 3)
      this.serverType = 1;
    else if (paramInt == 4)
      this.serverType = 2;

    setLayout(new BorderLayout(5, 0));

    JPanel localJPanel1 = new JPanel();
    localJPanel1.setBorder(new EmptyBorder(0, 5, 5, 0));
    add(localJPanel1, "West");

    if (this.serverType == 1)
      this.tree = new StatTree();
    else if (this.serverType == 2)
      this.tree = new IisCounterTree();
    else if (paramInt == 8){
      // Reached only when the argument is 8, since 3 and 4 were already mapped to 1 and 2.
      this.serverType = 8;
      this.tree = new NetworkTree();
    } else
      this.tree = new MonitorTree();
    this.tree.setRootVisible(false);
    this.tree.setShowsRootHandles(true);
    this.tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener(){
      public void valueChanged(TreeSelectionEvent paramTreeSelectionEvent){
        if (ResourcePanel.this.selectedNode == null) {
          return;
        }
        ResourcePanel.this.updateSelection();
      }
    });
    // The cast requires each of the four tree kinds to use a DefaultTreeModel.
    this.treeModel = ((DefaultTreeModel)this.tree.getModel());

    localJPanel1.setLayout(new BorderLayout(0, 2));
    localJPanel1.add(new JLabel(Resources.bundle.getString("resourcesLib")), "North");

    JScrollPane localJScrollPane = new JScrollPane(this.tree);
    localJPanel1.add(localJScrollPane);
    // Width 200 fixes the tree column; height 0 lets the BorderLayout stretch it vertically.
    localJScrollPane.setPreferredSize(new Dimension(200, 0));

    JPanel localJPanel3 = new JPanel();
    localJPanel3.setBorder(new EmptyBorder(0, 0, 5, 5));
    add(localJPanel3);

    localJPanel3.setLayout(new BorderLayout(0, 2));
    JPanel localJPanel4 = new JPanel();
    localJPanel4.setLayout(new BorderLayout(0, 2));
    localJPanel3.add(localJPanel4, "North");

    this.resourceLabel = new JLabel(Resources.message("monitorResources", ""));
    localJPanel4.add(this.resourceLabel, "North");

    this.agentListModel = new StringItemsListModel();
    this.agentList = new JList(this.agentListModel);

    localJPanel4.add(new JScrollPane(this.agentList), "Center");

    // Only the height of 120 matters here; BorderLayout stretches a north component to full width.
    localJPanel4.setPreferredSize(new Dimension(0, 120));

    JPanel localJPanel5 = new JPanel();
    localJPanel3.add(localJPanel5, "Center");
    localJPanel5.setBorder(null);

    localJPanel5.setLayout(new BorderLayout(0, 0));
    localJPanel5.setPreferredSize(new Dimension(0, 250));

    JPanel localJPanel6 = new JPanel();
    // A new JPanel defaults to FlowLayout, so this cast holds and its gaps can be widened.
    FlowLayout localFlowLayout = (FlowLayout)localJPanel6.getLayout();
    localFlowLayout.setHgap(50);
    localFlowLayout.setVgap(2);

    localJPanel5.add(localJPanel6, "North");

    this.addButton = createButton(localJPanel6, Resources.addIcon, Resources.bundle.getString("addResource"));
    // Add stays off until setAgents receives a non-null list for a leaf.
    this.addButton.setEnabled(false);

    this.deleteButton = createButton(localJPanel6, Resources.lightOffIcon, Resources.bundle.getString("deleteResource"));

    this.refreshButton = createButton(localJPanel6, Resources.refreshIcon, Resources.bundle.getString("refreshResource"));
    this.refreshButton.setEnabled(false);

    // For JVM servers the refresh button turns into a text button that opens the Tomcat settings
    // instead of refreshing.
    if (this.serverType == 1){
      this.refreshButton.setIcon(null);
      this.refreshButton.setPreferredSize(new Dimension(90, 24));
      this.refreshButton.setText("Tomcat");
      this.refreshButton.setEnabled(true);
    }else if ((this.serverType == 2) || (this.serverType == 8)){
      this.refreshButton.setVisible(false);
    }

    this.tableModel = new MonitorResourceTableModel();
    this.itemTable = new JTable();
    this.itemTable.setModel(this.tableModel);

    this.itemTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // One renderer instance is shared by columns 0 and 2.
    TooltipTableCellRenderer localllllllI = new TooltipTableCellRenderer();

    TableColumn localTableColumn = this.itemTable.getColumnModel().getColumn(0);
    localTableColumn.setMinWidth(120);
    localTableColumn.setPreferredWidth(120);
    localTableColumn.setCellRenderer(localllllllI);

    localTableColumn = this.itemTable.getColumnModel().getColumn(1);
    localTableColumn.setResizable(false);
    localTableColumn.setMaxWidth(60);
    localTableColumn.setMinWidth(60);

    localTableColumn = this.itemTable.getColumnModel().getColumn(2);
    localTableColumn.setPreferredWidth(60);
    localTableColumn.setMinWidth(60);

    this.itemTable.getColumnModel().getColumn(2).setCellRenderer(localllllllI);

    this.itemTable.addKeyListener(this);
    JScrollPane localJScrollPane1 = new JScrollPane(this.itemTable);

    localJPanel5.add(localJScrollPane1, "Center");
    localJScrollPane1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), Resources.bundle.getString("resourcesItems"), 4, 2, null, new Color(0, 70, 213)));

    String str = Resources.bundle.getString("monitroAgents");
    if (this.serverType == 1)
      str = Resources.bundle.getString("jvmServer");
    else if (this.serverType == 2)
      str = Resources.bundle.getString("iisServer");
    else if (this.serverType == 8) {
      str = Resources.bundle.getString("networkRes");
    }

    add(new JLabel(" " + str), "South");
    // Starts in the no-server state, which also sets the dialog title and disables Add and Delete.
    clearSelection();
  }

  /**
   * Adds an icon-only 24x24 button with a tooltip to the given panel and registers this panel as
   * its listener; actionPerformed tells the buttons apart by source identity.
   */
  public JButton createButton(JPanel paramJPanel, ImageIcon paramImageIcon, String paramString){
    JButton localJButton = new JButton("");
    paramJPanel.add(localJButton);

    localJButton.addActionListener(this);
    localJButton.setIcon(paramImageIcon);
    localJButton.setPreferredSize(new Dimension(24, 24));
    localJButton.setToolTipText(paramString);
    return localJButton;
  }

  /**
   * Fills the entry list from the selected tree item. A leaf gets entries and enables Add; any
   * other node empties the list. With nothing selected it does nothing.
   */
  public void updateSelection(){
    TreePath localTreePath = this.tree.getSelectionPath();

    if (localTreePath == null){
      return;
    }

    ResourceNode resourceNode = (ResourceNode)localTreePath.getLastPathComponent();

    if (resourceNode.isLeaf()){
      String[] arrayOfString = null;

      // These kinds always offer one entry, "Total". For the default kind, the entries are the
      // column of the selected server's counters keyed by the leaf's parent id.
      if ((this.serverType == 1) || (this.serverType == 2) || (this.serverType == 8)){
        arrayOfString = new String[] { "Total" };
      } else {
        ResourceNode parentNode = (ResourceNode)resourceNode.getParent();
        arrayOfString = this.selectedNode.counters.getColumn(parentNode.id);
      }

      setAgents(arrayOfString, true);
    } else {
      setAgents(null, false);
    }
  }

  /**
   * Switching to the same server returns at once, so the table and tree selection are not reset.
   */
  public void setServer(MonitorHostNode server){
    if (this.selectedNode == server) {
      return;
    }

    this.selectedNode = server;
    this.tableModel.root = this.selectedNode;
    this.itemTable.updateUI();
    this.resourceLabel.setText(Resources.message("monitorResources", "(" + server.connection.agentName + ")"));
    if (this.serverType == 1)
      this.frame.setTitle(Resources.bundle.getString("jvmServer") + " (" + server.connection.agentName + ")");
    else if (this.serverType == 2)
      this.frame.setTitle(Resources.bundle.getString("iisServer") + " (" + server.connection.agentName + ")");
    else if (this.serverType == 8) {
      this.frame.setTitle(Resources.bundle.getString("networkRes") + " (" + server.connection.agentName + ")");
    }
    else {
      this.frame.setTitle(Resources.message("monitorTitle", "(" + server.connection.agentName + ")"));
    }
    this.deleteButton.setEnabled(true);

    // On Windows row 0 is selected. Elsewhere the path from the tree's root to its first child is
    // selected, which requires the root to have at least one child. Either selection fires the
    // listener, and selectedNode is already set by then.
    if (Resources.isWindows){
      this.tree.setSelectionRow(0);
    } else {
      ResourceNode resourceNode = null;
      if (this.serverType == 1)
        resourceNode = ((StatTree)this.tree).root;
      else if (this.serverType == 2)
        resourceNode = ((IisCounterTree)this.tree).rootNode;
      else if (this.serverType == 8) {
        resourceNode = ((NetworkTree)this.tree).root;
      }
      else {
        resourceNode = ((MonitorTree)this.tree).rootNode;
      }
      this.tree.setSelectionPath(new TreePath(resourceNode).pathByAddingChild(resourceNode.getChildAt(0)));
    }

    // After the listener has run, the entry list is emptied again and Add disabled.
    this.agentListModel.items = null;
    this.addButton.setEnabled(false);
    this.agentList.updateUI();
  }

  /**
   * Compares by reference, so passing the array already shown, or null while the list is empty,
   * changes nothing. A new array with equal content is still applied.
   */
  public void setAgents(String[] paramArrayOfString, boolean paramBoolean){
    if (paramArrayOfString == this.agentListModel.items) {
      return;
    }

    if ((!paramBoolean) || (paramArrayOfString == null)){
      this.agentListModel.items = null;
      this.addButton.setEnabled(false);
      this.agentList.updateUI();
    } else {
      this.addButton.setEnabled(true);
      this.agentListModel.items = paramArrayOfString;
      this.agentList.updateUI();
      // Preselecting the first entry gives actionPerformed a non-null selected value when Add is
      // pressed.
      this.agentList.setSelectedIndex(0);
    }
  }

  public void clearSelection(){
    this.selectedNode = null;
    this.tableModel.root = null;
    this.itemTable.updateUI();
    this.resourceLabel.setText(Resources.message("monitorResources", ""));
    if (this.serverType == 1)
      this.frame.setTitle(Resources.bundle.getString("jvmServer"));
    else if (this.serverType == 2)
      this.frame.setTitle(Resources.bundle.getString("iisServer"));
    else if (this.serverType == 8) {
      this.frame.setTitle(Resources.bundle.getString("networkRes"));
    }
    else {
      this.frame.setTitle(Resources.message("monitorTitle", ""));
    }
    this.addButton.setEnabled(false);
    this.deleteButton.setEnabled(false);

    this.agentListModel.items = null;
    this.agentList.updateUI();
  }

  public void actionPerformed(ActionEvent paramActionEvent){
    // Add builds a key from the chosen entry and the leaf id. Nothing happens if the server
    // already has a child with that key; otherwise a parked node is reused or a new one is
    // created.
    if (paramActionEvent.getSource() == this.addButton){
      ResourceNode resourceNode = (ResourceNode)this.tree.getSelectionPath().getLastPathComponent();
      MonitorTarget target = new MonitorTarget();
      String str = (String)this.agentList.getSelectedValue();
      target.hostName = makeKey(str, resourceNode.id);

      if (containsAgent(target)) {
        return;
      }

      // Same key form that deleteSelected uses when parking a node: server agentName followed by
      // the item key.
      MonitorResourceNode monitorNode = this.resourceMap.get(this.selectedNode.connection.agentName + target.hostName);

      if (monitorNode == null){
        target.type = ((ResourceNode)resourceNode.getParent()).id;
        target.description = str;
        target.path = ((String)resourceNode.getUserObject());

        // The node label reads path[type] with a single entry, and path[type@entry] with more than
        // one. The capacity is only an initial size hint.
        StringBuilder localStringBuilder = new StringBuilder(str.length() + target.path.length() + 8);
        localStringBuilder.append(target.path);
        localStringBuilder.append("[");
        localStringBuilder.append(target.typeName());

        if (this.agentListModel.items.length > 1){
          localStringBuilder.append("@");
          localStringBuilder.append(str);
        }

        localStringBuilder.append("]");

        monitorNode = new MonitorResourceNode(localStringBuilder.toString(), target, resourceNode.path);
      }

      // The node is inserted through the model held by LicenseChecker.currentShell.monitorList as
      // the last child of the selected server. The table row index is therefore the new child
      // count minus one.
      LicenseChecker.currentShell.monitorList.treeModel.insertNodeInto(monitorNode, this.selectedNode, this.selectedNode.getChildCount());
      this.tableModel.rowInserted(this.selectedNode.getChildCount() - 1);

      // Items are also indexed by their id, and deleteSelected removes that entry. The two
      // flags mark the frame and the node as changed.
      this.selectedNode.nodesById.put(Integer.valueOf(monitorNode.id), monitorNode);
      this.frame.changed = true;
      this.selectedNode.stopRequested = true;
    } else if (paramActionEvent.getSource() == this.deleteButton){
      deleteSelected();
    }
    else if (paramActionEvent.getSource() == this.refreshButton){
      // The refresh button is visible only for kinds 0 and 1. For kind 1 it opens a modal Tomcat
      // dialog at the frame's position; otherwise it polls the server.
      if (this.serverType == 1){
        TomcatSettingDialog settingDialog = new TomcatSettingDialog(this.frame.getX(), this.frame.getY());
        settingDialog.setModal(true);
        settingDialog.setVisible(true);
      } else {
        refreshSelected();
      }
    }
  }

  // With more than one agent, the item id is prefixed by a checksum of the agent name
  public String makeKey(String paramString, int paramInt){
    // With one entry the key is just the id, e.g. id 5 gives "5". For entry "abc" the sum is
    // 97+98+99=294, giving "2945". For "abcd" the sum 394 becomes 94, giving "945".
    String str = String.valueOf(paramInt);
    int i = 0;

    if (this.agentListModel.items.length != 1){
      for (int j = 0; j < paramString.length(); j++){
        i += paramString.charAt(j);
      }
      // Only sums above 300 are reduced, so a sum of exactly 300 stays 300.
      if (i > 300){
        i %= 300;
      }
      // A sum whose key an item of another agent on this server holds (shown or deleted) moves
      // on to the next free one, so each agent's item keeps a key of its own.
      while (heldByOtherAgent(String.valueOf(i) + str, paramString)){
        i++;
      }
      str = String.valueOf(i) + str;
    }

    return str;
  }

  /**
   * Whether an item of the selected server, among its children or the deleted ones in
   * resourceMap, has the key for an agent other than the given one.
   */
  public boolean heldByOtherAgent(String key, String agent){
    // A parked node whose source description differs from the given entry counts as holding the
    // key, just as a live child does.
    MonitorResourceNode monitorNode = this.resourceMap.get(this.selectedNode.connection.agentName + key);
    if (monitorNode != null && !agent.equals(monitorNode.source.description)) {
      return true;
    }
    for (int k = 0; k < this.selectedNode.getChildCount(); k++){
      monitorNode = (MonitorResourceNode)this.selectedNode.getChildAt(k);
      if (monitorNode.source.hostName.equals(key) && !agent.equals(monitorNode.source.description)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Linear scan of the selected server's children, comparing keys. Every child must be an
   * MonitorResourceNode for the cast to hold.
   */
  public boolean containsAgent(MonitorTarget target){
    if (this.selectedNode.getChildCount() == 0) {
      return false;
    }

    MonitorResourceNode monitorNode = (MonitorResourceNode)this.selectedNode.getChildAt(0);

    // Walks the sibling links from the first child until getNextSibling yields null.
    while (monitorNode != null){
      if (monitorNode.source.hostName.equals(target.hostName)){
        return true;
      }
      monitorNode = (MonitorResourceNode)monitorNode.getNextSibling();
    }

    return false;
  }

  public void deleteSelected()
  {
    // Runs later on the event thread, reading the table selection at that time.
    SwingUtilities.invokeLater(new Runnable(){
      public void run(){
        int[] arrayOfInt = ResourcePanel.this.itemTable.getSelectedRows();
        if ((arrayOfInt == null) || (arrayOfInt.length == 0)) {
          return;
        }

        ResourcePanel.this.frame.changed = true;
        ResourcePanel.this.selectedNode.stopRequested = true;
        // Rows are sorted and then removed from the highest index down, so earlier removals don't
        // shift rows still pending. For example, selected rows {4,1,2} become {1,2,4} and are
        // removed as 4, 2, 1.
        ResourcePanel.this.sortAscending(arrayOfInt);

        for (int i = arrayOfInt.length - 1; i >= 0; i--){
          // Table rows map to the server's children by index, because the table model's root is
          // selectedNode.
          MonitorResourceNode monitorNode = (MonitorResourceNode)ResourcePanel.this.selectedNode.getChildAt(arrayOfInt[i]);
          LicenseChecker.currentShell.monitorList.treeModel.removeNodeFromParent(monitorNode);

          // Point a slot that referenced the removed node at the first unused default
          for (int j = 0; j < RunStatisticsTree.series.length; j++)
          {
            // Slots are compared with the removed node by reference. Fallbacks are tried in the
            // order runningUsersNode, capsNode, successUsersNode, failedUsersNode, wholeTranNode; if all are in use, the slot keeps the removed
            // node. The loop stops after the first matching slot, so later slots that refer to the
            // same node are left unchanged.
            if (RunStatisticsTree.series[j].node != monitorNode) {
              continue;
            }

            if (!ResourcePanel.this.isAgentInUse(RunStatisticsTree.runningUsersNode)){
              RunStatisticsTree.series[j].node = RunStatisticsTree.runningUsersNode;
            } else if (!ResourcePanel.this.isAgentInUse(RunStatisticsTree.capsNode)){
              RunStatisticsTree.series[j].node = RunStatisticsTree.capsNode;
            } else if (!ResourcePanel.this.isAgentInUse(RunStatisticsTree.successUsersNode)){
              RunStatisticsTree.series[j].node = RunStatisticsTree.successUsersNode;
            } else if (!ResourcePanel.this.isAgentInUse(RunStatisticsTree.failedUsersNode)){
              RunStatisticsTree.series[j].node = RunStatisticsTree.failedUsersNode;
            } else if (!ResourcePanel.this.isAgentInUse(RunStatisticsTree.wholeTranNode)){
              RunStatisticsTree.series[j].node = RunStatisticsTree.wholeTranNode;
            }break;
          }

          // Parking the node under its key lets a later Add of the same key reuse it with its id.
          // The id index entry that Add created is dropped.
          ResourcePanel.this.resourceMap.put(ResourcePanel.this.selectedNode.connection.agentName + monitorNode.source.hostName, monitorNode);
          ResourcePanel.this.selectedNode.nodesById.remove(Integer.valueOf(monitorNode.id));
          ResourcePanel.this.tableModel.rowDeleted(arrayOfInt[i]);
        }
      }
    });
  }

  /**
   * Reference comparison: true if any slot in series points at this exact node.
   */
  public boolean isAgentInUse(ResourceNode node){
    for (int i = 0; i < RunStatisticsTree.series.length; i++) {
      if (RunStatisticsTree.series[i].node == node)
        return true;
    }
    return false;
  }

  public void refreshSelected(){
    SwingUtilities.invokeLater(new Runnable(){
      public void run(){
        // Works on whichever row is selected in the frame's table. It returns early unless isConnected()
        // holds, and does nothing if no server node is found.
        int i = ResourcePanel.this.frame.table.getSelectedRow();
        AgentLink agent = ResourcePanel.this.frame.tableModel.items.get(i);

        if (!agent.isConnected()) {
          return;
        }
        // Polls the server node the frame finds for that agent, then refreshes the entry list and
        // the item table to show the new data.
        MonitorHostNode hostNode = ResourcePanel.this.frame.searchTab(agent);
        if (hostNode != null){
          hostNode.poll(true);

          ResourcePanel.this.updateSelection();
          ResourcePanel.this.itemTable.updateUI();
        }
      }
    });
  }

  /**
   * In-place bubble sort, ascending. The swap uses add and subtract instead of a temporary. For
   * [3,1]: first 4, then 4-1=3 in the second slot, then 4-3=1 in the first. int wraparound still
   * restores both values.
   */
  void sortAscending(int[] paramArrayOfInt){
    for (int i = paramArrayOfInt.length - 1; i > 0; i--) {
      for (int j = 0; j < i; j++){
        if (paramArrayOfInt[j] > paramArrayOfInt[j + 1]){
          paramArrayOfInt[j] += paramArrayOfInt[j + 1];
          paramArrayOfInt[j + 1] = (paramArrayOfInt[j] - paramArrayOfInt[j + 1]);
          paramArrayOfInt[j] -= paramArrayOfInt[j + 1];
        }
      }
    }
  }

  /**
   * Empty; required by KeyListener.
   */
  public void keyReleased(KeyEvent e){
  }

  public void keyTyped(KeyEvent e)
  {
  }

  /**
   * 401 is KeyEvent.KEY_PRESSED, 9 is VK_TAB and 127 is VK_DELETE. Tab moves focus from the table
   * to the Delete button, and Delete removes the selected rows. The listener is registered only on
   * the item table.
   */
  public void keyPressed(KeyEvent e) {
    if ((e.getID() == 401) && (e.getKeyCode() == 9)){
      if (e.getSource() == this.itemTable)
        this.deleteButton.requestFocus();
    } else if ((e.getID() == 401) && (e.getKeyCode() == 127))
      deleteSelected();
  }
}
