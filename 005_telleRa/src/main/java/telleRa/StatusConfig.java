/*
 * Shared static settings: a 0.9 ratio, one SeriesData and four status-group labels.
 */
package telleRa;

public class StatusConfig {
	public static float ratio = 0.9f;
	public static SeriesData provider = new SeriesData();
	public static String[] statusGroups = {"200-299","300-399","400-499","else"};
	
}
