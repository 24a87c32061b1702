/*
 * Pop-up menu offering three refresh intervals for a RealtimeChart as radio items in one group,
 * with 60 seconds selected at start. Choosing an item passes its mode number and the current
 * task's metrics count to the chart.
 */
package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class RefreshIntervalMenu extends JPopupMenu implements ActionListener
{
    JRadioButtonMenuItem item60s, item300s, itemOneHour;
    RealtimeChart owner;
    
    public RefreshIntervalMenu(RealtimeChart owner)
    {
        this.owner = owner;
        item60s = new JRadioButtonMenuItem("60 seconds");
        add(item60s);
        item300s = new JRadioButtonMenuItem("300 seconds");
        add(item300s);
        itemOneHour = new JRadioButtonMenuItem("one hour");
        add(itemOneHour);
        ButtonGroup group = new ButtonGroup();
        item60s.setSelected(true);
        item60s.addActionListener(this);
        item300s.addActionListener(this);
        itemOneHour.addActionListener(this);
        group.add(item60s);
        group.add(item300s);
        group.add(itemOneHour);
    }
    
    public void actionPerformed(ActionEvent e)
    {
        // The modes are 0 for 60 seconds, 1 for 300 seconds and 2 for one hour; each call reads
        // ControllerGlobals.currentTask when the item is chosen.
        if(e.getSource() == item60s)
        	owner.setMode(0, ControllerGlobals.currentTask.metrics.count);
        else if(e.getSource() == item300s)
        	owner.setMode(1, ControllerGlobals.currentTask.metrics.count);
        else if(e.getSource() == itemOneHour)
        	owner.setMode(2, ControllerGlobals.currentTask.metrics.count);
    }
}
