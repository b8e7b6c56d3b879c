/*
 * Checks a remote version file on a worker thread and, when it differs from the installed version
 * name, posts to a Handler that shows an upgrade dialog. Accepting queues the APK with
 * DownloadManager under the id "galvolia" and shows a progress dialog. The watcher updates that
 * dialog and launches the installer once the download is done. The Handler and watcher are created
 * with the instance, so it must be constructed on a thread with a Looper.
 */
package com.galvolia.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.MyApplication;
import com.galvolia.config.Config;
import com.galvolia.download.DownloadEntity;
import com.galvolia.download.DownloadManager;
import com.galvolia.download.DownloadStatus;
import com.galvolia.download.service.DownloadDataChanged;
import com.galvolia.download.service.DownloadDataWatcher;
import com.galvolia.download.thread.DownloadTask;
import com.galvolia.interfaces.DialogOnClickListener;
import com.galvolia.views.CenterDialog;
import com.galvolia.views.LoadingDialog;

import java.io.DataInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AppAutoUpdate {

	/**
	 * Filled from the server JSON by checkVersion; desc becomes the upgrade dialog's message and
	 * apkUrl the download source.
	 */
	private String version;
	private String desc;
	private String apkUrl;
	private String versionName;

	private final int SUCCESS = 291;
	private final int FAIL = 292;
	Activity activity;

	public AppAutoUpdate(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The left button starts the download and the right one only closes the dialog; any exception
	 * while building or showing it is swallowed, so then no dialog appears.
	 */
	protected void showUpdataDialog() {

		try {
			CenterDialog centerDialog = new CenterDialog(activity,
					new DialogOnClickListener() {

						@Override
						public void onClickRightBtn(Dialog dialog) {

							dialog.dismiss();
						}

						@Override
						public void onClickLeftBtn(Dialog dialog) {

							downLoadApk();
							dialog.dismiss();
						}
					});
			centerDialog.doSetDialog(centerDialog, "有新版本", desc, "现在升级",
					"稍后再说");
			centerDialog.show();
		} catch (Exception e) {
		}
	}

	public void showFailure(String message) {
		ToastUtil.showToast(activity, message);
	}

	private CenterDialog downingDialog;

	private LoadingDialog mLoadingDialog;

	private DownloadManager mDownloadManager;

	/**
	 * The left button only hides the dialog; the download and watcher stay active, so the
	 * installer still launches when the download finishes.
	 */
	private void showDownLoadingDialog() {
		downingDialog = new CenterDialog(activity, new DialogOnClickListener() {

			@Override
			public void onClickRightBtn(Dialog dialog) {
				// 取消更新: the download stops and nothing is installed.
				mDownloadManager.removeObservable(watcher);
				DownloadTask task = DownloadDataChanged.getInstance().getDownloadTask().get("galvolia");
				if (task != null) {
					task.interrupt();
				}
				dialog.dismiss();
			}

			@Override
			public void onClickLeftBtn(Dialog dialog) {
				dialog.dismiss();
			}
		});
		downingDialog.doSetDialog(downingDialog, "下载中", null, "后台更新",
				"取消更新");

		downingDialog.showProgressBar();
		downingDialog.show();

	}

	/**
	 * Saves the APK as galvolia.apk in the app folder from SDCardUtils, under the id that the
	 * cancel button and the watcher look up.
	 */
	private void downLoadApk() {

		DownloadEntity downloadEntity = new DownloadEntity();
		downloadEntity.setId("galvolia");
		downloadEntity.setName("galvolia.apk");
		downloadEntity.setPath(SDCardUtils.getFileFullName(downloadEntity.getName()));
		downloadEntity.setUrl(apkUrl);

		mDownloadManager = new DownloadManager(activity);

		mDownloadManager.add(downloadEntity);
		mDownloadManager.addObservice(watcher);

		showDownLoadingDialog();
	}

	/**
	 * While the progress dialog is showing, this mirrors progress against size. Once the status is
	 * done, it installs from the entity's path and unregisters itself, so later changes do not
	 * launch the installer again.
	 */
	private DownloadDataWatcher watcher = new DownloadDataWatcher() {

		@Override
		public void onDataChanged(HashMap<String, DownloadEntity> mDownloadEntities) {
			
			for (Map.Entry<String, DownloadEntity> entry : mDownloadEntities.entrySet()) {
				// The map holds every download of the process (voices, attachments): only the APK counts.
				if (!"galvolia".equals(entry.getKey())) {
					continue;
				}
				if (downingDialog != null && downingDialog.isShowing()) {
					downingDialog.setProgress(entry.getValue().getProgress(), entry.getValue().getSize());
				}
				if (entry.getValue().getStatus() == DownloadStatus.done) {
					File file = new File(entry.getValue().getPath());
					installApk(file);
					mDownloadManager.removeObservable(watcher);
				}
			}
		}
	};

	/**
	 * Closes the progress dialog, then opens the file with the APK MIME type so the system
	 * installer handles it; NEW_TASK lets the installer start as its own task.
	 */
	protected void installApk(File file) {
		downingDialog.dismiss();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

	/**
	 * isShowFail reports both "already latest" and network failure, and isShowSuccess controls the
	 * upgrade dialog; the loading dialog appears only when both are true.
	 * MyApplication.ableUpateAPK is set on every path.
	 */
	public void checkVersion(final boolean isShowFail, final boolean isShowSuccess) {

		if (isShowFail && isShowSuccess) {
			mLoadingDialog = new LoadingDialog(activity);
			mLoadingDialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					String path = Config.apk_url;
					URL url = new URL(path);
					connection = (HttpURLConnection) url.openConnection();
					// Only the connect step is bounded, at 5000 ms; reads get no timeout here.
					connection.setConnectTimeout(5000);
					byte[] ResponseText = new byte[1024];
					StringBuffer ResultString = new StringBuffer(); // 接收返回字符串
					int numReadByte = 0; // 每次读取到的字节数
					// On any other status the buffer stays empty, so the JSONObject constructor
					// below throws and the catch reports the network-failure message.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						DataInputStream input = new DataInputStream(connection.getInputStream());
						while ((numReadByte = input.read(ResponseText, 0, ResponseText.length)) > 0) {
							ResultString.append(new String(ResponseText, 0,	numReadByte, "utf-8"));
						}
						input.close();
					}
					// Requires the keys version, desc and apkurl; a missing key throws and takes
					// the same failure path.
					JSONObject json = new JSONObject(ResultString.toString());
					version = json.getString("version");
					desc = json.getString("desc");
					apkUrl = json.getString("apkurl");
					versionName = Common.getVersionName(activity);

					if (mLoadingDialog != null) {
						mLoadingDialog.dismiss();
					}

					// Any difference counts, with no ordering: installed "1.1" against server
					// "1.0" also sets the flag and offers the download.
					if (!versionName.equals(version)) {

						MyApplication.ableUpateAPK = true;
						if (isShowSuccess) {
							Message msg = new Message();
							msg.what = SUCCESS;
							handler.sendMessage(msg);
						}

					}
					else {
						MyApplication.ableUpateAPK = false;
						if (isShowFail) {
							Message msg = new Message();
							msg.what = FAIL;
							msg.obj = "当前版本已经是最新";
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();

					if (mLoadingDialog != null) {
						mLoadingDialog.dismiss();
					}

					MyApplication.ableUpateAPK = false;
					if (isShowFail) {
						Message msg = new Message();
						msg.what = FAIL;
						msg.obj = "无法连接网络";
						handler.sendMessage(msg);
					}
				} finally {
					// closes the reply's stream too, read to its end or not
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * Bound to the Looper of the thread that builds this object, so the dialog and toast run there
	 * rather than on the worker thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				showUpdataDialog();

				break;
			case FAIL:
				showFailure("" + msg.obj);
				break;
			default:
				break;
			}
		}
	};
}
