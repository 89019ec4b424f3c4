/*
 * Custom view that paints a stack of Image objects, then stretches one overlay bitmap over the
 * whole view. It lets the user move, scale and rotate images through CustomTouch callbacks. The
 * controller asks for the draggable image under a touch, reads its position and scale, and writes
 * new values back through setPos. Selecting an image moves it to the end of the list so it draws
 * on top. mUIMode, cycled by the trackball, decides which transforms the controller may apply.
 * createDraw paints the same stack into an offscreen bitmap for saving.
 */
package com.km.frames.flower;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.frames.flower.CustomTouch.CommonListener;
import com.km.frames.flower.CustomTouch.PointInfo;
import com.km.frames.flower.Image.PositionAndScale;

import java.util.ArrayList;

public class StickerView extends View implements CommonListener {

	/**
	 * Bit flags tested in getPositionAndScale. Because trackballClicked cycles mUIMode modulo 3,
	 * only 0, 1 and 2 occur, so both flags are never set together.
	 */
	private static final int UI_MODE_ROTATE = 1, UI_MODE_ANISOTROPIC_SCALE = 2;

	private ArrayList<Image> mImages = new ArrayList<Image>();
	private Bitmap mbitmap;
	private CustomTouch multiTouchController = new CustomTouch(this);

	private PointInfo currTouchPoint = new PointInfo();

	/**
	 * While this is true, touch markers are drawn under the overlay, in createDraw output as well.
	 */
	private boolean mShowDebugInfo = true;

	private int mUIMode = UI_MODE_ROTATE;

	private Paint mPaint = new Paint();

	public StickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only this constructor sets the black background. Inflation from XML goes through the
	 * two-argument constructor.
	 */
	public StickerView(Context context) {
		this(context, null);
		this.setBackgroundColor(Color.BLACK);
	}

	public StickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void init(Image img){
		mImages.add(img);
	}

	/**
	 * Only the last image in the list is loaded, with a default layout when rect is null. On an
	 * empty list, get(-1) throws.
	 */
	public void loadImages(Context context,Rect rect) {

		Resources res = context.getResources();
		int n = mImages.size();
		if(rect==null){
			mImages.get(n - 1).load(res);
		}else{
			mImages.get(n - 1).load(res,rect);
		}

	}

	public void unloadImages() {
		int n = mImages.size();
		for (int i = 0; i < n; i++) {
			mImages.get(i).unload();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.draw(canvas);
	}
	
	/**
	 * The bitmap matches the view's current size; before layout the size is zero and createBitmap
	 * throws.
	 */
	public Bitmap createDraw(){
		Bitmap bmp=Bitmap.createBitmap(this.getWidth(), this.getHeight(), Config.ARGB_8888);
		Canvas c=new Canvas(bmp);
		this.draw(c);
		return bmp;
	}

	/**
	 * Order gives the layering: images first, then touch markers, then the overlay stretched to
	 * the view bounds, so the frame sits above the photo.
	 */
	@Override
	public void draw(Canvas canvas) {
		int n = mImages.size();
		for (int i = 0; i < n; i++) {
			mImages.get(i).draw(canvas);
		}

		if (mShowDebugInfo)
			printOnScreen(canvas);
		if (mbitmap != null) {
			Rect dst = new Rect(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(mbitmap, null, dst, null);
		}
	}	

	public void trackballClicked() {
		mUIMode = (mUIMode + 1) % 3;
		invalidate();
	}

	private void printOnScreen(Canvas canvas) {
		if (currTouchPoint.isDown()) {
			mPaint.setColor(Color.GREEN);
			mPaint.setStrokeWidth(1);
			mPaint.setStyle(Style.STROKE);
			mPaint.setAntiAlias(true);

			float[] xs = currTouchPoint.getXs();
			float[] ys = currTouchPoint.getYs();
			float[] pressures = currTouchPoint.getPressures();
			// At most two touches are marked. The circle radius is 40 times pressure, so a
			// pressure of 0.5 gives 20 px.
			int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
			for (int i = 0; i < numPoints; i++)
				canvas.drawCircle(xs[i], ys[i], 2 * 20 * pressures[i], mPaint);

			if (numPoints == 2) {
				mPaint.setStrokeWidth(2);
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1], mPaint);
			}
		}


	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return multiTouchController.onTouchEvent(event);
	}

	@Override
	public Image getDraggableObjectAtPoint(PointInfo touchPoint) {
		float x = touchPoint.getX();
		float y = touchPoint.getY();
		int n = mImages.size();
		// The search runs from the end so the topmost image wins. A fixed image under the point
		// returns null and blocks the images beneath it.
		for (int i = n - 1; i >= 0; i--) {
			Image im = mImages.get(i);
			if (im.containsPoint(x,y)) {
				// fixed images can't be dragged
				if(im.isFixed()){
					im = null;
				}
				
				return im;
			}
		}

		return null;
	}

	@Override
	public void selectObject(Image img, PointInfo touchPoint) { 
		currTouchPoint.set(touchPoint);
		if (img != null) {
			// put the image last in the draw order.
			mImages.remove(img);
			mImages.add(img);
		}
		invalidate();
	}

	@Override
	public void getPositionAndScale(Image img, PositionAndScale objPosAndScaleOut) { 		
			// In mode 1, uniform scaling and rotation are enabled. In mode 2, only per-axis
			// scaling is enabled. The uniform scale is the mean of both axes, so 1.0 and 2.0 give
			// 1.5.
			objPosAndScaleOut.set(img.getCenterX(),
						img.getCenterY(), (mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
						(img.getScaleX() + img.getScaleY()) / 2,
						(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
						img.getScaleX(), img.getScaleY(),
						(mUIMode & UI_MODE_ROTATE) != 0, img.getAngle());
		
	}

	@Override
	public boolean setPositionAndScale(Image img,
			PositionAndScale newImgPosAndScale, PointInfo touchPoint) { 
		currTouchPoint.set(touchPoint);		
		// The view is redrawn only when setPos accepts the values. The same result goes back to
		// the controller.
		boolean ok = img.setPos(newImgPosAndScale);
		if (ok)
			invalidate();
		return ok;
	}

	public Bitmap getBitmap() {
		return mbitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.mbitmap = bitmap;
	}

	/**
	 * Returns the live list, so outside changes alter what is drawn and hit-tested.
	 */
	public ArrayList<Image> getImages() {
		return mImages;
	}

}
