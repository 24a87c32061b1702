package telleRa;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table of chart rows with a close button. Tab inside the table sends focus to the close button.
 */
public class ChartDetailDialogBuildB extends JDialog implements ActionListener,
		KeyListener {

	JTable table;

	ChartDetailTableModel tableModel;
	JButton closeButton;

	public ChartDetailDialogBuildB(Window parent, String[] chartHeaders,
			ArrayList<StatValueRecord> chartData, boolean isController) {

		setTitle(Resources.bundle.getString("chartDetail")); //$NON-NLS-1$
		if (isController)
			setIconImage(Toolkit.getDefaultToolkit().createImage(
					"resources/controller.png")); //$NON-NLS-1$
		else
			setIconImage(Toolkit.getDefaultToolkit().createImage(
					"resources/analysis.png")); //$NON-NLS-1$

		// Closing from the title bar disposes the dialog, just as the close button does.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		// 100 px narrower than the parent, same height, and centred on it. A parent at x 0 with
		// width 1000 gives width 900 at x 50; the vertical offset is always 0.
		setSize(parent.getWidth() - 100, parent.getHeight());
		setLocation(parent.getX() + (parent.getWidth() - getWidth()) / 2,
				parent.getY() + (parent.getHeight() - getHeight()) / 2);
		getContentPane().setLayout(new BorderLayout(0, 0));

		table = new JTable();
		tableModel = new ChartDetailTableModel(chartHeaders,
				chartData);
		table.setModel(tableModel);

		// Columns 0 to 4 get the centring renderer, so the model must supply at least five columns
		// or getColumn throws ArrayIndexOutOfBoundsException.
		MyTableCellRenderer centerRenderer = new MyTableCellRenderer();

		table.getColumnModel().getColumn(0).setCellRenderer(centerRenderer);
		table.getColumnModel().getColumn(1).setCellRenderer(centerRenderer);
		table.getColumnModel().getColumn(2).setCellRenderer(centerRenderer);
		table.getColumnModel().getColumn(3).setCellRenderer(centerRenderer);
		table.getColumnModel().getColumn(4).setCellRenderer(centerRenderer);

		table.addKeyListener(this);

		JScrollPane scrollPane = new JScrollPane(table);
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		JPanel panel = new JPanel();

		FlowLayout flowLayout = (FlowLayout) panel.getLayout();
		// FlowLayout also applies hgap at the edges, so the button sits 100 px in from the right.
		flowLayout.setHgap(100);
		flowLayout.setAlignment(FlowLayout.RIGHT);
		getContentPane().add(panel, BorderLayout.SOUTH);

		// The spaces only widen the button.
		closeButton = new JButton("  " + Resources.bundle.getString("close") + "  ");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		closeButton.addActionListener(this);
		panel.add(closeButton);

	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == closeButton)
			this.dispose();
	}

	public void keyPressed(KeyEvent e) {
		if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB
				&& e.getSource() == table)
			closeButton.requestFocus();
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	class MyTableCellRenderer extends DefaultTableCellRenderer {

		public MyTableCellRenderer() {
			super();
			setHorizontalAlignment(SwingConstants.CENTER);
		}

	}

}
