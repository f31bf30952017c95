/*
 * Callback that receives a MediaPlayer together with a message id and an integer result, and
 * returns a boolean.
 */
package com.um.player.phone.player;

import android.media.MediaPlayer;

public interface OnMediaCallbackInterface {
	public boolean OnMediaCallBack( MediaPlayer mp, int msgid, int nResult );
}
