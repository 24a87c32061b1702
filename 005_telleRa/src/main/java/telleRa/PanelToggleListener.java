/*
 * Switches a container between one panel and two stacked panels on double-click, and highlights
 * this listener's first panel on single clicks and drags. singleMode is static, so every instance
 * sees one shared mode, and changed records whether this click flipped it. After each event
 * notifyChange brings StatisticsTree.count in line with the upFirst flag, asking the controller to
 * swap monitor items and refresh its status text.
 */
package telleRa;

import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

public class PanelToggleListener extends MouseAdapter implements MouseMotionListener {

	boolean upFirst;

	GridLayout layout;

	JPanel container, firstPanel, secondPanel;

	ControllerFrame controller;

	public static boolean singleMode = false;

	boolean changed = false;

	public PanelToggleListener(ControllerFrame controller, GridLayout layout, JPanel container, JPanel first, JPanel second, boolean upFirst) {
		this.controller = controller;
		this.layout = layout;
		this.container = container;
		this.firstPanel = first;
		this.secondPanel = second;
		this.upFirst = upFirst;
	}

	public void mouseClicked(MouseEvent e) {
		changed = false;
		if (e.getClickCount() == 2) {
			// Two rows means both panels are shown: collapse to a single row holding only
			// firstPanel.
			if (layout.getRows() == 2) {
				layout.setRows(1);
				container.removeAll();
				container.add(firstPanel);

				firstPanel.setBorder(null);

				if (!singleMode) {
					changed = true;
				}
				singleMode = true;

			} else {

				layout.setRows(2);
				container.removeAll();
				// upFirst decides which panel goes in the top row.
				if (upFirst) {
					container.add(firstPanel);
					container.add(secondPanel);
				} else {
					container.add(secondPanel);
					container.add(firstPanel);
				}

				secondPanel.setBorder(null);
				firstPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, UIManager.getColor("Button.darkShadow"), UIManager.getColor("Button.darkShadow")));

				if (singleMode) {
					changed = true;
				}
				singleMode = false;

			}
		} else {
			highlight();
		}
		// Needed after removeAll/add so the rebuilt container is laid out and repainted.
		container.updateUI();
		notifyChange();
	}

	public void highlight() {
		// With one panel shown there is nothing to tell apart, so no border is drawn.
		if (singleMode) {
			return;
		}
		secondPanel.setBorder(null);
		firstPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, UIManager.getColor("Button.darkShadow"), UIManager.getColor("Button.darkShadow")));
	}

	public void notifyChange() {
		// Already showing the selected panel: refresh only if the layout mode changed
		if ((upFirst && StatisticsTree.count == 0) || (!upFirst && StatisticsTree.count == 1)) {
			if (changed) {
				controller.updateStatusText();
			}
			return;
		}

		// upFirst maps to count 0 and selectedNode; the other listener maps to count 1 and
		// lastNode.
		if (upFirst) {
			StatisticsTree.count = 0;
			controller.swapMonitorItems(StatisticsTree.selectedNode);
		} else {
			StatisticsTree.count = 1;
			controller.swapMonitorItems(StatisticsTree.lastNode);
		}
		controller.updateStatusText();
	}

	public void mouseDragged(MouseEvent e) {
		highlight();
		container.updateUI();
		notifyChange();
	}
}
