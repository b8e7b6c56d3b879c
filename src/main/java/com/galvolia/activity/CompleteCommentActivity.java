/*
 * Shows a finished-review screen whose one action opens the full comment list.
 */
package com.galvolia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;

public class CompleteCommentActivity extends BaseActivity implements android.view.View.OnClickListener{
	
	private TextView tx_completecomment_check ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.completecomment_activity,true,false);
	}

	@Override
	protected void initView() {
		setTitleBarText("评价");
		hideTitleRightButton();
		tx_completecomment_check = (TextView)findViewById(R.id.tx_completecomment_check);
		tx_completecomment_check.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tx_completecomment_check:
			// Opens AllCommentActivity with no extras, unlike CommentActivity's dialog, which
			// passes comment type, object type and user id.
			Intent intent = new Intent(CompleteCommentActivity.this,AllCommentActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
