package com.galvolia.download;

import java.io.Serializable;

/**
 * One file to download; it travels to DownloadService as an Intent extra. progress counts the
 * bytes written so far, size is the reply's Content-Length (-1 when the server sends none).
 */
public class DownloadEntity implements Serializable {

	/**
	 * Keep this fixed: changing it stops instances serialized by the current class from reading
	 * back.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private int tagId;
	private String name;
	private String path;
	private String url;
	private int progress;
	/**
	 * int holds at most 2,147,483,647 bytes. Check for -1 before working out a percentage from
	 * progress.
	 */
	private int size;
	private DownloadStatus status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public DownloadStatus getStatus() {
		return status;
	}

	public void setStatus(DownloadStatus status) {
		this.status = status;
	}
}
