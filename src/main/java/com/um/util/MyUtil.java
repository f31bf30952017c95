/*
 * Converts dip to pixels, caching the density read from the first context and rounding by adding
 * 0.5.
 */
package com.um.util;

import android.content.Context;

public class MyUtil {
	private static float scale = -1f;
	
	public static int dip2px(Context context, float dipValue) {  
        if(scale <= 0) {
        	scale = context.getResources().getDisplayMetrics().density;  
        }
        return (int) (dipValue * scale + 0.5f);
	}  
	
}
