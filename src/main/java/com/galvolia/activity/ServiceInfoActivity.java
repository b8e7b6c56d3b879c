/*
 * Shows one service's details from the server and lets the user buy it. initData sets up an image
 * ViewPager and its dot row, then calls getServiceInfoData. On success, that callback fills the
 * text views and web view, swaps in the response's image list, appends image paths to the static
 * PhotoForUrlActivity.imageUrl list and builds one dot per image. The adapter and the dots both
 * read mImageInfoEntities, so the list is replaced before notifyDataSetChanged and initPointView
 * run. Clicks retry the load, open comments, buy the service or open the seller's details, and
 * onDestroy clears the shared URL list.
 */
package com.galvolia.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.AppException;
import com.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.ImageInfoEntity;
import com.galvolia.entity.PublicEntity;
import com.galvolia.entity.ServiceInfoEntity;
import com.galvolia.interfaces.OnRowViewClickListener;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Constants;
import com.galvolia.utils.StringUtils;
import com.galvolia.views.headview.HeadView;
import com.galvolia.views.rowview.RowViewAction;

import java.util.ArrayList;

/**
 * 服务详情界面
 */

public class ServiceInfoActivity extends BaseActivity implements View.OnClickListener, OnRowViewClickListener {

	private LinearLayout ll_point;
	private TextView tx_title;
	private TextView tx_money;
	private TextView tx_salenum;
	private HeadView headview;
	private TextView tx_allcomment;
	private WebView webview;
	private ViewPager viewpager;
	private ViewPagerAdapter adapter;
	private ScrollView scrollView1;
	private Button btn_buyservice;
	/**
	 * Assigned from every parsed response before its result code is checked. The comment and head
	 * click handlers read its ServeId and UserID.
	 */
	private ServiceInfoEntity mServiceInfoEntity;
	/**
	 * Starts empty so getCount returns 0 and no pages are built before the response arrives. On
	 * success it is replaced by the response's list, not appended to.
	 */
	private ArrayList<ImageInfoEntity> mImageInfoEntities=new ArrayList<ImageInfoEntity>();

	@Override
	protected void setContentView() {
		setContentView(R.layout.serviceinfo_activity, true, true);
	}

	@Override
	protected void initView() {
		setTitleBarText("服务详情");
		hideTitleRightButton();
		ll_point=(LinearLayout) findViewById(R.id.ll_point);
		tx_title=(TextView) findViewById(R.id.tx_title);
		tx_money=(TextView) findViewById(R.id.tx_money);
		tx_salenum=(TextView) findViewById(R.id.tx_salenum);
		headview=(HeadView) findViewById(R.id.headview);
		tx_allcomment=(TextView) findViewById(R.id.tx_allcomment);
		webview=(WebView) findViewById(R.id.webview);
		viewpager=(ViewPager) findViewById(R.id.viewpager);
		scrollView1=(ScrollView) findViewById(R.id.scrollView1);
		btn_buyservice=(Button) findViewById(R.id.btn_buyservice);
		tx_allcomment.setOnClickListener(this);
		btn_buyservice.setOnClickListener(this);
		// image_error is inherited from the base activity; clicking it is the retry path in
		// onClick.
		image_error.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		headview.setHeadViewForSmall();
		adapter=new ViewPagerAdapter(this);
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Every dot is enabled, then only the selected page's dot is disabled. Tags are
				// the boxed indexes set in initPointView, so findViewWithTag(i) finds the i-th
				// dot.
				for (int i = 0; i < mImageInfoEntities.size(); i++) {
					ll_point.findViewWithTag(i).setEnabled(true);
				}
				ll_point.findViewWithTag(position).setEnabled(false);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// Runs after the adapter is attached, so the success callback can notify it.
		getServiceInfoData();
	}
	
	private void notifyView(ServiceInfoEntity mServiceInfoEntity){
		tx_title.setText(mServiceInfoEntity.getServeTitle());
		tx_money.setText(mServiceInfoEntity.getServeMoney());
		// Concatenating with an empty string turns the sales count into text before it reaches
		// setText.
		tx_salenum.setText(mServiceInfoEntity.getSalesVolume()+"");
		headview.notifyDataChange(mServiceInfoEntity.getAvatar(), mServiceInfoEntity.getNickName(), mServiceInfoEntity.getLvImage(), mServiceInfoEntity.getIsResult());
		headview.setOnClickListener(RowViewAction.head, this);
		tx_allcomment.setText(String.format(getResources().getString(R.string.service_allcomment), mServiceInfoEntity.getAllEvaluation()));
		// The HTML string is loaded directly with no base URL, so relative links inside it have
		// nothing to resolve against.
		webview.loadDataWithBaseURL(null, mServiceInfoEntity.getServeDetails(), "text/html", "utf-8", null);
		// With identity 1 the buy button is removed and the scroll view gets new full-size
		// RelativeLayout params, which replace any layout rules it had.
		if(mServiceInfoEntity.getIdentity()==1){//身份为1时隐藏购买按钮
			btn_buyservice.setVisibility(View.GONE);
			scrollView1.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		webview.setWebViewClient(new MyWebViewClient());
	}
	
	class MyWebViewClient extends WebViewClient {
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Once the HTML has rendered, the scroll view is moved back to the top, so the screen
			// opens at the title and images.
			scrollView1.smoothScrollTo(0, 0);
		}
		
	}
	
	private void getServiceInfoData() {
		jsonMap.clear();
		jsonMap.put("API", "GetServiceDetails");
		jsonMap.put("ServeId", getIntent().getStringExtra(Constants.IntentExtra.ITEM_ID_VALUE));
		// An empty userId is sent as 0.
		jsonMap.put("UserId",(StringUtils.isEmpty(MyApplication.userId))?0:MyApplication.userId);
		requestMap.clear();
		requestMap.put("Annex", "");
		// ValueStr and Sign are both derived from the filled jsonMap. jsonMap and requestMap are
		// shared fields that each request clears and refills.
		requestMap.put("ValueStr", getJsonString(jsonMap));
		requestMap.put("Sign", getRequsetMsgToMD5(jsonMap));
		Request request = new Request("AppService", Request.RequestMethod.GET, requestMap);
		request.setCallBack(new JsonCallBack<ServiceInfoEntity>() {
			@Override
			public void onFailure(AppException t) {
				setLoadingFailure();
			}

			@Override
			public void onSuccess(ServiceInfoEntity result) {
				mServiceInfoEntity=result;
				// A result of 1 means success. Any other code shows the server's message on the
				// failure page.
				if (result.getResult()==1) {
					hideLoadingPage();
					notifyView(result);
					// The list must be swapped before the adapter is notified and the dots are
					// built, since both read this field.
					mImageInfoEntities=result.getImgList();
					addAllImageUrlToActivity(result);
					adapter.notifyDataSetChanged();
					initPointView();
				} else {
					setLoadingFailure(result.getMessage());
				}
			}
		}.setReturnClass(ServiceInfoEntity.class));
		request.executeForNoDilaog(this);
	}
	
	/**
	 * 添加所有的大图路径
	 */
	private void addAllImageUrlToActivity(ServiceInfoEntity result){
		for (int i=0;i<result.getImgList().size();i++) {
			// Paths keep the image list's order, so the page position sent as "ID" on a click
			// matches an index here.
			PhotoForUrlActivity.imageUrl.add(result.getImgList().get(i).getPath());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is static, so it is emptied when this screen closes.
		PhotoForUrlActivity.imageUrl.clear();
	}
	
	private void doBuyService(){
		jsonMap.clear();
		jsonMap.put("API", "PostService");
		// No 0 default is needed here because onClick only reaches this method after the login
		// check.
		jsonMap.put("UserId", MyApplication.userId);
		jsonMap.put("ServeId", getIntent().getStringExtra(Constants.IntentExtra.ITEM_ID_VALUE));
		requestMap.clear();
		requestMap.put("Annex", "");
		requestMap.put("ValueStr", getJsonString(jsonMap));
		requestMap.put("Sign", getRequsetMsgToMD5(jsonMap));
		Request request = new Request("AppService", Request.RequestMethod.POST, requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {
			@Override
			public void onFailure(AppException t) {
			}

			@Override
			public void onSuccess(PublicEntity result) {
				// The server's message is toasted whatever the result. Only result 1 opens the
				// transaction list.
				toast(result.getMessage());
				if (result.getResult()==1) {
					Intent intent=new Intent(ServiceInfoActivity.this,ServiceTransactionManagementListActivity.class);
					intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.BUY_SERVICE_ACTIVITY);
					startActivity(intent);
				}
			}
		}.setReturnClass(PublicEntity.class));
		request.execute(this);
	}
	
	private void initPointView(){
		// Builds one dot per image, tagged with its index and placed 10 pixels from the previous
		// dot.
		for (int i=0;i<mImageInfoEntities.size();i++) {
			ImageView imageView=new ImageView(this);
			imageView.setImageResource(R.drawable.page_indicator_bg);
			imageView.setTag(i);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 0, 0, 0);
			imageView.setLayoutParams(params);
			ll_point.addView(imageView);
		}
		// The first dot is disabled by hand because onPageSelected does not fire for the page
		// shown at start. An empty list leaves the row without dots.
		if (mImageInfoEntities.size()>0) {
			ll_point.findViewWithTag(0).setEnabled(false);
		}
	}
	
	/**
	 * Pages come from the activity's mImageInfoEntities, so getCount and instantiateItem always
	 * use the latest list.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		private Context context;
		private ImageLoader mImageLoader;
		
		public ViewPagerAdapter(Context context) {
			this.context = context;
			mImageLoader=ImageLoader.getInstance();
		}
		
		@Override
		public int getCount() {
			return mImageInfoEntities.size();
		}
		
		@Override
		public Object instantiateItem(View container, final int position) {
			// Each page is inflated without a parent, filled by ImageLoader from the image path
			// and added to the pager at index 0.
			View view = LayoutInflater.from(context).inflate(R.layout.firstsplash_pageritem, null);
			ImageView imgSplashBg=(ImageView) view.findViewById(R.id.imgSplashBg);
			mImageLoader.displayImage(mImageInfoEntities.get(position).getPath(), imgSplashBg);
			((ViewPager) container).addView(view, 0);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,PhotoForUrlActivity.class);
					// The page position is sent as "ID" and lines up with the order of
					// PhotoForUrlActivity.imageUrl.
					intent.putExtra("ID", position);
					context.startActivity(intent);
				}
			});
			return view;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the views themselves, so identity comparison is enough.
			return view == ((View) object);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_error:
			showLoadingPage();
			getServiceInfoData();
			break;
		case R.id.tx_allcomment:
			Intent intent=new Intent(ServiceInfoActivity.this,AllCommentActivity.class);
			intent.putExtra(Constants.IntentExtra.OBJCET_TYPE, 1);
			// The service id is sent under USER_ID_VALUE, with object type and comment type both
			// set to 1.
			intent.putExtra(Constants.IntentExtra.USER_ID_VALUE,mServiceInfoEntity.getServeId());
			intent.putExtra(Constants.IntentExtra.COMMENT_TYPE, 1);
			startActivity(intent);
			break;
		case R.id.btn_buyservice://购买服务
			// Users who are not logged in are sent to login and no purchase request is made.
			if (!MyApplication.isLogin) {
				startLoginActivity();
				return;
			}
			doBuyService();
			break;
		}
	}
	
	@Override
	public void onRowViewClick(RowViewAction action) {
		switch (action) {
		case head:
			Intent intent=new Intent(this,DetailsActivity.class);
			// Opens the seller's profile using the UserID from the loaded service.
			intent.putExtra(Constants.IntentExtra.WITKEY_ID_VALUE, mServiceInfoEntity.getUserID());
			intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.WITKEY_INFO_ACTIVITY);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
}
