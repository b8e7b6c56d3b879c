package com;

/**
 * The one exception the net layer hands to a callback's onFailure; its type says where it arose.
 */
public class AppException extends Exception {

	public static enum EnumException {
		NormalException, ClientProtocolException, HttpClienUtilException, CloudException, ParseException, IOException
	}

	private EnumException type;

	public AppException(EnumException type, String message) {
		super(message);
		this.type = type;
	}

	public EnumException getType() {
		return type;
	}

	public String getExceptionMessage() {
		return getMessage();
	}
}
