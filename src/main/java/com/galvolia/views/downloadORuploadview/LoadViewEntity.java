/*
 * Holds the data for one LoadView row: the url, the file name, the message content, the id and tag
 * used to build the download request, and the watcher that is registered with the download
 * manager. It has no behaviour of its own.
 */
package com.galvolia.views.downloadORuploadview;

import com.galvolia.download.service.DownloadDataWatcher;

public class LoadViewEntity {

	public DownloadDataWatcher watcher;
	/**
	 * id starts as an empty string, so the content-only constructor leaves id empty rather than
	 * null.
	 */
	public String id = "",content; //(id是给下载用的， content是获取文件列表的content用)
	public String url,name;
	public int progress;
	public int tagId;
	public boolean isDownload;
	
	public LoadViewEntity(String content) {
		this.content=content;
	}
	/**
	 * The position argument is stored in tagId.
	 */
	public LoadViewEntity(String id, int position, String url, String name, String content , boolean isDownload,	DownloadDataWatcher watcher) {
		this.tagId = position;
		this.id = id;
		this.url = url;
		this.name = name;
		this.content = content;
		this.isDownload = isDownload;
		this.watcher = watcher;
	}
	public LoadViewEntity(String id, int position, String url, String name  , boolean isDownload,	DownloadDataWatcher watcher) {
		this.tagId = position;
		this.id = id;
		this.url = url;
		this.name = name;
		this.isDownload = isDownload;
		this.watcher = watcher;
	}
	
	
}
