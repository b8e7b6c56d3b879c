/*
 * Stacks a vertical list of input rows built from MyEditTextEntity settings. Callers pass the list
 * with initData, then call notifyDataChanged, which removes and rebuilds every child, so repeated
 * calls do not duplicate rows.
 */
package com.galvolia.views.myedittextview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvolia.utils.Common;

import java.util.ArrayList;

public class MyEditTextGroup extends LinearLayout {
	private Context context;
	/**
	 * Stored by reference, so edits to the list appear only at the next notifyDataChanged.
	 */
	private ArrayList<MyEditTextEntity> myEditTextEntities;

	public MyEditTextGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public MyEditTextGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public MyEditTextGroup(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	private void initView(){
		setOrientation(VERTICAL);
	}
	
	public void initData(ArrayList<MyEditTextEntity> myEditTextEntities){
		this.myEditTextEntities = myEditTextEntities;
	}
	
	public void notifyDataChanged(){
		removeAllViews();
		if(myEditTextEntities!=null&&myEditTextEntities.size()>0){
			setVisibility(View.VISIBLE);
			for(int i=0;i<myEditTextEntities.size();i++){
				// A positive title id adds a label with 8 dip above and 3 dip below. Otherwise
				// each row after the first gets a 10 dip transparent spacer, so an untitled first
				// row sits flush at the top.
				if(myEditTextEntities.get(i).title>0){
					TextView textView = new TextView(context);
					textView.setText(myEditTextEntities.get(i).title);
					LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.topMargin = Common.dip2px(context, 8);
					params.bottomMargin = Common.dip2px(context, 3);
					addView(textView, params);
				}else{
					if(i>0){
						ImageView imageView = new ImageView(context);
						imageView.setBackgroundColor(Color.TRANSPARENT);
						LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Common.dip2px(context, 10));
						addView(imageView, params);
					}
				}
				MyEditTextView myEdittext = new MyEditTextView(context);
				myEdittext.initData(myEditTextEntities.get(i));
				myEdittext.notifyDataChange();
				// Tags each row with its 1-based list position as an Integer, so the third entry
				// gets tag 3; labels and spacers carry no tag.
				myEdittext.setTag(i+1);
				addView(myEdittext);
			}
		}else{
			// An empty or null list hides the whole group; a later non-empty call shows it again.
			setVisibility(View.GONE);
		}
			
	}

}
