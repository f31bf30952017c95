/*
 * Wraps android.util.Log so every call is skipped unless bdebuggable is set. When it is set, each
 * method returns Log's result; otherwise it returns -1.
 */
package com.um.fun;

public class PrintLog {
	/**
	 * False here and not changed in this class, so as written nothing is logged.
	 */
	static boolean bdebuggable = false;
	public static int d(String strTag,String strMessage)
	{
		int nresult = -1;
		if(bdebuggable)
			nresult = android.util.Log.d(strTag, strMessage);
		return nresult;
	}
	public static int v(String tag, String msg)
	{
		int nresult = -1;
		if(bdebuggable)
			nresult = android.util.Log.d(tag, msg);
		return nresult;
	}
	public static int i(String tag, String msg)
	{
		int nresult = -1;
		if(bdebuggable)
			nresult = android.util.Log.i(tag, msg);
		return nresult;
	}
	public static int w(String tag, String msg)
	{
		int nresult = -1;
		if(bdebuggable)
			nresult =android.util.Log.w(tag, msg);
		return nresult;
	}
	public static int e(String tag, String msg)
	{
		int nresult = -1;
		if(bdebuggable)
			nresult = android.util.Log.e(tag, msg);
		return nresult;
	}
}
