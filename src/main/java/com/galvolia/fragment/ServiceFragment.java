/*
 * Shows a paged, pull-to-refresh list of services loaded from the GetServiceList API, with a
 * filter screen opened from the title bar's right button. Pulling down resets indexPage to 1 and
 * pulling up advances it. Both paths call getAllListData, which builds a signed GET request from
 * the current filter and page. Its callback either replaces or extends listData, and steps
 * indexPage back when a page brings nothing. Choosing a filter returns through onActivityResult,
 * which swaps the filter object and sets the list refreshing again.
 */
package com.galvolia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AppException;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvolia.R;
import com.galvolia.activity.ServiceFilterActivity;
import com.galvolia.activity.ServiceInfoActivity;
import com.galvolia.activity.base.BaseFragment;
import com.galvolia.entity.ServiceEntity;
import com.galvolia.entity.ServiceFilterEntity;
import com.galvolia.entity.ServiceListEntity;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Common;
import com.galvolia.utils.Constants;
import com.galvolia.utils.ToastUtil;
import com.galvolia.views.pulltorefresh.PullToRefreshBase;
import com.galvolia.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 服务市场
 * 
 */
public class ServiceFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener{
	private RelativeLayout title_leftButton;
	private Button         title_rightButton;
	private TextView       title_text;
	private PullToRefreshListView listview;
	/**
	 * Current filter. Its category id and money range are read each time a request is built, so
	 * replacing it only affects the next load.
	 */
	private ServiceFilterEntity mServiceFilterEntity = new ServiceFilterEntity();
	/**
	 * Backing list handed to the adapter by reference, so a change here shows after
	 * notifyDataSetChanged. Only the request callback changes it: it is cleared for page 1 and
	 * appended to otherwise.
	 */
	private ArrayList<ServiceEntity> listData = new ArrayList<ServiceEntity>();
    private ServiceListAdapter adapter;
    
    /**
     * 1-based page number sent as NowPage. It moves ahead before a pull-up request and is stepped
     * back when that request fails or brings no rows.
     */
    private int indexPage = 1;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.service_fragment, container, false);
		// initView must run first because initData uses listview, which is only assigned in
		// initView.
		initView(view);
		initData();
		return view;
	}
	
	private void initView(View view) {
		title_leftButton = (RelativeLayout)view.findViewById(R.id.title_leftButton);
		title_rightButton = (Button)view.findViewById(R.id.title_rightButton);
		title_text        = (TextView)view.findViewById(R.id.title_text);
		listview        = (PullToRefreshListView)view.findViewById(R.id.listview);
		title_text.setText("服务市场");
		// INVISIBLE hides the left title button but keeps its space in the layout.
		title_leftButton.setVisibility(View.INVISIBLE);
		title_rightButton.setBackgroundResource(R.drawable.more_select_icon);
		title_rightButton.setOnClickListener(this);
	}
	
	private void initData() {
		adapter = new ServiceListAdapter(getActivity(), listData);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(this);
		// BOTH lets the list call onPullDownToRefresh from the top and onPullUpToRefresh from the
		// bottom.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		// The first refresh is requested 500 ms after setup through setRefreshing, the same call
		// onActivityResult uses after a filter change.
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				listview.setRefreshing();
			}
		}, 500);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		 // StatService.onResume here and StatService.onPause below bracket the time the fragment
		 // is resumed.
		 StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		 StatService.onPause(this);
	};
	
	// 网络请求
	private void getAllListData() {
		// jsonMap and requestMap are inherited fields reused between calls, so both are cleared
		// before being refilled.
		jsonMap.clear();
		jsonMap.put("API", "GetServiceList");
		jsonMap.put("CategoryId", mServiceFilterEntity.getCategoryid());
		jsonMap.put("MoneyRange", mServiceFilterEntity.getMoney());
		// NowPage carries indexPage as already adjusted by the pull handler. PageSize is fixed at
		// 15 rows.
		jsonMap.put("NowPage", indexPage);
		jsonMap.put("PageSize", 15);
		requestMap.clear();
		requestMap.put("Annex", "");
		// The JSON text of jsonMap goes out as ValueStr. Sign is the MD5 of that same text with a
		// fixed key appended, so both must be built from the same map contents.
		requestMap.put("ValueStr", getJsonString(jsonMap));
		requestMap.put("Sign", Common.getMD5Str(getJsonString(jsonMap) + "YOUR_SIGN_KEY"));
		// As a GET, Request turns requestMap into the URL query string. executeForNoDilaog below
		// runs it without a loading dialog.
		Request request = new Request("AppService", Request.RequestMethod.GET, requestMap);
		request.setCallBack(new JsonCallBack<ServiceListEntity>() {
			public void onFailure(AppException result) {
				// The refresh indicator is closed on every path. A failed request past page 1 is
				// undone so the next pull-up asks for the same page again; for example, failing on
				// page 3 leaves indexPage at 2.
				listview.onRefreshComplete();
				if(indexPage!=1){
					indexPage--;
				}
			};

			public void onSuccess(ServiceListEntity result) {
				listview.onRefreshComplete();
				// Result 1 is the success case. Any other value shows the server message and,
				// beyond page 1, undoes the page step.
				if(result.getResult() == 1){
					// Page 1 replaces the list and later pages append to it. An empty later page
					// moves indexPage back; for example, pulling up from 4 to 5 and getting 0 rows
					// leaves it at 4.
					if(indexPage==1){
						listData.clear();
					}else{
						if(result.getServeList().size()==0){
							indexPage--;
						}
					}
					// The no-more-data toast also appears for an empty first page, after the list
					// has already been cleared.
					if(result.getServeList().size()==0){
						Toast.makeText(getActivity(), "没有更多的数据", Toast.LENGTH_SHORT).show();
					}
					listData.addAll(result.getServeList());
					adapter.notifyDataSetChanged();
				}else{
					ToastUtil.showToast(getActivity(), result.getMessage());
					if(indexPage!=1){
						indexPage--;
					}
				}
			};
		}.setReturnClass(ServiceListEntity.class));
		request.executeForNoDilaog(getActivity());
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down always restarts from page 1, which makes the success callback clear listData
		// before adding rows.
		indexPage = 1;
		getAllListData();
 	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is advanced before the request, and the callback decrements it if that page
		// fails or comes back empty.
		indexPage += 1;
		getAllListData();
	}
	
	/**
	 * Binds each ServiceEntity to a servicelist_item row and opens ServiceInfoActivity with that
	 * service's id when a row is tapped.
	 */
	class ServiceListAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private ArrayList<ServiceEntity> mListData;
		private ImageLoader mImageLoader;
		/**
		 * Scratch field overwritten on every getView call. It refers only to the row being bound
		 * at that moment.
		 */
		private ServiceEntity mServiceEntity = null;
		
		public ServiceListAdapter(Context context, ArrayList<ServiceEntity> listData){
			inflater = LayoutInflater.from(context);
			mListData = listData;
			mImageLoader = ImageLoader.getInstance();
		}
		
		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public ServiceEntity getItem(int position) {
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, so ids change when the list is cleared and
			// refilled.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled. A view is inflated and its children cached in a ViewHolder tag
			// only when convertView is null; otherwise the cached holder is reused.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.servicelist_item, null, false);
				viewHolder.imageview = (ImageView)convertView.findViewById(R.id.imageview);
				viewHolder.tx_title  = (TextView)convertView.findViewById(R.id.tx_title);
				viewHolder.tx_money  = (TextView)convertView.findViewById(R.id.tx_money);
				viewHolder.tx_salenum= (TextView)convertView.findViewById(R.id.tx_salenum);
				viewHolder.tx_nice   = (TextView)convertView.findViewById(R.id.tx_nice);
				viewHolder.tx_name   = (TextView)convertView.findViewById(R.id.tx_name);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			mServiceEntity = getItem(position);
			viewHolder.tx_title.setText(mServiceEntity.getServeTitle());
			viewHolder.tx_money.setText(mServiceEntity.getServeMoney());
			viewHolder.tx_name.setText(mServiceEntity.getNickName());
			// Both labels fill format string resources. The good rate gets a percent sign, so 98
			// becomes "98%", and the sales volume is turned into a string first.
			viewHolder.tx_nice.setText(String.format(getResources().getString(R.string.service_nice2), mServiceEntity.getGoodRate()+"%"));
			viewHolder.tx_salenum.setText(String.format(getResources().getString(R.string.service_sale_num), mServiceEntity.getSalesVolume()+""));
			mImageLoader.displayImage(mServiceEntity.getServeImg(), viewHolder.imageview);
			// The listener is reattached on every bind. It reads mListData.get(position) at click
			// time instead of mServiceEntity, which by then holds whichever row was bound last.
			convertView.setOnClickListener(new View.OnClickListener() {
 				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ServiceInfoActivity.class);
					intent.putExtra(Constants.IntentExtra.ITEM_ID_VALUE, mListData.get(position).getServeId());
					startActivity(intent);
				}
			});
			return convertView;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_rightButton:
			System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@");
			Intent intent = new Intent(getActivity(), ServiceFilterActivity.class);
			// The current filter is passed to the filter screen. Request code 11 is what
			// onActivityResult checks to recognize the reply.
			intent.putExtra(Constants.IntentExtra.TASKFILTER_ENTITY_VALUE, mServiceFilterEntity);
			startActivityForResult(intent, 11);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 11 that carries data is applied. The returned filter
		// replaces the old one and the list is set refreshing, so the next request uses it.
		if(resultCode == Activity.RESULT_OK && requestCode == 11){
			if(data!=null){
				mServiceFilterEntity = (ServiceFilterEntity) data.getSerializableExtra(Constants.IntentExtra.TASKFILTER_ENTITY_VALUE);
				listview.setRefreshing();
			}
		}
	}
	
	/**
	 * Caches one row's child views as the row's tag, so findViewById runs only once per inflated
	 * row.
	 */
	static class ViewHolder{
		ImageView imageview ;
		TextView tx_title;
		TextView tx_money ;
		TextView tx_salenum ;
		TextView tx_nice;
		TextView tx_name;
	}

}
