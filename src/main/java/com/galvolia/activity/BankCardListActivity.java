/*
 * Lists the bank cards for MyApplication.userId and lets the user pick a default, delete one or
 * open the add-card screen. The list is fetched again on every onResume, so cards added on the
 * next screen show up on return. BankCardEntities is the single store: doGetAllBankCard refills
 * it, the adapter renders it, and the set-default and delete requests look cards up in it by row
 * position. Tapping a row makes that card the default and closes the screen on success; the delete
 * icon on each row removes the card and reloads the list.
 */
package com.galvolia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.AppException;
import com.MyApplication;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.BankCardEntity;
import com.galvolia.entity.PublicEntity;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.StringUtils;
import com.galvolia.views.LinearLayoutListView;

import java.util.ArrayList;

public class BankCardListActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayoutListView list_bankcard;
    /**
     * Filled only by doGetAllBankCard; its indexes are the row positions used by set-default and
     * delete.
     */
    private ArrayList<BankCardEntity> BankCardEntities = new ArrayList<>();
	private	BankCardAdapter	adapter;
	//添加新的银行卡
	private	TextView	tx_addbankcard;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.bankcard_activity, true, false);
    }

    @Override
    protected void initView() {
        // 标题栏
        setTitleBarText("银行卡");
        hideTitleRightButton();

        list_bankcard = (LinearLayoutListView) findViewById(R.id.list_bankcard);
		tx_addbankcard = (TextView) findViewById(R.id.tx_addbankcard);
		tx_addbankcard.setOnClickListener(this);
    }

    @Override
    protected void initData() {
		// The adapter reads BankCardEntities directly and is attached to the list only after the
		// first successful load.
		adapter = new BankCardAdapter(this);
		//设置银行卡为默认项
		list_bankcard.setOnItemClickListener(new LinearLayoutListView.MyOnItemClickListener() {
			@Override
			public void onItemClick(ViewGroup parent, View view, int position, Object o) {
				//设置默认卡
				doSetDefaultCard(position);
			}
		});
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in initData refreshes the list each time the screen returns to
		// the front, for example after AddBankCardActivity closes.
		doGetAllBankCard();
	}

	//获取所有银行卡
	private void doGetAllBankCard() {
		requestMap.clear();
		requestMap.put("Uid", MyApplication.userId);
		Request request = new Request("AppUserFund", Request.RequestMethod.GET, requestMap);
		request.setCallBack(new JsonCallBack<ArrayList<BankCardEntity>>() {

			@Override
			public void onFailure(AppException result) {

			}

			@Override
			public void onSuccess(ArrayList<BankCardEntity> result) {
				// Clearing before addAll makes repeated resumes replace the cards instead of
				// duplicating them.
				BankCardEntities.clear();
				BankCardEntities.addAll(result);
				list_bankcard.setAdapter(adapter);
				list_bankcard.notifyChange();
			}

		}.setReturnType(new TypeToken<ArrayList<BankCardEntity>>(){}.getType()));
		request.execute(this);
	}

	//设置默认卡
	private void doSetDefaultCard(int position) {
		requestMap.clear();
		// Set-default and delete call the same AppBankCard service; only the key differs, Id here
		// and BankCardId there.
		requestMap.put("Id", BankCardEntities.get(position).getId());
		Request request = new Request("AppBankCard", Request.RequestMethod.GET, requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {
			@Override
			public void onFailure(AppException result) {

			}

			@Override
			public void onSuccess(PublicEntity result) {
				if (result.getResult() == 1) {
					// On success the screen closes rather than reloading.
					finish();
				} else {
					toast(result.getMessage());
				}
			}

		}.setReturnClass(PublicEntity.class));
		request.executeForNoDilaog(this);
	}

	//删除银行卡
	private void doDelectBankcard(int position) {
		requestMap.clear();
		requestMap.put("BankCardId", BankCardEntities.get(position).getId());
		Request request = new Request("AppBankCard", Request.RequestMethod.GET, requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {
			@Override
			public void onFailure(AppException result) {

			}

			@Override
			public void onSuccess(PublicEntity result) {
				if (result.getResult() == 1) {
					// Reloads so the deleted card's row goes away; the server message is shown in
					// both branches.
					doGetAllBankCard();
					toast(result.getMessage());
				} else {
					toast(result.getMessage());
				}
			}

		}.setReturnClass(PublicEntity.class));
		request.execute(this);
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
		case R.id.tx_addbankcard:
			Intent intent = new Intent(this,AddBankCardActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
    }
    
    class BankCardAdapter extends BaseAdapter {
		private Context context;
		private DisplayImageOptions options;
		private	ImageLoader	mImageLoader;
		
		public BankCardAdapter(Context context) {
			this.context = context;
			// Card images are cached both in memory and on disk.
			mImageLoader = ImageLoader.getInstance();
    		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
    		options = new DisplayImageOptions.Builder().cacheInMemory(true)
    				.cacheOnDisc(true).build();
		}

		@Override
		public int getCount() {
			return BankCardEntities.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the card.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder m_viewHolder;
            //获取 Holder
            if (convertView == null) {
                m_viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.bankcard_item, null, false);
                m_viewHolder.tx_bankcardnumber = (TextView) convertView.findViewById(R.id.tx_bankcardnumber);
                m_viewHolder.img_bankcard = (ImageView) convertView.findViewById(R.id.img_bankcard);
                m_viewHolder.img_delect = (ImageView) convertView.findViewById(R.id.img_delect);
                m_viewHolder.tx_bankcardname = (TextView) convertView.findViewById(R.id.tx_bankcardname);
                convertView.setTag(m_viewHolder);
            } else {
                m_viewHolder = (ViewHolder) convertView.getTag();
            }
			m_viewHolder.tx_bankcardname.setText(BankCardEntities.get(position).getBank());
            if (!StringUtils.isEmpty(BankCardEntities.get(position).getCardImgUrl())) {
				mImageLoader.displayImage(BankCardEntities.get(position).getCardImgUrl(), m_viewHolder.img_bankcard, options);
            }
            // Only the last four characters follow a fixed mask: "6222021234567890" shows as "****
            // **** **** 7890", while a number shorter than four, such as "12", is shown whole
            // after the mask.
            String number = BankCardEntities.get(position).getCardNumber();
            if(number.length() < 4){
                m_viewHolder.tx_bankcardnumber.setText("**** **** **** " + number);
            }else{
                m_viewHolder.tx_bankcardnumber.setText("**** **** **** " + number.substring(number.length()-4, number.length()));
            }
			// A new listener on each bind captures this row's position, so a recycled row deletes
			// the card it now shows.
			m_viewHolder.img_delect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doDelectBankcard(position);
				}
			});
			return convertView;
		}
		
	}
    
    static class ViewHolder {
        TextView tx_bankcardnumber;
        ImageView img_bankcard;
        TextView tx_bankcardname;
        ImageView img_delect;
    }
}
