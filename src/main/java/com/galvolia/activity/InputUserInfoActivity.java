/*
 * Collects a real name, an ID-card number and photos of the card's front and back, then posts them
 * to AppIdCard. Tapping either image opens TakePhotoDialog and records which side was tapped in
 * isFrontORBack. The picture returns in onActivityResult, either from the camera as a file named
 * by the dialog or from the gallery as a content URI. It is compressed to JPEG at quality 60,
 * Base64-encoded into slot 0 or 1 of imageBase64List and shown on the tapped image.
 * doCheckUserInfo checks the inputs in a fixed order and reports only the first problem it finds.
 * On success it returns to UserInfoActivity and clears the screens above it.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.AppException;
import com.MyApplication;
import com.baidu.mobstat.StatService;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.PublicEntity;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Base64;
import com.galvolia.utils.Bimp;
import com.galvolia.utils.Constants;
import com.galvolia.utils.StringUtils;
import com.galvolia.views.TakePhotoDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class InputUserInfoActivity extends BaseActivity implements View.OnClickListener
{
	private TextView tx_phone;
	private EditText edt_username, edt_usernumber;
	private ImageView img_front, img_back;
	private Button btn_inputuserinfo;
	/**
	 * true stands for the front (slot 0) and false for the back (slot 1). It is set on the tap and
	 * read when the photo comes back, so the last image tapped decides the slot.
	 */
	private boolean isFrontORBack;
	private TakePhotoDialog dialog;
	/**
	 * Index 0 holds the front and index 1 the back. Both stay null until a photo is taken, and
	 * StringUtils.isEmpty treats null as missing.
	 */
	private String[] imageBase64List=new String[2];
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.inputuserinfo_activity, true, false);
	}

	@Override
	protected void initView()
	{
		setTitleBarText("填写个人资料");
		hideTitleRightButton();

		tx_phone = (TextView) findViewById(R.id.tx_phone);
		edt_username = (EditText) findViewById(R.id.edt_username);
		edt_usernumber = (EditText) findViewById(R.id.edt_usernumber);
		img_front = (ImageView) findViewById(R.id.img_front);
		img_back = (ImageView) findViewById(R.id.img_back);
		btn_inputuserinfo = (Button) findViewById(R.id.btn_inputuserinfo);
		
		img_back.setOnClickListener(this);
		img_front.setOnClickListener(this);
		btn_inputuserinfo.setOnClickListener(this);
		
	}

	@Override
	protected void initData()
	{
		tx_phone.setText(MyApplication.userPhone);
		
		// One dialog serves both images; onActivityResult asks it for the camera file name through
		// getFullPhotoName.
		dialog=new TakePhotoDialog(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPause(this);
	}
	
	/**
	 * 提交认证方法
	 */
	private void doCheckUserInfo()
	{
		String realname = edt_username.getText().toString().trim();
		String idnumer = edt_usernumber.getText().toString().trim();
		
		if(StringUtils.isEmpty(realname))
		{
			toast("请输入真实姓名");
		}
		else if(StringUtils.isEmpty(idnumer))
		{
			toast("请输入身份证号码");
		}
		else if(idnumer.length()<15)
		{
			toast("请输入正确的身份证号码");
		}
		else if(StringUtils.isEmpty(imageBase64List[0]))
		{
			toast("请上传身份证正面照片");
		}
		else if(StringUtils.isEmpty(imageBase64List[1]))
		{
			toast("请上传身份证背面照片");
		}
		else
		{
			requestMap.clear();
			requestMap.put("UserId", MyApplication.userId);
			requestMap.put("PhoneNumber", MyApplication.userPhone);
			requestMap.put("Name", realname);
			requestMap.put("IdCardNumber", idnumer);
			
			requestMap.put("IdCardFrist", imageBase64List[0]);
			requestMap.put("IdCardEnd", imageBase64List[1]);
			
			Request request =new Request("AppIdCard", Request.RequestMethod.POST, requestMap);
			
			request.setCallBack(new JsonCallBack<PublicEntity>()
			{
				@Override
				public void onSuccess(PublicEntity result)
				{
					// A result of 1 means the check was accepted. The server message is shown in
					// both branches.
					if(result.getResult()==1)
					{
						toast(result.getMessage());
						
						Intent intent =new Intent(InputUserInfoActivity.this, UserInfoActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //回到已存在的UserInfoActivity，并关闭其上的Activity
						startActivity(intent);
					}
					else
					{
						toast(result.getMessage());
					}
				}
				
				@Override
				public void onFailure(AppException result){
				}
			}
			.setReturnClass(PublicEntity.class));
			request.execute(this);
			
		}
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.img_front:
			dialog.show();
			isFrontORBack = true;
			break;

		case R.id.img_back:
			dialog.show();
			isFrontORBack = false;
			break;

		case R.id.btn_inputuserinfo:
			doCheckUserInfo();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any other result code, such as a cancelled pick, leaves the earlier photo and its Base64
		// text as they were.
		if (resultCode == RESULT_OK)
		{
			Bitmap bitmap = null;

			switch (requestCode)
			{
			case Constants.Photo.CAMERA_WITH_DATA: // 拍照
				// 获取全路径的名称
				bitmap = Bimp.getimage(dialog.getFullPhotoName());
				if(bitmap==null)
				{
					toast("拍照失败，请重试");
					return;
				}

				break;
			// For the gallery, the content URI is turned into a file path through the MediaStore
			// DATA column. A lookup that throws is told; a picture that can't be decoded leaves
			// bitmap null and the pick is dropped.
			case Constants.Photo.PHOTO_PICKED_WITH_DATA: // 相册
				if (data != null)
				{
					try
					{
						Uri originalUri = data.getData();
						String[] proj =
						{ MediaStore.Images.Media.DATA };

						// The query asks only for the DATA column, and the first row gives the
						// file path that Bimp.getimage decodes.
						Cursor cursor = managedQuery(originalUri, proj, null, null, null);

						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

						cursor.moveToFirst();

						String path = cursor.getString(column_index);

						bitmap = Bimp.getimage(path);
					}
					catch (Exception e)
					{
						toast("图片读取失败，请重试");
					}
				}
				break;
			default:
				break;
			}
			
			// Covers a failed gallery lookup, a null Intent and unknown request codes. Nothing is
			// stored and no image changes.
			if (bitmap == null)
			{
				return;
			}
			
			ByteArrayOutputStream photoOS = null;

			try
			{
				photoOS = new ByteArrayOutputStream();
				// Quality 60 of 100 keeps the Base64 payload smaller than a full-quality JPEG.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, photoOS);
			}
			finally
			{
				if (photoOS != null)
				{
					try
					{
						photoOS.flush();
						photoOS.close();
						
						// Reading the bytes after close is valid, because closing a
						// ByteArrayOutputStream has no effect on its buffer.
						byte[] bytes = photoOS.toByteArray();
						
						if(isFrontORBack)
						{
							// The encoded text is what doCheckUserInfo later sends as IdCardFrist
							// or IdCardEnd.
							imageBase64List[0]=new String(Base64.encode(bytes));
							img_front.setImageBitmap(bitmap);
						}
						else
						{
							imageBase64List[1]=new String(Base64.encode(bytes));
							img_back.setImageBitmap(bitmap);
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
}
