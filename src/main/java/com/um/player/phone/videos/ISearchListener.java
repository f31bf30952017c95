/*
 * Callbacks for file search progress, completion, download results and errors.
 */
package com.um.player.phone.videos;

public interface ISearchListener {
	public void onFound(String[] values);//指明文件路径
	public void onCompleted();//指明文件浏览结束
	public void onDownCompleted(String data);//指明文件下载结束
	public void onDownCancel();//指明文件下载停止
	public void onError();//指明系统异常停止
}
