package telleRa;

import java.awt.EventQueue;

public class MainStarter {

	/**
	 * Launch the application.
	 * The main function is in an internal thread.
	 */
	public static void main(String[] args) {
		LoadingFrame window = new LoadingFrame();
		if( System.getProperty("os.name").toLowerCase()
				.indexOf("window") >= 0 )
			window.setVisible(true);
        
		final String []args2 = args;
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					if( args2.length < 1 ) {
						MainFrame frame =
								new MainFrame(null);
						frame.setVisible(true);
					} else {
						if( args2[0].startsWith("\"") )
							args2[0] = args2[0].substring(1, args2[0].length() - 1);
						if( args2.length > 1 
								&& args2[1].equalsIgnoreCase("report") )
							ReportExportDialog.centerOnScreen = true;
						MainFrame frame =
								new MainFrame(args2[0]);
						frame.setVisible(true);
					}
				} catch( Exception e ) {
					e.printStackTrace();
				}
			}
		});

		window.dispose();
		window = null;
	}

}
