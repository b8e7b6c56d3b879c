/*
 * Drives the user-center screen: it builds the title bar, a head view and two groups of clickable
 * rows, then picks a logged-in or logged-out layout each time it resumes. The choice rests on the
 * IS_LOGIN_OUT value stored under LOGIN_INFO. The logged-in path first shows cached name and
 * avatar, then fetches fresh user info whose callback updates the head, the count badges and the
 * moderator row, and saves the new name and avatar. Taps on rows and buttons open other
 * activities, and several rows send a logged-out user to the login screen. Logging out goes
 * through a confirm dialog that flips the stored flag, which the next onResume picks up.
 */
package com.galvolia.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.AppException;
import com.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galvolia.R;
import com.galvolia.activity.AboutActivity;
import com.galvolia.activity.FeedBackActivity;
import com.galvolia.activity.InputPhoneOrPwdActivity;
import com.galvolia.activity.LoginActivity;
import com.galvolia.activity.MessageNoticeListActivity;
import com.galvolia.activity.ReviewTaskListActivity;
import com.galvolia.activity.ShareActivity;
import com.galvolia.activity.TransactionManagementActivity;
import com.galvolia.activity.UserInfoActivity;
import com.galvolia.activity.base.BaseFragment;
import com.galvolia.entity.MainUserInfoEntity;
import com.galvolia.interfaces.DialogOnClickListener;
import com.galvolia.interfaces.OnRowViewClickListener;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Common;
import com.galvolia.utils.Constants;
import com.galvolia.views.CenterDialog;
import com.galvolia.views.headview.HeadView;
import com.galvolia.views.rowview.RowView;
import com.galvolia.views.rowview.RowViewAction;
import com.galvolia.views.rowview.RowViewEntity;
import com.galvolia.views.rowview.RowViewGroup;

import java.util.ArrayList;

/**
 * 我的界面
 * 
 */
public class MyFragment extends BaseFragment implements View.OnClickListener, OnRowViewClickListener {

    private RelativeLayout title_leftButton; // 左边按钮
    private Button title_rightButton; // 右边按钮
    private TextView title_text; // 中间文字

    private HeadView headview1; // 头像
    private LinearLayout ll_usercenter_top2; // 未登陆界面
    private TextView tx_login, tx_register; // 立即登陆 和 立即注册
    private Button btn_loginout;

    private RowViewGroup rowviewGroup1, rowviewGroup2; // 行控件
    private ArrayList<RowViewEntity> mRowViewEntity1; // 行数据List
    private ArrayList<RowViewEntity> mRowViewEntity2; // 行数据List
    /**
     * Created on the first logout tap and reused for later taps, so only one CenterDialog exists
     * per fragment instance.
     */
    private CenterDialog dialog; // 对话框
    private DisplayImageOptions options; // 图片加载类

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without attaching to container; the fragment framework adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.usercenter_activity, container,
                false);
        // initView must run first because it looks up every widget that onResume and the network
        // callback later touch.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        rowviewGroup1 = (RowViewGroup) view.findViewById(R.id.rowviewGroup1);

        mRowViewEntity1 = new ArrayList<RowViewEntity>();
        mRowViewEntity1
                .add(new RowViewEntity(R.drawable.review_icon,
                        R.string.usercenter_reviewtask, RowViewAction.reviewtask,
                        this));
        mRowViewEntity1.add(new RowViewEntity(R.drawable.test,
                R.string.usercenter_transactions, RowViewAction.transactions,
                this));
        // Rows are handed to the group as entities and only built by the notify call, so hiding by
        // tag must come after it.
        rowviewGroup1.initData(mRowViewEntity1);
        rowviewGroup1.notityDataChange();
        // The row tagged 1 in this group starts hidden and is shown only when the user-info fetch
        // reports getIsModerator() == 1.
        rowviewGroup1.hideRowViewWithTag(1);

        rowviewGroup2 = (RowViewGroup) view.findViewById(R.id.rowviewGroup2);

        mRowViewEntity2 = new ArrayList<RowViewEntity>();
        mRowViewEntity2.add(new RowViewEntity(R.drawable.sound_on_icon,
                R.string.usercenter_message, RowViewAction.message, this));
        mRowViewEntity2.add(new RowViewEntity(R.drawable.list_format_icon,
                R.string.usercenter_comments, RowViewAction.comments, this));
        mRowViewEntity2.add(new RowViewEntity(R.drawable.share_icon,
                R.string.usercenter_share, RowViewAction.share, this));
        mRowViewEntity2.add(new RowViewEntity(R.drawable.about_us_icon,
                R.string.usercenter_about, RowViewAction.about, this));

        rowviewGroup2.initData(mRowViewEntity2);
        rowviewGroup2.notityDataChange();

        headview1 = (HeadView) view.findViewById(R.id.headview1);
        // The head view reports taps as RowViewAction.userinfo through the same onRowViewClick
        // handler the rows use.
        headview1.setOnClickListener(RowViewAction.userinfo, this);
        headview1.setHeadViewForBig();

        title_leftButton = (RelativeLayout) view
                .findViewById(R.id.title_leftButton);
        title_rightButton = (Button) view.findViewById(R.id.title_rightButton);
        title_text = (TextView) view.findViewById(R.id.title_text);

        ll_usercenter_top2 = (LinearLayout) view
                .findViewById(R.id.ll_usercenter_top2);
        tx_login = (TextView) view.findViewById(R.id.tx_login);
        tx_register = (TextView) view.findViewById(R.id.tx_register);

        btn_loginout = (Button) view.findViewById(R.id.btn_loginout);

        // Title side buttons are kept INVISIBLE rather than GONE, so the centre text keeps its
        // layout position.
        title_leftButton.setVisibility(View.INVISIBLE);
        title_rightButton.setVisibility(View.INVISIBLE);
        title_text.setText("用户中心");

        tx_login.setOnClickListener(this);
        tx_register.setOnClickListener(this);
        btn_loginout.setOnClickListener(this);
    }

    private void initData() {

        // Avatar loading shows R.drawable.image on failure and caches results in memory and on
        // disk; onResume always runs after onCreateView, so this is built before isLogined passes
        // it on.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.image).cacheInMemory(true)
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .build();
    }

    /**
     * 已登陆
     */
    private void isLogined() {
        // Hides the login/register panel and shows the head view and logout button.
        btn_loginout.setVisibility(View.VISIBLE);
        headview1.setVisibility(View.VISIBLE);
        ll_usercenter_top2.setVisibility(View.GONE);
        // The empty-string default means a missing stored phone, avatar or name shows as blank
        // rather than failing.
        headview1.setPhone(Common.getAppInfo(getActivity(), Constants.SharedPreferences.LOGIN_INFO,
                Constants.SharedPreferences.USER_PHONE, ""));
        // Level and type come from MyApplication statics filled by an earlier successful fetch;
        // before any fetch in this process they hold whatever they were set to elsewhere.
        headview1.notifyDataChange(Common.getAppInfo(getActivity(),
                Constants.SharedPreferences.LOGIN_INFO, Constants.SharedPreferences.USER_HEAD_URL, ""), Common.getAppInfo(
                getActivity(), Constants.SharedPreferences.LOGIN_INFO, Constants.SharedPreferences.LOGIN_NAME, ""),
                MyApplication.userLevel, MyApplication.userType, options);
        // userId is taken from the value stored under TOKEN and must be set before
        // doGetMainUserInfo, which sends it as the "UserId" parameter.
        MyApplication.userId = Common.getAppInfo(this.getActivity(),
                Constants.SharedPreferences.LOGIN_INFO, Constants.SharedPreferences.TOKEN, "");
        MyApplication.isLogin = true;
        // A fetch is sent on every resume while logged in, so badges and the moderator row refresh
        // each time the screen returns.
        doGetMainUserInfo();
    }

    /**
     * 未登陆
     */
    private void isLoginOut() {
        btn_loginout.setVisibility(View.GONE);
        headview1.setVisibility(View.GONE);
        // Shows the login/register panel, then the three count badges are reset to "0" so a
        // previous session's counts do not stay visible.
        ll_usercenter_top2.setVisibility(View.VISIBLE);
        ((RowView) rowviewGroup2.findViewWithTag(1)).setPromptText("0");
        ((RowView) rowviewGroup1.findViewWithTag(1)).setPromptText("0");
        ((RowView) rowviewGroup1.findViewWithTag(2)).setPromptText("0");
        MyApplication.userId = "";
        MyApplication.isLogin = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the exact string "false" counts as logged in; a missing value defaults to "true",
        // so a fresh install shows the logged-out layout.
        if (Common.getAppInfo(this.getActivity(), Constants.SharedPreferences.LOGIN_INFO,
                Constants.SharedPreferences.IS_LOGIN_OUT, "true").equals("false"))
            isLogined();
        else
            isLoginOut();

        // The row tagged 4 in the second group gets a "NEW" badge while the app-update flag is
        // set; an empty string clears it.
        if (MyApplication.ableUpateAPK) {
            rowviewGroup2.getRowViewWithTag(4).setPromptTextForNew("NEW");
        } else {
            rowviewGroup2.getRowViewWithTag(4).setPromptTextForNew("");
        }

    }

    /**
     * save userInfo
     */
    private void saveUserSharedPreferences(MainUserInfoEntity mUserInfoEntity) {
        // Only nickname and avatar are persisted, which lets isLogined show them on the next
        // resume before the fetch returns.
        Common.setAppInfo(getActivity(), Constants.SharedPreferences.LOGIN_INFO, Constants.SharedPreferences.LOGIN_NAME,
                mUserInfoEntity.getNickName());
        Common.setAppInfo(getActivity(), Constants.SharedPreferences.LOGIN_INFO, Constants.SharedPreferences.USER_HEAD_URL,
                mUserInfoEntity.getAvatar());
        // Phone, level and type live only in MyApplication statics, so they are lost when the
        // process ends.
        MyApplication.userHead = mUserInfoEntity.getAvatar();
        MyApplication.userPhone = mUserInfoEntity.getPhoneNumber();
        MyApplication.userLevel = mUserInfoEntity.getLevelImgUrl();
        MyApplication.userType = mUserInfoEntity.getIsRenZheng();
    }

    /**
     * 获取用户信息
     */
    private void doGetMainUserInfo() {
        // requestMap is inherited from BaseFragment and reused, so it is cleared to keep earlier
        // parameters out of this request.
        requestMap.clear();
        requestMap.put("UserId", MyApplication.userId);

        // GET to "AppUserLogin"; the callback is given MainUserInfoEntity as the class to return,
        // matching its type parameter.
        Request request = new Request("AppUserLogin", Request.RequestMethod.GET,
                requestMap);
        request.setCallBack(new JsonCallBack<MainUserInfoEntity>() {

            // A failed fetch changes nothing, so the screen keeps the cached name, avatar and "0"
            // or old counts.
            @Override
            public void onFailure(AppException result) {
            }

            @Override
            public void onSuccess(MainUserInfoEntity result) {
                // Only a result code of 1 updates the screen; any other code is ignored like a
                // failure.
                if (result.getResult() == 1) {
                    saveUserSharedPreferences(result);
                    headview1.notifyDataChange(result.getAvatar(),
                            result.getNickName(), result.getLevelImgUrl(),
                            result.getIsRenZheng(), options);
                    headview1.setPhone(result.getPhoneNumber());
                    ((RowView) rowviewGroup2.findViewWithTag(1))
                            .setPromptText(result.getMsgTotal() + "");
                    ((RowView) rowviewGroup1.findViewWithTag(1))
                            .setPromptText(result.getModeratorTotal() + "");
                    ((RowView) rowviewGroup1.findViewWithTag(2))
                            .setPromptText(result.getTaskTotal() + "");
                    // Shows or hides the moderator row on each fetch, so losing moderator status
                    // hides it again on the next resume.
                    if (result.getIsModerator() == 1) {
                        rowviewGroup1.showRowViewWithTag(1);
                    } else {
                        rowviewGroup1.hideRowViewWithTag(1);
                    }
                }
            }
        }.setReturnClass(MainUserInfoEntity.class));
        // Fires the request and returns; the UI updates happen later in onSuccess.
        request.executeForNoDilaog(this.getActivity());
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
        // Both login and register open separate activities; this fragment's state is refreshed by
        // onResume when the user comes back.
        case R.id.tx_login:
            Intent intent_login = new Intent(getActivity(),
                    com.galvolia.activity.LoginActivity.class);
            startActivity(intent_login);
            break;
        case R.id.tx_register:

            Intent intent = new Intent(getActivity(),
                    InputPhoneOrPwdActivity.class);
            // The REGISTER activity type tells the shared phone/password activity which flow to
            // run.
            intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.REGISTER);
            startActivity(intent);
            break;
        case R.id.btn_loginout:
            // The dialog is set up only on creation; later taps just show the same instance again.
            if (dialog == null) {
                dialog = new CenterDialog(getActivity(),
                        new mDialogClickListener());
                dialog.doSetDialog(dialog, "提示", "是否确定退出登录？", "确定", "取消");
                dialog.show();
            } else
                dialog.show();
            break;

        }
    }

    /**
     * The left button performs the logout and the right button only closes the dialog.
     */
    class mDialogClickListener implements DialogOnClickListener {

        @Override
        public void onClickLeftBtn(Dialog dialog) {
            dialog.dismiss();
            // Only the stored flag is changed here; MyApplication.isLogin and userId are reset
            // when isLoginOut runs on the next onResume.
            Common.setAppInfo(getActivity(), Constants.SharedPreferences.LOGIN_INFO, Constants.SharedPreferences.IS_LOGIN_OUT,
                    "true");
            Intent intent = new Intent(getActivity(),
                    com.galvolia.activity.LoginActivity.class);
            startActivity(intent);
        }

        @Override
        public void onClickRightBtn(Dialog dialog) {
            // Cancelling leaves the stored flag and all state unchanged.
            dialog.dismiss();
        }
    }

    @Override
    public void onRowViewClick(RowViewAction action) {
        // transactions, message, comments and reviewtask require MyApplication.isLogin and
        // otherwise open the login screen; share, about and userinfo open directly.
        switch (action) {
        case transactions:// 我的交易
            // return rather than break ends the method at once, so the target activity is never
            // started for a logged-out user.
            if (!MyApplication.isLogin) {
                startLoginAcitivyt();
                return;
            }
            Intent intent_transactions = new Intent(getActivity(),
                    TransactionManagementActivity.class);
            startActivity(intent_transactions);
            break;
        case message:// 消息通知
            if (!MyApplication.isLogin) {
                startLoginAcitivyt();
                return;
            }
            Intent intent_message = new Intent(getActivity(),
                    MessageNoticeListActivity.class);
            startActivity(intent_message);
            break;
        case comments:// 意见反馈
            if (!MyApplication.isLogin) {
                startLoginAcitivyt();
                return;
            }
            Intent intent_comments = new Intent(getActivity(),
                    FeedBackActivity.class);
            startActivity(intent_comments);
            break;
        case share:// 分享
            Intent intent_share = new Intent(getActivity(),
                    ShareActivity.class);
            startActivity(intent_share);
            break;
        case about:// 关于
            Intent intent_about = new Intent(getActivity(),
                    AboutActivity.class);
            startActivity(intent_about);
            break;
        // No login check here, as the head view that sends this action is visible only in the
        // logged-in layout.
        case userinfo:// 用户开始点击
            Intent intent_user = new Intent(getActivity(),
                    UserInfoActivity.class);
            startActivity(intent_user);
            break;
        case reviewtask:// 审核任务
            if (!MyApplication.isLogin) {
                startLoginAcitivyt();
                return;
            }
            Intent intent_reviewtask = new Intent(getActivity(),
                    ReviewTaskListActivity.class);
            startActivity(intent_reviewtask);
            break;
        }
    }

}
