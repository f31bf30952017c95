/*
 * Mutable int holder used as an output argument: bytebyte stores a match index in it, and
 * getTvlData stores a length and a tag.
 */
package com.um.player.phone.util;


public class myInteger {
	
	int m_nvalue = -1;
	int m_ntag = 0;
	
	public void set(int nvalue){
		m_nvalue = nvalue;
	}
	
	public int get(){
		return m_nvalue;
	}
	
	public void setTag(int ntag){
		m_ntag = ntag;
	}
	public int getTag(){
		return m_ntag;
	}
}
