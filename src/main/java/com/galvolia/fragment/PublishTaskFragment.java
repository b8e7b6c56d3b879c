/*
 * Shows the categories a user can publish a task under, loaded from the "AppCategory" request,
 * with the first four in a grid and the rest in a list below it. Tapping a category in either view
 * opens PublishTaskListActivity with that category's id. The two ArrayLists are handed to the
 * adapters by reference, so classifyData refills them in place and then notifies both views. A
 * request is started from initData when the view is built and again on every onResume. The loading
 * header doubles as a retry button after a failed load.
 */
package com.galvolia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.AppException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvolia.R;
import com.galvolia.activity.MainActivity;
import com.galvolia.activity.PublishTaskListActivity;
import com.galvolia.activity.base.BaseFragment;
import com.galvolia.entity.ParentEntity;
import com.galvolia.entity.TaskParentEntity;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Constants;
import com.galvolia.views.LinearLayoutListView;
import com.galvolia.views.NoScrollGridView;

import java.util.ArrayList;

/**
 * 发任务页面
 * 
 */
public class PublishTaskFragment extends BaseFragment implements
        View.OnClickListener {
    private LinearLayoutListView list_publishtask;
    private NoScrollGridView gridview;
    public RelativeLayout title_leftButton;
    public Button title_rightButton;
    public TextView title_text;
    /**
     * Shared with PublishTaskListAdapter and MyOnItemClick, so it must be cleared and refilled
     * rather than replaced, or the adapter keeps showing the old list.
     */
    private ArrayList<ParentEntity> listViewData = new ArrayList<ParentEntity>();
    /**
     * Shared with GridViewAdapter in the same way; it holds at most four entries.
     */
    private ArrayList<ParentEntity> girdViewData = new ArrayList<ParentEntity>();
    private GridViewAdapter gridViewAdapter;
    private PublishTaskListAdapter listViewAdapter;
    /**
     * Set only after a failed load; onClick reloads only while it is set, so a tap on the header
     * while it loads starts no second load.
     */
    private boolean ableClickHeader;// 是否能够点击刷新
    /**
     * Assigned in initData, after initView has attached the adapters; both getView methods use it,
     * which works because the lists stay empty until a load succeeds.
     */
    private ImageLoader mImageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.publishtask_fragment, container,
                false);
        // initView runs first so the views and adapters exist before the request started in
        // initData can call back into classifyData; the loading header is set up before initData
        // shows it.
        initView(view);
        initLoadingHeader(view);
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.doGetAllParent();
    }

    private void initView(View view) {
        title_leftButton = (RelativeLayout) view
                .findViewById(R.id.title_leftButton);
        title_rightButton = (Button) view.findViewById(R.id.title_rightButton);
        title_text = (TextView) view.findViewById(R.id.title_text);
        list_publishtask = (LinearLayoutListView) view
                .findViewById(R.id.list_publishtask);
        gridview = (NoScrollGridView) view.findViewById(R.id.gridview);
        // Both title buttons are hidden and get no listeners on this screen.
        title_leftButton.setVisibility(View.INVISIBLE);
        title_rightButton.setVisibility(View.INVISIBLE);
        title_text.setText("发任务");
        gridViewAdapter = new GridViewAdapter(girdViewData);
        gridview.setAdapter(gridViewAdapter);
        listViewAdapter = new PublishTaskListAdapter(listViewData);
        list_publishtask.showLine();
        list_publishtask.setAdapter(listViewAdapter);
        // List rows get their click handling here, while grid cells set their own listener in
        // getView.
        list_publishtask.setOnItemClickListener(new MyOnItemClick());
    }

    private void initData() {
        mImageLoader = ImageLoader.getInstance();
        showHeaderLoading();
        // Clear while the first load runs, so tapping the header does nothing until a failure sets
        // it again.
        ableClickHeader = false;
        ll_loading_header.setOnClickListener(this);
        this.doGetAllParent();
    }

    /** 联网加载所有父类 */
    private void doGetAllParent() {
        // requestMap is not declared here and is reused for every request, so it is cleared to
        // drop parameters left from earlier calls.
        requestMap.clear();
        requestMap.put("ParentId", 0);
        Request request = new Request("AppCategory",
                Request.RequestMethod.GET, requestMap); // 请求对象
        request.setCallBack(new JsonCallBack<TaskParentEntity>() {
            @Override
            public void onFailure(AppException result) {
                // A failed load leaves the header in its failure state and makes it tappable as a
                // retry.
                setHeaderLoadFailure();
                ableClickHeader = true;
            }

            @Override
            public void onSuccess(TaskParentEntity result) {
                // Any result code other than 1 is handled like a network failure, with the header
                // left as a retry button.
                if (result.getResult() == 1) {
                    stopHeaderLoading();
                    classifyData(result.getCategoryList());
                } else {
                    setHeaderLoadFailure();
                    ableClickHeader = true;
                }
            }
        }.setReturnClass(TaskParentEntity.class));

        request.executeForNoDilaog(getActivity()); // 执行请求
    }

    /** 联网加载数据后分类 */
    private void classifyData(ArrayList<ParentEntity> parentList) {
        // Both lists are emptied first so a reload from onResume does not append duplicates. With
        // six categories, indices 0 to 3 go to the grid and 4 and 5 to the list; with three, the
        // list stays empty.
        listViewData.clear();
        girdViewData.clear();
        for (int i = 0; i < parentList.size(); i++) {
            if (i < 4) {
                girdViewData.add(parentList.get(i));
            } else {
                listViewData.add(parentList.get(i));
            }
        }
        // The list view is refreshed through its own notifyChange, the grid through its adapter.
        list_publishtask.notifyChange();
        gridViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The only view this fragment registers as a click listener is the loading header, so
        // every click here is a retry request.
        if (!ableClickHeader) {
            return;
        }
        showHeaderLoading();
        ableClickHeader = false;
        this.doGetAllParent();
    }

    /** gridview适配器 */
    class GridViewAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater
                .from(PublishTaskFragment.this.getActivity());
        private ArrayList<ParentEntity> mEntities;

        public GridViewAdapter(ArrayList<ParentEntity> mEntities) {
            this.mEntities = mEntities;
        }

        @Override
        public int getCount() {
            return mEntities.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            Holder holder;
            // A recycled cell reuses the Holder stored in its tag and skips inflation and lookups.
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.gridview_tiem, null);
                holder.textview = (TextView) convertView
                        .findViewById(R.id.textview);
                holder.imageview = (ImageView) convertView
                        .findViewById(R.id.imageview);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.textview.setText(mEntities.get(position).getCategoryName());
            mImageLoader.displayImage(mEntities.get(position)
                    .getCategoryIcoUrl(), holder.imageview);
            // A fresh listener is set on each bind, because a recycled cell may now stand for a
            // different position.
            convertView.setOnClickListener(new View.OnClickListener() {// gridview
                                                                       // 点击事件
                @Override
                public void onClick(View v) {
                    // The host activity must be a MainActivity, or this cast throws.
                    Intent intent = new Intent((MainActivity) PublishTaskFragment.this.getActivity(),
                            PublishTaskListActivity.class);
                    // The category id goes under the same extra key as in MyOnItemClick, so
                    // PublishTaskListActivity receives it the same way from either view.
                    intent.putExtra(Constants.IntentExtra.PARENTTYPE_VALUE,
                            mEntities.get(position).getCategoryId());
                    PublishTaskFragment.this.startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Cached child views of one grid cell.
     */
    static class Holder {
        ImageView imageview;
        TextView textview;
    }

    /**
     * Cached child views of one list row.
     */
    static class ViewHolder {
        ImageView img_publishlist_icon;
        TextView tx_publishlist_name;
    }

    /** listview adapter */
    class PublishTaskListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<ParentEntity> mlistData;

        public PublishTaskListAdapter(ArrayList<ParentEntity> listData) {
            this.mlistData = listData;
            inflater = LayoutInflater
                    .from(PublishTaskFragment.this.getActivity());
        }

        @Override
        public int getCount() {
            return mlistData.size();
        }

        @Override
        public Object getItem(int position) {
            return mlistData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows set no click listener; clicks come through MyOnItemClick on the list view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.publishtask_listview_item, null, false);
                viewHolder = new ViewHolder();
                viewHolder.img_publishlist_icon = (ImageView) convertView
                        .findViewById(R.id.img_publishlist_icon);
                viewHolder.tx_publishlist_name = (TextView) convertView
                        .findViewById(R.id.tx_publishlist_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            mImageLoader.displayImage(mlistData.get(position)
                    .getCategoryIcoUrl(), viewHolder.img_publishlist_icon);
            viewHolder.tx_publishlist_name.setText(mlistData.get(position)
                    .getCategoryName());
            return convertView;
        }
    }

    /** Listview点击事件 */
    class MyOnItemClick implements LinearLayoutListView.MyOnItemClickListener {
        /**
         * position indexes listViewData, which begins at the fifth category, so list position 0 is
         * category index 4 of the loaded result.
         */
        @Override
        public void onItemClick(ViewGroup parent, View view, int position,
                Object Object) {
            Intent intent = new Intent((MainActivity) PublishTaskFragment.this.getActivity(),
                    PublishTaskListActivity.class);
            intent.putExtra(Constants.IntentExtra.PARENTTYPE_VALUE,
                    listViewData.get(position).getCategoryId());
            PublishTaskFragment.this.startActivity(intent);
        }
    }
}
