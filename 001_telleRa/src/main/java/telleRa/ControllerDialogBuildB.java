package telleRa;

import java.awt.BorderLayout;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class ControllerDialogBuildB extends JDialog {
    public static final long serialVersionUID = -2586340781008122459L;
    public ScriptListPanel panel;
    public int mode = 1;

    public ControllerDialogBuildB() {
    }

    public ControllerDialogBuildB(int _mode) {
        mode = _mode;
        this.setTitle(((mode == 1) ? Resources.bundle.getString("firstConSc") : Resources.bundle.getString("firstSc")));
        this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setSize(1000, 550);

        this.getContentPane().setLayout(new BorderLayout());
        panel = new ScriptListPanel(false, ControllerDialog.this, null);
        this.getContentPane().add(this.panel, BorderLayout.CENTER);

    }
}
