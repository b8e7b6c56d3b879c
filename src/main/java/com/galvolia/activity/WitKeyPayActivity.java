/*
 * Screen for delivering work on a task. On start it loads the task title, poster nickname and
 * phone from "AppService" (API GetServeDelivery) and shows them as rows. The user then adds photos
 * from the camera or gallery; each one is compressed to JPEG, Base64-encoded and uploaded at once
 * with PostServeAttachment, and can be deleted again with PostServeAttachmentDel. Finally,
 * PostServeDelivery submits the typed remark. Every request clears and refills the inherited
 * jsonMap and requestMap, reads ObjectId and ObjectType from the launching intent, and signs with
 * a value computed from jsonMap. Each upload row is tracked by the tag id its group hands out, and
 * callbacks find that row by tag.
 */
package com.galvolia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.AppException;
import com.MyApplication;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.PublicEntity;
import com.galvolia.entity.UploadCallBackEntity;
import com.galvolia.entity.WitKeyPayEntity;
import com.galvolia.interfaces.DialogOnClickListener;
import com.galvolia.interfaces.OnRowViewClickListener;
import com.galvolia.interfaces.OnUpLoadViewClickListener;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Base64;
import com.galvolia.utils.Bimp;
import com.galvolia.utils.Constants;
import com.galvolia.utils.StringUtils;
import com.galvolia.views.CenterDialog;
import com.galvolia.views.TakePhotoDialog;
import com.galvolia.views.downloadORuploadview.UpLoadViewEntity;
import com.galvolia.views.downloadORuploadview.UpLoadViewGroup;
import com.galvolia.views.rowview.MessageRowView;
import com.galvolia.views.rowview.MessageRowViewEntity;
import com.galvolia.views.rowview.MessageRowViewGroup;
import com.galvolia.views.rowview.RowViewAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as its own listener for the detail rows, for plain view taps and for taps on upload rows,
 * so every interaction is routed through the three callback methods below.
 */
public class WitKeyPayActivity extends BaseActivity implements
		OnRowViewClickListener, View.OnClickListener, OnUpLoadViewClickListener {

	private MessageRowViewGroup rowview_weike;
	private MessageRowView rowview_upload;
	private RelativeLayout rl_question;
	private TakePhotoDialog takePhotoDialog;
	private RelativeLayout rl_add;
	private Button btn_witkeypay;
	private EditText edt_content;
	private UpLoadViewGroup uploadviewgroup;
	/**
	 * Filled by notifyDataChanged with the title, nickname and phone rows, then handed to
	 * rowview_weike.
	 */
	private ArrayList<MessageRowViewEntity> mRowViewEntities = new ArrayList<MessageRowViewEntity>();
	/**
	 * Set only when the load succeeds; the nickname row that reads getUserId from it is itself
	 * created in that same success path.
	 */
	private WitKeyPayEntity mWitKeyPayEntity;
	/**
	 * Help dialog for file format rules, built on the first tap of rl_question and reused on later
	 * taps.
	 */
	private CenterDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.witkeypay_activity, true, true);
	}

	@Override
	protected void initView() {
		setTitleBarText("灯神交付");
		hideTitleRightButton();
		uploadviewgroup = (UpLoadViewGroup) findViewById(R.id.uploadviewgroup);
		btn_witkeypay = (Button) findViewById(R.id.btn_witkeypay);
		rowview_weike = (MessageRowViewGroup) findViewById(R.id.rowview_weike);
		rowview_upload = (MessageRowView) findViewById(R.id.rowview_upload);
		rl_add = (RelativeLayout) findViewById(R.id.rl_add);
		edt_content = (EditText) findViewById(R.id.edt_content);
		rl_question = (RelativeLayout) findViewById(R.id.rl_question);
		rl_question.setOnClickListener(this);
		// image_error is inherited from BaseActivity; in onClick, tapping it shows the loading
		// page and repeats the load.
		image_error.setOnClickListener(this);
		rl_add.setOnClickListener(this);
		btn_witkeypay.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		doGetActivityData();
	}

	/**
	 * Passing this with RowViewAction.head and RowViewAction.upload makes those two rows
	 * clickable, and their taps arrive in onRowViewClick; the title and phone rows get no
	 * listener.
	 */
	private void notifyDataChanged(WitKeyPayEntity mWitKeyPayEntity) {
		mRowViewEntities
				.add(new MessageRowViewEntity(R.drawable.task_name_icon,
						R.string.hostedbounty_taskname, mWitKeyPayEntity
								.getTitle()));
		mRowViewEntities.add(new MessageRowViewEntity(
				R.drawable.company_information_icon, R.string.taskinfo_user,
				mWitKeyPayEntity.getNickName(), RowViewAction.head, this));
		mRowViewEntities.add(new MessageRowViewEntity(
				R.drawable.task_phone_icon, R.string.task_phone,
				mWitKeyPayEntity.getPhone()));
		rowview_weike.initData(mRowViewEntities);
		rowview_weike.notityDataChange();
		rowview_upload.initData(new MessageRowViewEntity(
				R.drawable.more_upload, R.string.more_upload, "",
				RowViewAction.upload, this));
		rowview_upload.notifyDataChange();
	}

	/**
	 * ObjectType falls back to 1 when the intent lacks it, and Annex is sent empty because this
	 * call carries no file.
	 */
	private void doGetActivityData() {
		jsonMap.clear();
		jsonMap.put("API", "GetServeDelivery");
		jsonMap.put("UserId", MyApplication.userId);
		jsonMap.put("ObjectId", getIntent().getStringExtra(Constants.IntentExtra.TASK_ID_VALUE));
		jsonMap.put("ObjectType",
				getIntent().getIntExtra(Constants.IntentExtra.OBJCET_TYPE, 1));
		requestMap.clear();
		requestMap.put("Annex", "");
		requestMap.put("ValueStr", getJsonString(jsonMap));
		requestMap.put("Sign", getRequsetMsgToMD5(jsonMap));
		Request request = new Request("AppService", Request.RequestMethod.GET,
				requestMap);
		request.setCallBack(new JsonCallBack<WitKeyPayEntity>() {
			@Override
			public void onFailure(AppException result) {
				setLoadingFailure();
			}

			@Override
			public void onSuccess(WitKeyPayEntity result) {
				// A result of 1 means success; any other value shows the failure page with the
				// server's message, and a transport error shows the failure page without one.
				if (result.getResult() == 1) {
					hideLoadingPage();
					mWitKeyPayEntity = result;
					notifyDataChanged(result);
				} else {
					setLoadingFailure(result.getMessage());
				}
			}
		}.setReturnClass(WitKeyPayEntity.class));
		request.executeForNoDilaog(this);
	}

	/**
	 * Uploads one image, putting the Base64 data in Annex and the name and suffix in jsonMap.
	 * fileInfo.tagId ties the reply back to the row created in onActivityResult.
	 */
	private void doUpLoadFile(final FileInfo fileInfo) {
		jsonMap.clear();
		jsonMap.put("API", "PostServeAttachment");
		jsonMap.put("UserId", MyApplication.userId);
		jsonMap.put("ObjectId", getIntent().getStringExtra(Constants.IntentExtra.TASK_ID_VALUE));
		jsonMap.put("ObjectType",
				getIntent().getIntExtra(Constants.IntentExtra.OBJCET_TYPE, 1));
		jsonMap.put("AttachmentSuffix", fileInfo.fileSuffix);
		jsonMap.put("Attachment", fileInfo.fileName);
		requestMap.clear();
		requestMap.put("Annex", fileInfo.fileBase64);
		requestMap.put("ValueStr", getJsonString(jsonMap));
		requestMap.put("Sign", getRequsetMsgToMD5(jsonMap));
		Request request = new Request("AppService", Request.RequestMethod.POST,
				requestMap);
		request.setCallBack(new JsonCallBack<UploadCallBackEntity>() {
			@Override
			public void onFailure(AppException result) {
				uploadviewgroup.getUpLoadViewWithTag(fileInfo.tagId)
						.setUpLoadFailure();
			}

			@Override
			public void onSuccess(UploadCallBackEntity result) {
				// The server's file id is stored on the row through setUpLoadCompelet;
				// onUpLoadViewClick later needs that id to delete the file remotely.
				if (result.getResult() == 1) {
					uploadviewgroup.getUpLoadViewWithTag(fileInfo.tagId)
							.setUpLoadCompelet(result.getFileId());
				} else {
					uploadviewgroup.getUpLoadViewWithTag(fileInfo.tagId)
							.setUpLoadFailure();

				}
			}
		}.setReturnClass(UploadCallBackEntity.class));
		request.executeForNoDilaog(this);
	}

	/**
	 * Removes the row only after the server reports result 1; the server message is toasted either
	 * way, and a transport failure leaves the row in place.
	 */
	private void delectUpLoadFile(String fileId, final int tagId) {
		jsonMap.clear();
		jsonMap.put("API", "PostServeAttachmentDel");
		jsonMap.put("UserId", MyApplication.userId);
		jsonMap.put("ObjectId", getIntent().getStringExtra(Constants.IntentExtra.TASK_ID_VALUE));
		jsonMap.put("ObjectType",
				getIntent().getIntExtra(Constants.IntentExtra.OBJCET_TYPE, 1));
		jsonMap.put("AttachmentId", fileId);
		requestMap.clear();
		requestMap.put("Annex", "");
		requestMap.put("ValueStr", getJsonString(jsonMap));
		requestMap.put("Sign", getRequsetMsgToMD5(jsonMap));
		Request request = new Request("AppService", Request.RequestMethod.POST,
				requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {
			@Override
			public void onFailure(AppException result) {

			}

			@Override
			public void onSuccess(PublicEntity result) {
				toast(result.getMessage());
				if (result.getResult() == 1) {
					uploadviewgroup.removeUpLoadViewForTagId(tagId);
				}
			}
		}.setReturnClass(PublicEntity.class));
		request.execute(this);
	}

	/**
	 * Only the trimmed remark is sent here; attachments were already uploaded one by one and are
	 * linked on the server through the same ObjectId and ObjectType.
	 */
	private void doSubmit() {
		jsonMap.clear();
		jsonMap.put("API", "PostServeDelivery");
		jsonMap.put("UserId", MyApplication.userId);
		jsonMap.put("ObjectId", getIntent().getStringExtra(Constants.IntentExtra.TASK_ID_VALUE));
		jsonMap.put("ObjectType",
				getIntent().getIntExtra(Constants.IntentExtra.OBJCET_TYPE, 1));
		jsonMap.put("ReMark", edt_content.getText().toString().trim());
		requestMap.clear();
		requestMap.put("Annex", "");
		requestMap.put("ValueStr", getJsonString(jsonMap));
		requestMap.put("Sign", getRequsetMsgToMD5(jsonMap));
		Request request = new Request("AppService", Request.RequestMethod.POST,
				requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {
			@Override
			public void onFailure(AppException result) {

			}

			@Override
			public void onSuccess(PublicEntity result) {
				toast(result.getMessage());
				if (result.getResult() == 1) {
					showSubmitCompleteDialog();
				}
			}
		}.setReturnClass(PublicEntity.class));
		request.execute(this);
	}

	/**
	 * The local dialog hides the field of the same name. The right-button handler closes the
	 * screen, and the left-button handler clears the upload rows and the remark so another
	 * delivery can be prepared.
	 */
	private void showSubmitCompleteDialog() {
		CenterDialog dialog = new CenterDialog(this,
				new DialogOnClickListener() {

					@Override
					public void onClickRightBtn(Dialog dialog) {
						dialog.dismiss();
						finish();
					}

					@Override
					public void onClickLeftBtn(Dialog dialog) {
						dialog.dismiss();
						uploadviewgroup.removeAllViews();
						edt_content.setText("");
					}
				});
		dialog.doSetDialog(dialog, "提示", "资料已经提交成功，等待对方确认付款！", "继续提交资料", "确定");
		dialog.show();
	}

	/**
	 * head opens DetailsActivity in employer-info mode with the task id and the poster's user id;
	 * upload opens UploadHistoryActivity with the same task id and object type.
	 */
	@Override
	public void onRowViewClick(RowViewAction action) {
		Intent intent;
		switch (action) {
		case head:
			intent = new Intent(this, DetailsActivity.class);
			intent.putExtra(Constants.IntentExtra.TASK_ID_VALUE,
					getIntent().getStringExtra(Constants.IntentExtra.TASK_ID_VALUE)); // 任务ID
			intent.putExtra(Constants.IntentExtra.EMPLOYER_ID_VALUE, mWitKeyPayEntity.getUserId()); // 雇主ID
			intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.EMPLOYER_INFO_ACTIVITY);
			startActivity(intent);
			break;

		case upload:
			intent = new Intent(this, UploadHistoryActivity.class);
			intent.putExtra(Constants.IntentExtra.OBJCET_TYPE, getIntent().getIntExtra(
					Constants.IntentExtra.OBJCET_TYPE, 1));
			intent.putExtra(Constants.IntentExtra.TASK_ID_VALUE,
					getIntent().getStringExtra(Constants.IntentExtra.TASK_ID_VALUE));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Turns a camera or gallery result into a Bitmap and a file path, adds a row for it and starts
	 * the upload. Any failure leaves bitmap null and ends at the shared toast below, with no row
	 * added.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String file_path = null;
			Bitmap bitmap = null;
			switch (requestCode) {
			case Constants.Photo.CAMERA_WITH_DATA:
				// The camera path comes from the TakePhotoDialog that started the capture; an
				// empty path skips decoding, and the later null check catches it.
				file_path = getFullPhotoName();
				if (!StringUtils.isEmpty(file_path)) {
					bitmap = Bimp.getimage(file_path);
					if (bitmap == null) {
						toast("拍照失败，请重试");
						return;
					}
				}
				break;
			case Constants.Photo.PHOTO_PICKED_WITH_DATA:
				if (null != data) {
					// Any exception while querying MediaStore or decoding is swallowed, which
					// leaves bitmap null.
					try {
						Uri mImageCaptureUri = data.getData();
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = managedQuery(mImageCaptureUri, proj,
								null, null, null);
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						file_path = cursor.getString(column_index);
						bitmap = Bimp.getimage(file_path);
					} catch (Exception e) {

					}
				}
				break;
			default:
				break;
			}
			if (bitmap == null) {
				toast("图片读取失败，请重试");
				return;
			}
			// file name without directory and extension
			String fileName = file_path.substring(
					file_path.lastIndexOf("/") + 1,
					file_path.lastIndexOf("."));
			// The row is added before the request is sent so the upload callbacks can find it by
			// tag. For "/sdcard/DCIM/IMG_01.jpg", fileName is "IMG_01" and the suffix sent is
			// "jpg"; the name sent is the one the row reports.
			int tagId = addUploadView(file_path, fileName);
			doUpLoadFile(new FileInfo(getBase64(bitmap), uploadviewgroup
					.getUpLoadViewWithTag(tagId).getName(), file_path
					.substring(file_path.lastIndexOf(".") + 1), tagId));
		}
	}

	private int addUploadView(String filePath, String fileName) {
		uploadviewgroup.addUpLoadView(new UpLoadViewEntity(filePath, fileName,
				false, this));
		// The newest row's tag is the group's last tag id, read straight after adding it.
		return uploadviewgroup.getLastViewTagId();
	}

	/**
	 * Returns null until the photo dialog has been created by a tap on rl_add.
	 */
	public String getFullPhotoName() {
		return takePhotoDialog != null ? takePhotoDialog.getFullPhotoName()
				: null;
	}

	/**
	 * Compresses at JPEG quality 80 and encodes in the finally block. Closing a
	 * ByteArrayOutputStream does not discard its bytes, so toByteArray still works after close; an
	 * IOException leaves the result empty.
	 */
	private String getBase64(Bitmap bitmap) {
		StringBuilder result = new StringBuilder();
		ByteArrayOutputStream output = null;
		try {
			output = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
		} finally {
			if (output != null) {
				try {
					output.flush();
					output.close();
					byte[] buffer = output.toByteArray();
					result.append(new String(Base64.encode(buffer)));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result.toString();
	}

	/**
	 * Bundles the data for one upload request with the tag id of the row that shows it.
	 */
	class FileInfo {
		String fileBase64;
		String fileName;
		String fileSuffix;
		int tagId;

		public FileInfo(String fileBase64, String fileName, String fileSuffix,
				int tagId) {
			this.fileBase64 = fileBase64;
			this.fileName = fileName;
			this.fileSuffix = fileSuffix;
			this.tagId = tagId;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_error:
			showLoadingPage();
			doGetActivityData();
			break;
		// 添加凭据或源文件
		case R.id.rl_add:
			// More than four rows means five already exist, so a sixth is refused before the photo
			// dialog opens.
			if (uploadviewgroup.getChildCount() > 4) {
				toast("最多只能上传五个图片");
				return;
			}
			if (takePhotoDialog == null) {
				takePhotoDialog = new TakePhotoDialog(this);
			}
			takePhotoDialog.show();
			break;
		case R.id.rl_question:
			if (dialog == null) {
				dialog = new CenterDialog(this, new DialogOnClickListener() {

					@Override
					public void onClickRightBtn(Dialog dialog) {
						dialog.dismiss();
					}

					@Override
					public void onClickLeftBtn(Dialog dialog) {

					}
				});
				dialog.doSetDialog(dialog, "上传文件格式规范",
						getResources().getString(R.string.file_type), null, "确定");
				dialog.show();
			} else {
				dialog.show();
			}
			break;
		case R.id.btn_witkeypay:
			// Submission needs either a group tag id above zero or a remark that is not blank
			// after trimming; otherwise a toast asks for one of them.
			if (uploadviewgroup.getLastViewTagId() > 0
					|| !StringUtils.isEmpty(edt_content.getText().toString()
							.trim())) {
				doSubmit();
			} else {
				toast("请上传源文件或者填写留言");
			}
			break;
		}
	}

	/**
	 * A row gets a file id only through setUpLoadCompelet. Rows without one are removed locally
	 * with no request, and rows with one are removed only after the server deletes the file.
	 */
	@Override
	public void onUpLoadViewClick(String fileId, int tagPositon) {
		if (StringUtils.isEmpty(fileId)) {
			uploadviewgroup.removeUpLoadViewForTagId(tagPositon);
		} else {
			delectUpLoadFile(fileId, tagPositon);
		}
	}
}
