/*
 * Shows and updates a custom notification with a title, icon and progress bar under one
 * notification ID. A constructor stores the settings and calls init, which builds the RemoteViews,
 * chooses whether a tap opens settingActivity or goes to MobileDownService, and posts the
 * notification at once; later ShowProgress calls move the bar and repost it under the same ID.
 * CancelNotify removes it and drops the manager, after which further updates do nothing.
 */
package com.um.player.phone.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.um.DownService.MobileDownService;
import com.um.mplayer.R;
import com.um.page.settingActivity;

public class MyNotifycationMan
{
	private String mTitle = "";
	private String mContent = "";
	private Context context = null;
	private NotificationManager notifyMan = null; 
	private  Notification	notifycation= null;
	private int Flags = -1;
	private boolean bStartActivity = true;
	private Drawable mDrawable = null;
	private Bitmap  mIconBitmap = null;
	/**
	 * Default ID used by the one-argument constructor; it is also the PendingIntent request code,
	 * so notifications with different IDs keep separate intents.
	 */
	private int notificationID = 8193;
	/**
	 * Last percentage shown; ShowProgress leaves it unchanged only when totalSize is not positive
	 * and haveDownSize is still below totalSize.
	 */
	int		Progress = 0;
	
	public MyNotifycationMan(Context ctx)
	{
		context = ctx;
		init();   
	}

	public MyNotifycationMan(Context ctx, String titile, String content,
			int Flags, boolean bStartActivity, Drawable drawable,int nNotifyID) 
	{
		context = ctx;
		mTitle = titile;
		mContent = content;
		this.Flags = Flags;
		this.bStartActivity = bStartActivity;
		mDrawable = drawable;
		notificationID = nNotifyID;
		init();
	}

	public void setStartActvity(boolean b)
	{
		bStartActivity = b;
	}
	
	/**
	 * Only stores the title; the notification shows the title when init runs.
	 */
	public void SetTitle(String titile)
	{
		mTitle = titile;
	}
	
	public void SetContent(String content)
	{
		mContent = content;
	}
	
	public void ShowProgress(int haveDownSize ,int totalSize)
	{
		// Widens to long so large byte counts do not overflow when multiplied by 100: 750 of 1000
		// gives 75. Reaching or passing totalSize forces 100, including 0 of 0.
		if(totalSize > 0)
        	 Progress = (int)(((long)haveDownSize*100)/totalSize);
         if(haveDownSize >= totalSize)
        	 Progress = 100;
         
         notifycation.contentView.setProgressBar(R.id.progressBar1, 100, Progress, false);
		ShowNitify();
	}
	
	private void ShowNitify()
	{
		if(notifyMan != null)
        	notifyMan.notify(notificationID, notifycation); 
	}
	
	public void CancelNotify()
	{
		if(mIconBitmap != null)
		{
			mIconBitmap = null;
		}
		if(notifyMan != null)
			notifyMan.cancel(notificationID);
		// With the manager gone, ShowNitify skips posting, so a late ShowProgress cannot bring the
		// notification back.
		notifyMan = null;
	}
	
	void init()
    {
	    String ns = Context.NOTIFICATION_SERVICE;
	    notifyMan = (NotificationManager) context.getSystemService(ns);  
	    CharSequence tickerText = mTitle;
	    long when = System.currentTimeMillis();  
	    if(notifycation == null)
	    {
		    if(bStartActivity)
		    	notifycation = new Notification(R.drawable.icon,
		    			tickerText, when);
		    else
		    	notifycation = new Notification(R.drawable.icon,
		    			tickerText, when);
	    }

	    View mView = LayoutInflater.from(context).inflate(
	    		R.layout.notifyupdate_activity, null);
	    TextView titile = (TextView) mView
				.findViewById(R.id.NotificationtextTitle);
	    titile.setText(mTitle);

 	   // mDrawable must be a BitmapDrawable; any earlier bitmap is recycled before the new one is
 	   // taken.
 	   if(mDrawable != null)
	   {
		   if(mIconBitmap != null)
		   {
			   mIconBitmap.recycle();
	        	mIconBitmap = null;
		   }
		   BitmapDrawable bd = (BitmapDrawable)mDrawable;
		   mIconBitmap = bd.getBitmap();
	   }

	   ImageView img = (ImageView)mView.findViewById(R.id.NotificationIcon);
 	   if(mDrawable != null)
 	   {
 		   img.setBackgroundDrawable(null); 
 		   img.setImageDrawable(mDrawable);
 	   }
 	   else
 		   img.setImageResource(R.drawable.icon); 
	    
	    // This RemoteViews, built from the same layout as the view inflated above, is what the
	    // notification displays; its title and icon are set below.
	    notifycation.contentView = new RemoteViews(context.getPackageName(),
			R.layout.notifyupdate_activity);
		notifycation.flags = Flags;
		PendingIntent contentIntent ;
		// A tap opens settingActivity with an "event" extra, or otherwise starts MobileDownService
		// with the same extra plus the notification ID under Notify_ID.
		if(bStartActivity) 
		{
			Intent intent = new Intent(context, settingActivity.class).setAction(
					"notification");
			Bundle bundle = new Bundle(); 
			bundle.putString("event", "NOtify_Content"); 
			intent.putExtras(bundle);
			contentIntent = PendingIntent.getActivity(context, notificationID,
					intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		else 
		{
			Intent intent = new Intent(context, MobileDownService.class).setAction(
					"notification").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle(); 
			bundle.putString("event", "NOtify_Content"); 
			bundle.putInt("Notify_ID", notificationID);
			intent.putExtras(bundle);
			contentIntent = PendingIntent.getService(context, notificationID,
					intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		}
				
	    notifycation.contentIntent = contentIntent;
	    if(mIconBitmap != null)
	    	notifycation.contentView.setImageViewBitmap(R.id.NotificationIcon, mIconBitmap);
	    else
	    	notifycation.contentView.setImageViewResource(R.id.NotificationIcon, R.drawable.icon);
		notifycation.contentView.setTextViewText(R.id.NotificationtextTitle, mTitle);
		
		ShowNitify();
	}
}
