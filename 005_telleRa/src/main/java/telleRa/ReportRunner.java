package telleRa;

/**
 * Loads the stored result file for every flagged data set whose result tree is still empty.
 */
public class ReportRunner implements Runnable
{
	public ReportRunner()
	{

	}
	@Override
	public void run()
	{
		runReports();
	}
	
	public void runReports()
	{
		int count = SelectionTableModel._$2.size();
		
		for(int i = 0; i < count; i++)
		{
			ReportModel data = SelectionTableModel._$2.get(i);
			
			if(!data._$5)
				continue;
			
			// A data set whose result tree already has children is skipped, so a rerun does not
			// load its file twice.
			if(data._$2._$1.getChildCount() > 0)
				continue;

			String filePath = data._$4 + "/result.rpet";
			
			lllIIIIIIIllIIII loader = new lllIIIIIIIllIIII(filePath, data._$2, data._$1, true);
			
			loader.run();
		}
	}
}
