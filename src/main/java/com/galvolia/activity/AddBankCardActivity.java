/*
 * Screen for adding a bank card: it loads the user's verified name on start, fills province, city
 * and bank pickers from the server on demand, checks the form, then posts the card. Each picker's
 * SpinnerDialog is built on the first successful fetch and reused after that. Picks come back
 * through selectDialogClick into the three SpinnerEntity fields. Choosing a different province
 * clears the cached city list and city choice. Every request first clears and then refills the
 * shared requestMap.
 */
package com.galvolia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.AppException;
import com.MyApplication;
import com.google.gson.reflect.TypeToken;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.BankCardInfoEntity;
import com.galvolia.entity.CityEntity;
import com.galvolia.entity.PublicEntity;
import com.galvolia.entity.SpinnerEntity;
import com.galvolia.net.Request;
import com.galvolia.net.callback.AbstractCallBack;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.StringUtils;
import com.galvolia.views.SpinnerActionStatus;
import com.galvolia.views.SpinnerDialog;

import java.util.ArrayList;

public class AddBankCardActivity extends BaseActivity implements View.OnClickListener, SpinnerDialog.OnSpinnerDialogListener
{
    private TextView tx_usercardname;
    private TextView spinner_sf, spinner_city, spinner_bank;
    private EditText edt_bankcardnumber, edt_bankcardnumber2, edt_bankpoint;
    private Button btn_add;

    /**
     * Null means the list has not been fetched yet, or, for city_dialog, that it was dropped after
     * a province change. The next tap on that picker then fetches the list again.
     */
    private SpinnerDialog SF_dialog = null, city_dialog = null, bank_dialog = null;
    /**
     * The current picks. Null means nothing has been chosen, and checkInput refuses to submit
     * until all three are set.
     */
    private SpinnerEntity sf_entity = null, city_entity = null, bank_entity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    protected void setContentView()
    {
        setContentView(R.layout.addbankcard_activity, true, false);
    }

    protected void initView()
    {
        setTitleBarText("添加银行卡");
        hideTitleRightButton();

        tx_usercardname = (TextView) findViewById(R.id.tx_usercardname);
        spinner_sf = (TextView) findViewById(R.id.spinner_sf);
        spinner_city = (TextView) findViewById(R.id.spinner_city);
        spinner_bank = (TextView) findViewById(R.id.spinner_bank);
        edt_bankpoint = (EditText) findViewById(R.id.edt_bankpoint);
        edt_bankcardnumber = (EditText) findViewById(R.id.edt_bankcardnumber);
        edt_bankcardnumber2 = (EditText) findViewById(R.id.edt_bankcardnumber2);
        btn_add = (Button) findViewById(R.id.btn_add);

        spinner_sf.setOnClickListener(this);
        spinner_city.setOnClickListener(this);
        spinner_bank.setOnClickListener(this);
        btn_add.setOnClickListener(this);
    }

    @Override
    protected void initData()
    {
        doGetUserName();
    }

    /**
     * When the response result is 1, its message field holds the verified name and is written into
     * tx_usercardname. Any other result, or a failed request, only shows a toast, so the label
     * keeps its default text and checkInput will block submission.
     */
    private void doGetUserName()
    {
        // requestMap is shared by every request on this screen, so it is cleared first to keep
        // parameters from an earlier call out of this one.
        requestMap.clear();
        requestMap.put("UserUid", MyApplication.userId);

        Request request = new Request("AppUserFund", Request.RequestMethod.GET, requestMap);
        AbstractCallBack<PublicEntity> callBack = new JsonCallBack<PublicEntity>()
        {

            @Override
            public void onFailure(AppException result)
            {
                toast("获取认证姓名失败，请点击重新获取");
            }

            @Override
            public void onSuccess(PublicEntity result)
            {
                if (result.getResult() == 1) {
                    tx_usercardname.setText(result.getMessage());
                } else {
                    toast("获取认证姓名失败，请点击重新获取");
                }
            }
        }.setReturnClass(PublicEntity.class);
        request.setCallBack(callBack);
        request.executeForNoDilaog(this);
    }

    private void doGetAllSF()
    {
        requestMap.clear();
        // FatherId 0 is the parent id used for the province list. doGetAllCity sends the chosen
        // province's id instead.
        requestMap.put("FatherId", 0);

        Request request = new Request("AppCity", Request.RequestMethod.GET, requestMap);
        AbstractCallBack<ArrayList<CityEntity>> callBack = new JsonCallBack<ArrayList<CityEntity>>()
        {

            // The failure handler does nothing, so SF_dialog stays null and the next tap on the
            // province picker retries the fetch.
            @Override
            public void onFailure(AppException result)
            {

            }

            @Override
            public void onSuccess(ArrayList<CityEntity> result)
            {
                // The dialog is tagged with shengfen so that selectDialogClick knows which field a
                // pick belongs to.
                SF_dialog = new SpinnerDialog(AddBankCardActivity.this);
                SF_dialog.setOnSpinnerDialogListener(AddBankCardActivity.this, SpinnerActionStatus.shengfen);

                ArrayList<SpinnerEntity> objs = new ArrayList<SpinnerEntity>();
                // Each CityEntity becomes a SpinnerEntity carrying its city id and name. An empty
                // result gives an empty dialog that is still cached.
                for (int i = 0; i < result.size(); i++) {
                    SpinnerEntity obj = new SpinnerEntity();
                    obj.setId(result.get(i).getCityID());
                    obj.setLabel(result.get(i).getCityName());
                    objs.add(obj);
                }
                SF_dialog.setAdapterData(objs, R.string.shengfen);
                SF_dialog.show();
            }
        }.setReturnType(new TypeToken<ArrayList<CityEntity>>()
        {
        }.getType());
        request.setCallBack(callBack);
        request.execute(this);
    }

    private void doGetAllCity()
    {
        requestMap.clear();
        // sf_entity is never null here, because onClick only reaches this call after checking that
        // a province has been chosen.
        requestMap.put("FatherId", sf_entity.getId());

        Request request = new Request("AppCity", Request.RequestMethod.GET, requestMap);
        AbstractCallBack<ArrayList<CityEntity>> callBack = new JsonCallBack<ArrayList<CityEntity>>()
        {

            @Override
            public void onFailure(AppException result)
            {

            }

            @Override
            public void onSuccess(ArrayList<CityEntity> result)
            {
                // This list belongs to the currently chosen province. selectDialogClick sets
                // city_dialog back to null when the province changes, so a stale list is not
                // reused.
                city_dialog = new SpinnerDialog(AddBankCardActivity.this);
                city_dialog.setOnSpinnerDialogListener(AddBankCardActivity.this, SpinnerActionStatus.city);

                ArrayList<SpinnerEntity> objs = new ArrayList<SpinnerEntity>();
                for (int i = 0; i < result.size(); i++) {
                    SpinnerEntity obj = new SpinnerEntity();
                    obj.setId(result.get(i).getCityID());
                    obj.setLabel(result.get(i).getCityName());
                    objs.add(obj);
                }
                city_dialog.setAdapterData(objs, R.string.city);
                city_dialog.show();
            }
        }.setReturnType(new TypeToken<ArrayList<CityEntity>>()
        {
        }.getType());
        request.setCallBack(callBack);
        request.execute(this);
    }

    private void doGetAllBank()
    {
        // The bank list takes no parameters, but the map is still cleared so leftover keys are not
        // sent.
        requestMap.clear();

        Request request = new Request("AppBankCard", Request.RequestMethod.GET, requestMap);
        AbstractCallBack<ArrayList<BankCardInfoEntity>> callBack = new JsonCallBack<ArrayList<BankCardInfoEntity>>()
        {

            @Override
            public void onFailure(AppException result)
            {

            }

            @Override
            public void onSuccess(ArrayList<BankCardInfoEntity> result)
            {
                bank_dialog = new SpinnerDialog(AddBankCardActivity.this);
                bank_dialog.setOnSpinnerDialogListener(AddBankCardActivity.this, SpinnerActionStatus.bank);

                ArrayList<SpinnerEntity> objs = new ArrayList<SpinnerEntity>();
                for (int i = 0; i < result.size(); i++) {
                    SpinnerEntity obj = new SpinnerEntity();
                    obj.setId(result.get(i).getBasicDataId());
                    obj.setLabel(result.get(i).getDisplayName());
                    // Bank entries also carry an image URL for the dialog, which the province and
                    // city entries do not set.
                    obj.setImageUrl(result.get(i).getCardImgUrl());
                    objs.add(obj);
                }
                bank_dialog.setAdapterData(objs, R.string.bank);
                bank_dialog.show();
            }
        }.setReturnType(new TypeToken<ArrayList<BankCardInfoEntity>>()
        {
        }.getType());
        request.setCallBack(callBack);
        request.execute(this);
    }

    /**
     * The checks run in a fixed order, and only the first failing one shows its toast.
     * doAddBankCard is called only when every check passes.
     */
    private void checkInput()
    {
        String bankpoint = edt_bankpoint.getText().toString().trim();
        String bankcardnumber1 = edt_bankcardnumber.getText().toString().trim();
        String bankcardnumber2 = edt_bankcardnumber2.getText().toString().trim();

        // If the label still shows the default cardusername string, the name fetch never
        // succeeded.
        if (tx_usercardname.getText().equals(getResources().getString(R.string.cardusername))) {
            toast("请获取身份认证姓名");
        } else if (sf_entity == null) {
            toast("请选择省份");
        } else if (city_entity == null) {
            toast("请选择城市");
        } else if (bank_entity == null) {
            toast("请选择银行");
        } else if (StringUtils.isEmpty(bankpoint)) {
            toast("请填写开户网点");
        } else if (StringUtils.isEmpty(bankcardnumber1)) {
            toast("请填写银行卡号");
        } else if (bankcardnumber1.length() < 16 || bankcardnumber1.length() > 19) {
            toast("银行卡号码必须在16-19位数之内");
        } else if (!bankcardnumber1.equals(bankcardnumber2)) {
            toast("两次银行卡号输入不相同");
        } else {
            // At this point the second number equals the first, so either one could be sent.
            doAddBankCard(bankpoint, bankcardnumber2);
        }
    }

    private void doAddBankCard(String bankpoint, String bankcardnumber)
    {
        requestMap.clear();
        requestMap.put("UserId", MyApplication.userId);
        requestMap.put("FullName", tx_usercardname.getText());
        // Province and city ids are joined with a comma, so province 11 and city 1101 are sent as
        // "11,1101".
        requestMap.put("City", sf_entity.getId() + "," + city_entity.getId());
        requestMap.put("Bank", bank_entity.getId());
        requestMap.put("AccountingBranch", bankpoint);
        requestMap.put("CardNumber", bankcardnumber);
        // Every card added from this screen is marked as the default card.
        requestMap.put("IsDefault", 1);

        Request request = new Request("AppBankCard", Request.RequestMethod.POST, requestMap);
        AbstractCallBack<PublicEntity> callBack = new JsonCallBack<PublicEntity>()
        {

            @Override
            public void onFailure(AppException result)
            {

            }

            @Override
            public void onSuccess(PublicEntity result)
            {
                // The server's message is shown on both outcomes. Only a result of 1 closes the
                // screen.
                if (result.getResult() == 1) {
                    finish();
                    toast(result.getMessage());
                } else {
                    toast(result.getMessage());
                }
            }
        }.setReturnClass(PublicEntity.class);
        request.setCallBack(callBack);
        request.execute(this);
    }

    @Override
    public void onClick(View v)
    {
        // A picker reuses its cached dialog when there is one, and otherwise fetches the list,
        // which builds and shows the dialog when it arrives.
        switch (v.getId()) {
            case R.id.spinner_sf:
                if (SF_dialog == null) {
                    doGetAllSF();
                } else {
                    SF_dialog.show();
                }
                break;
            case R.id.spinner_city:
                // The city list depends on the chosen province's id, so without a province the
                // user is prompted and nothing is fetched.
                if (sf_entity == null) {
                    toast("请先选择省份");
                    break;
                }
                if (city_dialog == null) {
                    doGetAllCity();
                } else {
                    city_dialog.show();
                }
                break;
            case R.id.spinner_bank:
                if (bank_dialog == null) {
                    doGetAllBank();
                } else {
                    bank_dialog.show();
                }
                break;
            case R.id.btn_add:
                checkInput();
                break;
        }
    }

    /**
     * Stores the pick for the dialog named by action and writes its label into that picker's
     * TextView. The row index argument is not used.
     */
    @Override
    public void selectDialogClick(int rorwid, SpinnerEntity obj, SpinnerActionStatus action)
    {
        switch (action) {
            case shengfen:
                // Only a switch to a different province id drops the cached city list and city
                // choice and resets the city label. Picking the same province again, or picking
                // one for the first time, keeps the city state.
                if (sf_entity != null && !obj.getId().equals(sf_entity.getId())) {
                    city_dialog = null;
                    city_entity = null;
                    spinner_city.setText(getResources().getString(R.string.city));
                }
                sf_entity = obj;
                spinner_sf.setText(obj.getLabel());
                break;
            case city:
                city_entity = obj;
                spinner_city.setText(obj.getLabel());
                break;
            case bank:
                bank_entity = obj;
                spinner_bank.setText(obj.getLabel());
                break;
        }
    }
}
