/*
 * Keeps one shared instance that supplies an app data directory path, the name of a decoder
 * library file, and an ARM version check read from /proc/cpuinfo, and it starts a DownV5Decode
 * task with a caller's listener. The path is cached in the instance, so whichever getAppPath
 * overload runs first fixes it for all later calls. The CPU check and the download-type flag are
 * static and need no instance.
 */
package com.um.util;

import android.content.Context;

import com.um.player.phone.update.DownV5Decode;
import com.um.player.phone.videos.ISearchListener;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class V5DecodeManage {
    
    private static V5DecodeManage mInstance = null;
    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized V5DecodeManage getinstance(){
        if(mInstance == null){
            mInstance = new V5DecodeManage();
        }
        return mInstance;
    }
    
	private V5DecodeManage()
	{
		
	}

	private final String strV5DecodeFileName = "libSXDecoderv.so";
	private String m_strCurPath=null;
	
	public  String getAppPath( )
	{
		if(null==m_strCurPath)
		{
			m_strCurPath = "/data/data/com.um.mplayer";
		}

		return m_strCurPath;
	}
	
	public  String getAppPath( Context context){
		
		if(null==m_strCurPath&&null!=context){
			// Takes the parent of the files directory by cutting at the last slash, for example
			// "/data/data/x/files" becomes "/data/data/x".
			m_strCurPath = context.getApplicationContext().getFilesDir().getAbsolutePath();
			int n = m_strCurPath.lastIndexOf("/");
			if(-1!=n){
				m_strCurPath = m_strCurPath.substring(0, n);
			}
			if(null==m_strCurPath||0==m_strCurPath.length()){
				m_strCurPath = "/data/data/com.um.mplayer";
			}
		}

		return m_strCurPath;
	}	
	
	public String getV5DecodeFielName(){
		return strV5DecodeFileName;
	}
	
	/**
	 * 只支持v4,v5
	 */
	public static boolean isCpuV5(){
		boolean b = false;
		int mode = getCpuProcessor();
		// For example, "ARMv5TEJ" gives 5, which returns true, while "ARMv7" or the default 6
		// returns false.
		if(mode<=5){//支持v4,v5
			b = true;
		}
		return b;
	}
	
	static boolean bDownType = false;
	   public static void SetDownType( boolean bType){
	    
	    bDownType = bType;
	   }
	   
	   public static boolean isDownType( ){
	        return bDownType;
	       }
	   
	/**
	 * 返回 处理器 版本默认6。
	 */ 
   private static int getCpuProcessor(){
	  
	   int mode = 6;//默认6 
	   
	    String path="/proc/cpuinfo";  
	    final String strTag = "Processor" ;
	    final String strArmVal = "ARMv" ;
	    final String strSubArmVal = "(v" ;//取 "ARMv" 或 "(v" 后的一位数字作为版本
	      try {  
	        FileReader fr=new FileReader(path);  
	        BufferedReader br=new BufferedReader( fr, 8192);  
	        
	        String text;
	        int npos = -1;
	          // Reading stops at end of file or at the first empty line, and only the first line
	          // containing "Processor" is parsed before the break.
	          while( (text = br.readLine())!=null&&text.length()>0 )
	          { 
	        	  npos = text.indexOf( strTag );
	        	  if( -1==npos){
	        		  continue;
	        	  }
	        	  npos = text.indexOf( strArmVal );
	        	  if( -1!=npos){
	        		  
	        		  // Reads only the single character after "ARMv", so "ARMv7 Processor rev 1"
	        		  // yields 7.
	        		  String s = text.substring(npos+strArmVal.length(),npos+strArmVal.length()+1) ;
	        		  mode = Integer.parseInt(s);
	        		  
	        	  }else{
	        		  
	        		  // Falls back to the digit after "(v", as in "(v7l)".
	        		  npos = text.indexOf( strSubArmVal );
	        		  if( -1!=npos){
	        			  
	        			  String s = text.substring(npos+strSubArmVal.length(),npos+strSubArmVal.length()+1) ;
	  	        		  mode = Integer.parseInt(s);
	        		  }
	        	  }
	        	  break;
	              
	          }  
	          br.close();  
	      } catch (IOException e) {  
	          // On a read failure the default of 6 is returned, so isCpuV5 reports false.
	          e.printStackTrace();
	          
	      } 
	      return mode;
    }
   
	public boolean DownLoadLibrary( Context context , ISearchListener Linstener){
		
		boolean b = false;
		
		// Returning true means only that the task was started, not that the download succeeded.
		if(null!=context&&null!=Linstener){
			
			DownV5Decode dl = new DownV5Decode(context);
			dl.setSearchListener(Linstener);
			dl.execute();
			b = true;
		}
		return b;
	}
	
}
