/*
 * Shows a progress bar for background analysis work and closes itself when the work ends. The
 * constructor picks the mode: with no task it runs every Settings.itemArray worker, otherwise it
 * runs the given WebInfoReader. Each mode starts a monitoring thread that every 200 ms sets the
 * bar to Settings.totalBytes as a percentage of Settings.bytesToRead. That thread stops on
 * completion, on cancel, or when the work is no longer active, then waits half a second and hides
 * and disposes the dialog. The cancel button signals all itemArray workers through their running
 * flags.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Progress dialog for either the Settings.itemArray workers (null task) or a single WebInfoReader. Both
 * read Settings.totalBytes and bytesToRead.
 */
public class TaskProgressDialog extends JDialog implements ActionListener {
    boolean cancelled = false;
    public int counter = 0;
    public JProgressBar progressBar;
    JButton cancelButton;
    WebInfoReader task;

    public TaskProgressDialog(WebInfoReader t){
        task = t;

        setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
        setSize(500,108);
        // With centerOnScreen set the dialog becomes a 1x1 undecorated window, so the work runs
        // without a visible bar; setUndecorated must come before the dialog is shown.
        if(ReportExportDialog.centerOnScreen) {
            setSize(1,1);
            setUndecorated(true);
        }

        BorderLayout ll = new BorderLayout();
        ll.setVgap(2);
        getContentPane().setLayout(ll);

        progressBar = new JProgressBar();
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        progressBar.setBorderPainted(true);
        getContentPane().add(progressBar, BorderLayout.CENTER);

        JPanel panel = new JPanel();
        ((FlowLayout)panel.getLayout()).setAlignment(FlowLayout.RIGHT);
        getContentPane().add(panel, BorderLayout.SOUTH);

        cancelButton = new JButton(Resources.bundle.getString("cancel"));
        cancelButton.addActionListener(this);
        panel.add(cancelButton);

        if(t == null)
            startProgressThreads();
        else
            startTaskProgress();
    }

    /**
     * Does not reset Settings.totalBytes or bytesToRead, so they must be set before this runs.
     */
    public void startProgressThreads(){
        int tnum = Settings.itemArray.length;
        for(int i=0; i<tnum; i++){
            new Thread(Settings.itemArray[i]).start();
        }

        // updates the progress until all work is done or no worker is active any more
        new Thread(new Runnable() {
            public void run() {
                try {
                    while (!cancelled) {
                        // E.g. 300 of 1200 bytes gives 25.
                        int count = (int) (Settings.totalBytes * 100 / Settings.bytesToRead);
                        progressBar.setValue(count);

                        if(Settings.totalBytes == Settings.bytesToRead)
                            break;
                        // The loop also ends once no worker reports running, even if the totals
                        // never matched.
                        boolean run = false;
                        for (int i = 0; i < Settings.itemArray.length; i++) {
                            if (Settings.itemArray[i].running) {
                                run = true;
                                break;
                            }
                        }

                        if(!run)
                            break;
                        Thread.sleep(200);
                    }
                }catch (Exception ex){}

                try{
                    Thread.sleep(500);
                }catch (Exception ex){}

                setVisible(false);
                closeDialog();
            }
        }).start();
    }

    public void startTaskProgress(){
        Settings.totalBytes = 0;
        // Counts only what is left of the task, e.g. length 5000 at position 1000 gives 4000.
        Settings.bytesToRead = task.length-task.position ;
        new Thread(task).start();
        new Thread(new Runnable() {
            public void run() {
                try {
                    while (!cancelled) {
                        int count = (int) (Settings.totalBytes * 100 / Settings.bytesToRead);
                        progressBar.setValue(count);
                        // Ends when the byte totals match or the task reports itself finished.
                        if(Settings.totalBytes == Settings.bytesToRead || task.finished)
                            break;
                        Thread.sleep(200);
                    }
                }catch (Exception ex){}

                // Marks the task finished on every exit, including cancel and exceptions.
                task.finished = true;
                try{
                    Thread.sleep(500);
                }catch (Exception ex){}

                setVisible(false);
                closeDialog();
            }
        }).start();
    }

    public void showDialog() {
        try {
            if (!isCancelled()) {
                super.setVisible(true);
            }
        }catch (Exception ex){}
    }

    public void setVisible(boolean b) {
        super.setVisible(b);
    }
    public synchronized void setCancelled(boolean b) {
        cancelled = b;
    }
    public synchronized boolean isCancelled() {
        return cancelled;
    }
    public void closeDialog() {
        super.dispose();
    }

    public void actionPerformed(ActionEvent ae){
        if(ae.getSource() == cancelButton){
            // Acts at once without confirmation and clears running on the itemArray workers even
            // when a single task is shown; that task's loop then ends through cancelled.
            Settings.analysisCancelled = true;
            for(int i=0; i<Settings.itemArray.length; i++){
                Settings.itemArray[i].running = false;
            }
            cancelled = true;
            setVisible(false);
        }
    }
}
