/*
 * Keeps an on-screen clock and a battery percentage up to date for an activity. The clock redraws
 * and then posts itself again every 60 seconds through the handler. The battery text is refreshed
 * by a broadcast receiver that listens for battery change broadcasts. start must come before stop.
 */
package com.um.player.phone.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.um.mplayer.R;

import java.util.Calendar;

/**
 * 时钟和电量相关
 */
public class TPAssist {
	
	private TextView power, time;
	
	private BatteryReceiver receiver;
	
	private Activity activity;
	
	/**
	 * The clock and battery views are looked up by id, so the content view must be set first.
	 */
	public TPAssist(Activity activity) {
		this.activity = activity;
		time = (TextView) activity.findViewById(R.id.time);
		power = (TextView) activity.findViewById(R.id.level);
	}
	/**
	 * Message what=1 is the self-posted clock tick. Any other message goes to the default
	 * handling.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				setTime();
			} else {
				super.handleMessage(msg);
			}
		}
	};
	
	private void setTime() {
		Calendar c = Calendar.getInstance();
		int h = c.get(Calendar.HOUR_OF_DAY);
		int m = c.get(Calendar.MINUTE);
		time.setText(String.format("%02d:%02d", h, m));
		Message msg = handler.obtainMessage();
		msg.what = 1;
		// Posting the next tick from inside setTime keeps the clock running until stop removes
		// pending what=1 messages.
		handler.sendMessageDelayed(msg, 60 * 1000);
	}
	
	public void start() {
		setTime();
		receiver = new BatteryReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);  
		activity.registerReceiver(receiver, filter);
	}
	
	/**
	 * Must be the last call on this instance. It nulls the handler and the activity that start and
	 * setTime depend on, and unregisters the receiver that start created.
	 */
	public void stop() {
		handler.removeMessages(1);
		activity.unregisterReceiver(receiver);
		handler = null;
		activity = null;
	}
	
	private class BatteryReceiver extends BroadcastReceiver{  
		@Override
		public void onReceive(Context context, Intent intent) {
			int current = intent.getExtras().getInt("level");// 获得当前电量  
			int total = intent.getExtras().getInt("scale");// 获得总电量  
			// Integer percentage of level over scale. For example, level 150 with scale 200 shows
			// 75%.
			int percent = current * 100 / total;
			power.setText(percent + "%");
		}  
	} 
	
}
