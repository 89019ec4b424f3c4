/*
 * Shows one button that opens the system picker for a photo. When a picture comes back, it is
 * decoded into the static bmp and FrameSelector is opened. A cancelled pick does nothing. A failed
 * read or data that is not an image shows a toast.
 */
package com.km.frames.flower;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class StarterScreen extends Activity {

	/**
	 * Static so the next screens can reach the photo; it is replaced on each successful pick.
	 */
	public static Bitmap bmp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button pick = new Button(this);
		pick.setText(R.string.pick_photo);
		pick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, StickerActivity.REQUEST_SELECT_SINGLE_IMAGE);
			}
		});
		setContentView(pick);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and cancelled picks end here with no toast.
		if (requestCode != StickerActivity.REQUEST_SELECT_SINGLE_IMAGE || resultCode != RESULT_OK) {
			return;
		}
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			// decodeStream returns null when the data is not an image, which leads to the toast
			// below.
			Bitmap picked = BitmapFactory.decodeStream(in);
			in.close();
			if (picked != null) {
				bmp = picked;
				startActivity(new Intent(this, FrameSelector.class));
				// Returning skips the failure toast.
				return;
			}
		} catch (IOException e) {
			// A failed read is logged and falls through to the toast.
			Log.v("ERROR", e.toString());
		}
		Toast.makeText(this, R.string.not_an_image, Toast.LENGTH_LONG).show();
	}
}
