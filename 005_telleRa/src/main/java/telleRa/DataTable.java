/*
 * A JTable that selects one cell at a time and treats row 0 as a title row. Both that row and
 * empty cells refuse selection. Row heights are recomputed from the table's own height on every
 * validateTree and on every repaint with a positive height.
 */
package telleRa;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * 首行作为标题行的数据表
 */
class DataTable extends JTable {

	public static final long serialVersionUID = 2092799354481792367L;

	/** 构造方法 */
	public DataTable() {
		this.getTableHeader().setReorderingAllowed(false);//列不能重新排序
		this.getTableHeader().setResizingAllowed(false);//列宽不能调整

		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.setCellSelectionEnabled(true);
		this.setGridColor(Color.white);
	}

	public void changeSelection(int rowIndex, int colIndex, boolean toggle, boolean extend) {
		// 无数据时，不能选择单元格
		if (getValueAt(rowIndex, colIndex) == null) {
			return;
		}
		// 标题行不能选择
		if (rowIndex == 0) {
			return;
		}

		super.changeSelection(rowIndex, colIndex, toggle, extend);
	}

	//刷新时 根据页面高度自动调整数据表的行高
	public void repaint(int x, int y, int width, int height) {
		super.repaint(x, y, width, height);
		if (height > 0) {
			adjustRowHeights();
		}
	}

	//刷新时 根据页面高度自动调整数据表的行高
	protected void validateTree() {
		super.validateTree();
		adjustRowHeights();
	}

	//调整行高
	public void adjustRowHeights() {
		// For a 700-pixel table, 700/7 is 100 in integer math, and times 0.6 gives a 60-pixel
		// title row; the remaining 640 divided by 6 gives 106-pixel data rows.
		int h0 = (int) (this.getHeight() / 7 * 0.6);//标题行高为七分之一表高的60%
		if (h0 > 0) {
			this.setRowHeight(0, h0);
		}
		int h = (this.getHeight() - h0) / 6;//其它行按剩余高度的六分之一设置
		if (h > 0) {
			// The data height is applied to rows 1 through 7 only; any later row keeps its current
			// height.
			for (int i = 1; i < 8; i++) {
				this.setRowHeight(i, h);
			}
		}
	}

}
