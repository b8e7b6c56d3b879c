package com.galvolia.views.downloadORuploadview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 显示下载或者上传控件组
 *
 */
public class UpLoadViewGroup extends LinearLayout{

	private ArrayList<UpLoadViewEntity> mUpLoadViewEntities;
	private Context context;
	private ArrayList<String> nameList=new ArrayList<String>();
	private int tagId=0;
	
	public UpLoadViewGroup(Context context) {
		super(context);
		this.context=context;
		initView();
		
	}

	public UpLoadViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView();
	}
	
	private void initView(){
		setOrientation(VERTICAL);
	}
	
	public void initData(ArrayList<UpLoadViewEntity> entities){
		this.mUpLoadViewEntities=entities;
	}
	
	public void notityDataChanged(){
		// Unlike LoadViewGroup this appends without clearing, and tags use tagId++ while
		// addUpLoadView uses ++tagId.
		for(int i=0;i<mUpLoadViewEntities.size();i++){
			UpLoadView ul=new UpLoadView(context);
			ul.initData(mUpLoadViewEntities.get(i));
			ul.notityDataChanged();
			// Post-increment gives the first view tag 0, so a later addUpLoadView picks up from
			// the next number.
			ul.setTag(tagId++);
			addView(ul);
		}
	}
	
	public void addUpLoadView(UpLoadViewEntity entity){
		int same=findSameNameNumber(entity);
		if(same>0){
			// Suffixing with the match count makes a third "a.txt" show as "a.txt（2）".
			entity.name+=("（"+same+"）");
		}
		
		UpLoadView upLoadView= new UpLoadView(context);
		upLoadView.initData(entity);
		upLoadView.notityDataChanged();
		upLoadView.setTag(++tagId);
		addView(upLoadView);
		
		// The suffixed name is recorded, so later lookups count it too.
		nameList.add(entity.name);
	}
	/**
	 * 查找有跟传入参数相同名字的控件数量
	 */
	private int findSameNameNumber(UpLoadViewEntity entity){
		int size = 0;
		for(int i=0;i<nameList.size();i++){
			// Matching is by substring, so "a.txt（1）" also counts as containing "a.txt".
			if(nameList.get(i).contains(entity.name)){
				size++;
			}
		}
		return size;
	}
	
	public void removeUpLoadViewForTagId(int tag){
		removeView(getUpLoadViewWithTag(tag));
	}
	
	public int getLastViewTagId(){
		// Holds the next-to-last or last tag depending on which add path ran last.
		return tagId;
	}
	
	public UpLoadView getUpLoadViewWithTag(int tag){
		return (UpLoadView) findViewWithTag(tag);
	}
}
