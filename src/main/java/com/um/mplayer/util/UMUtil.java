/*
 * Queries Android system services for the active network type and for whether a package has a
 * launcher activity.
 */
package com.um.mplayer.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.util.List;

public class UMUtil {
	/**
	 * Returns 1 for Wi-Fi, 2 for mobile data with a default proxy host, 3 for mobile without one,
	 * and 4 when no network is active or available or it is of another type.
	 */
	public static byte isNetConnected(Context context){
		byte bRet =4;
		ConnectivityManager connec =  
				(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connec.getActiveNetworkInfo();
		 if(info != null && info.isAvailable()) {
			 if(info.getType()==ConnectivityManager.TYPE_WIFI){
				 bRet = 1;
			 }else if(info.getType()==ConnectivityManager.TYPE_MOBILE){
				 String proxyHost = Proxy.getDefaultHost(); 
				 if(proxyHost!=null){
					 bRet = 2;
				 }else{
					 bRet = 3;
				 }
			 }else{
				 bRet = 4;
			 }
		}else{
			bRet = 4;
		}
		return bRet;	
	}
	
	public static boolean isAppInstalled(Context context,String strPackageName){
		boolean bret = false;
		Intent it = new Intent(Intent.ACTION_MAIN);  
		it.addCategory(Intent.CATEGORY_LAUNCHER);  
		// Only activities matching MAIN with the LAUNCHER category are listed, so an installed
		// package without a launcher entry gives false.
		List ra = context.getPackageManager().queryIntentActivities(it, 0);
		for(int i=0;i<ra.size();i++){
			ResolveInfo ri = (ResolveInfo)ra.get(i);  
			ActivityInfo ai = ri.activityInfo;  
			if(ai.packageName.equals(strPackageName.trim())){
				bret = true;
				break;
			}
		}
		return bret;
	}
}
