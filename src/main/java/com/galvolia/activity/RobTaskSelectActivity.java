/*
 * Lets the user build a task filter and hands it back to the calling screen as the activity
 * result. The category tree is fetched from "AppCategory" into listData and shown in an animated
 * expandable list with an inner adapter. Tapping a child marks it as the single chosen category
 * through the groupPosition/childPosition pair and the entity's choice flag. When the confirm
 * button is pressed, doSetTaskFilterEntityValue turns the three radio groups and the chosen
 * category into numeric codes on mTaskFilterEntity. That entity is put in the result intent before
 * the activity finishes. Tapping the error image retries the category load.
 */
package com.galvolia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.AppException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.TaskFilterEntity;
import com.galvolia.entity.TaskFilterFistEntity;
import com.galvolia.entity.TaskFilterSecondEntity;
import com.galvolia.fragment.RobTaskFragment;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Constants;
import com.galvolia.utils.StringUtils;
import com.galvolia.views.AnimatedExpandableListView;
import com.galvolia.views.NoScrollGridView;

import java.util.ArrayList;

/**
 * 任务筛选
 * 
 */
public class RobTaskSelectActivity extends BaseActivity implements ExpandableListView.OnChildClickListener, View.OnClickListener {

	private Button btn_select;
	private AnimatedExpandableListView expandableListView1;
	private RadioGroup radiogroup_rewardtype, radiogroup_rewardmoney, radiogroup_deadline;
	private RadioButton radiobutton_rewardtype1, radiobutton_rewardmoney1, radiobutton_rewardmoney2,
			radiobutton_rewardmoney3, radiobutton_deadline1, radiobutton_deadline2, radiobutton_deadline3,
			radiobutton_deadline4;

	/**
	 * Holds the first-level categories, each carrying its sub-categories. The inner adapter reads
	 * this list directly, so every change here needs notifyDataSetChanged.
	 */
	private ArrayList<TaskFilterFistEntity> listData = new ArrayList<TaskFilterFistEntity>();
	/**
	 * Together with childPosition, this marks the chosen sub-category. Both are -1 until the first
	 * child tap, and onChildClick always sets them together.
	 */
	private int groupPosition = -1;
	private int childPosition = -1;
	private ExpandableAdatper adapter;
	private ImageLoader mImageLoader;

	/**
	 * A single instance is rewritten on each confirm, and every field is set each time, so no
	 * value from an earlier pick survives.
	 */
	private TaskFilterEntity mTaskFilterEntity = new TaskFilterEntity();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.taskselect_activity, true, true);
	}

	@Override
	protected void initView() {
		setTitleBarText("筛选");
		hideTitleRightButton();
		
		btn_select = (Button) findViewById(R.id.btn_select);
		expandableListView1 = (AnimatedExpandableListView) findViewById(R.id.expandableListView1);
		radiogroup_rewardtype = (RadioGroup) findViewById(R.id.radiogroup_rewardtype);
		radiogroup_deadline = (RadioGroup) findViewById(R.id.radiogroup_deadline);
		radiogroup_rewardmoney = (RadioGroup) findViewById(R.id.radiogroup_rewardmoney);
		radiobutton_rewardtype1 = (RadioButton) findViewById(R.id.radiobutton_rewardtype1);
		radiobutton_rewardmoney1 = (RadioButton) findViewById(R.id.radiobutton_rewardmoney1);
		radiobutton_rewardmoney2 = (RadioButton) findViewById(R.id.radiobutton_rewardmoney2);
		radiobutton_rewardmoney3 = (RadioButton) findViewById(R.id.radiobutton_rewardmoney3);
		radiobutton_deadline1 = (RadioButton) findViewById(R.id.radiobutton_deadline1);
		radiobutton_deadline2 = (RadioButton) findViewById(R.id.radiobutton_deadline2);
		radiobutton_deadline3 = (RadioButton) findViewById(R.id.radiobutton_deadline3);
		radiobutton_deadline4 = (RadioButton) findViewById(R.id.radiobutton_deadline4);

		
		adapter = new ExpandableAdatper(this);
		expandableListView1.setAdapter(adapter);
		expandableListView1.setOnChildClickListener(this);
		btn_select.setOnClickListener(this);
		// image_error comes from the base class's loading page. Tapping it reloads the categories,
		// as handled in onClick.
		image_error.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The group rows use this shared loader to draw category icons fetched from a URL.
		mImageLoader = ImageLoader.getInstance();
		doGetAllTaskFilter();
	}

	/**
	 * 获取筛选条件
	 */
	private void doGetAllTaskFilter() {

		// The category request sends no parameters, so the shared map is only emptied.
		requestMap.clear();

		Request request = new Request("AppCategory", Request.RequestMethod.GET, requestMap);
		request.setCallBack(new JsonCallBack<ArrayList<TaskFilterFistEntity>>() {

			@Override
			public void onFailure(AppException result) {
				setLoadingFailure();
			}

			@Override
			public void onSuccess(ArrayList<TaskFilterFistEntity> result) {

				// An empty category list is treated like a failed request, so the user sees the
				// error page with its retry tap instead of a blank list.
				if (result.size() == 0) {
					setLoadingFailure();
				} else {
					hideLoadingPage();

					listData.clear();
					listData.addAll(result);
					adapter.notifyDataSetChanged();
				}
			}
		}.setReturnType(new TypeToken<ArrayList<TaskFilterFistEntity>>() {
		}.getType()));
		request.executeForNoDilaog(this);
	}
	
	
	
	/**
	 * 设置筛选的值
	 */
	private void doSetTaskFilterEntityValue(){
		
		//悬赏类型
		switch (radiogroup_rewardtype.getCheckedRadioButtonId()) {
		case R.id.radiobutton_rewardtype1:
			mTaskFilterEntity.setType(1);
			break;
			
		default:
			mTaskFilterEntity.setType(0);
			break;
		}
		
		//任务赏金
		switch (radiogroup_rewardmoney.getCheckedRadioButtonId()) {
		// Money and deadline work the same way: the checked button maps to its number, 1 to 3 for
		// money and 1 to 4 for deadline, and 0 means no choice.
		case R.id.radiobutton_rewardmoney1:
			mTaskFilterEntity.setMoney(1);
			break;
		case R.id.radiobutton_rewardmoney2:
			mTaskFilterEntity.setMoney(2);
			break;
		case R.id.radiobutton_rewardmoney3:
			mTaskFilterEntity.setMoney(3);
			break;
			
		default:
			mTaskFilterEntity.setMoney(0);
			break;
		}
		
		//任务期限
		switch (radiogroup_deadline.getCheckedRadioButtonId()) {
		case R.id.radiobutton_deadline1:
			mTaskFilterEntity.setTime(1);
			break;
		case R.id.radiobutton_deadline2:
			mTaskFilterEntity.setTime(2);
			break;
		case R.id.radiobutton_deadline3:
			mTaskFilterEntity.setTime(3);
			break;
		case R.id.radiobutton_deadline4:
			mTaskFilterEntity.setTime(4);
			break;
			
		default:
			mTaskFilterEntity.setTime(0);
			break;
		}
		
		//任务分类
		if(groupPosition==-1&&childPosition==-1){
			mTaskFilterEntity.setCategoryid(0);
		}else{
			mTaskFilterEntity.setCategoryid(listData.get(groupPosition).getCategorySon().get(childPosition).getCategoryId());
		}
		
		//任务状态
		mTaskFilterEntity.setState(0);
	}
	

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

		// Clears the earlier choice first, so at most one child carries choice=true. The flag
		// lives on the entity, so it survives row recycling.
		if (this.groupPosition != -1 && this.childPosition != -1) {
			listData.get(this.groupPosition).getCategorySon().get(this.childPosition).setChoice(false);
		}

		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
		listData.get(this.groupPosition).getCategorySon().get(this.childPosition).setChoice(true);
		adapter.notifyDataSetChanged();
		
		// Returning false leaves the click unconsumed, so the list's default click handling still
		// runs.
		return false;
	}

	/**
	 * Serves listData as groups and each group's getCategorySon list as children. Group and child
	 * ids are simply their positions.
	 */
	class ExpandableAdatper extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

		private LayoutInflater inflater;
		private Context context;

		public ExpandableAdatper(Context context) {
			inflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public TaskFilterSecondEntity getChild(int groupPosition, int childPosition) {
			return listData.get(groupPosition).getCategorySon().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public TaskFilterFistEntity getGroup(int groupPosition) {
			return listData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return listData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			GroupHolderView holder = null;
			TaskFilterFistEntity entity = getGroup(groupPosition);

			if (convertView == null) {
				holder = new GroupHolderView();

				// Group rows are built once per recycled view, and the holder kept in the tag
				// saves repeated findViewById calls.
				convertView = inflater.inflate(R.layout.expandable_group, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.imageview);
				holder.label = (TextView) convertView.findViewById(R.id.textview);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolderView) convertView.getTag();
			}

			holder.label.setText(entity.getCategoryName());

			// When the URL is empty the row gets the layout's own icon back, so a recycled view does
			// not keep an earlier group's image.
			if (!StringUtils.isEmpty(entity.getCategoryImgUrl())) {
				mImageLoader.displayImage(entity.getCategoryImgUrl(), holder.icon);
			} else {
				mImageLoader.cancelDisplayTask(holder.icon);
				holder.icon.setImageResource(R.drawable.taskselect_group_icon);
			}


			return convertView;

		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolderView holder = null;
			TaskFilterSecondEntity entity = getChild(groupPosition, childPosition);

			if (convertView == null) {
				holder = new ChildHolderView();

				convertView = inflater.inflate(R.layout.expandable_child, parent, false);
				holder.title = (TextView) convertView.findViewById(R.id.textTitle);
				convertView.setTag(holder);
			} else {
				holder = (ChildHolderView) convertView.getTag();
			}

			// The background is reset to white before the chosen check, because a recycled row may
			// still be green from another child.
			holder.title.setBackgroundColor(getResources().getColor(R.color.white));
			if(entity.isChoice()){
				holder.title.setBackgroundColor(getResources().getColor(R.color.button_green));
			}
			
			holder.title.setText(entity.getCategoryName());
			return convertView;
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {
			return listData.get(groupPosition).getCategorySon().size();
		}

	}

	static class GroupHolderView {
		ImageView icon;
		TextView label;
	}

	static class ChildHolderView {
		public int type;
		NoScrollGridView gridview;
		TextView title;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Brings back the loading page and requests the categories again.
		case R.id.image_error:
			showLoadingPage();
			doGetAllTaskFilter();
			break;
			
		case R.id.btn_select://任务筛选
			// Reads the current widget state into mTaskFilterEntity before it goes into the
			// intent.
			doSetTaskFilterEntityValue();
			Intent intent=new Intent(this, RobTaskFragment.class);
			
			intent.putExtra(Constants.IntentExtra.TASKFILTER_ENTITY_VALUE, mTaskFilterEntity);
			
			// The caller gets RESULT_OK with the filter under TASKFILTER_ENTITY_VALUE. Nothing is
			// returned if the user leaves another way.
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
}
