/*
 * Loads the top-level task categories (ParentId 0) from "AppCategory" and splits them: the first
 * four fill a grid, the rest a vertical list. Both adapters hold the activity's own lists, so
 * classifyData refills those lists in place and then notifies both views. A load runs from
 * initData, on every onResume and when the error image is tapped. Tapping a category in either
 * view opens PublishTaskListActivity with that category's id.
 */
package com.galvolia.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.AppException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.ParentEntity;
import com.galvolia.entity.TaskParentEntity;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Constants;
import com.galvolia.views.LinearLayoutListView;
import com.galvolia.views.NoScrollGridView;

import java.util.ArrayList;

public class PublishTaskActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayoutListView list_publishtask;
	private PublishTaskListAdapter listViewAdapter;
	private NoScrollGridView gridview;
	private GridViewAdapter gridViewAdapter;
	private ImageLoader mImageLoader;
	private ArrayList<ParentEntity> listViewData=new ArrayList<ParentEntity>();
	/**
	 * Grid entries: at most the first four categories; listViewData takes the rest.
	 */
	private ArrayList<ParentEntity> girdViewData=new ArrayList<ParentEntity>();
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.publishtask_fragment , true ,true);
	}

	@Override
	protected void initView() {
		setTitleBarText("发任务");
		hideTitleRightButton();
		list_publishtask=(LinearLayoutListView) findViewById(R.id.list_publishtask);
		
		gridview = (NoScrollGridView) findViewById(R.id.gridview);
		gridViewAdapter=new GridViewAdapter(girdViewData,this);
		gridview.setAdapter(gridViewAdapter);
		
		listViewAdapter=new PublishTaskListAdapter(listViewData,this);
		list_publishtask.showLine();
		list_publishtask.setAdapter(listViewAdapter);
		list_publishtask.setOnItemClickListener(new MyOnItemClick());
		
		// image_error belongs to the base screen's failure page; tapping it shows the loading page
		// and requests again.
		image_error.setOnClickListener(this);
		
	}

	@Override
	protected void initData() {
		mImageLoader=ImageLoader.getInstance();
		doGetAllParent();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on each return to this screen, so the categories are fetched again after coming
		// back from a later screen.
		doGetAllParent();
	}
	
	/**
	 * 获取父类别
	 */
	private void doGetAllParent(){
		// requestMap is shared, so it is cleared before the parent id is put.
		requestMap.clear();
		requestMap.put("ParentId", 0);
		Request request=new Request("AppCategory",Request.RequestMethod.GET,requestMap);
		request.setCallBack(new JsonCallBack<TaskParentEntity>() {
			@Override
			public void onSuccess(TaskParentEntity result) {
				// A result code of 1 means the list is usable; any other code shows the server's
				// message, and a failed request shows the default failure page.
				if(result.getResult()==1){
					hideLoadingPage();
					classifyData(result.getCategoryList());
				}else{
					setLoadingFailure(result.getMessage());
				}
			}
			@Override
			public void onFailure(AppException result) {
				setLoadingFailure();
			}
		}.setReturnClass(TaskParentEntity.class));
		request.executeForNoDilaog(this);
	}
	
	/**
	 * 分类
	 * @param data
	 */
	private void classifyData(ArrayList<ParentEntity> data){
		// Both lists are cleared first so repeated loads do not stack up. Example: six categories
		// put indexes 0 to 3 in the grid and 4 and 5 in the list; three or fewer leave the list
		// empty.
		listViewData.clear();
		girdViewData.clear();
		for (int i = 0; i < data.size(); i++) {
			if(i < 4){
				girdViewData.add(data.get(i));
			}else{
				listViewData.add(data.get(i));
			}
		}
		// The list is a LinearLayoutListView refreshed with its own notifyChange; the grid uses
		// its adapter's notifyDataSetChanged.
		list_publishtask.notifyChange();
		gridViewAdapter.notifyDataSetChanged();
	}
	

	@Override
	public void onClick(View v) {
		showLoadingPage();
		doGetAllParent();
	}
	
	class MyOnItemClick implements LinearLayoutListView.MyOnItemClickListener{
		@Override
		public void onItemClick(ViewGroup parent, View view, int pisition, Object data) {
			Intent intent=new Intent(PublishTaskActivity.this,PublishTaskListActivity.class);
			// The position indexes listViewData, the same list the list adapter shows, so it names
			// the tapped category.
			intent.putExtra(Constants.IntentExtra.PARENTTYPE_VALUE, listViewData.get(pisition).getCategoryId());
			startActivity(intent);
		}
	}
	
	/**
	 * Keeps the list it was given, so it sees whatever classifyData puts in listViewData.
	 */
	class PublishTaskListAdapter extends BaseAdapter{
		private ArrayList<ParentEntity> mlistData;
		private LayoutInflater inflater;
		public PublishTaskListAdapter(ArrayList<ParentEntity> listData,Context context) {
			this.mlistData=listData;
			inflater=LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mlistData.size();
		}

		@Override
		public Object getItem(int position) {
			return mlistData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder holder=null;
			if(convertView==null){
				convertView=inflater.inflate(R.layout.publishtask_listview_item, null, false);
				holder=new ViewHolder();
				holder.img_publishlist_icon=(ImageView) convertView.findViewById(R.id.img_publishlist_icon);
				holder.tx_publishlist_name=(TextView) convertView.findViewById(R.id.tx_publishlist_name);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// The icon is loaded by the shared ImageLoader into the recycled ImageView, replacing
			// the icon of any previous row.
			mImageLoader.displayImage(mlistData.get(position).getCategoryIcoUrl(),holder.img_publishlist_icon);
			holder.tx_publishlist_name.setText(mlistData.get(position).getCategoryName());
			return convertView;
		}
		
	}
	
	static class ViewHolder{
		ImageView img_publishlist_icon;
		TextView tx_publishlist_name;
	}

	/**
	 * Cells are made clickable in getView instead of through an item click listener on the grid.
	 */
	class GridViewAdapter extends BaseAdapter{
		private Context context;
	    private LayoutInflater inflater;
	    private ArrayList<ParentEntity> mEntities;
		public GridViewAdapter(ArrayList<ParentEntity> entities,Context context) {
			super();
			this.inflater=LayoutInflater.from(context);
			this.mEntities=entities;
			this.context=context;
		}

		@Override
		public int getCount() {
			return mEntities.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder=null;
			if(convertView==null){
				holder=new Holder();
				convertView=inflater.inflate(R.layout.gridview_tiem , null);
				holder.textview=(TextView) convertView.findViewById(R.id.textview);
				holder.imageview=(ImageView) convertView.findViewById(R.id.imageview);
				convertView.setTag(holder);
			}else{
				holder=(Holder) convertView.getTag();
			}
			holder.textview.setText(mEntities.get(position).getCategoryName());
			mImageLoader.displayImage(mEntities.get(position).getCategoryIcoUrl(),holder.imageview);
			// A new listener is set on each bind and captures the final position, so a recycled
			// cell opens the category it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context, PublishTaskListActivity.class);
					intent.putExtra(Constants.IntentExtra.PARENTTYPE_VALUE, mEntities.get(position).getCategoryId());
					startActivity(intent);
				}
			});
			return convertView;
		}
		
	}
	static class Holder{
		ImageView imageview;
		TextView textview;
	}
}
