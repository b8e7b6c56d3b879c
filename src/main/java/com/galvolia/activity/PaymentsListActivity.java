/*
 * Shows a paged history of payment records from the "AppPaymentDetails" endpoint, filtered by a
 * type and a time range picked from two drop-down dialogs on a segment panel. Pull-down resets to
 * page 1 and pull-up asks for the next page; both go through doGetPaymentData, whose callback
 * either replaces or extends listData and then refreshes the adapter. Picking a filter rewrites
 * the panel labels and starts a new refresh. Tapping a row opens PaymentsInfoActivity with that
 * row's entry.
 */
package com.galvolia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.AppException;
import com.MyApplication;
import com.google.gson.reflect.TypeToken;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.MoreSelectEntity;
import com.galvolia.entity.PaymentEntity;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Constants;
import com.galvolia.views.MoreSelectDialog;
import com.galvolia.views.SegmentPanel;
import com.galvolia.views.pulltorefresh.PullToRefreshBase;
import com.galvolia.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 收支明细
 */
public class PaymentsListActivity extends BaseActivity implements MoreSelectDialog.MySelectDialogListener,AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{
	
	private PullToRefreshListView list_payments;
	private SegmentPanel segmentpanel;
	/**
	 * Labels of the two segments; selectDialogClick overwrites a slot with the chosen option text
	 * and hands the array back to the panel.
	 */
	private String[] items={"全部","全部时间段"};
	private ArrayList<PaymentEntity> listData=new ArrayList<PaymentEntity>();
	private ListViewAdapter adapter;
	private MoreSelectDialog dialog1;
	private MoreSelectDialog dialog2;
	
	/**
	 * Sent as "Type"; set to the first dialog's position plus one, so its first option sends 1.
	 */
	private int type=1;//类型
	/**
	 * Sent as "Time"; selectDialogClick maps the second dialog's positions 0 to 4 onto 0, 1, 3, 6
	 * and 7.
	 */
	private int time=0;//时间
	/**
	 * One-based page number: pull-down sets it to 1, pull-up raises it before the request, and the
	 * callbacks lower it again when a later page comes back empty or fails.
	 */
	private int indexPage=1;//页码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.paymentslist_activity, true, false);
	}

	@Override
	protected void initView() {
		setTitleBarText("收支明细");
		hideTitleRightButton();
		segmentpanel=(SegmentPanel) findViewById(R.id.segmentpanel);
		list_payments=(PullToRefreshListView) findViewById(R.id.list_payments);
		segmentpanel.setItems(items);
		segmentpanel.setOnSegmentPanelItemClickListener(new onSPLitemClickListener());
		adapter=new ListViewAdapter(this);
		list_payments.setAdapter(adapter);
		list_payments.setOnItemClickListener(this);
		
		list_payments.setMode(PullToRefreshBase.Mode.BOTH);
		list_payments.setOnRefreshListener(this);
		// initData is empty, so this delayed refresh, fired 500 ms after the views are wired,
		// starts the first load.
		list_payments.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				list_payments.setRefreshing();
			}
		}, 500);
	}

	@Override
	protected void initData() {
	}
	
	/**
	 * 请求收支明细
	 */
	private void doGetPaymentData(){
		// requestMap is shared with other requests from this screen, so it is cleared first to
		// drop their keys; pages are always 10 rows.
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		requestMap.put("Type", type);
		requestMap.put("Time", time);
		requestMap.put("IndexPage", indexPage);
		requestMap.put("PageSize", 10);
		Request paymentRequest=new Request("AppPaymentDetails",Request.RequestMethod.POST,requestMap);
		paymentRequest.setCallBack(new JsonCallBack<ArrayList<PaymentEntity>>() {
			@Override
			public void onSuccess(ArrayList<PaymentEntity> result) {
				// Page 1 replaces the list; a later page is appended. Example: if page 3 comes
				// back empty, indexPage drops back to 2, so the next pull-up asks for page 3
				// again.
				if(indexPage==1){
					listData.clear();
				}else{
					if(result.size()==0){
						indexPage=indexPage-1;
					}
				}
				// The toast shows for an empty result on any page, page 1 included.
				if(result.size()==0){
					toast("没有更多的数据");
				}
				listData.addAll(result);
				adapter.notifyDataSetChanged();
				// Ends the refresh indicator; the failure path does the same, so the list never
				// stays stuck refreshing.
				list_payments.onRefreshComplete();
			}
			@Override
			public void onFailure(AppException result) {
				list_payments.onRefreshComplete();
				// A failed pull-up does not count: the next one asks for the same page again.
				if(indexPage>1){
					indexPage=indexPage-1;
				}
			}
		}.setReturnType(new TypeToken<ArrayList<PaymentEntity>>() {}.getType()));
		paymentRequest.executeForNoDilaog(this);
	}
	
	/**
	 * Turns each string of the given array resource into an unselected dialog entry with number
	 * -1, in resource order.
	 */
	private ArrayList<MoreSelectEntity> getSelectList1Data(int arrayid){
		ArrayList<MoreSelectEntity> listData=new ArrayList<MoreSelectEntity>();
		String [] iconName=getResources().getStringArray(arrayid);
		for (int i = 0; i < iconName.length; i++) {
			MoreSelectEntity entity=new MoreSelectEntity();
			entity.setSelectType(iconName[i]);
			entity.setIsSelected(false);
			entity.setNumber(-1);
			listData.add(entity);
		}
		return listData;
	}

	@Override
	public void selectDialogClick(int position,String text, MoreSelectDialog dialog) {
		// The two dialogs share this listener, so the one that fired is told apart by reference.
		if(dialog==dialog1){
			type=position+1;
			items[0] = text;
		}else{
			// Example: position 2 sets time to 3; a position outside 0 to 4 leaves time unchanged
			// but still updates the label.
			switch (position) {
			case 0:
				time=0;
				break;
			case 1:
				time=1;
				break;
			case 2:
				time=3;
				break;
			case 3:
				time=6;
				break;
			case 4:
				time=7;
				break;
			}
			items[1] = text;
		}
		segmentpanel.setItems(items);
		// A new filter restarts the list through the refresh listener rather than by calling
		// doGetPaymentData directly.
		list_payments.setRefreshing();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=new Intent(this, PaymentsInfoActivity.class);
		// List positions count the list's header rows, if it has any, before listData.
		intent.putExtra(Constants.IntentExtra.PAYMENTS_ENTITY_VALUE, listData.get(position-list_payments.getRefreshableView().getHeaderViewsCount()));
		startActivity(intent);
	}
	
	
	/**
	 * Each dialog is built on its first tap, filled from its string array and anchored to the
	 * segment panel, then reused for later taps.
	 */
	class onSPLitemClickListener implements SegmentPanel.OnSegmentPanelItemClickListener{

		@Override
		public void OnSegmentPanelItemClick(int segmentIndex) {
			switch (segmentIndex) {
			case 0:
				if(dialog1==null){
					segmentpanel.getHeight();
					dialog1 = new MoreSelectDialog(PaymentsListActivity.this);
					dialog1.setAdapterData(getSelectList1Data(R.array.array_payment));
					dialog1.setMySelectDialogListener(PaymentsListActivity.this);
					dialog1.setWindow(segmentpanel);
					dialog1.show();
				}else{
					dialog1.show();
				}
				break;
			case 1:
				if(dialog2==null){
					dialog2 = new MoreSelectDialog(PaymentsListActivity.this);
					dialog2.setAdapterData(getSelectList1Data(R.array.array_alltime));
					dialog2.setMySelectDialogListener(PaymentsListActivity.this);
					dialog2.setWindow(segmentpanel);
					dialog2.show();
				}else{
					dialog2.show();
				}
				break;
			}
		}
		
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		indexPage=1;
		doGetPaymentData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		indexPage=indexPage+1;
		doGetPaymentData();
	}
	
	/**
	 * Reads listData directly, so any change to that list only needs notifyDataSetChanged; getItem
	 * returns the position, not the entry.
	 */
	class ListViewAdapter extends BaseAdapter{
        private LayoutInflater inflater;
		public ListViewAdapter(Context context) {
			inflater=LayoutInflater.from(context);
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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder=null;
			if(view==null){
				viewHolder=new ViewHolder();
				view=inflater.inflate(R.layout.paymentslist_tiem, null, false);
				viewHolder.tx_title1=(TextView) view.findViewById(R.id.tx_title1);
				viewHolder.tx_title2=(TextView) view.findViewById(R.id.tx_title2);
				viewHolder.tx_money=(TextView) view.findViewById(R.id.tx_money);
				viewHolder.tx_time=(TextView) view.findViewById(R.id.tx_time);
				viewHolder.tx_allmoney=(TextView) view.findViewById(R.id.tx_allmoney);
				view.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) view.getTag();
			}
			PaymentEntity entity=listData.get(position);
			viewHolder.tx_title1.setText(entity.getContent());
			// Zero or negative amounts are shown red as sent, positive ones green with a "+"
			// prefix: "12" becomes "+12". The amount text must parse as a double, else parseDouble
			// throws NumberFormatException.
			if(Double.parseDouble(entity.getAmount()) <=0){
				viewHolder.tx_money.setTextColor(Color.RED);
				viewHolder.tx_money.setText(entity.getAmount());
			}else{
				viewHolder.tx_money.setTextColor(Color.GREEN);
				viewHolder.tx_money.setText("+"+entity.getAmount());
			}
			viewHolder.tx_time.setText(entity.getPostDate());
			// The balance is filled into the yue string resource as its format argument.
			viewHolder.tx_allmoney.setText(String.format(getResources().getString(R.string.yue), entity.getBalance()));
			return view;
		}
		
	}
	static class ViewHolder{
		private TextView tx_title1;
		private TextView tx_title2;
		private TextView tx_money;
		private TextView tx_time;
		private TextView tx_allmoney;
	}

}
