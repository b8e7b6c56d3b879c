/*
 * Wraps one shared Gson instance. It deserializes text into a Type, which suits generic lists, or
 * into a Class, and serializes objects back to JSON.
 */
package com.galvolia.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonParser {

	public static Gson gson = new Gson();
	
	/**
	 * @discription 将Json转化为对象或list
	 * @param jsonString
	 * @param type
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T deserializeByJson(String jsonString, Type type) {
		// Input that StringUtils judges empty returns null without calling Gson.
		if(!StringUtils.isEmpty(jsonString))
		{
			return (T) gson.fromJson(jsonString, type);
		}
		else {
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T deserializeByJson(String jsonString, Class<T> cls) {
		if (!StringUtils.isEmpty(jsonString)) {
			return (T) gson.fromJson(jsonString, cls);
		}
		return null;
	}
	
	public static <T> String serializeToJson(T t) {
		if (t == null)
		{
			// A null object yields an empty string rather than the text "null".
			return "";	
		}
		return gson.toJson(t);
	}
}
