/*
 * A public-field record of a file's name, path, total time and play-time text.
 */
package com.um.mplayer.data;

public class UMHistoryItem
{
	public long fileTotalTime = 0;
	public String filePlayTime = "00:00:00";
	public String fileName = "";
	public String filePath = "";
}
