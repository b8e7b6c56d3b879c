/*
 * Gives fragment-hosting screens the same three-step start as BaseActivity, but without the title
 * bar, loading page or other helpers.
 */
package com.galvolia.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** A FragmentActivity whose onCreate runs setContentView() → initView() → initData(). */
public abstract class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		initView();
		initData();
	}

	protected abstract void setContentView();

	protected abstract void initView();

	protected abstract void initData();
}
