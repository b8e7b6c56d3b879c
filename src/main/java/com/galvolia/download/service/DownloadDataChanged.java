/*
 * Process-wide store of download state, shared by DownloadService, its Handler and the watchers.
 * It keeps entities and running tasks in two maps keyed by entity id, and tells registered
 * Observers to reload after each change.
 */
package com.galvolia.download.service;

import com.galvolia.download.DownloadEntity;
import com.galvolia.download.thread.DownloadTask;

import java.util.HashMap;
import java.util.Observable;

public class DownloadDataChanged extends Observable {

	private static DownloadDataChanged mDataChanged = null;

	private HashMap<String, DownloadEntity> mDownloadEntities = new HashMap<String, DownloadEntity>();

	private HashMap<String, DownloadTask> mDownloadTask = new HashMap<String, DownloadTask>();

	public static DownloadDataChanged getInstance() {
		if (mDataChanged == null) {
			mDataChanged = new DownloadDataChanged();
		}
		return mDataChanged;
	}

	public synchronized void notifyDataChanged() {
		// Observable only delivers notifyObservers when the changed flag is set, so the flag is
		// set first; notifyObservers clears it again.
		setChanged();
		notifyObservers();
	}

	
	public HashMap<String, DownloadTask> getDownloadTask() {
		return mDownloadTask;
	}

	public HashMap<String, DownloadEntity> getDownloadEntities() {
		return mDownloadEntities;
	}
//  获得下载线程的数目
	public int getDownloadTaskSize() {
		return mDownloadTask.size();
	}

	public void addToQueue(final DownloadEntity entity) {
		// An entity whose id is already present replaces the stored one.
		mDownloadEntities.put(entity.getId(), entity);
	}

	public void addToTaskQueue(final String id, final DownloadTask task) {
		mDownloadTask.put(id, task);
	}
//更新下载进度
	public synchronized void updataProgress(final DownloadEntity entity) {
		mDownloadEntities.put(entity.getId(), entity);
		notifyDataChanged();
	}
//	删除下载的task
	public void removeTask(String id){
		mDownloadTask.remove(id);
	}
}
