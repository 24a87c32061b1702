package telleRa;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/*复选框列表节点渲染*/
public class CheckBoxCellRenderer extends JCheckBox implements ListCellRenderer {

    public CheckBoxCellRenderer() {
        setOpaque(true);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        this.setText(value.toString());
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        setFont(new Font("Dialog", Font.PLAIN, 12));
        setSelected(CipherSuiteTable.suites.get(index).enabled);
        return this;
    }
}
