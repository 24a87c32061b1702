/*
 * Pairs a text, which AnalysisDialog shows as a tooltip, with a count.
 */
package telleRa;

public class DisplayInfo {
	public String text;
	public int count = 0;
}
