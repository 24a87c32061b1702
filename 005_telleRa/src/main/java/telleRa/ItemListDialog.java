/*
 * Shows a list of NamedValue rows in a sortable, single-selection table, with one button that
 * closes the dialog. The rows go straight into a ResourceTableModel, and a TableRowSorter on that
 * model lets the user sort by clicking column headers. The window height is set from the row count
 * within fixed limits.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

public class ItemListDialog extends JDialog implements ActionListener {
	public static final long serialVersionUID = -2587040781009112455L;
	
	public JTable table;
	public ResourceTableModel model;
	JButton closeButton;
	TableRowSorter<ResourceTableModel> sorter;

	public ItemListDialog(ArrayList<NamedValue> list, String title) {
		setTitle(title);
		this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));

		table = new JTable();
		table.setRowHeight(21);
		model = new ResourceTableModel();
		// The caller's list becomes the model's rows as is, so the table shows that same list
		// object's contents.
		model.rows = list;
		table.setModel(model);
		sorter = new TableRowSorter<ResourceTableModel>(model);
		table.setRowSorter(sorter);
		
		// Column 0 is fixed at 40 pixels; column 1 may range from 200 to 400 pixels and starts at
		// 300.
		TableColumn column = table.getColumnModel().getColumn(0);
		column.setMaxWidth(40);
		column.setMinWidth(40);
		
		column = table.getColumnModel().getColumn(1);
		column.setMaxWidth(400);
		column.setMinWidth(200);
		column.setPreferredWidth(300);
		
		getContentPane().setLayout(new BorderLayout(0, 0));

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent event) {
			}
		});
		JScrollPane scrollPane = new JScrollPane(table);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		
		JPanel panel = new JPanel();
		// In the SOUTH slot of a BorderLayout the width is stretched to the window, so only the
		// 80-pixel height takes effect.
		panel.setPreferredSize(new Dimension(0, 80));
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		getContentPane().add(panel, BorderLayout.SOUTH);
		panel.setLayout(new BorderLayout(0, 0));
		
		JPanel buttonPanel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) buttonPanel.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		flowLayout.setHgap(15);
		panel.add(buttonPanel, BorderLayout.SOUTH);
		
		closeButton = new JButton(Resources.bundle.getString("close"));
		closeButton.setPreferredSize(new Dimension(80, 23));
		closeButton.addActionListener(this);
		buttonPanel.add(closeButton);
		
		// 根据行数计算窗口高度，限制在 300 与屏幕高度之间
		int height = list.size() * 21 + 50;
		// The 21 per row matches setRowHeight(21), plus a fixed 50. Example: 10 rows give 260,
		// which is raised to 300; 100 rows give 2150, which is cut to the screen height minus 20.
		int screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 20;
		if (height > screenHeight) {
			height = screenHeight;
		}
		if (height < 300) {
			height = 300;
		}
		this.setSize(800, height);
		table.updateUI();
	}

	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == closeButton) {
			this.dispose();
		} 
	}
}
