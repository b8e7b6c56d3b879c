/*
 * Binds image entries to rows whose ImageView loads the entry's path through the shared
 * ImageLoader. Every ImageView it binds is remembered once, so the owner can call recycleBitmap to
 * cancel pending loads and clear the pictures. After that the adapter can bind rows again and
 * starts tracking views anew.
 */
package com.galvolia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galvolia.R;
import com.galvolia.entity.ImageInfoEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The images of a task or draft, one row each, loaded from their URLs (for LinearLayoutListView).
 */
public class ImageListAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<ImageInfoEntity> listData;
	/**
	 * Each row's ImageView at most once; the contains check in getView skips a recycled row that
	 * is bound again.
	 */
	private final ArrayList<ImageView> imageViews = new ArrayList<ImageView>();

	/** list may be null: no images. */
	public ImageListAdapter(Context context, ArrayList<ImageInfoEntity> list) {
		this.context = context;
		// A null list becomes an empty list, so getCount returns 0 and no row is built.
		this.listData = list == null ? new ArrayList<ImageInfoEntity>() : list;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public ImageInfoEntity getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.imagelist_item, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.img_taskinfo_image);
		if (!imageViews.contains(imageView)) {
			imageViews.add(imageView);
		}
		// The path is given to the loader as the image URL.
		ImageLoader.getInstance().displayImage(listData.get(position).getPath(), imageView);
		return convertView;
	}

	/** Stops the loads still running and lets go of the bitmaps shown. */
	public void recycleBitmap() {
		for (ImageView imageView : imageViews) {
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageDrawable(null);
		}
		imageViews.clear();
	}
}
