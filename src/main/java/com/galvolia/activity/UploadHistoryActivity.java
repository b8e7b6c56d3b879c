/*
 * Shows the file-submission history for one object in a list. initData attaches the adapter over
 * the shared listData and calls getAllData. getAllData packs the API name, user id, object id and
 * object type (default 1) into jsonMap, sends that map as ValueStr together with an MD5 Sign, and
 * issues a GET to "AppService". A result of 1 replaces the list contents and refreshes the
 * adapter; any other result shows the server message and keeps the old rows. Each row can expand
 * or fold its remark text.
 */
package com.galvolia.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.AppException;
import com.MyApplication;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.UploadHistoryEntity;
import com.galvolia.entity.UploadHistoryListEntity;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Constants;

import java.util.ArrayList;

/**
 * 文件上传记录
 */
public class UploadHistoryActivity extends BaseActivity {

	private ListView listview;
	private UploadListViewAdatper adapter;
	/**
	 * This one list is read directly by the adapter, so it is refilled in place rather than
	 * replaced, and the adapter keeps the same reference.
	 */
	private ArrayList<UploadHistoryEntity> listData=new ArrayList<UploadHistoryEntity>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.uploadhistory_activity, true, false);
		
	}
	@Override
	protected void initView() {
		setTitleBarText("文件提交记录");
		hideTitleRightButton();
		listview=(ListView) findViewById(R.id.listview);
		
	}
	@Override
	protected void initData() {
		adapter=new UploadListViewAdatper(this);
		listview.setAdapter(adapter);
		getAllData();
	}
	/**
	 * 获取文件提交记录
	 */
	private void getAllData(){
		// jsonMap carries the signed payload and requestMap carries the outer parameters; both are
		// shared through the base class and cleared first.
		jsonMap.clear();
	    jsonMap.put("API", "GetServeDeliveryList");
		jsonMap.put("UserId", MyApplication.userId);
		jsonMap.put("ObjectId", getIntent().getStringExtra(Constants.IntentExtra.TASK_ID_VALUE));
		jsonMap.put("ObjectType", getIntent().getIntExtra(Constants.IntentExtra.OBJCET_TYPE, 1));
		requestMap.clear();
		requestMap.put("Annex", "");
		requestMap.put("ValueStr", getJsonString(jsonMap));
		// The Sign is computed from the same jsonMap that is serialized into ValueStr, so every
		// key must be added before these two calls.
		requestMap.put("Sign",getRequsetMsgToMD5(jsonMap));
		Request request = new Request("AppService", Request.RequestMethod.GET,requestMap);
		
		request.setCallBack(new JsonCallBack<UploadHistoryListEntity>() {
			
			@Override
			public void onSuccess(UploadHistoryListEntity result) {
				// A non-1 result leaves listData untouched, so rows from an earlier load stay on
				// screen.
				if (result.getResult()==1) {
					listData.clear();
					listData.addAll(result.getList());
					adapter.notifyDataSetChanged();
				}else {
					toast(result.getMessage());
				}
					
			}
			
			@Override
			public void onFailure(AppException result) {
				
			}
		}.setReturnClass(UploadHistoryListEntity.class));
		request.execute(this);
	}
	
	/**
	 * 文件提交记录适配器
	 */
	class UploadListViewAdatper extends BaseAdapter{
		private Context context;
		public UploadListViewAdatper(Context context){
			this.context = context;  
		}

        
		@Override
		public int getCount() {
			return listData.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final HolderView holder;

			// Holder pattern: the child views are looked up once per inflated row and kept in the
			// tag, so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new HolderView();
				convertView =LayoutInflater.from(context).inflate(R.layout.uploadhistory_tiem, null);
				holder.file_name = (TextView) convertView.findViewById(R.id.file_name);
				holder.file_time = (TextView) convertView.findViewById(R.id.file_time);
				holder.message=(TextView) convertView.findViewById(R.id.message);
				holder.stretch=(TextView) convertView.findViewById(R.id.stretch);
				holder.rl2=(RelativeLayout) convertView.findViewById(R.id.rl2);

				convertView.setTag(holder);
				
			}else{
				holder = (HolderView) convertView.getTag();
			}
			
			holder.file_name.setText(listData.get(position).getAttachmentName());
			holder.file_time.setText(listData.get(position).getPostDate());
			holder.message.setText(listData.get(position).getReMark());
			// A recycled row starts folded again, whatever the entry it showed before was.
			holder.message.setSingleLine(true);
			holder.stretch.setText("展开");
			// The remark area is shown only when IsReMark is 1; otherwise it is GONE and takes no
			// space.
			if (listData.get(position).getIsReMark()==1) {
				holder.rl2.setVisibility(View.VISIBLE);
			}else {
				holder.rl2.setVisibility(View.GONE);
			}
			if (listData.get(position).getIsUpload()==1) {
				holder.file_name.setVisibility(View.VISIBLE);
			}else {
				// INVISIBLE rather than GONE keeps the name's space, so the row layout does not
				// shift.
				holder.file_name.setVisibility(View.INVISIBLE);
			}
			final HolderView finalHolderView = holder; 
			// A new listener is set on every bind, and the label text itself stores the expanded
			// state; tapping "展开" unfolds the remark to several lines and switches the label to
			// "收起".
			holder.stretch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (finalHolderView.stretch.getText().equals("展开")) {
						finalHolderView.message.setSingleLine(false);
						finalHolderView.stretch.setText("收起");
					}else {
						finalHolderView.message.setSingleLine(true);
						finalHolderView.stretch.setText("展开");
					}
				}
			});

			return convertView;
		}

		
	}
	
	/**
	 * Static, so the holder keeps no reference to the activity and only caches one row's views.
	 */
	static class HolderView {

		TextView file_name;
		TextView file_time;
		TextView message;
		TextView stretch;
		RelativeLayout rl2;

	}
	
	
		
	
	
}
