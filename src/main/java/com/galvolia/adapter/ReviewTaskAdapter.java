/*
 * Binds tasks awaiting review to list rows, keeping a ViewHolder in each row's tag so a recycled
 * row skips the findViewById lookups. A row shows the title, the reward, the submission count
 * formatted into the reviewtask_number string, and the post date. A tap starts
 * ReviewTaskInfoActivity with the task id under ITEM_ID_VALUE. The list is held by reference, so
 * changes the owner makes to it appear after notifyDataSetChanged.
 */
package com.galvolia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvolia.R;
import com.galvolia.activity.ReviewTaskInfoActivity;
import com.galvolia.entity.ReviewTaskEntity;
import com.galvolia.utils.Constants;

import java.util.ArrayList;

/**
 * 待审核任务列表: a row shows a task waiting for review and opens its details.
 */
public class ReviewTaskAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ReviewTaskEntity> listData;
	private LayoutInflater inflater;

	public ReviewTaskAdapter(Context context, ArrayList<ReviewTaskEntity> listData) {
		super();
		this.context = context;
		// Kept by reference and read by getCount and getView, so it must not be null.
		this.listData = listData;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public ReviewTaskEntity getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent, so the layout params of the row's XML root are dropped;
			// the lint warning for this is suppressed above.
			convertView = inflater.inflate(R.layout.reviewtasklist_item, null, false);
			viewHolder.tx_reviewtask_title = (TextView) convertView.findViewById(R.id.tx_reviewtask_title);
			viewHolder.tx_reviewtask_money = (TextView) convertView.findViewById(R.id.tx_reviewtask_money);
			viewHolder.tx_reviewtask_number = (TextView) convertView.findViewById(R.id.tx_reviewtask_number);
			viewHolder.tx_reviewtask_date = (TextView) convertView.findViewById(R.id.tx_reviewtask_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ReviewTaskEntity entity = getItem(position);
		viewHolder.tx_reviewtask_title.setText(entity.getTitle());
		viewHolder.tx_reviewtask_money.setText(entity.getMoneyReward());
		// The getSubmission() value fills the placeholder in the reviewtask_number resource
		// string.
		viewHolder.tx_reviewtask_number.setText(String.format(context.getResources()
				.getString(R.string.reviewtask_number), entity.getSubmission()));
		viewHolder.tx_reviewtask_date.setText(entity.getPostDate());
		// A new listener is set on every bind because a recycled row would otherwise still open
		// the task of its earlier position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ReviewTaskInfoActivity.class);
				intent.putExtra(Constants.IntentExtra.ITEM_ID_VALUE, listData.get(position).getTaskID());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tx_reviewtask_title;
		TextView tx_reviewtask_money;
		TextView tx_reviewtask_number;
		TextView tx_reviewtask_date;
	}
}
