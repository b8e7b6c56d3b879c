/*
 * Shows a menu of four transaction categories: published tasks, joined tasks, bought services and
 * sold services. Tapping a row opens the matching list screen. initView builds the rows with this
 * activity as their click listener. Each onResume then asks the server for per-category totals and
 * writes them into the rows' labels and prompts. The sold-services row starts hidden and appears
 * only when the response marks the user as a shop.
 */
package com.galvolia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;

import com.AppException;
import com.MyApplication;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.TransactionNumberEntity;
import com.galvolia.interfaces.OnRowViewClickListener;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Constants;
import com.galvolia.views.rowview.RowViewAction;
import com.galvolia.views.rowview.RowViewEntity;
import com.galvolia.views.rowview.RowViewGroup;

import java.util.ArrayList;

public class TransactionManagementActivity extends BaseActivity implements OnRowViewClickListener {
	private RowViewGroup rowviewgroup1;
	/**
	 * Row definitions in display order. The server callback treats tag 1 as the publish row
	 * through tag 4 as the sale row, which matches the order of the adds below.
	 */
	private ArrayList<RowViewEntity> rowViewEntities = new ArrayList<RowViewEntity>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.transactionmanagement_activity, true, false);
	}

	@Override
	protected void initView() {
		setTitleBarText("交易管理");
		hideTitleRightButton();
		rowviewgroup1 = (RowViewGroup) findViewById(R.id.rowviewgroup1);
		rowViewEntities.add(new RowViewEntity(R.drawable.join_task_icon, R.string.publishtask,
				RowViewAction.publistask, this));
		rowViewEntities.add(new RowViewEntity(R.drawable.send_task_icon, R.string.jointask,
				RowViewAction.jointask, this));
		rowViewEntities.add(new RowViewEntity(R.drawable.buy_icon, R.string.buyservice,
				RowViewAction.buyservice, this));
		rowViewEntities.add(new RowViewEntity(R.drawable.sale_icon, R.string.saleservice,
				RowViewAction.saleservice, this));
		rowviewgroup1.initData(rowViewEntities);
		rowviewgroup1.notityDataChange();
		// Hides the sale-service row from the start. It reappears only if a later count response
		// reports IsShop equal to 1, so the row stays hidden while the request fails or reports
		// another result.
		rowviewgroup1.hideRowViewWithTag(4);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Counts reload on every return to this screen, so numbers changed on the list screens
		// show up after navigating back.
		doGetNumberStatus();
	}

	/**
	 * Fetches the four totals. A failure is ignored and a result other than 1 changes nothing, so
	 * in both cases the rows keep whatever they last showed.
	 */
	private void doGetNumberStatus() {
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		Request request = new Request("AppTaskTotal", Request.RequestMethod.GET, requestMap);
		request.setCallBack(new JsonCallBack<TransactionNumberEntity>() {

			@Override
			public void onFailure(AppException result) {

			}

			@Override
			public void onSuccess(TransactionNumberEntity result) {
				if (result.getResult() == 1) {
					rowviewgroup1.getRowViewWithTag(1).setLabelText(
							getString(result.getPublishTask(), R.string.publishtask));
					rowviewgroup1.getRowViewWithTag(2).setLabelText(
							getString(result.getParticipatTask(), R.string.jointask));
					rowviewgroup1.getRowViewWithTag(3).setLabelText(
							getString(result.getBuyService(), R.string.buyservice));
					rowviewgroup1.getRowViewWithTag(4).setLabelText(
							getString(result.getSellService(), R.string.saleservice));

					// Prompts get separate operation counts, turned into text by appending an
					// empty string.
					rowviewgroup1.getRowViewWithTag(1).setPromptText(result.getOperation1() + "");
					rowviewgroup1.getRowViewWithTag(2).setPromptText(result.getOperation2() + "");
					rowviewgroup1.getRowViewWithTag(3).setPromptText(result.getOperation3() + "");
					rowviewgroup1.getRowViewWithTag(4).setPromptText(result.getOperation4() + "");

					if (result.getIsShop() == 1) {
						rowviewgroup1.showRowViewWithTag(4);
					} else {
						rowviewgroup1.hideRowViewWithTag(4);
					}

				}
			}
		}.setReturnClass(TransactionNumberEntity.class));
		request.executeForNoDilaog(this);
	}

	/**
	 * Builds the label from the row's string resource followed by the count in full-width
	 * parentheses inside a green font tag, then parses it as HTML. For number 5, the label reads
	 * as the resource text followed by （5）.
	 */
	private Spanned getString(int number, int id) {
		String result = getResources().getString(id)
				+ "<font color=#80c26a>" + "（" + number + "）" + "<font>";
		return Html.fromHtml(result);
	}

	/**
	 * Each action opens one of two list screens, with an activity-type extra that selects which
	 * list to show. Task actions go to TransactionManagementListActivity and service actions go to
	 * ServiceTransactionManagementListActivity.
	 */
	@Override
	public void onRowViewClick(RowViewAction action) {
		switch (action) {
		case jointask:
			Intent intent = new Intent(TransactionManagementActivity.this,
					TransactionManagementListActivity.class);
			intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.PARTAKE_TASK_ACTIVITY);
			startActivity(intent);
			break;
		case publistask:
			Intent intent1 = new Intent(TransactionManagementActivity.this,
					TransactionManagementListActivity.class);
			intent1.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.PUBLIC_TASK_ACTIVITY);
			startActivity(intent1);
			break;
		case buyservice:
			Intent intent2 = new Intent(TransactionManagementActivity.this,
					ServiceTransactionManagementListActivity.class);
			intent2.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.BUY_SERVICE_ACTIVITY);
			startActivity(intent2);
			break;
		case saleservice:
			Intent intent3 = new Intent(TransactionManagementActivity.this,
					ServiceTransactionManagementListActivity.class);
			intent3.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.SALE_SERVICE_ACTIVITY);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}

}
