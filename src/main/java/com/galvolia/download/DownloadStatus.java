package com.galvolia.download;

/**
 * DownloadService parses these with valueOf, so renaming a constant changes the string that
 * intents must carry.
 */
public enum DownloadStatus {
	// 初始化  等待  下载中    结束  下载出错
	add, waitting, downing, done, netError;
}
