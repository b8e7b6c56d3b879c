/*
 * Shows the profile details of one of two user kinds, chosen by the ACTIVITY_TYPE intent extra.
 * initData sends a GET "AppUserMoreInfo" request keyed by the matching id extra. On a result of 1
 * it relabels the three rating rows, fills the header, ratings and feedback text, then hides the
 * loading page; any other result shows the failure page. The same activityType later decides which
 * id and comment type onClick forwards to AllCommentActivity.
 */
package com.galvolia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.AppException;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.EmployerInfoEntity;
import com.galvolia.entity.WitKeyInfoEntity;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Constants;
import com.galvolia.views.headview.HeadView;
import com.galvolia.views.rowview.MessageRowView;
import com.galvolia.views.rowview.MessageRowViewEntity;

/**
 * 详细信息Activity
 */
public class DetailsActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Takes avatar, nick name, an optional level image and a result flag through notifyDataChange;
	 * initData switches it to its large form first.
	 */
	private HeadView headview;
	private MessageRowView rowview_comment;
	private LinearLayout ll_success;
	private TextView tx_details_success, tx_details_rank1, tx_details_rank2,
			tx_details_rank3, tx_details_feedback;
	private RatingBar ratingBar1, ratingBar2, ratingBar3;
	/**
	 * Read once in initData and read again in onClick, so the click forwards the same id extra
	 * that the request used.
	 */
	private int activityType ;
	private TextView tx_details_comment ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.details_activity, true, true);
	}

	@Override
	protected void initView() {
		setTitleBarText("详细信息");
		hideTitleRightButton();
		headview = (HeadView) findViewById(R.id.headview);
		rowview_comment = (MessageRowView) findViewById(R.id.rowview_comment);
		ll_success = (LinearLayout) findViewById(R.id.ll_success);
		tx_details_success = (TextView) findViewById(R.id.tx_details_success);
		tx_details_rank1 = (TextView) findViewById(R.id.tx_details_rank1);
		ratingBar1 = (RatingBar)findViewById(R.id.ratingBar1);
		tx_details_rank2 = (TextView) findViewById(R.id.tx_details_rank2);
		ratingBar2 = (RatingBar)findViewById(R.id.ratingBar2);
		tx_details_rank3 = (TextView) findViewById(R.id.tx_details_rank3);
		ratingBar3 = (RatingBar)findViewById(R.id.ratingBar3);
		
		tx_details_feedback = (TextView) findViewById(R.id.tx_details_feedback);
		tx_details_comment = (TextView) findViewById(R.id.tx_details_comment);
		// onClick does not check the view id, so any view given this listener opens the comment
		// list.
		tx_details_comment.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		headview.setHeadViewForBig();
		
		// A missing extra falls back to 0; a value matching neither constant sends no request.
		activityType = getIntent().getIntExtra(Constants.IntentExtra.ACTIVITY_TYPE, 0);
		switch (activityType) {
		case Constants.ActivityType.WITKEY_INFO_ACTIVITY:
			getWitkeyMsg();
			break;
		case Constants.ActivityType.EMPLOYER_INFO_ACTIVITY:
			getEmployerMsg();
			break;
		}
	}

	/**
	 * 展示雇主活动
	 */
	private void showEmployerActivity() {
		// Only the other user kind fills tx_details_success, so this kind hides its whole row.
		ll_success.setVisibility(View.GONE);

		tx_details_rank1.setText(getResources().getString(
				R.string.details_employer_rank1));
		tx_details_rank2.setText(getResources().getString(
				R.string.details_employer_rank2));
		tx_details_rank3.setText(getResources().getString(
				R.string.details_employer_rank3));

		// Both kinds reuse the same row with the same icon and differ only in the label string;
		// the third value is left empty.
		rowview_comment.initData(new MessageRowViewEntity(
				R.drawable.score_icon, R.string.get_score, ""));
		rowview_comment.notifyDataChange();

	}

	/**
	 * 展示威客活动
	 */
	private void showWitkeyActivity() {
		ll_success.setVisibility(View.VISIBLE);

		tx_details_rank1.setText(getResources().getString(
				R.string.details_witkey_rank1));
		tx_details_rank2.setText(getResources().getString(
				R.string.details_witkey_rank2));
		tx_details_rank3.setText(getResources().getString(
				R.string.details_witkey_rank3));

		rowview_comment.initData(new MessageRowViewEntity(
				R.drawable.score_icon, R.string.get_comment, ""));
		rowview_comment.notifyDataChange();
	}

	/**
	 * 获取雇主信息
	 */
	private void getEmployerMsg() {
		// requestMap is cleared first so keys left from an earlier request in this activity are
		// not sent with this one.
		requestMap.clear();
		requestMap.put("EmployerId", getIntent().getStringExtra(Constants.IntentExtra.EMPLOYER_ID_VALUE));
		Request request = new Request("AppUserMoreInfo",
				Request.RequestMethod.GET, requestMap);
		request.setCallBack(new JsonCallBack<EmployerInfoEntity>() {
			@Override
			public void onFailure(AppException result) {
				setLoadingFailure();
			}

			@Override
			public void onSuccess(EmployerInfoEntity result) {
				// The layout is switched before the values are written, and the loading page is
				// hidden last. Any result other than 1 shows the server's message on the failure
				// page.
				if (result.getResult() == 1) {
					showEmployerActivity();
					notityDataChangedForEmployer(result);
					hideLoadingPage();
				} else {
					setLoadingFailure(result.getMessage());
				}
			}
		}.setReturnClass(EmployerInfoEntity.class));
		request.executeForNoDilaog(this);
	}

	/**
	 * 获取威客信息
	 */
	private void getWitkeyMsg() {
		requestMap.clear();
		requestMap.put("WitkeyId", getIntent().getStringExtra(Constants.IntentExtra.WITKEY_ID_VALUE));
		Request request = new Request("AppUserMoreInfo",
				Request.RequestMethod.GET, requestMap);
		request.setCallBack(new JsonCallBack<WitKeyInfoEntity>() {
			@Override
			public void onFailure(AppException result) {
				setLoadingFailure();
			}

			@Override
			public void onSuccess(WitKeyInfoEntity result) {
				if (result.getResult() == 1) {
					showWitkeyActivity();
					notityDataChangedForWitKey(result);
					hideLoadingPage();
				} else {
					setLoadingFailure(result.getMessage());
				}
			}
		}.setReturnClass(WitKeyInfoEntity.class));
		request.executeForNoDilaog(this);
	}

	/**
	 * 威客通知字段更新
	 * 
	 * @param entity
	 */
	private void notityDataChangedForWitKey(WitKeyInfoEntity entity) {
		// Only this kind passes a level image; the employer path passes null.
		headview.notifyDataChange(entity.getAvatar(), entity.getNickName(),
				entity.getLvImage(), entity.getIsResult());
		// The details_success format gets the money total first, then the success count.
		tx_details_success.setText(String.format(getResources().getString(
				R.string.details_success), entity.getMoneyTotal(),
				entity.getSuccessTotal()));
		// This kind shows Score04 to Score06, the employer kind Score01 to Score03, each cast to
		// float for RatingBar.
		ratingBar1.setRating((float)entity.getScore04()) ;
		ratingBar2.setRating((float)entity.getScore05()) ;
		ratingBar3.setRating((float)entity.getScore06()) ;
		tx_details_feedback.setText(entity.getPraiseRate());

	}

	/**
	 * 雇主通知字段更新
	 * 
	 * @param entity
	 */
	private void notityDataChangedForEmployer(EmployerInfoEntity entity) {
		headview.notifyDataChange(entity.getAvatar(), entity.getNickName(),
				null, entity.getIsResult());
		ratingBar1.setRating((float)entity.getScore01()) ;
		ratingBar2.setRating((float)entity.getScore02()) ;
		ratingBar3.setRating((float)entity.getScore03()) ;
		tx_details_feedback.setText(entity.getPraiseRate());
	}

	@Override
	public void onClick(View view) {
		// Both branches send OBJCET_TYPE 0 and differ only in the forwarded id extra and
		// COMMENT_TYPE, 1 or 2. With any other activityType the intent starts with no extras.
		Intent intent = new Intent(this, AllCommentActivity.class) ;
		switch (activityType) {
		case Constants.ActivityType.WITKEY_INFO_ACTIVITY:
			intent.putExtra(Constants.IntentExtra.OBJCET_TYPE, 0) ;
			intent.putExtra(Constants.IntentExtra.USER_ID_VALUE, getIntent().getStringExtra(Constants.IntentExtra.WITKEY_ID_VALUE)) ;
			intent.putExtra(Constants.IntentExtra.COMMENT_TYPE, 1);
			break;
		case Constants.ActivityType.EMPLOYER_INFO_ACTIVITY:
			intent.putExtra(Constants.IntentExtra.OBJCET_TYPE, 0) ;
			intent.putExtra(Constants.IntentExtra.USER_ID_VALUE, getIntent().getStringExtra(Constants.IntentExtra.EMPLOYER_ID_VALUE)) ;
			intent.putExtra(Constants.IntentExtra.COMMENT_TYPE, 2);
			break;
		}
		
		startActivity(intent) ;
	}

}
