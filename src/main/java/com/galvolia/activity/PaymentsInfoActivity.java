/*
 * Shows the details of one payment record passed in as a serializable PaymentEntity extra.
 * initView looks up every row view, and initData chooses a layout variant by typeId. Type 1 is
 * general, 2 is a recharge showing the platform, and 3 is a withdrawal showing bank, fee and
 * actual amount. Each variant ends in setCommonView, which fills the shared fields and labels and
 * colours the amount by its sign. onResume and onPause report page visits to Baidu StatService.
 */
package com.galvolia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.PaymentEntity;
import com.galvolia.utils.Constants;

public class PaymentsInfoActivity extends BaseActivity {
	
	private PaymentEntity entity;
	private TextView tx_paymentinfo_time1;
	private TextView tx_paymentinfo_id;
	private TextView tx_paymentinfo_type;
	private TextView tx_paymentinfo_state;
	private TextView tx_paymentinfo_platform;
	private TextView tx_paymentinfo_income;
	private TextView tx_paymentinfo_balance;
	private TextView tx_paymentinfo_time;
	private TextView tx_income;
	
	private TextView tx_paymentinfo_bankcardname;
	private TextView tx_paymentinfo_bankcardnum;
	private TextView tx_paymentinfo_fee;
	private TextView tx_paymentinfo_realmoney;
	
	private RelativeLayout rl_platform;
	private RelativeLayout rl_bankcardname;
	private RelativeLayout rl_bankcardnum;
	private RelativeLayout rl_fee;
	private RelativeLayout rl_realmoney;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.paymentsinfo_activity, true, false);
	}

	@Override
	protected void initView() {
		setTitleBarText("收支详情");
		hideTitleRightButton();
		tx_paymentinfo_time1=(TextView) findViewById(R.id.tx_paymentinfo_time1);
		tx_paymentinfo_id=(TextView) findViewById(R.id.tx_paymentinfo_id);
		tx_paymentinfo_type=(TextView) findViewById(R.id.tx_paymentinfo_type);
		tx_paymentinfo_state=(TextView) findViewById(R.id.tx_paymentinfo_state);
		tx_paymentinfo_platform=(TextView) findViewById(R.id.tx_paymentinfo_platform);
		tx_paymentinfo_income=(TextView) findViewById(R.id.tx_paymentinfo_income);
		tx_paymentinfo_balance=(TextView) findViewById(R.id.tx_paymentinfo_balance);
		tx_paymentinfo_time=(TextView) findViewById(R.id.tx_paymentinfo_time);
		rl_platform=(RelativeLayout) findViewById(R.id.rl_platform);
		
		tx_paymentinfo_bankcardname=(TextView) findViewById(R.id.tx_paymentinfo_bankcardname);
		tx_paymentinfo_bankcardnum=(TextView) findViewById(R.id.tx_paymentinfo_bankcardnum);
		tx_paymentinfo_fee=(TextView) findViewById(R.id.tx_paymentinfo_fee);
		tx_income=(TextView) findViewById(R.id.tx_income);
		tx_paymentinfo_realmoney=(TextView) findViewById(R.id.tx_paymentinfo_realmoney);
		
		rl_fee=(RelativeLayout) findViewById(R.id.rl_fee);
		rl_platform=(RelativeLayout) findViewById(R.id.rl_platform);
		rl_bankcardname=(RelativeLayout) findViewById(R.id.rl_bankcardname);
		rl_bankcardnum=(RelativeLayout) findViewById(R.id.rl_bankcardnum);
		rl_realmoney=(RelativeLayout) findViewById(R.id.rl_realmoney);
	}

	@Override
	protected void initData() {
		// The extra must be present, since entity is dereferenced right away.
		entity=(PaymentEntity) getIntent().getSerializableExtra(Constants.IntentExtra.PAYMENTS_ENTITY_VALUE);
		// A typeId other than 1, 2 or 3 fills nothing, not even the common fields.
		switch (entity.getTypeId()) {
		case 1:
			otherView();
			break;
		case 2:
			rechargeView();
			break;
		case 3:
			withdrawView();
			break;
		default:
			break;
		}
	}
	
	private void otherView(){
		setCommonView("支出","收入");
	}
	
	private void rechargeView(){
		// Only the recharge variant makes the platform row visible and relabels the time as
		// recharge time.
		rl_platform.setVisibility(View.VISIBLE);
		tx_paymentinfo_platform.setText(entity.getRechargePlatform());
		tx_paymentinfo_time1.setText("充值时间");
		setCommonView("支出","充值金额");
	}
	
	private void withdrawView(){
		// Only the withdrawal variant shows the bank name, card number, fee and actual-amount
		// rows.
		rl_realmoney.setVisibility(View.VISIBLE);
		rl_bankcardname.setVisibility(View.VISIBLE);
		rl_bankcardnum.setVisibility(View.VISIBLE);
		rl_fee.setVisibility(View.VISIBLE);
		tx_paymentinfo_time1.setText("申请时间");
		tx_paymentinfo_realmoney.setText(entity.getActuallyAmount());
		tx_paymentinfo_bankcardname.setText(entity.getBankName());
		tx_paymentinfo_bankcardnum.setText(entity.getBankCard());
		tx_paymentinfo_fee.setText(entity.getFee());
		setCommonView("提现金额","收入");
	}
	
	/**
	 * msg1 labels amounts of zero or below and msg2 labels positive amounts, so each variant
	 * passes its own wording for the two directions.
	 */
	private void setCommonView(String msg1,String msg2){
		tx_paymentinfo_id.setText(entity.getId());
		tx_paymentinfo_type.setText(entity.getType());
		tx_paymentinfo_state.setText(entity.getState());
		tx_paymentinfo_balance.setText(entity.getBalance());
		tx_paymentinfo_time.setText(entity.getPostDate());
		// getAmount must parse as a double, or parseDouble throws NumberFormatException. Zero
		// counts as the negative side.
		if (Double.parseDouble(entity.getAmount())<=0) {
			tx_income.setText(msg1);
			// Opaque ARGB colours: red for zero or below, green for positive.
			tx_paymentinfo_income.setTextColor(0xffff0000);
		}else {
			tx_income.setText(msg2);
			tx_paymentinfo_income.setTextColor(0xff00ff00);
		}
		// Only the magnitude is shown, because the label carries the sign. For example, "-50.5"
		// displays "50.5" under msg1, and "100" displays "100.0" under msg2.
		tx_paymentinfo_income.setText(Math.abs(Double.parseDouble(entity.getAmount()))+"");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// StatService calls are paired in onResume and onPause so the visit time of this page is
		// tracked.
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
