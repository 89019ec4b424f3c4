/*
 * Drives the app under Robolectric: photo picking, frame choice, touch gestures, placement bounds,
 * the frame dialog, saving and help. startEditor walks the real path, with a blank 100x150 photo
 * in StarterScreen.bmp, through FrameSelector into StickerActivity. It keeps the editor, its view
 * and the first image for the tests. Touches are built as MotionEvents and sent to the view, so
 * CustomTouch and Image run as in the app.
 */
package com.km.frames.flower;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlowerFramesTest {

	/**
	 * Reset by startEditor at the start of each test that uses them.
	 */
	private StickerActivity editor;
	private StickerView view;
	private Image photo;

	@Test
	public void pickedPhotoOpensFrameSelectorAndCancelOpensNothing() {
		StarterScreen start = Robolectric.buildActivity(StarterScreen.class).setup().get();
		Uri uri = Uri.parse("content://photo");
		// The frame1 resource serves as the picked photo's content, so decoding yields a real
		// image.
		shadowOf(start.getContentResolver()).registerInputStream(uri, start.getResources().openRawResource(R.drawable.frame1));
		contentOf(start).performClick();
		Intent pick = shadowOf(start).getNextStartedActivity();
		// A cancelled pick must start nothing; only the later OK result opens FrameSelector.
		shadowOf(start).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(start).getNextStartedActivity());
		shadowOf(start).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(90, StarterScreen.bmp.getHeight());
		assertEquals(FrameSelector.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tappedFrameBecomesTheEditorsOverlay() {
		startEditor(2);
		assertEquals(frameColor(2), view.getBitmap().getPixel(0, 0));
	}

	@Test
	public void touchMovesScalesAndTurnsThePhoto() {
		startEditor(0);
		// This point lies outside the photo, so the move leaves the centre at 160.
		touch(ACTION_DOWN, 1, 10);
		touch(ACTION_MOVE, 50, 60);
		assertEquals(160, photo.getCenterX(), 0.01);
		float scale = photo.getScaleX();
		touch(ACTION_DOWN, 160, 235);
		touch(ACTION_MOVE, 170, 255);
		// The second finger re-anchors at midpoint 220, 255 with spread 100. Doubling the spread
		// to 200 doubles the scale, and the midpoint moving to 270 moves the centre from 170 to
		// 220.
		touch(ACTION_POINTER_2_DOWN, 170, 255, 270, 255);
		touch(ACTION_MOVE, 170, 255, 370, 255);
		assertEquals(2 * scale, photo.getScaleX(), 0.01);
		// Same spread and midpoint, but the fingers now stand vertical: angle π/2, scale
		// unchanged.
		touch(ACTION_MOVE, 270, 155, 270, 355);
		assertEquals(Math.PI / 2, photo.getAngle(), 0.01);
		// The first finger lifts; the photo must not jump to the second.
		touch(ACTION_POINTER_UP, 270, 155, 270, 355);
		// After the first finger lifts, the anchor moves to the second finger at 270, 355. Moving
		// 10 right puts the centre at 220 + 10 = 230.
		touch(ACTION_MOVE, 280, 355);
		assertEquals(230, photo.getCenterX(), 0.01);
		assertEquals(255, photo.getCenterY(), 0.01);
	}

	@Test
	public void trackballPressSwitchesTurningToStretching() {
		startEditor(0);
		float scaleX = photo.getScaleX(), scaleY = photo.getScaleY();
		// The test expects this press to make two-finger moves stretch per axis instead of
		// turning.
		editor.dispatchTrackballEvent(obtain(0, 0, ACTION_DOWN, 0, 0, 0));
		touch(ACTION_DOWN, 110, 185);
		touch(ACTION_POINTER_2_DOWN, 110, 185, 210, 285);
		// The x spread goes from 100 to 200 and the y spread from 100 to 50, so scaleX doubles and
		// scaleY halves.
		touch(ACTION_MOVE, 60, 210, 260, 260);
		assertEquals(0, photo.getAngle(), 0);
		assertEquals(2 * scaleX, photo.getScaleX(), 0.01);
		assertEquals(scaleY / 2, photo.getScaleY(), 0.01);
	}

	@Test
	public void imageRefusesOffScreenPositionsAndHitsWhereDrawn() {
		startEditor(0);
		// At its own size on the 320x470 screen; turned, 150 wide and 100 high.
		photo = new Image(StarterScreen.bmp, view.getResources());
		Image.PositionAndScale pos = new Image.PositionAndScale();
		// Extent 75 from centre -80 ends at -5, wholly off screen; -70 ends at 5 and is kept.
		pos.set(-80, 235, false, 0, false, 0, 0, true, (float) Math.PI / 2);
		assertFalse(photo.setPos(pos));
		assertEquals(160, photo.getCenterX(), 0);
		pos.set(-70, 235, false, 0, false, 0, 0, true, (float) Math.PI / 2);
		assertTrue(photo.setPos(pos));
		assertTrue(photo.containsPoint(0, 235));
		// 60 below the centre along the screen is 60 along the turned width, past its half of 50.
		assertFalse(photo.containsPoint(-70, 295));
	}

	@Test
	public void frameDialogChangesTheOverlayOnlyOnDone() {
		startEditor(0);
		AlertDialog dialog = frameDialog();
		// A non-zero colour shows that frame 0, the starting choice, is highlighted.
		assertNotEquals(0, ((ColorDrawable) frame(dialog, 0).getBackground()).getColor());
		frame(dialog, 1).performClick();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleMainLooper();
		assertEquals(frameColor(1), view.getBitmap().getPixel(0, 0));
		dialog = frameDialog();
		frame(dialog, 2).performClick();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleMainLooper();
		// The test expects a call with 0, which is not one of the FRAMES ids, to leave frame 1 as
		// the overlay.
		editor.onDialogDoneClick(0);
		assertEquals(frameColor(1), view.getBitmap().getPixel(0, 0));
	}

	@Test
	public void saveWritesTheFramedViewAsPngAndFinishes() throws Exception {
		startEditor(0);
		File folder = new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.image_path));
		// A plain file where the image folder should be makes the first save fail.
		folder.getParentFile().mkdirs();
		folder.createNewFile();
		button(1).performClick();
		// Polls up to 100 times, 50 ms apart, idling the main looper so work posted to it can run
		// and show the toast.
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			idleMainLooper();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Saving failed.", ShadowToast.getTextOfLatestToast());
		folder.delete();
		button(1).performClick();
		for (int i = 0; i < 100 && !editor.isFinishing(); i++)
			Thread.sleep(50);
		assertTrue(editor.isFinishing());
		// The saved PNG must match the view's size.
		Bitmap png = BitmapFactory.decodeFile(folder.listFiles()[0].getPath());
		assertEquals(view.getWidth(), png.getWidth());
		assertEquals(view.getHeight(), png.getHeight());
	}

	@Test
	public void helpButtonOpensHelpText() {
		startEditor(0);
		button(2).performClick();
		Help help = Robolectric.buildActivity(Help.class, shadowOf(editor).getNextStartedActivity()).setup().get();
		assertEquals(help.getString(R.string.help_text), ((TextView) contentOf(help)).getText().toString());
	}

	/** Opens the editor through FrameSelector, with a 100x150 photo. */
	private void startEditor(int index) {
		StarterScreen.bmp = Bitmap.createBitmap(100, 150, Bitmap.Config.ARGB_8888);
		FrameSelector selector = Robolectric.buildActivity(FrameSelector.class).setup().get();
		contentOf(selector).findViewWithTag(FrameSelector.FRAMES[index]).performClick();
		editor = Robolectric.buildActivity(StickerActivity.class, shadowOf(selector).getNextStartedActivity()).setup().get();
		view = editor.findViewById(R.id.sticker);
		photo = view.getImages().get(0);
	}

	private AlertDialog frameDialog() {
		button(0).performClick();
		idleMainLooper();
		// The editor shows the dialog fragment under the tag "background".
		return (AlertDialog) ((BackgroundDialogFragment) editor.getSupportFragmentManager().findFragmentByTag("background")).getDialog();
	}

	private static View frame(AlertDialog dialog, int index) {
		return dialog.findViewById(android.R.id.content).findViewWithTag(FrameSelector.FRAMES[index]);
	}

	private static View contentOf(Activity activity) {
		// The first child of the content frame is the view given to setContentView.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private View button(int index) {
		// The third child of the view's parent holds the buttons; the tests use 0 for the frame
		// dialog, 1 for save and 2 for help.
		return ((ViewGroup) ((ViewGroup) view.getParent()).getChildAt(2)).getChildAt(index);
	}

	private int frameColor(int index) {
		// The frame's top-left pixel, compared by the tests with the view's top-left pixel.
		return BitmapFactory.decodeResource(view.getResources(), FrameSelector.FRAMES[index]).getPixel(0, 0);
	}

	private void touch(int action, float... xy) {
		// xy holds x, y pairs; pointer ids are 0, 1 in pair order, so three pairs would make three
		// pointers.
		int[] ids = new int[xy.length / 2];
		PointerCoords[] coords = new PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		view.dispatchTouchEvent(obtain(0, 0, action, ids.length, ids, coords, 0, 1, 1, 0, 0, 0, 0));
	}
}
