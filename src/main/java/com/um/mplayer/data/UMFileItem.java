/*
 * A plain holder for one browser entry: a name, a path and an integer type. The type defaults to
 * 0, and the name and path start as empty strings.
 */
package com.um.mplayer.data;

public class UMFileItem
{
	private int filetype = 0;
	private String fileName = "";
	private String filePath = "";

	
	public void setFileName(String filename)
	{
		fileName = filename;
	}
	
	public void setFilePath(String filepath)
	{
		filePath = filepath;
	}
	
	public String getFileName()
	{
		return fileName;
    }
	
	public String getFilePath()
	{
		return filePath;
	}
	
	public int getFileType()
	{
		return filetype;
	}
	
	public void setFileType(int filetype)
	{
		this.filetype = filetype;
	}
	
}
