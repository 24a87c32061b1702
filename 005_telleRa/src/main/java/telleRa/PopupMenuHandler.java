/*
 * Drives a right-click context menu on a TablePanel's table. mouseClicked selects the row under
 * the cursor, shows the owner's popup menu and stores the selection in selectedRow.
 * actionPerformed later uses that stored row to switch ToolConfig.currentTask and redraw the
 * results.
 */
package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;

public class PopupMenuHandler implements MouseListener, ActionListener {

	TablePanel owner;
	int selectedRow = 0;

	public PopupMenuHandler(TablePanel dlg) {
		owner = dlg;
	}

	public void mouseClicked(MouseEvent evt) {
		if (evt.getButton() == MouseEvent.BUTTON3) {
			int nCount = owner.model.nodes.size();
			// No menu appears unless the model holds at least two nodes.
			if (nCount < 2) {
				return;
			}

			int row = owner.table.rowAtPoint(evt.getPoint());
			if (row >= 0) {
				owner.table.setRowSelectionInterval(row, row);
			}
			owner.handler.popupMenu.show(owner, evt.getX(), evt.getY());

			selectedRow = owner.table.getSelectedRow();
			// The chart item is enabled only when the selection maps to an existing node index.
			if (selectedRow >= 0 && selectedRow < nCount) {
				owner.handler.showChartItem.setEnabled(true);
			} else {
				owner.handler.showChartItem.setEnabled(false);
			}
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
		Object source = evt.getSource();
		if (source == owner.handler.showChartItem) {
			TaskNode item = owner.model.nodes.get(selectedRow);

			// Choosing the task that is already current does nothing. Otherwise showResult is
			// queued to run later on the event thread.
			if (ToolConfig.currentTask != item) {
				ToolConfig.currentTask = item;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						ToolConfig.mainFrame.showResult(false, ToolConfig.timeout, ToolConfig.retries, 0.0, 0.0, -1, -1);
					}
				});
			}
		}
	}

}
