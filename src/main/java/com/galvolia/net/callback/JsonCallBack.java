/*
 * Binds response text by logging it and deserializing it with Gson into the configured target; a
 * set class wins over a set type, and with neither set the result is null.
 */
package com.galvolia.net.callback;

import com.galvolia.utils.JsonParser;

public abstract class JsonCallBack<T> extends AbstractCallBack<T> {

	@Override
	protected T bindData(String jsonString) {
		
		System.out.println("~~~~~GalvoLia's HttpCallback~~~~~" + jsonString);
		
		if (mReturnClass != null) {
			return JsonParser.deserializeByJson(jsonString, mReturnClass);
		} 
		else if (mReturnType != null) {
			return JsonParser.deserializeByJson(jsonString, mReturnType);
		}
		return null;
	}

}
