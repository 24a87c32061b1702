package telleRa;

/**
 * Field names that SipMessageParser reads with its own parsers (as a script lists them), and the
 * session header keys.
 */
public class SipHeaders
{
	public static String cSeq = "CSeq";
	public static String callId = "Call-ID";
	public static String fromTag = "From-tag";
	public static String toTag = "To-tag";
	public static String branch = "branch";
	public static String url = "Contact";
	public static String session = "Session";
	public static String localHost = "localHost";
}
