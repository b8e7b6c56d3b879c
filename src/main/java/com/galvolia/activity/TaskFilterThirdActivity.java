/*
 * Lists the child categories of the category picked on TaskFilterSecondeActivity and returns the
 * user's choice as an activity result. initData reads the parent name and id extras, uses the name
 * as the title and requests categories whose ParentId is that id, filling listData for the inner
 * adapter. Tapping a child returns its name and id, while the "all" text returns the parent's own
 * name and id so the caller can filter by the whole parent category. Both paths finish the
 * activity, letting the previous screen relay the result onward.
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

public class TaskFilterThirdActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView listview;
    private TaskFilterThirdAdapter adapter;
    private TextView tx_all;
    private ArrayList<ParentEntity> listData = new ArrayList<ParentEntity>();
    /**
     * Parent category id taken from the launching Intent; read once in initData and reused by
     * every retry.
     */
    private String typeID;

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
        hideTitleRightButton();
        listview = (ListView) findViewById(R.id.listview);
        tx_all = (TextView) findViewById(R.id.tx_all);
        adapter = new TaskFilterThirdAdapter(this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        tx_all.setOnClickListener(this);
        image_error.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The title is set here rather than in initView because it comes from the same extras that
        // supply typeID.
        setTitleBarText(getIntent().getStringExtra(Constants.IntentExtra.PARENTTYPE_NAME_VALUE));
        typeID = getIntent().getStringExtra(Constants.IntentExtra.PARENTTYPE_VALUE);
        doGetAllChildData();
    }

    private void doGetAllChildData() {
        requestMap.clear();
        // Unlike the first level, which sends 0, this sends the parent id so the server returns
        // only that category's children.
        requestMap.put("ParentId", typeID);
        Request request = new Request("AppCategory", Request.RequestMethod.GET, requestMap);
        request.setCallBack(new JsonCallBack<TaskParentEntity>() {
            @Override
            public void onFailure(AppException result) {
                setLoadingFailure();
            }

            @Override
            public void onSuccess(TaskParentEntity result) {
                // Result 1 is success; otherwise the server message is shown on the failure page
                // and listData keeps its previous contents.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, TaskFilterSecondeActivity.class);
        intent.putExtra(Constants.IntentExtra.PARENTTYPE_NAME_VALUE, listData.get(position).getCategoryName());
        intent.putExtra(Constants.IntentExtra.PARENTTYPE_VALUE, listData.get(position).getCategoryId());
        // The Intent serves only as a carrier of extras for setResult; the previous screen
        // receives it in onActivityResult under request code 11 and passes it on.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_error:
                // Retry path after a failed load: shows the loading page and repeats the same
                // child request.
                showLoadingPage();
                doGetAllChildData();
                break;
            case R.id.tx_all:
                Intent intent = new Intent(this, TaskFilterSecondeActivity.class);
                // Echoes the extras this activity was started with, so choosing "all" here selects
                // the parent category itself.
                intent.putExtra(Constants.IntentExtra.PARENTTYPE_NAME_VALUE, getIntent().getStringExtra(Constants.IntentExtra.PARENTTYPE_NAME_VALUE));
                intent.putExtra(Constants.IntentExtra.PARENTTYPE_VALUE, getIntent().getStringExtra(Constants.IntentExtra.PARENTTYPE_VALUE));
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    class TaskFilterThirdAdapter extends BaseAdapter {
        private Context context;

        public TaskFilterThirdAdapter(Context context) {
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
                // Rows are inflated once and recycled via the ViewHolder kept in the view's tag.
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
