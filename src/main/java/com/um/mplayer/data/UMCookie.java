/*
 * Holds device and app properties and writes them out as ampersand-joined key=value strings.
 * Callers fill the fields through setters, then call one of three formatters. toString gives a
 * short form. toUpdateString gives a longer form that adds the network operator, media and several
 * fixed keys. toVchatUpdateString uses fixed version and license values instead of the fields.
 * Values are appended as they are, without URL encoding.
 */
package com.um.mplayer.data;

public class UMCookie
{
    /**
     * Starts null, unlike the string fields below, so an unset version is written as the text
     * null.
     */
    private String version ;
    private String license = "";
    private String deviceId = "";
    private String platform= "";
    private String model= "";
    private String networkOperator = "";
    private int userflag = 0;
    
    /**
     * These also start null. appid is read only by its getter, while media and countryIso are
     * printed as null if never set.
     */
    private String appid;
    private String media;
    private String countryIso;
    private int screenWidth ;
    private int screenHeight ;
    private int titlebarHeight ;
    /**
     * Both codec type fields default to char 0. uservdecType has package access, unlike its
     * siblings.
     */
    private char uservencType = 0;
    char uservdecType = 0;
    private boolean issystemlib = false;
    /**
     * Stays 1.5 until setScaleDensity is called.
     */
    private float iScaleDensity = (float)1.5;
    public void setScaleDensity(float iScaleDensity)
    {
    	this.iScaleDensity = iScaleDensity;
    }
    public float getScaleDensity()
    {
    	return iScaleDensity;
    }
    public void setDeviceId(String deviceId)
    {
    	this.deviceId = deviceId;
    }
    public String getDeviceId()
    {
    	return deviceId;
    }
    /**
     * Stores the value as given: toString and toUpdateString print it, and toVchatUpdateString
     * ignores it.
     */
    public void setLicense(String licence)
    {
        license = licence;
    }
    public String getLicense()
    {
        return license;
    }
    
    public void setPlatform(String platform)
    {
        this.platform = platform;
    }
    public String getPlatform()
    {
        return platform;
    }
    public void setModel(String model)
    {
        this.model = model;
    }
    public String getModel()
    {
        return model;
    }
    public void setNetworkOperator(String op)
    {
    	this.networkOperator = op;
    }
    public String getNetworkOperator()
    {
    	return this.networkOperator;
    }
    
    
    
    public void setUserflag(int flag)
    {
        userflag = flag;
    }
    public int getUserflag()
    {
        return userflag;
    }
    
    public void setUserVencType(char encType)
    {
    	uservencType = encType;
    }
    public char getUserVencType()
    {
    	return uservencType;
    }
    
    public void setUserVdecType(char vdectype)
    {
    	uservdecType = vdectype;
    }
    public char getUserVdecType()
    {
    	return uservdecType;
    }
    
    public int getScreenWidth()
    {
    	return screenWidth;
    }
    
    public int getScreenHeight()
    {
    	return screenHeight;
    }
    public void setScreenWidth(int width)
    {
    	screenWidth = width;
    }
    public void setScreenHeight(int height)
    {
    	screenHeight = height;
    }
   
    public void setTitleBarHeight(int height)
    {
    	titlebarHeight = height;
    }
    public int getTitleBarHeight()
    {
    	return titlebarHeight;
    }
    public void setMedia(String strmedia)
    {
    	media = strmedia;
    }
    public String getMedia()
    {
    	return media;
    }
    public void setAppId(String appid)
    {
    	this.appid = appid;
    }
    public String getAppId()
    {
    	return appid;
    }
    
    public void setVersion(String ver)
    {
    	version = ver;
    }
    public String getVersion()
    {
    	return version;
    }
   
    public String getCountryIso()
    {
        return countryIso;
    }
    public void setIsSystemLib(boolean bsystem)
    {
    	issystemlib = bsystem;
    }
    public boolean isSystemLib()
    {
    	return issystemlib;
    	
    }

    public void setCountryIso(String country)
    {
    	countryIso = country;
    }
    
    /**
     * Builds the short form with keys in the fixed order ver, lic, imei, md, pf, sw, sh, cc, apid.
     * apid is a constant literal, and the appid field is not used. Example: version 1.0, license
     * L, deviceId 123, model M, platform P, screen 480x800 and country cn give
     * ver=1.0&lic=L&imei=123&md=M&pf=P&sw=480&sh=800&cc=cn&apid=0300009a.
     */
    public String toString( )
    {
        StringBuffer cookieBuf = new StringBuffer("ver=");
        cookieBuf.append(version);
        
        cookieBuf.append("&lic=");
        cookieBuf.append(license);

        cookieBuf.append("&imei=");
        cookieBuf.append(deviceId);

        cookieBuf.append("&md=");
        cookieBuf.append(model);
        
        cookieBuf.append("&pf=");
        cookieBuf.append(platform);
        
        cookieBuf.append("&sw=");
        cookieBuf.append(screenWidth);
        
        cookieBuf.append("&sh=");
        cookieBuf.append(screenHeight);
        
        cookieBuf.append("&cc=");
        cookieBuf.append(countryIso);
        
        cookieBuf.append("&apid=");
		cookieBuf.append("0300009a");
      
        return cookieBuf.toString();

    }
    
    /**
     * The long form adds uid, sc and pcap keys with empty values and fixed rhv and rbd values. It
     * also adds the network operator and media fields, and uses a different constant apid from the
     * other two formatters.
     */
    public String toUpdateString( )
    {
        StringBuffer cookieBuf = new StringBuffer("ver=");
        cookieBuf.append(version);
        
        cookieBuf.append("&lic=");
        cookieBuf.append(license);
        
        cookieBuf.append("&uid=");
        cookieBuf.append("");
       
        cookieBuf.append("&imei=");
        cookieBuf.append(deviceId);
       
        cookieBuf.append("&md=");
        cookieBuf.append(model);
       
        cookieBuf.append("&pf=");
        cookieBuf.append(platform);
       
        cookieBuf.append("&sw=");
        cookieBuf.append(screenWidth);
       
        cookieBuf.append("&sh=");
        cookieBuf.append(screenHeight);
       
        cookieBuf.append("&rhv=");
        cookieBuf.append("android");
       
        cookieBuf.append("&rbd=");
        cookieBuf.append("2010_12_30_11_30");
       
		cookieBuf.append("&op=");
		cookieBuf.append(networkOperator);
		
		cookieBuf.append("&cc=");
        cookieBuf.append(countryIso);
        
        cookieBuf.append("&sc=");
        cookieBuf.append("");
	    
	    cookieBuf.append("&pcap=");
		  cookieBuf.append("");			      
		  
		  cookieBuf.append("&apid=");
		  cookieBuf.append("0x03000042");
		  
		  cookieBuf.append("&media=");
	       cookieBuf.append(media);
	      
	      return cookieBuf.toString();
    }
   
    /**
     * Uses the same key layout as toUpdateString, but ver, lic, apid and media come from literals,
     * so setVersion, setLicense and setMedia have no effect here. The device, screen, operator and
     * country fields are still read.
     */
    public String toVchatUpdateString( )
    {
      
        StringBuffer cookieBuf = new StringBuffer("ver=");
        cookieBuf.append("00.01.00");
        
        cookieBuf.append("&lic=");
        cookieBuf.append("ANDROID-00.01.06");
        
        cookieBuf.append("&uid=");
        cookieBuf.append("");
       
        cookieBuf.append("&imei=");
        cookieBuf.append(deviceId);
       
        cookieBuf.append("&md=");
        cookieBuf.append(model);
       
        cookieBuf.append("&pf=");
        cookieBuf.append(platform);
       
        cookieBuf.append("&sw=");
        cookieBuf.append(screenWidth);
       
        cookieBuf.append("&sh=");
        cookieBuf.append(screenHeight);
       
        cookieBuf.append("&rhv=");
        cookieBuf.append("android");
       
        cookieBuf.append("&rbd=");
        cookieBuf.append("2010_12_30_11_30");
       
		cookieBuf.append("&op=");
		cookieBuf.append(networkOperator);
		
		cookieBuf.append("&cc=");
        cookieBuf.append(countryIso);
        
        cookieBuf.append("&sc=");
        cookieBuf.append("");
	    
	    cookieBuf.append("&pcap=");
		  cookieBuf.append("");			      
		  
		  cookieBuf.append("&apid=");
		  cookieBuf.append("0300009a");
		  
		  cookieBuf.append("&media=");
	       cookieBuf.append("common");
	      
	      return cookieBuf.toString();
    }
    
    
    
}
