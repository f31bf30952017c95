package com.um.yobo.parse.interfaces;

public interface ParseCallback {
	/**
	 * 
	 * @param taskId
	 *            解析消息的id
	 * @param successful
	 *            成功或者失败
	 * @param videoInfo
	 *            视频信息
	 */
	public void onSuccessful(int taskId, boolean successful, VideoInfo videoInfo);
}
