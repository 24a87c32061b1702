package telleRa;

import java.awt.Window;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Shows a modal file chooser from inside the constructor. Callers read result and selectedFile
 * once construction returns.
 */
public class FileChooserDialogBuildB {

	protected JLabel label = null;

	protected JTextArea textArea = null;

	protected JFileChooser chooser = null;
	
	public File selectedFile = null;
	
	public int result;

	public FileChooserDialogBuildB(Window frame, String dir, String title, String fileDescription, String[] ext, boolean openOrSave) {
		this.chooser = new JFileChooser(dir);
		this.chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		FileNameExtensionFilter filter = new FileNameExtensionFilter(fileDescription, ext);
		this.chooser.setFileFilter(filter);
		this.chooser.setDialogTitle(title);
		
		// True shows an Open dialog and false a Save dialog. selectedFile stays null unless the
		// user approves.
		if (openOrSave) {
			this.result = this.chooser.showOpenDialog(frame);
			if (this.result == JFileChooser.APPROVE_OPTION) {
				this.selectedFile = this.chooser.getSelectedFile();
			}
		} else {
			this.result = this.chooser.showSaveDialog(frame);
			if (this.result == JFileChooser.APPROVE_OPTION) {
				this.selectedFile = this.chooser.getSelectedFile();
			}
		}
	}
	
	public FileChooserDialogBuildB(Window frame, String dir, String title, String fileDescription, String[] ext, boolean openOrSave, String defaultFilename) {
		this.chooser = new JFileChooser(dir);
		this.chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		FileNameExtensionFilter filter = new FileNameExtensionFilter(fileDescription, ext);
		this.chooser.setFileFilter(filter);
		
		// A null name leaves the chooser's own selection alone. Otherwise the name is pre-filled
		// before the dialog opens.
		if (defaultFilename != null) {
			this.chooser.setSelectedFile(new File(defaultFilename));
		}
		
		this.chooser.setDialogTitle(title);
		if (openOrSave) {
			this.result = this.chooser.showOpenDialog(frame);
			if (this.result == JFileChooser.APPROVE_OPTION) {
				this.selectedFile = this.chooser.getSelectedFile();
			}
		} else {
			this.result = this.chooser.showSaveDialog(frame);
			if (this.result == JFileChooser.APPROVE_OPTION) {
				this.selectedFile = this.chooser.getSelectedFile();
			}
		}
	}
}
