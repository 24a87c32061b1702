package telleRa;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableRowSorter;

// 图形的详细数据
public class ChartDataDialog extends JDialog implements ActionListener, KeyListener {

	public static final long serialVersionUID = -2487040781001112455L;

	JTable table;
	TimeValueTableModel model;
	JButton closeButton;
	JLabel countLabel;
	TableRowSorter<TimeValueTableModel> sorter;
	/**
	 * Centers cell text; only columns 0 and 1 use it.
	 */
	class MyTableCellRenderer extends DefaultTableCellRenderer {
		public MyTableCellRenderer() {
			super();
			setHorizontalAlignment(JLabel.CENTER);
		}
	}

	/**
	 * points may be null. The count label then reads "points = 0", and the model receives the null
	 * unchanged.
	 */
	public ChartDataDialog(double[][] points) {
		setTitle(Resources.bundle.getString("chartDetail"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
				
		setSize(428, 425);
		getContentPane().setLayout(new BorderLayout(0, 0));
		
		table = new JTable();
		model = new TimeValueTableModel(points);
		table.setModel(model);
		// The sorter shares the model, so after a header-click sort, view row indexes differ from
		// model indexes.
		sorter = new TableRowSorter<TimeValueTableModel>(model);
		table.setRowSorter(sorter);
		
		MyTableCellRenderer render = new MyTableCellRenderer();
		table.getColumnModel().getColumn(0).setCellRenderer(render);
		table.getColumnModel().getColumn(1).setCellRenderer(render);
		table.addKeyListener(this);
		
		JScrollPane scroll = new JScrollPane(table);
		getContentPane().add(scroll, BorderLayout.CENTER);
		JPanel panel = new JPanel();		
		FlowLayout f = (FlowLayout)panel.getLayout();
		// The 100-pixel gap keeps the count label well apart from the right-aligned Close button.
		f.setHgap(100);
		f.setAlignment(FlowLayout.RIGHT);
		getContentPane().add(panel, BorderLayout.SOUTH);
		panel.add(new JLabel(points == null ? "points = 0" : Resources.bundle.getString("pointNumber") + " = " +points.length));
		
		closeButton = new JButton("  " + Resources.bundle.getString("close") + "  ");
		closeButton.addActionListener(this);
		panel.add(closeButton);
	}
	
	
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == closeButton) {
			dispose();
		}
	}
	
	public void keyPressed(KeyEvent e) {
		// JTable uses Tab for cell navigation, so focus is sent to Close explicitly.
		if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB) {
			if(e.getSource() == table) {
				closeButton.requestFocus();
			}
		}
	}

	public void keyReleased(KeyEvent e) {		
	}

	public void keyTyped(KeyEvent e) {
	}
	
	
}
