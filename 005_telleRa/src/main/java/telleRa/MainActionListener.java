package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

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
			frame._$11();
		//清除结果
		} else if( e.getSource() == frame.toolBar.settingItem || e.getSource() == frame.toolBar.settingButton ) {
			clearData();
		} else if( e.getSource() == frame.toolBar.reportButton
				|| e.getSource() == frame.toolBar.htmlReportItem ) {
			ReportExportDialog ad = new ReportExportDialog(this);
			ad.setModal(true);
			ToolConfig._$1(ad,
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
			File f = new File(ToolConfig._$28);
			String projName = f.getName();
			if( f.isFile() )
				projName = f.getParentFile().getName();
			CodeAnalysisDialog prfm = new CodeAnalysisDialog(
					ToolConfig._$26, ToolConfig._$25, projName);
			prfm.setModal(true);
			prfm.setVisible(true);
		}
	}
	
	public void openProject() {
		ControllerDialog oh = new ControllerDialog(2);
		oh.setModal(true);
		ToolConfig._$1(oh,
				oh.getWidth(), oh.getHeight());
		oh.setVisible(true);
		String newProj = null;
		if( oh.mode._$11 != null ) {
			//打开项目
			newProj = oh.mode._$11;
			
			if( !newProj.endsWith("rpet") ) {
				File f = new File(newProj + "/result.rpet");
				if( !f.exists() ) {
					JOptionPane.showMessageDialog(frame,
							Resources._$1(
									"errorFile", newProj), "Warnnig",
									JOptionPane.ERROR_MESSAGE);
					return;
				}
				newProj = f.getAbsolutePath();
			}

			frame._$12();
			ToolConfig._$28 = newProj;
			ToolConfig._$27 = new File(ToolConfig._$28).getParent();
			updateProgressPaths();
			SwingUtilities.invokeLater(
					new lllIIIIIIIllIIII(
							ToolConfig._$28,
							frame.treeRoot,
							null, false) );
			frame.toolBar.analysisConfig._$1(
					ToolConfig._$28);
			frame.toolBar.fileSeparator3.setVisible(true);
		}
	}

	public void updateProgressPaths() {
		if( progressFrame != null ) {
			progressFrame.trendPanel.label = ToolConfig._$27;
			progressFrame.detailPanel.title = ToolConfig._$27;
			progressFrame.totalPanel.topButtonPanel = ToolConfig._$27;
			progressFrame.setVisible(false);
		}
	}
	
	public void renameProject() {
		if( ToolConfig._$28 == null )
			return;
		RenameDialog pn = new RenameDialog(
				frame.getX() + 100, frame.getY() + 100);
		pn.setModal(true);
		ToolConfig._$1(pn,
				pn.getWidth(), pn.getHeight());
		pn.setVisible(true);
		if( pn.confirmed ) {
			try {
				File f = new File(ToolConfig._$28);
				String projName = f.getName();
				String prjHead = f.getParentFile().getParent()
						+ "/" + pn.nameField.getText();

				File f1 = new File(prjHead);
				f.getParentFile().renameTo(f1);
				ToolConfig._$28 = 
						prjHead + "/" + projName;
				frame.setTitle(ToolConfig._$28);
				frame.toolBar.analysisConfig._$1(
						ToolConfig._$28);
			} catch( Exception e ) {
				AnalysisLog._$1(logTag(), "", e);
			}
		}
	}
	
	public void clearAndReset() {
		if( ToolConfig._$28 == null )
			return;
		CrossResultDialog lp = new CrossResultDialog();
		lp.setModal(true);
		ToolConfig._$1(lp,
				lp.getWidth(), lp.getHeight());
		lp.setVisible(true);
		if( lp.confirmed ) {
			if( lp.modified ) {
				new Thread() {
					public void run() {
						frame._$4();
					}
				}.start();
				SwingUtilities.invokeLater(
						new ReportRunner());
			}
		}
	}
	
	public void clearData() {
		if( ToolConfig._$28 == null )
			return;
		ReportSettingDialog ip = new ReportSettingDialog();
		ip.setModal(true);
		ToolConfig._$1(ip,
				ip.getWidth(), ip.getHeight());
		ip.setVisible(true);
		if( ip.confirmed ) {
			int countz = frame.navigator.model._$7.size();
			for( int i = 0; i < countz; i++ ) {
				frame.navigator.model._$7.get(i)._$8._$2();
			}

			if( frame.monitorTree.extraNodes != null ) {
				int count1 = frame.monitorTree.extraNodes.size();
				for( int i = 0; i < count1; i++ ) {
					ItemNode obj = (ItemNode) frame.monitorTree.extraNodes.get(i)
							.getChildAt(0);
					while( obj != null ) {
						obj._$8._$19._$1.clear();
						obj._$8._$3();

						obj =
								(ItemNode) obj.getNextSibling();
					}
				}
			}
			
			if( frame.monitorTree.otherNodes != null ) {
				for( int i = 0, countt = frame.monitorTree.otherNodes.size(); i < countt; i++ ) {
					MediaStatsNode mdr = (MediaStatsNode) frame.monitorTree.otherNodes.get(i);
					mdr._$19._$19._$1.clear();
					mdr._$19._$3();
					mdr._$18._$19._$1.clear();
					mdr._$18._$3();
				}
			}
			frame._$1(false,
					ToolConfig._$13,
					ToolConfig._$12,
					0.0, 0.0,
					-1, -1);
		}
	}
	
	public void openAndRun() {
		if( ToolConfig._$28 == null )
			return;
		boolean needReslice = checkRemoteFiles();

		TaskAnalyzer am = new TaskAnalyzer(
				ToolConfig._$28,
				ToolConfig._$27);
		
		if( Settings.printFirst == 0 ) {
			showProgress(true, am);
		} else {
			am._$1(needReslice, false);
			if( am._$1(
					ToolConfig._$29,
					ToolConfig._$17,
					ToolConfig._$16) ) {
				showProgress(true, am);
			} else {
				showProgress(false, am);
			}
		}
	}
	
	public boolean checkRemoteFiles() {
		if( !new File(ToolConfig._$27 + "/agentSocket")
				.exists() )
			return false;
		boolean reslice = false;
			
		File fd = new File(
				ToolConfig._$27 + "/download");
		
		if( fd.exists() && fd.length() > 0 ) {
			DownloadDialog rmf = new DownloadDialog(
					ToolConfig._$28, false);
			rmf.setModal(true);
			Settings._$1(
					ToolConfig._$29, rmf,
					rmf.getWidth(), rmf.getHeight());
			rmf.setVisible(true);
			
			if( rmf.downloader._$8.size() == 0 ) {
				MergeProgressDialog rf = new MergeProgressDialog(ToolConfig._$28);
				rf.setModal(true);
				Settings._$1(
						ToolConfig._$29, rf,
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
					ToolConfig._$27 + "/mergeResult");
			if( mr.exists() && mr.length() > 4 ) {
				MergeProgressDialog mf = new MergeProgressDialog(ToolConfig._$28);
				mf.setModal(true);
				Settings._$1(
						ToolConfig._$29, mf,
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
			progressFrame._$3();
		}
		progressFrame.setVisible(true);
		progressFrame.toFront();
	}
	
}
