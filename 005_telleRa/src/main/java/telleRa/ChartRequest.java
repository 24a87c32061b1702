package telleRa;

/**
 * What a chart of one table row asks for, built by TaskReportPanel.buildRequest: the row's name,
 * the key its records are filtered on, the row's total count, and the agent index taken from the
 * name (-1 when the name holds none, so every agent's records are read).
 */
public class ChartRequest {
	public String name;
	public String key;
	public long total;
	public int agentIndex = -1;
}
