/*
 * Plain mutable record for one product entry: title, type, ids, download count, text, icon, and a
 * list of image entries.
 */
package com.um.player.phone.util;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class ProductData{

	public String strTitle;
	public int nType;
	public int nID;
	public int nPicType;
	
	public int AppDownNums;
	public String strContent;
	public Drawable drawIcon;
	
	/**
	 * Starts as an empty list, and mBrief starts as "", so neither is null unless assigned; the
	 * other fields start at Java defaults.
	 */
	public ArrayList<ProductImageInfo> mImgArrary = new ArrayList< ProductImageInfo >();
	public String mBrief = "";
	
	public static class ProductImageInfo
	{
		public String mUrl = "";
		public Drawable drawImage;
		public int ImgeType;
		public int picID;
	}
}
