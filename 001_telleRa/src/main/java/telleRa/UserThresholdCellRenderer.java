package telleRa;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * 为表格单元格渲染器，用来控制表格里面的颜色及字体排列等属性
 *
 */
public class UserThresholdCellRenderer extends DefaultTableCellRenderer
{
  int threshold = 2000;
  
  public UserThresholdCellRenderer(int t)
  {
      super();
      
      threshold = t;
  }
  
  /**
   * 根据表格数值决定前景色及对齐方式，并返回渲染组件
   */
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
  						 boolean hasFocus, int row, int column)
  {
    //eliminate any borders
    setIcon(null);
    setBorder(null);
    
    //call super method for all other functionality
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    
    //第9列数值乘以1000后与阈值比较
    double temp = Double.valueOf(String.valueOf(table.getValueAt(row, 9))) * 1000;
    
    if ( temp > threshold )
      setForeground(Color.RED);
    else
      setForeground(Color.black);
    
    if ( column == 9 )
    	setHorizontalAlignment(SwingConstants.RIGHT);
    else
    	setHorizontalAlignment(SwingConstants.LEFT);
    
    return this;
  }
  
}
