/*
 * Runs one Request on an AsyncTask. The HTTP call and the callback's handle step happen in
 * doInBackground, and onPostExecute routes the result to onSuccess or onFailure on the UI thread.
 * An optional LoadingDialog is shown in onPreExecute and cancelled after the callback has run.
 */
package com.galvolia.net;

import android.content.Context;
import android.os.AsyncTask;

import com.AppException;
import com.galvolia.utils.ToastUtil;
import com.galvolia.views.LoadingDialog;

import org.apache.http.HttpResponse;

public class HttpRequestTask extends AsyncTask<Object, Integer, Object> {
	private Context context;
	private Request request;
	private boolean showDialog = true;
	private LoadingDialog loadingDialog;
	public HttpRequestTask(Request request, Context context, boolean isShowLoadingDialog) {
		super();
		this.context = context;
		this.request = request;
		this.showDialog = isShowLoadingDialog;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		Object obj;
		try {
			HttpResponse response = HttpClientUtil.execute(request);
			// handle processes the response off the main thread. An AppException from the call or
			// from handle becomes the result object; other exceptions are not caught here.
			obj = request.iCallBack.handle(response);
		} catch (AppException e) {
			obj = e;
		}
		return obj;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Failures show a generic network toast before onFailure, so a caller's own failure
		// handling comes on top of it.
		if(result instanceof AppException) {
			ToastUtil.showToast(context, "网络连接异常");
			request.iCallBack.onFailure((AppException) result);
		} else {
			request.iCallBack.onSuccess(result);
		}
		if(loadingDialog != null) {
		    loadingDialog.cancel();
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(showDialog) {
			loadingDialog = new LoadingDialog(context);
			loadingDialog.show();
		}
	}
	
	public void setLoadingText(String text) {
		if(loadingDialog != null) {
			loadingDialog.setLoadingText(text);
		}
	}
	
	public void setLoadingText(int stringId) {
		if(loadingDialog != null) {
			loadingDialog.setLoadingText(context.getResources().getString(stringId));
		}
	}
	
	public void hideLoadingDialog() {
		// Clearing the flag means onPreExecute creates no dialog if this runs before the task
		// starts.
		showDialog = false;
		if(loadingDialog != null) {
			loadingDialog.cancel();
		}
	}
}
