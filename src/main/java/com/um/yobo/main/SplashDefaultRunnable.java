/*
 * Posted with a delay by SplashImageRunnable once the server picture is shown; running it leaves
 * the splash.
 */
package com.um.yobo.main;

/**
 * The splash has shown for its time: WelcomeActivity goes on to the main screen.
 */
class SplashDefaultRunnable implements Runnable {

	private final WelcomeActivity activity;

	SplashDefaultRunnable(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.goToMain();
	}
}
