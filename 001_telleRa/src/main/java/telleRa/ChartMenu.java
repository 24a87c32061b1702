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

    public void build(IlIllIllllIlIIIl action) {
        popupMenu = new JPopupMenu();

        //显示图表项
        showChartMenu = new JMenu(ResourceLoader.filterIcon.getString("showChart"));
        showChartMenu.setIcon(ResourceLoader.startTransactionIcon);
        showChartMenu.setMnemonic('S');
        popupMenu.add(showChartMenu);

        enableItem = new JMenuItem(ResourceLoader.filterIcon.getString("enable"), KeyEvent.VK_E);
        enableItem.setIcon(ResourceLoader.replaceParaIcon);
        showChartMenu.add(enableItem);
        enableItem.addActionListener(action);
        
        disableItem = new JMenuItem(ResourceLoader.filterIcon.getString("disable"), KeyEvent.VK_D);
        disableItem.setIcon(ResourceLoader.addHeaderIcon);
        showChartMenu.add(disableItem);
        disableItem.addActionListener(action);
        
        onePointsTypeItem = new JMenuItem(ResourceLoader.filterIcon.getString("onePointsType"), KeyEvent.VK_P);
        onePointsTypeItem.setIcon(ResourceLoader.endTransactionIcon);
        onePointsTypeItem.setMnemonic('A');
        onePointsTypeItem.addActionListener(action);
        popupMenu.add(onePointsTypeItem);

        // 刷新树
        refreshTreeItem = new JMenuItem(ResourceLoader.filterIcon.getString("refreshTree"), KeyEvent.VK_R);
        refreshTreeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
        refreshTreeItem.setIcon(ResourceLoader.nextClickIcon);
        refreshTreeItem.addActionListener(action);
        popupMenu.add(refreshTreeItem);

        popupMenu.add(new JSeparator());

        // 阈值设置
        thresholdItem = new JMenuItem(ResourceLoader.filterIcon.getString("threshold"));
        thresholdItem.setMnemonic('T');
        thresholdItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
        thresholdItem.setIcon(ResourceLoader.lightOffIcon);
        thresholdItem.addActionListener(action);
        popupMenu.add(thresholdItem);

        // 监控代理
        monitorAgentsItem = new JMenuItem(ResourceLoader.filterIcon.getString("monitorAgents"));
        monitorAgentsItem.setMnemonic('M');
        monitorAgentsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
        monitorAgentsItem.setIcon(ResourceLoader.debugPrint);
        monitorAgentsItem.addActionListener(action);
        popupMenu.add(monitorAgentsItem);

        // JVM服务器
        jvmServerItem = new JMenuItem(ResourceLoader.filterIcon.getString("jvmServer"));
        jvmServerItem.setMnemonic('J');
        jvmServerItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
        jvmServerItem.setIcon(ResourceLoader.portMode);
        jvmServerItem.addActionListener(action);
        popupMenu.add(jvmServerItem);

        // IIS服务器
        iisServerItem = new JMenuItem(ResourceLoader.filterIcon.getString("iisServer"));
        iisServerItem.setMnemonic('S');
        iisServerItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
        iisServerItem.setIcon(ResourceLoader.port);
        iisServerItem.addActionListener(action);
        popupMenu.add(iisServerItem);

        // 网络资源
        networkResItem = new JMenuItem(ResourceLoader.filterIcon.getString("networkRes"));
        networkResItem.setMnemonic('N');
        networkResItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
        networkResItem.setIcon(ResourceLoader.debugPrint);
        networkResItem.addActionListener(action);
        popupMenu.add(networkResItem);
        
        // 数据库服务器
        dbServerItem = new JMenuItem(ResourceLoader.filterIcon.getString("dbServer"));
        dbServerItem.setMnemonic('B');
        dbServerItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
        dbServerItem.setIcon(ResourceLoader.threadCount);
        dbServerItem.addActionListener(action);
        popupMenu.add(dbServerItem);
        dbServerItem.setVisible(false);
        
        
        // 媒体代理
        mediaAgentsItem = new JMenuItem(ResourceLoader.filterIcon.getString("mediaAgents"));
        mediaAgentsItem.setMnemonic('I');
        mediaAgentsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
        mediaAgentsItem.setIcon(ResourceLoader.retryCount);
        mediaAgentsItem.addActionListener(action);
        popupMenu.add(mediaAgentsItem);

        popupMenu.add(new JSeparator());

        // 删除
        deleteItem = new JMenuItem(ResourceLoader.filterIcon.getString("delete"), KeyEvent.VK_D);
        deleteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        deleteItem.setIcon(ResourceLoader.redIcon);
        deleteItem.addActionListener(action);
        popupMenu.add(deleteItem);

        // 连接
        connectItem = new JMenuItem(ResourceLoader.filterIcon.getString("connect"), KeyEvent.VK_C);
        connectItem.setIcon(ResourceLoader.dnsAltIcon);
        connectItem.addActionListener(action);
        popupMenu.add(connectItem);

        // 断开连接
        disConnectItem = new JMenuItem(ResourceLoader.filterIcon.getString("disConnect"), KeyEvent.VK_T);
        disConnectItem.setIcon(ResourceLoader.dbIcon);
        disConnectItem.addActionListener(action);
        popupMenu.add(disConnectItem);

        popupMenu.add(new JSeparator());

        // 导入树状结构
        importTreeItem = new JMenuItem(ResourceLoader.filterIcon.getString("importTree"));
        importTreeItem.setIcon(ResourceLoader.scripterIcon);
        importTreeItem.addActionListener(action);
        popupMenu.add(importTreeItem);

        // 导出树状结构
        exportTreeItem = new JMenuItem(ResourceLoader.filterIcon.getString("exportTree"));
        exportTreeItem.setIcon(ResourceLoader.helpIcon);
        exportTreeItem.addActionListener(action);
        popupMenu.add(exportTreeItem);
    }
}
