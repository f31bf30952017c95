/*
 * Reads a site's name, URL and icon URL from a JSON object. optString turns missing keys into
 * empty strings; parser leaves mIsLocal untouched.
 */
package com.um.yobo.net.httppacket;

import java.io.Serializable;

import org.json.JSONObject;

public class SiteInfo extends HttpPacket implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mName;
	public String mUrl;
	public String mIconUrl;

	public boolean mIsLocal;

	@Override
	public void parser(JSONObject responseObj) {
		mName = responseObj.optString("name");
		mUrl = responseObj.optString("url");
		mIconUrl = responseObj.optString("iconurl");
	}
}
