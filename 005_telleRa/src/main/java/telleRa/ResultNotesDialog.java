/*
 * Shows a dialog whose text area holds Chinese help notes, with a close button below it. The
 * constructor builds the layout first and then fills the text area. A null list gets a fixed
 * explanation of the timing columns. Otherwise showResults writes one numbered explanation for
 * each kind of failure found in the results. Pressing the close button disposes the dialog through
 * actionPerformed, because the dialog registers itself as the button's listener.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ResultNotesDialog extends JDialog implements ActionListener {

	/**
	 * Each showResults call appends to this area, so calling it again on the same dialog adds a
	 * second numbered list after the first.
	 */
	JTextArea textArea;
	JButton closeButton;
	
	public ResultNotesDialog(ArrayList<StatResult> results)
	{
		// Sizes the dialog to the screen minus 100 pixels in each direction, so a 1920x1080 screen
		// gives 1820x980.
		this.setSize((int)Toolkit.getDefaultToolkit().getScreenSize().getWidth()-100, (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight()-100);
		// The icon path is relative, so it is looked up from the process working directory.
		this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		this.getContentPane().setLayout(new BorderLayout());
		
		textArea = new JTextArea();
		// Wrapping lets the long single-line paragraphs fit the width instead of scrolling
		// sideways.
		textArea.setLineWrap(true);
		JScrollPane scrollPane = new JScrollPane(textArea);		
		this.getContentPane().add(scrollPane, BorderLayout.CENTER);
		
				
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);					
		// The button label comes from the shared resource bundle under the key close.
		closeButton = new JButton(Resources.bundle.getString("close"));
		closeButton.addActionListener(this);
		buttonPanel.add(closeButton);
		
		// Without results, show the general explanation of the timing columns
		if(results == null){			
			textArea.append("1、DNS：表示通过域名查询IP的时间，只有在Scripter界面勾选“通过DNS查询负载均衡”时才有值\r\n");
			textArea.append("2、TCP+TLS+Send：表示该请求TCP建立时间，再加上TLS时间(如果需要建立TLS、https需要TLS)，再加上工具处理发送时间(该时间正常基本忽略)\r\n");
			textArea.append("3、首个接收分片：工具发送请求到接收到第一个服务器返回的数据的时间，该时间可以认为是服务器处理请求时间+网络时间\r\n");
			textArea.append("4、剩下数据：为工具接收数据完成减去第一个分片时间，可以通过该值判断报文大小或网络质量\r\n\r\n\r\n");
			textArea.append("例子：\r\n");
			textArea.append("假设发起一个HTTP请求，服务器需要从数据库查询100条记录，总共10KB大小的数据量；服务器获取10K数据是一起的(数据库一次性查到)，不是一个一个的。");
			textArea.append("获取10K后服务器会把这10K数据返回给前台，由于IP/TCP协议规定TCP报文最大是1460，那么10K就得分片发送，客户端收到第一个分片可能是1460字节，可能2000多字节。");
			textArea.append("这个首个分片时间，记录是客户端发送HTTP请求到服务器返回收到的第一个数据时间，其实可以认为是服务器响应时间；");
			textArea.append("而剩下数据，会后续送到，整个时间（首个分片时间+剩余数据时间）可以认为是用户体验时间（假设客户端是收到所有数据显示到UI界面）。\r\n");
			textArea.append("如果数据越大，剩下数据时间就会越长，例如视频。\r\n另外，假设正常下载10K是1秒，但剩余数据收到第一个分片，到剩下数据全部接收完是3秒时间（TCP丢包或阻塞之类），那么就是网络原因导致剩余数据时间长。\r\n");
			textArea.append("所以剩余数据时间长要么是数据量大，要么是网络原因，因为服务器10K，是连续发送的，如果网络好，整个分片也是连续的，网络不好就会被阻塞，连续还是连续，但就不那么顺畅了。\r\n\r\n");
			textArea.append("如果网络不好，那么TCP建立时间肯定长，kylinPET有个TCP建立时间的指标曲线，另外，对于超过3秒的时间，会在汇总报告输出，就可以判断网络是否不好。");
		}else{
			// With results, the numbered failure notes are shown instead of the general
			// explanation.
			showResults(results);
		}	
	}	
	
	/**
	 * The first pass joins the displayName of every result whose failedType is 1 with ", ", so one entry can list
	 * them all; values 404, 500 and 404 give "404, 500, 404".
	 */
	public void showResults(ArrayList<StatResult> results){
		int index = 0;
		boolean firstError = false;
		StringBuilder statusCodes = new StringBuilder();
		for(index = 0; index < results.size(); index++){
			StatResult result = results.get(index);
			// This first pass only collects names; no text is written until the second loop.
			if(result.failedType == 1){ //错误码
				if(statusCodes.length() > 0){
					statusCodes.append(", ");
				}
				statusCodes.append(result.displayName);
			}
		}
		// j numbers only the entries actually written, so skipped results leave no gaps; for
		// failedType values 1, 2, 1, 10000 the text holds entries 1 (error codes), 2 (timeout) and
		// 3 (TCP setup over 3 seconds), and the second 1 adds nothing.
		int j = 1;
		for(index = 0; index < results.size(); index++){
			// The blank-line separator is added before every result after the first, including
			// results that write no entry.
			if(index > 0){
				textArea.append("\r\n\r\n");
			}
			StatResult result = results.get(index);
			// All error response codes are listed once, in a single entry
			if(result.failedType == 1 && firstError == false){ //错误码
				// Later results with failedType equal to 1 add no entry, since their values are already
				// in the joined list.
				firstError = true;
				textArea.append(String.valueOf(j));
				j++;
				textArea.append("、收到错误响应：");
				textArea.append(statusCodes.toString());
				textArea.append("\r\n   表示服务器返回了错误的响应码，跟脚本流程设置的不一样。如果是测试HTTP可以网上搜索响应码表示什么意义。\r\n   400 - 499：一般表示客户端发送有误\r\n   404：一般是服务器不存在客户端请求的资源，如果出现404需要判断是否录制时就存在（可以通过Scripter的录制快照），如果是则页面本身问题，如果不影响可以不理\r\n   500 - 599：一般表示服务器出现问题，有可能服务器处理有异常，或者可能是客户端提交的参数不合理导致服务器处理处理异常；\r\n              一般压力太大时服务器资源不足也会导致收到500 - 599\r\n   200: 如果录制时是302，但此时收到200，一般是客户端提交的参数或会话出现问题，导致服务器返回跟正常业务不一样。\r\n   其他：表示跟脚本流程期待不一样，如果是正常，可以通过修改脚本解决");
			}else if(result.failedType == 2){
				textArea.append(String.valueOf(j));
				j++;
				textArea.append("、接收超时\r\n   1）可能是服务器压力太大，如CPU太高或者吞吐量达到极限，导致无法处理新的请求或者处理新的请求非常慢，如果涉及高CPU的数据库查询，响应就慢\r\n   2）可能服务器线程池太小，大并发时导致很多请求阻塞住等待处理，但处理时间超过脚本设置的超时时间");
			}else if(result.failedType == 3){
				textArea.append(String.valueOf(j));
				j++;
				textArea.append("、TCP连接建立失败\r\n   1）可能是与服务器网络不同\r\n   2）可能是服务器压力太大，如CPU太高或者吞吐量达到极限，导致无法处理新的TCP请求\r\n   3）可能是网络吞吐量达到极限，导致丢包\r\n   4）也可能是Load Agent执行器吞吐量达到极限");
			}else if(result.failedType == 10000){
				textArea.append(String.valueOf(j));
				j++;
				textArea.append("、TCP连接建立时间超过3秒\r\n   1）可能是服务器压力太大，如CPU太高或者吞吐量达到极限，导致处理新的TCP请求延迟\r\n   2）可能是网络吞吐量达到极限，导致丢包，重传使时间长\r\n   3）也可能是Load Agent执行器吞吐量达到极限");
			}else if(result.failedType == 6){
				textArea.append(String.valueOf(j));
				j++;
				textArea.append("、服务器关闭TCP导致无响应或响应不全\r\n   1）可能是服务器压力太大（如CPU高），进行流控，对于一些请求直接收到后不处理，并关闭TCP");
			}else if(result.failedType == 4){
				textArea.append(String.valueOf(j));
				j++;
				textArea.append("、断言失败  \r\n   1）脚本收到请求内容，检查内容不存在检查点（Scripter设置），可能是服务器返回错误内容\r\n   2）也可能是Load Agent发送的请求携带的参数错误，导致服务器认为不正确。\r\n ");
			}else if(result.failedType == 7){
				textArea.append(String.valueOf(j));
				j++;
				textArea.append("、DNS失败  \r\n   1）可能是与DNS服务器网络不通\r\n   2）可能是DNS服务器压力太大，如CPU太高或者吞吐量达到极限，导致无法处理新的DNS请求。\r\n   3）可能是网络吞吐量达到极限，导致丢包");
			}else if(result.failedType == 8){
				textArea.append(String.valueOf(j));
				j++;
				textArea.append("、TLS建立失败\r\n   1）TCP建立后，TLS建立失败，如果是双向认证（服务器需要认证客户端证书），请确保配置了客户端证书\r\n   2）服务器压力太大，进行流控");
			} else if(result.failedType == 9){
				textArea.append(String.valueOf(j));
				j++;
				textArea.append("、callJava失败\r\n   1）调用JAVA代码解析返回数据，返回错误，可能是数据问题，可能是您写的代码存在问题");
			} else if(result.failedType == 5){
				textArea.append(String.valueOf(j));
				j++;
				textArea.append("、上传文件失败\r\n   1）脚本存在上传文件，可能服务器压力太或网络吞吐量达到极限");
			}
		}		
	}
	
	/**
	 * Only the close button is registered with this listener; disposing frees the dialog's window
	 * resources.
	 */
	public void actionPerformed(ActionEvent event) {
		if(event.getSource() == closeButton){
			this.dispose();
		}
	}
}
