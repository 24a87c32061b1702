/*
 * Shows a dialog listing the keys of MonitorState.byteCounterLock in a combo box. OK stores the
 * chosen key in MonitorState.currentKey and sets confirmed; Cancel only disposes. confirmed stays
 * false unless OK was pressed, which lets code reading it after the dialog closes tell the two
 * apart.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class TaskSelectDialog extends JDialog implements ActionListener {

	public boolean confirmed = false;
	JButton okButton, cancelButton;
	JComboBox taskBox;

	public TaskSelectDialog() {

		setTitle(Resources.bundle.getString("selectTask"));

		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png")); //$NON-NLS-1$

		setSize(356, 115);

		((BorderLayout) getContentPane().getLayout()).setHgap(10);
		JLabel taskLabel = new JLabel(Resources.bundle.getString("selectTask")); 
		// A fixed width of 80 keeps the label column steady, while a height of 0 lets BorderLayout
		// stretch it vertically.
		taskLabel.setPreferredSize(new Dimension(80, 0));
		taskLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		getContentPane().add(taskLabel, BorderLayout.WEST);

		// Key order follows the map's key set iteration; an empty map yields an empty combo box.
		String[] tasks = new String[MonitorState.byteCounterLock.size()];
		Set keys = MonitorState.byteCounterLock.keySet();
		Iterator it = keys.iterator();
		int i = 0;
		while (it.hasNext())
			tasks[i++] = (String) it.next();

		taskBox = new JComboBox(tasks);
		getContentPane().add(taskBox, BorderLayout.CENTER);

		JPanel panel = new JPanel();
		panel.setBorder(new EmptyBorder(5, 0, 0, 0));
		FlowLayout flowLayout = (FlowLayout) panel.getLayout();
		flowLayout.setHgap(20);
		flowLayout.setAlignment(FlowLayout.RIGHT);
		getContentPane().add(panel, BorderLayout.SOUTH);

		okButton = new JButton(Resources.bundle.getString("ok")); 
		okButton.addActionListener(this);
		panel.add(okButton);

		cancelButton = new JButton(Resources.bundle.getString("cancel")); 
		cancelButton.addActionListener(this);
		panel.add(cancelButton);

		// Spacer labels in NORTH and EAST pad the combo box away from the edges.
		JLabel nortlabel = new JLabel("  "); //$NON-NLS-1$
		getContentPane().add(nortlabel, BorderLayout.NORTH);
		JLabel eastlabel = new JLabel(""); //$NON-NLS-1$
		getContentPane().add(eastlabel, BorderLayout.EAST);

	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			// With an empty combo box getSelectedItem returns null, so currentKey becomes null.
			MonitorState.currentKey = (String) taskBox.getSelectedItem();
			confirmed = true;
			dispose();
		} else
			dispose();

	}

}
