/*
 * Controller that is always enabled and ignores reset and activation.
 */
package telleRa;

public class NoopController extends BaseController {

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void reset() {
	}

	@Override
	public void setActive(boolean b) {
	}
}
