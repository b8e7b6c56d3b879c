package com.galvolia.views.pulltorefresh;

import android.view.View;

/**
 *下拉刷新列表的在空时显示的View的操作
 *   
 */
public interface EmptyViewMethodAccessor {

    /**
     * 通过调用AdapterView.setEmptyView()来实现
     *
     * @param emptyView - Empty View to be used
     */
    public void setEmptyViewInternal(View emptyView);


    /**
     * Public counterpart of setEmptyViewInternal, so implementers can route the public call
     * through their own handling.
     */
    public void setEmptyView(View emptyView);

}
