package unnamed;

/**
 * Pointer down flag plus drag anchor and last level-switch position.
 */
public final class PointerState {
	public final Point lastPoint = new Point();
	public final Point dragStart = new Point();
	public boolean pressed  = false;
}
