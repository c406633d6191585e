/**
 * Interpolates a 2D position over time, with an optional parabolic offset
 * that peaks halfway through.
 */
public final class PointTween {

	private int startX;
	private int startY;
	private int endX;
	private int endY;
	private int duration;
	private int curveX;
	private int curveY;
	public int currentX;
	public int currentY;
	public int elapsed;
	public boolean finished = true;
	public int lastValue;

	public final void start(int sx, int sy, int ex, int ey, int dur) {
		startX = sx;
		startY = sy;
		endX = ex;
		endY = ey;
		duration = dur;
		curveX = 0;
		curveY = 0;
		reset();
	}

	private void reset() {
		currentX = startX;
		currentY = startY;
		elapsed = 0;
		finished = false;
	}

	/**
	 * Call after start, which zeroes the curve offset.
	 */
	public final void setCurveOffset(int cx, int cy) {
		curveX = cx;
		curveY = cy;
	}

	public final void advance(int dt) {
		// elapsed keeps growing even after the tween finishes.
		elapsed += dt;
		if (finished) {
			return;
		}
		if (elapsed >= duration) {
			currentX = endX;
			currentY = endY;
			finished = true;
			return;
		}
		currentX = startX + (endX - startX) * elapsed / duration;
		currentY = startY + (endY - startY) * elapsed / duration;
		// The curve factor is a parabola that is zero at both ends and halfSquared at the
		// midpoint. With duration 100 and elapsed 25, halfSquared is 2500 and d is 25, so the
		// factor is 1875 and the position gains 75% of the curve offset.
		int halfSquared = (duration >> 1) * (duration >> 1);
		int d = (elapsed < (duration >> 1)) ? (duration >> 1) - elapsed : elapsed - (duration >> 1);
		int curveFactor = halfSquared - (d * d);
		currentX += curveFactor * curveX / halfSquared;
		currentY += curveFactor * curveY / halfSquared;
	}
}
