package telleRa;

/**
 * An agent's 20-byte status record, kept per agent in LicenseChecker.entryMap: a count (the
 * first four bytes with the 0xFF marker cleared) and the two times that follow it.
 */
public class PortTimes {
	public int count;
	public long lastTime;
	public long firstTime;
}
