/*
 * Shows the signed-in user's fund balances and routes to the withdraw, recharge and income-detail
 * screens. initData builds two row groups: four balance rows that carry no action, and three
 * action rows whose clicks come back to onRowViewClick. Every onResume sends an AppUserFund
 * request for the current user, and its reply fills the avatar, name, phone and the four balance
 * rows. A failed request or a result other than 1 shows the loading-failure page, and tapping its
 * error image repeats the request. Withdraw first asks AppUserState and then either opens
 * DrawCashActivity or shows a dialog that leads to password setup or identity verification.
 */
package com.galvolia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.AppException;
import com.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.FunManagementEntity;
import com.galvolia.entity.UserStatusEntity;
import com.galvolia.interfaces.DialogOnClickListener;
import com.galvolia.interfaces.OnRowViewClickListener;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Constants;
import com.galvolia.utils.StringUtils;
import com.galvolia.views.CenterDialog;
import com.galvolia.views.CircleImageView;
import com.galvolia.views.rowview.RowViewAction;
import com.galvolia.views.rowview.RowViewEntity;
import com.galvolia.views.rowview.RowViewGroup;

import java.util.ArrayList;

/**
 * 
 * 资金管理
 */
public class FundManagementActivity extends BaseActivity implements
		OnRowViewClickListener {

	/**
	 * Group 1 holds the display-only balance rows and group 2 holds the clickable action rows.
	 */
	private RowViewGroup rowviewgroup1, rowviewgroup2;
	private ArrayList<RowViewEntity> rowViewEntities1 = new ArrayList<RowViewEntity>();
	private ArrayList<RowViewEntity> rowViewEntities2 = new ArrayList<RowViewEntity>();

	/**
	 * Assigned at the end of initData, and the fund callback reads it to load the avatar, so it
	 * must be set before that callback runs.
	 */
	private ImageLoader mImageLoader;
	private CircleImageView img_usercenter_head;
	private TextView tx_username, tx_userphone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.fundmanagement_activity, true, true);
	}

	@Override
	protected void initView() {
		setTitleBarText("资金管理");
		hideTitleRightButton();
		rowviewgroup1 = (RowViewGroup) findViewById(R.id.rowviewgroup1);
		rowviewgroup2 = (RowViewGroup) findViewById(R.id.rowviewgroup2);
		img_usercenter_head = (CircleImageView) findViewById(R.id.img_usercenter_head);
		tx_username = (TextView) findViewById(R.id.tx_username);
		tx_userphone = (TextView) findViewById(R.id.tx_userphone);
		// Retry path: the error image shows the loading page again and re-sends the same fund
		// request.
		image_error.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoadingPage();
				doGetStatus();
			}
		});
	}

	@Override
	protected void initData() {
		// Balance rows get only an icon and a label, with no action or listener, so tapping them
		// never reaches onRowViewClick.
		rowViewEntities1
				.add(new RowViewEntity(R.drawable.account_balance_icon,
						R.string.account_balance));// 账户余额
		rowViewEntities1.add(new RowViewEntity(R.drawable.blocked_balances_icon,
				R.string.blocked_balances));// 冻结余额
		rowViewEntities1
				.add(new RowViewEntity(R.drawable.available_balance_icon,
						R.string.available_balance));// 可用余额
		rowViewEntities1.add(new RowViewEntity(R.drawable.drawcash_icon,
				R.string.can_drawcash));// 可提现余额
		rowviewgroup1.initData(rowViewEntities1);
		rowviewgroup1.notityDataChange();

		// Action rows register this activity as their listener, so each tap arrives at
		// onRowViewClick carrying the RowViewAction given here.
		rowViewEntities2.add(new RowViewEntity(R.string.withdrawcash,
				RowViewAction.withdrawcash, this));
		rowViewEntities2.add(new RowViewEntity(R.string.recharge,
				RowViewAction.recharge, this));
		rowViewEntities2.add(new RowViewEntity(R.string.incomedetail,
				RowViewAction.incomedetail, this));
		rowviewgroup2.initData(rowViewEntities2);
		rowviewgroup2.setLongLine();
		rowviewgroup2.notityDataChange();
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetched on every resume rather than once, so the balances refresh when the user returns
		// from the withdraw or recharge screens.
		doGetStatus();
	}

	/**
	 * 获取资金管理信息
	 */
	private void doGetStatus() {
		// requestMap is a shared field that doGetUserStatus also fills, so it is cleared to keep
		// the other request's keys from being sent.
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		Request request = new Request("AppUserFund", Request.RequestMethod.GET,
				requestMap);
		request.setCallBack(new JsonCallBack<FunManagementEntity>() {

			@Override
			public void onFailure(AppException result) {
				setLoadingFailure();
			}

			@Override
			public void onSuccess(FunManagementEntity result) {
				// Only result 1 counts as success, and any other code falls to the same failure
				// page as a network error.
				if (result.getResult() == 1) {
					hideLoadingPage();
					// The avatar is loaded only for a non-empty URL, so otherwise the view keeps
					// its current image.
					if (!StringUtils.isEmpty(result.getAvatar())) {
						mImageLoader.displayImage(result.getAvatar(),
								img_usercenter_head);
					}
					tx_username.setText(result.getNickName());
					tx_userphone.setText(result.getPhone());
					// Row 2 is labelled frozen and row 3 available (see initData).
					rowviewgroup1
							.getRowViewWithTag(1)
							.setPromptTextForCHN(
									String.format(
											getResources().getString(
													R.string.balance),
											result.getTotalBalance()),
									R.color.red);// 账户余额
					// Same format string and red colour as the row above; only the row tag and the
					// entity getter change.
					rowviewgroup1
							.getRowViewWithTag(2)
							.setPromptTextForCHN(
									String.format(
											getResources().getString(
													R.string.balance),
											result.getFrozenAmount()), R.color.red);// 冻结余额
					rowviewgroup1
							.getRowViewWithTag(3)
							.setPromptTextForCHN(
									String.format(
											getResources().getString(
													R.string.balance),
											result.getBalance()),
									R.color.red);// 可用余额
					rowviewgroup1
							.getRowViewWithTag(4)
							.setPromptTextForCHN(
									String.format(
											getResources().getString(
													R.string.balance),
											result.getExtractCurrency()),
									R.color.red);// 可提现余额
				} else {
					setLoadingFailure();
				}
			}
		}.setReturnClass(FunManagementEntity.class));
		request.executeForNoDilaog(FundManagementActivity.this);
	}

	/**
	 * 获取用户状态
	 */
	private void doGetUserStatus() {
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		Request requset = new Request("AppUserState", Request.RequestMethod.GET, requestMap);
		requset.setCallBack(new JsonCallBack<UserStatusEntity>() {

			// Failures are ignored, so a failed status check makes the withdraw tap do nothing
			// visible.
			@Override
			public void onFailure(AppException result) {
				
			}

			@Override
			public void onSuccess(UserStatusEntity result) {
				if(result.getResult() == 1){
					// setStatus selects the next step: 0 offers pay-password setup, 1 offers
					// identity entry, 2 only informs because its intent is null, 3 offers
					// re-verification, and 4 opens the cash-out screen directly; any other value
					// does nothing.
					switch (result.getSetStatus()) {
					case 0:
						showDialog("您尚未设置支付密码", "设置密码", new Intent(FundManagementActivity.this,
								ChangePasswordActivity.class).putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.SET_PAY_PASSWORD));
						break;
					case 1:
						showDialog("您的身份尚未认证", "认证身份", new Intent(FundManagementActivity.this,
								InputUserInfoActivity.class));
						break;
					case 2:
						showDialog("您的身份认证正在审核中", "知道了", null);
						break;
					case 3:
						// IDENTITY_VALUE 2 selects the branch of IdentityStatusActivity that shows
						// the rejected state and fetches the failure reason.
						showDialog("您的身份认证未通过审核", "重新认证", new Intent(FundManagementActivity.this,
								IdentityStatusActivity.class).putExtra(Constants.IntentExtra.IDENTITY_VALUE, 2));
						break;
					case 4:
						Intent intent = new Intent(FundManagementActivity.this,DrawCashActivity.class);
						startActivity(intent);
						break;
					default:
						break;
					}
				}
			}
		}.setReturnClass(UserStatusEntity.class));
		requset.executeForNoDilaog(FundManagementActivity.this);
	}
	
	/**
	 * The left button carries the action label and the right button is always "取消"; both dismiss
	 * the dialog first.
	 */
	private void showDialog(String content, String leftBtn, final Intent intent){
		CenterDialog dialog = new CenterDialog(FundManagementActivity.this, new DialogOnClickListener() {
			
			@Override
			public void onClickRightBtn(Dialog dialog) {
				dialog.dismiss();
			}
			
			@Override
			public void onClickLeftBtn(Dialog dialog) {
				dialog.dismiss();
				// A null intent, as in the status-2 case, makes the left button only close the
				// dialog.
				if(intent != null){
					startActivity(intent);
				}
			}
		});
		dialog.doSetDialog(dialog, "提示", content, leftBtn, "取消");
		dialog.show();
	}

	@Override
	public void onRowViewClick(RowViewAction action) {
		switch (action) {
		case withdrawcash:
			// Withdrawal is gated, so the status check decides whether the cash-out screen opens
			// at all.
			doGetUserStatus();
			break;
		case recharge:// 充值
			Intent intent = new Intent(FundManagementActivity.this, InputRechargeAmountActivity.class);
			startActivity(intent);
			break;
		case incomedetail:
			Intent intent2 = new Intent(FundManagementActivity.this, PaymentsListActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}
}
