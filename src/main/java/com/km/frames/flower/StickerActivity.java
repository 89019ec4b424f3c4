/*
 * Full-screen editor that lays a chosen frame bitmap over the photo held in StarterScreen.bmp and
 * saves the result as a PNG. onCreate decodes the frame id from FrameSelector.frameSelected as the
 * StickerView overlay. It then gives the view the photo as an Image, placed in a rectangle that
 * fills the screen height and keeps the photo's aspect ratio. The background dialog swaps the
 * overlay through onDialogDoneClick. Saving renders the view on a worker thread, writes the file,
 * reports back through the main-thread handler and closes the screen.
 */
package com.km.frames.flower;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StickerActivity extends FragmentActivity implements BackgroundDialogFragment.BackgroundChooserDialogListener {

	// Static final constants
	public static final int REQUEST_SCAN_FROM_CAMERA = 1;
	private static final String TAG = "KM";
	public static final int REQUEST_SELECT_SINGLE_IMAGE = 2;
	public static final int CROP_REQUEST=3;

	private Handler handler = new Handler();
	private StickerView view;
	private int background;

	protected int outputX = 400;
	protected int outputY = 600;

	protected int aspectX = 4;
	protected int aspectY = 7;

	protected boolean return_data = false;
	protected boolean scale = true;
	protected boolean faceDetection = true;
	protected boolean circleCrop = false;

	private Point point;
	AdView adView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, or the framework
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker);

		view = findViewById(R.id.sticker);
		
		 adView=findViewById(R.id.adView);
			AdRequest adRequest=new AdRequest.Builder().build();
			adView.loadAd(adRequest);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		point = getDisplaySize(display);
		// The 400x600 defaults are replaced here by the real display size.
		outputX = point.x;
		outputY = point.y;
		// Now we get the background selected
		background = FrameSelector.frameSelected;
		// Load bitmaps
		Bitmap bitmap = getBitmap(background,false);
		
		view.setBitmap(bitmap);
	
		// Full screen height, width centred to keep the photo's aspect ratio
		Rect crop_rect = new Rect(0, 0, point.x, point.y);
		// Worked example: on a 1080x1920 screen with a 3000x2000 photo, width = 1920*1.5 = 2880,
		// so left = 540-1440 = -900 and right = 1980; a wide photo extends past both screen edges.
		// Halving an odd width drops one pixel.
		double expectedWidth=crop_rect.height()*((double)StarterScreen.bmp.getWidth()/StarterScreen.bmp.getHeight());
		int aspectWidth=(int) expectedWidth;
		int centerX=crop_rect.centerX();
		crop_rect.left=centerX-aspectWidth/2;
		crop_rect.right=centerX+aspectWidth/2;
		// init must come before loadImages, because loadImages only loads the last image added.
		Image img = new Image(StarterScreen.bmp, getResources());
		view.init(img);
		view.loadImages(getBaseContext(),crop_rect);
		view.invalidate();
		Log.e("Sticker", "onCreate");
	}

	/**
	 * Uses Display.getSize where it exists and falls back to the older width and height getters
	 * when the method is missing at runtime.
	 */
	@Deprecated
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (NoSuchMethodError ignore) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	/**
	 * The spinner blocks input while saveOutput runs off the UI thread. Toasts go through handler,
	 * which was created on the main thread with the activity. The activity finishes only on
	 * success, so a failed save leaves the editor open.
	 */
	public void onClickSave(View v) {
		try{
		final ProgressDialog dialog = ProgressDialog.show(StickerActivity.this, "", "Saving. Please wait...", true);
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					saveOutput();
					dialog.dismiss();
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(StickerActivity.this, "Jesus Frame saved. You can view them anytime and share them.", Toast.LENGTH_LONG).show();
						}
					}); 
					StickerActivity.this.finish();
					
				}catch (Exception e) {
					Log.v(TAG, "error image saving", e);
					dialog.dismiss();
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(StickerActivity.this, "Saving failed.", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Names have one-second resolution, so two saves in the same second get the same name and the
	 * later write replaces the earlier file.
	 */
	public static String getCurrentImageName(){
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String currentdatetime=df.format(new Date());
		
		return currentdatetime+".png";
	}

	/**
	 * The image is rendered at the view's current size. The path joins the external storage root,
	 * the image_path string resource and the timestamp name. mkdirs creates any missing folders,
	 * and the finally block closes the stream even if compress throws.
	 */
	private void saveOutput() throws Exception {

		Bitmap croppedImage =view.createDraw();
		String myfile=Environment.getExternalStorageDirectory().toString()+getString(R.string.image_path)+getCurrentImageName();
		Log.v(TAG,"File Path:"+myfile);
		File file=new File(myfile);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			croppedImage.compress(Bitmap.CompressFormat.PNG, 90, out);
		} finally {
			out.close();
		}

	}

	public void onClickCancel(View v) {     
	} 

	public void onClickDone(View v) {     
	}

	/**
	 * inScaled false decodes the resource at its stored pixel size with no density scaling. Any
	 * decode exception is logged, and null is returned.
	 */
	private Bitmap getBitmap(int resourceID, boolean isScaled){
		Bitmap bmp = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			if(isScaled){
				options.inScaled = true;
			}else{
				options.inScaled = false;
			}
			bmp = BitmapFactory.decodeResource(getResources(), resourceID, options);
		}catch (Exception e) {
			Log.v("ERROR",e.toString());
		}
		return  bmp;
	}

	/**
	 * The current frame id goes to the dialog under the key "background".
	 */
	public void showBackgroundDialogue(View v) {
		DialogFragment backgroundDialogFragment = new BackgroundDialogFragment();
		Bundle args = new Bundle();
		args.putInt("background", background);
		backgroundDialogFragment.setArguments(args);
		backgroundDialogFragment.show(getSupportFragmentManager(), "background");
	}

	@Override
	public void onDialogDoneClick(int background) {
		// The id is stored before decoding, so if decoding returns null the old overlay stays
		// while the field holds the new id.
		this.background = background;
		Bitmap bitmap = getBitmap(background,false);
		if (bitmap != null) {
		view.setBitmap(bitmap);
		}
		view.invalidate();
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			view.trackballClicked();
		return true;
	}

	public void onHelp(View view) {
		startActivity(new Intent(StickerActivity.this, Help.class));
	}
	
	/**
	 * Ads are paused before super.onPause, resumed after super.onResume and destroyed before
	 * super.onDestroy.
	 */
	@Override
	  public void onPause(){
	    if(adView!=null){
	      adView.pause();
	    }
	    super.onPause();
	  }

	  @Override
	  public void onResume(){
	    super.onResume();
	    if(adView!=null){
		      adView.resume();
		    }
	  }

	  @Override
	  public void onDestroy(){
	    if(adView!=null){
	      adView.destroy();
	    }
	    super.onDestroy();
	  }
}
