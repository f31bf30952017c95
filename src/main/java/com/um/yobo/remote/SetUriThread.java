package com.um.yobo.remote;

/**
 * Sends the video the remote was opened with; it stays the remote's video, to be sent again to a
 * TV picked later.
 */
public class SetUriThread extends PlayThread {

	public SetUriThread(RemoteControlActivity owner, String uri, String title) {
		super(owner, uri, title);
		owner.pathText = uri;
		owner.nameText = title;
	}
}
