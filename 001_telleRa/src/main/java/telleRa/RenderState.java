package telleRa;

/**
 * Per-node rendezvous state of RouteManager: the time of the last update an agent reported and the
 * time last released, so one update is released once.
 */
public class RenderState {
	public String lastTime;
	public String lastRenderTime;
}
