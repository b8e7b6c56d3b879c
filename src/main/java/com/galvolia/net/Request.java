/*
 * Describes one HTTP call to the configured API and starts it. The constructor builds the URL from
 * Config.api_url and the API method name, with parameters in the query string for GET or in a form
 * body for POST. setCallBack must be called before execute or executeForNoDilaog, because the task
 * calls iCallBack from both its background and UI steps. The loading-text and hide methods reach
 * the dialog only through requestTask, so they act only once execution has begun.
 */
package com.galvolia.net;

import android.content.Context;

import com.galvolia.config.Config;
import com.galvolia.net.callback.ICallBack;
import com.galvolia.utils.SDCardUtils;

import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

public class Request {
	
	public String url;
	public HttpEntity entity;
	public RequestMethod method;
	/**
	 * Set by execute or executeForNoDilaog. It is null before then, which makes the dialog methods
	 * do nothing.
	 */
	public HttpRequestTask requestTask;
	public ICallBack iCallBack;
	public static final String ENCODING = "UTF-8";
	public Map<String,String> headers = new HashMap<String,String>();
	private String urlMethod;
	/**
	 * @param urlMethod
	 *          调用的api接口方法名称
	 * @param method
	 *          请求的method GET或POST
	 * @param requestMap
	 *          请求GET/POST的参数K-V集合
	 */
	public Request(String urlMethod, RequestMethod method, HashMap<String, Object> requestMap) {
		this.urlMethod = urlMethod;
		// For DELETE or PUT neither branch runs and url stays null; HttpClientUtil rejects those
		// methods as well.
		if(method == RequestMethod.GET) {
			this.url = Config.api_url + urlMethod + setGetUrl(requestMap);
		} else if(method == RequestMethod.POST) {
			this.url = Config.api_url + urlMethod;
			setEntity(requestMap);
		}
		this.method = method;
	}

	public String setGetUrl(HashMap<String, Object> requestMap) {
		StringBuilder sb = new StringBuilder();
		try {
			Iterator<Map.Entry<String, Object>> iter = requestMap.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<String, Object> entry = iter.next();
				// The first pair gets "?" and the rest get "&"; an empty map yields an empty
				// string and a bare URL. Values are URL-encoded from their string form but keys
				// are not, so {NowPage=2} gives "?NowPage=2". Pair order follows HashMap
				// iteration.
				if(sb.length()==0){
					sb.append("?");
				}else{
					sb.append("&");
				}
				sb.append(entry.getKey()+"="+URLEncoder.encode(entry.getValue()+"", ENCODING));
			}
		} catch (UnsupportedEncodingException e) {
			// never get exception
		}
		System.out.println(urlMethod+"~~~~Get~~~~"+sb.toString());
		return sb.toString();
	}

	public  void setEntity(HashMap<String, Object> requestMap) {
		try {
			ArrayList<NameValuePair> forms = new ArrayList<NameValuePair>();
			Iterator<Map.Entry<String, Object>> iter = requestMap.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<String, Object> entry = iter.next();
				// Keys and values are converted by string concatenation, so a null value is sent
				// as the text "null".
				forms.add(new BasicNameValuePair(entry.getKey()+"", entry.getValue()+""));
			}
			System.out.println(urlMethod+"~~~~Post~~~~"+forms.toString());
			this.entity = new UrlEncodedFormEntity(forms, ENCODING);
		} catch (UnsupportedEncodingException e) {
			// never get exception
		}
	}
	
	public void writeFileSdcard(String message){
		 // Try-with-resources closes the stream. The file is overwritten rather than appended to,
		 // the bytes use the platform default charset, and errors are only printed.
		 try (FileOutputStream fout = new FileOutputStream(SDCardUtils.getFileFullName("post.txt"))) {

		 byte [] bytes = message.getBytes();
		 fout.write(bytes);
		 }
		 catch(Exception e){
		 e.printStackTrace();
		 }
		 System.out.println("写完文件");
	}
	
	/**
	 * Post请求参数Form形式
	 * @param forms
	 */
	public void setEntity(ArrayList<NameValuePair> forms) {
		try {
			this.entity = new UrlEncodedFormEntity(forms, ENCODING);
		} catch (UnsupportedEncodingException e) {
			// never get exception
		}
	}
	
	/**
	 * Post请求，内容json字符串
	 * @param postContent
	 */
	public void setEntity(String postContent) {
		try {
			// Each setEntity call replaces any earlier body. This one sends the string as UTF-8
			// text.
			this.entity = new StringEntity(postContent, ENCODING);
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
	}
	
	public void setEntity(byte[] bytes) {
		this.entity = new ByteArrayEntity(bytes);
	}
	
	public void setCallBack(ICallBack iCallBack) {
		this.iCallBack = iCallBack;
	}
	
	public void executeForNoDilaog(Context context) {
		// A new task is created on every call because an AsyncTask can run only once. false here
		// means no loading dialog is shown.
		this.requestTask = new HttpRequestTask(this, context, false);
		this.requestTask.execute();
	}
	
	public void execute(Context context) {
		this.requestTask = new HttpRequestTask(this, context, true);
		this.requestTask.execute();
	}
	
	/**
	 * 设置加载对话框的显示文字
	 * @param text
	 */
	public void setLoadingText(String text) {
		if(requestTask != null) {
			requestTask.setLoadingText(text);
		}
	}
	
	/**
	 * 设置加载对话框的显示文字
	 * @param stringId
	 */
	public void setLoadingText(int stringId) {
		if(requestTask != null) {
			requestTask.setLoadingText(stringId);
		}
	}

	/**
	 * 隐藏加载对话框
	 */
	public void hideLoadingDialog() {
		if(requestTask != null) {
		    requestTask.hideLoadingDialog();
		}
	}
	
	public static enum RequestMethod {
		GET,
		POST,
		DELETE,
		PUT
	}
	
}
