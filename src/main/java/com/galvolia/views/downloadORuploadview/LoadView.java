/*
 * A row for one downloadable item: it inflates its layout, fills a file name and a message from a
 * LoadViewEntity, and shows download state on a progress bar and a status label. Callers call
 * initData and then notityDataChanged, and later the progress, failure and completion methods
 * update the same widgets. A click on the icon queues a download with DownloadManager and
 * registers the entity's watcher. A click on the stretch label switches the message between one
 * line and many lines.
 */
package com.galvolia.views.downloadORuploadview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvolia.R;
import com.galvolia.download.DownloadEntity;
import com.galvolia.download.DownloadManager;
import com.galvolia.utils.FileUtils;
import com.galvolia.utils.SDCardUtils;
import com.galvolia.utils.StringUtils;
import com.galvolia.views.NumberProgressBar;

/**
 * 显示下载或上传试图块，下载试图
 *
 */
public class LoadView extends LinearLayout implements View.OnClickListener{


	private RelativeLayout rl,rl2;
	private TextView tx_filename,textview,message,stretch;
	private ImageView image_load;
	private NumberProgressBar progressbar;
	
	private LoadViewEntity mLoadViewEntity;
	
	private Context context;
	/**
	 * isOpen says whether the message is expanded. isLoading is set after a download starts and is
	 * cleared by completeDownLoad or isLoadFailure, so repeated icon clicks queue nothing more.
	 */
	private boolean isOpen=false,isLoading=false;//展开 ，正在下载
	
	public LoadView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public LoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		// Passing this as the root attaches the inflated children to this view, which is what lets
		// the findViewById calls below find them.
		LayoutInflater.from(context).inflate(
				R.layout.loadview, this);
		
		rl = (RelativeLayout) findViewById(R.id.rl);
		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		tx_filename = (TextView) findViewById(R.id.tx_filename);
		textview = (TextView) findViewById(R.id.textview);
		image_load = (ImageView) findViewById(R.id.image_load);
		progressbar = (NumberProgressBar) findViewById(R.id.progressbar);
		message = (TextView) findViewById(R.id.message);
		stretch= (TextView) findViewById(R.id.stretch);
		stretch.setOnClickListener(this);
		image_load.setOnClickListener(this);

	}
	
	/**
	 * Only stores the entity; the widgets change when notityDataChanged runs.
	 */
	public void initData(LoadViewEntity entity){
		this.mLoadViewEntity=entity;
	}
	
	public void notityDataChanged(){
		if(mLoadViewEntity!=null){
			// With no url there is nothing to download, so the file row and the progress bar are
			// hidden.
			if(StringUtils.isEmpty(mLoadViewEntity.url)){
				rl.setVisibility(View.GONE);
				progressbar.setVisibility(View.GONE);
			}else{
				// The local file is looked up by the entity's name, not by its url, and if it is
				// found the row shows as received.
				boolean isExists=FileUtils.fileIsExists(SDCardUtils.getDownloadFileFullName(mLoadViewEntity.name));
				if(isExists){
					isLoaded();
				}
				// Shows the url text after the last slash, so "files/b.pdf" gives "b.pdf". With no
				// slash, lastIndexOf gives -1, plus 1 is 0, and the whole url is shown.
				tx_filename.setText(mLoadViewEntity.url.substring(mLoadViewEntity.url.lastIndexOf("/")+1));
			}
			if(StringUtils.isEmpty(mLoadViewEntity.content)){
				// With empty content the message block is hidden.
				rl2.setVisibility(View.GONE);
			}else{
				message.setText(mLoadViewEntity.content);
			}
		}
		
	}
	
	
	
	/**
	 * 设置进度条
	 */
	public void setProgressBarValue(int value,int max){
		// The max is set first, so the value is read against it; for example 30 of 120 is a
		// quarter of the bar.
		progressbar.setMax(max);
		progressbar.setProgress(value);
	}
	/**
	 * 设置进度条上（已接收）字样
	 */
	public void setLoadedTextView(String value){
		textview.setVisibility(View.VISIBLE);
		// Wraps the text in full-width brackets, so "x" becomes "（x）".
		textview.setText("（"+value+"）");
	}
	
	/**
	 * 设置为下载失败
	 */
	public void isLoadFailure(){
		setLoadedTextView("下载失败");
		progressbar.setProgress(0);
		isLoading=false;
		// Deletes the file at the same path that startDownload writes to and that
		// notityDataChanged checks. A partial file therefore is not later shown as received.
		FileUtils.delFile(SDCardUtils.getDownloadFileFullName(mLoadViewEntity.name));
	}
	
	/**
	 * 设置为已接收
	 */
	public void isLoaded(){
		setLoadedTextView("已接收");
		// INVISIBLE keeps the icon's space in the layout. The hidden icon can no longer be clicked
		// to start a download.
		image_load.setVisibility(View.INVISIBLE);
		progressbar.setProgress(progressbar.getMax());
	}
	
	
	
	/**
	 * 点击下载图标后，开始下载
	 */
	private void startDownload() {
		DownloadEntity mDownloadEntity = new DownloadEntity();
		mDownloadEntity.setId(mLoadViewEntity.id+"");
		mDownloadEntity.setTagId(mLoadViewEntity.tagId);
		mDownloadEntity.setName(mLoadViewEntity.name);
		// The path comes from the name in the same way as the existence check and the delete, so
		// all three use one file.
		mDownloadEntity.setPath(SDCardUtils.getDownloadFileFullName(mDownloadEntity.getName()));
		mDownloadEntity.setUrl(mLoadViewEntity.url);
		DownloadManager.getInstance(context).add(mDownloadEntity);
		DownloadManager.getInstance(context).addObservice(mLoadViewEntity.watcher);
		setLoadedTextView("正在下载");
		System.out.println("开始下载~~"+mDownloadEntity.getUrl());
	}

	/**
	 * Only clears the flag; the progress and label stay as they are until isLoaded is called.
	 */
	public void completeDownLoad() {
		isLoading=false;
	}
	
	

	@Override
	public void onClick(View v) {
		
			switch (v.getId()) {
			case R.id.image_load:
				if(!isLoading){
					startDownload();
					// The flag is set after startDownload returns.
					isLoading=true;
				}
				break;
			case R.id.stretch:
				if(!isOpen){
					// Each click flips isOpen and sets the label to the action the next click will
					// do.
					message.setSingleLine(false);
					stretch.setText("收起");
					isOpen=true;
				}else{
					message.setSingleLine(true);
					stretch.setText("展开");
					isOpen=false;
				}
				break;
			default:
				break;
			}
		
	}


	
	
}
