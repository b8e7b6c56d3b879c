/*
 * Binds bought or sold service orders to list rows, with a ViewHolder in each row's tag. Each bind
 * fills the order number, state, title, money, name, update time and image, using a fixed drawable
 * when the image URL is empty. It then picks the action-button text from the order state and
 * activityType. The action and cancel buttons report to the two callbacks passed to the
 * constructor, and a tap elsewhere on the row opens ServiceInfoActivity for the service id.
 */
package com.galvolia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvolia.R;
import com.galvolia.activity.ServiceInfoActivity;
import com.galvolia.entity.ServiceTransactionInfoEntity;
import com.galvolia.interfaces.OnAdapterButtonClickListener;
import com.galvolia.utils.Constants;
import com.galvolia.utils.StringUtils;

import java.util.ArrayList;

/**
 * Binds service order rows (bought or sold) to a list view; the row button text depends on the
 * order state and on the page type set through setActivityType (23 bought, 24 sold). An order not
 * yet trusted also shows a cancel button.
 */
public class ServiceTransactionManagementAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ServiceTransactionInfoEntity> mServiceTransactionInfoEntities;
	private OnAdapterButtonClickListener mOnAdapterButtonClickListener;
	private CancleButtonCallBack mCancleButtonCallBack;
	private ImageLoader mImageLoader;
	/**
	 * Read only in getButtonText and 0 until setActivityType is called; any value other than
	 * BUY_SERVICE_ACTIVITY selects the seller texts.
	 */
	private int activityType;

	public ServiceTransactionManagementAdapter(Context context,
			ArrayList<ServiceTransactionInfoEntity> mServiceTransactionInfoEntities,
			OnAdapterButtonClickListener listener, CancleButtonCallBack callBack) {
		super();
		this.context = context;
		this.mServiceTransactionInfoEntities = mServiceTransactionInfoEntities;
		this.mOnAdapterButtonClickListener = listener;
		this.mCancleButtonCallBack = callBack;
		this.mImageLoader = ImageLoader.getInstance();
	}

	/**
	 * 设置页面类型（23买家，24卖家），决定按钮文字
	 */
	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}

	@Override
	public int getCount() {
		return mServiceTransactionInfoEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return mServiceTransactionInfoEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent, so the row root's XML layout params are dropped; the lint
			// warning is suppressed above.
			convertView = LayoutInflater.from(context).inflate(R.layout.servicetransactionmanagement_item, null, false);
			viewHolder.tx_order_no = (TextView) convertView.findViewById(R.id.tx_order_no);
			viewHolder.tx_serve_state = (TextView) convertView.findViewById(R.id.tx_serve_state);
			viewHolder.img_serve = (ImageView) convertView.findViewById(R.id.img_serve);
			viewHolder.tx_serve_title = (TextView) convertView.findViewById(R.id.tx_serve_title);
			viewHolder.tx_serve_money = (TextView) convertView.findViewById(R.id.tx_serve_money);
			viewHolder.tx_serve_name = (TextView) convertView.findViewById(R.id.tx_serve_name);
			viewHolder.tx_serve_time = (TextView) convertView.findViewById(R.id.tx_serve_time);
			viewHolder.button = (Button) convertView.findViewById(R.id.button);
			viewHolder.btn_cancle = (Button) convertView.findViewById(R.id.btn_cancle);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ServiceTransactionInfoEntity entity = mServiceTransactionInfoEntities.get(position);
		// The order_no and task_money resource strings each take one placeholder, filled with the
		// order number and the money.
		viewHolder.tx_order_no.setText(String.format(context.getResources().getString(R.string.order_no), entity.getOrderNo()));
		// The state name is wrapped in full-width parentheses.
		viewHolder.tx_serve_state.setText("（" + entity.getStateName() + "）");
		viewHolder.tx_serve_title.setText(entity.getServeTitle());
		viewHolder.tx_serve_money.setText(String.format(context.getResources().getString(R.string.task_money), entity.getMoney()));
		viewHolder.tx_serve_name.setText(entity.getNickName());
		viewHolder.tx_serve_time.setText(entity.getUpdateDate());
		// The fallback drawable also replaces a picture left behind in a recycled row when this
		// order has no image URL.
		if (!StringUtils.isEmpty(entity.getServeImg())) {
			mImageLoader.displayImage(entity.getServeImg(), viewHolder.img_serve);
		} else {
			viewHolder.img_serve.setImageResource(R.drawable.i_want_toinves_image);
		}
		// An empty text hides the button with INVISIBLE, which keeps its space so the row does not
		// shift. Example: state 1 with activityType BUY_SERVICE_ACTIVITY gives "" and a hidden
		// button; with any other type it shows 提交资料.
		String buttonText = getButtonText(entity.getServeState());
		if (StringUtils.isEmpty(buttonText)) {
			viewHolder.button.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.button.setVisibility(View.VISIBLE);
			viewHolder.button.setText(buttonText);
		}
		// Only an order whose money is not yet held can be cancelled, by either side.
		viewHolder.btn_cancle.setVisibility(entity.getServeState() == 0 ? View.VISIBLE : View.GONE);
		// Listeners read the list by position because recycled rows keep those of their previous
		// position.
		viewHolder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener passed in, a tap on the action button is ignored.
				if (mOnAdapterButtonClickListener != null)
					mOnAdapterButtonClickListener.onAdapterButtonClick(mServiceTransactionInfoEntities.get(position), position);
			}
		});
		viewHolder.btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no callback passed in, a tap on the cancel button is ignored.
				if (mCancleButtonCallBack != null)
					mCancleButtonCallBack.onCancleButtonClick(mServiceTransactionInfoEntities.get(position), position);
			}
		});
		// The row opens the service by getServeId, not by the order number.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ServiceInfoActivity.class);
				intent.putExtra(Constants.IntentExtra.ITEM_ID_VALUE, mServiceTransactionInfoEntities.get(position).getServeId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * 按服务状态取按钮文字：0未托管，1待发货，2待付款，3待评价；买家（23）与卖家（24）各一组
	 */
	private String getButtonText(int state) {
		// Both texts start empty, so a state outside 0–3 gives no button on either side. Example:
		// state 2 gives 确认付款 for the buyer type and 提交资料 otherwise; state 3 gives 评价 for both.
		String buyText = "";
		String saleText = "";
		switch (state) {
		case 0:
			buyText = "托管";
			saleText = "修改价格";
			break;
		case 1:
			saleText = "提交资料";
			break;
		case 2:
			buyText = "确认付款";
			saleText = "提交资料";
			break;
		case 3:
			buyText = "评价";
			saleText = "评价";
			break;
		default:
			break;
		}
		return activityType == Constants.ActivityType.BUY_SERVICE_ACTIVITY ? buyText : saleText;
	}

	static class ViewHolder {
		TextView tx_order_no;
		TextView tx_serve_state;
		ImageView img_serve;
		TextView tx_serve_title;
		TextView tx_serve_money;
		TextView tx_serve_name;
		TextView tx_serve_time;
		Button button;
		Button btn_cancle;
	}

	/**
	 * 取消订单按钮的回调
	 */
	public interface CancleButtonCallBack {
		/**
		 * postion is the row's index in the list passed to the constructor.
		 */
		void onCancleButtonClick(ServiceTransactionInfoEntity entity, int postion);
	}
}
