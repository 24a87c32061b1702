package telleRa;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * 许可信息对话框
 */
public class IIlIIlllIlIlIIIl extends JDialog implements ActionListener {
	public static final long serialVersionUID = -2487040789559112455L;
	JButton okButton;
	public JTextArea textArea;

	public IIlIIlllIlIlIIIl(Window owner) {
		super();
		setTitle(Resources.bundle.getString("licenseInfo"));
		setIconImage(Toolkit.getDefaultToolkit()
				.createImage("resources/controller.png"));
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		int width = 581;
		int height = 238;
		setSize(width, height);
		// With no layout manager, every child must be placed with setBounds or it will not show.
		getContentPane().setLayout(null);
		// Centres the dialog on the owner, so setSize must run first and owner must not be null.
		// Example: owner at x=100, width 1000 gives 100 + (1000 - 581) / 2 = 309.
		setLocation(owner.getX() + (owner.getWidth() - this.getWidth()) / 2,
				owner.getY() + (owner.getHeight() - this.getHeight()) / 2);

		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(470, 168, 93, 23);
		getContentPane().add(okButton);
		
		StringBuilder sb = new StringBuilder();
		// The company line is added only when the value is non-empty.
		if(LicenseState.customer!=null && LicenseState.customer.length()>0){
			sb.append(Resources.bundle.getString("comLic")).append(": ").append(LicenseState.customer).append("\r\n");
		}
		
		sb.append(Resources.bundle.getString("dateLic")).append(": ");
		File file = new File("workspace/conf/endDate");
		// The endDate file takes precedence over the computed date.
		if (file.exists()) {
			sb.append(readEndDate(file));
		} else {
			sb.append(LicenseFlags.endDateText());
		}
		sb.append("\r\n");
		
		// A maintenance date is shown only when it is a positive millisecond time and no
		// noMaintenance file exists.
		if (LicenseState.maintenanceEnd > 0 && !new File("workspace/conf/noMaintenance").exists()) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				sb.append(Resources.bundle.getString("maintenance"))
				.append(": ")
				.append(sdf.format(new Date(LicenseState.maintenanceEnd)))
				.append("\r\n");
			} catch (Exception e) {
				// If formatting fails, only a blank line is added.
				sb.append("\r\n");
			}			
		}

		sb.append(Resources.bundle.getString("speedLic"))
				.append(": ");
		// intValue drops the fraction, so 99.9 shows as 99.
		sb.append(Float.valueOf(LicenseState.userLimit).intValue());
		sb.append("\r\n");

		sb.append(Resources.bundle.getString("proLic"))
				.append(": ");
		appendProtocols(sb);

		textArea = new JTextArea();
		textArea.setText(sb.toString());
		textArea.setBackground(UIManager.getColor("Button.background"));
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setBounds(10, 11, 553, 147);
		getContentPane().add(textArea);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the OK button closes the dialog.
		if (e.getSource() == okButton) {
			this.dispose();
		}
	}
	
	/**
	 * Each '1' in the flag string enables one protocol by position. The display order differs from
	 * the position order, because position 10 (WebSocket) is listed right after HTTP.
	 */
	public void appendProtocols(StringBuilder sb){
		//为空时表示全部支持
		boolean canUseALl = (LicenseState.licensedHost.length()==0);
		// An empty flag string means every protocol is allowed.
		if(canUseALl){
			sb.append("ALL");
			return;
		}
		
		//http/https
		if(LicenseState.licensedHost.length()>0 && LicenseState.licensedHost.charAt(0)=='1'){
			sb.append("HTTP/HTTPS");
			boolean canUseHttp2 = true;
			boolean canUseHttp3 = true;
			boolean canUseWebService = true;
			// The character after '@' acts as a sum of 1 (hide HTTP3), 2 (hide HTTP2) and 4 (hide
			// WebService). For example, 6 = 2 + 4 hides HTTP2 and WebService.
			int index = Resources.unusedString1.indexOf("@");
			if(canUseALl==false && index>=0){
				char http = Resources.unusedString1.substring(index+1, index+2).charAt(0);
				if(http=='1'){
					canUseHttp3=false;
				}else if(http=='2'){
					canUseHttp2=false;
				}else if(http=='3'){
					canUseHttp3=false;
					canUseHttp2=false;
				}else if(http=='4'){
					canUseWebService=false;
				}else if(http=='5'){
					canUseHttp3=false;
					canUseWebService=false;
				}else if(http=='6'){
					canUseHttp2=false;
					canUseWebService=false;
				}else if(http=='7'){
					canUseHttp2=false;
					canUseHttp3=false;
					canUseWebService=false;
				}
			}
			// The HTTP sub-variants are listed only when this returns zero or less.
			if(RunRecentFiles.licenseState()<=0){
				if(canUseHttp2){
					sb.append("/HTTP2");
				}
				if(canUseHttp3){
					sb.append("/HTTP3");
				}
				if(canUseWebService){
					sb.append("/WebService");
				}
			}			
			sb.append(", ");
		}
		
		//websocket
		if(LicenseState.licensedHost.length()>10 && LicenseState.licensedHost.charAt(10)=='1'){
			sb.append("WebSocket, ");
		}
		
		//SIP
		if(LicenseState.licensedHost.length()>2 && LicenseState.licensedHost.charAt(2)=='1'){
			sb.append("SIP, ");
		}
		
		//RTSP
		if(LicenseState.licensedHost.length()>1 && LicenseState.licensedHost.charAt(1)=='1'){
			sb.append("RTSP, ");
		}
		
		//IGMP/MLD
		if(LicenseState.licensedHost.length()>3 && LicenseState.licensedHost.charAt(3)=='1'){
			sb.append("IGMP/MLD, ");
		}
		
		//Socket Text
		if(LicenseState.licensedHost.length()>4 && LicenseState.licensedHost.charAt(4)=='1'){
			sb.append("Text (Socket), ");
		}	
		
		//Socket Binary
		if(LicenseState.licensedHost.length()>5 && LicenseState.licensedHost.charAt(5)=='1'){
			sb.append("Binary (Socket), ");
		}	
		
		//JAVA
		if(LicenseState.licensedHost.length()>6 && LicenseState.licensedHost.charAt(6)=='1'){
			sb.append("JAVA, ");
		}
		
		//JDBC
		if(LicenseState.licensedHost.length()>7 && LicenseState.licensedHost.charAt(7)=='1'){
			sb.append("JDBC (Database), ");
		}
		
		//FTP
		if(LicenseState.licensedHost.length()>8 && LicenseState.licensedHost.charAt(8)=='1'){
			sb.append("FTP/SFTP, ");
		}
		
		//JMS
		if(LicenseState.licensedHost.length()>9 && LicenseState.licensedHost.charAt(9)=='1'){
			sb.append("JMS, ");
		}
		
		//XML
		if(LicenseState.licensedHost.length()>11 && LicenseState.licensedHost.charAt(11)=='1'){
			sb.append("XML, ");
		}
		
		//XMPP
		if(LicenseState.licensedHost.length()>12 && LicenseState.licensedHost.charAt(12)=='1'){
			sb.append("XMPP, ");
		}
						
		//RTMP
		if(LicenseState.licensedHost.length()>13 && LicenseState.licensedHost.charAt(13)=='1'){
			sb.append("RTMP, ");
		}
		
		//MQTT
		if(LicenseState.licensedHost.length()>14 && LicenseState.licensedHost.charAt(14)=='1'){
			sb.append("MQTT, ");
		}
		
		//SMTP
		if(LicenseState.licensedHost.length()>15 && LicenseState.licensedHost.charAt(15)=='1'){
			sb.append("SMTP, ");
		}
		
		//POP3 or IMAP
		if(LicenseState.licensedHost.length()>16 && LicenseState.licensedHost.charAt(16)=='1'){
			sb.append("POP3/IMAP, ");
		}
				
		//Dubbo
		if(LicenseState.licensedHost.length()>17 && LicenseState.licensedHost.charAt(17)=='1'){
			sb.append("Dubbo, ");
		}
		
		//CoAP
		if(LicenseState.licensedHost.length()>18 && LicenseState.licensedHost.charAt(18)=='1'){
			sb.append("CoAP, ");
		}
		
		//gRPC
		if(LicenseState.licensedHost.length()>19 && LicenseState.licensedHost.charAt(19)=='1'){
			sb.append("gRPC, ");
		}
		
		//Redis
		if(LicenseState.licensedHost.length()>20 && LicenseState.licensedHost.charAt(20)=='1'){
			sb.append("Redis, ");
		}
		
		//MQ
		if(LicenseState.licensedHost.length()>21 && LicenseState.licensedHost.charAt(21)=='1'){
			sb.append("IBM MQ, ");
		}
		
		// Every entry ends with ", ", so the last separator is cut here. If no flag matched,
		// nothing follows the label.
		if(sb.toString().endsWith(", ")){
			sb.delete(sb.length()-2, sb.length());
		}
	}

	public String readEndDate(File file) {
		// When the path exists but is not a regular file, a fixed timestamp is shown in yyyy-MM-dd
		// form.
		if (file.isFile()) {
			return new String(ByteFileUtil.readFile(file.getAbsolutePath()))
					.trim();
		} else {
			Date d = new Date(7258170386000L);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			return sdf.format(d);
		}
	}

	public String getId() {
		return "PET293";
	}

	public static void main(String[] args) throws Exception {
		String text = "??????/???\u0439??";
		String key = "#placeholder";
		// The key must not be empty, or doubling never reaches 16. A 5-character key grows 5, 10,
		// 20 and is then cut to 16.
		while (key.length() < 16) {
			key = key + key;
		}
		key = key.substring(0, 16);
		byte[] data = AesCryptoUtil.encrypt(text.getBytes("utf-8"), key);
		ByteFileUtil
				.writeFile("C:\\myeclipse\\eclipse\\workspace\\TestSocket\\verCom",
						data);
	}
}
