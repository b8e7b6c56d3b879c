/*
 * A row for one file being uploaded: it shows a shortened file name, a spinner while the upload
 * runs, and a status label and a delete icon afterwards. initData and then notityDataChanged copy
 * the entity's name, state and click listener into the widgets. setUpLoadCompelet stores the
 * server file id, and a click on the delete icon passes that id and this row's numeric tag to the
 * listener.
 */
package com.galvolia.views.downloadORuploadview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvolia.R;
import com.galvolia.interfaces.OnUpLoadViewClickListener;

/**
 * 显示下载或上传试图块，上传试图
 *
 */
public class UpLoadView extends LinearLayout implements View.OnClickListener {

	private Context context;

	private ImageView img_delect;
	private TextView tx_upload, tx_uploadname;
	private int tagId;
	private ProgressBar progressBar;

	private UpLoadViewEntity mUpLoadViewEntity;
	private String fileId;
	private OnUpLoadViewClickListener mOnUpLoadViewClickListener;

	public UpLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public UpLoadView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.uploadview, this);

		tx_uploadname = (TextView) findViewById(R.id.tx_uploadname);
		tx_upload = (TextView) findViewById(R.id.tx_upload);
		img_delect = (ImageView) findViewById(R.id.img_delect);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		img_delect.setOnClickListener(this);

	}

	public void initData(UpLoadViewEntity entity) {
		this.mUpLoadViewEntity = entity;

	}

	public void notityDataChanged() {
		
		if(mUpLoadViewEntity!=null){
			// A name over 20 characters keeps only its last 20, after an ellipsis. For example, a
			// 25-character name drops its first 5 characters, so the extension stays visible.
			if(mUpLoadViewEntity.name.length()>20){
				tx_uploadname.setText("…"+mUpLoadViewEntity.name.substring(mUpLoadViewEntity.name.length()-20));
			}else{
				tx_uploadname.setText(mUpLoadViewEntity.name);
			}
			
			if (mUpLoadViewEntity.upLoadCompelet) {
				progressBar.setVisibility(View.GONE);
				
				tx_upload.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				// INVISIBLE keeps the label's space, so the row does not shift when it appears.
				tx_upload.setVisibility(View.INVISIBLE);
								
			}
			// The stored listener is replaced only by a non-null one.
			if(mUpLoadViewEntity.mOnUpLoadViewClickListener!=null){
				mOnUpLoadViewClickListener=mUpLoadViewEntity.mOnUpLoadViewClickListener;
			}
		}

	}
	/**
	 * 设置上传完成
	 */
	public void setUpLoadCompelet(String fileid) {
		// fileId stays null until this runs. setUpLoadFailure leaves fileId unchanged.
		this.fileId=fileid;
		progressBar.setVisibility(View.GONE);
		tx_upload.setVisibility(View.VISIBLE);
		tx_upload.setText("（已上传）");
		img_delect.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置上传失败
	 */
	public void setUpLoadFailure() {
		progressBar.setVisibility(View.GONE);
		tx_upload.setVisibility(View.VISIBLE);
		tx_upload.setText("（上传失败）");
		img_delect.setVisibility(View.VISIBLE);
		
	}
	/**
	 * 设置tag
	 * 
	 */
	@Override
	public void setTag(Object tag) {
		// The tag's text must parse as an int, or a NumberFormatException is thrown before
		// super.setTag, and the tag is left as it was.
		this.tagId = Integer.parseInt(tag.toString());
		super.setTag(tag);
	}

	public String getName() {
		// initData must have run first.
		return this.mUpLoadViewEntity.name;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_delect:
			if(mOnUpLoadViewClickListener!=null){
				// Passes the current fileId and tagId.
				this.mOnUpLoadViewClickListener.onUpLoadViewClick(fileId,tagId);
			}
			break;

		}

	}

}
