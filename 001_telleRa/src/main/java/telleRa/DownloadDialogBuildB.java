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
 * Progress dialog whose download starts from the constructor, so polling can begin before
 * showDialog is called.
 */
public class DownloadDialogBuildB extends JDialog implements ActionListener {
    boolean stopped = false;
    public int status = 0;
    public JProgressBar progressBar;
    JButton cancelButton;
    public String url;
    public boolean resume;
    public DownloadManager downloader;
    public JButton detailButton;
    public JLabel tipLabel;

    public boolean cancelled = false;

    public DownloadDialogBuildB(String url, boolean resume) {
        this.url = url;
        this.resume = resume;

        this.setIconImage(Toolkit.getDefaultToolkit().createImage(
                "resources/controller.png"));

        setSize(600, 108);
        BorderLayout bd = new BorderLayout();
        bd.setVgap(2);
        getContentPane().setLayout(bd);

        progressBar = new JProgressBar();
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        progressBar.setBorderPainted(true);
        getContentPane().add(progressBar, BorderLayout.CENTER);

        JPanel jPanel = new JPanel();
        jPanel.setBorder(new EmptyBorder(2, 10, 4, 10));
        getContentPane().add(jPanel, BorderLayout.SOUTH);

        cancelButton = new JButton(Resources.bundle.getString("cancel"));
        cancelButton.addActionListener(this);

        jPanel.setLayout(new BorderLayout(0, 0));

        jPanel.add(cancelButton, BorderLayout.EAST);

        detailButton = new JButton(
                Resources.bundle.getString("downloadDetail"));
        detailButton.addActionListener(this);
        jPanel.add(detailButton, BorderLayout.WEST);

        tipLabel = new JLabel("");
        tipLabel.setHorizontalAlignment(0);
        jPanel.add(tipLabel, BorderLayout.CENTER);
        startDownload();
    }

    /**
     * The poller wakes every 200 ms until stopped is set or downloader._$2 turns false. It then
     * waits, reports errors and disposes the dialog.
     */
    public void startDownload() {
        downloader = new DownloadManager(url, resume);
        downloader.start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!stopped) {
                        Thread.sleep(200);

                        // While the total is still zero the bar is held at 1, which also avoids
                        // dividing by zero.
                        if (downloader._$6 == 0) {
                            progressBar.setValue(1);
                        } else {
                            // Multiplying before dividing keeps the percentage: 250 of 1000 gives
                            // 25.
                            int h = (int) (downloader._$5 * 100 / downloader._$6);
                            progressBar.setValue(h);
                            tipLabel.setText(Resources.message(
                                    "downloadTips",
                                    String.valueOf(downloader._$6),
                                    String.valueOf(downloader._$5)));
                        }

                        // Checked after the update, so the final progress is drawn before the loop
                        // exits.
                        if (!downloader._$2) {
                            break;
                        }

                    }
                } catch (Exception ex) {
                }

                try {
                    // Leaves the last progress value visible briefly before the dialog closes.
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                showErrors();
                setVisible(false);
                disposeDialog();
            }
        }).start();
    }

    /**
     * Skipped once stopped is set, so a dialog that has already ended is not shown again.
     */
    public void showDialog() {
        try {
            if (!isStopped())
                super.setVisible(true);
        } catch (Exception e) {
        }
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    public synchronized void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public synchronized boolean isStopped() {
        return stopped;
    }

    public void disposeDialog() {
        super.dispose();
    }

    public void showErrors() {
        // Not shown after a user cancel, and only when downloader._$8 holds entries.
        if (!cancelled && downloader._$8.size() > 0) {
            JOptionPane.showConfirmDialog(this, downloader._$5(), "",
                    JOptionPane.DEFAULT_OPTION);
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == cancelButton) {
            // OK_OPTION and YES_OPTION share the value 0, so only OK confirms the cancel.
            if (JOptionPane.showConfirmDialog(this,
                    Resources.bundle.getString("downloadCancel"), "Warnnig",
                    JOptionPane.OK_CANCEL_OPTION) != JOptionPane.YES_OPTION) {
                return;
            } else {
                // Clearing either flag ends the poller loop. cancelled keeps the poller from
                // showing errors afterwards.
                downloader._$2 = false;
                stopped = true;
                cancelled = true;
                setVisible(false);
            }
        } else if (e.getSource() == detailButton) {
            JOptionPane.showConfirmDialog(this, downloader._$5(), "",
                    JOptionPane.DEFAULT_OPTION);
        }
    }
}
