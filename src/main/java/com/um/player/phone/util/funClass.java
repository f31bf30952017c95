/*
 * Static helpers for byte buffers, files, bitmaps and URL strings. Big-endian int packing feeds
 * getTvlData, which reads one tag-length-value record and reports how far to advance through a
 * myInteger. The AES methods pass data to UmEnDec with strKey or a given key. The remaining
 * methods save, load, rotate or delete files and edit query strings.
 */
package com.um.player.phone.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.um.UmUtilTools.UmEnDec;
import com.um.network.params.UMCommonNetworkParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class funClass {
		
	static String strKey = "YOUR_AES_KEY";
	
	
	/**
	 * Searches src from nbpos for the first copy of subbyte, returning true with its start stored
	 * in npos, or false with npos at -1. With src {1,2,3,4,5}, subbyte {3,4} and nbpos 0, nTotal
	 * is 4 and i = 2 matches, so npos becomes 2. The search is refused when the bytes after nbpos
	 * are not more than subbyte's length.
	 */
	static public boolean bytebyte(byte[] src,byte[] subbyte,myInteger npos,int nbpos){
		boolean bfinded = false;
		if(npos != null){
			npos.set(-1);
		}
		
		if(src==null || subbyte==null || nbpos<0 || (src.length-nbpos)<=subbyte.length || subbyte.length<=0){
			return bfinded;
		}
		
		int nTotal = src.length-subbyte.length+1;
		for(int i=nbpos ; i<nTotal ; i++){
			boolean bSuccess = true;
			for(int j=0 ; j<subbyte.length ; j++){
				if(src[i+j]!=subbyte[j]){
					bSuccess = false;
					break;
				}
			}
			
			if(bSuccess){
				bfinded = true;
				if(npos != null){
					npos.set(i);
				}

				return bfinded;
			}
		}
		
		return bfinded;
	}
	
	/**
	 * Same search, limited to the first nsrclen bytes. If nsrclen or any other argument fails the
	 * checks, it falls back to the first overload over the whole array.
	 */
	static public boolean bytebyte(byte[] src,int nsrclen,byte[] subbyte,myInteger npos,int nbpos){
		boolean bfinded = false;
		if(npos != null){
			npos.set(-1);
		}
		
		if(src==null || nsrclen<=0 || src.length<nsrclen || subbyte==null || nbpos<0 || subbyte.length<=0 || (nsrclen-nbpos)<=subbyte.length ){
			bfinded = bytebyte(src,subbyte,npos,nbpos);
			return bfinded;
		}
		
		int nTotal = nsrclen-subbyte.length+1;
		for(int i=nbpos ; i<nTotal ; i++){
			boolean bSuccess = true;
			for(int j=0 ; j<subbyte.length ; j++){
				if(src[i+j]!=subbyte[j]){
					bSuccess = false;
					break;
				}
			}
			
			if(bSuccess){
				bfinded = true;
				if(npos != null){
					npos.set(i);
				}
				return bfinded;
			}
		}
		return bfinded;
	}
	
	/**
	 * Returns epoch milliseconds for the fixed start moment in begin, read in the device's default
	 * time zone, or 0 if parsing fails.
	 */
	static public long getBaseTime(){
		long ntime = 0;
		String begin = "2000-01-01 00:00:00";
		SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
			date = sDate.parse(begin);
	        ntime = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			ntime = 0;
		}
		
		return ntime;
	}
	
	/**
	 * Packs the int most significant byte first: 0x01020304 becomes {1, 2, 3, 4}.
	 */
	public static byte[] intToBytes(int value)  
    {   
        byte[] ret = new byte[4];  
        ret[3] = (byte) (value & 0xFF);   
        ret[2] = (byte) ((value >> 8) & 0xFF);   
        ret[1] = (byte) ((value >> 16) & 0xFF);   
        ret[0] = (byte) ((value >> 24) & 0xFF);
        return ret;  
    }
	
	/**
	 * Reverse of intToBytes, reading four bytes from pos. The masks strip each byte's sign
	 * extension, so {0x00, 0x00, 0x01, 0xFF} gives 511. pos + 3 must lie inside the array.
	 */
	public static int bytesToInt(byte[] bytes, int pos)  
    {   
        int num = bytes[pos+3] & 0xFF;   
        num |= ((bytes[pos+2]<<8) & 0xFF00);   
        num |= ((bytes[pos+1]<<16) & 0xFF0000);   
        num |= ((bytes[pos]<<24) & 0xFF000000);   
        return num;   
    }
	
	/**
	 * The key is strKey's bytes in the platform default charset; the int result is whatever
	 * UmEnDec returns.
	 */
	public static int AESEnc(Context context,byte src[],byte dst[]){
		return UmEnDec.EncData(context,src,strKey.getBytes(),dst);
	}
	
	public static int AESDec(Context context,byte src[],byte dst[]){
		return UmEnDec.DecData(context,src,strKey.getBytes(),dst);
	}
	
	public static int AESEnc(Context context,byte src[],byte dst[],String key){
		return UmEnDec.EncData(context,src,key.getBytes(),dst);
	}
	
	public static int AESDec(Context context,byte src[],byte dst[],String key){
		return UmEnDec.DecData(context,src,key.getBytes(),dst);
	}
	
	/**
	 * Both copies throw ArrayIndexOutOfBoundsException when src has fewer bytes than requested.
	 */
	public static byte[] copyByte(byte[] src,int ndstlen){
		byte[] dest = new byte[ndstlen];
		for(int i=0 ; i<ndstlen ; i++){
			dest[i] = src[i];
		}
		
		return dest;
	}
	
	public static byte[] copyByte(byte[] src,int nstarpos,int ndstlen){
		byte[] dest = new byte[ndstlen];
		for(int i=0 ; i<ndstlen ; i++){
			dest[i] = src[nstarpos+i];
		}
		
		return dest;
	}
	
	/**
	 * Deletes the files inside path and recurses into subdirectories, except the screenshot
	 * directory picked out by isSpecialDir. Returns false when path does not exist or a file
	 * directly in it cannot be deleted; results from subdirectories are not checked. With bSel
	 * true, path itself is removed only when success still holds.
	 */
	public static boolean deleteDir(String path,boolean bSel) {
		boolean success = true;
		File file = new File(path);
		if (file.exists()) {
			File[] list = file.listFiles();
			if (list != null) {
				int len = list.length;
				for (int i = 0; i < len; i++) {
					if (list[i].isDirectory()) {
						if (!isSpecialDir(list[i].getAbsolutePath()))
							deleteDir(list[i].getPath(), true);
					} else {
						boolean ret = list[i].delete();
						if (!ret)
							success = false;
					}
				}
			}
		} else {
			success = false;
		}
		
		if (success && bSel)
			file.delete();
		
		return success;
	}
	
	/**
	 * Takes the part after the first "/sdcard" and compares it, lowercased, with
	 * "/umplayer/screenshot". So "/mnt/sdcard/UMPlayer/ScreenShot" matches, while the same folder
	 * written with a trailing slash does not.
	 */
	static boolean isSpecialDir(String strDirName) {
		boolean isSpecial = false;
		
		int npos = strDirName.indexOf("/sdcard");
        if (-1 != npos) {
            String strDir = strDirName.substring(npos + "/sdcard".length());
            if(strDir.toLowerCase().compareTo("/umplayer/screenshot")==0)
            	isSpecial = true;
        }
        
		return isSpecial;
	}
	
	/**
	 * Return codes: 0 when written, 1 when creating, opening, compressing or closing fails, and 2
	 * when the file ends up empty and is deleted.
	 */
	public static int saveBitmap(String strDir,String bitName,Bitmap mBitmap) {
		File fdir = new File(strDir);
	    
	    
	    try {
	    	if(!fdir.exists()){
	    		fdir.mkdirs();
	    	}
	    } catch (Exception e) 
	    {
	    	return 1;
	    }
	    
	    // The name is strDir + bitName + ".png" with no separator added, so strDir must end in
	    // "/".
	    File f = new File(strDir  + bitName + ".png");
	    
	    try {
			f.createNewFile();
		} catch (IOException e) {
			return 1;
		}
	    
	    FileOutputStream fOut = null;
	    try {
	        fOut = new FileOutputStream(f);
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	        return 1;
	    }	     
	    
	    try 
	    {
	        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
	        fOut.flush();
	    } catch (Exception e) 
	    {
	    	e.printStackTrace();
	    	if(fOut != null)
	    	{
	    		try { 
	    			fOut.close();
	    		} catch (IOException e1) {
					e1.printStackTrace();
					return 1;
				}
	    	}
	    	return 1;
	    }
	    
	    try {
	    	fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
			return 1;
		}
	       
		if(f.length() <= 0)
		{
			try {
				f.delete();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return 2;
		}
		return 0;
	}
	
	public static Bitmap LoadBitamp(String path)
	{
		File file = new File(path);
		Bitmap mbitmap = null;
		 // Returns null when the file does not exist or BitmapFactory cannot decode it.
		 if (file.exists()) 
		 {
			 try
			 {
				 FileInputStream fis;
				fis = new FileInputStream(file);
			    mbitmap = BitmapFactory.decodeFile(path);
			 }catch(Exception e)
			 {
				 e.printStackTrace();
			 }
		 }
		 
		 return mbitmap;
	}
	
	/**
	 * Reads a 4-byte tag, then a 4-byte length, both big-endian from nstartpos, then that many
	 * data bytes. Throws when the length exceeds nMaxDataLen, and returns null for a length of 0
	 * or less. myMoveLen receives the length plus 8 (the whole record size) and the tag, so tag 7
	 * with 3 data bytes advances 11.
	 */
	static public byte[] getTvlData(byte[] srcb, int nstartpos,myInteger myMoveLen,int nMaxDataLen) throws Exception {
		byte[] result = null;
		
		int nTag = bytesToInt(srcb, nstartpos);
		nstartpos += 4;
		int nlen = bytesToInt(srcb, nstartpos);
		nstartpos += 4;
		if (nlen > nMaxDataLen) {
			throw new Exception();
		}
		if (nlen > 0) {
			 result = copyByte(srcb, nstartpos, nlen);
		}
		 
		if (myMoveLen != null) {
			myMoveLen.set(nlen + 8);
			myMoveLen.setTag(nTag);
		}
		 
		return result;
	}
	
	/**
	 * Returns a new bitmap turned by nScaleAngle * 5 degrees, so 18 gives a quarter turn. Returns
	 * null for a null or empty bitmap, or if creation throws.
	 */
	public static Bitmap Rotate(Bitmap src,int nScaleAngle)
	{
		Bitmap bitampdest = null;
		
		if(src != null && src.getWidth()>0 && src.getHeight()>0 )
		{
			try
			{
				int scaleWidth = src.getWidth();
				int scaleHeight = src.getHeight();
				int ScaleAngle = nScaleAngle;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				matrix.setRotate(ScaleAngle * 5);
				bitampdest = Bitmap.createBitmap(src, 0, 0,scaleWidth,scaleHeight, matrix, true);
			}catch(Exception e)
			{
				e.printStackTrace();
				bitampdest = null;
			}
		}
		
		return bitampdest;
	}
	
	/**
	 * Initializes UMCommonNetworkParams with the context before asking it for the shared URL
	 * parameter string.
	 */
	public static String getCommonUrlParams(Context context) {
		UMCommonNetworkParams.initEx(context);
		String params = UMCommonNetworkParams.getCommonUrlParams(context);

		return params;
	}
	
	/**
	 * Replaces the value of the first "&key=" parameter, up to the next "&" or the end of the
	 * string. With "a=1&b=2&c=3", key "b" and value "9": npos is 3, the head "a=1&b=" gets "9",
	 * the next "&" is at 7, giving "a=1&b=9&c=3". A key not preceded by "&", such as the first
	 * parameter, is not matched.
	 */
	public static String replaySubstr(String strFull,String strKey,String strNewvalue){
		String str = strFull;
		String strSub = "&"+strKey+"=";
		
		int npos = str.indexOf(strSub);
		if(-1 != npos){
			String strData = str.substring(0, npos+strSub.length());
			strData += strNewvalue;
			int nendpos = str.indexOf("&", npos+strSub.length());
			if(-1 != nendpos){
				strData += str.substring(nendpos);
			}
			str = strData;
		}
		
		
		return str;
	}
}
