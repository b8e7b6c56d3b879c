/*
 * Withdrawal form. Each resume shows the loading page and sends two GET requests: one for the
 * user's fund info (withdrawable balance, default card, card count) and one for the fee rule
 * (rate, minimum cost, maximum amount). A text watcher on the amount field caps the amount and
 * recomputes the service fee into the shared fee field. The withdraw button checks the input and
 * asks for confirmation in a dialog showing that fee. It then POSTs the withdrawal with the hashed
 * pay password and finishes the activity when the result is 1.
 */
package com.galvolia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.AppException;
import com.MyApplication;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.DrawCashEntity;
import com.galvolia.entity.DrawCashFeeEntity;
import com.galvolia.entity.PublicEntity;
import com.galvolia.interfaces.DialogOnClickListener;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Common;
import com.galvolia.utils.Constants;
import com.galvolia.utils.MatchUtil;
import com.galvolia.utils.StringUtils;
import com.galvolia.views.CenterDialog;

import java.text.DecimalFormat;

/**
 * 提现Activity
 */
public class DrawCashActivity extends BaseActivity implements View.OnClickListener {

	private TextView tx_bankcardname, tx_bankcardnumber, tx_drawcashmoney,
			tx_drawcashpoint, tx_receivedtime, tx_fee;
	private RelativeLayout rl_bankcard;
	private EditText edt_drawcash, edt_paypassword;
	private TextView tx_forget, tx_drawcashtype, tx_addbankcard, tx_rate,
			tx_min;
	private Button btn_drawcash;
	private ImageView img_bankcard;
	/**
	 * Set only by a successful fund request; doCheckInput and the add-card click read it.
	 */
	private DrawCashEntity mDrawCashEntity;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	/**
	 * Set only by a successful fee request; until then the text watcher stops early and no fee is
	 * computed.
	 */
	private DrawCashFeeEntity mDrawCashFeeEntity;
	/**
	 * Text last passed to setFeeText, starting at "0". The confirmation dialog shows it and
	 * subtracts it from the amount.
	 */
	private String fee;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.withdrawcash_activity, true, true);
	}

	@Override
	protected void initView() {
		setTitleBarText("填写提现信息");
		hideTitleRightButton();
		tx_bankcardname = (TextView) findViewById(R.id.tx_bankcardname);
		rl_bankcard = (RelativeLayout) findViewById(R.id.rl_bankcard);
		tx_bankcardnumber = (TextView) findViewById(R.id.tx_bankcardnumber);
		tx_drawcashmoney = (TextView) findViewById(R.id.tx_drawcashmoney);
		edt_drawcash = (EditText) findViewById(R.id.edt_drawcash);
		tx_drawcashpoint = (TextView) findViewById(R.id.tx_drawcashpoint);
		tx_receivedtime = (TextView) findViewById(R.id.tx_receivedtime);
		tx_fee = (TextView) findViewById(R.id.tx_fee);
		edt_paypassword = (EditText) findViewById(R.id.edt_paypassword);
		tx_forget = (TextView) findViewById(R.id.tx_forget);
		tx_drawcashtype = (TextView) findViewById(R.id.tx_drawcashtype);
		btn_drawcash = (Button) findViewById(R.id.btn_drawcash);
		img_bankcard = (ImageView) findViewById(R.id.img_bankcard);
		tx_addbankcard = (TextView) findViewById(R.id.tx_addbankcard);
		tx_rate = (TextView) findViewById(R.id.tx_rate);
		tx_min = (TextView) findViewById(R.id.tx_min);

		image_error.setOnClickListener(this);
		tx_forget.setOnClickListener(this);
		rl_bankcard.setOnClickListener(this);
		tx_addbankcard.setOnClickListener(this);
		btn_drawcash.setOnClickListener(this);
		edt_drawcash.addTextChangedListener(new MyTextWatcher());
	}

	@Override
	protected void initData() {
		mImageLoader = ImageLoader.getInstance();
		// Options for the bank card image, cached both in memory and on disc.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
		String drawCashType = getResources().getString(R.string.drawcashtype);
		// Characters from index 5 of drawcashtype onward are wrapped in a #80c26a font tag and
		// rendered through Html.fromHtml.
		tx_drawcashtype
				.setText(Html.fromHtml(drawCashType.substring(0, 5)
						+ "<font color=#80c26a>" + drawCashType.substring(5)
						+ "<font>"));
		// Gives fee a value before the user types, so the dialog and its subtraction always have a
		// number.
		setFeeText("0");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Data is fetched on every resume, so changes made on another screen, such as picking or
		// adding a card, show once this screen is back in front.
		showLoadingPage();
		doGetDrawCashInfo();
		doGetDrawFee();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * 获取提现费用等租数据
	 */
	private void doGetDrawFee() {
		requestMap.clear();
		// The fee rule is asked for with the fixed MethodsId 223277, the same number doDrawCash
		// sends as Type.
		requestMap.put("MethodsId", 223277);
		Request request = new Request("AppWithdrawals",
				Request.RequestMethod.GET, requestMap);
		request.setCallBack(new JsonCallBack<DrawCashFeeEntity>() {
			// A failed fee request is silent; only the fund request drives the loading and failure
			// pages.
			@Override
			public void onFailure(AppException result) {
			}

			@Override
			public void onSuccess(DrawCashFeeEntity result) {
				mDrawCashFeeEntity = result;
				// Rate is a fraction shown as a percent: 0.01 becomes "1.0%".
				tx_rate.setText(result.getRate() * 100.0 + "%");
				tx_min.setText(result.getMinCost() + "元");
			}
		}.setReturnClass(DrawCashFeeEntity.class));
		request.executeForNoDilaog(this);
	}

	/**
	 * 获取用户提现信息
	 */
	private void doGetDrawCashInfo() {
		requestMap.clear();
		requestMap.put("Id", MyApplication.userId);
		Request request = new Request("AppUserFund", Request.RequestMethod.GET,
				requestMap);
		request.setCallBack(new JsonCallBack<DrawCashEntity>() {
			@Override
			public void onFailure(AppException result) {
				setLoadingFailure();
			}

			@Override
			public void onSuccess(DrawCashEntity result) {
				if (result.getResult() == 1) {
					hideLoadingPage();
					mDrawCashEntity = result;
					notifyDataChange(result);
				} else {
					setLoadingFailure();
				}
			}
		}.setReturnClass(DrawCashEntity.class));
		request.executeForNoDilaog(this);
	}

	/**
	 * 检查输入信息
	 */
	private void doCheckInput() {
		final String money = edt_drawcash.getText().toString().trim();
		final String password = edt_paypassword.getText().toString().trim();
		// Checks run in order and the first failure toasts and stops: card chosen, amount
		// non-empty and non-zero, amount not above ExtractCurrency, amount at least 10, password
		// format. For example, 5 against a balance of 100 passes the balance check and stops at
		// the 10 minimum.
		if (StringUtils.isEmpty(mDrawCashEntity.getDefaultCardId())) {// 检测银行卡是否为空
			toast("请选择银行卡");
		} else if (StringUtils.isEmpty(money)
				|| Double.valueOf(money) == 0) {// 检测提现金额是否为空或为0
			toast("请输入提现金额");
		} else if (Double.valueOf(money) > Double.valueOf(mDrawCashEntity
				.getExtractCurrency())) {// 检测提现金额是否多余用户可提现金额
			toast("可提现余额不足");
		} else if (Double.valueOf(money) < 10) {
			toast("提现金额不能低于10元");
		} else if (!MatchUtil.isPassWord(password)) {// 检测用户输入密码是否正确
			toast("请输入正确的支付密码");
		} else {
			// Only the left button, labelled 确认提现, sends the withdrawal; the right button just
			// closes the dialog.
			final CenterDialog dialog = new CenterDialog(this,
					new DialogOnClickListener() {
						@Override
						public void onClickRightBtn(Dialog dialog) {
							dialog.dismiss();
						}

						@Override
						public void onClickLeftBtn(Dialog dialog) {
							dialog.dismiss();
							doDrawCash(money, password);
						}
					});
			// The message uses the untrimmed field text and the current fee: an amount of 500 with
			// fee "5.00" reads 实际到账495.0元.
			dialog.doSetDialog(
					dialog,
					"提示",
					"本次提现"
							+ edt_drawcash.getText().toString()
							+ "元，服务费"
							+ fee
							+ "元，实际到账"
							+ (Double.parseDouble(edt_drawcash.getText()
									.toString()) - Double.parseDouble(fee))
							+ "元", "确认提现", "取消");
			dialog.show();
		}
	}

	/**
	 * 执行提现
	 */
	private void doDrawCash(String money, String password) {
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		// The card sent is the default card from the last fund info.
		requestMap.put("BankCardId", mDrawCashEntity.getDefaultCardId());
		requestMap.put("Money", money);
		requestMap.put("VirtualCurrency", 0);
		// The pay password is sent as the digest from Common.getMD5Str, not as typed.
		requestMap.put("PayPwd", Common.getMD5Str(password));
		requestMap.put("Type", 223277);
		Request request = new Request("AppWithdrawals",
				Request.RequestMethod.POST, requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {
			@Override
			public void onFailure(AppException result) {
			}

			@Override
			public void onSuccess(PublicEntity result) {
				if (result.getResult() == 1) {
					// On success the activity finishes and the server message is toasted;
					// otherwise only the message is toasted and the form stays.
					finish();
					toast(result.getMessage());
				} else {
					toast(result.getMessage());
				}
			}
		}.setReturnClass(PublicEntity.class));
		request.execute(this);
	}

	private void notifyDataChange(DrawCashEntity entity) {
		String drawCashMoney = String.format(
				getResources().getString(R.string.drawcashmoney),
				entity.getExtractCurrency());
		// The first 7 characters of the formatted balance line stay plain and the rest is wrapped
		// in a #B00017 font tag.
		tx_drawcashmoney
				.setText(Html.fromHtml(drawCashMoney.substring(0, 7)
						+ "<font color=#B00017>"
						+ drawCashMoney.substring(7) + "<font>"));
		String drawCashTime = String.format(
				getResources().getString(R.string.drawcashpoint),
				entity.getNum());
		// Same split for the count line, at 16 characters and with color #9fa0a2.
		tx_drawcashpoint
				.setText(Html.fromHtml(drawCashTime.substring(0, 16)
						+ "<font color=#9fa0a2>"
						+ drawCashTime.substring(16) + "<font>"));
		// With a default card, the card block shows bank, image and masked number, and the
		// add-card text is hidden. Only the last four digits are kept: "6222001234" shows as "****
		// **** **** 1234", and a shorter number is appended whole.
		if (entity.isIsDefault()) {
			tx_bankcardname.setText(entity.getBank());
			rl_bankcard.setVisibility(View.VISIBLE);
			tx_addbankcard.setVisibility(View.GONE);
			mImageLoader.displayImage(entity.getCardImgUrl(), img_bankcard,
					options);
			int length = entity.getCardNumber().length();
			if (length < 4) {
				tx_bankcardnumber.setText("**** **** **** "
						+ entity.getCardNumber());
			} else {
				tx_bankcardnumber.setText("**** **** **** "
						+ entity.getCardNumber().substring(length-4, length));
			}

		} else {
			rl_bankcard.setVisibility(View.GONE);
			tx_addbankcard.setVisibility(View.VISIBLE);
			// CardNum is a string parsed as int: with cards but no default the text asks to choose
			// one, with none it offers to add one.
			if (Integer.parseInt(entity.getCardNum()) > 0) {
				tx_addbankcard.setText("请选择银行卡");
			} else {
				tx_addbankcard.setText("添加银行卡");
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tx_addbankcard:
			// The same card-count rule sends the user to the card list or to the add-card screen.
			if (Integer.parseInt(mDrawCashEntity.getCardNum()) > 0) {
				Intent intent = new Intent(this, BankCardListActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, AddBankCardActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.rl_bankcard:
			Intent intent = new Intent(this, BankCardListActivity.class);
			startActivity(intent);
			break;
		case R.id.image_error:
			// The error image retries both requests under a fresh loading page, as onResume does.
			showLoadingPage();
			doGetDrawCashInfo();
			doGetDrawFee();
			break;
		case R.id.tx_forget:
			Intent intentInput = new Intent(this, InputVerifyActivity.class);
			// Opens verification in its pay-password recovery mode.
			intentInput.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.FIND_PAY_PASSWORD);
			startActivity(intentInput);
			break;

		case R.id.btn_drawcash:
			doCheckInput();
			break;
		}
	}

	/**
	 * 计算服务费
	 * 
	 * @param money
	 */
	private synchronized void doGetFee(String money) {
		// A non-positive amount gives fee "0". Otherwise fee is amount times rate, raised to
		// MinCost when lower: with rate 0.01 and MinCost 2, 150 gives 1.5 and so MinCost, while
		// 500 gives 5.0, formatted as "5.00".
		if (Double.parseDouble(money) <= 0) {

			setFeeText("0");
		} else {

			double fee = Double.parseDouble(money)
					* mDrawCashFeeEntity.getRate();

			if (fee < (mDrawCashFeeEntity.getMinCost())) {
				setFeeText(mDrawCashFeeEntity.getMinCost() + "");
			} else {
				setFeeText(new DecimalFormat("#.00").format(fee) + "");
			}
		}
	}

	/**
	 * 设置服务费
	 * 
	 * @param money
	 */
	private void setFeeText(String money) {
		fee = money;
		// The first 8 characters of the fee line stay plain and the rest is wrapped in a #B00017
		// font tag.
		String drawCashFee = String.format(getResources().getString(R.string.fee), money) ;
		tx_fee.setText(Html
				.fromHtml(drawCashFee.substring(0, 8)
						+ "<font color=#B00017>"
						+ drawCashFee.substring(8) + "<font>"));
	}

	/**
	 * Keeps the amount field within the fee rule's maximum and the fee text in step with each
	 * edit.
	 */
	class MyTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// An empty field counts as 0, so the fee shows 0.
			String money = edt_drawcash.getText().toString().trim();
			if (StringUtils.isEmpty(money)) {
				money = "0";
			}
			// A lone "." becomes "0." with the cursor at the end. That setText runs the watcher
			// again, and "0." then parses as 0.
			if (money.equals(".")) {
				edt_drawcash.setText("0.");
				money = "0";
				edt_drawcash.setSelection(edt_drawcash.getText().length());
			}
			// Without the fee rule (not yet come, or failed) no limit or fee can be worked out.
			if (mDrawCashFeeEntity == null) {
				return;
			}
			// An amount above MaxAmount is replaced by MaxAmount with the cursor at the end. The
			// nested watcher call then sees the maximum, which no longer exceeds it, and computes
			// its fee.
			if (Double.valueOf(money) > mDrawCashFeeEntity.getMaxAmount()) {
				edt_drawcash.setText(mDrawCashFeeEntity.getMaxAmount() + "");
				money = mDrawCashFeeEntity.getMaxAmount() + "";
				edt_drawcash.setSelection(edt_drawcash.getText().length());
			}
			// The fee is computed from the value left after the rules above.
			doGetFee(money);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
}
