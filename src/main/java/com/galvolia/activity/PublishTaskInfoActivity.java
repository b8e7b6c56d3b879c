/*
 * Lets the user compose and submit a task with a title, reward, phone, deadline, description, up
 * to five photos and an optional voice clip, plus an optional trusteeship paid with a pay
 * password. Each resume refetches the user balance, which fills the usable-money label and records
 * whether a pay password exists for the forgot-password link. Picking a task type sets taskType
 * and reshapes the money and trusteeship views. On publish, chectInput validates the fields in a
 * fixed order and only then calls doPublishTask. That call packs every field, the Base64 photos
 * and the voice clip into the inherited requestMap, posts it, and on success opens the new task's
 * detail screen.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.AppException;
import com.MyApplication;
import com.baidu.mobstat.StatService;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.PublishTaskEntity;
import com.galvolia.entity.SpinnerEntity;
import com.galvolia.entity.UserBalanceEntity;
import com.galvolia.interfaces.DialogOnClickListener;
import com.galvolia.interfaces.OnVoiceStatusListener;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Base64;
import com.galvolia.utils.Bimp;
import com.galvolia.utils.Common;
import com.galvolia.utils.Constants;
import com.galvolia.utils.MatchUtil;
import com.galvolia.utils.StringUtils;
import com.galvolia.views.CenterDialog;
import com.galvolia.views.ImageGridView;
import com.galvolia.views.SpinnerActionStatus;
import com.galvolia.views.SpinnerDialog;
import com.galvolia.views.WheelViewDialog;
import com.galvolia.views.recodeview.VoicePlayView;
import com.galvolia.views.recodeview.VoiceRecodeView;
import com.galvolia.views.recodeview.VoiceViewAction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Registers itself as the listener for clicks, recorder status, image-grid changes and radio
 * changes, so every callback runs on this instance and shares its fields.
 */
public class PublishTaskInfoActivity extends BaseActivity implements View.OnClickListener, OnVoiceStatusListener, ImageGridView.OnImageGridViewListener, RadioGroup.OnCheckedChangeListener {

	private EditText edt_publishtaskinfo_title;
	private EditText edt_publishtaskinfo_money;
	private EditText edt_publishtaskinfo_phone;
	private TextView tx_publishtaskinfo_time;
	private EditText edt_taskinfo;
	private Button btn_publish;
	private RadioGroup radiogroup_trusteeship;
	private RadioButton radiobtn_trusteeship;
	private RadioButton radiobtn_nottrusteeship;

	private TextView tx_usablemoney;
	private EditText edt_transactionpwd;

	private ImageGridView gridview;
	private HorizontalScrollView selectimg_horizontalScrollView;
	private VoiceRecodeView voiceView;

	private VoicePlayView voicePlayView;
	/**
	 * Set only when a recording of 4 to 60 seconds completes; read by playback and by
	 * getVoiceBase64.
	 */
	private String voicePath;
	private TextView tx_imagenumber;
	private ScrollView scrollView1;

	private LinearLayout ll_trusteeship;
	private CheckBox check_task;
	private TextView public_info_agreement;

	private TextView tx_forget;
	/**
	 * Stays null until the first balance reply arrives, and is replaced on every later reply.
	 */
	private UserBalanceEntity mUserBalanceEntity;

	/**
	 * Both dialogs are built on first use and then reused, so their labels and listeners are fixed
	 * at creation.
	 */
	private CenterDialog dialog;
	private SpinnerDialog spinnerDialog;

	private TextView tx_typeinfo;
	private TextView tx_publishtaskinfo_type;

	// 223244: single reward task, 223412: bidding task
	private int taskType = 223244;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.publishtaskinfo_activity, true, false);
	}

	@Override
	protected void initView() {
		setTitleBarText("发布任务");
		hideTitleRightButton();
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		tx_typeinfo = (TextView) findViewById(R.id.tx_typeinfo);
		tx_publishtaskinfo_type = (TextView) findViewById(R.id.tx_publishtaskinfo_type);
		edt_publishtaskinfo_title = (EditText) findViewById(R.id.edt_publishtaskinfo_title);
		edt_publishtaskinfo_money = (EditText) findViewById(R.id.edt_publishtaskinfo_money);
		edt_publishtaskinfo_phone = (EditText) findViewById(R.id.edt_publishtaskinfo_phone);
		tx_publishtaskinfo_time = (TextView) findViewById(R.id.tx_publishtaskinfo_time);
		edt_taskinfo = (EditText) findViewById(R.id.edt_taskinfo);
		btn_publish = (Button) findViewById(R.id.btn_publish);
		radiogroup_trusteeship = (RadioGroup) findViewById(R.id.radiogroup_trusteeship);
		radiobtn_trusteeship = (RadioButton) findViewById(R.id.radiobtn_trusteeship);
		radiobtn_nottrusteeship = (RadioButton) findViewById(R.id.radiobtn_nottrusteeship);
		tx_usablemoney = (TextView) findViewById(R.id.tx_canusemoney);
		edt_transactionpwd = (EditText) findViewById(R.id.edt_transactionpwd);
		selectimg_horizontalScrollView = (HorizontalScrollView) findViewById(R.id.selectimg_horizontalScrollView);
		gridview = (ImageGridView) findViewById(R.id.noScrollgridview);
		voiceView = (VoiceRecodeView) findViewById(R.id.tx_mic);
		voicePlayView = (VoicePlayView) findViewById(R.id.btn_thismic);
		tx_imagenumber = (TextView) findViewById(R.id.tx_imagenumber);
		ll_trusteeship = (LinearLayout) findViewById(R.id.ll_trusteeship);
		check_task = (CheckBox) findViewById(R.id.check_task);
		public_info_agreement = (TextView) findViewById(R.id.public_info_agreement);
		tx_forget = (TextView) findViewById(R.id.tx_forget);
		tx_forget.setOnClickListener(this);
		public_info_agreement.setOnClickListener(this);
		voicePlayView.setOnClickListener(this);
		voiceView.setOnVoiceStatusListener(this);
		tx_publishtaskinfo_time.setOnClickListener(this);
		btn_publish.setOnClickListener(this);
		radiogroup_trusteeship.setOnCheckedChangeListener(this);
		tx_publishtaskinfo_type.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		gridview.initData(selectimg_horizontalScrollView, this);

		// An absent extra reads as 0; a value of 1 hides the trusteeship radio group from the
		// start.
		int type = getIntent().getIntExtra(Constants.IntentExtra.TASKTYPE_VALUE, 0);
		if (type == 1) {
			radiogroup_trusteeship.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Refreshing on every resume means the pay-password flag read by tx_forget is current
		// after returning from the password screens.
		getUsableMoney();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void getUsableMoney() {
		// requestMap is shared with doPublishTask, so it must be cleared before each build or
		// leftover publish fields would be sent with this GET.
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);

		Request requset = new Request("AppTask", Request.RequestMethod.GET, requestMap);
		requset.setCallBack(new JsonCallBack<UserBalanceEntity>() {

			@Override
			public void onSuccess(UserBalanceEntity result) {
				// The entity is kept even when Result is not 1, so tx_forget still reads its flag;
				// only the label update depends on Result being 1.
				mUserBalanceEntity = result;
				if (result.getResult() == 1) {
					tx_usablemoney.setText(String.format(getResources().getString(R.string.publishtask_canusemoney), result.getBalance() + ""));
				}
			}

			@Override
			public void onFailure(AppException result) {

			}
		}.setReturnClass(UserBalanceEntity.class));

		requset.executeForNoDilaog(this);
	}

	/**
	 * Expects chectInput to have validated the fields first. For a bidding task the money field
	 * has been cleared and disabled, so MoneyReward goes out as an empty string.
	 */
	private void doPublishTask(String title, String money, String phone, String time, String label, String password) {
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		requestMap.put("CategoryID", getIntent().getStringExtra(Constants.IntentExtra.CHILDTYPE_VALUE));
		requestMap.put("TransactionMode", taskType);
		requestMap.put("Title", title);
		requestMap.put("Description", label);
		requestMap.put("FinishDate", time);
		requestMap.put("MoneyReward", money);
		requestMap.put("Attachment", getBitmapString());
		requestMap.put("AttachmentSuffix", "png");
		// The play view being visible is taken as the sign that a clip exists; otherwise both
		// Voice and VoiceSuffix are sent as empty strings.
		requestMap.put("Voice", voicePlayView.getVisibility() == View.VISIBLE ? getVoiceBase64() : "");
		requestMap.put("VoiceSuffix", voicePlayView.getVisibility() == View.VISIBLE ? "amr" : "");
		// IsTrust is 1 only when the trusteeship panel is shown and its radio is checked. Bidding
		// mode hides the panel, so it always sends 0 and an empty PayPwd. A visible panel sends
		// the MD5 of the typed password.
		requestMap.put("IsTrust", ll_trusteeship.getVisibility() == View.VISIBLE && radiobtn_trusteeship.isChecked() ? 1 : 0);
		requestMap.put("PayPwd", ll_trusteeship.getVisibility() == View.VISIBLE ? Common.getMD5Str(password) : "");
		requestMap.put("Mobile", phone);
		requestMap.put("VirtualCurrency", "");

		Request requset = new Request("AppTask", Request.RequestMethod.POST, requestMap);
		requset.setCallBack(new JsonCallBack<PublishTaskEntity>() {
			@Override
			public void onSuccess(PublishTaskEntity result) {
				// The server message is shown whatever the result; onFailure does nothing, so a
				// failed request leaves the form open without a message from this code.
				toast(result.getMessage());
				if (result.getResult() == 1) {
					// Finishing before starting the detail screen keeps the publish form off the
					// back stack.
					finish();
					Intent intent = new Intent(PublishTaskInfoActivity.this, TaskInfoActivity.class);
					intent.putExtra(Constants.IntentExtra.ITEM_ID_VALUE, result.getTaskId());
					startActivity(intent);
				}
			}

			@Override
			public void onFailure(AppException result) {

			}
		}.setReturnClass(PublishTaskEntity.class));
		requset.execute(this);
	}

	/**
	 * Checks stop at the first failure, which shows its own toast. For example, an empty title
	 * together with a bad phone reports only the title. Money is required only for taskType
	 * 223244. A time equal to the R.string.tasktime placeholder means no deadline was picked. The
	 * password is required only when the trusteeship panel is visible and trusteeship is checked.
	 */
	private void chectInput() {
		String title = edt_publishtaskinfo_title.getText().toString().trim();
		String money = edt_publishtaskinfo_money.getText().toString().trim();
		String phone = edt_publishtaskinfo_phone.getText().toString().trim();
		String time = tx_publishtaskinfo_time.getText().toString();
		String label = edt_taskinfo.getText().toString().trim();
		String password = edt_transactionpwd.getText().toString().trim();
		if (StringUtils.isEmpty(title)) {
			toast("请输入任务标题");
		} else if (taskType == 223244 && StringUtils.isEmpty(money)) {
			toast("请输入悬赏金额");
		} else if (!MatchUtil.isPhone(phone)) {
			toast("请输入正确的手机号码");
		} else if (time.equals(getResources().getString(R.string.tasktime))) {
			toast("请选择截稿时间");
		} else if (StringUtils.isEmpty(label)) {
			toast("请输入任务详情");
		} else if (ll_trusteeship.getVisibility() == View.VISIBLE && radiobtn_trusteeship.isChecked() && StringUtils.isEmpty(password)) {
			toast("请输入支付密码");
		} else if (!check_task.isChecked()) {
			toast("请同意《阿拉神灯发布协议》");
		} else {
			// Playback is stopped before the clip file is read for upload.
			if (voicePlayView != null && voicePlayView.isPlaying()) {
				voicePlayView.stopPlayVoice();
			}
			doPublishTask(title, money, phone, time, label, password);
		}
	}

	/**
	 * Compresses each grid bitmap to JPEG at quality 70, Base64-encodes it and joins the results
	 * with commas: two images give "A,B", and an empty grid gives "". The bytes are read in the
	 * finally block. Closing a ByteArrayOutputStream does not discard its buffer, so toByteArray
	 * still returns the data.
	 */
	private String getBitmapString() {
		StringBuilder sp = new StringBuilder();
		for (int i = 0; i < gridview.getBitmapList().size(); i++) {
			ByteArrayOutputStream b = null;
			try {
				b = new ByteArrayOutputStream();
				gridview.getBitmapList().get(i).compress(Bitmap.CompressFormat.JPEG, 70, b);
			} finally {
				if (b != null) {
					try {
						b.flush();
						b.close();
						byte[] bs = b.toByteArray();
						if (sp.length() > 0) {
							sp.append(",");
						}
						sp.append(new String(Base64.encode(bs)));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return sp.toString();
	}

	/**
	 * Reads the whole file into a buffer sized by its length with a single read, then encodes it.
	 * Any exception, including a null voicePath, makes it return null.
	 */
	private String getVoiceBase64() {
		File file = new File(voicePath);
		String s = null;
		try {
			FileInputStream inputFile = new FileInputStream(file);
			byte[] buffer = new byte[(int) file.length()];
			inputFile.read(buffer);
			inputFile.close();
			s = new String(Base64.encode(buffer));
		} catch (Exception e) {

		}
		return s;
	}

	/**
	 * The left button closes the dialog and opens the password screen in set-pay-password mode;
	 * the right button only dismisses.
	 */
	private void setPasswordDialog() {
		if (dialog == null) {
			dialog = new CenterDialog(PublishTaskInfoActivity.this, new DialogOnClickListener() {

				@Override
				public void onClickRightBtn(Dialog dialog) {
					dialog.dismiss();
				}

				@Override
				public void onClickLeftBtn(Dialog dialog) {
					dialog.dismiss();
					Intent intent = new Intent(PublishTaskInfoActivity.this, ChangePasswordActivity.class);
					intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.SET_PAY_PASSWORD);
					startActivity(intent);
				}
			});

			dialog.doSetDialog(dialog, "提示", "您尚未设置支付密码", "设置密码", "取消");
			dialog.show();
		} else {
			dialog.show();
		}

	}

	/**
	 * Spinner index 0 maps to the single-reward code and index 1 to bidding. The view changes are
	 * then applied by setTaskTypeView with the same index.
	 */
	private void showTaskTypeDialog() {
		if (spinnerDialog == null) {
			ArrayList<SpinnerEntity> spinnerEntities = new ArrayList<SpinnerEntity>();
			spinnerEntities.add(new SpinnerEntity("单人悬赏", "0"));
			spinnerEntities.add(new SpinnerEntity("招标任务", "1"));
			spinnerDialog = new SpinnerDialog(this);
			spinnerDialog.setAdapterData(spinnerEntities, R.string.tasktype);
			spinnerDialog.setOnSpinnerDialogListener(new SpinnerDialog.OnSpinnerDialogListener() {
				@Override
				public void selectDialogClick(int index, SpinnerEntity spinnerEntity, SpinnerActionStatus action) {
					tx_publishtaskinfo_type.setText(spinnerEntity.getLabel());
					switch (index) {
					case 0:
						taskType = 223244;
						break;
					case 1:
						taskType = 223412;
						break;
					}
					setTaskTypeView(index);
				}
			}, SpinnerActionStatus.task_type);
		}
		spinnerDialog.show();
	}

	/**
	 * Index 0 restores reward mode: the money field is cleared and editable, and the trusteeship
	 * panel is shown. The radio group stays hidden if the screen was opened with type 1. Index 1
	 * hides both and disables the money field. Clearing money in both branches stops a value typed
	 * in one mode from being sent in the other.
	 */
	private void setTaskTypeView(int index) {
		switch (index) {
		case 0:
			int type = getIntent().getIntExtra(Constants.IntentExtra.TASKTYPE_VALUE, 0);
			if (type == 1) {
				radiogroup_trusteeship.setVisibility(View.GONE);
				ll_trusteeship.setVisibility(View.VISIBLE);
			} else {
				radiogroup_trusteeship.setVisibility(View.VISIBLE);
				ll_trusteeship.setVisibility(View.VISIBLE);
			}
			edt_publishtaskinfo_money.setText("");
			edt_publishtaskinfo_money.setEnabled(true);
			edt_publishtaskinfo_money.setHint("设置悬赏金额");
			tx_typeinfo.setText(getResources().getString(R.string.typeinfo1));
			break;
		case 1:
			radiogroup_trusteeship.setVisibility(View.GONE);
			ll_trusteeship.setVisibility(View.GONE);
			edt_publishtaskinfo_money.setText("");
			edt_publishtaskinfo_money.setEnabled(false);
			edt_publishtaskinfo_money.setHint("面议");
			tx_typeinfo.setText(getResources().getString(R.string.typeinfo2));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tx_publishtaskinfo_type:
			showTaskTypeDialog();
			break;
		case R.id.tx_publishtaskinfo_time:
			// A new wheel dialog is made on each tap, starting at the current time. The formatted
			// text goes into the label, which is later sent as FinishDate exactly as displayed.
			WheelViewDialog dialog = new WheelViewDialog(this);
			dialog.showWheelViewDialog(new Date().getTime());
			dialog.setOnWheelViewDialgCallBack(new WheelViewDialog.OnWheelViewDialgCallBack() {

				@Override
				public void onSelectWheelViewValue(long timeLong) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
					tx_publishtaskinfo_time.setText(sdf.format(new Date(timeLong)));
				}
			});
			break;
		case R.id.btn_thismic:
			// The same view toggles playback, so a tap while playing stops it rather than
			// restarting.
			if (voicePlayView.isPlaying()) {
				voicePlayView.stopPlayVoice();
			} else {
				voicePlayView.startPlayVoice(voicePath);
			}
			break;
		case R.id.tx_forget:
			// Until the balance reply has come it is not known whether a pay password is set.
			if (mUserBalanceEntity == null) {
				break;
			}
			// An IsPayPwd of 0 means no pay password is set, which offers to create one; any other
			// value opens verification to recover it.
			if (mUserBalanceEntity.getIsPayPwd() == 0) {
				setPasswordDialog();
			} else {
				Intent intent = new Intent(PublishTaskInfoActivity.this, InputVerifyActivity.class);
				intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.FIND_PAY_PASSWORD);
				startActivity(intent);
			}
			break;
		case R.id.public_info_agreement:
			Intent agreementIntent = new Intent(this, AgreementActivity.class);
			agreementIntent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.PUBLISH_TASK);
			startActivity(agreementIntent);
			break;
		case R.id.btn_publish:
			chectInput();
			break;
		}
	}

	@Override
	public void onVoiceStatusChanged(VoiceViewAction what, String path) {
		switch (what) {
		case complete:
			// Durations from 4 to 60 inclusive are accepted. A 3-second clip only shows the error
			// toast and leaves any earlier voicePath and play view unchanged.
			if (voiceView.getVoiceTime() >= 4 && voiceView.getVoiceTime() <= 60) {
				voicePath = path;
				voicePlayView.setVoicePath(path);
				voicePlayView.setVoieTime(voiceView.getVoiceTime() + "");
			} else {
				toast(getResources().getString(R.string.recode_error));
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed returns from the camera or gallery are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Constants.Photo.CAMERA_WITH_DATA:
				// The camera result carries no bitmap, so the photo is decoded from the file path
				// the grid recorded when it launched the camera.
				String fileName = gridview.getFullPhotoName();
				if (!StringUtils.isEmpty(fileName)) {
					Bitmap bm = Bimp.getimage(fileName);
					if (bm == null) {
						toast("拍照失败，请重试");
					} else {
						// Each accepted bitmap goes both into the static PhotoActivity.bitmap list
						// and into the grid, and the grid is then re-initialised to show it.
						PhotoActivity.bitmap.add(bm);
						gridview.addImageToList(bm);
						gridview.gridviewInit();
					}
				}
				break;
			case Constants.Photo.PHOTO_PICKED_WITH_DATA:
				if (data != null) {
					try {
						Uri originalUri = data.getData();
						String[] proj = { MediaStore.Images.Media.DATA };
						// The gallery URI is resolved to a file path through the media DATA
						// column. Any exception along the way, such as a null cursor or a missing
						// column, ends in the same failure toast.
						Cursor cursor = managedQuery(originalUri, proj, null, null, null);
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String fileNameString = cursor.getString(column_index);
						Bitmap bm = Bimp.getimage(fileNameString);
						if (bm == null) {
							toast("图片读取失败，请重试");
							// Returning instead of breaking just skips the rest of the method,
							// since nothing follows the switch.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Grid bitmaps are recycled and playback is stopped so neither outlives the screen.
		if (gridview != null) {
			gridview.recycle();
		}
		if (voicePlayView != null && voicePlayView.isPlaying()) {
			voicePlayView.stopPlayVoice();
		}
	}

	@Override
	public void onImageGridViewChanged(int size) {
		// Five is the remaining-slot base: two images give the values "2" and "3".
		tx_imagenumber.setText(String.format(getResources().getString(R.string.imagenumber), size + "", (5 - size) + ""));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Choosing no trusteeship hides the panel, which makes doPublishTask send IsTrust 0 with
		// an empty PayPwd and lets chectInput skip the password check.
		switch (checkedId) {
		case R.id.radiobtn_trusteeship:
			ll_trusteeship.setVisibility(View.VISIBLE);
			break;
		case R.id.radiobtn_nottrusteeship:
			ll_trusteeship.setVisibility(View.GONE);
			break;
		}
	}

}
