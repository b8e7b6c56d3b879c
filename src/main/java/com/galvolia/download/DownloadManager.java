/*
 * Front end for starting downloads: it throttles requests and forwards each accepted one as an
 * Intent to DownloadService, which does the work. It also registers and removes
 * DownloadDataWatcher observers on the shared DownloadDataChanged instance, which is how download
 * state comes back to callers.
 */
package com.galvolia.download;

import android.content.Context;
import android.content.Intent;

import com.galvolia.download.service.DownloadDataChanged;
import com.galvolia.download.service.DownloadDataWatcher;
import com.galvolia.download.service.DownloadService;
import com.galvolia.utils.Constants;

public class DownloadManager {

	private static DownloadManager mDownloadManager = null;

	private static final int MIN_EXECUTE_INTERVAL = 1000;
	private long lastExecutetime;

	private Context context;

	public DownloadManager(Context context) {
		this.context = context;
	}

	/**
	 * Creates the single instance lazily; the Context given on the first call is kept and any
	 * later Context is ignored.
	 */
	public static DownloadManager getInstance(final Context context) {
		if (mDownloadManager == null) {
			mDownloadManager = new DownloadManager(context);
		}
		return mDownloadManager;
	}

	public void add(final DownloadEntity entity) {
		// A request inside the throttle window is dropped without notice; nothing is queued for
		// later.
		if (checkIfExecutable()) {
			context.startService(getIntent(entity, DownloadStatus.add));
		}
	}

	public void pause() {
		
		
	}
	public void resume(){
		
		
	}
	public void cancle(){
		
	}

	private Intent getIntent(final DownloadEntity entity, final DownloadStatus status) {
		final Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra(Constants.Download.KEY_DOWNLOAD_ENTITY, entity);
		intent.putExtra(Constants.Download.KEY_DOWNLOAD_STATUS, DownloadStatus.add.name());
		return intent;
	}

	/**
	 * Allows one call per window. If the last accepted call was at 5000 ms, a call at 5800 gives
	 * 800, which is not above 1000, so it returns false. A call at 6001 gives 1001, so it returns
	 * true and resets the time. Exactly 1000 is still refused.
	 */
	private boolean checkIfExecutable() {
		boolean flag = false;
		if ((System.currentTimeMillis() - lastExecutetime) > MIN_EXECUTE_INTERVAL) {
			lastExecutetime = System.currentTimeMillis();
			flag = true;
		}
		return flag;
	}

	public void clearDownloadList() {
	}

	// 添加内容监听
	public void addObservice(DownloadDataWatcher watcher) {
		DownloadDataChanged.getInstance().addObserver(watcher);
	}

	// 删除内容监听
	public void removeObservable(DownloadDataWatcher watcher) {
		DownloadDataChanged.getInstance().deleteObserver(watcher);
	}

	// 删除全部监听
	public void removeObservable() {
		DownloadDataChanged.getInstance().deleteObservers();
	}

}
