/*
 * Classifies the active network as Wi-Fi, 3G, GPRS or unknown, reports whether it is available,
 * and names it, each from ConnectivityManager's active NetworkInfo.
 */
package com.um.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_GPRS = 1;
	public static final int TYPE_3G  = 2;
	public static final int TYPE_WIFI = 3;
	
	public static int getNetworkType(Context ctx) {
		int nType = TYPE_UNKNOWN;
		ConnectivityManager cmgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cmgr.getActiveNetworkInfo();
		if (ni == null) {
			// No active network gives TYPE_UNKNOWN, and so does an active type that is neither
			// Wi-Fi nor mobile.
			nType = TYPE_UNKNOWN;
		} else {
			int nNetType = ni.getType();
			if (nNetType == ConnectivityManager.TYPE_WIFI) {
				nType = TYPE_WIFI;
			} else if (nNetType == ConnectivityManager.TYPE_MOBILE) {
				// Only the UMTS and CDMA subtypes count as 3G; every other mobile subtype gives
				// TYPE_GPRS.
				switch (ni.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_CDMA:
					nType = TYPE_3G;
					break;
				default:
					nType = TYPE_GPRS;
					break;
				}
			}
		}

		return nType;
	}
	
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager conManager= (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo=conManager.getActiveNetworkInfo();
		// Returns isAvailable of the active network, or false when there is none.
		return networkInfo != null ? networkInfo.isAvailable() : false;
	}
	
	public static String getgetNetworkTypeName(Context ctx) {
		String nType = "UNKNOWN";
		ConnectivityManager cmgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cmgr.getActiveNetworkInfo();
		if (null != ni) {
			int nNetType = ni.getType();
			if (nNetType == ConnectivityManager.TYPE_WIFI) {
				nType = ni.getTypeName();
			} else if (nNetType == ConnectivityManager.TYPE_MOBILE) {
				
				// Spaces in the subtype name become underscores, so "A B" turns into "A_B". Types
				// other than Wi-Fi and mobile stay "UNKNOWN".
				nType = ni.getSubtypeName().replaceAll(" ", "_");
			}
		}

		return nType;
	}
}
