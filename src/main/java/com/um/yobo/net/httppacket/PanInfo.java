/*
 * Fills id, name, URL and icon URL from a JSON object. optInt and optString give 0 or an empty
 * string for absent keys instead of throwing.
 */
package com.um.yobo.net.httppacket;

import java.io.Serializable;

import org.json.JSONObject;

public class PanInfo extends HttpPacket implements Serializable {

	private static final long serialVersionUID = 1L;

	public int mId;
	public String mName;
	public String mUrl;
	public String mIconUrl;

	/**
	 * parser never sets this flag, so it stays false unless assigned elsewhere.
	 */
	public boolean mIsLocal;

	@Override
	public void parser(JSONObject responseObj) {
		mId = responseObj.optInt("id");
		mName = responseObj.optString("name");
		mUrl = responseObj.optString("url");
		mIconUrl = responseObj.optString("img");
	}

}
