/*
 * Filled by SiteTask from the data object of a splash answer.
 */
package com.um.yobo.net.httppacket;

import org.json.JSONObject;

/**
 * The splash picture: its address and its time (the server's version of the picture).
 */
public class ResponsePacket extends HttpPacket {

	public String splashUrl;
	public long splashTime;

	@Override
	public void parser(JSONObject responseObj) {
		// Missing fields read as "" and 0 instead of failing.
		splashUrl = responseObj.optString("splashUrl");
		splashTime = responseObj.optLong("splashTime");
	}
}
