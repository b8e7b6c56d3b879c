package com.galvolia.views.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 下拉刷新列表显示的布局的接口
 *   
 */
public interface ILoadingLayout {

	/**
	 * 设置loading动画
	 *
	 * @param drawable - Drawable to display
	 */
	public void setLoadingDrawable(Drawable drawable);

	/**
	 * 设置下拉刷新过程中标签文本
	 *
	 * @param pullLabel - CharSequence to display
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * 设置加载的过程中显示的文本
	 *
	 * @param refreshingLabel - CharSequence to display
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * 设置松开按钮刷新
	 *
	 * @param releaseLabel - CharSequence to display
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

    /**
     * 最近的更新的时间文本显示更新
     *
     * @param label - CharSequence to display an appropriate label
     */
    public void setLastUpdatedLabel(CharSequence label);
    
    /**
     * 设置文本字体
     * @param tf
     */
	public void setTextTypeface(Typeface tf);

}
