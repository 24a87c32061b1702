/*
 * Holds a flat set of chart options as public mutable fields with fixed defaults; no method checks
 * them or links them to each other.
 */
package telleRa;

public class ChartSettings {
	public int intSetting28 = 0;

	public boolean boolSetting27 = true;

	public String stringSetting26 = "";

	public boolean boolSetting25 = true;

	public String stringSetting24 = "0";

	public boolean boolSetting23 = true;

	public String stringSetting22 = "";

	public boolean boolSetting21 = true;

	public String stringSetting20 = "";

	public boolean boolSetting19 = false;

	public String stringSetting18 = "";

	public boolean boolSetting17 = false;

	public String stringSetting16 = "0";

	public int intSetting15 = 0;

	public boolean boolSetting14 = true;

	public String stringSetting13 = "2";

	public boolean boolSetting12 = true;

	public String stringSetting11 = "";

	public String stringSetting10 = "";

	public int intSetting9 = 0;

	public String stringSetting8 = "";

	public String stringSetting7 = "";

	public int intSetting6 = 0;

	public int intSetting5 = 0;

	public String stringSetting4 = "";

	public String stringSetting3 = "";

	public String stringSetting2 = "";

	public boolean boolSetting1 = true;

	/**
	 * Leaves every field at the default written beside it.
	 */
	public ChartSettings() {
	}
}
