/*
 * Shows the logged-in user's review tasks as a paged list that is refreshed by pulling down and
 * extended by pulling up. Both pull handlers set the shared page counter indexPage and then call
 * getAllListData, which queries the "AppTaskType" endpoint ten rows at a time. The response
 * callback either replaces or extends listData, which the adapter renders. On a failure, an error
 * result or an empty later page, the callback steps the counter back. The first load starts by
 * putting the list into refreshing state 500 ms after the views are built, and the same happens
 * each time the activity restarts.
 */
package com.galvolia.activity;

import android.widget.ListView;

import com.AppException;
import com.MyApplication;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.adapter.ReviewTaskAdapter;
import com.galvolia.entity.ReviewTaskEntity;
import com.galvolia.entity.ReviewTaskListEntity;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.views.pulltorefresh.PullToRefreshBase;
import com.galvolia.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 待审核任务列表
 */
public class ReviewTaskListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView listview;
    private ReviewTaskAdapter adapter;
    /**
     * The adapter is given this same list in initView, so it is cleared and appended in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    private ArrayList<ReviewTaskEntity> listData = new ArrayList<ReviewTaskEntity>();

    /**
     * Page numbers are 1-based. The pull handlers move this before each request, and the callback
     * undoes a pull-up that brought nothing.
     */
    private int indexPage = 1;// 页码

    @Override
    protected void setContentView() {
        setContentView(R.layout.reviewtasklist_activity, true, false);
    }

    @Override
    protected void initView() {
        setTitleBarText("待审核任务");
        hideTitleRightButton();

        listview = (PullToRefreshListView) findViewById(R.id.listview);
        adapter = new ReviewTaskAdapter(ReviewTaskListActivity.this, listData);
        listview.setAdapter(adapter);

        // BOTH turns on both gestures: pulling down reaches onPullDownToRefresh and pulling up
        // reaches onPullUpToRefresh.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(this);
        // The refresh is posted with a delay rather than called directly, so the list is already
        // laid out when it enters refreshing state.
        listview.postDelayed(new Runnable() {

            @Override
            public void run() {
                listview.setRefreshing();
            }
        }, 500);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen shows the refresh spinner again, so the list can pick up
        // changes made on other screens.
        listview.setRefreshing();
    }

    /**
     * 获取任务列表
     */
    private void getAllListData() {

        // requestMap is shared through the base class, so it is cleared first to drop keys left by
        // an earlier request.
        requestMap.clear();

        requestMap.put("UserId", MyApplication.userId);
        // Type, Money and Time are sent as 0, the same value RobTaskSelectActivity stores when no
        // filter option is checked.
        requestMap.put("Type", 0);
        requestMap.put("Money", 0);
        requestMap.put("Time", 0);
        requestMap.put("NowPage", indexPage);
        requestMap.put("PageSize", 10);

        Request request = new Request("AppTaskType", Request.RequestMethod.GET, requestMap);
        request.setCallBack(new JsonCallBack<ReviewTaskListEntity>() {

            @Override
            public void onFailure(AppException result) {
                // The pull spinner is stopped on every outcome, failure included, or the list
                // would stay stuck refreshing. A failed later page does not count, so the next
                // pull-up asks for the same page again.
                listview.onRefreshComplete();
                if (indexPage != 1) {
                    indexPage--;
                }
            }

            @Override
            public void onSuccess(ReviewTaskListEntity result) {
                listview.onRefreshComplete();

                // A result of 1 is the server's success code. Any other value shows the server
                // message and rolls back a later page.
                if (result.getResult() == 1) {
                    // Page 1 replaces the list. A later page appends, but an empty later page
                    // steps the counter back: with indexPage at 3 and no rows returned, it returns
                    // to 2, so the next pull-up asks for page 3 again.
                    if (indexPage == 1) {
                        listData.clear();
                    } else {
                        if (result.getList().size() == 0) {
                            indexPage--;
                        }
                    }

                    // An empty first page also shows this toast and leaves the list empty.
                    if (result.getList().size() == 0) {
                        toast("没有更多的数据");
                    }

                    listData.addAll(result.getList());
                    adapter.notifyDataSetChanged();
                } else {
                    toast(result.getMessage());
                    if (indexPage != 1) {
                        indexPage--;
                    }
                }
            }
        }.setReturnClass(ReviewTaskListEntity.class));
        request.executeForNoDilaog(this);
    }

    /**
     * 刷新数据
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pulling down always restarts from page 1, and the success callback then clears the old
        // rows.
        indexPage = 1;
        getAllListData();
    }

    /**
     * 加载更多
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The counter is raised before the request. The callbacks lower it again if this page
        // turns out empty or fails.
        indexPage = indexPage + 1;
        getAllListData();
    }
}
