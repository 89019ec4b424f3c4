/*
 * Turns touch events into drag, pinch-scale and twist gestures for one image at a time. On first
 * finger down it asks the listener for the image under the point and records that image's
 * placement and the touch as an anchor. Each move builds new placement values from the anchor plus
 * the change in midpoint, spread and angle of the first two fingers, and hands them back through
 * setPositionAndScale. Any other pointer change re-anchors, so the changes are measured from the
 * new finger layout.
 */
package com.km.frames.flower;

import android.view.MotionEvent;

import com.km.frames.flower.Image.PositionAndScale;

public class CustomTouch {

	/**
	 * A floor in pixels on finger spread: two fingers 10 px apart count as 30, so a divisor from a
	 * near-zero spread cannot blow the scale up.
	 */
	private static final float MIN_SPREAD = 30;

	public interface CommonListener {
		Image getDraggableObjectAtPoint(PointInfo touchPoint);

		void selectObject(Image img, PointInfo touchPoint);

		void getPositionAndScale(Image img, PositionAndScale objPosAndScaleOut);

		boolean setPositionAndScale(Image img, PositionAndScale newImgPosAndScale, PointInfo touchPoint);
	}

	private CommonListener listener;
	private Image selected;
	/**
	 * point is refilled from each event; startPoint is a copy taken at anchor time. Both are
	 * reused rather than allocated per event.
	 */
	private PointInfo point = new PointInfo(), startPoint = new PointInfo();
	/**
	 * start receives the image's placement at anchor time; next is reused as the output of each
	 * move.
	 */
	private PositionAndScale start = new PositionAndScale(), next = new PositionAndScale();

	public CustomTouch(CommonListener listener) {
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		point.set(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			selected = listener.getDraggableObjectAtPoint(point);
			// Called even when nothing was hit, so the listener also learns of a touch on empty
			// space.
			listener.selectObject(selected, point);
			anchor();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			selected = null;
			listener.selectObject(null, point);
			break;
		case MotionEvent.ACTION_MOVE:
			move();
			break;
		default:
			// A finger went down or up: anchor anew, so the image does not jump.
			anchor();
		}
		// Every event is claimed, so the rest of the gesture keeps arriving here.
		return true;
	}

	private void anchor() {
		if (selected == null)
			return;
		listener.getPositionAndScale(selected, start);
		// A copy, so the next point.set cannot change the anchor.
		startPoint.set(point);
	}

	private void move() {
		if (selected == null)
			return;
		// With one finger these keep the anchored values, so only the position changes.
		float scale = start.scale, scaleX = start.scaleX, scaleY = start.scaleY, angle = start.angle;
		if (point.numPoints == 2) {
			// Ratios against the anchor: fingers 100 px apart at anchor and 200 px now double the
			// scale. A twist from level to vertical adds atan2(200, 0) - 0 = π/2.
			scale *= point.spread() / startPoint.spread();
			scaleX *= point.spreadX() / startPoint.spreadX();
			scaleY *= point.spreadY() / startPoint.spreadY();
			angle += point.angle() - startPoint.angle();
		}
		// The new centre is the anchored centre plus how far the finger, or the two-finger
		// midpoint, has moved. The update flags come from start, so the listener's values decide
		// which kinds of change apply.
		next.set(start.xOff + point.getX() - startPoint.getX(), start.yOff + point.getY() - startPoint.getY(),
				start.updateScale, scale, start.updateScaleXY, scaleX, scaleY, start.updateAngle, angle);
		// The result is ignored: after a refusal the next move is still measured from the same
		// anchor.
		listener.setPositionAndScale(selected, next, point);
	}

	/** The first two fingers down, less the one lifting. */
	public static class PointInfo {
		private int numPoints;
		private float[] xs = new float[2], ys = new float[2], pressures = new float[2];
		private boolean down;

		void set(MotionEvent event) {
			int action = event.getActionMasked();
			// ACTION_POINTER_UP still lists the lifting pointer; getActionIndex gives its index so
			// it is skipped. -1 matches no index.
			int lifting = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
			numPoints = 0;
			// At most two pointers are kept; a third finger is ignored.
			for (int i = 0; i < event.getPointerCount() && numPoints < 2; i++) {
				if (i == lifting)
					continue;
				xs[numPoints] = event.getX(i);
				ys[numPoints] = event.getY(i);
				pressures[numPoints] = event.getPressure(i);
				numPoints++;
			}
			// down is false only for ACTION_UP and ACTION_CANCEL.
			down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		}

		/**
		 * Copies the array contents, so the snapshot stays fixed when the source is refilled.
		 */
		public void set(PointInfo other) {
			numPoints = other.numPoints;
			for (int i = 0; i < 2; i++) {
				xs[i] = other.xs[i];
				ys[i] = other.ys[i];
				pressures[i] = other.pressures[i];
			}
			down = other.down;
		}

		public boolean isDown() {
			return down;
		}

		/** The first finger, or the midpoint of two. */
		public float getX() {
			// For example, fingers at x 170 and 370 give 270.
			return numPoints == 2 ? (xs[0] + xs[1]) / 2 : xs[0];
		}

		public float getY() {
			return numPoints == 2 ? (ys[0] + ys[1]) / 2 : ys[0];
		}

		/**
		 * Reads both slots, so it is called only from move when two fingers are down.
		 */
		private float spread() {
			return Math.max((float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]), MIN_SPREAD);
		}

		private float spreadX() {
			return Math.max(Math.abs(xs[1] - xs[0]), MIN_SPREAD);
		}

		private float spreadY() {
			return Math.max(Math.abs(ys[1] - ys[0]), MIN_SPREAD);
		}

		private float angle() {
			// In radians, in (-π, π]; a second finger straight below the first gives π/2.
			return (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
		}

		/**
		 * These return the internal arrays, whose contents change on the next set.
		 */
		public float[] getXs() {
			return xs;
		}

		public float[] getYs() {
			return ys;
		}

		public float[] getPressures() {
			return pressures;
		}

		public int getNumTouchPoints() {
			return numPoints;
		}
	}
}
