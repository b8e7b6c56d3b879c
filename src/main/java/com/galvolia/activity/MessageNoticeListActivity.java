/*
 * Shows the signed-in user's message notices as a paged list, loaded 8 entries per request through
 * pull-to-refresh. A pull-down resets indexPage to 1 and replaces listData, and a pull-up raises
 * indexPage and appends the returned page. The title bar's right button opens a confirmation
 * dialog; confirming posts a request for the user and, on result 1, reloads from page 1. Tapping a
 * row opens a detail screen for a result, and that result either removes the row or marks it read.
 * indexPage and listData are shared by the request callbacks, onActivityResult and the adapter,
 * which reads rows straight from listData.
 */
package com.galvolia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.AppException;
import com.MyApplication;
import com.google.gson.reflect.TypeToken;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.MessageEntity;
import com.galvolia.entity.PublicEntity;
import com.galvolia.interfaces.DialogOnClickListener;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Constants;
import com.galvolia.views.CenterDialog;
import com.galvolia.views.pulltorefresh.PullToRefreshBase;
import com.galvolia.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

public class MessageNoticeListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{
	
	/**
	 * Sent as NowPage. Value 1 makes onSuccess replace the list, and higher values append. It
	 * never drops below 1, because each decrement only happens when it is above 1.
	 */
	private int indexPage=1;//加载第几页数据
	/**
	 * Rows are read by position in the adapter, and each change in this class is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<MessageEntity> listData=new ArrayList<MessageEntity>();
	private MessageNoticeAdapter adapter;
	private CenterDialog dialog;//清空消息的确认对话框
	private PullToRefreshListView list_messagenotice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.messagenoticelist_activity, true, false);
	}

	@Override
	protected void initView() {
		setTitleBarText("消息通知");
		setRightButtonText("清空消息");
		title_rightButton.setBackgroundResource(R.color.transparent);
		
		list_messagenotice=(PullToRefreshListView) findViewById(R.id.list_messagenotice);
		
		title_rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog is built on the first tap and reused after that, so its texts and
				// listener are set only once.
				if (dialog==null) {
					dialog=new CenterDialog(MessageNoticeListActivity.this, new mDialogClickListener());
					dialog.doSetDialog(dialog, "提示", "是否删除所有信息？", "确定", "取消");
					dialog.show();
				}else {
					dialog.show();
				}
			}
		});
	}

	@Override
	protected void initData() {
		adapter=new MessageNoticeAdapter(this);
		list_messagenotice.setAdapter(adapter);
		
		// BOTH enables pulling from either end, which calls onPullDownToRefresh or
		// onPullUpToRefresh below.
		list_messagenotice.setMode(PullToRefreshBase.Mode.BOTH);
		list_messagenotice.setOnRefreshListener(this);
		// initData sends no request itself, so the first page is asked for only through this
		// delayed programmatic refresh and the refresh listener.
		list_messagenotice.postDelayed(new Runnable() {
			@Override
			public void run() {
				list_messagenotice.setRefreshing();
			}
		}, 500);
	}
	
	/**清空所有消息**/
	private void delectAllMessage(){
		// requestMap is shared with doGetAllMessage, so clearing it drops the NowPage and PageSize
		// keys left over from a page load.
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		Request request=new Request("AppMessgeRead", Request.RequestMethod.POST, requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {
			@Override
			public void onFailure(AppException t) {
			}
			@Override
			public void onSuccess(PublicEntity t) {
				toast(t.getMessage());
				// Only result 1 reloads. Going through onPullDownToRefresh resets indexPage to 1,
				// so the fresh first page replaces listData.
				if (t.getResult()==1) {
					onPullDownToRefresh(list_messagenotice);
				}
			}
		}.setReturnClass(PublicEntity.class));
		request.execute(this);
	}
	
	/**获取一页数据**/
	private void doGetAllMessage(){
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		requestMap.put("NowPage", indexPage);
		// Each page holds at most 8 entries.
		requestMap.put("PageSize", 8);
		Request request =new Request("AppMessgeRead", Request.RequestMethod.GET, requestMap);
		request.setCallBack(new JsonCallBack<ArrayList<MessageEntity>>() {
			@Override
			public void onFailure(AppException t) {
				list_messagenotice.onRefreshComplete();
				// A failed pull-up does not count: the next one asks for the same page again.
				if (indexPage>1) {
					indexPage=indexPage-1;
				}
			}
			@Override
			public void onSuccess(ArrayList<MessageEntity> t) {
				// Page 1 replaces the list and later pages append. For example, an empty page 3
				// steps indexPage back to 2, so the next pull-up asks for page 3 again.
				if (indexPage==1) {
					listData.clear();
				}else {
					if (t.size()==0) {
						indexPage=indexPage-1;
					}
				}
				// On page 1 an empty result also clears the list before the toast appears.
				if (t.size()==0) {
					toast("没有更多的数据");
				}
				listData.addAll(t);
				adapter.notifyDataSetChanged();
				// Called on both success and failure so the refresh indicator ends either way.
				list_messagenotice.onRefreshComplete();
			}
		}.setReturnType(new TypeToken<ArrayList<MessageEntity>>() {}.getType()));
		request.executeForNoDilaog(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//返回删除单个item并刷新
		if (resultCode==Activity.RESULT_OK&&requestCode==Constants.ActivityType.MESSAGE_ACTIVITY) {
			// RESULT_OK removes the row at the position the detail screen returns, which is the
			// position captured when the row was tapped. The position defaults to 0 when the extra
			// is absent.
			listData.remove(data.getIntExtra(Constants.IntentExtra.POSITION_VALUE, 0));
			adapter.notifyDataSetChanged();
		}
		//返回标记已读并刷新
		if (resultCode==1&&requestCode==Constants.ActivityType.MESSAGE_ACTIVITY) {
			// Result code 1 instead marks that entry read, which hides its new-message icon in
			// getView. The two codes differ, so at most one branch runs per result.
			listData.get(data.getIntExtra(Constants.IntentExtra.POSITION_VALUE, 0)).setMsgState(true);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		indexPage=1;
		doGetAllMessage();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is raised before the request. A failure or an empty page lowers it again.
		indexPage++;
		doGetAllMessage();
	}
	
	class MessageNoticeAdapter extends BaseAdapter{
		private Context context;
		public MessageNoticeAdapter(Context context) {
			this.context=context;
		}
		@Override
		public int getCount() {
			return listData.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			ViewHolder viewHolder;
			// A new row is inflated only when there is no recycled view, and its looked-up
			// children are cached in a ViewHolder tag.
			if (view==null) {
				viewHolder=new ViewHolder();
				view=LayoutInflater.from(context).inflate(R.layout.messagenotice_item, null,false);
				viewHolder.tx_message_title=(TextView)view.findViewById(R.id.tx_message_title);
				viewHolder.tx_message_time=(TextView)view.findViewById(R.id.tx_message_time);
				viewHolder.image_newmsg=(ImageView)view.findViewById(R.id.image_newmsg);
				view.setTag(viewHolder);
			}else {
				viewHolder =(ViewHolder) view.getTag();
			}
			
			if (listData.get(position).isMsgState()) {
				// A read message hides the marker with INVISIBLE, which keeps its space, so the
				// title and time do not shift.
				viewHolder.image_newmsg.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.image_newmsg.setVisibility(View.VISIBLE);
			}
			viewHolder.tx_message_title.setText(listData.get(position).getTitle());
			viewHolder.tx_message_time.setText(listData.get(position).getPostDate());
			
			// The listener is set again on every bind, so a recycled view opens the entry at its
			// current position.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(MessageNoticeListActivity.this,MessageNoticeInfoActivity.class);
					intent.putExtra(Constants.IntentExtra.ITEM_ID_VALUE, listData.get(position).getMessageID());
					intent.putExtra(Constants.IntentExtra.POSITION_VALUE, position);
					// The message ID and row position go to the detail screen, and the position
					// comes back through onActivityResult under MESSAGE_ACTIVITY.
					startActivityForResult(intent, Constants.ActivityType.MESSAGE_ACTIVITY);
				}
			});
			
			return view;
		}
		
	}
	
	class mDialogClickListener implements DialogOnClickListener{
		@Override
		public void onClickLeftBtn(Dialog dialog) {
			dialog.dismiss();
			// The left button runs the clear, and with an empty list it only shows a toast and
			// sends nothing.
			if (listData.size()==0) {
				toast("没有消息");
				return;
			}
			delectAllMessage();
		}
		@Override
		public void onClickRightBtn(Dialog dialog) {
			dialog.dismiss();
		}
	}
	
	static class ViewHolder{
		ImageView image_newmsg;
		TextView  tx_message_title;
		TextView tx_message_time;
	}
}
