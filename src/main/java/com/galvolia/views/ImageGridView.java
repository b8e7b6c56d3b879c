package com.galvolia.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.galvolia.R;
import com.galvolia.activity.PhotoActivity;
import com.galvolia.utils.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of picked pictures (at most MAX_IMAGES) in a HorizontalScrollView, ending in an "add"
 * cell while there is room. The add cell opens TakePhotoDialog, which starts the camera (request
 * 1) or the gallery (request 2) of the host activity; the host decodes the result and hands it to
 * addImageToList, then gridviewInit. Tapping a picture takes it out again.
 */
public class ImageGridView extends GridView implements AdapterView.OnItemClickListener {

	public static final int MAX_IMAGES = 5;
	private static final int CELL_DP = 72;
	private static final int SPACING_DP = 6;

	/**
	 * Holds at most MAX_IMAGES pictures; addImageToList enforces the limit.
	 */
	private final List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	private HorizontalScrollView scrollView;
	private OnImageGridViewListener listener;
	private TakePhotoDialog takePhotoDialog;
	private final ImageGridAdapter adapter = new ImageGridAdapter();

	public ImageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Ties the grid to the scroll view around it and to the listener told of each change. */
	public void initData(HorizontalScrollView scrollView, OnImageGridViewListener listener) {
		this.scrollView = scrollView;
		this.listener = listener;
		setHorizontalSpacing(Common.dip2px(getContext(), SPACING_DP));
		setStretchMode(GridView.NO_STRETCH);
		setColumnWidth(Common.dip2px(getContext(), CELL_DP));
		setAdapter(adapter);
		setOnItemClickListener(this);
		gridviewInit();
	}

	/**
	 * This is the live list, not a copy. Changes made through it skip the size limit and
	 * gridviewInit.
	 */
	public List<Bitmap> getBitmapList() {
		return bitmapList;
	}

	/** The file the camera was asked to write, or null before the camera was opened. */
	public String getFullPhotoName() {
		return takePhotoDialog == null ? null : takePhotoDialog.getFullPhotoName();
	}

	/** Adds a picture while there is room; null (a failed decode) is left out. */
	public void addImageToList(Bitmap bitmap) {
		// A full grid silently ignores further pictures.
		if (bitmap != null && bitmapList.size() < MAX_IMAGES) {
			bitmapList.add(bitmap);
		}
	}

	/** Lays the cells out in one row, scrolls to its end and tells the listener the count. */
	public void gridviewInit() {
		int cells = adapter.getCount();
		int cell = Common.dip2px(getContext(), CELL_DP);
		int spacing = Common.dip2px(getContext(), SPACING_DP);
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) {
			// One row wide enough for every cell: 3 cells of 72 dp plus 6 dp spacing at density 2
			// give 3 * (144 + 12) = 468 px.
			params.width = cells * (cell + spacing);
			setLayoutParams(params);
		}
		// As many columns as cells keeps them all on one row.
		setNumColumns(cells);
		adapter.notifyDataSetChanged();
		if (scrollView != null) {
			// Posted so the scroll runs after the new width is laid out; scrolling at once would
			// use the old width.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(View.FOCUS_RIGHT);
				}
			});
		}
		if (listener != null) {
			listener.onImageGridViewChanged(bitmapList.size());
		}
	}

	/** Lets go of the pictures (the host calls it when it is destroyed). */
	public void recycle() {
		// The pictures leave PhotoActivity.bitmap before they are recycled, so it is not left
		// holding recycled bitmaps.
		PhotoActivity.bitmap.removeAll(bitmapList);
		for (Bitmap bitmap : bitmapList) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		bitmapList.clear();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The add cell is at index size; it exists only while fewer than MAX_IMAGES pictures are
		// held.
		if (position == bitmapList.size()) {
			// getContext() must be an Activity or this cast fails. A new dialog is made per tap,
			// and getFullPhotoName asks the latest one.
			takePhotoDialog = new TakePhotoDialog((Activity) getContext());
			takePhotoDialog.show();
		} else {
			// The picture also leaves PhotoActivity.bitmap; it is not recycled here.
			PhotoActivity.bitmap.remove(bitmapList.remove(position));
			gridviewInit();
		}
	}

	public interface OnImageGridViewListener {
		void onImageGridViewChanged(int size);
	}

	class ImageGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell for "add" while there is room; with 5 pictures there are exactly 5
			// cells.
			return bitmapList.size() < MAX_IMAGES ? bitmapList.size() + 1 : bitmapList.size();
		}

		@Override
		public Object getItem(int position) {
			return position < bitmapList.size() ? bitmapList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.imagegrid_item, parent, false);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.img_grid);
			if (position < bitmapList.size()) {
				imageView.setImageBitmap(bitmapList.get(position));
			} else {
				imageView.setImageResource(R.drawable.icon_addpic);
			}
			return convertView;
		}
	}
}
