/*
 * Shows a modal Swing file chooser directly from the constructor and leaves the outcome in two
 * public fields. result holds the JFileChooser return code. selectedFile is set only on approval
 * and stays null on cancel or close. The first constructor picks files filtered by extension when
 * exts is given and directories otherwise; the second always picks files and can preselect a
 * default name. open chooses between the open and save dialogs.
 */
package telleRa;

import java.awt.Window;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * 文件选择对话框
 */
public class FileChooserDialog {

	protected JLabel label = null;//说明
	protected JTextArea textArea = null;//显示文本
	protected JFileChooser chooser = null;
	public File selectedFile = null;// 用户选择的文件或目录
	public int result;

	/** 构造函数 */
	public FileChooserDialog(Window parent, String dir, String tip, String note, //
			String[] exts, boolean open) {
		chooser = new JFileChooser(dir);
		// A null extension list switches to directory mode, and note is then not used.
		if (exts != null) {
			//只允许选择文件
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			FileNameExtensionFilter filter = new FileNameExtensionFilter(note, exts);
			chooser.setFileFilter(filter);
		} else {
			//允许选择目录
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		chooser.setDialogTitle(tip);
		if (open) {//从文件中导入，该文件应存在，可取消
			result = chooser.showOpenDialog(parent);
			//用户按下确定按钮后，返回用户选择的文件或目录
			//用户按了取消或关闭按钮，返回null
			if (result == JFileChooser.APPROVE_OPTION) {
				selectedFile = chooser.getSelectedFile();
			}
		} else {//导出到文件中，该文件可能不存在，可取消
			result = chooser.showSaveDialog(parent);
			if (result == JFileChooser.APPROVE_OPTION) {
				selectedFile = chooser.getSelectedFile();
			}
		}
	}
	
	/** 构造函数 */
	public FileChooserDialog(Window parent, String dir, String tip, String note, //
			String[] exts, boolean open, String defName) {
		chooser = new JFileChooser(dir);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);//只允许选择文件
		// exts must be a non-empty array here, because FileNameExtensionFilter rejects a null or
		// empty list.
		FileNameExtensionFilter filter = new FileNameExtensionFilter(note, exts);
		chooser.setFileFilter(filter);
		if(defName != null){
			// Pre-fills the chooser with defName so a save dialog proposes that name.
			chooser.setSelectedFile(new File(defName));//指定保存的文件
		}
		
		chooser.setDialogTitle(tip);
		if (open) {//从文件中导入，该文件应存在，可取消
			result = chooser.showOpenDialog(parent);
			//用户按下确定按钮后，返回用户选择的文件或目录
			//用户按了取消或关闭按钮，返回null
			if (result == JFileChooser.APPROVE_OPTION) {
				selectedFile = chooser.getSelectedFile();
			}
		} else {//导出到文件中，该文件可能不存在，可取消
			result = chooser.showSaveDialog(parent);
			if (result == JFileChooser.APPROVE_OPTION) {
				selectedFile = chooser.getSelectedFile();
			}
		}
	}


}
