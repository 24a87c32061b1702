package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class MainActionListener implements ActionListener {
	public MainFrame frame;
	
	public MainActionListener(MainFrame frame) {
		this.frame = frame;
	}
	
	public String logTag() {
		return "";
	}
	
	public void actionPerformed(ActionEvent e) {
		//计算结果打开项目
		if( e.getSource() == frame.toolBar.openButton || e.getSource() == frame.toolBar.openItem ) {
			openProject();
		//显示弹出菜单
		} else if( e.getSource() == frame.toolBar.comboButton ) {
			if( frame.projectManager == null )
				frame.projectManager = new MenuBuilder();
			frame.projectManager.popupMenu.show(frame.toolBar.comboButton,
					frame.toolBar.comboButton.getWidth() - frame.projectManager.popupMenu.getPreferredSize().width, frame.toolBar.comboButton.getHeight());
		//重命名项目
		} else if( e.getSource() == frame.toolBar.saveAsItem ) {
			renameProject();
		//关闭进度窗口
		} else if( e.getSource() == frame.toolBar.exitItem ) {
			if( progressFrame != null ) {
				try {
					progressFrame.dispose();
				} catch( Exception e1 ) {
				}
			}
			frame.exitApplication();
		//清除结果
		} else if( e.getSource() == frame.toolBar.settingItem || e.getSource() == frame.toolBar.settingButton ) {
			clearData();
		} else if( e.getSource() == frame.toolBar.reportButton
				|| e.getSource() == frame.toolBar.htmlReportItem ) {
			ReportExportDialog ad = new ReportExportDialog(this);
			ad.setModal(true);
			ToolConfig.centerWindow(ad,
					ad.getWidth(), ad.getHeight());
			ad.setVisible(true);
		//重新设置参数
		} else if( e.getSource() == frame.toolBar.compareButton
				|| e.getSource() == frame.toolBar.crossResultItem ) {
			clearAndReset();
		//打开计算队列
		} else if( e.getSource() == frame.toolBar.webDetailButton
				|| e.getSource() == frame.toolBar.webDetailItem ) {
			openAndRun();
		} else if( e.getSource() == frame.toolBar.codeAnalysisItem
				|| e.getSource() == frame.toolBar.codeAnalysisButton ) {
			File f = new File(ToolConfig.baseDir);
			String projName = f.getName();
			if( f.isFile() )
				projName = f.getParentFile().getName();
			CodeAnalysisDialog prfm = new CodeAnalysisDialog(
					ToolConfig.baseTime, ToolConfig.sampleInterval, projName);
			prfm.setModal(true);
			prfm.setVisible(true);
		}
	}
	
	public void openProject() {
		ControllerDialog oh = new ControllerDialog(2);
		oh.setModal(true);
		ToolConfig.centerWindow(oh,
				oh.getWidth(), oh.getHeight());
		oh.setVisible(true);
		String newProj = null;
		if( oh.controlPanel.selectedPath != null ) {
			//打开项目
			newProj = oh.controlPanel.selectedPath;
			
			if( !newProj.endsWith("rpet") ) {
				File f = new File(newProj + "/result.rpet");
				if( !f.exists() ) {
					JOptionPane.showMessageDialog(frame,
							Resources.message(
									"errorFile", newProj), "Warnnig",
									JOptionPane.ERROR_MESSAGE);
					return;
				}
				newProj = f.getAbsolutePath();
			}

			frame.saveCurrentState();
			ToolConfig.baseDir = newProj;
			ToolConfig.baseName = new File(ToolConfig.baseDir).getParent();
			updateProgressPaths();
			SwingUtilities.invokeLater(
					new ResultLoader(
							ToolConfig.baseDir,
							frame.treeRoot,
							null, false) );
			frame.toolBar.analysisConfig.pushRecent(
					ToolConfig.baseDir);
			frame.toolBar.fileSeparator3.setVisible(true);
		}
	}

	public void updateProgressPaths() {
		if( progressFrame != null ) {
			progressFrame.trendPanel.label = ToolConfig.baseName;
			progressFrame.detailPanel.title = ToolConfig.baseName;
			progressFrame.totalPanel.title = ToolConfig.baseName;
			progressFrame.setVisible(false);
		}
	}
	
	public void renameProject() {
		if( ToolConfig.baseDir == null )
			return;
		RenameDialog pn = new RenameDialog(
				frame.getX() + 100, frame.getY() + 100);
		pn.setModal(true);
		ToolConfig.centerWindow(pn,
				pn.getWidth(), pn.getHeight());
		pn.setVisible(true);
		if( pn.confirmed ) {
			try {
				File f = new File(ToolConfig.baseDir);
				String projName = f.getName();
				String prjHead = f.getParentFile().getParent()
						+ "/" + pn.nameField.getText();

				File f1 = new File(prjHead);
				if( !f.getParentFile().renameTo(f1) )
					throw new IOException("can't rename " + f.getParent() + " to " + prjHead);
				ToolConfig.baseDir = 
						prjHead + "/" + projName;
				ToolConfig.baseName = prjHead;
				frame.setTitle(ToolConfig.baseDir);
				frame.toolBar.analysisConfig.pushRecent(
						ToolConfig.baseDir);
			} catch( Exception e ) {
				AnalysisLog.error(logTag(), "", e);
			}
		}
	}
	
	public void clearAndReset() {
		if( ToolConfig.baseDir == null )
			return;
		CrossResultDialog lp = new CrossResultDialog();
		lp.setModal(true);
		ToolConfig.centerWindow(lp,
				lp.getWidth(), lp.getHeight());
		lp.setVisible(true);
		if( lp.confirmed ) {
			if( lp.modified ) {
				new Thread() {
					public void run() {
						frame.showSummary();
					}
				}.start();
				SwingUtilities.invokeLater(
						new ReportRunner());
			}
		}
	}
	
	public void clearData() {
		if( ToolConfig.baseDir == null )
			return;
		ReportSettingDialog ip = new ReportSettingDialog();
		ip.setModal(true);
		ToolConfig.centerWindow(ip,
				ip.getWidth(), ip.getHeight());
		ip.setVisible(true);
		if( ip.confirmed ) {
			int countz = frame.navigator.model.nodes.size();
			for( int i = 0; i < countz; i++ ) {
				frame.navigator.model.nodes.get(i).metrics.reset();
			}

			if( frame.monitorTree.extraNodes != null ) {
				int count1 = frame.monitorTree.extraNodes.size();
				for( int i = 0; i < count1; i++ ) {
					ItemNode obj = (ItemNode) frame.monitorTree.extraNodes.get(i)
							.getChildAt(0);
					while( obj != null ) {
						obj.node.rawSeries.series.clear();
						obj.node.clearSums();

						obj =
								(ItemNode) obj.getNextSibling();
					}
				}
			}
			
			if( frame.monitorTree.otherNodes != null ) {
				for( int i = 0, countt = frame.monitorTree.otherNodes.size(); i < countt; i++ ) {
					MediaStatsNode mdr = (MediaStatsNode) frame.monitorTree.otherNodes.get(i);
					mdr.runningStats.rawSeries.series.clear();
					mdr.runningStats.clearSums();
					mdr.throughputStats.rawSeries.series.clear();
					mdr.throughputStats.clearSums();
				}
			}
			frame.showResult(false,
					ToolConfig.timeout,
					ToolConfig.retries,
					0.0, 0.0,
					-1, -1);
		}
	}
	
	public void openAndRun() {
		if( ToolConfig.baseDir == null )
			return;
		boolean needReslice = checkRemoteFiles();

		TaskAnalyzer am = new TaskAnalyzer(
				ToolConfig.baseDir,
				ToolConfig.baseName);
		
		if( Settings.printFirst == 0 ) {
			showProgress(true, am);
		} else {
			am.setFlags(needReslice, false);
			if( am.doAnalysis(
					ToolConfig.mainFrame,
					ToolConfig.count3,
					ToolConfig.indexCache) ) {
				showProgress(true, am);
			} else {
				showProgress(false, am);
			}
		}
	}
	
	public boolean checkRemoteFiles() {
		if( !new File(ToolConfig.baseName + "/agentSocket")
				.exists() )
			return false;
		boolean reslice = false;
			
		File fd = new File(
				ToolConfig.baseName + "/download");
		
		if( fd.exists() && fd.length() > 0 ) {
			DownloadDialog rmf = new DownloadDialog(
					ToolConfig.baseDir, false);
			rmf.setModal(true);
			Settings.centerWindow(
					ToolConfig.mainFrame, rmf,
					rmf.getWidth(), rmf.getHeight());
			rmf.setVisible(true);
			
			if( rmf.downloader.progress.size() == 0 ) {
				MergeProgressDialog rf = new MergeProgressDialog(ToolConfig.baseDir);
				rf.setModal(true);
				Settings.centerWindow(
						ToolConfig.mainFrame, rf,
						rf.getWidth(), rf.getHeight());
				rf.setVisible(true);
			} else {
				//询问是否重切
				int ret = JOptionPane.showConfirmDialog(
						frame, Resources.bundle.getString("getRemote"),
						"Warnnig", JOptionPane.OK_CANCEL_OPTION);
				if( ret == JOptionPane.OK_OPTION )
					reslice = true;
			}
		} else {
			File mr = new File(
					ToolConfig.baseName + "/mergeResult");
			if( mr.exists() && mr.length() > 4 ) {
				MergeProgressDialog mf = new MergeProgressDialog(ToolConfig.baseDir);
				mf.setModal(true);
				Settings.centerWindow(
						ToolConfig.mainFrame, mf,
						mf.getWidth(), mf.getHeight());
				mf.setVisible(true);
			}
		}
		
		if( !fd.exists() ) {
			reslice = true;
		} else if( fd.exists() && fd.length() == 0 ) {
			reslice = false;
		}
		return reslice;
	}

	public HttpInfoFrame progressFrame;
	
	public void showProgress(boolean show, TaskAnalyzer am) {
		if( progressFrame == null ) {
			show = true;
			progressFrame = new HttpInfoFrame(am);
		}
		
		if( show ) {
			progressFrame.refresh();
		}
		progressFrame.setVisible(true);
		progressFrame.toFront();
	}
	
}
