/*
 * Shows an object's comments split into three tabs, good, medium and bad. Each tab is a
 * pull-to-refresh list inside a ViewPager, kept in step with a SegmentPanel. Every tab owns one
 * slot in listData, listViewArray, listViewAdapterArray and indexPages, all indexed 0 to 2.
 * Pull-down sets that tab's page to 1 and pull-up advances it; both then call getAllComment. Its
 * callback replaces or appends the tab's rows and rewrites the three segment labels with the
 * counts the server returns.
 */
package com.galvolia.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.AppException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.CommentEntity;
import com.galvolia.entity.CommentInfoEntity;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Constants;
import com.galvolia.utils.StringUtils;
import com.galvolia.views.CircleImageView;
import com.galvolia.views.SegmentPanel;
import com.galvolia.views.pulltorefresh.PullToRefreshBase;
import com.galvolia.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

public class AllCommentActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Segment labels in tab order, shown with zero counts until notityActivityData overwrites each
	 * entry with the counts from a successful response.
	 */
	private String[] items = new String[] { "好评（0）",
			"中评（0）", "差评（0）" };
	// 部件声明
	private	ViewPager viewpager_allcomment;
	
	private	SegmentPanel segmentpanel;
	// viewpagerAdapter
	private	ViewPagerAdapter viewPagerAdapter;
	// 数据源
	private ArrayList<PullToRefreshListView> listViewArray = new ArrayList<PullToRefreshListView>();
	/**
	 * One adapter per tab, each built on the list at the same index in listData, so changing that
	 * list and calling notifyDataSetChanged is how rows get updated.
	 */
	private ArrayList<ListViewAdapter> listViewAdapterArray = new ArrayList<ListViewAdapter>();
	/**
	 * Rows per tab; these list objects are never replaced, only cleared and appended to, because
	 * the adapters keep references to them.
	 */
	private ArrayList<ArrayList<CommentInfoEntity>> listData = new ArrayList<ArrayList<CommentInfoEntity>>();
	// 当前处于的页号;
	private	int[] indexPages = new int[3];
	
	/**
	 * Shared by the rows of all three ListViewAdapters; assigned in initData.
	 */
	private ImageLoader mImageLoader;

	// 当前选中的listview索引
	private	int viewPagerIndexPage = 0;
	// 跳转到这个activity的类型
	private	int objectType;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	
	@Override
	protected void setContentView() {
		// 绑定内容布局---------------------------------------------
		setContentView(R.layout.allcomment_activity, true, false);		
	}

	
	@Override
	protected void initView() {
		// 初始化顶部TitleBar
		setTitleBarText("全部评价");
		hideTitleRightButton();

		// 绑定布局部件
		segmentpanel = (SegmentPanel) findViewById(R.id.segmentpanel);
		viewpager_allcomment = (ViewPager) findViewById(R.id.viewpager_allcomment);

		// 设置SegmentPanel的item
		segmentpanel.setItems(items);
		// 设置SegmentPanel默认选中项
		segmentpanel.setDefaultItem(0);
		
		// 设置SegmentPanel项选中监听器
		segmentpanel.setOnSegmentPanelItemChangeListener(new onSPLitemChangListener());

	}

	
	@Override
	protected void initData() {
		// 初始化viewpager展示视图
		mImageLoader =ImageLoader.getInstance();
		
		// Defaults to 0 when the intent has no such extra; sent unchanged as ObjectType in every
		// request.
		objectType = this.getIntent().getIntExtra(Constants.IntentExtra.OBJCET_TYPE, 0);
		
		LayoutInflater layoutinflater = getLayoutInflater();
		// Builds the three tabs; the adapter at index i is handed the very list at index i of
		// listData.
		for (int i = 0; i < 3; i ++) {
			listData.add(new ArrayList<CommentInfoEntity>());
			// The list view is found inside a freshly inflated layout, so it may still be attached
			// to that layout, which is why instantiateItem detaches it before adding it to the
			// pager.
			listViewArray.add((PullToRefreshListView) layoutinflater.inflate(R.layout.allcomment_viewpager_listview, null).findViewById(R.id.listview_allcomment));
			listViewAdapterArray.add(new ListViewAdapter(this,listData.get(i)));
			listViewArray.get(i).setAdapter(listViewAdapterArray.get(i));
		}

		// The pager shows the same list views the activity keeps in listViewArray, so tab index
		// and page position match.
		viewPagerAdapter = new ViewPagerAdapter(listViewArray);
		viewpager_allcomment.setAdapter(viewPagerAdapter);

		// 设置viewpager切换监听器
		viewpager_allcomment.setOnPageChangeListener(this);
		// 初始化ListView
		initListView();
	}

	// 设置列表控件
	private void initListView() {

		// Both pull directions are enabled on every tab and all report to this activity, which
		// reads viewPagerIndexPage to know which tab is refreshing.
		for (int i = 0; i < listViewArray.size(); i++) {

			// 设置上拉刷新、下拉事件
			listViewArray.get(i).setMode(PullToRefreshBase.Mode.BOTH);
			// 下拉监听事件
			listViewArray.get(i).setOnRefreshListener(this);

		}
		// 延时设置自动加载
		listViewArray.get(viewPagerIndexPage).postDelayed(new Runnable() {

			@Override
			public void run() {
				// getAllComment is called only from onPullDownToRefresh and onPullUpToRefresh, so
				// no request is sent here directly; the tab refreshed is whichever one
				// viewPagerIndexPage names when this runs, 500 ms after posting.
				listViewArray.get(viewPagerIndexPage).setRefreshing();
			}
		}, 500);
	}

	// 获取所有评价
	private void getAllComment(final int indexPage) {
		// jsonMap and requestMap are shared fields, so they are cleared first to drop keys left by
		// an earlier request.
		jsonMap.clear();// 重新初始化jsonMap
		jsonMap.put("API", "GetCommentList");
		jsonMap.put("ObjectId",this.getIntent().getStringExtra(Constants.IntentExtra.USER_ID_VALUE));
		jsonMap.put("ObjectType", objectType);
		jsonMap.put("CommentType", this.getIntent().getIntExtra(Constants.IntentExtra.COMMENT_TYPE, 0));
		// The star value is the tab in view plus one: tab 0 sends 1, tab 2 sends 3.
		jsonMap.put("CommentStar", viewPagerIndexPage+1);
		jsonMap.put("NowPage", indexPages[viewPagerIndexPage]);
		jsonMap.put("PageSize", 10);
		requestMap.clear();
		requestMap.put("Annex", "");
		requestMap.put("ValueStr", getJsonString(jsonMap));
		// The signature is computed from the same jsonMap that ValueStr serialises, so every key
		// must already be in place.
		requestMap.put("Sign", getRequsetMsgToMD5(jsonMap));

		Request request = new Request("AppService", Request.RequestMethod.GET,
				requestMap);
		// indexPage is captured when the request is made, so the response lands in the tab that
		// asked for it even if the user has swiped to another tab meanwhile.
		request.setCallBack(new JsonCallBack<CommentEntity>() {

			@Override
			public void onFailure(AppException result) {
				listViewArray.get(indexPage).onRefreshComplete();
				// A failed pull-up does not count: the next one asks for the same page again.
				if (indexPages[indexPage] > 1) {
					indexPages[indexPage] --;
				}
			}

			@Override
			public void onSuccess(CommentEntity result) {
				if (result.getResult() == 1) {// 请求数据成功
					listViewArray.get(indexPage).onRefreshComplete();
					// Counts are refreshed on every successful page, pull-ups included.
					notityActivityData(result);
					if(result.getCommentList().size() == 0 ) {
                        toast("没有更多的评价");
                    }
					// Page 1 means pull-down, so the old rows are dropped and the response
					// replaces them; later pages append. Example: on page 3 an empty list drops
					// the counter back to 2, so the next pull-up asks for 3 again, while on page 1
					// an empty list just empties the tab.
					if (indexPages[indexPage] == 1){	
                        listData.get(indexPage).clear();
                    } else {
							if (result.getCommentList().size() == 0){
                                indexPages[indexPage] --;
                            }
					}
					
					listData.get(indexPage).addAll(result.getCommentList());
					listViewAdapterArray.get(indexPage).notifyDataSetChanged();
				} else {// 请求数据失败
					// A result other than 1 is handled like a failed request: the spinner stops, a
					// pull-up's page step is undone and the server message is shown.
					listViewArray.get(indexPage).onRefreshComplete();
					if (indexPages[indexPage] > 1) {
						indexPages[indexPage] --;
					}
					toast(result.getMessage());
				};
			}

		}.setReturnClass(CommentEntity.class));
		request.executeForNoDilaog(AllCommentActivity.this);
	}
	
	// 根据得到的评论信息更新页面
	private	void notityActivityData(CommentEntity entity){
		
		items[0] = String.format(getResources().getString(R.string.nice_comment), entity.getGoodComment());
		items[1] = String.format(getResources().getString(R.string.medium_comment),  entity.getGeneralComment());
		items[2] = String.format(getResources().getString(R.string.bad_comment),  entity.getBadComment());
		
		segmentpanel.setItems(items);
		
		// Re-applies the highlight for the tab in view after the labels are replaced.
		segmentpanel.setDefaultItem(viewPagerIndexPage);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	// viewPager左右滑动事件
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	// 页面切换后同步SegmentPanel，并在无数据时延时设置自动加载
	@Override
	public void onPageSelected(int position) {
		// Every position, listed or not, runs the same body.
		switch (position) {
		case 0:
		case 1:
		case 2:
		default:
			viewPagerIndexPage = position;
			segmentpanel.setDefaultItem(position);
			// Only a tab with no rows loads by itself; a tab seen before keeps its rows until
			// pulled.
			if (listData.get(viewPagerIndexPage).size() == 0) {
				listViewArray.get(viewPagerIndexPage).postDelayed(new Runnable() {

					@Override
					public void run() {
						// viewPagerIndexPage is read at run time, so a further swipe within 500 ms
						// refreshes the newer tab instead.
						listViewArray.get(viewPagerIndexPage).setRefreshing();

					}
				}, 500);
			}
			break;

		}
	}

	// segmentpanel列表项选中监听器
	class onSPLitemChangListener implements SegmentPanel.OnSegmentPanelItemChangeListener {

		@Override
		public void OnSegmentPanelItemChange(int segmentIndex) {
			// Segment index equals pager position, and indexes outside 0 to 2 are ignored; the
			// page change then reaches onPageSelected, which updates viewPagerIndexPage and may
			// start the first load.
			switch (segmentIndex) {
			case 0:
				viewpager_allcomment.setCurrentItem(0, true);
				break;
			case 1:
				viewpager_allcomment.setCurrentItem(1, true);
				break;
			case 2:
				viewpager_allcomment.setCurrentItem(2, true);
				break;

			}
		}
	}

	// viewpager适配器
	class ViewPagerAdapter extends PagerAdapter {
		/**
		 * The same list object as listViewArray; the views are created once in initData and
		 * reused, never inflated here.
		 */
		private ArrayList<PullToRefreshListView> listViews;// content

		public ViewPagerAdapter(ArrayList<PullToRefreshListView> listViews) {// 构造方法，参数是我们的页卡，这样比较方便。
			this.listViews = listViews;
		}

		@Override
		public int getCount() {
			return listViews.size();// 返回页卡的数量
		}

		@Override
		public Object instantiateItem(View view, int position) {

			try {
				// A View can have only one parent, so one still attached elsewhere is removed
				// first; addView would otherwise throw.
				if (listViews.get(position).getParent() == null) {
					((ViewPager) view).addView(listViews.get(position), 0);
				} else {
					((ViewGroup) listViews.get(position).getParent()).removeView(listViews.get(position));
					((ViewPager) view).addView(listViews.get(position), 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The view itself is the page key, which isViewFromObject compares by identity.
			return listViews.get(position);
		}

		// 销毁position位置的界面
		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * 适配器
	 */
	class ListViewAdapter extends BaseAdapter {
		/**
		 * The same list object as an entry of listData; this adapter only reads it.
		 */
		private ArrayList<CommentInfoEntity> arrayList;
		private Context context;

		public ListViewAdapter(Context context) {
			this.context = context;
		};

		public ListViewAdapter(Context context,
				ArrayList<CommentInfoEntity> arrayList) {
			this.context = context;
			this.arrayList = arrayList;
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public CommentInfoEntity getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Row views are inflated once and their children cached in a ViewHolder on the tag;
			// recycled rows reuse them.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.allcomment_item, null, false);
				viewHolder.img_comment_head = (CircleImageView) convertView.findViewById(R.id.img_comment_head);
                viewHolder.tx_comment_name = (TextView) convertView.findViewById(R.id.tx_comment_name);
                viewHolder.img_comment_type= (ImageView) convertView.findViewById(R.id.img_comment_type);
                viewHolder.img_comment_level = (ImageView) convertView.findViewById(R.id.img_comment_level);
                viewHolder.tx_comment_info = (TextView) convertView.findViewById(R.id.tx_comment_info);
                viewHolder.tx_comment_time = (TextView) convertView.findViewById(R.id.tx_comment_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tx_comment_name.setText(arrayList.get(position).getNickName());
			viewHolder.tx_comment_info.setText(arrayList.get(position).getContent());
			viewHolder.tx_comment_time.setText(arrayList.get(position).getPostDate());
			
            // Both branches are needed because a recycled row may arrive hidden from an earlier
            // empty comment.
            if (StringUtils.isEmpty(arrayList.get(position).getContent())) {
                viewHolder.tx_comment_info.setVisibility(View.GONE);
            }else {
                viewHolder.tx_comment_info.setVisibility(View.VISIBLE);
            }
            
			// With no level image a recycled row's image is cleared, or the previous row's would stay.
			if (!StringUtils.isEmpty(arrayList.get(position).getLvImage())) {
				mImageLoader.displayImage(arrayList.get(position).getLvImage(), viewHolder.img_comment_level);
			} else {
				mImageLoader.cancelDisplayTask(viewHolder.img_comment_level);
				viewHolder.img_comment_level.setImageDrawable(null);
			}
			mImageLoader.displayImage(arrayList.get(position).getAvatar(), viewHolder.img_comment_head);
            // An IsResult of 0 hides the type image; any other value shows it.
            viewHolder.img_comment_type.setVisibility(arrayList.get(position).getIsResult() == 0 ? View.GONE : View.VISIBLE);
			return convertView;
		}
	}

	/**
	 * Caches one row's child views so getView avoids repeated lookups.
	 */
	static class ViewHolder {
        //头像
        CircleImageView img_comment_head;
        //用户姓名
        TextView tx_comment_name;
        //组节点
        ImageView img_comment_type;
        //等级
        ImageView img_comment_level;
        //评论内容
        TextView tx_comment_info;
        //评论时间
        TextView tx_comment_time;

	}

    @Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		// Resetting to 1 makes onSuccess clear the tab before adding the new rows.
		indexPages[viewPagerIndexPage] =1;
		getAllComment(viewPagerIndexPage);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		// Pull-up advances first; an empty result or a failed request undoes this.
		indexPages[viewPagerIndexPage] ++;
		getAllComment(viewPagerIndexPage);
	}
}
