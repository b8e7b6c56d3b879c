/*
 * Validates form input against fixed regular expressions; null always yields false, and
 * String.matches applies each pattern to the whole string.
 */
package com.galvolia.utils;

public class MatchUtil {

	private static String USERNAME = "^[\\w\\u4E00-\\u9FFF]{2,16}$";
	
	private static String PASSWORD = "^[^\\u4E00-\\u9FA5]{6,16}$";
	
	/**
	 * Optional + and digits, then 1, a second digit of 3, 4, 5, 7 or 8, then nine digits:
	 * "13812345678" passes, "12812345678" fails.
	 */
	private static String PHONE = "(\\+\\d+)?1[34578]\\d{9}$";
	
	private static String IDENTITY = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])(\\d{3}(\\d|X|x))$";
	
	/**
	 * Integer part 1 to 99 with no leading zero, then optional decimals: "5.25" passes, while
	 * "0.5" and "100" fail.
	 */
	private static String RATEOFRETURN = "^([1-9][0-9]?)(\\.\\d+)?$";
	
	public static Boolean isUserName(String matchString) {
		if(matchString == null) {
			return false;
		}
		return matchString.matches(USERNAME); 
	}
	
	public static Boolean isPassWord(String matchString) {
		if(matchString == null) {
			return false;
		}
		return matchString.matches(PASSWORD); 
	}
	
	public static Boolean isPhone(String matchString) {
		if(matchString == null) {
			return false;
		}
		return matchString.matches(PHONE); 
	}
	
	public static Boolean isIdentity(String matchString) {
		if(matchString == null) {
			return false;
		}
		return matchString.matches(IDENTITY); 
	}
	
	public static Boolean isRateOfReturn(String matchString) {
		if(matchString == null) {
			return false;
		}
		return matchString.matches(RATEOFRETURN); 
	}


}
