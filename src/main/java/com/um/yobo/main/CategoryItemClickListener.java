/*
 * Handles taps in ChannelCategoryActivity's grid according to the type of the adapter item. A
 * SiteInfo opens its URL in WebViewActivity, and a ChannelInfo opens a new ChannelCategoryActivity
 * over its sites, titled with its name. Items of other types, and channels whose site list is
 * null, do nothing.
 */
package com.um.yobo.main;

import android.view.View;
import android.widget.AdapterView;

import com.um.yobo.net.httppacket.ChannelInfo;
import com.um.yobo.net.httppacket.SiteInfo;

/**
 * A site opens in the web page screen; a channel opens its own site grid.
 */
class CategoryItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * Also the Context from which both screens are started.
	 */
	private ChannelCategoryActivity activity;

	CategoryItemClickListener(ChannelCategoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof SiteInfo) {
			SiteInfo site = (SiteInfo) item;
			WebViewActivity.start(activity, site.mName, site.mUrl, false, false);
		} else if (item instanceof ChannelInfo) {
			ChannelInfo channel = (ChannelInfo) item;
			if (channel.mSiteInfos != null) {
				ChannelCategoryActivity.start(activity, channel.mSiteInfos,
						channel.mName);
			}
		}
	}
}
