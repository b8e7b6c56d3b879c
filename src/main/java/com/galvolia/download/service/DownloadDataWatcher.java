/*
 * Adapter that turns Observer callbacks from DownloadDataChanged into onDataChanged calls carrying
 * its full entity map.
 */
package com.galvolia.download.service;

import com.galvolia.download.DownloadEntity;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public abstract class DownloadDataWatcher implements Observer {


	@Override
	public void update(Observable observable, Object data) {
		// The data argument is ignored; the current map is read from the singleton instead.
		onDataChanged(DownloadDataChanged.getInstance().getDownloadEntities());
	}
	/**数据监听处理
	 * @param entities  下载实例集合
	 */
	public abstract void onDataChanged( HashMap<String, DownloadEntity> entities);
}
