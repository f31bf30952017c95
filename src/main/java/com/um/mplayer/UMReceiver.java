/*
 * Reacts to connectivity-change broadcasts. It classifies the active network and passes an event
 * code and a network kind to the shared engine, then releases the engine handle.
 */
package com.um.mplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.um.rmvb_engine.UMEngine;

public class UMReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals(
				android.net.ConnectivityManager.CONNECTIVITY_ACTION))
		{
			UMEngine engine = UMEngine.getInstance();
			// The defaults match the disconnected case. A connected network sets event 260, except
			// a mobile link with a default proxy host, which gets 259 like a disconnect. A
			// connected network of any other type keeps instance 4 with event 260.
			int instance = 4;
			int event = 0;
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetInfo != null
					&& activeNetInfo.getState() == NetworkInfo.State.CONNECTED)
			{
				event = 260;
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
				{
					instance = 1;
				}
				else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
				{
					String proxyHost = Proxy.getDefaultHost();
					if (proxyHost != null)
					{
						// WAP
						instance = 2;
						event = 259;

					}
					else
					{
						// MOBILE
						instance = 3;
					}
				}
			}
			else
			{
				// DISCONNECT
				instance = 4;
				event = 259;
			}

			// For example, connected Wi-Fi sends (260, 1) and no active network sends (259, 4).
			engine.notifyNetStatus(event, instance);
			// Called only after the notify, so the engine is still held when it is notified.
			engine.release();
		}
	}

}
