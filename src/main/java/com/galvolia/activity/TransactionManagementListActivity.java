/*
 * Lists either the tasks the user published or the tasks they joined, chosen by an activity-type
 * extra, loading 15 per page through pull-to-refresh. The filter dialog in the title bar sets a
 * task-state filter and shows per-state counts taken from each list response. A list item's button
 * is dispatched by list type and task state, either to another screen or to a password prompt that
 * escrows the task money. indexPage, state, method and listData are shared between the refresh
 * callbacks, the request callbacks and the dialog.
 */
package com.galvolia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.AppException;
import com.MyApplication;
import com.baidu.mobstat.StatService;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.adapter.TransactionManagementAdapter;
import com.galvolia.entity.MoreSelectEntity;
import com.galvolia.entity.PublicEntity;
import com.galvolia.entity.TransactionEntity;
import com.galvolia.entity.TransactionListEntity;
import com.galvolia.interfaces.DialogOnClickListener;
import com.galvolia.interfaces.OnAdapterButtonClickListener;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Common;
import com.galvolia.utils.Constants;
import com.galvolia.views.CenterDialog;
import com.galvolia.views.MoreSelectDialog;
import com.galvolia.views.PasswordDialog;
import com.galvolia.views.pulltorefresh.PullToRefreshBase;
import com.galvolia.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 交易管理
 */
public class TransactionManagementListActivity extends BaseActivity implements View.OnClickListener,
		MoreSelectDialog.MySelectDialogListener, PullToRefreshBase.OnRefreshListener2<ListView>,
		OnAdapterButtonClickListener {
	private PullToRefreshListView list_transactionmanagement;
	private MoreSelectDialog dialog;
	private ArrayList<MoreSelectEntity> listData = new ArrayList<MoreSelectEntity>();
	private ArrayList<TransactionEntity> mTransactionEntity = new ArrayList<TransactionEntity>();
	private TransactionManagementAdapter adapter;
	/**
	 * Page being shown or requested, starting at 1. Pull-up raises it before the request, and the
	 * callbacks lower it again when no new page arrives.
	 */
	private int indexPage = 1;
	/**
	 * Filter sent as TaskState. It holds the position picked in the filter dialog, 0 for the first
	 * entry.
	 */
	private int state = 0;
	/**
	 * Server method name picked from the activity type in initData, so one list request serves
	 * both task lists.
	 */
	private String method;
	private int activityType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.transactionmanagementlist_activity, true, false);
	}

	@Override
	protected void initView() {
		title_rightButton.setBackgroundResource(R.drawable.more_select_icon);
		list_transactionmanagement = (PullToRefreshListView) findViewById(R.id.list_transactionmanagement);
		title_rightButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// A missing extra falls back to the published-task list. Only the two task types set
		// method and title.
		activityType = getIntent().getIntExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.PUBLIC_TASK_ACTIVITY);
		switch (activityType) {
		case Constants.ActivityType.PUBLIC_TASK_ACTIVITY:
			method = "AppPublishTask";
			setTitleBarText("发布的任务");
			break;
		case Constants.ActivityType.PARTAKE_TASK_ACTIVITY:
			method = "AppParticipatTask";
			setTitleBarText("参与的任务");
			break;
		default:
			break;
		}
		adapter = new TransactionManagementAdapter(TransactionManagementListActivity.this,
				mTransactionEntity);
		adapter.setActivityType(activityType);
		adapter.setOnAdapterButtonClickListener(this);
		list_transactionmanagement.setAdapter(adapter);
		list_transactionmanagement.setMode(PullToRefreshBase.Mode.BOTH);
		list_transactionmanagement.setOnRefreshListener(this);
		// doGetAllData is called only from the refresh callbacks, so this delayed setRefreshing,
		// 500 ms after setup, is what requests the first page.
		list_transactionmanagement.postDelayed(new Runnable() {

			@Override
			public void run() {
				list_transactionmanagement.setRefreshing();
			}
		}, 500);
		// Fills listData synchronously here, before any list response can arrive, because
		// doAddNumberToSelection indexes into it.
		getSelectListData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads when the user comes back from another screen, for example after paying or
		// commenting.
		list_transactionmanagement.setRefreshing();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Copies per-state totals from a list response into the filter entries by position. The
	 * entries follow the order of the string array loaded in getSelectListData. That array needs
	 * at least 10 entries for published tasks and 7 for joined tasks, or ArrayList.get throws.
	 */
	private void doAddNumberToSelection(TransactionListEntity result) {
		switch (activityType) {
		case Constants.ActivityType.PUBLIC_TASK_ACTIVITY:
			listData.get(0).setNumber(result.getTotal());
			listData.get(1).setNumber(result.getTrusteeship());
			listData.get(2).setNumber(result.getPendingAudit());
			listData.get(3).setNumber(result.getSubmission());
			listData.get(4).setNumber(result.getManuscript());
			listData.get(5).setNumber(result.getDelivery());
			listData.get(6).setNumber(result.getPayment());
			listData.get(7).setNumber(result.getEvaluation());
			listData.get(8).setNumber(result.getEndEvaluation());
			listData.get(9).setNumber(result.getEndTransaction());
			break;
		case Constants.ActivityType.PARTAKE_TASK_ACTIVITY:
			listData.get(0).setNumber(result.getTotal());
			listData.get(1).setNumber(result.getManuscript());
			listData.get(2).setNumber(result.getDelivery());
			listData.get(3).setNumber(result.getPayment());
			listData.get(4).setNumber(result.getEvaluation());
			listData.get(5).setNumber(result.getEndEvaluation());
			listData.get(6).setNumber(result.getEndTransaction());

			break;
		}
	}

	/**
	 * Requests page indexPage of 15 tasks for the current TaskState filter.
	 */
	private void doGetAllData() {
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		requestMap.put("TaskState", state);
		requestMap.put("NowPage", indexPage);
		requestMap.put("PageSize", 15);
		Request request = new Request(method, Request.RequestMethod.GET, requestMap);
		request.setCallBack(new JsonCallBack<TransactionListEntity>() {

			@Override
			public void onFailure(AppException result) {
				list_transactionmanagement.onRefreshComplete();
				// A failed load-more gives back the page number, so the next pull-up asks for the
				// same page again.
				if (indexPage != 1) {
					indexPage--;
				}
			}

			@Override
			public void onSuccess(TransactionListEntity result) {
				list_transactionmanagement.onRefreshComplete();
				if (result.getResult() == 1) {
					// Page 1 replaces the list and later pages append. An empty later page rolls
					// indexPage back: on page 2, pulling up asks for page 3, an empty reply
					// returns indexPage to 2, and the no-more-data toast appears.
					if (indexPage == 1) {
						mTransactionEntity.clear();
					} else {
						if (result.getTaskList().size() == 0) {
							indexPage--;
						}
					}

					if (result.getTaskList().size() == 0) {
						toast("没有更多的数据");
					}
					mTransactionEntity.addAll(result.getTaskList());
					adapter.notifyDataSetChanged();
					// Filter counts are refreshed from every successful page, not only the first.
					doAddNumberToSelection(result);
				} else {
					toast(result.getMessage());
					if (indexPage != 1) {
						indexPage--;
					}
				}
			}
		}.setReturnClass(TransactionListEntity.class));
		request.executeForNoDilaog(this);
	}

	/**
	 * Sends an MD5 hash of the trimmed payment password, with DraftId 0, to escrow the task's
	 * money. The server message is always shown, and only a result of 1 refreshes the list to show
	 * the new state.
	 */
	private void setTrusteeship(String password, TransactionEntity entity) {
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		requestMap.put("TaskId", entity.getTaskId());
		requestMap.put("PayPwd", Common.getMD5Str(password));
		requestMap.put("DraftId", 0);
		Request request = new Request("AppTaskTotal", Request.RequestMethod.POST, requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {

			@Override
			public void onFailure(AppException result) {

			}

			@Override
			public void onSuccess(PublicEntity result) {
				toast(result.getMessage());
				if (result.getResult() == 1) {
					list_transactionmanagement.setRefreshing();
				}
			}
		}.setReturnClass(PublicEntity.class));
		request.execute(this);
	}

	/**
	 * Builds one filter entry per string in the array for the current list type. Each entry starts
	 * unselected with number -1 until a response fills it in.
	 */
	private void getSelectListData() {
		int id;
		if (activityType == Constants.ActivityType.PUBLIC_TASK_ACTIVITY) {
			id = R.array.array_publishtask2;
		} else {
			id = R.array.array_addtask;
		}
		String[] iconName = getResources().getStringArray(id);
		for (int i = 0; i < iconName.length; i++) {
			MoreSelectEntity entity = new MoreSelectEntity();
			entity.setSelectType(iconName[i]);
			entity.setIsSelected(false);
			entity.setNumber(-1);
			listData.add(entity);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title_rightButton:
			// The dialog is created and shown on the first tap and toggled on later taps.
			// notifyData runs after every tap so the dialog reflects the counts last written into
			// listData.
			if (dialog == null) {
				dialog = new MoreSelectDialog(TransactionManagementListActivity.this);
				dialog.setMySelectDialogListener(this);
				dialog.setAdapterData(listData);
				dialog.show();

			} else {
				if (dialog.isShowing()) {
					dialog.dismiss();
				} else {
					dialog.show();
				}
			}
			dialog.notifyData();
			break;
		}
	}

	@Override
	public void selectDialogClick(int position, String iconTitleString, MoreSelectDialog dialog) {
		// The picked position becomes TaskState for the load that setRefreshing starts.
		state = position;
		list_transactionmanagement.setRefreshing();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		indexPage = 1;
		doGetAllData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		indexPage++;
		doGetAllData();
	}

	@Override
	public void onAdapterButtonClick(Object object, int position) {
		// Casts the clicked object to TransactionEntity and dispatches on list type. Any other
		// type is ignored.
		switch (activityType) {
		case Constants.ActivityType.PUBLIC_TASK_ACTIVITY:
			publishTaskAction((TransactionEntity) object);
			break;
		case Constants.ActivityType.PARTAKE_TASK_ACTIVITY:
			partakeTaskAction((TransactionEntity) object);
			break;
		default:
			break;
		}
	}

	/**
	 * 雇主发布的任务按钮操作
	 * 
	 * @param entity
	 */
	private void publishTaskAction(TransactionEntity entity) {
		// Only states 1, 4, 6 and 7 have an action. Any other state does nothing.
		switch (entity.getState()) {
		case 1:// “托管暂定金”；
			doTrusteeship(entity);
			break;
		case 4:// “选择稿件”；
			doSelectManuscripts(entity);
			break;
		case 6:// “支付尾款”；
			doPay(entity);
			break;
		case 7:// “评价威客”；
			doComment(entity);
			break;
		}
	}

	private void partakeTaskAction(TransactionEntity entity) {
		// States 2 and 3 share the payment screen. States outside 1 to 4 do nothing.
		switch (entity.getState()) {
		case 1:// “提交修改金额”；
			doChangeMoney(entity);
			break;
		case 2:// “提交稿件”；
		case 3:// “提交付件”；
			doPay(entity);
			break;
		case 4:// “评价雇主”；
			doComment(entity);
			break;
		}
	}

	/**
	 * 弹出Dialog
	 * 
	 * @param content
	 * @param leftBtn
	 * @param intent
	 */
	private void showDialog(String content, String leftBtn, final Intent intent) {
		// This local dialog hides the field of the same name. The left button dismisses the dialog
		// and starts intent when one is given, while the right (cancel) button only dismisses.
		CenterDialog dialog = new CenterDialog(this, new DialogOnClickListener() {

			@Override
			public void onClickRightBtn(Dialog dialog) {
				dialog.dismiss();
			}

			@Override
			public void onClickLeftBtn(Dialog dialog) {
				dialog.dismiss();
				if (intent != null) {
					startActivity(intent);
				}
			}
		});
		dialog.doSetDialog(dialog, "提示", content, leftBtn, "取消");
		dialog.show();
	}

	/**
	 * 提交修改金额
	 * 
	 * @param entity
	 */
	private void doChangeMoney(TransactionEntity entity) {
		// Passes the user id stored on the entity, whereas doSelectManuscripts passes the current
		// user's id to the same screen.
		Intent i = new Intent(TransactionManagementListActivity.this,
				WitkeyManuscriptActivity.class);
		i.putExtra(Constants.IntentExtra.ID_VALUE, entity.getTaskId());
		i.putExtra(Constants.IntentExtra.USER_ID_VALUE, entity.getUserId());
		startActivity(i);
	}

	/**
	 * 雇主进行托管
	 * 
	 * @param entity
	 */
	private void doTrusteeship(final TransactionEntity entity) {
		// Checks run in order. A missing payment password leads to setting one, and too low a
		// balance leads to recharge. Only when both checks pass does a password prompt call
		// setTrusteeship.
		if (entity.getIsSetPayPwd() == 0) {
			showDialog("您尚未设置支付密码",
					"设置密码",
					new Intent(TransactionManagementListActivity.this,
							ChangePasswordActivity.class)
							.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.SET_PAY_PASSWORD));
		} else if (entity.getIsAdequate() == 0) {
			showDialog("您的余额不足托管赏金，请充值", "充值",
					new Intent(TransactionManagementListActivity.this,
							InputRechargeAmountActivity.class));
		} else {
			PasswordDialog dialog = new PasswordDialog(TransactionManagementListActivity.this,
					new PasswordDialog.OnPasswordDialogClickListenter() {

						@Override
						public void onPasswordDialogSuccesClick(String string) {
							setTrusteeship(string.trim(), entity);
						}
					});
			dialog.setTitleText(R.string.pay_title);
			dialog.show();
		}
	}

	/**
	 * 选择稿件
	 * 
	 * @param entity
	 */
	private void doSelectManuscripts(TransactionEntity entity) {
		Intent i = new Intent(TransactionManagementListActivity.this,
				WitkeyManuscriptActivity.class);
		i.putExtra(Constants.IntentExtra.ID_VALUE, entity.getTaskId());
		i.putExtra(Constants.IntentExtra.USER_ID_VALUE, MyApplication.userId);
		startActivity(i);
	}

	/**
	 * 支付或托管支付
	 * 
	 * @param entity
	 */
	private void doPay(TransactionEntity entity) {
		Intent intent = null;
		// Employers go to EmployerPayActivity, marked with the employer type, and participants go
		// to WitKeyPayActivity. Both receive OBJCET_TYPE 1 and the task id.
		switch (activityType) {
		case Constants.ActivityType.PUBLIC_TASK_ACTIVITY:
			intent = new Intent(TransactionManagementListActivity.this, EmployerPayActivity.class);
			intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.EMPLOYER_INFO_ACTIVITY);
			break;
		case Constants.ActivityType.PARTAKE_TASK_ACTIVITY:
			intent = new Intent(TransactionManagementListActivity.this, WitKeyPayActivity.class);
			break;
		}
		intent.putExtra(Constants.IntentExtra.OBJCET_TYPE, 1);
		intent.putExtra(Constants.IntentExtra.TASK_ID_VALUE, entity.getTaskId());
		startActivity(intent);
	}

	/**
	 * 评价
	 * 
	 * @param entity
	 */
	private void doComment(TransactionEntity entity) {
		Intent i = new Intent(TransactionManagementListActivity.this, CommentActivity.class);
		// The comment screen learns which side is commenting from the activity type. The user id
		// comes from the entity.
		switch (activityType) {
		case Constants.ActivityType.PUBLIC_TASK_ACTIVITY:
			i.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.EMPLOYER_INFO_ACTIVITY);
			break;
		case Constants.ActivityType.PARTAKE_TASK_ACTIVITY:
			i.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.WITKEY_INFO_ACTIVITY);
			break;

		}
		i.putExtra(Constants.IntentExtra.USER_ID_VALUE, entity.getUserId());
		i.putExtra(Constants.IntentExtra.TASK_ID_VALUE, entity.getTaskId());
		startActivity(i);
	}

}
