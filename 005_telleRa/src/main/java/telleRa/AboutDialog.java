/*
 * Builds a fixed-layout About dialog, centred on its owner, that shows the product name and
 * version. The version text comes from jre/version.txt when that file is readable, and from the
 * version field otherwise. checkVersion starts a background thread that fetches a remote version
 * text once and, if it is numerically greater, writes it into the red status label. Pressing the
 * close button clears checkingVersion, which the thread checks before it updates the label.
 * getProductName decrypts a name from workspace/conf/ver, and isKylinBuild uses that name to
 * choose which text the dialog shows.
 */
package telleRa;

import java.awt.Color;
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import mybase64.BASE64Decoder;

public class AboutDialog extends JDialog implements ActionListener {
	public static final long serialVersionUID = -2487040789559112455L;
	/**
	 * The fallback version shown when jre/version.txt is missing or unreadable, and always the
	 * baseline that checkVersion compares against.
	 */
	public String version = "5.3";
	public JButton closeButton;
	/**
	 * Cleared by the close button; the worker thread reads it after connecting and again before
	 * setting the label.
	 */
	public boolean checkingVersion = true;
	JLabel statusLabel;
	
	public AboutDialog(Window owner) {
		setTitle(Resources.bundle.getString("about"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(470, 328);
		// With a null layout, every component is placed by setBounds in absolute pixels, so
		// changing the size at the line above means moving the bounds too.
		getContentPane().setLayout(null);
		// This runs after setSize because getWidth is used here: an owner at x=100 with width 1000
		// gives x = 100 + (1000 - 470) / 2 = 365.
		setLocation(owner.getX()+(owner.getWidth()-this.getWidth())/2, owner.getY()
				+(owner.getHeight()-this.getHeight())/2);

		JTextArea textArea = new JTextArea();
		textArea.setBackground(SystemColor.control);
		textArea.setEditable(false);
		textArea.setBounds(143, 10, 309, 241);
		getContentPane().add(textArea);
		textArea.setLineWrap(true);
		
		String weixinName = null;
		// Any exception from the lookup leaves the name null, so the literal below is used
		// instead.
		try{
			weixinName = Resources.bundle.getString("weixin");
		}catch(Exception e){
		}
		if(weixinName==null){
			weixinName = "weixin";
		}
		
		File verFile = new File("jre/version.txt");
		String currentVer = null;
		if(verFile.exists()){
			try{
				// The trim drops trailing whitespace such as a newline, so the version stays on
				// one line.
				currentVer = new String(ByteFileUtil.getDataFromFile("jre/version.txt", 0)).trim();
			}catch(Exception e){}
		}
		
		if(AboutDialog.isKylinBuild()){
			textArea.setText("telleRa\n"
					+ "Version: "+(currentVer==null?version:currentVer)+"\n\n"
					+ "visit: www.vendor-home.example\n"
					+ "Email: contact@vendor-mail.example\n\n"
					+ Resources.bundle.getString("followus") + ":\n"
					+ "    " + weixinName + ": vendor_account\n");
		}else{
			textArea.setText(getProductName(2) + "\n"
					+ "Version: "+(currentVer==null?version:currentVer)+"\n");
		}
		
		closeButton = new JButton(Resources.bundle.getString("close"));
		closeButton.addActionListener(this);
		closeButton.setBounds(359, 261, 93, 23);
		getContentPane().add(closeButton);
		
		JLabel label = new JLabel("");
		label.setIcon(Resources.toolIcon);
		label.setBounds(5, 5, 128, 128);
		getContentPane().add(label);
		
		statusLabel = new JLabel("");
		statusLabel.setForeground(Color.RED);
		statusLabel.setBounds(10, 261, 150, 15);
		getContentPane().add(statusLabel);
	}
	
	// Fetches the latest version number and shows it when it is newer than this one
	public void checkVersion(){
		// The fetch runs on its own thread so the network wait does not block the caller.
		new Thread(){
			public void run(){
				HttpURLConnection connection = null;
				// Every path through the body returns or breaks, so the request is made at most
				// once.
				while(true){
					try {
						connection = (HttpURLConnection)(new URL("http://www.product-updates.example/version.txt").openConnection());
						connection.connect();
						if(!checkingVersion){
							return;
						}
						int totalSize = connection.getContentLength();
						InputStream inputStream = connection.getInputStream();
						ByteArrayOutputStream outStream = new ByteArrayOutputStream();
						byte[] buffer = new byte[2048];
						int len = 0;
						// With a known content length, reading stops once that many bytes have
						// arrived; otherwise it reads until end of stream.
						if(totalSize != -1){
							while((len = inputStream.read(buffer)) > 0){
								outStream.write(buffer, 0, len);
								totalSize = totalSize - len;
								if(totalSize <= 0){
									break;
								}
							}
						}else{
							while((len = inputStream.read(buffer)) > 0){
								outStream.write(buffer, 0, len);
							}
						}
							
						byte[] logoBytes = outStream.toByteArray();
						outStream.close();
						
						String version = new String(logoBytes);
						// Dots are removed before parsing, so "5.3" becomes 53, and a remote "5.4"
						// (54) counts as newer.
						if(Float.parseFloat(version.replace(".", "")) > Float.parseFloat(AboutDialog.this.version.replace(".", "")) 
								&& checkingVersion){
							statusLabel.setText(Resources.bundle.getString("newVersion")+": "+new String(logoBytes));
						}
					} catch (Exception e) {
						break;
					}finally{
						if(connection!=null)
							connection.disconnect();
					}
					break;
				}
			}
		}.start();
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == this.closeButton){
			checkingVersion = false;
			this.dispose();
		}
	}
	
	// Product name is read from the encrypted workspace/conf/ver file when present
	public static String getProductName(int target){
		String name = " (";
		String path = "workspace/conf/ver";
		if(new File(path).exists()){
			try{
				BASE64Decoder decoder = new BASE64Decoder();
				byte[] data = decoder.decodeBuffer(new String(ByteFileUtil.readFile(path)));
				// If decoding or decryption throws, the name stays " (".
				name = new String(CryptoUtil.decrypt(data, "KEY_HERE", ByteFileUtil.salt)) + " (";
			}catch(Exception e){
			}
		}
		if(target==0){
			return name+"\u63a7\u5236\u5668 Controller)";
		}else if(target==1){
			return name+"\u7f16\u8f91\u5668 Scripter)";
		}else if(target==2){
		    return name+"\u5206\u6790\u5668 Analysis)";
		}else{
			return name;
		}
	}
	
	public static boolean isKylinBuild( ){
		// Without a readable ver file the name lacks "telleRa", so this returns false.
		if (AboutDialog.getProductName(0).contains("telleRa")){
			return true;
		}
		return false;
	}
	
}
