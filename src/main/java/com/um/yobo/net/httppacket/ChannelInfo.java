/*
 * Parses a channel JSON object into a name, an icon URL and a list of SiteInfo entries. Each
 * element of the "sclist" array becomes its own SiteInfo, filled by that class's parser.
 */
package com.um.yobo.net.httppacket;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelInfo extends HttpPacket implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mName;
	public String mIconUrl;
	public ArrayList mSiteInfos;

	@Override
	public void parser(JSONObject responseObj) throws JSONException {
		mName = responseObj.optString("scname");
		mIconUrl = responseObj.optString("scicon");

		JSONArray websitesArray = responseObj.optJSONArray("sclist");
		// When "sclist" is absent or empty, the method returns early and mSiteInfos stays null
		// rather than becoming an empty list.
		if (websitesArray == null || websitesArray.length() <= 0)
			return;

		mSiteInfos = new ArrayList();
		for (int i = 0; i < websitesArray.length(); ++i) {
			SiteInfo tmp = new SiteInfo();
			tmp.parser(websitesArray.getJSONObject(i));
			mSiteInfos.add(tmp);
		}
	}

}
