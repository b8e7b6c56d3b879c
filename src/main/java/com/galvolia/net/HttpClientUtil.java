/*
 * Sends a Request through Apache HttpClient and returns the raw HttpResponse, turning transport
 * errors into AppException. execute picks get or post according to request.method. Each of those
 * builds a fresh DefaultHttpClient with 60-second timeouts, copies request.headers onto the
 * message and runs it synchronously. Because of that, callers must stay off the Android main
 * thread, as HttpRequestTask does.
 */
package com.galvolia.net;

import com.AppException;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HttpClientUtil {

	public static HttpResponse execute(Request request) throws AppException {
		HttpResponse response;
		switch (request.method) {
		case GET:
			response = get(request);
			break;
		case POST:
			response = post(request);
			break;
		// DELETE and PUT exist in RequestMethod but have no branch here, so they fail with a
		// NormalException that names the method.
		default:
			throw new AppException(AppException.EnumException.NormalException, "the method " + request.method.name() + " is not supported");
		}

		return response;
	}

	private static HttpResponse get(Request request) throws AppException {
		try {
			HttpClient client = new DefaultHttpClient();
			// Both limits are 60000 ms: the first for opening the connection, the second for
			// waiting on data from the socket.
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
			HttpGet get = new HttpGet(request.url);
			addHeader(get, request.headers);
			return client.execute(get);
		} catch (ClientProtocolException e) {
			throw new AppException(AppException.EnumException.ClientProtocolException, e.getMessage());
		} catch (IOException e) {
			throw new AppException(AppException.EnumException.HttpClienUtilException, e.getMessage());
		}
	}
	
	private static HttpResponse post(Request request) throws AppException {
		try {
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
			HttpPost post = new HttpPost(request.url);
			addHeader(post, request.headers);
			// The body is whatever entity Request prepared through its setEntity overloads, sent
			// as it is.
			post.setEntity(request.entity);
			return client.execute(post);
		} catch (ClientProtocolException e) {
			throw new AppException(AppException.EnumException.ClientProtocolException, e.getMessage());
		} catch (IOException e) {
			throw new AppException(AppException.EnumException.HttpClienUtilException, e.getMessage());
		}
	}

	private static void addHeader(HttpUriRequest request,Map<String, String> headers) {
		// A null or empty map adds nothing. addHeader appends, so a header name already on the
		// message gets a second value instead of being replaced.
		if (headers != null && headers.size() > 0) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				request.addHeader(entry.getKey(), entry.getValue());
			}
		}
	}
}
