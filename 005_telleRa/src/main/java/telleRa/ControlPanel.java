/*
 * Lays out a single-selection task table in the center and a 160-pixel-wide column of four buttons
 * on the east. One ActionHandler, built with this panel, listens to all four buttons and to mouse
 * events on the table, and the popup menu is built from that same handler. The table model takes
 * its column names and node list from static fields of TaskTableModel, chosen by the static
 * treeMode flag. It holds those objects by plain field assignment, not copies. Pressing Tab in the
 * table moves focus to the start button.
 */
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
import javax.swing.ScrollPaneConstants;
import javax.swing.border.LineBorder;

/**
 * 创建测试维护的界面。
 *
 */
public class ControlPanel extends JPanel implements KeyListener {



	public static final long serialVersionUID = -2412340781020112455L;
	
	ControllerFrame owner;
	
	public TaskTableModel tableModel;

	public ControlPopupMenu dispatcher;
	
	public ActionHandler controller;
	
	public JTable table;
	
	JButton	startButton;
	
	JButton stopButton;
	
	JButton changeCapsButton;
	
	JButton testButton;
		
	public boolean active = true;
	
	/**
	 * Create the panel.
	 */
	public ControlPanel(ControllerFrame owner) {
		
		this.owner = owner;
		
		setLayout(new BorderLayout(0, 0));
		
		table = new JTable();
		
		tableModel = new TaskTableModel();
		// The static flag treeMode picks which pair of static values goes into columnNames and nodes.
		if(TaskTableModel.treeMode) {
			tableModel.columnNames 			= TaskTableModel.treeColumnNames;
			tableModel.nodes 	= TaskTableModel.cachedNodes; 
		}
		else {
			tableModel.columnNames			= TaskTableModel.flatColumnNames;
			tableModel.nodes 	= TaskTableModel.pendingNodes; 
		}
		
		table.setModel(tableModel);
		
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		JScrollPane m_jsp = new JScrollPane(table);
		
		m_jsp.setPreferredSize(new Dimension(100, 112));
		// With horizontal scrolling turned off, the table has to fit the scroll pane's width.
		m_jsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		add(m_jsp, BorderLayout.CENTER);
		
		// The handler must exist before the popup menu is built from it and before it is
		// registered as a listener below.
		controller 	= new ActionHandler(this);
		dispatcher	= new ControlPopupMenu();
		dispatcher.build(controller);

		table.addMouseListener(controller);
		table.addKeyListener(this);
		
		JPanel panel = new JPanel();
		panel.setBorder(new LineBorder(null));
		add(panel, BorderLayout.EAST);

		panel.setPreferredSize(new Dimension(160, 112));

		startButton = new JButton(Resources.bundle.getString("start"));
		startButton.setIcon(Resources.dnsIcon2);
		startButton.addActionListener(controller);
		
		stopButton = new JButton(Resources.bundle.getString("stop"));
		stopButton.setIcon(Resources.stopButtonIcon);
		// Stop and change-caps start disabled, and nothing in this constructor enables them.
		stopButton.setEnabled(false);
		stopButton.addActionListener(controller);
		
		changeCapsButton = new JButton(Resources.bundle.getString("changeCaps"));
		changeCapsButton.setEnabled(false);
		changeCapsButton.addActionListener(controller);
		
		testButton = new JButton(Resources.bundle.getString("testScript"));
		testButton.setIcon(Resources.avePointsIcon);
		testButton.addActionListener(controller);
		
		GroupLayout gl_panel = new GroupLayout(panel);
		// Width: a 10-pixel gap, a 113-pixel button and a 10-pixel gap give 133 pixels, inside the
		// 160 set for the panel.
		gl_panel.setHorizontalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel.createSequentialGroup()
					.addGap(10)
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addComponent(startButton, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
						.addComponent(stopButton, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
						.addComponent(changeCapsButton, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
						.addComponent(testButton, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE))
					.addGap(10))
		);
		// Height: 2 plus four 24-pixel buttons plus three 3-pixel gaps gives 107 pixels, inside
		// the panel's preferred 112, which matches the scroll pane's preferred height.
		gl_panel.setVerticalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel.createSequentialGroup()
					.addGap(2)
					.addComponent(startButton, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
					.addGap(3)
					.addComponent(stopButton, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
					.addGap(3)
					.addComponent(changeCapsButton, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
					.addGap(3)
					.addComponent(testButton, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
		);
		panel.setLayout(gl_panel);
	}

	/**
	 * keyReleased and keyTyped are empty and exist only to satisfy KeyListener; only keyPressed
	 * reacts.
	 */
	public void keyReleased(KeyEvent e) {
		
	}

	public void keyTyped(KeyEvent e) {
		
	}

	public void keyPressed(KeyEvent e) {
		// Only a Tab press whose source is the table moves focus; every other key is ignored here.
		if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB) {
			if(e.getSource() == table) {
				startButton.requestFocus();
			}
		}
		
	}
}
