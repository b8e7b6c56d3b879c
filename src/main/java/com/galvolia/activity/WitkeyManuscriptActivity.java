/*
 * Shows a paged, pull-to-refresh list of manuscripts for one task, whose id comes from the
 * ID_VALUE extra, and lets the user act on each row. Pulling down resets indexPage to 1 and
 * getAllListData replaces listData; pulling up increments indexPage and appends, undoing the
 * increment on failure or an empty page. A row button stores its index in position, then opens a
 * money dialog, a trusteeship password flow, an award request or a pay or comment screen, chosen
 * from the row entity's fields. The award, money and trusteeship requests read listData at that
 * stored position, clear the shared requestMap first, and re-trigger a refresh when the server
 * returns result 1.
 */
package com.galvolia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.AppException;
import com.MyApplication;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.adapter.WitkeyManuscriptAdapter;
import com.galvolia.entity.ManuscriptEntity;
import com.galvolia.entity.PublicEntity;
import com.galvolia.entity.WitKeyListEntity;
import com.galvolia.interfaces.DialogOnClickListener;
import com.galvolia.interfaces.OnAdapterButtonClickListener;
import com.galvolia.net.Request;
import com.galvolia.net.Request.RequestMethod;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Common;
import com.galvolia.utils.Constants;
import com.galvolia.utils.StringUtils;
import com.galvolia.views.CenterDialog;
import com.galvolia.views.InputMoneyDialog;
import com.galvolia.views.InputMoneyDialog.OnInputDialogClickListenter;
import com.galvolia.views.PasswordDialog;
import com.galvolia.views.PasswordDialog.OnPasswordDialogClickListenter;
import com.galvolia.views.pulltorefresh.PullToRefreshBase;
import com.galvolia.views.pulltorefresh.PullToRefreshBase.Mode;
import com.galvolia.views.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.galvolia.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

public class WitkeyManuscriptActivity extends BaseActivity implements
		OnClickListener, OnRefreshListener2<ListView>,
		OnAdapterButtonClickListener {
	private PullToRefreshListView list_witkeymanuscript;
	private WitkeyManuscriptAdapter adapter;
	private Button btn_turnaround;
	/**
	 * One-based page number sent as NowPage; each page holds 10 rows.
	 */
	private int indexPage = 1;
	private ArrayList<ManuscriptEntity> listData = new ArrayList<ManuscriptEntity>();
	/**
	 * Last list response, kept so onClick can pass its TransactionMode on; null until the first
	 * successful load.
	 */
	private WitKeyListEntity mWitKeyListEntity;
	/**
	 * Index into listData of the last clicked row, read later when a dialog confirms, so it names
	 * the row as listed at click time.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.witkeymanuscript_activity, true, false);
	}

	@Override
	protected void initView() {
		setTitleBarText("灯神稿件");
		hideTitleRightButton();

		list_witkeymanuscript = (PullToRefreshListView) findViewById(R.id.list_witkeymanuscript);
		btn_turnaround = (Button) findViewById(R.id.btn_turnaround);
		btn_turnaround.setOnClickListener(this);

		adapter = new WitkeyManuscriptAdapter(this, listData);
		adapter.setOnAdapterButtonClickListener(this);

		list_witkeymanuscript.setAdapter(adapter);
		list_witkeymanuscript.setMode(Mode.BOTH);
		list_witkeymanuscript.setOnRefreshListener(this);
		// Starts the first load 500 ms after setup by putting the list into its refreshing state;
		// the same setRefreshing call reloads after onRestart and after each successful action.
		list_witkeymanuscript.postDelayed(new Runnable() {

			@Override
			public void run() {
				list_witkeymanuscript.setRefreshing();
			}
		}, 500);
	}

	@Override
	protected void initData() {
		// The viewer counts as employer when the USER_ID_VALUE extra equals the logged-in user id;
		// the same comparison chooses the pay and comment targets in onAdapterButtonClick.
		if (getIntent().getStringExtra(Constants.IntentExtra.USER_ID_VALUE).equals(
				MyApplication.userId)) {
			adapter.setEmployer(true);
		} else {
			adapter.setEmployer(false);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		list_witkeymanuscript.setRefreshing();
	}

	/**
	 * isJoin values 0 to 3 hide the button and 4 shows it; any other value leaves its visibility
	 * as it was.
	 */
	private void checkShowButtonState(int isJoin) {
		switch (isJoin) {
		case 0:
		case 1:
		case 2:
		case 3:
			btn_turnaround.setVisibility(View.GONE);
			break;
		case 4:
			btn_turnaround.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 获取列表数据
	 */
	private void getAllListData() {
		requestMap.clear();
		// Sends "0" as the user id when nobody is logged in, so guests can still load the list.
		requestMap.put(
				"UserId",
				StringUtils.isEmpty(MyApplication.userId) ? "0"
						: MyApplication.userId);
		requestMap.put("TaskId", getIntent().getStringExtra(Constants.IntentExtra.ID_VALUE));
		requestMap.put("NowPage", indexPage);
		requestMap.put("PageSize", 10);
		Request request = new Request("AppDraft", RequestMethod.GET, requestMap);
		request.setCallBack(new JsonCallBack<WitKeyListEntity>() {

			@Override
			public void onFailure(AppException result) {
				list_witkeymanuscript.onRefreshComplete();
				// Undoes the increment from onPullUpToRefresh so the next pull up asks for the
				// same page again; page 1 is never decremented.
				if (indexPage != 1) {
					indexPage--;
				}
			}

			@Override
			public void onSuccess(WitKeyListEntity result) {
				mWitKeyListEntity = result;
				list_witkeymanuscript.onRefreshComplete();
				if (result.getResult() == 1) {
					// Page 1 clears old rows so a pull down replaces the list. On a later page an
					// empty result steps back, e.g. an empty page 3 sets indexPage to 2, and the
					// next pull up retries page 3.
					if (indexPage == 1) {
						listData.clear();
					} else {
						if (result.getList().size() == 0) {
							indexPage--;
						}
					}
					// The toast also shows when page 1 comes back empty.
					if (result.getList().size() == 0) {
						toast("没有更多的数据");
					}
					listData.addAll(result.getList());
					// The task type and button state are refreshed from every successful page, not
					// only the first.
					adapter.setTaskType(result.getTransactionMode());
					adapter.notifyDataSetChanged();
					checkShowButtonState(result.getIsJoin());
				}else{
					toast(result.getMessage());
					if (indexPage != 1) {
						indexPage--;
					}
				}
			}

		}.setReturnClass(WitKeyListEntity.class));
		request.executeForNoDilaog(this);
	}

	/**
	 * 托管
	 */
	private void setTrusteeship(String pwd) {
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		requestMap.put("TaskId", listData.get(position).getTaskID());
		// The pay password goes out as the MD5 hash from Common.getMD5Str, not as typed.
		requestMap.put("PayPwd", Common.getMD5Str(pwd));
		requestMap.put("DraftId", listData.get(position).getDraftID());
		Request request = new Request("AppTaskTotal", RequestMethod.POST,
				requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {

			// Failures are ignored here; the list is not refreshed.
			@Override
			public void onFailure(AppException result) {
			}

			@Override
			public void onSuccess(PublicEntity result) {
				toast(result.getMessage());
				if (result.getResult() == 1) {
					list_witkeymanuscript.setRefreshing();
				}
			}

		}.setReturnClass(PublicEntity.class));
		request.execute(this);
	}

	/**
	 * 中标
	 */
	private void setTheBidManuscript() {
		requestMap.clear();
		requestMap.put("TaskId", listData.get(position).getTaskID());
		requestMap.put("UserId", MyApplication.userId);
		// The award request shares the AppDraft endpoint with the list load and money change; this
		// call is a POST and carries the draft id under "Other".
		requestMap.put("Other", listData.get(position).getDraftID());
		Request request = new Request("AppDraft", RequestMethod.POST, requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {

			@Override
			public void onFailure(AppException result) {
			}

			@Override
			public void onSuccess(PublicEntity result) {
				toast(result.getMessage());
				if (result.getResult() == 1) {
					list_witkeymanuscript.setRefreshing();
				}
			}

		}.setReturnClass(PublicEntity.class));
		request.execute(this);
	}

	/**
	 * 赏金
	 * 
	 * @param money
	 *            金额
	 */
	private void doChangeMoney(String money) {
		requestMap.clear();
		requestMap.put("DraftId", listData.get(position).getDraftID());
		requestMap.put("UserId", MyApplication.userId);
		requestMap.put("Money", money);

		// The money change is a GET on AppDraft, told apart from the list load by its DraftId and
		// Money parameters.
		Request request = new Request("AppDraft", RequestMethod.GET, requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {

			@Override
			public void onFailure(AppException result) {
			}

			@Override
			public void onSuccess(PublicEntity result) {
				toast(result.getMessage());
				if (result.getResult() == 1) {
					list_witkeymanuscript.setRefreshing();
				}
			}

		}.setReturnClass(PublicEntity.class));
		request.execute(this);
	}

	/**
	 * listview下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting to page 1 makes getAllListData clear listData before adding the response.
		indexPage = 1;
		getAllListData();
	}

	/**
	 * listview上拉加载
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Incremented before the request; getAllListData rolls it back on failure, error result or
		// empty page.
		indexPage++;
		getAllListData();
	}

	/**
	 * 控件点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_turnaround:
			// Only logged-in users reach TurnaroundActivity; others are sent to login.
			if (MyApplication.isLogin) {
				Intent intent = new Intent(this, TurnaroundActivity.class);
				intent.putExtra(Constants.IntentExtra.TASKTYPE_VALUE,
						mWitKeyListEntity.getTransactionMode());
				intent.putExtra(Constants.IntentExtra.TASK_ID_VALUE,
						getIntent().getStringExtra(Constants.IntentExtra.ID_VALUE));
				// A RESULT_OK return under this request code reloads the list from page 1 in
				// onActivityResult.
				startActivityForResult(intent, Constants.ActivityType.MANUSCRIPT_ACTIVITY);
			} else {
				startLoginActivity();
			}
			break;
		}
	}

	/**
	 * adapter按钮点击事件
	 */
	@Override
	public void onAdapterButtonClick(Object entity, int position) {
		// Branch order decides the action: the row's own user with task state 1 always gets the
		// money dialog, even if untrusted; any other untrusted row goes to trusteeship; only
		// trusted rows reach the task-state switch.
		this.position = position;
		if (((ManuscriptEntity) entity).getWitkeyId().equals(
				MyApplication.userId)
				&& ((ManuscriptEntity) entity).getTaskState() == 1) {// 赏金
			InputMoneyDialog dialog = new InputMoneyDialog(this,
					new OnInputDialogClickListenter() {
						@Override
						public void onInputDialogClickListenter(String money) {
							doChangeMoney(money);
						}
					});
			dialog.setTitleText(R.string.change_money);
			dialog.show();
		} else if (!((ManuscriptEntity) entity).isTrust()) {// 托管
			// A missing pay password is checked before balance, so a user lacking both is sent to
			// set the password first.
			if (((ManuscriptEntity) entity).getIsSetPayPwd() == 0) {
				showDialog("您尚未设置支付密码", "设置密码",
						new Intent(this, ChangePasswordActivity.class)
								.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.SET_PAY_PASSWORD));
			} else if (((ManuscriptEntity) entity).getIsAdequate() == 0) {
				showDialog("您的余额不足托管赏金，请充值", "充值", new Intent(this,
						InputRechargeAmountActivity.class));
			} else {
				// The password is trimmed before setTrusteeship hashes it.
				PasswordDialog dialog = new PasswordDialog(this,
						new OnPasswordDialogClickListenter() {
							@Override
							public void onPasswordDialogSuccesClick(String pwd) {
								setTrusteeship(pwd.trim());
							}
						});
				dialog.setTitleText(R.string.trusteeship);
				dialog.show();
			}
		} else {
			// State 1 awards the draft, 2 opens payment, 3 opens comments; other states do
			// nothing.
			switch (((ManuscriptEntity) entity).getTaskState()) {
			case 1:
				setTheBidManuscript();
				break;
			case 2:
				Intent intent;
				// The employer goes to EmployerPayActivity with the employer activity type;
				// everyone else goes to WitKeyPayActivity without one.
				if (getIntent().getStringExtra(Constants.IntentExtra.USER_ID_VALUE).equals(
						MyApplication.userId)) {// 雇主付款
					intent = new Intent(this, EmployerPayActivity.class);
					intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.EMPLOYER_INFO_ACTIVITY);
				} else {// 灯神付款
					intent = new Intent(this, WitKeyPayActivity.class);
				}
				intent.putExtra(Constants.IntentExtra.OBJCET_TYPE, 1);
				intent.putExtra(Constants.IntentExtra.TASK_ID_VALUE,
						((ManuscriptEntity) entity).getTaskID());
				startActivity(intent);
				break;
			case 3:
				// Reuses the intent variable declared in case 2, which is in scope across the
				// whole switch block.
				intent = new Intent(this, CommentActivity.class);
				if (getIntent().getStringExtra(Constants.IntentExtra.USER_ID_VALUE).equals(
						MyApplication.userId)) {// 雇主评论
					intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.EMPLOYER_INFO_ACTIVITY);
					intent.putExtra(Constants.IntentExtra.USER_ID_VALUE,
							((ManuscriptEntity) entity).getWitkeyId());
				} else {// 灯神评论
					intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.WITKEY_INFO_ACTIVITY);
					intent.putExtra(Constants.IntentExtra.USER_ID_VALUE,
							((ManuscriptEntity) entity).getEmployerId());
				}
				intent.putExtra(Constants.IntentExtra.TASK_ID_VALUE,
						((ManuscriptEntity) entity).getTaskID());
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The left button dismisses and starts the given intent when it is not null; the right button
	 * only dismisses.
	 */
	private void showDialog(String content, String leftBtn,
			final Intent intent) {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Shows the loading page, then calls the pull-down handler directly to reload from
			// page 1.
			case Constants.ActivityType.MANUSCRIPT_ACTIVITY:
				showLoadingPage();
				onPullDownToRefresh(list_witkeymanuscript);
				break;
			}
		}
	}
}
