/*
 * Shows the signed-in user's profile: avatar, phone number, and three row groups for nickname,
 * account, identity, funds and a new-message switch. Every resume sends two GET requests to
 * AppUserInfo. One fills the avatar and phone and caches profile values. The other loads review
 * states that set row prompts and the switch, and that decide whether the nickname row may open
 * the rename screen. Tapping the avatar opens TakePhotoDialog, and onActivityResult chains a
 * camera or gallery pick into a crop, then JPEG-encodes and Base64-encodes the cropped bitmap and
 * posts it. mStatusEntity is the state shared between the status response and row clicks.
 */
package com.galvolia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.AppException;
import com.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.PublicEntity;
import com.galvolia.entity.UserInfoEntity;
import com.galvolia.entity.UserInfoStatusEntity;
import com.galvolia.interfaces.OnRowViewClickListener;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Base64;
import com.galvolia.utils.Common;
import com.galvolia.utils.Constants;
import com.galvolia.views.CircleImageView;
import com.galvolia.views.TakePhotoDialog;
import com.galvolia.views.rowview.RowViewAction;
import com.galvolia.views.rowview.RowViewEntity;
import com.galvolia.views.rowview.RowViewGroup;
import com.galvolia.views.switchbutton.SwitchButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 个人资料
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener, OnRowViewClickListener, CompoundButton.OnCheckedChangeListener {
	private CircleImageView img_usercenter_head;
	private Button btn_left;
	private SwitchButton mSwitchButton1;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private TextView tx_userinfo_phone;
	private RowViewGroup rowviewgroup1, rowviewgroup2, rowviewgroup3;
	private ArrayList<RowViewEntity> rowViewEntities1 = new ArrayList<RowViewEntity>();
	private ArrayList<RowViewEntity> rowViewEntities2 = new ArrayList<RowViewEntity>();
	private ArrayList<RowViewEntity> rowViewEntities3 = new ArrayList<RowViewEntity>();
	/**
	 * Last status response with result 1; it stays null until doGetUserInfoStatus succeeds, so
	 * onRowViewClick null-checks it before reading any state.
	 */
	private UserInfoStatusEntity mStatusEntity;
	/**
	 * Built lazily on the first avatar tap and then reused for every later pick and crop result.
	 */
	private TakePhotoDialog photoDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.userinfo_activity, false, true);

	}

	@Override
	protected void initView() {
		img_usercenter_head = (CircleImageView) findViewById(R.id.img_usercenter_head);
		btn_left = (Button) findViewById(R.id.btn_left);
		tx_userinfo_phone = (TextView) findViewById(R.id.tx_userinfo_phone);
		rowviewgroup1 = (RowViewGroup) findViewById(R.id.rowviewgroup1);
		rowviewgroup2 = (RowViewGroup) findViewById(R.id.rowviewgroup2);
		rowviewgroup3 = (RowViewGroup) findViewById(R.id.rowviewgroup3);
		btn_left.setOnClickListener(this);
		// image_error is inherited from BaseActivity; tapping it reruns both loads.
		image_error.setOnClickListener(this);
		img_usercenter_head.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// first group
		rowViewEntities1.add(new RowViewEntity(R.drawable.name_icon, R.string.userinfo_galvolia, RowViewAction.name, this));

		// second group
		rowViewEntities2.add(new RowViewEntity(R.drawable.account_icon, R.string.userinfo_account, RowViewAction.account, this));
		rowViewEntities2.add(new RowViewEntity(R.drawable.authentication_icon, R.string.userinfo_identity, RowViewAction.identity, this));
		rowViewEntities2.add(new RowViewEntity(R.drawable.trade_icon, R.string.userinfo_fund, RowViewAction.fund, this));

		// third group
		rowViewEntities3.add(new RowViewEntity(R.drawable.news_icon, R.string.userinfo_newmessage));

		// Each group receives its list and is then refreshed before rows are looked up by tag
		// below.
		rowviewgroup1.initData(rowViewEntities1);
		rowviewgroup2.initData(rowViewEntities2);
		rowviewgroup3.initData(rowViewEntities3);
		rowviewgroup1.notityDataChange();
		rowviewgroup2.notityDataChange();
		rowviewgroup3.notityDataChange();

		// init the switch button
		rowviewgroup3.getRowViewWithTag(1).showSwitchButton();
		// This activity listens for the switch; onCheckedChanged turns its state into a
		// push-setting request.
		mSwitchButton1 = rowviewgroup3.getRowViewWithTag(1).getSwitchButton();
		mSwitchButton1.setOnCheckedChangeListener(this);

		mImageLoader = ImageLoader.getInstance();
		// Used only for the avatar, caching it both in memory and on disk.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the rename or identity screens reloads the
		// nickname and ID-card prompts.
		doGetUserInfo();
		doGetUserInfoStatus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_usercenter_head:
				if (photoDialog == null) {
					photoDialog = new TakePhotoDialog(this);
					photoDialog.setUseCrop(true);
				}
				photoDialog.show();
				break;
			case R.id.image_error:
				// The loading page is later hidden or turned into the failure page by the status
				// request's callbacks.
				showLoadingPage();
				doGetUserInfo();
				doGetUserInfoStatus();
				break;
			case R.id.btn_left:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * 获取个人基本信息
	 */
	private void doGetUserInfo() {
		// The inherited requestMap is shared by every request here, so it is cleared to drop keys
		// such as Type or Avatar left from an earlier call.
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		Request request = new Request("AppUserInfo", Request.RequestMethod.GET, requestMap);

		request.setCallBack(new JsonCallBack<UserInfoEntity>() {

			@Override
			public void onFailure(AppException result) {
			}

			@Override
			public void onSuccess(UserInfoEntity result) {
				// Only result 1 counts as success; any other value leaves the avatar, phone and
				// cache unchanged.
				if (result.getResult() == 1) {
					mImageLoader.displayImage(result.getAvatar(), img_usercenter_head, options);
					tx_userinfo_phone.setText(result.getPhoneNumber());
					saveUserSharedPreferences(result);
				}
			}
		}.setReturnClass(UserInfoEntity.class));
		request.executeForNoDilaog(this);
	}

	/** 把个人基本信息存储到Preferences */
	private void saveUserSharedPreferences(UserInfoEntity mUserInfoEntity) {
		// Nickname and avatar URL go into the LOGIN_INFO preferences, while avatar and phone are
		// also copied into static MyApplication fields.
		Common.setAppInfo(this, Constants.SharedPreferences.LOGIN_INFO, Constants.SharedPreferences.LOGIN_NAME, mUserInfoEntity.getNickName());
		Common.setAppInfo(this, Constants.SharedPreferences.LOGIN_INFO, Constants.SharedPreferences.USER_HEAD_URL, mUserInfoEntity.getAvatar());
		MyApplication.userHead = mUserInfoEntity.getAvatar();
		MyApplication.userPhone = mUserInfoEntity.getPhoneNumber();
	}

	/**
	 * 获取个人信息提交的状态
	 */
	private void doGetUserInfoStatus() {
		requestMap.clear();
		// Same endpoint as doGetUserInfo, but keyed by Id instead of UserId.
		requestMap.put("Id", MyApplication.userId);
		Request request = new Request("AppUserInfo", Request.RequestMethod.GET, requestMap);

		request.setCallBack(new JsonCallBack<UserInfoStatusEntity>() {

			@Override
			public void onFailure(AppException result) {
				// Both failure paths show the failure page, whose image_error view retries.
				setLoadingFailure();
			}

			@Override
			public void onSuccess(UserInfoStatusEntity result) {
				if (result.getResult() == 1) {
					hideLoadingPage();
					mStatusEntity = result;

					// State 2 shows the server's message on the nickname row, and state 4 shows a
					// fixed three-changes prompt. onRowViewClick blocks renaming in both states;
					// other states leave the prompt as it was.
					if (mStatusEntity.getNickNameState() == 2) {
						rowviewgroup1.getRowViewWithTag(1).setPromptTextForCHN(mStatusEntity.getNickNameStateMessge());
					} else if (mStatusEntity.getNickNameState() == 4) {
						rowviewgroup1.getRowViewWithTag(1).setPromptTextForCHN("已修改三次");
					}
					// The identity row prompt is set from the server message on every successful
					// load, whatever the state.
					rowviewgroup2.getRowViewWithTag(2).setPromptTextForCHN(mStatusEntity.getIdCardStateMessge());

					mSwitchButton1.setChecked(result.isMessageSate());
				} else {
					setLoadingFailure();
				}
			}
		}.setReturnClass(UserInfoStatusEntity.class));
		request.executeForNoDilaog(this);
	}

	/**
	 * 推送设置接口
	 */
	private void doSetSwitchButton(String type, int isCheck) {
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		requestMap.put("Type", type);// 1表示新消息推送
		// isCheck arrives as 1 for on and 0 for off, from onCheckedChanged.
		requestMap.put("OnOff", isCheck);
		Request request = new Request("AppUserInfo", Request.RequestMethod.GET, requestMap);

		request.setCallBack(new JsonCallBack<PublicEntity>() {

			@Override
			public void onFailure(AppException result) {
			}

			@Override
			public void onSuccess(PublicEntity result) {
				// Only a non-1 result is reported to the user; network failures are silent.
				if (result.getResult() != 1) {
					toast(result.getMessage());
				}
			}
		}.setReturnClass(PublicEntity.class));
		request.executeForNoDilaog(this);
	}

	/**
	 * 设置用户头像
	 * 
	 * @param avatar
	 *            图片的Base64String
	 * @param photo
	 *            裁剪后返回的bitmap
	 */
	private void setHeadImage(String avatar, final Bitmap photo) {
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		requestMap.put("Avatar", avatar);
		// Unlike the other calls this is a POST, carrying the Base64 image string.
		Request request = new Request("AppUserAvatar", Request.RequestMethod.POST, requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {

			@Override
			public void onFailure(AppException result) {
			}

			@Override
			public void onSuccess(PublicEntity result) {
				if (result.getResult() == 1) {
					// The cropped bitmap replaces the shown avatar only after the server accepts
					// it; on rejection the old image stays.
					img_usercenter_head.setImageBitmap(photo);
				} else {
					toast(result.getMessage());
				}
			}
		}.setReturnClass(PublicEntity.class));
		request.execute(this);
		request.setLoadingText(R.string.loading1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled camera, gallery or crop screens fall through with nothing done.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

				case Constants.Photo.CAMERA_WITH_DATA:// 拍照
					// A camera result is read from the file path held by photoDialog, not from the
					// returned intent.
					File temp = new File(photoDialog.getFullPhotoName());
					// 启动裁剪
					photoDialog.doCropPhoto(Uri.fromFile(temp));
					break;
				case Constants.Photo.PHOTO_PICKED_WITH_DATA:// 本地相册
					if (data != null) {
						photoDialog.doCropPhoto(data.getData());
					}
					break;
				case Constants.Photo.PHOTO_REQUEST_CUT:// 裁剪结果
					if (data != null) {
						// The crop screen returns the image as a Bitmap extra named "data";
						// without it nothing is uploaded.
						Bitmap photo = data.getParcelableExtra("data");
						if (photo == null) {
							break;
						}
						ByteArrayOutputStream byteStream = null;
						try {
							byteStream = new ByteArrayOutputStream();
							// Quality 100 keeps the JPEG at full quality, so larger crops produce
							// larger Base64 uploads.
							photo.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
						} finally {
							if (byteStream != null) {
								try {
									byteStream.flush();
									byteStream.close();
									// A ByteArrayOutputStream keeps its buffer after close, so
									// toByteArray still returns the JPEG bytes.
									byte[] bytes = byteStream.toByteArray();
									String logo = new String(Base64.encode(bytes));
									setHeadImage(logo, photo);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
					break;
			}
		}
	}

	@Override
	public void onRowViewClick(RowViewAction action) {
		switch (action) {
			case name:
				// Renaming is blocked while the nickname is under review (2) or its change limit
				// is reached (4). If the status has not loaded yet, the rename screen opens.
				if (mStatusEntity != null && mStatusEntity.getNickNameState() == 2) {
					toast("昵称正在审核中");
					return;
				}else if(mStatusEntity != null && mStatusEntity.getNickNameState() == 4){
					toast("昵称最多只能修改三次");
					return;
				}
				Intent intent = new Intent(this, UserRenameActivity.class);
				startActivity(intent);
				break;
			case account:
				Intent intent2 = new Intent(this, AccountManagementActivity.class);
				startActivity(intent2);
				break;
			case identity:
				Intent intent3 = new Intent(this, ChoiceIdentityTypeActivity.class);
				// Passes the ID-card state, or 0 when no status has loaded yet.
				intent3.putExtra(Constants.IntentExtra.IDENTITY_VALUE, mStatusEntity == null ? 0 : mStatusEntity.getIdCardState());
				startActivity(intent3);
				break;
			case fund:
				Intent intent4 = new Intent(this, FundManagementActivity.class);
				startActivity(intent4);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the new-message switch sends a request: checked sends type "1" with OnOff 1,
		// unchecked with OnOff 0.
		if (buttonView == mSwitchButton1) {
			doSetSwitchButton("1", isChecked ? 1 : 0);
		}
	}

}
