/*
 * Plain mutable record with public fields and no behaviour; the code that keeps history or
 * favorites reads and writes the fields directly, and selected lives only in memory.
 */
package com.um.yobo.model;

/**
 * One record of the history or the favorites: what is played (path: a file or a stream address)
 * and, for a video found on a web page, that page (pageUrl). Type 0 is played by path, any other
 * type opens its page.
 */
public class PlayItem {
	public String path;
	public String pageUrl;
	public String title;
	public String description;
	public String fileName;
	public String sourceName;
	/** 0 = local file. */
	public int type;
	public int siteType;
	public long position;
	public long duration;
	/** Marked in the list's edit mode; not stored. */
	public boolean selected;
}
