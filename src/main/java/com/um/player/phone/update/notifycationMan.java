/*
 * Shows a download-progress notification built on a custom layout. init looks up the
 * NotificationManager, creates the Notification on first use, attaches a fresh RemoteViews and a
 * PendingIntent that opens MainUIActivity, and posts it. ShowProgress then updates the percentage
 * text and bar and posts again under the same ID, which replaces the existing notification. init
 * must run before ShowProgress, because the notification and its contentView are created there.
 */
package com.um.player.phone.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.um.mplayer.R;
import com.um.player.phone.videos.MainUIActivity;

public class notifycationMan {
	private Context context = null; 
	private NotificationManager notifyMan = null;
	private Notification notifycation = null;
	/**
	 * Last percentage shown, 0 to 100; it keeps its old value when totalSize is not positive.
	 */
	int Progress = 0;
	public notifycationMan(Context context) { 
		this.context = context;
	}
	
	public void ShowProgress(int totalSize,int haveDownSize ){
		if(totalSize > 0){
			// Example: 500 of 2000 gives 500 * 100 / 2000 = 25; the long cast keeps haveDownSize *
			// 100 from overflowing an int for large sizes.
			Progress = (int)(((long)haveDownSize*100)/totalSize);
		}		
		// Reaching or passing the total forces 100, which also covers totalSize 0.
		if(haveDownSize >=totalSize ) 
			Progress = 100; 
		notifycation.contentView.setTextViewText(R.id.NotificationtextTitle,"已下载"+Progress+"%"); 
		notifycation.contentView.setProgressBar(R.id.progressBar1, 100,	Progress, false); 
		ShowNitify();
	}
	 
	private void ShowNitify()
	{
		if (notifyMan != null)
		{
			// At 100% the tap intent is replaced by one that also carries "state" 4.
			if(100 == Progress)
			{
				Intent notifycontent = new Intent(context,MainUIActivity.class).setAction("notification").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle  = new Bundle();
				bundle.putInt("icmd", 8194); 
				bundle.putInt("state", 4); 
				notifycontent.putExtras(bundle); 
				notifycation.contentIntent  = PendingIntent.getActivity(context, 8193,	notifycontent, PendingIntent.FLAG_CANCEL_CURRENT); 				
			} 
		
			// Uses the same ID each time, so each update replaces the earlier notification.
			notifyMan.notify(8193, notifycation);
		}
		
	}
	

	public void CancelNotify() {
		
	}
	
	void init() {
		String ns = Context.NOTIFICATION_SERVICE;
		notifyMan = (NotificationManager) context.getSystemService(ns); 
		int icon = R.drawable.icon;
		
		// 通知栏提示信息
		CharSequence tickerText ;
		try {
			// If the string resource lookup fails, a fixed ticker text is used.
			tickerText = context.getResources().getString(R.string.appub_name);
		} catch (Exception e) {
			e.printStackTrace();
			tickerText = "手机影院";
		}
		// 显示提示信息的当前时间
		long when = System.currentTimeMillis(); 
		// The Notification is reused across calls, but contentView is replaced each time init
		// runs.
		if (notifycation == null) { 
			notifycation = new Notification(
					icon,tickerText, when);
		}
		//使用自定义view来显示notification
		 notifycation.contentView = new RemoteViews(context.getPackageName(),R.layout.notifyupdate_activity); 
		 Intent notifycontent = new Intent(context,MainUIActivity.class).setAction(
				 "notification").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle  = new Bundle();
				bundle.putInt("icmd", 8194); 
				notifycontent.putExtras(bundle);
				notifycation.contentIntent  = PendingIntent.getActivity(context, 8193,	notifycontent, PendingIntent.FLAG_CANCEL_CURRENT);
				ShowNitify();
	}
}
