/*
 * Builds the tree's right-click popup menu and keeps every item in a field so it stays reachable
 * after construction. build creates a new JPopupMenu each time it runs. It takes each label from
 * Resources.bundle and each icon from Resources. It registers the single MonitorTreeHandler passed
 * in as the action listener of every leaf item, so that one handler receives all menu commands.
 * Separators group the items into chart display, the resource-type entries, connection management
 * and tree import or export. popupMenu stays null until build has been called.
 */
package telleRa;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * 菜单对象
 */

public class ChartMenu {
    
    /**
     * Replaced by a fresh menu on every build call, so callers must show it only after build has
     * run.
     */
    public JPopupMenu popupMenu;// 弹出式菜单
    JMenu showChartMenu;//显示图表菜单
    JMenuItem onePointsTypeItem;
    JMenuItem refreshTreeItem;
    JMenuItem thresholdItem;
    JMenuItem monitorAgentsItem;
    JMenuItem jvmServerItem;
    JMenuItem iisServerItem;
    JMenuItem networkResItem;
    JMenuItem dbServerItem;
    JMenuItem mediaAgentsItem;
    JMenuItem disableItem;
    JMenuItem enableItem;
    JMenuItem deleteItem;
    JMenuItem connectItem;
    JMenuItem disConnectItem;
    JMenuItem spareItem;
    JMenuItem importTreeItem;
    JMenuItem exportTreeItem;

    /**
     * The order of the add calls is the on-screen order of the menu. The submenu itself gets no
     * listener; only its two children do, so opening it fires no command.
     */
    public void build(MonitorTreeHandler action) {
        popupMenu = new JPopupMenu();

        //显示图表项
        showChartMenu = new JMenu(Resources.bundle.getString("showChart"));
        showChartMenu.setIcon(Resources.chartIcon);
        showChartMenu.setMnemonic('S');
        popupMenu.add(showChartMenu);

        // Enable and disable sit inside the show-chart submenu rather than the popup, so their
        // mnemonics E and D apply while that submenu is open.
        enableItem = new JMenuItem(Resources.bundle.getString("enable"), KeyEvent.VK_E);
        enableItem.setIcon(Resources.lightIcon);
        showChartMenu.add(enableItem);
        enableItem.addActionListener(action);
        
        disableItem = new JMenuItem(Resources.bundle.getString("disable"), KeyEvent.VK_D);
        disableItem.setIcon(Resources.lightOffIcon);
        showChartMenu.add(disableItem);
        disableItem.addActionListener(action);
        
        onePointsTypeItem = new JMenuItem(Resources.bundle.getString("onePointsType"), KeyEvent.VK_P);
        onePointsTypeItem.setIcon(Resources.avePointsIcon);
        // setMnemonic replaces the P mnemonic given to the constructor, so A is the mnemonic that
        // takes effect.
        onePointsTypeItem.setMnemonic('A');
        onePointsTypeItem.addActionListener(action);
        popupMenu.add(onePointsTypeItem);

        // 刷新树
        refreshTreeItem = new JMenuItem(Resources.bundle.getString("refreshTree"), KeyEvent.VK_R);
        // The shortcut is Ctrl+Alt+R. Every accelerator below uses the same Ctrl+Alt pair except
        // the delete item.
        refreshTreeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
        refreshTreeItem.setIcon(Resources.refreshIcon);
        refreshTreeItem.addActionListener(action);
        popupMenu.add(refreshTreeItem);

        popupMenu.add(new JSeparator());

        // 阈值设置
        thresholdItem = new JMenuItem(Resources.bundle.getString("threshold"));
        thresholdItem.setMnemonic('T');
        // The accelerator is Ctrl+Alt+E even though the mnemonic is T.
        thresholdItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
        thresholdItem.setIcon(Resources.thresholdIcon);
        thresholdItem.addActionListener(action);
        popupMenu.add(thresholdItem);

        // 监控代理
        monitorAgentsItem = new JMenuItem(Resources.bundle.getString("monitorAgents"));
        monitorAgentsItem.setMnemonic('M');
        monitorAgentsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
        monitorAgentsItem.setIcon(Resources.monitorIcon);
        monitorAgentsItem.addActionListener(action);
        popupMenu.add(monitorAgentsItem);

        // JVM服务器
        jvmServerItem = new JMenuItem(Resources.bundle.getString("jvmServer"));
        jvmServerItem.setMnemonic('J');
        jvmServerItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
        jvmServerItem.setIcon(Resources.jvmIcon);
        jvmServerItem.addActionListener(action);
        popupMenu.add(jvmServerItem);

        // IIS服务器
        iisServerItem = new JMenuItem(Resources.bundle.getString("iisServer"));
        // The mnemonic and the accelerator share the letter S here.
        iisServerItem.setMnemonic('S');
        iisServerItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
        iisServerItem.setIcon(Resources.webInfoIcon);
        iisServerItem.addActionListener(action);
        popupMenu.add(iisServerItem);

        // 网络资源
        networkResItem = new JMenuItem(Resources.bundle.getString("networkRes"));
        networkResItem.setMnemonic('N');
        networkResItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
        // Uses the same monitor icon as the monitor agents item.
        networkResItem.setIcon(Resources.monitorIcon);
        networkResItem.addActionListener(action);
        popupMenu.add(networkResItem);
        
        // 数据库服务器
        dbServerItem = new JMenuItem(Resources.bundle.getString("dbServer"));
        dbServerItem.setMnemonic('B');
        dbServerItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
        dbServerItem.setIcon(Resources.dbIcon);
        dbServerItem.addActionListener(action);
        popupMenu.add(dbServerItem);
        // Added to the menu but hidden, so it keeps its place between network resources and media
        // agents and reappears there if made visible.
        dbServerItem.setVisible(false);
        
        
        // 媒体代理
        mediaAgentsItem = new JMenuItem(Resources.bundle.getString("mediaAgents"));
        mediaAgentsItem.setMnemonic('I');
        mediaAgentsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
        mediaAgentsItem.setIcon(Resources.mediaIcon);
        mediaAgentsItem.addActionListener(action);
        popupMenu.add(mediaAgentsItem);

        popupMenu.add(new JSeparator());

        // 删除
        deleteItem = new JMenuItem(Resources.bundle.getString("delete"), KeyEvent.VK_D);
        // The plain Delete key with no modifier mask (0).
        deleteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        deleteItem.setIcon(Resources.deleteIcon);
        deleteItem.addActionListener(action);
        popupMenu.add(deleteItem);

        // 连接
        connectItem = new JMenuItem(Resources.bundle.getString("connect"), KeyEvent.VK_C);
        connectItem.setIcon(Resources.connectIcon);
        connectItem.addActionListener(action);
        popupMenu.add(connectItem);

        // 断开连接
        disConnectItem = new JMenuItem(Resources.bundle.getString("disConnect"), KeyEvent.VK_T);
        disConnectItem.setIcon(Resources.disconnectIcon);
        disConnectItem.addActionListener(action);
        popupMenu.add(disConnectItem);

        popupMenu.add(new JSeparator());

        // 导入树状结构
        importTreeItem = new JMenuItem(Resources.bundle.getString("importTree"));
        importTreeItem.setIcon(Resources.openIcon);
        importTreeItem.addActionListener(action);
        popupMenu.add(importTreeItem);

        // 导出树状结构
        exportTreeItem = new JMenuItem(Resources.bundle.getString("exportTree"));
        exportTreeItem.setIcon(Resources.saveAsIcon);
        exportTreeItem.addActionListener(action);
        popupMenu.add(exportTreeItem);
    }
}
