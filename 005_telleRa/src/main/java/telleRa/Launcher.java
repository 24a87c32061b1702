package telleRa;

import java.awt.EventQueue;
import java.io.File;

public class Launcher {

	public static void main(String args[]) {
		try {
			//工作目录不存在时，改用jar所在目录
			String userPath = System.getProperty("user.dir");
			
			if( !new File(userPath + "").exists() ) {
				String fileString = 
						new IIIlIlll1IllIlll().getClass().getProtectionDomain().getCodeSource().getLocation().getFile();
				if( fileString.endsWith("jar") ) {
					int tempIndex = fileString.lastIndexOf("\\");
					if( tempIndex < 0 )
						tempIndex = fileString.lastIndexOf("/");
					if( tempIndex > 0 )
						System.setProperty("user.dir", fileString.substring(0, tempIndex));
				}
			}
		} catch(Exception e) {
		}
		
		LoadingFrame window = new LoadingFrame();
		window.setVisible(true);
		
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					new ControllerFrame().setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		window.dispose();
		window = null;
	}
}
