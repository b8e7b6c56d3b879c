/*
 * Binds ManuscriptEntity submissions to rows of witkeymanuscriptlist_item, showing the submitter's
 * header, content and post date, plus a bid amount when taskType is 1. Callers configure the
 * adapter through setEmployer and setTaskType. getView stores each item in the shared entity field
 * and then calls getEmployerView or getWitKeyView, which read that field to decide whether the
 * mark image and action button appear and what the button says. A button press goes to the
 * OnAdapterButtonClickListener, a header tap opens DetailsActivity for the submitter, and a row
 * tap opens TaskInfoMoreActivity with the draft id.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MyApplication;
import com.galvolia.R;
import com.galvolia.activity.DetailsActivity;
import com.galvolia.activity.TaskInfoMoreActivity;
import com.galvolia.entity.ManuscriptEntity;
import com.galvolia.interfaces.OnAdapterButtonClickListener;
import com.galvolia.interfaces.OnHeadClickListener;
import com.galvolia.utils.Constants;
import com.galvolia.views.headview.HeadView;

import java.util.ArrayList;

/**
 * 悬赏稿件中...
 */
public class WitkeyManuscriptAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ManuscriptEntity> listData;
	private LayoutInflater inflater;
	/**
	 * Holds the current item for the two helper methods, which take no item argument, so getView
	 * must assign it before calling either of them.
	 */
	private ManuscriptEntity entity;
	private OnAdapterButtonClickListener mOnAdapterButtonClickListener;
	/**
	 * When 1, rows show the bid amount and the non-employer view offers 修改报价 for state 1; it stays
	 * 0 until setTaskType is called.
	 */
	private int taskType;
	/**
	 * Chooses getEmployerView over getWitKeyView in getView; false until setEmployer is called.
	 */
	private boolean isEmployer;

	public WitkeyManuscriptAdapter(Context context, ArrayList<ManuscriptEntity> listData) {
		super();
		this.context = context;
		this.listData = listData;
		this.inflater = LayoutInflater.from(context);
	}

	public void setEmployer(boolean isEmployer){
		this.isEmployer=isEmployer;
	}
	
	public boolean isEmployer(){
		return isEmployer;
	}
	
	public void setTaskType(int taskType){
		this.taskType=taskType;
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public ManuscriptEntity getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they shift when the list changes.
		return position;
	}

	/**
	 * Every branch sets both the mark and the button, so a recycled row keeps neither from its
	 * previous row.
	 */
	private void getEmployerView(ImageView iamgeView, Button button) {
		// The first matching branch wins: states 2 to 4 also require isDraftState, and state 3
		// also requires isIsRead to be false, so a read state-3 draft falls through and hides both
		// views.
		if (entity.getTaskState() == 1) {
			iamgeView.setVisibility(View.INVISIBLE);
			button.setVisibility(View.VISIBLE);
			button.setText("中标");
		} else if (entity.getTaskState() == 2 && entity.isDraftState()) {
			iamgeView.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);
			button.setText("去交付");
		} else if (entity.getTaskState() == 3 && !entity.isIsRead() && entity.isDraftState()) {
			iamgeView.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);
			button.setText("去评价");
		} else if (entity.getTaskState() == 4 && entity.isDraftState()) {
			iamgeView.setVisibility(View.VISIBLE);
			button.setVisibility(View.INVISIBLE);
		} else {
			iamgeView.setVisibility(View.INVISIBLE);
			button.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Follows the same state rules as getEmployerView, but shows the button only when the
	 * submission's witkey id equals MyApplication.userId, so other users see the mark without an
	 * action. State 1 is handled only for taskType 1, and it is checked after states 2 to 4.
	 */
	private void getWitKeyView(ImageView iamgeView, Button button) {
		if (entity.getTaskState() == 2 && entity.isDraftState()) {
			iamgeView.setVisibility(View.VISIBLE);
			if (entity.getWitkeyId().equals(MyApplication.userId)) {
				button.setVisibility(View.VISIBLE);
				button.setText("去交付");
			} else {
				button.setVisibility(View.INVISIBLE);
			}
		} else if (entity.getTaskState() == 3 && !entity.isIsRead() && entity.isDraftState()) {
			iamgeView.setVisibility(View.VISIBLE);
			if (entity.getWitkeyId().equals(MyApplication.userId)) {
				button.setVisibility(View.VISIBLE);
				button.setText("去评价");
			} else {
				button.setVisibility(View.INVISIBLE);
			}
			
		} else if (entity.getTaskState() == 4 && entity.isDraftState()) {
			iamgeView.setVisibility(View.VISIBLE);
			button.setVisibility(View.INVISIBLE);
		} else if(entity.getTaskState() == 1&&taskType==1){
			iamgeView.setVisibility(View.INVISIBLE);
			if (entity.getWitkeyId().equals(MyApplication.userId)) {
				button.setVisibility(View.VISIBLE);
				button.setText("修改报价");
			} else {
				button.setVisibility(View.INVISIBLE);
			}
		}else {
			iamgeView.setVisibility(View.INVISIBLE);
			button.setVisibility(View.INVISIBLE);
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		 // New rows are inflated with a null parent and their views cached in a ViewHolder tag;
		 // recycled rows reuse that holder, so each view below is rebound on every call.
		 if (convertView == null) {
			 viewHolder=new ViewHolder();
			 convertView=inflater.inflate(R.layout.witkeymanuscriptlist_item, null, false);
			 viewHolder.headview = (HeadView) convertView.findViewById(R.id.headview);
			 viewHolder.tx_manuscript_itemtask = (TextView) convertView.findViewById(R.id.tx_manuscript_itemtask);
			 viewHolder.tx_manuscript_itemnumber = (TextView) convertView.findViewById(R.id.tx_manuscript_itemnumber);
			 viewHolder.img_zhongbiao = (ImageView) convertView.findViewById(R.id.img_zhongbiao);
			 viewHolder.btn_manuscript_pay = (Button) convertView.findViewById(R.id.btn_manuscript_pay);
			 viewHolder.ll_money = (LinearLayout) convertView.findViewById(R.id.ll_money);
			 viewHolder.tx_manuscript_money = (TextView) convertView.findViewById(R.id.tx_manuscript_money);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		entity = getItem(position);
		// On every bind the header is switched to its small form and refilled, and its click
		// listener is replaced so it opens the submitter at the current position.
		viewHolder.headview.setHeadViewForSmall();
		viewHolder.headview.notifyDataChange(entity.getAvatar(), entity.getNickName(), entity.getLvUrl(), entity.getIsResult());
		viewHolder.headview.setHeadOnClickListener(new OnHeadClickListener() {
			
			@Override
			public void onHeadClick() {
				// 稿件中所呈现的人都是威客
				Intent intent = new Intent(context, DetailsActivity.class);
				intent.putExtra(Constants.IntentExtra.WITKEY_ID_VALUE, listData.get(position).getWitkeyId());
				intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.WITKEY_INFO_ACTIVITY);
				context.startActivity(intent);
			}
		});
		if(taskType==1){
			viewHolder.ll_money.setVisibility(View.VISIBLE);
			viewHolder.tx_manuscript_money.setText(entity.getBidMoney());
		}
		viewHolder.tx_manuscript_itemtask.setText(entity.getContent());
		viewHolder.tx_manuscript_itemnumber.setText(entity.getPostDate());
		// The mark and button depend on whose list this is, and both helpers read the entity
		// assigned just above.
		if (isEmployer) {
			getEmployerView(viewHolder.img_zhongbiao, viewHolder.btn_manuscript_pay);
		}else {
			getWitKeyView(viewHolder.img_zhongbiao, viewHolder.btn_manuscript_pay);
		}
		// The listener is called directly, so setOnAdapterButtonClickListener must be called
		// before any visible button can be pressed.
		viewHolder.btn_manuscript_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnAdapterButtonClickListener.onAdapterButtonClick(listData.get(position),position);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TaskInfoMoreActivity.class);
				// The row opens the draft by getDraftID, while the header above opens the
				// submitter by getWitkeyId.
				intent.putExtra(Constants.IntentExtra.ID_VALUE, listData.get(position).getDraftID());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	static class ViewHolder{
		HeadView headview;
		TextView tx_manuscript_itemtask;
		TextView tx_manuscript_itemnumber;
		ImageView img_zhongbiao;
		Button btn_manuscript_pay;
		LinearLayout ll_money;
		TextView tx_manuscript_money;
	}

	public void setOnAdapterButtonClickListener(OnAdapterButtonClickListener listener){
		this.mOnAdapterButtonClickListener=listener;
	} 
}
