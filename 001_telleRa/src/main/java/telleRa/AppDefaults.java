/*
 * Shared static defaults: a ratio, a series holder and status-code range labels.
 */
package telleRa;

public class AppDefaults {

	public static float defaultRatio = 0.9f;
	public static SeriesData defaultHolder = new SeriesData();

	// 默认的状态码统计范围
	public static String statusRanges[] = { "200-299", "300-399", "400-499",
			"else" };

}
