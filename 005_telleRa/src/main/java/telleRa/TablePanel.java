/*
 * A panel with a single-selection table over a TaskTableModel switched to tree mode. A popup
 * handler listens for mouse events on the table, and its menu is built first.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class TablePanel extends JPanel {

	public static final long serialVersionUID = -2412340781020112455L;

	MainFrame owner;

	public TaskTableModel model;

	public TableChartMenu handler;

	PopupMenuHandler mouseHandler;

	public JTable table;

	public TablePanel(MainFrame owner) {

		this.owner = owner;

		BorderLayout borderLayout = new BorderLayout(0, 0);

		setLayout(borderLayout);

		table = new JTable();

		model = new TaskTableModel();
		// treeMode is static, so this setting applies to every TaskTableModel, and it is set before
		// the model is attached.
		TaskTableModel.treeMode = true;
		model.columnNames = TaskTableModel.treeColumnNames;
		// The model takes the static cachedNodes and treeColumnNames, so it shows whatever those
		// shared values hold.
		model.nodes = TaskTableModel.cachedNodes;
		table.setModel(model);

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JScrollPane jScrollPane1 = new JScrollPane(table);
		jScrollPane1.setPreferredSize(new Dimension(100, 110));

		// With no horizontal scroll bar, all columns must fit the viewport width.
		jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		add(jScrollPane1, BorderLayout.CENTER);

		mouseHandler = new PopupMenuHandler(this);

		handler = new TableChartMenu();
		// The menu is built with mouseHandler before that handler is registered on the table.
		handler.build(mouseHandler);

		table.addMouseListener(mouseHandler);
	}
}
