/*
 * Worker thread that downloads one entity's URL into its local path with a GET and reports to the
 * service Handler. Each chunk read adds to the entity's progress and posts a progress message.
 * Reaching end of stream posts a done message, and any exception posts an error message instead.
 * Every message carries the same mutable entity object.
 */
package com.galvolia.download.thread;

import android.os.Handler;
import android.os.Message;

import com.galvolia.download.DownloadEntity;
import com.galvolia.download.DownloadStatus;
import com.galvolia.utils.Constants;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends Thread {

	private DownloadEntity entity;

	private Handler mHandler;

	/**
	 * Connect and read timeouts in milliseconds; a read that stalls longer fails the download
	 * through the error path.
	 */
	private int CONNECT_TIME = 3000;
	private int READ_TIME = 3000;

	public DownloadTask(final DownloadEntity entity,final Handler mHandler) {
		this.entity = entity; 
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		super.run();
		singleDownloadThread();
	}

	private void singleDownloadThread() {

		HttpURLConnection connection = null;
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			URL url = new URL(entity.getUrl()); 

			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET"); 

			connection.setConnectTimeout(CONNECT_TIME); 
			connection.setReadTimeout(READ_TIME); 

			// 创建本地文件    写入下载文件
			fos = new FileOutputStream(entity.getPath());
			// 声明输入流  下载
			is = connection.getInputStream();
			byte[] buffer = new byte[2048];
			int len = 0;

			long contentlength = connection.getContentLength();
			// getContentLength gives -1 when the server sends no length, so the size is then -1.
			entity.setSize((int)contentlength);

			// Example: a 5000-byte body is read in chunks of at most 2048 bytes, so it produces at
			// least three progress messages, such as 2048, 2048 and 904.
			while ((len = is.read(buffer)) != -1) { // 输入流是否已经读取完 	
				// A cancelled download (the thread interrupted) ends in the failure path.
				if (isInterrupted()) {
					throw new InterruptedIOException();
				}
				// 设置进度
				entity.setProgress(entity.getProgress()+ len);
				Message msg = mHandler.obtainMessage();
				msg.what = Constants.Download.UPDATA_DOWNLOAD_PROGRESS;
				msg.obj = entity;
				mHandler.sendMessage(msg);
				fos.write(buffer, 0, len);
			}
			// 下载完成
			entity.setStatus(DownloadStatus.done);
			Message msg = mHandler.obtainMessage();
			msg.what = Constants.Download.DOWNLOAD_DONE;
			msg.obj = entity;
			mHandler.sendMessage(msg);

			is.close();
			fos.flush();
			fos.close();

		} catch (Exception e) {
			entity.setStatus(DownloadStatus.netError);
			Message msg = mHandler.obtainMessage();
			msg.what = Constants.Download.DOWNLOAD_ERROR;
			msg.obj = entity;
			mHandler.sendMessage(msg);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
			if (connection != null) {
				connection.disconnect();
			}
		}

	}
}
