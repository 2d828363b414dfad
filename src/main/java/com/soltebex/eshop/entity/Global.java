/*
 * Static fields shared by all code in the process and changed by plain assignment; they start from
 * these defaults each time the class is loaded.
 */
package com.soltebex.eshop.entity;

public class Global {

	public static int serverVersionCode = 0;
	public static String serverVersionName = "";
	public static String downloadDir1 = ""; 
	public static String downloadDir2 = ""; 
	public static String fileName = ""; 
	public static String fileSize = ""; 
	/**
	 * Held as the string "0" rather than a boolean, so checks must compare text.
	 */
	public static String forceUpdate = "0";
	public static boolean versionCheckFlg = true;
	
}
