package telleRa;

import java.awt.event.KeyEvent;

import javax.swing.tree.TreePath;

public class RunShortcutBindings {

    public RunShortcutBindings(final MonitorTreeHandler popup, final RunTreeMouseHandler popup2, final MenuActionListener window) {
        //文本分析复制功能快捷键
        bind(window, 0, KeyEvent.VK_ALT, KeyEvent.VK_C);
        //查看文件
        bind(popup, popup2, 0, KeyEvent.VK_CONTROL, KeyEvent.VK_ALT, KeyEvent.VK_R);
        //删除
        bind(popup, popup2, 1, KeyEvent.VK_DELETE);
        //新建文件夹
        bind(popup2, 0, KeyEvent.VK_ALT, KeyEvent.VK_N);
        //设置文件夹
        bind(popup2, 1, KeyEvent.VK_ALT, KeyEvent.VK_I);
        //压缩
        bind(popup2, 2, KeyEvent.VK_ALT, KeyEvent.VK_R);
        //解压
        bind(popup2, 3, KeyEvent.VK_ALT, KeyEvent.VK_M);
        //剪切
        bind(popup2, 4, KeyEvent.VK_CONTROL, KeyEvent.VK_X);
        //粘贴
        bind(popup2, 5, KeyEvent.VK_CONTROL, KeyEvent.VK_V);
        //刷新
        bind(popup2, 7, KeyEvent.VK_CONTROL, KeyEvent.VK_ALT, KeyEvent.VK_S);
        //文件信息
        bind(popup2, 8, KeyEvent.VK_ALT, KeyEvent.VK_U);
    }

    public void bind(final MenuActionListener win, final int action, final int... keys) {
        KeyShortcutManager.getInstance().
                addListener(new KeyShortcutManager.ShortcutListener() {
                    public void onPressed() {
                        switch (action) {
                            case 0:
                                win.toggleSwitch();
                                break;
                        }
                    }
                }, keys);
    }

    public void bind(final MonitorTreeHandler popup, final RunTreeMouseHandler popup2, final int action, final int... keys) {
        KeyShortcutManager.getInstance().
                addListener(new KeyShortcutManager.ShortcutListener() {
                    public void onPressed() {
                        switch (action) {
                            case 0:
                                if (LicenseChecker.debugMode || LicenseChecker.currentShell.mainTabs.getSelectedIndex() == 0) {
                                    break;
                                }
                                popup.saveAll();
                                break;
                            case 1:
                                if (LicenseChecker.debugMode) break;
                                if (LicenseChecker.currentShell.taskTree.hasFocus()) {
                                    popup2.deleteSelected();
                                } else if (LicenseChecker.currentShell.monitorList.hasFocus()) {
                                    popup.deleteSelected();
                                }
                                break;
                        }
                    }
                }, keys);
    }

    public void bind(final RunTreeMouseHandler popup2, final int action, final int... keys) {
        KeyShortcutManager.getInstance().
                addListener(new KeyShortcutManager.ShortcutListener() {
                    public void onPressed() {
                        if (LicenseChecker.debugMode) return;
                        if (LicenseChecker.currentShell.taskTree.hasFocus()) {
                            switch (action) {
                                case 0: // Create Folder
                                    popup2.newNode();
                                    break;
                                case 1: // Set Folder
                                    popup2.expandOrOpen(true);
                                    break;
                                case 2: // Compress
                                    popup2.renameNode();
                                    break;
                                case 3: // Decompress
                                    popup2.editGroup();
                                    break;
                                case 4: //Cut
                                    TreePath toRemovedTN[] = LicenseChecker.currentShell.taskTree.getSelectionPaths();
                                    if (toRemovedTN == null) return;
                                    for (int i = 0; i < toRemovedTN.length; i++) {
                                        SettingNode node = (SettingNode) (toRemovedTN[i].getLastPathComponent());
                                        if (node.data == null) return;
                                    }
                                    popup2.cutSelected();
                                    break;
                                case 5: // Paste
                                    popup2.pasteCut();
                                    break;
                                case 6: // Delete
                                    popup2.deleteSelected();
                                    break;
                                case 7: // Refresh
                                    popup2.copyToNamed();
                                    break;
                                case 8: // File info
                                    popup2.refreshAll();
                                    break;
                            }
                        }
                    }
                }, keys);
    }
}
