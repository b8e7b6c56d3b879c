/*
 * Hosts the main screen, where a bottom RadioGroup switches among three fragments. Each fragment
 * is created the first time its tab is chosen, stored in mFragment, and then hidden or shown
 * rather than replaced; showingFragment tracks the visible one. onCreate rebuilds login state from
 * shared preferences into MyApplication. It also starts a thread that waits one second and then
 * posts to the handler, which runs an update check. Back presses use a two-press exit. Intents
 * carrying RESTART_APP reopen the splash screen, and intents carrying CLOSE_APP finish the
 * activity, which is how LoginActivity.exit closes the app. Every finish detaches the
 * DownloadManager observable.
 */
package com.galvolia.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.MyApplication;
import com.galvolia.R;
import com.galvolia.activity.base.BaseFragmentActivity;
import com.galvolia.download.DownloadManager;
import com.galvolia.fragment.MyFragment;
import com.galvolia.fragment.RobTaskFragment;
import com.galvolia.fragment.ServiceFragment;
import com.galvolia.utils.AppAutoUpdate;
import com.galvolia.utils.Common;
import com.galvolia.utils.Constants;

public class MainActivity extends BaseFragmentActivity implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Each slot stays null until its tab is first shown; the slot index is the position passed to
	 * showFragment.
	 */
	private Fragment[] mFragment = new Fragment[3];
	private boolean isExit;
	private RadioGroup mainButtom; // 底部菜单
	private RadioButton robTaskButton, serviceButton, myButton;
	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;
	/**
	 * Set in initData before any tab change, so the first showFragment call always has a fragment
	 * to hide.
	 */
	private Fragment showingFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		// The fragments are kept only in mFragment and built anew in initData, so the saved ones are
		// not restored (they would stay under the new ones); the checked tab is still restored.
		super.onCreate(null);
		// Runs before the update thread starts, so MyApplication.userId and isLogin are already
		// set when the handler fires.
		initUserData();
		// 检查是否有新版本
		thread.start();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_main);
	}

	@Override
	protected void initView() {
		mainButtom = (RadioGroup) findViewById(R.id.mainButtom);
		serviceButton = (RadioButton) findViewById(R.id.serviceButton);
		robTaskButton = (RadioButton) findViewById(R.id.robTaskButton);
		myButton = (RadioButton) findViewById(R.id.myButton);
		mainButtom.setOnCheckedChangeListener(this);
		setRadioButtonDrawableSize();
	}

	private void initUserData() {
		// With no stored value the default "true" applies and the user counts as logged out. Only
		// an explicit "false", which LoginActivity writes, restores the user id.
		if (Common.getAppInfo(this, Constants.SharedPreferences.LOGIN_INFO, Constants.SharedPreferences.IS_LOGIN_OUT, "true")
				.equals("false")) {
			MyApplication.userId = Common.getAppInfo(this, Constants.SharedPreferences.LOGIN_INFO,
					Constants.SharedPreferences.TOKEN, "");
			MyApplication.isLogin = true;
		} else {
			MyApplication.userId = "";
			MyApplication.isLogin = false;
		}
	}

	/**
	 * 动态设置radioButton图标大小
	 */
	private void setRadioButtonDrawableSize() {
		Drawable[] drawable = serviceButton.getCompoundDrawables();
		// Index 1 is the top compound drawable. setCompoundDrawables draws it using these bounds,
		// so each icon becomes a 26dp square converted to pixels.
		drawable[1].setBounds(0, 0, Common.dip2px(this, 26),
				Common.dip2px(this, 26));
		serviceButton.setCompoundDrawables(drawable[0], drawable[1],
				drawable[2], drawable[3]);
		Drawable[] drawable2 = robTaskButton.getCompoundDrawables();
		drawable2[1].setBounds(0, 0, Common.dip2px(this, 26),
				Common.dip2px(this, 26));
		robTaskButton.setCompoundDrawables(drawable2[0], drawable2[1],
				drawable2[2], drawable2[3]);
		Drawable[] drawable3 = myButton.getCompoundDrawables();
		drawable3[1].setBounds(0, 0, Common.dip2px(this, 26),
				Common.dip2px(this, 26));
		myButton.setCompoundDrawables(drawable3[0], drawable3[1], drawable3[2],
				drawable3[3]);
	}

	/**
	 * 
	 * @Title : showFragment
	 * @Type : MainActivity
	 * @Description: 显示位置Fragmnet
	 * @param position
	 *            Fragment-->0 新任务 1 : 服务 2: 我的
	 */
	public void showFragment(int position) {
		// Compares references, so selecting the tab that is already visible does nothing.
		if (showingFragment != mFragment[position]) {
			// Example: showing tab 0 and selecting tab 2. MyFragment is created and added in one
			// transaction, tab 0 is hidden in a second, and showingFragment becomes tab 2.
			// Returning to tab 0 then takes the else branch, which hides tab 2 and shows tab 0 in
			// one transaction.
			if (mFragment[position] == null) {
				newFragmet(position);
				addFragment(mFragment[position]);
				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentTransaction.hide(showingFragment).commit();
				showingFragment = mFragment[position];
			} else {
				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentTransaction.hide(showingFragment);
				mFragmentTransaction.show(mFragment[position]).commit();
				showingFragment = mFragment[position];
			}
		}
	}

	/**
	 * 
	 * @Title : newFragmet
	 * @Type : MainActivity
	 * @Description: 创建一个新的Fragment
	 * @param position
	 *            Fragment-->0 新任务 1 : 服务 2: 我的
	 */
	private void newFragmet(int position) {
		switch (position) {
		case 0:
			mFragment[position] = new RobTaskFragment();
			break;
		case 1:
			mFragment[position] = new ServiceFragment();
			break;
		case 2:
			mFragment[position] = new MyFragment();
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @Title : addFragment
	 * @Type : MainActivity
	 * @Description: 第一次添加Fragment
	 * @param fragment
	 */
	private void addFragment(Fragment fragment) {
		// Adds the fragment into frament_container. Newly added fragments are visible, so callers
		// must hide the previous one themselves.
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.add(R.id.frament_container, fragment);
		mFragmentTransaction.commit();
	}

	@Override
	protected void initData() {
		mFragmentManager = getSupportFragmentManager();
		mFragmentTransaction = mFragmentManager.beginTransaction();
		// Only tab 0 is built here and made the showing fragment. The other two wait for
		// onCheckedChanged.
		newFragmet(0);
		addFragment(mFragment[0]);
		showingFragment = mFragment[0];
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reads getIntent(), which still returns the launching intent, because onNewIntent does
		// not call setIntent.
		if (getIntent().getBooleanExtra(Constants.RESTART_APP, false)) {
			protectApplication();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra(Constants.RESTART_APP, false)) {
			protectApplication();
		}
		// CLOSE_APP is the extra that LoginActivity.exit sends on a second back press.
		if (intent.getBooleanExtra(Constants.CLOSE_APP, false)) {
			DownloadManager.getInstance(this).removeObservable();
			finish();
		}
	}

	private void protectApplication() {
		Intent i = new Intent(this, SplashActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Because finish is overridden, every exit path, including protectApplication, detaches
		// the download observer and plays the closing animation.
		DownloadManager.getInstance(this).removeObservable();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.robTaskButton:
			showFragment(0);
			break;
		case R.id.serviceButton:
			showFragment(1);
			break;
		case R.id.myButton:
			showFragment(2);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			// Back never reaches super, so this screen can only close through the second press
			// handled in exit.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessageDelayed(Constants.EXIT, 2000);
		} else {
			DownloadManager.getInstance(this).removeObservable();
			finish();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The EXIT message posted 2000 ms after the first back press disarms the exit.
			case Constants.EXIT:
				isExit = false;
				break;
			default:
				// Any message other than Constants.EXIT, such as the one the startup thread posts,
				// starts the version check on the main thread.
				new AppAutoUpdate(MainActivity.this).checkVersion(false, true);
				break;
			}
		}
	};
	/**
	 * Started once from onCreate. It sleeps off the main thread so the version check runs about a
	 * second after launch, then hands off to the handler, because UI work must happen on the main
	 * thread.
	 */
	Thread thread = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(1000);
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	});
}
