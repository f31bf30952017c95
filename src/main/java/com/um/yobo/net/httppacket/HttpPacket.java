/*
 * Common type of the packets SiteTask fills from an answer's data object.
 */
package com.um.yobo.net.httppacket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A packet the server sends as a JSON object; parser fills the fields from it.
 */
public abstract class HttpPacket {

	public abstract void parser(JSONObject responseObj) throws JSONException;
}
