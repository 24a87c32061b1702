/*
 * Lets four chart panels in a 2x2 grid switch between all shown and one maximized with a double
 * click, and tracks which panel is selected. mouseClicked and mouseDragged first rearrange or
 * highlight, then call updateSelection. updateSelection writes the chosen index into
 * RunStatisticsTree.tickCount and asks the owning frame to refill its table and refresh. The
 * maximized flag is static, so every instance shares it.
 */
package telleRa;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class PanelMouseListener extends MouseAdapter implements MouseMotionListener {
    RunControllerFrame owner;
    GridLayout gridLayout;
    JPanel container, cell1, cell2, cell3, cell4;

    public static boolean maximized = false;// 是否最大化
    /**
     * Set only by a double click that flips maximized, so updateSelection can refresh even when
     * the selected index stays the same.
     */
    boolean changed = false;// 记录最大化状态是否改变

    public PanelMouseListener(RunControllerFrame owner, GridLayout gridLayout, JPanel container, JPanel panel1, JPanel panel2, JPanel panel3, JPanel panel4) {
        this.owner = owner;
        this.gridLayout = gridLayout;
        this.container = container;
        this.cell1 = panel1;
        this.cell2 = panel2;
        this.cell3 = panel3;
        this.cell4 = panel4;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        changed = false;
        // Swing reports the first press of a double click with a count of 1, so the panel is
        // highlighted and selected before the count-2 event toggles the layout.
        if (e.getClickCount() == 2) {// 双击
            if (gridLayout.getRows() == 2) {// 当前有4个面板，则最大化
                gridLayout.setRows(1);
                gridLayout.setColumns(1);
                container.removeAll();
                JPanel panel = sourcePanel(e);
                container.add(panel);
                panel.setBorder(null);
                if (!maximized) {
                    changed = true;
                }
                maximized = true;
            } else {
                // 当前有1个面板，则还原4个面板
                gridLayout.setRows(2);
                gridLayout.setColumns(2);
                container.removeAll();
                // Re-added in fixed order so that the 2x2 grid, which fills row by row, always
                // puts cell1 top left and cell4 bottom right.
                container.add(cell1);
                container.add(cell2);
                container.add(cell3);
                container.add(cell4);
                highlightPanel(e);
                if (maximized) {
                    changed = true;
                }
                maximized = false;
            }
        } else {
            selectIfNotMaximized(e);
        }
        container.updateUI();
        updateSelection(e);
    }

    public void selectIfNotMaximized(MouseEvent e) {
        if (!maximized) {
            highlightPanel(e);
        }
    }

    public void updateSelection(MouseEvent e) {
        JPanel panel = sourcePanel(e);
        // Starts at the current index, so an event from a panel that is none of the four cells
        // leaves the selection unchanged. Clicking cell3 while tickCount is 0 sets it to 2 and
        // fills the table from series[2].
        int index = RunStatisticsTree.tickCount;
        if (cell1 == panel) {
            index = 0;
        } else if (cell2 == panel) {
            index = 1;
        } else if (cell3 == panel) {
            index = 2;
        } else if (cell4 == panel) {
            index = 3;
        }
        // 索引相同时仅在状态改变时刷新
        if (RunStatisticsTree.tickCount == index) {
            if (changed) {
                owner.onRefresh();
            }
            return;
        }
        // 更新当前选中面板索引
        RunStatisticsTree.tickCount = index;
        owner.fillTable(RunStatisticsTree.series[index].node, RunStatisticsTree.series[index].series);
        owner.onRefresh();
    }

    public void highlightPanel(MouseEvent e) {// 设置当前面板为选中状态
        cell1.setBorder(null);
        cell2.setBorder(null);
        cell3.setBorder(null);
        cell4.setBorder(null);
        JPanel panel = sourcePanel(e);
        panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(0, 152, 250), new Color(0, 152, 250)));
    }

    public JPanel sourcePanel(MouseEvent e) {
        // The cell is the parent of the component that raised the event.
        return (JPanel) (((JPanel) e.getSource()).getParent());
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        selectIfNotMaximized(e);
        container.updateUI();
        updateSelection(e);
    }
}
