/*
 * Shows a full-width dialog at the bottom of the screen listing SpinnerEntity rows, each a label
 * with an optional image loaded through Universal Image Loader. The caller supplies rows and a
 * title with setAdapterData, and a listener plus a SpinnerActionStatus with
 * setOnSpinnerDialogListener. Tapping a row passes the position, the entity and that status back,
 * then dismisses the dialog. The status is only echoed, which lets one listener tell several
 * pickers apart.
 */
package com.galvolia.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvolia.R;
import com.galvolia.entity.SpinnerEntity;
import com.galvolia.utils.StringUtils;

import java.util.ArrayList;

public class SpinnerDialog extends Dialog implements OnItemClickListener {
	private ListView spinnerlistview;
	private Context context;
	private View view;
	private SpinnerDialogAdapter adapter;
	private ArrayList<SpinnerEntity> listData = null;
	private OnSpinnerDialogListener mOnSpinnerDialogListener;
	private SpinnerActionStatus action;
	private ImageLoader mImageLoader;
	private TextView spinner_title;

	public SpinnerDialog(Context context) {
		super(context, R.style.NewDialog);
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.spinnerdialog,
				null);
		setContentView(view);
		setWindow();
		init();
	}

	private void init() {
		spinner_title = (TextView) view.findViewById(R.id.spinner_title);
		spinnerlistview = (ListView) view.findViewById(R.id.spinnerlistview);
		spinnerlistview.setOnItemClickListener(this);
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * title is a string resource id. A new adapter is attached on each call and reads the listData
	 * field when drawing, so rows follow the list passed most recently.
	 */
	public void setAdapterData(ArrayList<SpinnerEntity> listData, int title) {
		this.listData = listData;
		spinner_title.setText(context.getResources().getString(title));
		adapter = new SpinnerDialogAdapter();
		spinnerlistview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	public void setWindow() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(lp);
	}

	class SpinnerDialogAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// listData is null until setAdapterData runs, but this adapter is created only inside
			// that call.
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.spinnerlist_item, null, false);
				viewHolder.tx_selectname = (TextView) convertView
						.findViewById(R.id.tx_selectname);
				viewHolder.imageview = (ImageView) convertView
						.findViewById(R.id.imageview);
				// Keeping the looked-up views in the tag lets recycled rows skip findViewById.
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Visibility is set in both branches because recycled rows may carry the previous
			// item's state. Rows whose URL StringUtils.isEmpty accepts show only text.
			if (StringUtils.isEmpty(listData.get(position).getImageUrl())) {
				viewHolder.imageview.setVisibility(View.GONE);
			} else {
				viewHolder.imageview.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(listData.get(position).getImageUrl(),
						viewHolder.imageview);
			}
			viewHolder.tx_selectname
					.setText(listData.get(position).getLabel());
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tx_selectname;
		ImageView imageview;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The listener is used without a null check, so setOnSpinnerDialogListener must run before
		// a row can be tapped.
		mOnSpinnerDialogListener.selectDialogClick(position,
				listData.get(position), action);
		dismiss();
	}

	public void setOnSpinnerDialogListener(
			OnSpinnerDialogListener mOnSpinnerDialogListener,
			SpinnerActionStatus action) {
		this.mOnSpinnerDialogListener = mOnSpinnerDialogListener;
		this.action = action;
	}

	public interface OnSpinnerDialogListener {
		public void selectDialogClick(int position, SpinnerEntity entity,
				SpinnerActionStatus status);
	}

}
