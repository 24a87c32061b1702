package telleRa;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Build B's analyser menu and toolbar controller (the frame's menuController): every menu item
 * and toolbar button of the shared MainToolPanel reports here. It extends build A's listener only
 * because MainToolPanel takes that type; none of build A's handling runs for build B's frame.
 */
public class AnalyserMenuController extends MainActionListener {
	public RunMainFrame owner;
	/** The web detail frame, built on first use and reused. */
	public AnalysisFrame detailFrame;

	public AnalyserMenuController(RunMainFrame owner) {
		super(null);
		this.owner = owner;
	}

	public String logTag() {
		return "PET45";
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == owner.toolBar.openButton || e.getSource() == owner.toolBar.openItem) {
			openProject();
		} else if (e.getSource() == owner.toolBar.comboButton) {
			if (owner.detailPanel == null)
				owner.detailPanel = new TreeContextMenu();
			owner.detailPanel.popupMenu.show(owner.toolBar.comboButton,
					owner.toolBar.comboButton.getWidth() - owner.detailPanel.popupMenu.getPreferredSize().width, owner.toolBar.comboButton.getHeight());
		} else if (e.getSource() == owner.toolBar.saveAsItem) {
			renameProject();
		} else if (e.getSource() == owner.toolBar.exitItem) {
			if (detailFrame != null) {
				try {
					detailFrame.dispose();
				} catch (Exception e1) {
				}
			}
			owner.shutdown();
		} else if (e.getSource() == owner.toolBar.settingItem || e.getSource() == owner.toolBar.settingButton) {
			clearData();
		} else if (e.getSource() == owner.toolBar.reportButton || e.getSource() == owner.toolBar.htmlReportItem) {
			if (ToolConfig.baseDir == null)
				return;
			ReportBuildProgressDialog pd = new ReportBuildProgressDialog(this);
			pd.setModal(true);
			ToolConfig.centerOnAnalyser(pd, pd.getWidth(), pd.getHeight());
			pd.showDialog();
		} else if (e.getSource() == owner.toolBar.compareButton || e.getSource() == owner.toolBar.crossResultItem) {
			clearAndReset();
		} else if (e.getSource() == owner.toolBar.webDetailButton || e.getSource() == owner.toolBar.webDetailItem) {
			openAndRun();
		} else if (e.getSource() == owner.toolBar.codeAnalysisItem || e.getSource() == owner.toolBar.codeAnalysisButton) {
			File f = new File(ToolConfig.baseDir);
			String projName = f.getName();
			if (f.isFile())
				projName = f.getParentFile().getName();
			CodeAnalysisDialog prfm = new CodeAnalysisDialog(ToolConfig.baseTime, ToolConfig.sampleInterval, projName);
			prfm.setModal(true);
			prfm.setVisible(true);
		}
	}

	public void openProject() {
		ScriptListDialog oh = new ScriptListDialog(2);
		oh.setModal(true);
		ToolConfig.centerOnAnalyser(oh, oh.getWidth(), oh.getHeight());
		oh.setVisible(true);
		String newProj = oh.panel.selectedPath;
		if (newProj != null) {
			// A folder must hold result.rpet; that file is opened.
			if (!newProj.endsWith("rpet")) {
				File f = new File(newProj + "/result.rpet");
				if (!f.exists()) {
					JOptionPane.showMessageDialog(owner, Resources.message("errorFile", newProj), "Warnnig", JOptionPane.ERROR_MESSAGE);
					return;
				}
				newProj = f.getAbsolutePath();
			}
			owner.saveAnalysis();
			ToolConfig.baseDir = newProj;
			ToolConfig.baseName = new File(ToolConfig.baseDir).getParent();
			updateProgressPaths();
			SwingUtilities.invokeLater(new ReportLoader(ToolConfig.baseDir, owner.treeData, null, false));
			owner.toolBar.runConfig.rebuildMenusAsync(ToolConfig.baseDir);
			owner.toolBar.fileSeparator3.setVisible(true);
		}
	}

	/**
	 * The web detail frame belongs to the previous result: it is hidden and relabelled.
	 */
	public void updateProgressPaths() {
		if (detailFrame != null) {
			detailFrame.setVisible(false);
		}
	}

	public void renameProject() {
		if (ToolConfig.baseDir == null)
			return;
		RenameDialog pn = new RenameDialog(owner.getX() + 100, owner.getY() + 100);
		pn.setModal(true);
		ToolConfig.centerOnAnalyser(pn, pn.getWidth(), pn.getHeight());
		pn.setVisible(true);
		if (pn.confirmed) {
			try {
				File f = new File(ToolConfig.baseDir);
				String projName = f.getName();
				String prjHead = f.getParentFile().getParent() + "/" + pn.nameField.getText();
				File f1 = new File(prjHead);
				if (!f.getParentFile().renameTo(f1))
					throw new IOException("can't rename " + f.getParent() + " to " + prjHead);
				ToolConfig.baseDir = prjHead + "/" + projName;
				ToolConfig.baseName = prjHead;
				owner.updateTitle();
				owner.toolBar.runConfig.rebuildMenusAsync(ToolConfig.baseDir);
			} catch (Exception e) {
				AnalysisLog.error(logTag(), "", e);
			}
		}
	}

	public void clearAndReset() {
		if (ToolConfig.baseDir == null)
			return;
		RunCrossResultDialog lp = new RunCrossResultDialog();
		lp.setModal(true);
		ToolConfig.centerOnAnalyser(lp, lp.getWidth(), lp.getHeight());
		lp.setVisible(true);
		if (lp.confirmed && lp.changed) {
			new Thread() {
				public void run() {
					owner.showSummary();
				}
			}.start();
			SwingUtilities.invokeLater(new CrossResultLoader());
		}
	}

	public void clearData() {
		if (ToolConfig.baseDir == null)
			return;
		ReportSetDialog ip = new ReportSetDialog();
		ip.setModal(true);
		ToolConfig.centerOnAnalyser(ip, ip.getWidth(), ip.getHeight());
		ip.setVisible(true);
		if (ip.confirmed) {
			// The new time window or point type needs every series read again.
			int count = owner.treePanel.model.rows.size();
			for (int i = 0; i < count; i++) {
				owner.treePanel.model.rows.get(i).state.reset();
			}
			if (owner.monitorTree.listItems != null) {
				for (int i = 0; i < owner.monitorTree.listItems.size(); i++) {
					MonitorResourceNode leaf = (MonitorResourceNode) owner.monitorTree.listItems.get(i).getChildAt(0);
					while (leaf != null) {
						leaf.detail.rawSeries.series.clear();
						leaf.detail.resetPeriod();
						leaf = (MonitorResourceNode) leaf.getNextSibling();
					}
				}
			}
			if (owner.monitorTree.otherItems != null) {
				for (int i = 0; i < owner.monitorTree.otherItems.size(); i++) {
					StatsNode media = owner.monitorTree.otherItems.get(i);
					media.runningValue.rawSeries.series.clear();
					media.runningValue.resetPeriod();
					media.throughputValue.rawSeries.series.clear();
					media.throughputValue.resetPeriod();
				}
			}
			owner.plotChart(false, ToolConfig.timeout, ToolConfig.retries, 0.0, 0.0, -1, -1);
		}
	}

	/**
	 * Web detail analysis: the log analyzer runs (once per result) and its frame is shown.
	 */
	public void openAndRun() {
		if (ToolConfig.baseDir == null)
			return;
		LogAnalyzer am = new LogAnalyzer(ToolConfig.baseDir, ToolConfig.baseName);
		if (MonitorState.userPrintFirst == 0) {
			showProgress(true, am);
		} else {
			am.resetState();
			showProgress(am.doAnalysis(owner, ToolConfig.count3, ToolConfig.indexCache), am);
		}
	}

	public void showProgress(boolean show, LogAnalyzer am) {
		if (detailFrame == null) {
			show = true;
			detailFrame = new AnalysisFrame(am);
		}
		if (show) {
			detailFrame.rebuildTaskList();
		}
		detailFrame.setVisible(true);
		detailFrame.toFront();
	}

	/**
	 * Loads the result file of every enabled cross result whose tree is still empty.
	 */
	public static class CrossResultLoader implements Runnable {
		public void run() {
			int count = EventTableModel.rows == null ? 0 : EventTableModel.rows.size();
			for (int i = 0; i < count; i++) {
				RunReportModel data = EventTableModel.rows.get(i);
				if (!data.enabled || data.settings.root.getChildCount() > 0)
					continue;
				new ReportLoader(data.displayName + "/result.rpet", data.settings, data.items, true).run();
			}
		}
	}
}
