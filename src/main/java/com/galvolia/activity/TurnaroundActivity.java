/*
 * Screen for handing in a draft for a task: the user types the content, may enter a quote, may
 * record a voice clip, attaches images through the image grid from the camera or the gallery, and
 * must tick the agreement box. initView binds the views and listeners, and initData sets up the
 * grid and hides the quote field when the task-type extra is 0 or absent. The submit click runs a
 * chain of checks and then doPostTurnaround posts "AppDraftAdd" with the text, the Base64 voice
 * and the comma-joined Base64 images. voicePath is shared by the recording callback, the play
 * button and the upload, and a result of 1 returns RESULT_OK to the caller and closes the screen.
 */
package com.galvolia.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.AppException;
import com.MyApplication;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.PublicEntity;
import com.galvolia.interfaces.OnVoiceStatusListener;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Base64;
import com.galvolia.utils.Bimp;
import com.galvolia.utils.Constants;
import com.galvolia.utils.StringUtils;
import com.galvolia.views.ImageGridView;
import com.galvolia.views.recodeview.VoicePlayView;
import com.galvolia.views.recodeview.VoiceRecodeView;
import com.galvolia.views.recodeview.VoiceViewAction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 交稿
 */
public class TurnaroundActivity extends BaseActivity implements android.view.View.OnClickListener,OnVoiceStatusListener,ImageGridView.OnImageGridViewListener{

	private EditText edt_turnaround;
	private CheckBox check_turnaround;
	private Button btn_turnaround;
	private HorizontalScrollView selectimg_horizontalScrollView;
	private ImageGridView gridview;
	private VoiceRecodeView voiceView;
	private VoicePlayView voicePlayView;
	private ScrollView scrollView1;
	private TextView tx_imagenumber;
	/**
	 * Stays null until a recording finishes with an accepted length, and a later rejected
	 * recording keeps the earlier path.
	 */
	private String voicePath;
	private TextView turnaround_agreement;
	private EditText edt_money;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.turnaround_activity, true, false);
		
	}
	@Override
	protected void initView() {
		setTitleBarText("交稿");
		hideTitleRightButton();
		edt_turnaround= (EditText) findViewById(R.id.edt_turnaround);
		check_turnaround=(CheckBox) findViewById(R.id.check_turnaround);
		btn_turnaround=(Button) findViewById(R.id.btn_turnaround);
		selectimg_horizontalScrollView=(HorizontalScrollView) findViewById(R.id.selectimg_horizontalScrollView);
		gridview=(ImageGridView) findViewById(R.id.noScrollgridview);
		voiceView=(VoiceRecodeView) findViewById(R.id.tx_mic);
		voicePlayView=(VoicePlayView) findViewById(R.id.voicePlayView);
		scrollView1=(ScrollView) findViewById(R.id.scrollView1);
		tx_imagenumber=(TextView) findViewById(R.id.tx_imagenumber);
		turnaround_agreement=(TextView) findViewById(R.id.turnaround_agreement);
		edt_money=(EditText) findViewById(R.id.edt_money);
		
		turnaround_agreement.setOnClickListener(this);
		btn_turnaround.setOnClickListener(this);
		voicePlayView.setOnClickListener(this);
		voiceView.setOnVoiceStatusListener(this);
				
	}
	@Override
	protected void initData() {
		// Passing this activity as listener makes the grid call onImageGridViewChanged whenever
		// its image count changes.
		gridview.initData(selectimg_horizontalScrollView,this);
		//任务类型为0时隐藏报价框
		if (getIntent().getIntExtra(Constants.IntentExtra.TASKTYPE_VALUE, 0)==0) {
			edt_money.setVisibility(View.GONE);			
		}
		
	}
	/**
	 * 提交交稿数据
	 */
	private void doPostTurnaround(){
		// requestMap is shared through the base class, so it is cleared to keep keys from an
		// earlier request out of this one.
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		requestMap.put("TaskId", getIntent().getStringExtra(Constants.IntentExtra.TASK_ID_VALUE));
		requestMap.put("Content",edt_turnaround.getText().toString().trim());
		// Voice and VoiceSuffix are both decided by the play view's visibility, so they are sent
		// together or both as empty strings.
		requestMap.put("Voice",voicePlayView.getVisibility()==View.VISIBLE?getVoiceBase64():"");//声音
		// Sent as typed and untrimmed, even when the field is hidden; a hidden field sends
		// whatever text it holds.
		requestMap.put("Money", edt_money.getText().toString());//报价金额
		requestMap.put("VoiceSuffix",voicePlayView.getVisibility()==View.VISIBLE?"amr":"");
		requestMap.put("Attachment", getBitmapString());
		requestMap.put("AttachmentSuffix", "png");
		Request request = new Request("AppDraftAdd", Request.RequestMethod.POST,requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {
			
			@Override
			public void onSuccess(PublicEntity result) {
				toast(result.getMessage());
				// Any other result code only shows the server message and leaves the screen open
				// for another try.
				if (result.getResult()==1) {
					Intent intent = new Intent(TurnaroundActivity.this, WitkeyManuscriptActivity.class);
					setResult(RESULT_OK, intent);
					finish();
				}
				
			}
			
			@Override
			public void onFailure(AppException result) {
								
			}
		}.setReturnClass(PublicEntity.class));
		request.execute(this);
	}
	/**
	 * 返回声音base64
	 */
	private String getVoiceBase64() {
		// Reads the whole file into a buffer sized by file.length() with one read call and
		// Base64-encodes it; any exception leaves vv null, so null is returned.
		String vv = null;
		File file = new File(voicePath);
		FileInputStream inputFile;
		try {
			inputFile = new FileInputStream(file);
			byte[] buffer = new byte[(int) file.length()];
			inputFile.read(buffer);
			inputFile.close();
			vv = new String(Base64.encode(buffer));
		} catch (Exception e) {
		}

		return vv;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voicePlayView:
			// The same view toggles playback: a tap while playing stops it, otherwise it plays the
			// stored voicePath.
			if (voicePlayView.isPlaying()) {
				voicePlayView.stopPlayVoice();
			} else {
				voicePlayView.startPlayVoice(voicePath);
			}
			break;
		case R.id.turnaround_agreement://查看协议
			Intent intent7 = new Intent(TurnaroundActivity.this,AgreementActivity.class);
			intent7.putExtra(Constants.IntentExtra.ACTIVITY_TYPE,Constants.ActivityType.TURNAROUND_ACTIVITY);
			startActivity(intent7);
			break;
		case R.id.btn_turnaround://提交
			// Checks run in order (content, quote present, quote above zero, agreement), and only
			// the first failing one shows its toast; the quote checks apply only while the quote
			// field is visible.
			if (StringUtils.isEmpty(edt_turnaround.getText().toString())) {
				toast("请填写稿件内容");
			}else if (edt_money.getVisibility()==View.VISIBLE&& StringUtils.isEmpty(edt_money.getText().toString().trim())) {
				toast("请输入报价金额");
			}else if (edt_money.getVisibility()==View.VISIBLE&&(edt_money.getText().toString().trim().equals(".")||Double.parseDouble(edt_money.getText().toString().trim())<=0)) {
				toast("报价金额必须大于0元");
			}
			else if (!check_turnaround.isChecked()) {
				toast("请同意《交稿协议》");
			}else {
				doPostTurnaround();
			}
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onVoiceStatusChanged(VoiceViewAction action, String path) {
		switch (action) {
		case complete:

			// The length bounds are inclusive: a recording of 3 is rejected with a toast, while 4
			// or 60 is kept and shown in the play view.
			if (voiceView.getVoiceTime() >= 4
					&& voiceView.getVoiceTime() <= 60) {
				this.voicePath = path;
				voicePlayView.setVoicePath(path);
				voicePlayView.setVoieTime(String.valueOf(voiceView.getVoiceTime()));
				
			} else {
				toast(getResources().getString(R.string.recode_error));
			}

			break;

		default:
			break;

		}	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
		// Cancelled camera or gallery results are ignored, so no image is added.
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case Constants.Photo.CAMERA_WITH_DATA:
				
				// The camera writes to a path the grid keeps; the decoded bitmap goes both into
				// the static PhotoActivity.bitmap list and into the grid before the grid is
				// rebuilt.
				String photoPath=gridview.getFullPhotoName();
				if (!StringUtils.isEmpty(photoPath)) {
					Bitmap bm = Bimp.getimage(photoPath);
					if (bm==null) {
						toast("拍照失败，请重试");
					}else {
						PhotoActivity.bitmap.add(bm);
						gridview.addImageToList(bm);
						gridview.gridviewInit();
					}
					
				}
				
				break;
				
			case Constants.Photo.PHOTO_PICKED_WITH_DATA:

				if (data!=null) {
				try {
					Uri originaluri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					// The gallery URI is turned into a file path through the MediaStore DATA
					// column; a missing column or any other exception on the way ends in the same
					// toast as a failed decode.
					Cursor actualimagecursor = managedQuery(originaluri, proj,
							null, null, null);
					int actual_image_column_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					String img_path = actualimagecursor
							.getString(actual_image_column_index);
					 Bitmap bm = Bimp.getimage(img_path);
					 if (bm==null) {
						 toast("图片读取失败，请重试");
						 // Returning here leaves onActivityResult entirely, which is equivalent to
						 // breaking out of the switch because nothing follows it.
						 return;
					 }
					 PhotoActivity.bitmap.add(bm);
					 gridview.addImageToList(bm);
					 gridview.gridviewInit();
					 
				} catch (Exception e) {
					toast("图片读取失败，请重试");
				}
				}
			break;

			default:
				break;
			}
		}
		
		
	}
	/**
	 * 获取上传图片的base64
	 */
	private String getBitmapString() {
		// Each grid bitmap is compressed to JPEG at quality 70, Base64-encoded and joined with
		// commas. For example, two images give "A,B", and an empty grid gives "".
		StringBuilder strBuilder = new StringBuilder();

		for (int i = 0; i < gridview.getBitmapList().size(); i++) {
			ByteArrayOutputStream baos = null;

			try {

				baos = new ByteArrayOutputStream();
				gridview.getBitmapList().get(i).compress(Bitmap.CompressFormat.JPEG, 70, baos);
			} finally {
				// Encoding happens in finally, after compress has filled the stream; closing a
				// ByteArrayOutputStream has no effect, so toByteArray still returns the written
				// bytes.
				if (baos != null) {
					try {
						baos.flush();
						baos.close();
						byte[] imgBytes = baos.toByteArray();
						if (strBuilder.length() > 0) {
							strBuilder.append(",");
						}
						strBuilder.append(new String(Base64.encode(imgBytes)));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return strBuilder.toString();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (gridview!=null) {
			// Lets the grid release the images it holds when the screen goes away.
			gridview.recycle();
		}
		// Stops any playback still running so it does not continue after the screen is destroyed.
		if (voicePlayView!=null&&voicePlayView.isPlaying()) {
			voicePlayView.stopPlayVoice();
		}
	}

	@Override
	public void onImageGridViewChanged(int addSize) {
		// The grid holds at most five images, so the second value is the number of free slots; for
		// example, 2 added shows 2 and 3.
		tx_imagenumber.setText(String.format(getResources().getString(R.string.imagenumber),String.valueOf(addSize),String.valueOf(5-addSize)));
		
	}
	
	
		
	
	
}
