/*
 * Drops a full-width list of choices from near the top of the screen. Each row shows a name, an
 * optional count in brackets and a mark on the selected row. setAdapterData supplies the list and
 * builds a fresh adapter. A row tap reports the position and name to MySelectDialogListener, moves
 * the mark to that row and dismisses. The list, the selected position and the listener are shared
 * between the dialog and its inner adapter.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvolia.R;
import com.galvolia.entity.MoreSelectEntity;
import com.galvolia.utils.Common;

import java.util.ArrayList;

public class MoreSelectDialog extends Dialog implements AdapterView.OnItemClickListener {
	
	private Context context;
	
	private View view;
	
	private ListView listview_moreselect;
	
	private ArrayList<MoreSelectEntity> listData;
	
	private MoreSelectAdapter adapter;
	
	public MoreSelectDialog(Context context) {
		super(context, R.style.NewDialog2);
		this.context = context;
		this.view = LayoutInflater.from(context).inflate(
				R.layout.moreselect_dialog, null);

		setContentView(view);
		
		// setWindow reads the context field, so it has to run after that field is assigned.
		setWindow();

		init();
	}
	
	private void init() {
		listview_moreselect = (ListView) view.findViewById(R.id.listview_moreselect);
		listview_moreselect.setOnItemClickListener(this);
	}

	/**
	 * Each call builds a new adapter, which resets the mark to the first row; the list is kept by
	 * reference, so later changes to it show after notifyData.
	 */
	public void setAdapterData(ArrayList<MoreSelectEntity> listData) {
		this.listData = listData;
		
		adapter = new MoreSelectAdapter();
		listview_moreselect.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only valid after setAdapterData, which creates the adapter.
	 */
	public void notifyData() {
		adapter.notifyDataSetChanged();
	}

	public void setWindow() {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Offsets the dialog 48.5 dp below the top edge.
		params.y = Common.dip2px(context, 48.5f);
		window.setGravity(Gravity.TOP);
		window.setAttributes(params);
	}
	
	public void setWindow(View view){
		// getBottom is measured within the view's own parent and is 0 before layout; that value
		// becomes the window's offset from the top.
		int top = view.getBottom();
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.y = top;
		window.setGravity(Gravity.TOP);
		window.setAttributes(params);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The listener must be set before any row is tapped; it receives the row's select type as
		// the name.
		mMySelectDialogListener.selectDialogClick(position, listData.get(position).getSelectType(), this);
		
		// Storing the position keeps the mark on this row if the same dialog is shown again.
		adapter.setSelectPostion(position);
		adapter.notifyDataSetChanged();
		
		dismiss();
	}

	class MoreSelectAdapter extends BaseAdapter {
		/**
		 * Starts at 0, so the first row is marked before any tap.
		 */
		private int selectPositon = 0;

		public void setSelectPostion(int selectPositon) {
			this.selectPositon = selectPositon;
		}

		@Override
		public int getCount() {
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
						R.layout.moreselect_list_item, null, false);

				viewHolder.tx_selectname = (TextView) convertView
						.findViewById(R.id.tx_selectname);
				viewHolder.tx_selectnumber = (TextView) convertView
						.findViewById(R.id.tx_selectnumber);
				viewHolder.img_select = (ImageView) convertView
						.findViewById(R.id.img_select);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tx_selectname.setText(
					listData.get(position).getSelectType());
			
			// A count of -1 means no count is shown; INVISIBLE keeps the row's layout space.
			if(listData.get(position).getNumber()==-1){
				viewHolder.tx_selectnumber.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.tx_selectnumber.setVisibility(View.VISIBLE);
				// A count of 5, for example, is shown as "（5）" with full-width brackets.
				viewHolder.tx_selectnumber.setText("（" + listData.get(position).getNumber()
						+ "）");
			}
			

			// Visibility is set in both branches because a recycled row view may still carry the
			// previous row's mark.
			if (selectPositon == position) {
				viewHolder.img_select.setVisibility(View.VISIBLE);
			} else {
				viewHolder.img_select.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	static class ViewHolder {
		TextView tx_selectname;
		TextView tx_selectnumber;

		ImageView img_select;
	}
	
	public interface MySelectDialogListener{
		void selectDialogClick(int position,String selectName, MoreSelectDialog dialog);
	}

	private MySelectDialogListener mMySelectDialogListener;

	public void setMySelectDialogListener(MySelectDialogListener mMySelectDialogListener) {
		this.mMySelectDialogListener = mMySelectDialogListener;
	}
}
