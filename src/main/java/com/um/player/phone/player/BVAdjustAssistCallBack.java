/*
 * Operations the gesture helper's host activity must provide; BVAdjustAssist itself calls only
 * setPowerSaveMode.
 */
package com.um.player.phone.player;

public interface BVAdjustAssistCallBack 
{
	public boolean isPlaying();
	public void seekTo(int nPos);
	public long getPlayingDuration();
	
	public void setPowerSaveMode(boolean open);
}
