/*
 * A site parser tells ParseUtil through isXml which of its two getVideoInfo methods to call.
 */
package com.um.yobo.parser.video;

import org.json.JSONObject;

import com.um.yobo.parse.interfaces.VideoInfo;

/**
 * Base of the per-site parsers that ParseUtil.parseVideo drives: a site answers either in XML,
 * handed over as text, or in JSON (a JSONP wrapper is already taken off by ParseUtil.getJsonStr).
 * A parser returns null when the answer holds no video.
 */
public abstract class BaseVideoParse {

	// Most sites answer in JSON; an XML site overrides this and getVideoInfo(String)
	public boolean isXml() {
		return false;
	}

	/**
	 * Returns null unless overridden, so an XML site without its own version yields no video.
	 */
	public VideoInfo getVideoInfo(String xml) throws Exception {
		return null;
	}

	public abstract VideoInfo getVideoInfo(JSONObject json) throws Exception;
}
