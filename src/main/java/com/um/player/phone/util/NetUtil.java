/*
 * Queries ConnectivityManager for the active network: isNetConnected reports whether one exists
 * and is available, and getNetTpye maps it to a small code.
 */
package com.um.player.phone.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetUtil {
	public static boolean isNetConnected(Context context){
		ConnectivityManager conManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		return (null != networkInfo)?(networkInfo.isAvailable()):(false);
	}
	
	/**
	 * Codes: 0 when there is no active network or it is neither Wi-Fi nor mobile, 3 for Wi-Fi, 2
	 * for mobile on UMTS or CDMA, and 1 for any other mobile subtype.
	 */
	public static int getNetTpye(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
		if (networkinfo == null) {
			return 0;
		}
		
		int nType = networkinfo.getType();
		if(nType == ConnectivityManager.TYPE_WIFI){
			return 3;
		}else if(nType == ConnectivityManager.TYPE_MOBILE){
			int nSubType = networkinfo.getSubtype();
			if((nSubType == TelephonyManager.NETWORK_TYPE_UMTS)
					||(nSubType == TelephonyManager.NETWORK_TYPE_CDMA)){
				return 2;
			}
			return 1;
		}
		
		return 0;
	}
}
