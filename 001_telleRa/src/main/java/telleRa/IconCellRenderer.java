package telleRa;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class IconCellRenderer extends DefaultTableCellRenderer
{
	public IconCellRenderer()
	{
	}
	
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The same component renders every cell, so the icon and border left by the previous cell
		// are cleared first.
		setIcon(null);
		setBorder(null);
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// An icon is shown only in column 1, and only when the path is found. Field 4 equal to "1"
		// selects connectIcon.
		if(ControllerTaskTableModel.showTree){
		if (null != value && column == 1) {
			String path=(String) value;
			SettingNode someThing = LicenseChecker.taskMap.get(path);
			if(null!=someThing){		
				if (someThing.data.getValue(4).equals("1")){
					setIcon(Resources.connectIcon);
				}else
					setIcon(Resources.disconnectIcon);
			}
		}
		}
		return this;
	}
}
