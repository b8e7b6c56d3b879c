/*
 * Shows a paged, pull-to-refresh list of tasks, fetched through the "AppService" request with API
 * "GetRobTaskList" and the criteria held in a TaskFilterEntity. Pulling down loads page 1 and
 * replaces listData. Pulling up moves indexPage forward and appends the next page. A failed or
 * empty later page moves indexPage back one step. The left title button opens
 * RobTaskSelectActivity to edit the filter, and its result replaces the filter and refreshes the
 * list. The right button opens PublishTaskActivity, and tapping a row opens TaskInfoActivity for
 * that task.
 */
package com.galvolia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.AppException;
import com.baidu.mobstat.StatService;
import com.galvolia.R;
import com.galvolia.activity.PublishTaskActivity;
import com.galvolia.activity.RobTaskSelectActivity;
import com.galvolia.activity.TaskInfoActivity;
import com.galvolia.activity.base.BaseFragment;
import com.galvolia.entity.TaskEntity;
import com.galvolia.entity.TaskFilterEntity;
import com.galvolia.entity.TaskListEntity;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Constants;
import com.galvolia.utils.ToastUtil;
import com.galvolia.views.headview.HeadView;
import com.galvolia.views.pulltorefresh.PullToRefreshBase;
import com.galvolia.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 抢任务页面
 *
 */
public class RobTaskFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
	private PullToRefreshListView list_robtask;
	public Button title_leftButton;
	public TextView title_text;
	public Button title_rightButton;
	private ArrayList<TaskEntity> listData = new ArrayList<TaskEntity>();
	private RobTaskFragmentAdapter adapter;
	int count = 10;
	/**
	 * Incremented before a pull-up request and decremented when that page fails or comes back
	 * empty. With page 3 loaded, a pull-up asks for 4; an empty reply sets it back to 3 so the
	 * next pull-up asks for 4 again.
	 */
	private int indexPage = 1;// listview的第几页,从1开始
	/**
	 * Filter sent with every request; it is passed to the filter screen and replaced by the object
	 * that screen returns.
	 */
	private TaskFilterEntity entity = new TaskFilterEntity();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.robtask_fragment, container,
				false);
		initView(view);
		initData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page statistics are reported in matching onResume and onPause pairs.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void initView(View view) {
		list_robtask = (PullToRefreshListView) view
				.findViewById(R.id.list_robtask);
		title_leftButton = (Button) view.findViewById(R.id.title_leftButton);
		title_text = (TextView) view.findViewById(R.id.title_text);
		title_rightButton = (Button) view.findViewById(R.id.title_rightButton);
		title_text.setText("抢任务");
		title_rightButton.setOnClickListener(this);
		title_leftButton.setOnClickListener(this);
	}

	private void initData() {
		adapter = new RobTaskFragmentAdapter();
		list_robtask.setAdapter(adapter);
		list_robtask.setOnRefreshListener(this);
		// BOTH enables pull-down and pull-up, which arrive as onPullDownToRefresh and
		// onPullUpToRefresh.
		list_robtask.setMode(PullToRefreshBase.Mode.BOTH);
		// The first load is started by putting the list into its refreshing state after a 500 ms
		// delay rather than by calling doGetAllData directly.
		list_robtask.postDelayed(new Runnable() {
			@Override
			public void run() {
				list_robtask.setRefreshing();
			}
		}, 500);
	}

	/** 联网加载所有数据 */
	private void doGetAllData() {
		// jsonMap holds the request's own parameters; it is serialised into ValueStr and signed
		// below, so it must be complete before those two lines run.
		jsonMap.clear();
		jsonMap.put("API", "GetRobTaskList");
		jsonMap.put("CategoryId", entity.getCategoryid());
		jsonMap.put("TransactionMode", entity.getType());
		jsonMap.put("MoneyRange", entity.getMoney());
		jsonMap.put("TrustState", entity.getState());
		jsonMap.put("DateRange", entity.getTime());
		jsonMap.put("NowPage", indexPage);
		// Each request asks for 15 items; NowPage carries indexPage.
		jsonMap.put("PageSize", 15);

		requestMap.clear();
		requestMap.put("Annex", "");
		requestMap.put("ValueStr", getJsonString(jsonMap));
		requestMap.put("Sign", getRequsetMsgToMD5(jsonMap));

		Request request = new Request("AppService",
				Request.RequestMethod.GET, requestMap); // 请求对象
		request.setCallBack(new JsonCallBack<TaskListEntity>() {
			@Override
			public void onFailure(AppException result) {
				// The refresh indicator is stopped on every outcome, or the list stays stuck in
				// its refreshing state.
				list_robtask.onRefreshComplete();
				if (indexPage != 1) {
					indexPage--;
				}
			}

			@Override
			public void onSuccess(TaskListEntity result) {
				list_robtask.onRefreshComplete();
				if (result.getResult() == 1) {
					// Page 1 replaces the whole list, and later pages are appended to it.
					if (indexPage == 1) {
						listData.clear();
					} else if (result.getTaskList().size() == 0) {
						indexPage--;
					}
					// The notice is shown for any empty reply, including an empty page 1, which
					// leaves the list empty.
					if (result.getTaskList().size() == 0) {
						Toast.makeText(getActivity(), "没有更多的数据",
								Toast.LENGTH_SHORT).show();
					}
					listData.addAll(result.getTaskList());
					adapter.notifyDataSetChanged();
				} else {
					// When the result code is not 1, the server's message is shown and the page
					// step is undone as on failure.
					ToastUtil.showToast(getActivity(), result.getMessage());
					if (indexPage != 1) {
						indexPage--;
					}
				}
			}
		}.setReturnClass(TaskListEntity.class));

		request.executeForNoDilaog(getActivity()); // 执行请求

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		indexPage = 1;
		this.doGetAllData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		indexPage++;
		this.doGetAllData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_leftButton:
            Intent intent = new Intent(getActivity(), RobTaskSelectActivity.class);
            intent.putExtra(Constants.IntentExtra.TASKFILTER_ENTITY_VALUE,entity);
            // The request code lets onActivityResult tell this screen's result apart from others.
            startActivityForResult(intent, Constants.ActivityType.ROBTASK_FRAGMENT);
			break;
		case R.id.title_rightButton:
			Intent intent_2 = new Intent(getActivity(), PublishTaskActivity.class);
			startActivity(intent_2);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The filter is replaced only when the screen returns OK with data for this request code;
		// otherwise the old filter and list stay as they were.
		if (resultCode == Activity.RESULT_OK&&requestCode==Constants.ActivityType.ROBTASK_FRAGMENT&&data!=null) {
				entity = (TaskFilterEntity) data
						.getSerializableExtra(Constants.IntentExtra.TASKFILTER_ENTITY_VALUE);
				// Puts the list back into its refreshing state so it reloads with the new filter,
				// as on first load.
				list_robtask.setRefreshing();
			}
		}

	/**
	 * Reads the fragment's listData directly; the entity field here is the row being bound, not
	 * the fragment's filter.
	 */
	class RobTaskFragmentAdapter extends BaseAdapter {
		private TaskEntity entity = null;
		private ViewHolder viewHolder;
		private LayoutInflater inflater = null;

		public RobTaskFragmentAdapter() {
			inflater = LayoutInflater.from(getActivity());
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
		public View getView(final int position, View convertView,
                            ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.robtask_listview_item2,
						null, false);
				viewHolder = new ViewHolder();
				viewHolder.tx_robtask_itemmoney = (TextView) convertView
						.findViewById(R.id.tx_robtask_itemmoney);
				viewHolder.tx_robtask_itemtask = (TextView) convertView
						.findViewById(R.id.tx_robtask_itemtask);
				viewHolder.tx_robtask_itemnumber = (TextView) convertView
						.findViewById(R.id.tx_robtask_itemnumber);
				viewHolder.tx_robtask_itemdate = (TextView) convertView
						.findViewById(R.id.tx_robtask_itemdate);
				viewHolder.tx_robtask_trusteeship = (TextView) convertView
						.findViewById(R.id.tx_robtask_trusteeship);
				viewHolder.tx_robtask_type = (TextView) convertView
						.findViewById(R.id.tx_robtask_type);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			entity = listData.get(position);
			viewHolder.tx_robtask_trusteeship.setText(entity.getTrustState());
			viewHolder.tx_robtask_itemdate.setText(entity.getFinishDate());
			viewHolder.tx_robtask_itemmoney.setText(entity.getMoneyReward());
			// The bidnumber resource is a format string, filled with the task's submission count.
			viewHolder.tx_robtask_itemnumber.setText(String.format(getResources()
					.getString(R.string.bidnumber), entity.getSubmission()));
			viewHolder.tx_robtask_itemtask.setText(entity.getTitle());
			viewHolder.tx_robtask_type.setText(entity.getTransactionMode());

			// Set again on every bind so a recycled row opens the task at its current position,
			// read from listData at click time.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							TaskInfoActivity.class);
					intent.putExtra(Constants.IntentExtra.ITEM_ID_VALUE, listData.get(position)
							.getTaskID());
					startActivity(intent);
				}
			});

			return convertView;
		}

	}

	static class ViewHolder {
		TextView tx_robtask_itemdate;
		TextView tx_robtask_itemmoney;
		TextView tx_robtask_itemnumber;
		TextView tx_robtask_itemtask;
		TextView tx_robtask_trusteeship;
		TextView tx_robtask_type;
		HeadView headview;
	}

}
