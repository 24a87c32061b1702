/*
 * Builds a dialog window whose title comes from the resource bundle according to mode, with one
 * FileListPanel filling its center.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Toolkit;

import javax.swing.JDialog;

public class ControllerDialog extends JDialog {

    public static final long serialVersionUID = -2586340781008122459L;
    public int mode = 1;
    public FileListPanel controlPanel;

    /**
     * This constructor leaves mode at 1 and controlPanel null, and sets up no window content.
     */
    public ControllerDialog() {
    }

    public ControllerDialog(int mode) {

        this.mode = mode;
        // Mode 1 takes the "firstConSc" title; any other value takes "firstSc".
        setTitle(mode == 1 ? Resources.bundle.getString("firstConSc") : Resources.bundle.getString("firstSc"));

        setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setSize(1000, 550);

        getContentPane().setLayout(new BorderLayout());
        controlPanel = new FileListPanel(false, this, null);
        this.getContentPane().add(controlPanel, BorderLayout.CENTER);
    }

}
