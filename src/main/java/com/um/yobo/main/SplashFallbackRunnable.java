/*
 * Does the same as SplashDefaultRunnable, as its own type, for WelcomeActivity's no-network path.
 */
package com.um.yobo.main;

/**
 * Without a network WelcomeActivity shows only its default picture and then goes on to the main
 * screen.
 */
class SplashFallbackRunnable implements Runnable {

	private final WelcomeActivity activity;

	SplashFallbackRunnable(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.goToMain();
	}
}
