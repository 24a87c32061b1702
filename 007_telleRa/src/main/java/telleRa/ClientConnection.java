package telleRa;

/**
 * Told the local address of each MSRP channel once its connection stands.
 */
public interface ClientConnection
{
	void mapPort(int channelId, String host, int port);
}
