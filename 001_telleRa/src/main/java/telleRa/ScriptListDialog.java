package telleRa;

import java.awt.BorderLayout;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * Build B's script/result chooser: ScriptListPanel in a dialog; mode 1 picks a script for the
 * controller, mode 2 a result for the analyser.
 */
public class ScriptListDialog extends JDialog {
    public static final long serialVersionUID = -2586340781008122459L;
    public ScriptListPanel panel;
    public int mode = 1;

    public ScriptListDialog() {
    }

    public ScriptListDialog(int _mode) {
        mode = _mode;
        this.setTitle(((mode == 1) ? Resources.bundle.getString("firstConSc") : Resources.bundle.getString("firstSc")));
        this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setSize(1000, 550);

        this.getContentPane().setLayout(new BorderLayout());
        panel = new ScriptListPanel(false, ScriptListDialog.this, null);
        this.getContentPane().add(this.panel, BorderLayout.CENTER);

    }
}
