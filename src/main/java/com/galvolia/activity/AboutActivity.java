/*
 * Shows the "about" screen as two row groups. The first group lists contact rows that only display
 * fixed prompt texts, and the second lists the owner, feature-introduction and version rows.
 * initData fills the groups using views found in initView, so initView must run first. Each resume
 * runs a version check and marks the version row "NEW" while MyApplication.ableUpateAPK is true.
 * Tapping the version row starts a check with both flags set, and tapping the feature row opens
 * the introduction screen.
 */
package com.galvolia.activity;

import android.content.Intent;
import android.os.Bundle;

import com.MyApplication;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.interfaces.OnRowViewClickListener;
import com.galvolia.utils.AppAutoUpdate;
import com.galvolia.views.rowview.RowViewAction;
import com.galvolia.views.rowview.RowViewEntity;
import com.galvolia.views.rowview.RowViewGroup;

import java.util.ArrayList;

/** 关于我们的页面	**/
public class AboutActivity extends BaseActivity implements OnRowViewClickListener{
	
	private RowViewGroup rowviewgroup1,rowviewgroup2;
	
	/**
	 * Entities built with a null action and null listener are display-only rows that never reach
	 * onRowViewClick.
	 */
	private ArrayList<RowViewEntity> rowviewentities1 = new ArrayList<RowViewEntity>();
	private ArrayList<RowViewEntity> rowviewentities2 = new ArrayList<RowViewEntity>();

    private AppAutoUpdate mAppAutoUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.about_activity, true, false);
	}

	@Override
	protected void initView() {
		setTitleBarText("关于我们");
		hideTitleRightButton();
		
		rowviewgroup1 = (RowViewGroup) findViewById(R.id.rowviewgroup1);
		rowviewgroup2 = (RowViewGroup) findViewById(R.id.rowviewgroup2);
	}

	@Override
	protected void initData() {
		
		rowviewentities1.add(new RowViewEntity(R.string.weixin,null,null));
		rowviewentities1.add(new RowViewEntity(R.string.email,null,null));
		rowviewentities1.add(new RowViewEntity(R.string.qq,null,null));
		
		rowviewentities2.add(new RowViewEntity(R.string.own,null,null));
		rowviewentities2.add(new RowViewEntity(R.string.gongneng,RowViewAction.gongneng,this));
		rowviewentities2.add(new RowViewEntity(R.string.version,RowViewAction.version,this));
		
		// The groups must be filled and refreshed before getRowViewWithTag is called below, since
		// the rows are built from these lists.
		rowviewgroup1.initData(rowviewentities1);
		rowviewgroup2.initData(rowviewentities2);
		rowviewgroup1.setLongLine();
		rowviewgroup2.setLongLine();
		rowviewgroup1.notityDataChange();
		rowviewgroup2.notityDataChange();
		// Tags 1 to 3 follow the order in which entities were added to each list, so reordering
		// the add calls changes which row gets which text.
		rowviewgroup1.getRowViewWithTag(1).setPromptTextForCHN("示例公众号");
		rowviewgroup1.getRowViewWithTag(2).setPromptTextForCHN("contact@mail.example");
		rowviewgroup1.getRowViewWithTag(3).setPromptTextForCHN("100000000");
		rowviewgroup2.getRowViewWithTag(1).setPromptTextForCHN("示例网络科技公司");



        // This is created in initData but used in onResume and onRowViewClick, so those rely on
        // initData having already run.
        mAppAutoUpdate = new AppAutoUpdate(this);
	}

    @Override
    protected void onResume() {
        super.onResume();
        mAppAutoUpdate.checkVersion(false,false);

        // Setting an empty string clears a marker left by an earlier resume once the flag turns
        // false.
        if (MyApplication.ableUpateAPK) {
            rowviewgroup2.getRowViewWithTag(3).setPromptTextForNew("NEW");
        }else {
            rowviewgroup2.getRowViewWithTag(3).setPromptTextForNew("");
        }

    }

    @Override
	public void onRowViewClick(RowViewAction action) {
		// Only the feature and version rows have actions; the other rows pass no listener, so the
		// default branch is never reached from them.
		switch (action) {
		case gongneng:
			startActivity(new Intent(this, FunctionIntroductionActivity.class));
			break;
		case version:
            // Unlike the check on resume, a tap passes true for both flags.
            mAppAutoUpdate.checkVersion(true,true);
			break;

		default:
			break;
		}
		
	}

}
