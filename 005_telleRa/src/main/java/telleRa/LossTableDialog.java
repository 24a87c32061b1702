/*
 * Shows a list of IntCounters in a sortable table inside a dialog, with a Close button below it.
 * The caller's list becomes the ResultTableModel's rows directly, and a TableRowSorter over that
 * model lets the user sort by column. The first two columns use a centring renderer. The height is
 * derived from the row count and capped by the screen, and pressing Tab in the table moves focus
 * to Close.
 */
package telleRa;

import static telleRa.Resources.bundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableRowSorter;

public class LossTableDialog extends JDialog implements ActionListener,KeyListener{
	public static final long serialVersionUID = -2487040781001212455L;
	JTable table;
	ResultTableModel model;
	JButton closeButton;
	JLabel titleLabel;
	TableRowSorter<ResultTableModel> sorter;
	
	
	public LossTableDialog(String title,ArrayList<IntCounters> list){
		setTitle(title);
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		setResizable(false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		getContentPane().setLayout(new BorderLayout(0,0));
		table=new JTable();
		table.setRowHeight(22);
		model=new ResultTableModel();
		// The list is used as-is, not copied, and must be non-null because its size also sets the
		// dialog height.
		model.rows=list;
		table.setModel(model);

		sorter=new TableRowSorter<ResultTableModel>(model);
		table.setRowSorter(sorter);
		
		MyTableCellRenderer renderer=new MyTableCellRenderer();
		table.getColumnModel().getColumn(0).setCellRenderer(renderer);
		table.getColumnModel().getColumn(1).setCellRenderer(renderer);
		table.addKeyListener(this);

		JScrollPane scroll=new JScrollPane(table);
		getContentPane().add(scroll,BorderLayout.CENTER);
		
		JPanel buttonPane=new JPanel();
		FlowLayout fl = (FlowLayout)buttonPane.getLayout();
		fl.setHgap(100);
		fl.setAlignment(FlowLayout.RIGHT);
		getContentPane().add(buttonPane,BorderLayout.SOUTH);
		closeButton = new JButton("  "+bundle.getString("close")+"  ");
		closeButton.addActionListener(this);
		buttonPane.add(closeButton);
		
		// 22 pixels per row matches setRowHeight(22), plus 100 for the rest of the dialog, so 10
		// rows give 320. Anything taller than the screen is clamped to the screen height minus 30.
		int h=list.size()*22+100;
		if(h>(int)Toolkit.getDefaultToolkit().getScreenSize().getHeight()) h=(int)Toolkit.getDefaultToolkit().getScreenSize().getHeight()-30;
		this.setSize(628,h);	
	}
	
	public void actionPerformed(ActionEvent ae) {
		if(ae.getSource()==closeButton){
			this.dispose();
		}
	}
	
	public void keyPressed(KeyEvent ke) {
		// Tab pressed while the table has focus sends focus to the Close button.
		if(ke.getID()==KeyEvent.KEY_PRESSED&&ke.getKeyCode()==KeyEvent.VK_TAB&&ke.getSource()==table){
			closeButton.requestFocus();
		}
	}public void keyReleased(KeyEvent ke) {}
	public void keyTyped(KeyEvent ke) {}
	
	/**
	 * Centres text only in columns 0 and 1; the other columns keep the table's default renderer.
	 */
	class MyTableCellRenderer extends DefaultTableCellRenderer{
		public MyTableCellRenderer() {
			super();
			this.setHorizontalAlignment(JLabel.CENTER);
		}
	}
}
