/*
 * Turns an HTTP response into a typed result. Status 200 or 201 hands a string to bindData, which
 * returns null here and is meant to be overridden. Every other status, and any parse or read
 * failure, becomes an AppException. The class or type set through the fluent setters is stored for
 * bindData to use.
 */
package com.galvolia.net.callback;

import com.AppException;
import com.galvolia.utils.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public abstract class AbstractCallBack<T> implements ICallBack<T> {

	public Type mReturnType;
	public Class<T> mReturnClass;
	
	/**
	 * When non-empty, this string itself is passed to bindData in place of the response body, and
	 * the body is never read.
	 */
	public String path;
	
	@Override
	public T handle(HttpResponse response) throws AppException {
		try {
			HttpEntity httpentity = response.getEntity();
			int code = response.getStatusLine().getStatusCode();
			switch (code) {
			case HttpStatus.SC_OK:
			case HttpStatus.SC_CREATED:
				T t = null;
				if(!StringUtils.isEmpty(path))
				{
					t = bindData(path);
				}
				else {
					String result = EntityUtils.toString(httpentity);
					t = bindData(result);
				}
				return t;
			default:
				throw new AppException(
						AppException.EnumException.CloudException,
						response.getStatusLine().getReasonPhrase());
			}
		} catch (ParseException e) {
			throw new AppException(AppException.EnumException.ParseException,
					e.getMessage());
		} catch (IOException e) {
			throw new AppException(AppException.EnumException.IOException, e.getMessage());
		}
	}
	
	protected T bindData(String jsonString) {
		return null;
	}
	
	public AbstractCallBack<T> setReturnClass(Class<T> cls) {
		this.mReturnClass = cls;
		return this;
	}
	
	public AbstractCallBack<T> setReturnType(Type type) {
		this.mReturnType = type;
		return this;
	} 
}
