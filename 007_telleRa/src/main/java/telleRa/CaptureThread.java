package telleRa;

/**
 * Reads captured packets in blocks from the native capture library and queues them for
 * ProcessReceiverThread, which sets ready once it waits for the start.
 */
public class CaptureThread extends Thread
{
	public IIIlIlll1IllIlll capture;
	public BufferQueue packetHandler = new BufferQueue();
	public boolean ready = false;

	public CaptureThread(IIIlIlll1IllIlll capture)
	{
		this.capture = capture;
	}

	@Override
	public void run()
	{
		while (!GlobalConfig.stopRequested && !GlobalConfig.shutdownRequested)
		{
			byte[] block = capture.getPackets();
			if (block != null && block.length > 0)
			{
				packetHandler.add(block);
				continue;
			}
			try
			{
				sleep(1);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}
}
