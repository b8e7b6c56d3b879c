/*
 * Request callback: handle converts the raw response, and onSuccess and onFailure receive the
 * outcome.
 */
package com.galvolia.net.callback;

import com.AppException;

import org.apache.http.HttpResponse;

public interface ICallBack<T> {

	public void onSuccess(T t);
	
	public void onFailure(AppException t);

	public T handle(HttpResponse response) throws AppException;
}
