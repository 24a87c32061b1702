package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

//表格面板
public class TaskTablePanel extends JPanel{
	public static final long serialVersionUID = -2412340781020112455L;
	RunMainFrame owner;//父窗口
	public ControllerTaskTableModel model;
	public ShowChartPopupMenu helper;
	TaskRowPopupHandler mouseHandler;
	public JTable table;

	public TaskTablePanel(RunMainFrame owner1){
		super();
		this.owner = owner1;
		setLayout(new BorderLayout(0, 0));
		table = new JTable();
		model = new ControllerTaskTableModel();
		// The shared static flag is set before the model copies its static defaults.
		ControllerTaskTableModel.showTree = true;
		model.columnNames = ControllerTaskTableModel.flatHeaders;
		model.rows = ControllerTaskTableModel.pending;
		table.setModel(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane sp = new JScrollPane(table);
		sp.setPreferredSize(new Dimension(100, 110));
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		add(sp, BorderLayout.CENTER);

		mouseHandler = new TaskRowPopupHandler(this);
		helper = new ShowChartPopupMenu();
		// The helper is linked to the mouse handler before the table starts sending it events.
		helper.build(mouseHandler);
		table.addMouseListener(mouseHandler);		
	}
}
