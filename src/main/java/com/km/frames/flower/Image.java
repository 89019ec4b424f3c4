/*
 * Holds a bitmap with a centre, separate x and y scales and an angle, and draws it with those
 * values. Hits are tested against the turned rectangle. New placement values are accepted only
 * while part of the image stays on screen. Placement starts at the display centre at scale 1; load
 * with a Rect fits it to that rectangle. setPos takes the PositionAndScale values built by the
 * touch code.
 */
package com.km.frames.flower;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/** A photo drawn at its centre, per-axis scale and angle (radians). */
public class Image {

	private Bitmap bitmap;
	/**
	 * width and height are the bitmap's size in pixels; the display size comes from DisplayMetrics
	 * and bounds setPos.
	 */
	private int width, height, displayWidth, displayHeight;
	private float centerX, centerY, scaleX = 1, scaleY = 1, angle;

	public Image(Bitmap bitmap, Resources res) {
		this.bitmap = bitmap;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		load(res);
	}

	public void load(Resources res) {
		DisplayMetrics metrics = res.getDisplayMetrics();
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;
		// On a 320x470 display the centre is 160, 235.
		centerX = displayWidth / 2f;
		centerY = displayHeight / 2f;
	}

	public void load(Resources res, Rect rect) {
		load(res);
		centerX = rect.exactCenterX();
		centerY = rect.exactCenterY();
		// For example, a 200-wide rect over a 100-px-wide bitmap gives scaleX 2; height is fitted
		// separately, so the aspect may change.
		scaleX = (float) rect.width() / width;
		scaleY = (float) rect.height() / height;
	}

	public void unload() {
		// draw then does nothing, while the stored size still drives hits and bounds.
		bitmap = null;
	}

	public void draw(Canvas canvas) {
		if (bitmap == null)
			return;
		// save and restore keep these transforms off later drawing. Translating, then rotating,
		// then scaling makes the scale act along the image's own axes. Offsetting the bitmap by
		// half its size centres it on the origin.
		canvas.save();
		canvas.translate(centerX, centerY);
		canvas.rotate((float) Math.toDegrees(angle));
		canvas.scale(scaleX, scaleY);
		canvas.drawBitmap(bitmap, -width / 2f, -height / 2f, null);
		canvas.restore();
	}

	public boolean containsPoint(float x, float y) {
		// The point turned back by the angle around the centre.
		double cos = Math.cos(angle), sin = Math.sin(angle);
		// Projects the offset onto the image's turned axes. At angle π/2, a point 70 right of
		// centre lies 0 along the image's width and 70 along its height, inside if half the scaled
		// height is at least 70.
		double dx = x - centerX, dy = y - centerY;
		return Math.abs(dx * cos + dy * sin) <= width * scaleX / 2
				&& Math.abs(dy * cos - dx * sin) <= height * scaleY / 2;
	}

	public boolean isFixed() {
		// No image of this class is ever fixed.
		return false;
	}

	/** Refuses a position wholly off screen. */
	public boolean setPos(PositionAndScale pos) {
		float newScaleX = scaleX, newScaleY = scaleY;
		// A per-axis update takes priority over a uniform one; with neither flag set the scales
		// stay as they are.
		if (pos.updateScaleXY) {
			newScaleX = pos.scaleX;
			newScaleY = pos.scaleY;
		} else if (pos.updateScale) {
			// Keeps the aspect of a per-axis stretch.
			float ratio = pos.scale * 2 / (scaleX + scaleY);
			// For example, scales 2 and 1 with pos.scale 3 give ratio 3*2/3 = 2, so the scales
			// become 4 and 2.
			newScaleX *= ratio;
			newScaleY *= ratio;
		}
		float newAngle = pos.updateAngle ? pos.angle : angle;
		// Absolute values keep the bounding box right in every quadrant.
		double cos = Math.abs(Math.cos(newAngle)), sin = Math.abs(Math.sin(newAngle));
		double halfWidth = width * newScaleX / 2, halfHeight = height * newScaleY / 2;
		// Half the size of the axis-aligned box around the turned image: 100x150 at π/2 gives
		// extentX 75 and extentY 50.
		double extentX = halfWidth * cos + halfHeight * sin, extentY = halfWidth * sin + halfHeight * cos;
		// A placement is refused only if its box lies wholly past an edge; a box touching an edge
		// counts as on screen. Nothing changes on refusal.
		if (pos.xOff + extentX < 0 || pos.xOff - extentX > displayWidth
				|| pos.yOff + extentY < 0 || pos.yOff - extentY > displayHeight)
			return false;
		centerX = pos.xOff;
		centerY = pos.yOff;
		scaleX = newScaleX;
		scaleY = newScaleY;
		angle = newAngle;
		return true;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getAngle() {
		return angle;
	}

	public static class PositionAndScale {
		/**
		 * The flags tell setPos which of the scale and angle values to take; the offsets become
		 * the new centre.
		 */
		float xOff, yOff, scale, scaleX, scaleY, angle;
		boolean updateScale, updateScaleXY, updateAngle;

		public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
				float scaleX, float scaleY, boolean updateAngle, float angle) {
			this.xOff = xOff;
			this.yOff = yOff;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.updateAngle = updateAngle;
			this.angle = angle;
		}
	}
}
