package telleRa;

import java.awt.event.KeyEvent;

import javax.swing.tree.TreePath;

public class ShortcutBindingsBuildB {

    public ShortcutBindingsBuildB(final IlIllIllllIlIIIl popup, final TreeMouseHandler popup2, final MenuActionListener window) {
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
        ShortcutManager._$1().
                _$1(new ShortcutManager.ShortcutListener() {
                    public void _$$1() {
                        switch (action) {
                            case 0:
                                win._$3();
                                break;
                        }
                    }
                }, keys);
    }

    public void bind(final IlIllIllllIlIIIl popup, final TreeMouseHandler popup2, final int action, final int... keys) {
        ShortcutManager._$1().
                _$1(new ShortcutManager.ShortcutListener() {
                    public void _$$1() {
                        switch (action) {
                            case 0:
                                if (LicenseChecker._$55 || LicenseChecker._$47._$67.getSelectedIndex() == 0) {
                                    break;
                                }
                                popup._$9();
                                break;
                            case 1:
                                if (LicenseChecker._$55) break;
                                if (LicenseChecker._$47._$32.hasFocus()) {
                                    popup2._$8();
                                } else if (LicenseChecker._$47._$28.hasFocus()) {
                                    popup._$5();
                                }
                                break;
                        }
                    }
                }, keys);
    }

    public void bind(final TreeMouseHandler popup2, final int action, final int... keys) {
        ShortcutManager._$1().
                _$1(new ShortcutManager.ShortcutListener() {
                    public void _$$1() {
                        if (LicenseChecker._$55) return;
                        if (LicenseChecker._$47._$32.hasFocus()) {
                            switch (action) {
                                case 0: // Create Folder
                                    popup2._$13();
                                    break;
                                case 1: // Set Folder
                                    popup2._$1(true);
                                    break;
                                case 2: // Compress
                                    popup2._$12();
                                    break;
                                case 3: // Decompress
                                    popup2._$11();
                                    break;
                                case 4: //Cut
                                    TreePath toRemovedTN[] = LicenseChecker._$47._$32.getSelectionPaths();
                                    for (int i = 0; i < toRemovedTN.length; i++) {
                                        SettingNode node = (SettingNode) (toRemovedTN[i].getLastPathComponent());
                                        if (node._$16 == null) return;
                                    }
                                    popup2._$10();
                                    break;
                                case 5: // Paste
                                    popup2._$9();
                                    break;
                                case 6: // Delete
                                    popup2._$8();
                                    break;
                                case 7: // Refresh
                                    popup2._$6();
                                    break;
                                case 8: // File info
                                    popup2._$4();
                                    break;
                            }
                        }
                    }
                }, keys);
    }
}
