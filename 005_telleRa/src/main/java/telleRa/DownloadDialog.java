/*
 * Shows the progress of one DownloadManager with a progress bar, a status label, and cancel and
 * detail buttons. startDownload creates the manager and a polling thread that reads its received,
 * sent and running fields every 200 ms and updates the bar and label. When the manager stops
 * running or the dialog is cancelled, that thread waits briefly, shows the status summary unless
 * the user cancelled, then hides and disposes the dialog. The buttons go through actionPerformed,
 * which sets the flags the polling thread reads.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

/**
 * Progress dialog for one DownloadManager. The download starts from the constructor, so it is already
 * running before showDialog is called.
 */
public class DownloadDialog extends JDialog implements ActionListener {
    /**
     * Ends the polling loop when set; written by setCancelled and by the cancel button.
     */
    boolean cancelled = false;
    public int counter = 0;
    public JProgressBar progressBar;
    JButton cancelButton;

    public String url;
    public boolean quiet;
    public DownloadManager downloader;
    public JButton detailButton;
    public JLabel statusLabel;

    /**
     * Set only by the cancel button; it stops showResult from showing the summary.
     */
    public boolean userCancelled = false;

    public DownloadDialog(String url, boolean quiet){
        this.url = url;
        this.quiet = quiet;

        setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
        setSize(600,108);
        BorderLayout ll = new BorderLayout();
        ll.setVgap(2);
        getContentPane().setLayout(ll);

        progressBar = new JProgressBar();
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        progressBar.setBorderPainted(true);
        getContentPane().add(progressBar, BorderLayout.CENTER);

        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(2, 10, 4, 10));
        getContentPane().add(panel, BorderLayout.SOUTH);

        cancelButton = new JButton(Resources.bundle.getString("cancel"));
        cancelButton.addActionListener(this);
        panel.setLayout(new BorderLayout(0, 0));
        panel.add(cancelButton, BorderLayout.EAST);

        detailButton = new JButton(Resources.bundle.getString("downloadDetail"));
        detailButton.addActionListener(this);
        panel.add(detailButton, BorderLayout.WEST);

        statusLabel = new JLabel("");
        statusLabel.setHorizontalAlignment(JLabel.CENTER);
        panel.add(statusLabel, BorderLayout.CENTER);

        startDownload();
    }

    /**
     * A new DownloadManager is created on each call. Progress is polled every 200 ms on a separate
     * thread.
     */
    public void startDownload(){
        downloader = new DownloadManager(url, quiet);
        downloader.start();

        // polls the downloader and updates the progress until it stops or is cancelled
        new Thread(new Runnable() {
            public void run() {
                try {
                    while (!cancelled) {
                        Thread.sleep(200);

                        // With nothing received yet the bar shows 1, which also keeps the division
                        // below from dividing by zero.
                        if (downloader.received == 0) {
                            progressBar.setValue(1);
                        } else {
                            // Percentage of sent over received, e.g. 250 of 1000 gives 25.
                            int count = (int) (downloader.sent * 100 / downloader.received);
                            progressBar.setValue(count);
                            statusLabel.setText(Resources.message("downloadTips",
                                    String.valueOf(downloader.received), String.valueOf(downloader.sent)));
                        }
                        // Checked after the update so the last values are shown before the loop
                        // ends.
                        if (!downloader.running) {
                            break;
                        }
                    }
                }catch (Exception ex){}

                try{
                    // Keeps the final progress on screen for half a second before the summary and
                    // close.
                    Thread.sleep(500);
                }catch (Exception ex){}
                showResult();
                setVisible(false);
                closeDialog();
            }
        }).start();
    }
    /**
     * Does nothing once the dialog has been cancelled, e.g. when setCancelled(true) ran before
     * this call.
     */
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

    /**
     * Skipped when the user cancelled or the downloader recorded no progress entries.
     */
    public void showResult(){
        if(!userCancelled && downloader.progress.size() >0)
            JOptionPane.showConfirmDialog(this, downloader.buildStatusHtml(), "", JOptionPane.DEFAULT_OPTION);
    }

    public void actionPerformed(ActionEvent ae){
        if(ae.getSource() == cancelButton){
            // Any answer other than OK leaves the download running.
            if (JOptionPane.showConfirmDialog(this, Resources.bundle.getString("downloadCancel"),
                    "Warnnig", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
                return;
            // Clearing running and setting cancelled both end the polling loop, which then closes
            // the dialog without a summary.
            downloader.running = false;
            cancelled = true;
            userCancelled = true;
            setVisible(false);
        }else if(ae.getSource() == detailButton){
            // Shows the current status summary without affecting the download.
            JOptionPane.showConfirmDialog(this, downloader.buildStatusHtml(), "", JOptionPane.DEFAULT_OPTION);

        }
    }
}
