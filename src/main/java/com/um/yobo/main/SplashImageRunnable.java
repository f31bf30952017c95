/*
 * Chooses the second splash step from the picture it was given. A loaded picture replaces the
 * image and schedules SplashDefaultRunnable 2000 ms later on the activity's handler; a null
 * picture leaves at once.
 */
package com.um.yobo.main;

import android.graphics.drawable.BitmapDrawable;

/**
 * Runs when WelcomeActivity's default picture (defaultSplash, already on screen) has shown for its
 * time: with the server's splash picture loaded it shows that one for as long again, then goes
 * on; without it goes on at once.
 */
class SplashImageRunnable implements Runnable {

	private final WelcomeActivity activity;
	private final BitmapDrawable splash;

	SplashImageRunnable(WelcomeActivity activity, BitmapDrawable splash, BitmapDrawable defaultSplash) {
		this.activity = activity;
		this.splash = splash;
	}

	@Override
	public void run() {
		if (splash == null) {
			activity.goToMain();
			return;
		}
		activity.splashView.setImageDrawable(splash);
		activity.handler.postDelayed(new SplashDefaultRunnable(activity), 2000L);
	}
}
