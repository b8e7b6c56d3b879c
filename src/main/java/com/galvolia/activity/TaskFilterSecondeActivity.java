/*
 * Shows the top-level task categories as a list and returns the chosen filter to the caller as a
 * result Intent carrying a category name and id. initData fetches the categories with ParentId 0
 * into listData, which the inner adapter reads directly. Tapping a row opens
 * TaskFilterThirdActivity for that category with request code 11, and a successful result from it
 * is forwarded unchanged to this activity's caller. The "all" text returns id "0" straight away,
 * and the error image retries the fetch.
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
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.ParentEntity;
import com.galvolia.entity.TaskParentEntity;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Constants;

import java.util.ArrayList;

public class TaskFilterSecondeActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView listview;
    private TaskFilterSecondeAdapter adapter;
    private TextView tx_all;
    /**
     * Backing list read directly by the adapter; it is replaced wholesale on each successful
     * fetch, so positions in onItemClick match the rendered rows.
     */
    private ArrayList<ParentEntity> listData = new ArrayList<ParentEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.taskfilter_second_activity, true, true);
    }

    @Override
    protected void initView() {
        // The title comes from the caller's ACTIVITY_TYPE extra.
        setTitleBarText(getIntent().getStringExtra(Constants.IntentExtra.ACTIVITY_TYPE));
        hideTitleRightButton();
        listview = (ListView) findViewById(R.id.listview);
        tx_all = (TextView) findViewById(R.id.tx_all);
        adapter = new TaskFilterSecondeAdapter(this);
        listview.setAdapter(adapter);
        tx_all.setOnClickListener(this);
        image_error.setOnClickListener(this);
        listview.setOnItemClickListener(this);
        // Shown on this screen so the user can pick every category at once without opening a
        // second level.
        tx_all.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        doGetAllParent();
    }

    private void doGetAllParent() {
        // requestMap is reused across requests, so it is cleared first to keep parameters from an
        // earlier call out of this one.
        requestMap.clear();
        // ParentId 0 asks for the root level of the category tree; the third screen sends a
        // category id instead to get that category's children.
        requestMap.put("ParentId", 0);
        Request request = new Request("AppCategory", Request.RequestMethod.GET, requestMap);
        request.setCallBack(new JsonCallBack<TaskParentEntity>() {
            @Override
            public void onFailure(AppException result) {
                setLoadingFailure();
            }

            @Override
            public void onSuccess(TaskParentEntity result) {
                // A result of 1 marks success; any other value shows the server message on the
                // failure page and leaves the list untouched.
                if (result.getResult() == 1) {
                    listData.clear();
                    listData.addAll(result.getCategoryList());
                    adapter.notifyDataSetChanged();
                    hideLoadingPage();
                } else {
                    setLoadingFailure(result.getMessage());
                }
            }
        }.setReturnClass(TaskParentEntity.class));
        request.executeForNoDilaog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11 is the code used in onItemClick; only an OK result with data is relayed, so backing
        // out of the child screen leaves this one open.
        if (requestCode == 11) {
            if (resultCode == RESULT_OK && null != data) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, TaskFilterThirdActivity.class);
        // The tapped category's id and name become the child screen's parent, which it uses for
        // its title and its request.
        intent.putExtra(Constants.IntentExtra.PARENTTYPE_VALUE, listData.get(position).getCategoryId());
        intent.putExtra(Constants.IntentExtra.PARENTTYPE_NAME_VALUE, listData.get(position).getCategoryName());
        startActivityForResult(intent, 11);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_error:
                // Retry path: the loading page is shown again before the same request reruns.
                showLoadingPage();
                doGetAllParent();
                break;
            case R.id.tx_all:
                // The caller reads only the extras from this result; id "0" matches the root
                // ParentId and stands for no category restriction.
                Intent intent = new Intent(this, RobTaskSelectActivity.class);
                intent.putExtra(Constants.IntentExtra.PARENTTYPE_NAME_VALUE, "全部");
                intent.putExtra(Constants.IntentExtra.PARENTTYPE_VALUE, "0");
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    class TaskFilterSecondeAdapter extends BaseAdapter {
        private Context context;

        public TaskFilterSecondeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public ParentEntity getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Rows are inflated once and reused through the ViewHolder stored in the tag, so
                // findViewById runs only for newly inflated rows.
                convertView = LayoutInflater.from(context).inflate(R.layout.publishtasklist_item, null, false);
                viewHolder.filterText = (TextView) convertView.findViewById(R.id.tx_publishtasklist_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.filterText.setText(listData.get(position).getCategoryName());
            return convertView;
        }
    }

    static class ViewHolder {
        TextView filterText;
    }

}
