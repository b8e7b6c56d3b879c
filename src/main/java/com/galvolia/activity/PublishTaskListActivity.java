/*
 * Fetches the child categories of the parent category named by the launching intent from the
 * "AppCategory" endpoint and lists their names. Tapping a row sends a logged-out user to login; a
 * logged-in user leaves this screen for PublishTaskInfoActivity with that category's id and task
 * type. listData is the shared state: the request callback replaces its contents, the adapter
 * reads counts and names from it, and the click handler indexes it by position. initData must set
 * typeID before the first request, and the retry handler reuses that same value.
 */
package com.galvolia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.AppException;
import com.MyApplication;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.ParentEntity;
import com.galvolia.entity.TaskParentEntity;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Constants;

import java.util.ArrayList;

/**
 * 二级发任务页面
 */
public class PublishTaskListActivity extends BaseActivity implements android.widget.AdapterView.OnItemClickListener {
    private ListView list_secondpublishtask;
    /**
     * Row positions in the list view map one-to-one to indexes here, which is why onItemClick can
     * index this list with the clicked position.
     */
    private ArrayList<ParentEntity> listData = new ArrayList<>();
    private PublishTaskListAdapter adapter;
    /**
     * Parent category id from the intent; kept so a retry after a failed load sends the same
     * ParentId.
     */
    private String typeID;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override protected void setContentView() {
        setContentView(R.layout.publishtasklist_activity, true, true);
    }

    @Override protected void initView() {
        setTitleBarText("发任务");
        hideTitleRightButton();
        list_secondpublishtask = (ListView) findViewById(R.id.list_secondpublishtask);
        adapter = new PublishTaskListAdapter(this);
        list_secondpublishtask.setAdapter(adapter);
        list_secondpublishtask.setOnItemClickListener(this);
        // Retry path: reuses the typeID read in initData rather than reading the intent again.
        image_error.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View arg0) {
                showLoadingPage();
                doGetAllChildData();
            }
        });
    }

    @Override protected void initData() {
        // If the extra is missing this is null and is sent as ParentId unchanged.
        typeID = getIntent().getStringExtra(Constants.IntentExtra.PARENTTYPE_VALUE);
        doGetAllChildData();
    }

    @Override public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
        if (!MyApplication.isLogin) {
            // 未登录，跳转到登录页面
            startLoginActivity();
        } else {
            // 已登录，跳转到发任务页面
            finish();
            // finish() is called before the new activity starts, so pressing back in
            // PublishTaskInfoActivity does not return to this list.
            Intent intent = new Intent(this, PublishTaskInfoActivity.class);
            intent.putExtra(Constants.IntentExtra.CHILDTYPE_VALUE, listData.get(pos).getCategoryId());
            intent.putExtra(Constants.IntentExtra.TASKTYPE_VALUE, listData.get(pos).getTaskType());
            startActivity(intent);
        }
    }

    /**
     * 获取所有二级目录分类
     * @Title: doGetAllChildData
     * @return: void
     */
    private void doGetAllChildData() {
        // requestMap is shared, so it is cleared first to keep keys from an earlier request out of
        // this one.
        requestMap.clear();
        requestMap.put("ParentId", typeID);
        Request request = new Request("AppCategory", Request.RequestMethod.GET, requestMap);
        request.setCallBack(new JsonCallBack<TaskParentEntity>() {
            @Override public void onFailure(AppException ex) {
                setLoadingFailure();
            }

            @Override public void onSuccess(TaskParentEntity result) {
                // Only a result code of 1 counts as success; any other code shows the server's
                // message instead of the list.
                if (result.getResult() == 1) {
                    hideLoadingPage();
                    // Clearing before addAll replaces the rows, so a retry does not append
                    // duplicates.
                    listData.clear();
                    listData.addAll(result.getCategoryList());
                    adapter.notifyDataSetChanged();
                } else {
                    setLoadingFailure(result.getMessage());
                }
            }
        }.setReturnClass(TaskParentEntity.class));
        request.executeForNoDilaog(this);
    }

    class PublishTaskListAdapter extends BaseAdapter {
        private Context context;

        public PublishTaskListAdapter(Context context) {
            this.context = context;
        }

        @Override public int getCount() {
            return listData.size();
        }

        /**
         * The click handler reads listData directly, so nothing here depends on getItem or
         * getItemId.
         */
        @Override public Object getItem(int pos) {
            return null;
        }

        @Override public long getItemId(int arg0) {
            return 0;
        }

        @Override public View getView(int pso, View v, ViewGroup arg2) {
            ViewHolder viewHolder;
            // Recycled rows carry their ViewHolder as a tag, so findViewById runs only when a row
            // is first inflated.
            if (v == null) {
                viewHolder = new ViewHolder();
                v = LayoutInflater.from(context).inflate(R.layout.publishtasklist_item, null, false);
                viewHolder.tx_publishtasklist_name = (TextView) v.findViewById(R.id.tx_publishtasklist_name);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }
            viewHolder.tx_publishtasklist_name.setText(listData.get(pso).getCategoryName());
            return v;
        }
    }

    static class ViewHolder {
        TextView tx_publishtasklist_name;
    }
}
