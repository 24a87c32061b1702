package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;

/**
 * Build B's mouse and menu handler of the analyser's task table (TaskTablePanel): a right-click on
 * a row offers "show chart", which makes that row's node the current one and replots.
 */
public class TaskRowPopupHandler implements MouseListener, ActionListener {

	TaskTablePanel owner;
	int selectedRow = 0;

	public TaskRowPopupHandler(TaskTablePanel panel) {
		owner = panel;
	}

	public void mouseClicked(MouseEvent evt) {
		// Right-click only. With fewer than two rows the menu is never shown.
		if (evt.getButton() == MouseEvent.BUTTON3) {
			int nCount = owner.model.rows.size();
			if (nCount < 2) {
				return;
			}

			int row = owner.table.rowAtPoint(evt.getPoint());
			if (row >= 0) {
				owner.table.setRowSelectionInterval(row, row);
			}
			owner.helper.popupMenu.show(owner, evt.getX(), evt.getY());

			selectedRow = owner.table.getSelectedRow();
			owner.helper.showChartItem.setEnabled(selectedRow >= 0 && selectedRow < nCount);
		}
	}

	public void mouseEntered(MouseEvent evt) {
	}

	public void mouseExited(MouseEvent evt) {
	}

	public void mousePressed(MouseEvent evt) {
	}

	public void mouseReleased(MouseEvent evt) {
	}

	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == owner.helper.showChartItem) {
			SettingNode item = owner.model.rows.get(selectedRow);
			if (ToolConfig.currentNode != item) {
				ToolConfig.currentNode = item;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						ToolConfig.analyserFrame.plotChart(false, ToolConfig.timeout, ToolConfig.retries, 0.0, 0.0, -1, -1);
					}
				});
			}
		}
	}

}
