package telleRa;

import java.util.HashMap;
import java.util.Map;

// a class to count data records per key
public class CountSummary {	
	HashMap<String, Integer> counts =  new HashMap<String, Integer>(); // record count of each key
	int count = 0;
	SettingNode owner;
	
	// sum up the records
	public int sum() {
		int count = 0;
		for (Map.Entry<String, Integer> entry : counts.entrySet()) {
			count += entry.getValue();			
		}
		
		return(count);
	}
	
}
