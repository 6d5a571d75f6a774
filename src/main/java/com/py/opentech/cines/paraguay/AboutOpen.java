/*
 * Shows the about layout as its own screen, reading no extras and keeping no state.
 */
package com.py.opentech.cines.paraguay;

import android.app.Activity;
import android.os.Bundle;

import com.opentech.py.cines.paraguay.R;

/**
 * A plain screen about the app.
 */
public class AboutOpen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
