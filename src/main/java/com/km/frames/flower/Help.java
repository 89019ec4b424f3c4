/*
 * Shows the help text string as the whole screen, in a single TextView with no other controls.
 */
package com.km.frames.flower;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class Help extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.help_text);
		setContentView(text);
	}
}
