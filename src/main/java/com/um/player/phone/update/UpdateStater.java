/*
 * Reports an update with one HTTP GET. generateUrl builds a query from the device model and maker,
 * SDK level, screen size, SIM operator, device and subscriber identifiers, and the given version
 * and package numbers. updateStat sends it with DefaultHttpClient on the calling thread and never
 * reads the response. Any failure is printed and swallowed, so callers never see an error.
 */
package com.um.player.phone.update;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 统计类
 * 
 */
class UpdateStater {

	/**
	 * 更新统计
	 */
	void updateStat(Context context, String newVer, String newRbd) {
		String url = generateUrl(context, newVer, newRbd);
		// generateUrl returns null only for a null context, so nothing is sent then.
		if (url != null) {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			try {
				client.execute(get);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private String generateUrl(Context context, String newVer, String newRbd) {
		if (context == null) {
			return null;
		}
		String url = null;
		TelephonyManager telephoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId can return null, and StringBuilder then appends the text "null" for both
		// imei fields, while a null IMSI becomes empty.
		String imei = telephoneManager.getDeviceId();
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		StringBuilder sb = new StringBuilder();
		sb.append("http://spdownload.example/track.aspx?");
		sb.append("apid=").append("YOUR_APP_ID");
		// Spaces are stripped from the model, and spaces and dots from the maker; every other
		// value is appended as-is, without URL encoding.
		sb.append("&md=").append(Build.MODEL.replaceAll(" ", ""));//机型
		sb.append("&mf=").append(Build.MANUFACTURER.replaceAll(" ", "").replaceAll("\\.", ""));//生产厂家Build.MANUFACTURER
		sb.append("&rhv=").append(ParamsUtil.getRhv());
		sb.append("&pf=").append("android_" + Build.VERSION.SDK_INT);//系统平台类型
		sb.append("&ver=").append(newVer);//软件的版本号
		sb.append("&cc=").append("86");//国家代码 86 中国
		sb.append("&w=").append(displayMetrics.widthPixels);//屏幕宽度
		sb.append("&h=").append(displayMetrics.heightPixels);//屏幕高度
		sb.append("&sc=").append("0");//截屏量
		sb.append("&op=").append(ParamsUtil.getOP(telephoneManager.getSimOperator()));//运营商类型
		sb.append("&rbd=").append(newRbd);//增量包版本号
		sb.append("&imei=").append(imei);//手机的IMEI号
		sb.append("&nimei=").append(imei);//运行平台的IMEI
		String imsi = telephoneManager.getSubscriberId();
		sb.append("&imsi=").append(imsi == null ? "" : imsi);//手机的IMSI号
		sb.append("&flag=").append("1");//升级方式标识: 1:增量包
		
		url = sb.toString();
		return url;
	}
	
}
