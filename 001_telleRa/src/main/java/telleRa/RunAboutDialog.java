/*
 * Shows an About dialog with the product name, version, contact text, images and a close button,
 * and may report a newer release. The constructor lays out fixed-position components, takes the
 * version from jre/version.txt when present or else from the version field, and picks the text via
 * isTelleRa and getProductName. When the license flags allow, checkForUpdate fetches a remote
 * version string on its own thread and writes to updateLabel. Closing clears the shared active
 * flag so that a late download no longer updates the label. getProductName reads and decrypts
 * workspace/conf/ver on every call.
 */
package telleRa;

import java.awt.Color;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import mybase64.BASE64Decoder;

public class RunAboutDialog extends JDialog implements ActionListener{
    public static final long serialVersionUID = -2487040789559112455L;
    /**
     * Used as the displayed version when jre/version.txt is absent, and always as the local value
     * in the update comparison.
     */
    public String version = "5.5";
    public JButton closeButton;
    /**
     * Read by the update thread and cleared by the close button, so a download that finishes after
     * closing leaves the label alone.
     */
    public boolean active = true;
    JLabel updateLabel;

    public RunAboutDialog(Window parent){
        setTitle(Resources.bundle.getString("about"));
        setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setSize(470, 328);
        getContentPane().setLayout(null);
        // Centers the dialog on the parent; for a 1000x800 parent at (0,0) the dialog lands at
        // (265, 236).
        setLocation(parent.getX()+(parent.getWidth()-getWidth())/2, parent.getY()+(parent.getHeight()-getHeight())/2);

        JTextArea infoArea = new JTextArea();
        infoArea.setBackground(SystemColor.control);
        infoArea.setEditable(false);
        infoArea.setBounds(143, 10, 309, 110);
        getContentPane().add(infoArea);
        infoArea.setLineWrap(true);
        String weixin = null;
        try{
            weixin = Resources.bundle.getString("weixin");
        }catch (Exception e) {
        }

        if(weixin == null) weixin = "weixin";
        File file = new File("jre/version.txt");
        String production = null;
        // A readable version file overrides the version field for display only; read errors are
        // swallowed and leave production null.
        if(file.exists()){
            try{
                byte[] buf = ByteFileUtil.readFile("jre/version.txt");
                production = new String(buf).trim();
            }catch (Exception e) {
            }
        }
        // isTelleRa calls getProductName, which reads and decodes workspace/conf/ver again.
        if(isTelleRa())
            infoArea.setText("telleRa"+"\nVersion: " +(production==null?version:production)+"\n\n"+"URL: www.vendor.example\nEmail: info@vendor.example\n\n");
        else
            infoArea.setText(getProductName(0)+"\nVersion: " +(production==null?version:production)+"\n");

        closeButton = new JButton(Resources.bundle.getString("close"));
        closeButton.addActionListener(this);
        closeButton.setBounds(359, 261, 93, 23);
        getContentPane().add(closeButton);

        JLabel label = new JLabel("");
        label.setIcon(Resources.toolIcon);
        label.setBounds(5, 5, 128, 128);
        getContentPane().add(label);

        updateLabel = new JLabel("");
        updateLabel.setForeground(Color.RED);
        updateLabel.setBounds(10, 261, 150, 15);
        getContentPane().add(updateLabel);
        // The update check runs only when checkEnabled is true and inactiveFlag is false.
        if(LicenseChecker.checkEnabled){
            if(!LicenseChecker.inactiveFlag){
                checkForUpdate();
            }
        }
        JLabel label1 = new JLabel(Resources.bundle.getString("weixin1"));
        label1.setBounds(30, 130, 80, 24);
        getContentPane().add(label1);

        JLabel label2 = new JLabel(Resources.bundle.getString("weixin2"));
        label2.setBounds(230, 130, 80, 24);
        getContentPane().add(label2);

        JLabel label3 = new JLabel("");
        ImageIcon img = new ImageIcon("resources/weixin.png");
        label3.setIcon(img);
        label3.setBounds(5, 150, 128, 128);
        getContentPane().add(label3);
        img.setImage(img.getImage().getScaledInstance(128, 128, Image.SCALE_DEFAULT));

        JLabel label4 = new JLabel("");
        ImageIcon qun = new ImageIcon("resources/weixin_shan.jpg");
        label4.setIcon(qun);
        label4.setBounds(200, 150, 128, 128);
        getContentPane().add(label4);
        qun.setImage(qun.getImage().getScaledInstance(128, 128, Image.SCALE_DEFAULT));
    }

    // Fetches the latest version number in the background and shows it if newer
    public void checkForUpdate(){
        // Runs the network call off the constructor so the dialog opens without waiting on the
        // server.
        Thread thread = new Thread(){
            public void run(){
                InputStream in = null;
                HttpURLConnection urlc = null;
                try{
                    URL url = new URL("http://updates.example/version.txt");
                    urlc = (HttpURLConnection) url.openConnection();
                    urlc.connect();
                    // Stops early if the dialog was closed while the connection was opening.
                    if(!active) return;
                    int fileLength = urlc.getContentLength();
                    in = urlc.getInputStream();

                    int offset = 0;
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[2048];

                    int count;
                    // A known length stops reading after that many bytes; -1 means the length is
                    // unknown, so the else branch reads until the stream ends.
                    if(fileLength != -1){
                        do{
                            count = in.read(buffer);
                            if(count <= 0) break;
                            byteStream.write(buffer, 0, count);
                            fileLength -= count;
                        }while(fileLength > 0);
                    }else{
                        while ((count = in.read(buffer)) > 0)
                            byteStream.write(buffer, 0, count);
                    }
                    byte[] data = byteStream.toByteArray();
                    byteStream.close();
                    // Dots are stripped before parsing, so "5.6" becomes 56 and the local "5.5"
                    // becomes 55; 56 > 55 shows the notice, while equal or lower values show
                    // nothing.
                    float latestVersion = Float.parseFloat(new String(data).replace(".", ""));
                    float curVersion = Float.parseFloat(version.replace(".", ""));
                    if(latestVersion > curVersion && active)
                        updateLabel.setText(Resources.bundle.getString("newVersion")+": "+new String(data));

                }catch (Exception e){

                }finally{
                    // Releases the connection whether the fetch succeeded or not.
                    if(urlc != null) urlc.disconnect();
                }


            }
        };
        thread.start();
    }
    public void actionPerformed(ActionEvent event){
        // Clears active before disposing so the update thread drops any later result.
        if(event.getSource() == closeButton){
            active = false;
            dispose();
        }
    }

    // Builds the product title, optionally read from an encrypted version file
    public static String getProductName(int mode){
        File file;
        // Default prefix when the ver file is missing or fails to decrypt; every returned string
        // starts from it.
        String ver = " (";
        String dir = "workspace/conf/ver";
        file = new File(dir);
        if(file.exists()){
            try{
                byte[] buf;
                buf = ByteFileUtil.readFile(dir);
                BASE64Decoder base64 = new BASE64Decoder();
                // The file holds Base64 text, which is decoded to bytes and then decrypted with
                // the fixed key and ByteFileUtil.salt to give the name.
                byte[] decoded = base64.decodeBuffer((new String(buf)));
                ver = new String(CryptoUtil.decrypt(decoded, "CHANGEME", ByteFileUtil.salt))+" (";
            }catch (Exception e) {
            }
        }

        // Drops the trailing "(" and appends an edition label followed by a new "(", so " ("
        // becomes "  " plus the label and "(", keeping the mode suffix balanced.
        if(RunRecentFiles.licenseState() > 0)
            ver = ver.substring(0, ver.length()-1)+" \u6807\u51c6\u7248(";
        // Mode 0, 1 and 2 append a tool name and close the parenthesis; any other mode returns the
        // prefix with its "(" left open.
        if(mode == 0)
            return ver+"\u63a7\u5236\u5668 Controller)";
        else if (mode == 1) return ver+"\u7f16\u8f91\u5668 Scripter)";
        else if(mode == 2) return ver+"\u5206\u6790\u5668 Analysis)";
        else return ver;
    }

    public static boolean isTelleRa(){
        // Matches on mode 0 text, so it is true only when the decrypted ver file contains
        // "telleRa"; without that file it is false.
        if(getProductName(0).contains("telleRa")) return true;
        else
            return false;
    }
}
