/*
 * Builds a vertical list of LoadView rows from a list of entities. After initData,
 * notityDataChanged clears all children, then adds for each entity a row tagged with its index
 * plus 1, followed by a transparent spacer. getLoadViewWithTag finds a row again by that tag.
 */
package com.galvolia.views.downloadORuploadview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galvolia.R;

import java.util.ArrayList;

/**
 * 显示下载或者上传控件组
 *
 */
public class LoadViewGroup extends LinearLayout{

	private ArrayList<LoadViewEntity> mLoadViewEntities;
	private Context context;
	
	public LoadViewGroup(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView();
	}
	
	public LoadViewGroup(final Context context) {
		super(context);
		this.context=context;
		
		initView();
	}
	
	private void initView(){
		setOrientation(VERTICAL);
	}
	
	public void initData(ArrayList<LoadViewEntity> mLoadViewEntities){
		this.mLoadViewEntities=mLoadViewEntities;
	}
	
	public void notityDataChanged(){
		
		removeAllViews();
		// initData must run first, because the list is read with no null check.
		for(int i=0;i<mLoadViewEntities.size();i++){
			LoadView lv = new LoadView(context);
			lv.initData(mLoadViewEntities.get(i));
			lv.notityDataChanged();
			// The tags start at 1, so the first row is 1 and the third is 3. The int is boxed to
			// an Integer, which matches the boxed tag that getLoadViewWithTag looks up.
			lv.setTag(i+1);
			
			View view = new View(context);
			// The height is 20 pixels, because LayoutParams sizes are in pixels.
			LayoutParams params = new  android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 20);  
			view.setLayoutParams(params);
			view.setBackgroundResource(R.color.transparent);
			
			addView(lv);
			addView(view);//分割线哦
		}
	}
	
	public LoadView getLoadViewWithTag(int tag){
		// The spacers have no tag, so only rows can match. With no match the result is null.
		return (LoadView) findViewWithTag(tag);
	}
}
