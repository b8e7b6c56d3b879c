/*
 * Binds a list of TransactionEntity records to rows of the transactionmanagement_item layout,
 * filling task id, title, state, reward, submission count and post date through a cached
 * ViewHolder. The row's action button takes its label from getButtonText, which picks between two
 * label sets using the task state, the bid flag and the activityType given to setActivityType.
 * Pressing the button passes the row's entity and position to the registered
 * OnAdapterButtonClickListener. Tapping elsewhere on the row opens TaskInfoActivity with the task
 * id.
 */
package com.galvolia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galvolia.R;
import com.galvolia.activity.TaskInfoActivity;
import com.galvolia.entity.TransactionEntity;
import com.galvolia.interfaces.OnAdapterButtonClickListener;
import com.galvolia.utils.Constants;
import com.galvolia.utils.StringUtils;

import java.util.ArrayList;

public class TransactionManagementAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds the entity most recently bound in getView; it is overwritten on every bind and read
	 * nowhere else.
	 */
	private TransactionEntity entity;
	private ArrayList<TransactionEntity> mTransactionEntity;
	private OnAdapterButtonClickListener mOnAdapterButtonClickListener;
	/**
	 * Compared with Constants.ActivityType.PUBLIC_TASK_ACTIVITY in getButtonText; it stays 0 until
	 * setActivityType is called, and a change only affects rows bound afterwards.
	 */
	private int activityType;
	
	public TransactionManagementAdapter(Context context,ArrayList<TransactionEntity> mTransactionEntity){
		super();
		this.context=context;
		this.mTransactionEntity=mTransactionEntity;
	}
	
	/**
	 * 获取ItemDate
	 */
	private TransactionEntity getItemData(int position){
		return mTransactionEntity.get(position);
	}
	/**
	 * 设置页面类型，决定按钮文字
	 */
	public void setActivityType(int activityType){
		this.activityType=activityType;
	}
	
	@Override
	public int getCount() {
		return mTransactionEntity.size();
	}

	@Override
	public Object getItem(int position) {
		return mTransactionEntity.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they shift when items are inserted or reordered.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		 // Only a new row is inflated and has its views looked up; a recycled row reuses the
		 // ViewHolder in its tag, so every view below is rebound on each call.
		 if (convertView == null) {
			 viewHolder=new ViewHolder();
			 convertView=LayoutInflater.from(context).inflate(R.layout.transactionmanagement_item, null,false);
			 viewHolder.tx_task_id = (TextView) convertView.findViewById(R.id.tx_task_id);
			 viewHolder.tx_task_title = (TextView) convertView.findViewById(R.id.tx_task_title);
			 viewHolder.tx_task_money = (TextView) convertView.findViewById(R.id.tx_task_money);
			 viewHolder.tx_task_state = (TextView) convertView.findViewById(R.id.tx_task_state);
			 viewHolder.tx_task_people = (TextView) convertView.findViewById(R.id.tx_task_people);
			 viewHolder.tx_task_time = (TextView) convertView.findViewById(R.id.tx_task_time);
			 viewHolder.button = (Button) convertView.findViewById(R.id.button);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		entity = getItemData(position);
		viewHolder.tx_task_id.setText(String.format(context.getResources().getString(R.string.task_id), entity.getTaskId()+""));
		viewHolder.tx_task_title.setText(entity.getTitle());
		viewHolder.tx_task_state.setText("（"+entity.getStateName()+"）");
		// The reward string is parsed as a number, so both "0" and "0.00" count as zero and show
		// the fixed 面议 label instead of a formatted amount.
		if (Double.parseDouble(entity.getMoneyReward())==0) {
			viewHolder.tx_task_money.setText("面议");
		}else {
			viewHolder.tx_task_money.setText(String.format(context.getResources().getString(R.string.task_money), entity.getMoneyReward()));
		}
		viewHolder.tx_task_people.setText(String.format(context.getResources().getString(R.string.task_people), entity.getSubmission()+""));
		viewHolder.tx_task_time.setText(entity.getPostDate());
		// An empty label hides the button with INVISIBLE, which keeps its layout space; otherwise
		// the same label is computed again and shown.
		if (StringUtils.isEmpty(getButtonText(entity.getState(),entity.getIsTender()))) {
			viewHolder.button.setVisibility(View.INVISIBLE);
		}else {
			viewHolder.button.setVisibility(View.VISIBLE);
			viewHolder.button.setText(getButtonText(entity.getState(),entity.getIsTender()));
		}
		// Both listeners are replaced on each bind so a recycled row reports its current position,
		// and the entity is read from the list at click time.
		viewHolder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnAdapterButtonClickListener!=null)
					mOnAdapterButtonClickListener.onAdapterButtonClick(mTransactionEntity.get(position),position);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TaskInfoActivity.class);
				intent.putExtra(Constants.IntentExtra.ITEM_ID_VALUE,mTransactionEntity.get(position).getTaskId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * 按任务状态取按钮文字：页面类型为9时用第一组文字，否则用第二组
	 */
	private String getButtonText(int state,int isTender) {
		String buttonText = null;
		String otherText = null;
		// Example: state 1 with isTender 1 gives 托管赏金 on the public-task page and 修改报价 elsewhere;
		// with isTender 0 the second label stays null. Unknown states give empty strings for both
		// sets.
		switch (state) {
		case 1:
			buttonText = "托管赏金";
			if (isTender==1)
				otherText = "修改报价";
			break;
		case 2:
			otherText = "提交资料";
			break;
		case 3:
			otherText = "提交资料";
			break;
		case 4:
			buttonText = "选稿";
			otherText = "评价";
			break;
		case 5:
			break;
		case 6:
			buttonText = "确认付款";
			break;
		case 7:
			buttonText = "评价";
			break;
		default:
			buttonText = "";
			otherText = "";
			break;
		}
		if(activityType!=Constants.ActivityType.PUBLIC_TASK_ACTIVITY){
			buttonText=otherText;
		}
		return buttonText;
	}

	static class ViewHolder{
		TextView tx_task_id;
		TextView tx_task_title;
		TextView tx_task_money;
		TextView tx_task_state;
		TextView tx_task_people;
		TextView tx_task_time;
		Button button;
	}
	
	public void setOnAdapterButtonClickListener(OnAdapterButtonClickListener listener){
		this.mOnAdapterButtonClickListener=listener;
	}
}
