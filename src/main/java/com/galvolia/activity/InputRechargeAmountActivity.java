/*
 * Lets the logged-in user enter a recharge amount and pay it through one of two channels. The text
 * watcher enables the button only when the shown phone number is non-empty and the amount parses
 * to a number above zero. A click opens a RechargeTypeDialog. Choice 0 posts AppWxPay and hands
 * the returned order-number string, read as JSON, to IWXAPI. Choice 1 posts AppRecharge and passes
 * the order number to UPPayAssistEx, whose outcome returns through onActivityResult. Both requests
 * reuse the inherited requestMap, which is cleared before each one.
 */
package com.galvolia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.AppException;
import com.MyApplication;
import com.baidu.mobstat.StatService;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.config.Config;
import com.galvolia.entity.RechargeEntity;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Constants;
import com.galvolia.utils.StringUtils;
import com.galvolia.views.RechargeTypeDialog;

import org.json.JSONObject;

public class InputRechargeAmountActivity extends BaseActivity
{
	private TextView tx_recharge_phone;
	private EditText edt_recharge_amount;
	private Button btn_rechargeamount;
	
	/**
	 * Built on the first click and kept, so its click listener is bound only once and later clicks
	 * just show it again.
	 */
	private RechargeTypeDialog dialog;
	/**
	 * Created afresh by every WeChat payment in doWeixinRecharge; nothing else reads it.
	 */
	private IWXAPI weixinApi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.inputrechargeamount_activity, true, false);
	}

	@Override
	protected void initView()
	{
		setTitleBarText("填写充值金额");
		hideTitleRightButton();
		
		tx_recharge_phone=(TextView)findViewById(R.id.tx_recharge_phone);
		edt_recharge_amount=(EditText)findViewById(R.id.edt_recharge_amount);
		btn_rechargeamount=(Button)findViewById(R.id.btn_rechargeamount);
		
		// Must come after the findViewById calls, because the watcher reads both the amount field
		// and the phone label.
		edt_recharge_amount.addTextChangedListener(watcher);
	}

	@Override
	protected void initData()
	{
		// The watcher checks this label, so if MyApplication.userPhone is empty the button stays
		// in the setButtonEnablePress state whatever amount is typed.
		tx_recharge_phone.setText(MyApplication.userPhone);
		
		btn_rechargeamount.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDialog();
			}
		});
		
	}
	
	private void showDialog()
	{
		if(dialog==null)
		{
			dialog=new RechargeTypeDialog(this, new RechargeTypeDialog.OnRechargeDialogClick()
			{
				@Override
				public void onRechargeDialogClick(int whichType)
				{
					// 0 starts the WeChat path and 1 the UnionPay path; any other value only
					// dismisses the dialog.
					switch(whichType)
					{
						case 0:
							sendWeixinRecharge();
							break;
						case 1:
							sendRecharge();
							break;
					}
					
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		else
		{
			dialog.show();
		}
	}
	
	private TextWatcher watcher = new TextWatcher() 
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			// Reads the field itself rather than the CharSequence argument, and trims it, so an
			// amount of only spaces counts as empty.
			String money=edt_recharge_amount.getText().toString().trim();
			
			if(StringUtils.isEmpty(tx_recharge_phone.getText().toString().trim()))
			{
				setButtonEnablePress(btn_rechargeamount);
				return;
			}
			else if(StringUtils.isEmpty(money)||money.equals(".")||Double.valueOf(money)<=0)
			{
				setButtonEnablePress(btn_rechargeamount);
			}
			else if(Double.valueOf(money)>0)
			{
				setButtonPress(btn_rechargeamount);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after)
		{
			
		}
		@Override
		public void afterTextChanged(Editable s)
		{
		}
    };
	
    @Override
	public void onResume()
	{
		super.onResume();
		// Paired with StatService.onPause below so the stats library can time the page.
		StatService.onResume(this);
	}
	@Override
	public void onPause()
	{
		super.onPause();
		StatService.onPause(this);
	}

    
    
    /**
     * 银联充值
     * @param tn
     */
    private void doRecharge(String tn)
    {
		// The order number from AppRecharge is passed as the transaction number, and Config.pay is
		// the mode argument. The plugin's answer arrives later in onActivityResult.
		int ret=UPPayAssistEx.startPay(this, null, null, tn, Config.pay);
		
		// 支付插件需要升级或未安装时，安装插件
		if (ret == Constants.Pay.PLUGIN_NEED_UPGRADE || ret == Constants.Pay.PLUGIN_NOT_INSTALLED)
		{
			UPPayAssistEx.installUPPayPlugin(this);		
		}
    }
    
    /**
     * 请求充值
     */
    private void sendRecharge()
    {
		
		// Cleared first so that keys from an earlier request on this shared map are not sent
		// again.
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		// Money is sent as the trimmed text the user typed, not as a parsed number.
		requestMap.put("Money", edt_recharge_amount.getText().toString().trim());
		
		Request request =new Request("AppRecharge", Request.RequestMethod.POST, requestMap);
		
		request.setCallBack(new JsonCallBack<RechargeEntity>()
		{
			@Override
			public void onSuccess(RechargeEntity result)
			{

				// A result of 1 means the order was created. Any other value shows the server's
				// message and starts no payment.
				if(result.getResult()==1)
				{
					doRecharge(result.getOrderNumber());
				}
				else
				{
					toast(result.getMessage());
				}
			}
			
			// Network or parse failures are left silent on this screen.
			@Override
			public void onFailure(AppException result)
			{

			}
		}
		.setReturnClass(RechargeEntity.class));
		request.execute(this);
		
		
    }
    
    /**
     * 微信充值方法
     */
    private void sendWeixinRecharge()
    {
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		requestMap.put("Money", edt_recharge_amount.getText().toString().trim());
		
		Request request =new Request("AppWxPay", Request.RequestMethod.POST, requestMap);
		
		request.setCallBack(new JsonCallBack<RechargeEntity>()
		{
			@Override
			public void onSuccess(RechargeEntity result)
			{

				if(result.getResult()==1)
				{
					// For this channel the order-number field carries the JSON with the payment
					// parameters that doWeixinRecharge reads.
					doWeixinRecharge(result.getOrderNumber());
				}
				else
				{
					toast(result.getMessage());
				}
			}
			
			@Override
			public void onFailure(AppException result)
			{
			}
		}
		.setReturnClass(RechargeEntity.class));
		request.execute(this);
    }
    
    /**
     * 微信充值
     * @param content
     */
	private void doWeixinRecharge(String content)
	{
		// Created with a null app id; the app id comes from the server's JSON and is registered
		// just before sending.
		weixinApi=WXAPIFactory.createWXAPI(this, null);
		
	    try
	    {
	    	JSONObject json = new JSONObject(content);
			
	    	// The request is sent only when retcode is 0. Any other code sends nothing and tells the
	    	// user nothing; a missing key or bad JSON (caught below) shows that the recharge failed.
	    	if(null != json && json.getInt("retcode") ==0)
	    	{
				PayReq req = new PayReq();
				req.appId			= json.getString("appid");
				req.partnerId		= json.getString("partnerid");
				req.prepayId		= json.getString("prepayid");
				req.nonceStr		= json.getString("noncestr");
				req.timeStamp		= json.getString("timestamp");
				req.packageValue	= json.getString("package");
				req.sign			= json.getString("sign");
				// A fixed string, not taken from the server response.
				req.extData			= "app data";

				// 在支付之前，如果应用没有注册到微信，应该先调用IWXAPI.registerApp将应用注册到微信
				weixinApi.registerApp(req.appId);
				// Hands the request to WeChat. Its outcome is not handled in this activity.
				weixinApi.sendReq(req);
	    	}
	    	
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    	toast("充值失败！");
	    }
	}
	
    /**
     * 接收Activity返回
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		//支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		String str = "";
		if (data != null)
		{
			str = data.getExtras().getString("pay_result");
		}
		
		if( str.equalsIgnoreCase("success") )
		{
			// Only "success" closes the screen. "fail" keeps it open so the user can try again.
			finish();
			toast("充值成功！");
		}
		else if( str.equalsIgnoreCase("fail") )
		{
			toast("充值失败！");
		}
	}
}
