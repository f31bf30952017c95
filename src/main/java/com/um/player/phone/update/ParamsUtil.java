/*
 * Builds the common query parameters added to server requests and maps a SIM operator code to a
 * small number. The parameter text comes from funClass, and the rhv value comes from
 * UMCommonNetworkParams.
 */
package com.um.player.phone.update;

import android.content.Context;

import com.um.network.params.UMCommonNetworkParams;
import com.um.player.phone.util.funClass;

/**
 * The common request parameters sent with every server request.
 */
public class ParamsUtil {
	/** Key of the request cipher, set by the caller before a request. */
	public static String strKey;

	/** baseUrl followed by the common parameters; "" gives the parameters alone. */
	public static String generateUrl(Context context, String baseUrl) {
		// A null base counts as "", so the call then returns only the parameters. No "?" or "&" is
		// put between the two parts, so the base must already end with one.
		return (baseUrl == null ? "" : baseUrl) + getCommonUrlParams(context);
	}

	public static String getCommonUrlParams(Context context) {
		return funClass.getCommonUrlParams(context);
	}

	public static String getRhv() {
		return UMCommonNetworkParams.getRhv();
	}

	/** Operator code from the SIM's MCC+MNC: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 other. */
	public static int getOP(String simOperator) {
		if (simOperator == null)
			return 0;
		if (simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46007"))
			return 1;
		if (simOperator.equals("46001"))
			return 2;
		if (simOperator.equals("46003"))
			return 3;
		return 0;
	}
}
