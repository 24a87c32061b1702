package telleRa;

import java.awt.BorderLayout;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class ControllerDialog extends JDialog {
    public static final long serialVersionUID = -2586340781008122459L;
    public llllllIlIllIIIIl panel;
    public int mode = 1;

    public ControllerDialog() {
    }

    public ControllerDialog(int _mode) {
        mode = _mode;
        this.setTitle(((mode == 1) ? llIlllllIlIlIIIl._$8.getString("firstConSc") : llIlllllIlIlIIIl._$8.getString("firstSc")));
        this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setSize(1000, 550);

        this.getContentPane().setLayout(new BorderLayout());
        panel = new llllllIlIllIIIIl(false, ControllerDialog.this, null);
        this.getContentPane().add(this.panel, BorderLayout.CENTER);

    }
}
