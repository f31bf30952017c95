/*
 * Collects browser entries in two lists, folders and files, and merges them into total for indexed
 * access, with folders first. Fill the lists with addFolderItem and addFileItem, then call
 * updateAll. getSize and getItem read only total.
 */
package com.um.mplayer.data;

import java.util.ArrayList;

public class UMFileInfo implements Cloneable{
	public ArrayList<UMFileItem> folders;
	private ArrayList<UMFileItem> files;
	public ArrayList<UMFileItem> total;

	public UMFileInfo()
	{
		folders = new ArrayList<UMFileItem>();
		files = new ArrayList<UMFileItem>();
		total = new ArrayList<UMFileItem>();
	}
	
	
	 /**
	  * Object.clone copies field references, so the clone shares all three lists with the
	  * original.
	  */
	 public Object clone() {  
	        UMFileInfo o=null;  
	        try {   
	            o = (UMFileInfo)super.clone();   
	        } catch(CloneNotSupportedException e) {   
	            System.out.println(e.toString());   
	        }   
	        return o;   
	    }   

	public void addFolderItem(UMFileItem item)
	{
		folders.add(item);
	}
	
	public void addFileItem(UMFileItem item)
	{
		files.add(item);
	}
	
	public int getSize()
	{
		return total.size();
	}
	public UMFileItem getItem(int position)
	{
		return total.get(position);
	}
	
	/**
	 * Appends without clearing total, so call clearAll before refilling or entries repeat.
	 */
	public void updateAll()
	{
		total.addAll(folders);
		total.addAll(files);
	}
	
	public void clearAll()
	{
		if(folders != null)folders.clear();
		if(files != null)files.clear();
		if(total != null)total.clear();
	}
}
