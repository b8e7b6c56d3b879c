/*
 * Holds app-wide constants: a base URL read once from the galvolia.url system property, with a
 * default, plus endpoint URLs built by appending paths to it.
 */
package com.galvolia.config;

public class Config {
	public static final String url=System.getProperty("galvolia.url", "http://api.taskhub.example/");
	public static final String apk_url = url+"app/android.txt";  
	public static final String api_url =url+"api/";
	
	public final static String pay = "00";
	public final static String api_key = "YOUR_API_KEY";
	
	/** 
	 * 是否是调试模式
	 * 
	 */
	public static boolean isDebug = true; 
}
