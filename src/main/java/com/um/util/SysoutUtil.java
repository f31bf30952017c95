/*
 * Prints a tag and a message to standard output, joined by " -####- ".
 */
package com.um.util;

public class SysoutUtil {
	
	public static void printMsg(String tag,String msg){
		System.out.println(tag+" -####- "+msg);
	}
}
