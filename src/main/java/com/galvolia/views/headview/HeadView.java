/*
 * Builds a profile header row from the inflated headview layout: an avatar, a name with optional
 * honor and type icons, an optional phone line and a right arrow. Callers fill it through either
 * notifyDataChange overload, which loads images with the shared ImageLoader, and may resize the
 * avatar to 56 or 45 dip. One onClick serves two click paths. A click on the whole view reports
 * the stored RowViewAction to the row listener, and a click on the avatar calls the head listener.
 * Each path fires only after its setter has made this view the click handler.
 */
package com.galvolia.views.headview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvolia.R;
import com.galvolia.interfaces.OnHeadClickListener;
import com.galvolia.interfaces.OnRowViewClickListener;
import com.galvolia.utils.Common;
import com.galvolia.utils.StringUtils;
import com.galvolia.views.CircleImageView;
import com.galvolia.views.rowview.RowViewAction;

/**
 * Acts as the click handler for both itself and the avatar, so onClick tells them apart by the
 * clicked view.
 */
public class HeadView extends LinearLayout implements android.view.View.OnClickListener {
	private Context context;
	private CircleImageView headview_head;//用户头像
	private LinearLayout headview_vertical_ll,headview_horizontal_ll;//竖直、水平的布局
	private TextView headview_name,headview_phone;//用户真实姓名，手机号码
	private ImageView img_usercenter_level,headview_right;//用户的荣誉等级,向右图标
	private ImageView img_usercenter_type;//用户的类型
	private TextView headview_singletext;//只有单个TextView
	/**
	 * Singleton loader, fetched in initView and fetched again by either notifyDataChange overload
	 * if still null.
	 */
	private ImageLoader mImageLoader;
	/**
	 * Passed back unchanged to the row listener on each row click, so it is null if the setter was
	 * given null.
	 */
	private RowViewAction action;
	private OnRowViewClickListener mOnRowViewClickListener;
	private OnHeadClickListener mOnHeadClickListener;

	public HeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public HeadView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	/**
	 * Inflates R.layout.headview with this view as parent, so the children looked up below live
	 * inside this LinearLayout; every later method uses these fields.
	 */
	private void initView() {
		mImageLoader = ImageLoader.getInstance();
        LayoutInflater.from(context).inflate(R.layout.headview, this);
        headview_head = (CircleImageView) findViewById(R.id.headview_head);
        headview_vertical_ll = (LinearLayout)findViewById(R.id.headview_vertical_ll);
        headview_horizontal_ll = (LinearLayout)findViewById(R.id.headview_horizontal_ll);
        headview_name = (TextView)findViewById(R.id.headview_name);
        img_usercenter_level = (ImageView)findViewById(R.id.img_usercenter_level);
        img_usercenter_type = (ImageView)findViewById(R.id.img_usercenter_type);
        headview_right = (ImageView)findViewById(R.id.headview_right);
        headview_phone = (TextView)findViewById(R.id.headview_phone);
        headview_singletext = (TextView)findViewById(R.id.headview_singletext);
	}
	
	
	/**
	 * 默认的头像加载方式
	 */
	public void notifyDataChange(String logoUrl,String sName,String honor,int sex){
		if(mImageLoader==null){
			mImageLoader = ImageLoader.getInstance();
		}
		// An empty logo URL leaves the avatar already shown in place rather than clearing it.
		if(!StringUtils.isEmpty(logoUrl)){
			mImageLoader.displayImage(logoUrl, headview_head);
		}
		// The honor value is used as an image URL; an empty one hides the level icon with GONE, so
		// it takes no space.
		if(!StringUtils.isEmpty(honor)){
			img_usercenter_level.setVisibility(View.VISIBLE);
			mImageLoader.displayImage(honor, img_usercenter_level);
		}else{
			img_usercenter_level.setVisibility(View.GONE);
		}
		// Only sex 0 hides the type icon; any other value, negatives included, shows it, and its
		// image is never changed here.
		if(sex==0){
			img_usercenter_type.setVisibility(View.GONE);
		}else{
			img_usercenter_type.setVisibility(View.VISIBLE);
		}
		headview_name.setText(sName);
	}
	
	/**
	 * 使用自定义显示选项加载头像
	 */
	public void notifyDataChange(String logoUrl,String sName,String honor,int sex,DisplayImageOptions options){
		if(mImageLoader==null){
			mImageLoader = ImageLoader.getInstance();
		}
		// Same steps as the default overload, except the caller's display options apply to both
		// the avatar and the honor icon.
		if(!StringUtils.isEmpty(logoUrl)){
			mImageLoader.displayImage(logoUrl, headview_head, options);
		}
		if(!StringUtils.isEmpty(honor)){
			img_usercenter_level.setVisibility(View.VISIBLE);
			mImageLoader.displayImage(honor, img_usercenter_level,options);
		}else{
			img_usercenter_level.setVisibility(View.GONE);
		}
		if(sex==0){
			img_usercenter_type.setVisibility(View.GONE);
			
		}else{
			img_usercenter_type.setVisibility(View.VISIBLE);
		}
		headview_name.setText(sName);
	}
	
	
	
	
	/**
	 * 设置手机号码
	 */
	public void setPhone(String phoneNumber){
		// Any call shows the phone line, even for an empty number, and nothing in this class hides
		// it again.
		headview_phone.setText(phoneNumber);
		headview_phone.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 只有单个TextView的情况
	 */
	public void setSingle(){
		// Only reveals the single text line; its text and the other lines stay as they are.
		headview_singletext.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置头像的宽度为56dip*56dip
	 */
	public void setHeadViewForBig(){
		// Replaces the avatar's layout params with a new object, so any margins set on it in the
		// layout file are lost.
		LinearLayout.LayoutParams cile_params = new LinearLayout.LayoutParams(Common.dip2px(context, 56), Common.dip2px(context, 56));
		cile_params.gravity = Gravity.CENTER_VERTICAL;
		headview_head.setLayoutParams(cile_params);

		
	}
	
	/**
	 * 设置头像的宽度为45dip*45dip
	 */
	public void setHeadViewForSmall(){
		// Same replacement as setHeadViewForBig, with a 45 dip square.
		LinearLayout.LayoutParams cile_params = new LinearLayout.LayoutParams(Common.dip2px(context, 45), Common.dip2px(context, 45));
		cile_params.gravity = Gravity.CENTER_VERTICAL;
		headview_head.setLayoutParams(cile_params);
		
	}
	
	/**
	 * Registers this view as the avatar's click handler, and onClick forwards to the stored
	 * listener. With a null listener the avatar is still clickable, but its clicks do nothing.
	 */
	public void setHeadOnClickListener(OnHeadClickListener mOnHeadClickListener){
		this.mOnHeadClickListener = mOnHeadClickListener;
		headview_head.setOnClickListener(this);
	}
	

	/**
	 * Overloads View.setOnClickListener; the one-argument call inside resolves to the framework
	 * method.
	 */
	public void setOnClickListener(RowViewAction action, OnRowViewClickListener mOnRowViewClickListener) {
		this.action = action;
		this.mOnRowViewClickListener = mOnRowViewClickListener;
		
		// A null listener only hides the arrow with INVISIBLE, keeping its space. A handler set by
		// an earlier call stays, so row clicks still reach onClick and stop at the null check.
		if(mOnRowViewClickListener!=null){
			setOnClickListener(this);
			headview_right.setVisibility(View.VISIBLE);
		}else{
			headview_right.setVisibility(View.INVISIBLE);
		}
	}
	


	@Override
	public void onClick(View v) {
		// Any source other than this view counts as the avatar, since only the avatar and this
		// view get this handler.
		if(v == this){
			if(mOnRowViewClickListener!=null)
				mOnRowViewClickListener.onRowViewClick(action);
		}else{
			if(mOnHeadClickListener!=null)
				mOnHeadClickListener.onHeadClick();
		}
	}

}
