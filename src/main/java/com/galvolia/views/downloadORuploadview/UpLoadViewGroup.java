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
		// Like LoadViewGroup this rebuilds from scratch; tags go on from tagId as in addUpLoadView.
		removeAllViews();
		for(int i=0;i<mUpLoadViewEntities.size();i++){
			UpLoadView ul=new UpLoadView(context);
			ul.initData(mUpLoadViewEntities.get(i));
			ul.notityDataChanged();
			// Pre-increment, as in addUpLoadView, so no two views share a tag and the first is 1.
			ul.setTag(++tagId);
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
			// The same name, or it with a count suffix: "a.txt（1）" counts for "a.txt", "ba.txt" does not.
			if(nameList.get(i).equals(entity.name)||nameList.get(i).startsWith(entity.name+"（")){
				size++;
			}
		}
		return size;
	}
	
	public void removeUpLoadViewForTagId(int tag){
		removeView(getUpLoadViewWithTag(tag));
	}
	
	public int getLastViewTagId(){
		// The tag of the view added last, whichever add path ran.
		return tagId;
	}
	
	public UpLoadView getUpLoadViewWithTag(int tag){
		return (UpLoadView) findViewWithTag(tag);
	}
}
