/*
 * Filled by SiteTask from the data object of a hot-words answer.
 */
package com.um.yobo.net.httppacket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The words searched most, in the server's order.
 */
public class HotWordsPacket extends HttpPacket {

	public ArrayList<String> hotWords = new ArrayList<String>();

	@Override
	public void parser(JSONObject responseObj) throws JSONException {
		// A missing or non-array "hotWords" leaves the list empty; words are appended, so a packet
		// should be parsed only once.
		JSONArray words = responseObj.optJSONArray("hotWords");
		for (int i = 0; words != null && i < words.length(); i++) {
			hotWords.add(words.getString(i));
		}
	}
}
