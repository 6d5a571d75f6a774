package com.py.opentech.cines.paraguay.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.opentech.py.cines.paraguay.R;
import com.py.opentech.cines.paraguay.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the splash layout for a fixed time, then opens MainActivity.
 */
public class SplashCines extends Activity{
	
	// Set the display time, in milliseconds (or extract it out as a configurable
	// parameter)
		private final static long SPLASH_SCREEN_DELAY = 3000;
		private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Locks the splash to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		
		// Simulate a long loading process on application startup.
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// Start the next activity
				Intent mainIntent = new Intent().setClass(SplashCines.this,
						MainActivity.class);
				startActivity(mainIntent);
				// Close the activity so the user won't able to go back this
				// activity pressing Back button
				finish();
			}
		};
		
		// Simulate a long loading process on application startup.
		timer = new Timer();
		// The task runs on the Timer's background thread after 3000 ms. finish drops the splash so
		// Back does not return to it.
		timer.schedule(task, SPLASH_SCREEN_DELAY);
		
	}// onCreate

	// Leaving the splash, by Back or by the task's own finish, stops the timer and its thread.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
}
