package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.table.TableColumn;

/**
 * Table of rows in the centre with a fixed column of four buttons on the east. It listens to its
 * own table's keys so Tab leaves the table for the start button.
 */
public class RunControlPanel extends JPanel implements KeyListener {
   public static final long serialVersionUID = -2412340781020112455L;

   RunControllerFrame owner;

   public ControllerTaskTableModel tableModel;
   public boolean ready = true;

   public TableUpdater tableUpdater;
   public ResultTreeListener controller;

   public JTable table;
   public JButton startButton;
   public JButton stopButton;
   public JButton changeCapsButton;
   public JButton testScriptButton;

   public RunControlPanel (RunControllerFrame parent) {
      super();

      owner = parent;
      
      setLayout (new BorderLayout (0, 0));
      
      // Table
      
      table = new JTable();
      
      tableModel = new ControllerTaskTableModel();
      
      // The static flag picks both the column array and the second array together, so every panel
      // built while it holds shows the same set.
      if (ControllerTaskTableModel.showTree) {
         tableModel.columnNames = ControllerTaskTableModel.flatHeaders;
         tableModel.rows = ControllerTaskTableModel.pending;
      }
      else {
         tableModel.columnNames = ControllerTaskTableModel.treeHeaders;
         tableModel.rows = ControllerTaskTableModel.finished;
      }
      
      table.setModel (tableModel);
      
      try {
         // The last column is narrowed. If columnNames is empty the index is -1 and getColumn throws,
         // which the catch absorbs.
         TableColumn column = table.getColumnModel().getColumn (tableModel.columnNames.length - 1);
         
         column.setMaxWidth (100);
         column.setPreferredWidth (80);
      }
      catch (Exception e) {
         // Column widths are optional; ignore failures.
      }
      
      table.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);

      JScrollPane scrollPane = new JScrollPane (table);
      
      // The height matches the button panel's 112. The four 24-pixel buttons plus gaps of 2+3+3+3
      // take 107.
      scrollPane.setPreferredSize (new Dimension (100, 112));
      scrollPane.setHorizontalScrollBarPolicy (JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      
      this.add (scrollPane, BorderLayout.CENTER);
      
      // Create the table updater & controller.
      
      controller = new ResultTreeListener (this);
      tableUpdater = new TableUpdater();
      
      // The updater is handed the same controller that receives the table's mouse events and all
      // four buttons' actions.
      tableUpdater.build (controller);

      table.addMouseListener (controller);
      
      // Registered on the table alone, so keyPressed only sees keys typed while the table has
      // focus.
      table.addKeyListener (this);

      // Buttons

      JPanel buttonPanel = new JPanel();

      buttonPanel.setBorder (new LineBorder (null));
      this.add (buttonPanel, BorderLayout.EAST);
      buttonPanel.setPreferredSize (new Dimension (160, 112));

      startButton = new JButton (Resources.bundle.getString ("start"));
      startButton.setIcon (Resources.startIcon);
      startButton.addActionListener (controller);

      stopButton = new JButton (Resources.bundle.getString ("stop"));
      stopButton.setIcon (Resources.stopIcon);
      // Stop starts disabled. Nothing in this class enables it.
      stopButton.setEnabled (false);
      stopButton.addActionListener (controller);

      changeCapsButton = new JButton (Resources.bundle.getString ("changeCaps"));
      changeCapsButton.addActionListener (controller);

      testScriptButton = new JButton (Resources.bundle.getString ("testScript"));
      testScriptButton.setIcon (Resources.debugIcon);
      testScriptButton.addActionListener (controller);

      GroupLayout gl_panel = new GroupLayout (buttonPanel);
      
      // Each button is fixed at 113 wide with 10 on either side, 133 of the panel's 160.
      gl_panel.setHorizontalGroup (
         gl_panel.createParallelGroup (Alignment.LEADING)
            .addGroup (gl_panel.createSequentialGroup().addGap (10).addGroup (gl_panel.createParallelGroup (Alignment.LEADING)
               .addComponent (startButton, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
               .addComponent (stopButton, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
               .addComponent  (changeCapsButton, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
               .addComponent (testScriptButton, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
            ).addGap (10))
      );


      gl_panel.setVerticalGroup (
         gl_panel.createParallelGroup (Alignment.LEADING)
            .addGroup (gl_panel.createSequentialGroup().addGap (2)
               .addComponent (startButton, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE).addGap (3)
               .addComponent (stopButton, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE).addGap (3)
               .addComponent (changeCapsButton, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE).addGap (3)
               .addComponent (testScriptButton, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
         )
      );
      
      buttonPanel.setLayout (gl_panel);
   }

   public void keyReleased (KeyEvent e) {
      // Not currently used
   }

   public void keyTyped (KeyEvent e) {
      // Not currently used
   }

   /**
    * The source check keeps Tab handling to the table even if this listener is added to other
    * components.
    */
   public void keyPressed (KeyEvent e) {
      // Tab in the table moves the focus to the start button.

      if (e.getID() == KeyEvent.KEY_PRESSED) {
         if (e.getKeyCode() == KeyEvent.VK_TAB) {
            if (e.getSource() == table) {
               startButton.requestFocus();
            }
         }
      }
   }
}
