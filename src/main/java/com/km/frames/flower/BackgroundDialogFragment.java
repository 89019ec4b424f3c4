/*
 * Shows the frame pictures in a dialog, starting from the frame id in the "background" argument,
 * and lets the user change the choice. The current choice is highlighted in yellow. The host
 * activity is told about the choice only when Done is pressed; Cancel drops it.
 */
package com.km.frames.flower;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;

public class BackgroundDialogFragment extends DialogFragment {

	public interface BackgroundChooserDialogListener {
		void onDialogDoneClick(int background);
	}

	private int background;
	private LinearLayout frames;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getArguments() returns null when no bundle was set, so the fragment must be created with
		// an arguments bundle holding "background".
		background = getArguments().getInt("background");
		frames = FrameSelector.frameList(getActivity(), new View.OnClickListener() {
			public void onClick(View v) {
				// The tag is the drawable id that FrameSelector.frameList put on each picture.
				background = (Integer) v.getTag();
				mark();
			}
		});
		mark();
		return new AlertDialog.Builder(getActivity())
				.setView(frames)
				.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
					// The host activity must implement BackgroundChooserDialogListener, or this
					// cast throws ClassCastException.
					public void onClick(DialogInterface dialog, int which) {
						((BackgroundChooserDialogListener) getActivity()).onDialogDoneClick(background);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
	}

	private void mark() {
		for (int i = 0; i < frames.getChildCount(); i++) {
			View frame = frames.getChildAt(i);
			// The tag is a boxed Integer, so equals with the autoboxed id matches equal drawable
			// ids.
			frame.setBackgroundColor(frame.getTag().equals(background) ? Color.YELLOW : Color.TRANSPARENT);
		}
	}
}
