/*
 * Events a player reports to its user: lifecycle changes, a finished seek with the new position,
 * size changes, buffering and errors with a code.
 */
package com.um.player.phone.player;

public interface IPlayListener 
{	
	void onPrepared();	
	void onStarted();	
	void onStopped();	
	void onPaused();  
	void onSeeked(int currentpostion);
	void onFinished();
	void onVideoSizeChanged();
	void onMediaRealBuffingFinish();
	void onMediaRealPaused();
	void onHardwareAccError();
	void onError(int what);
	void onResumed();
}
