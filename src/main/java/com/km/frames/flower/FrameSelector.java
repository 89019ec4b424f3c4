/*
 * Shows the frame pictures in a row. Tapping one stores its drawable id in the static
 * frameSelected and opens StickerActivity. frameList also builds the row used by
 * BackgroundDialogFragment.
 */
package com.km.frames.flower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FrameSelector extends Activity {

	/**
	 * Indexes into this array pick frames elsewhere, so its order matters.
	 */
	public static final int[] FRAMES = { R.drawable.frame1, R.drawable.frame2, R.drawable.frame3 };

	/**
	 * Static so the next activity can read it; it holds a drawable id, not an index.
	 */
	public static int frameSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(frameList(this, new View.OnClickListener() {
			public void onClick(View v) {
				frameSelected = (Integer) v.getTag();
				startActivity(new Intent(FrameSelector.this, StickerActivity.class));
			}
		}));
	}

	/** The frames' pictures, each tagged with its drawable id. */
	static LinearLayout frameList(Context context, View.OnClickListener listener) {
		LinearLayout list = new LinearLayout(context);
		for (int frame : FRAMES) {
			ImageView image = new ImageView(context);
			image.setImageResource(frame);
			// The tag is the boxed drawable id; click handlers cast it back to Integer.
			image.setTag(frame);
			image.setOnClickListener(listener);
			list.addView(image);
		}
		return list;
	}
}
