/*
 * Holds the data for one UpLoadView: the file path and display name, whether the upload is
 * complete, and the delete-click listener.
 */
package com.galvolia.views.downloadORuploadview;

import com.galvolia.interfaces.OnUpLoadViewClickListener;

public class UpLoadViewEntity {
	public String path,name;
	public boolean upLoadCompelet;
	public OnUpLoadViewClickListener mOnUpLoadViewClickListener;
	
	public UpLoadViewEntity(String path,String name,boolean compelet,OnUpLoadViewClickListener listener){
		this.mOnUpLoadViewClickListener=listener;
		this.path=path;
		this.name=name;
		this.upLoadCompelet=compelet;
	}
	
}
