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
		int count = SelectionTableModel.rows.size();
		
		for(int i = 0; i < count; i++)
		{
			ReportModel data = SelectionTableModel.rows.get(i);
			
			if(!data.enabled)
				continue;
			
			// A data set whose result tree already has children is skipped, so a rerun does not
			// load its file twice.
			if(data.settings.root.getChildCount() > 0)
				continue;

			String filePath = data.displayName + "/result.rpet";
			
			ResultLoader loader = new ResultLoader(filePath, data.settings, data.items, true);
			
			loader.run();
		}
	}
}
