/*
 * Started, not bound, service that runs downloads. An add command stores the entity and either
 * starts a DownloadTask thread or marks the entity waiting once the running-task limit is reached.
 * Task threads report back through a Handler on the service's thread. That Handler updates the
 * shared store, notifies watchers and, when a task ends, starts the next waiting entity.
 */
package com.galvolia.download.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.galvolia.download.DownloadEntity;
import com.galvolia.download.DownloadStatus;
import com.galvolia.download.thread.DownloadTask;
import com.galvolia.utils.Constants;
import com.galvolia.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// A sticky restart after the process died brings a null intent.
		if (intent != null && !StringUtils.isEmpty(intent.getStringExtra(Constants.Download.KEY_DOWNLOAD_STATUS))) {

			// valueOf throws IllegalArgumentException if the extra is not a DownloadStatus
			// constant name; only add is acted on.
			switch (DownloadStatus.valueOf(intent.getStringExtra(Constants.Download.KEY_DOWNLOAD_STATUS))) {
			case add:
				// 添加新下载
				addDownload((DownloadEntity) intent.getSerializableExtra(Constants.Download.KEY_DOWNLOAD_ENTITY));
				break;

			default:
				break;
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The Handler is created on the thread that builds the service, so messages sent from
	 * DownloadTask threads are handled there one at a time.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			DownloadEntity entity = (DownloadEntity) msg.obj;
			switch (msg.what) {
			case Constants.Download.UPDATA_DOWNLOAD_PROGRESS:
				// 正在下载的进度
				DownloadDataChanged.getInstance().updataProgress(entity);
				break;
			case Constants.Download.DOWNLOAD_DONE:
				// 下载完成
				DownloadDataChanged.getInstance().addToQueue(entity);
				DownloadDataChanged.getInstance().notifyDataChanged();
				// Watchers are notified before the slot is freed. An entity started by
				// checkNextTask is not announced until its own task sends a message.
				checkNextTask((DownloadEntity) msg.obj);
				break;
			case Constants.Download.DOWNLOAD_ERROR:
				// 下载失败
				DownloadDataChanged.getInstance().addToQueue(entity);
				DownloadDataChanged.getInstance().notifyDataChanged();
				checkNextTask((DownloadEntity) msg.obj);
				break;
			default:
				break;
			}
		};

	};

	// 执行下载
	private synchronized void addDownload(final DownloadEntity entity) {
		DownloadDataChanged.getInstance().addToQueue(entity);
		// 判断当前的线程是否大于2个，如果大于2个就等待
		if (DownloadDataChanged.getInstance().getDownloadTaskSize() >= Constants.Download.DOWNLOAD_TASK_SIZE) {
			// 等待添加到下载队列当中
			entity.setStatus(DownloadStatus.waitting);
		} else {
			startDownload(entity);
		}
		DownloadDataChanged.getInstance().notifyDataChanged();
	}

	private synchronized void startDownload(final DownloadEntity entity) {
		entity.setStatus(DownloadStatus.downing);
		DownloadTask task = new DownloadTask(entity, mHandler);
		// The task is registered before it starts, so the task count already includes it and
		// removeTask finds its id when the end message arrives.
		DownloadDataChanged.getInstance().addToTaskQueue(entity.getId(), task);
		task.start();
	}

	protected synchronized void checkNextTask(final DownloadEntity entity) {

		// 删除线程值
		DownloadDataChanged.getInstance().removeTask(entity.getId());
		// 查找出所有的等待下载的任务
		HashMap<String, DownloadEntity> downloadEntities = DownloadDataChanged.getInstance().getDownloadEntities();
		if (downloadEntities == null) {
			return;
		}
		// HashMap order, not arrival order, decides which waiting entity runs next; only one is
		// started per finished task.
		for (Map.Entry<String, DownloadEntity> d : downloadEntities.entrySet()) {
			if (d.getValue().getStatus() == DownloadStatus.waitting) {
				startDownload(d.getValue());
				return;
			}
		}

	}

}
