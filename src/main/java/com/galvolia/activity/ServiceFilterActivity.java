/*
 * Lets the user edit a service filter that arrives as a serialized intent extra and hands the
 * edited filter back to the caller. initData reads the entity and seeds two rows from it. The
 * category row opens a second activity and takes its answer in onActivityResult. The money row
 * opens a spinner dialog and takes its answer in selectDialogClick. Both handlers change the same
 * entity, and the title bar's right button returns it with RESULT_OK.
 */
package com.galvolia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.ServiceFilterEntity;
import com.galvolia.entity.SpinnerEntity;
import com.galvolia.fragment.ServiceFragment;
import com.galvolia.interfaces.OnRowViewClickListener;
import com.galvolia.utils.Constants;
import com.galvolia.views.SpinnerActionStatus;
import com.galvolia.views.SpinnerDialog;
import com.galvolia.views.rowview.RowViewAction;
import com.galvolia.views.rowview.RowViewEntity;
import com.galvolia.views.rowview.RowViewGroup;

import java.util.ArrayList;

public class ServiceFilterActivity extends BaseActivity implements
			View.OnClickListener,OnRowViewClickListener,SpinnerDialog.OnSpinnerDialogListener{
		
	/**
	 * Set from the launching intent in initData. Every later handler changes this one object, and
	 * onClick sends it back.
	 */
	private ServiceFilterEntity mServiceFilterEntity;
	private RowViewGroup rowviewgroup;
	private ArrayList<RowViewEntity> mRowViewEntities = new ArrayList<RowViewEntity>();
	private SpinnerDialog dialog1 = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slides in from the bottom while the previous screen stays still. finish plays the
		// reverse.
		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.dontmove);
	}

	@Override
	protected void setContentView() {
		super.setContentView(R.layout.taskfilter_activity, true, false);
	}

	@Override
	protected void initView() {
		setTitleBarText("筛选");
		rowviewgroup = (RowViewGroup) findViewById(R.id.rowviewgroup);
		setRightButtonText("确定");
		title_rightButton.setBackgroundResource(R.color.transparent);
		// The title bar's confirm button routes to onClick, which ends the activity with the
		// result.
		title_rightButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		mRowViewEntities.add(new RowViewEntity(R.string.service_mode, RowViewAction.taskclassify, this));
		mRowViewEntities.add(new RowViewEntity(R.string.service_money, RowViewAction.rewardmoney, this));

		this.rowviewgroup.initData(mRowViewEntities);
		this.rowviewgroup.notityDataChange();

		// Read with the same key onClick uses to send the entity back.
		mServiceFilterEntity = (ServiceFilterEntity) getIntent().getSerializableExtra(Constants.IntentExtra.TASKFILTER_ENTITY_VALUE);
		
		// The code treats tag 1 as the category row and tag 2 as the money row, the order in which
		// they were added above.
		this.rowviewgroup.getRowViewWithTag(1).setPromptTextForCHN(mServiceFilterEntity.getCategoryString());
		this.rowviewgroup.getRowViewWithTag(2).setPromptTextForCHN(mServiceFilterEntity.getMoneyString());
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, ServiceFragment.class);
		intent.putExtra(Constants.IntentExtra.TASKFILTER_ENTITY_VALUE, mServiceFilterEntity);
		// Set before finish so the caller receives the updated entity.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	@Override
	public void onRowViewClick(RowViewAction action) {
		switch (action) {
		case taskclassify:
			Intent intent = new Intent(this, TaskFilterSecondeActivity.class);
			intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, getResources().getString(R.string.service_mode));
			// Request code 11 is the one onActivityResult checks for.
			startActivityForResult(intent, 11);
			break;
		case rewardmoney:
			doShowDialog(dialog1, R.array.array_rewardmoney_classify, R.string.service_money, SpinnerActionStatus.rewardmoney);
			break;
		default:
			break;
		}
	}
	/**
	 * Builds, wires and shows a new dialog when the one passed in is null. Otherwise it just shows
	 * the given dialog again.
	 */
	private void doShowDialog(SpinnerDialog dialog,int dataid,int titleid,SpinnerActionStatus action) {
		if (dialog == null) {
			SpinnerDialog dialog1 = new SpinnerDialog(this);
			dialog1.setOnSpinnerDialogListener(this,action);
			dialog1.setAdapterData( getSelectData(dataid), titleid);
			dialog1.show();
		} else {
			dialog.show();
		}
	}
	/**
	 * Wraps each string of the array resource in a SpinnerEntity that holds only a label. An empty
	 * array gives an empty list.
	 */
	private ArrayList<SpinnerEntity> getSelectData(int dataid) {
		ArrayList<SpinnerEntity> list = new ArrayList<SpinnerEntity>();
		String[] data = getResources().getStringArray(dataid);
		for (int i = 0; i < data.length; i++) {
			SpinnerEntity entity = new SpinnerEntity();
			entity.setLabel(data[i]);
			list.add(entity);
		}
		return list;
	}
	@Override
	public void selectDialogClick(int position, SpinnerEntity entity,SpinnerActionStatus action) {
		switch (action) {
		case rewardmoney:
			this.rowviewgroup.getRowViewWithTag(2).setPromptTextForCHN(entity.getLabel());
			
			mServiceFilterEntity.setMoneyString(entity.getLabel());
			// Stores the chosen index, not the label text. Picking the third entry stores 2.
			mServiceFilterEntity.setMoney(position);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled or empty result leaves both the row and the entity unchanged.
		if (requestCode == 11 && resultCode == Activity.RESULT_OK && data != null) {
			this.rowviewgroup.getRowViewWithTag(1).setPromptTextForCHN(data.getStringExtra(Constants.IntentExtra.PARENTTYPE_NAME_VALUE));
			
			// The id arrives as a string and is parsed. A non-numeric value throws
			// NumberFormatException.
			mServiceFilterEntity.setCategoryid(Integer.parseInt(data.getStringExtra(Constants.IntentExtra.PARENTTYPE_VALUE)));
			mServiceFilterEntity.setCategoryString(data.getStringExtra(Constants.IntentExtra.PARENTTYPE_NAME_VALUE));
		}
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.dontmove, R.anim.slide_out_to_bottom);
	}
}
