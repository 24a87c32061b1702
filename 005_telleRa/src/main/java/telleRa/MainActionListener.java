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
		if( e.getSource() == frame._$24._$21 || e.getSource() == frame._$24._$19 ) {
			openProject();
		//显示弹出菜单
		} else if( e.getSource() == frame._$24._$10 ) {
			if( frame._$23 == null )
				frame._$23 = new MenuBuilder();
			frame._$23._$1.show(frame._$24._$10,
					frame._$24._$10.getWidth() - frame._$23._$1.getPreferredSize().width, frame._$24._$10.getHeight());
		//重命名项目
		} else if( e.getSource() == frame._$24._$17 ) {
			renameProject();
		//关闭进度窗口
		} else if( e.getSource() == frame._$24._$13 ) {
			if( progressFrame != null ) {
				try {
					progressFrame.dispose();
				} catch( Exception e1 ) {
				}
			}
			frame._$11();
		//清除结果
		} else if( e.getSource() == frame._$24._$6 || e.getSource() == frame._$24._$5 ) {
			clearData();
		} else if( e.getSource() == frame._$24._$8
				|| e.getSource() == frame._$24._$11 ) {
			ReportExportDialog ad = new ReportExportDialog(this);
			ad.setModal(true);
			llIIIIllIIlIlIIl._$1(ad,
					ad.getWidth(), ad.getHeight());
			ad.setVisible(true);
		//重新设置参数
		} else if( e.getSource() == frame._$24._$9
				|| e.getSource() == frame._$24._$16 ) {
			clearAndReset();
		//打开计算队列
		} else if( e.getSource() == frame._$24._$3
				|| e.getSource() == frame._$24._$4 ) {
			openAndRun();
		} else if( e.getSource() == frame._$24._$2
				|| e.getSource() == frame._$24._$1 ) {
			File f = new File(llIIIIllIIlIlIIl._$28);
			String projName = f.getName();
			if( f.isFile() )
				projName = f.getParentFile().getName();
			CodeAnalysisDialog prfm = new CodeAnalysisDialog(
					llIIIIllIIlIlIIl._$26, llIIIIllIIlIlIIl._$25, projName);
			prfm.setModal(true);
			prfm.setVisible(true);
		}
	}
	
	public void openProject() {
		ControllerDialog oh = new ControllerDialog(2);
		oh.setModal(true);
		llIIIIllIIlIlIIl._$1(oh,
				oh.getWidth(), oh.getHeight());
		oh.setVisible(true);
		String newProj = null;
		if( oh._$2._$11 != null ) {
			//打开项目
			newProj = oh._$2._$11;
			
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
			llIIIIllIIlIlIIl._$28 = newProj;
			llIIIIllIIlIlIIl._$27 = new File(llIIIIllIIlIlIIl._$28).getParent();
			updateProgressPaths();
			SwingUtilities.invokeLater(
					new lllIIIIIIIllIIII(
							llIIIIllIIlIlIIl._$28,
							frame._$18,
							null, false) );
			frame._$24._$23._$1(
					llIIIIllIIlIlIIl._$28);
			frame._$24._$14.setVisible(true);
		}
	}

	public void updateProgressPaths() {
		if( progressFrame != null ) {
			progressFrame._$7._$3 = llIIIIllIIlIlIIl._$27;
			progressFrame._$6._$5 = llIIIIllIIlIlIIl._$27;
			progressFrame._$5._$4 = llIIIIllIIlIlIIl._$27;
			progressFrame.setVisible(false);
		}
	}
	
	public void renameProject() {
		if( llIIIIllIIlIlIIl._$28 == null )
			return;
		RenameDialog pn = new RenameDialog(
				frame.getX() + 100, frame.getY() + 100);
		pn.setModal(true);
		llIIIIllIIlIlIIl._$1(pn,
				pn.getWidth(), pn.getHeight());
		pn.setVisible(true);
		if( pn._$1 ) {
			try {
				File f = new File(llIIIIllIIlIlIIl._$28);
				String projName = f.getName();
				String prjHead = f.getParentFile().getParent()
						+ "/" + pn._$4.getText();

				File f1 = new File(prjHead);
				f.getParentFile().renameTo(f1);
				llIIIIllIIlIlIIl._$28 = 
						prjHead + "/" + projName;
				frame.setTitle(llIIIIllIIlIlIIl._$28);
				frame._$24._$23._$1(
						llIIIIllIIlIlIIl._$28);
			} catch( Exception e ) {
				AnalysisLog._$1(logTag(), "", e);
			}
		}
	}
	
	public void clearAndReset() {
		if( llIIIIllIIlIlIIl._$28 == null )
			return;
		CrossResultDialog lp = new CrossResultDialog();
		lp.setModal(true);
		llIIIIllIIlIlIIl._$1(lp,
				lp.getWidth(), lp.getHeight());
		lp.setVisible(true);
		if( lp._$7 ) {
			if( lp._$8 ) {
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
		if( llIIIIllIIlIlIIl._$28 == null )
			return;
		ReportSettingDialog ip = new ReportSettingDialog();
		ip.setModal(true);
		llIIIIllIIlIlIIl._$1(ip,
				ip.getWidth(), ip.getHeight());
		ip.setVisible(true);
		if( ip._$13 ) {
			int countz = frame._$21._$4._$7.size();
			for( int i = 0; i < countz; i++ ) {
				frame._$21._$4._$7.get(i)._$8._$2();
			}

			if( frame._$17._$34 != null ) {
				int count1 = frame._$17._$34.size();
				for( int i = 0; i < count1; i++ ) {
					ItemNode obj = (ItemNode) frame._$17._$34.get(i)
							.getChildAt(0);
					while( obj != null ) {
						obj._$8._$19._$1.clear();
						obj._$8._$3();

						obj =
								(ItemNode) obj.getNextSibling();
					}
				}
			}
			
			if( frame._$17._$33 != null ) {
				for( int i = 0, countt = frame._$17._$33.size(); i < countt; i++ ) {
					MediaStatsNode mdr = (MediaStatsNode) frame._$17._$33.get(i);
					mdr._$19._$19._$1.clear();
					mdr._$19._$3();
					mdr._$18._$19._$1.clear();
					mdr._$18._$3();
				}
			}
			frame._$1(false,
					llIIIIllIIlIlIIl._$13,
					llIIIIllIIlIlIIl._$12,
					0.0, 0.0,
					-1, -1);
		}
	}
	
	public void openAndRun() {
		if( llIIIIllIIlIlIIl._$28 == null )
			return;
		boolean needReslice = checkRemoteFiles();

		TaskAnalyzer am = new TaskAnalyzer(
				llIIIIllIIlIlIIl._$28,
				llIIIIllIIlIlIIl._$27);
		
		if( Settings._$45 == 0 ) {
			showProgress(true, am);
		} else {
			am._$1(needReslice, false);
			if( am._$1(
					llIIIIllIIlIlIIl._$29,
					llIIIIllIIlIlIIl._$17,
					llIIIIllIIlIlIIl._$16) ) {
				showProgress(true, am);
			} else {
				showProgress(false, am);
			}
		}
	}
	
	public boolean checkRemoteFiles() {
		if( !new File(llIIIIllIIlIlIIl._$27 + "/agentSocket")
				.exists() )
			return false;
		boolean reslice = false;
			
		File fd = new File(
				llIIIIllIIlIlIIl._$27 + "/download");
		
		if( fd.exists() && fd.length() > 0 ) {
			DownloadDialog rmf = new DownloadDialog(
					llIIIIllIIlIlIIl._$28, false);
			rmf.setModal(true);
			Settings._$1(
					llIIIIllIIlIlIIl._$29, rmf,
					rmf.getWidth(), rmf.getHeight());
			rmf.setVisible(true);
			
			if( rmf._$4._$8.size() == 0 ) {
				MergeProgressDialog rf = new MergeProgressDialog(llIIIIllIIlIlIIl._$28);
				rf.setModal(true);
				Settings._$1(
						llIIIIllIIlIlIIl._$29, rf,
						rf.getWidth(), rf.getHeight());
				rf.setVisible(true);
			} else {
				//询问是否重切
				int ret = JOptionPane.showConfirmDialog(
						frame, Resources._$10.getString("getRemote"),
						"Warnnig", JOptionPane.OK_CANCEL_OPTION);
				if( ret == JOptionPane.OK_OPTION )
					reslice = true;
			}
		} else {
			File mr = new File(
					llIIIIllIIlIlIIl._$27 + "/mergeResult");
			if( mr.exists() && mr.length() > 4 ) {
				MergeProgressDialog mf = new MergeProgressDialog(llIIIIllIIlIlIIl._$28);
				mf.setModal(true);
				Settings._$1(
						llIIIIllIIlIlIIl._$29, mf,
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
