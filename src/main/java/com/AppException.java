package com;

/**
 * The one exception the net layer hands to a callback's onFailure.
 */
public class AppException extends Exception {

	public static enum EnumException {
		NormalException, ClientProtocolException, HttpClienUtilException, CloudException, ParseException, IOException
	}

	public AppException(EnumException type, String message) {
		super(message);
	}

	/**
	 * The same text as getMessage(): the message that was given to the constructor.
	 */
	public String getExceptionMessage() {
		return getMessage();
	}
}
