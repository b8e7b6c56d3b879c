/*
 * Shows one user's purchased or sold service orders in a paged pull-to-refresh list, with a status
 * filter and a button on each row for the next step. The launching intent's activity type sets the
 * title, the ServeType sent to the server, the filter entries and which action each row button
 * runs. Every list load goes through the two refresh callbacks into getAllListData, so other code
 * reloads by calling setRefreshing. Order actions (escrow, cancel, price change) post their own
 * requests and refresh the list when the server answers. Pay and comment open other activities,
 * and onRestart reloads the list when the user comes back.
 */
package com.galvolia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.AppException;
import com.MyApplication;
import com.baidu.mobstat.StatService;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.adapter.ServiceTransactionManagementAdapter;
import com.galvolia.entity.MoreSelectEntity;
import com.galvolia.entity.PublicEntity;
import com.galvolia.entity.ServiceTransactionInfoEntity;
import com.galvolia.entity.ServiceTransactionListEntity;
import com.galvolia.entity.TrusteeshipEntity;
import com.galvolia.interfaces.DialogOnClickListener;
import com.galvolia.interfaces.OnAdapterButtonClickListener;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Common;
import com.galvolia.utils.Constants;
import com.galvolia.views.CenterDialog;
import com.galvolia.views.InputMoneyDialog;
import com.galvolia.views.MoreSelectDialog;
import com.galvolia.views.PasswordDialog;
import com.galvolia.views.pulltorefresh.PullToRefreshBase;
import com.galvolia.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 服务事务管理(买家,卖家)
 */
public class ServiceTransactionManagementListActivity extends BaseActivity
        implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener,
        MoreSelectDialog.MySelectDialogListener, OnAdapterButtonClickListener,
        ServiceTransactionManagementAdapter.CancleButtonCallBack {
    private PullToRefreshListView list_transactionmanagement;// 全部服务展示列表
    private MoreSelectDialog dialog;// 更多选择的对话框

    /**
     * Entries of the filter dialog, one per string in the chosen array resource. Index i is also
     * the ServeState code sent when entry i is picked, and doAddNumberToSelection writes counts
     * into indexes 0 to 6.
     */
    private ArrayList<MoreSelectEntity> listData = new ArrayList<MoreSelectEntity>();
    /**
     * Passed to the adapter in initData; onSuccess clears or extends this list and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<ServiceTransactionInfoEntity> mServiceTransactionInfoEntities = new ArrayList<ServiceTransactionInfoEntity>();
    private ServiceTransactionManagementAdapter adapter;
    /**
     * One-based page number sent as NowPage; pull-down resets it to 1 and pull-up increments it
     * before the request.
     */
    private int indexPage = 1;
    /**
     * Index of the last filter entry picked, sent as ServeState; 0 until the user picks one.
     */
    private int state = 0;// 筛选的服务状态
    private int serveType = 0;// 0买家/1卖家
    /**
     * Read once in initData; if the intent has no such extra it is 9.
     */
    private int activityType;// 跳转进入该Activity的类型

    @Override
    protected void setContentView() {
        setContentView(R.layout.transactionmanagementlist_activity, true, false);
    }

    @Override
    protected void initView() {
        title_rightButton.setBackgroundResource(R.drawable.more_select_icon);

        list_transactionmanagement = (PullToRefreshListView) findViewById(R.id.list_transactionmanagement);
        title_rightButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // An activity type other than buy or sale leaves the title unset and serveType at 0, and
        // getSelectListData then loads the sale array.
        activityType = getIntent().getIntExtra(Constants.IntentExtra.ACTIVITY_TYPE, 9);

        switch (activityType) {
            case Constants.ActivityType.BUY_SERVICE_ACTIVITY:
                setTitleBarText("购买的服务");
                serveType = 0;
                break;
            case Constants.ActivityType.SALE_SERVICE_ACTIVITY:
                setTitleBarText("卖出的服务");
                serveType = 1;
                break;
            default:
                break;
        }

        adapter = new ServiceTransactionManagementAdapter(this, mServiceTransactionInfoEntities, this, this);
        list_transactionmanagement.setAdapter(adapter);
        list_transactionmanagement.setMode(PullToRefreshBase.Mode.BOTH);
        list_transactionmanagement.setOnRefreshListener(this);
        // The first load is posted 500 ms later; getSelectListData below runs at once, so listData
        // is filled before any response reaches doAddNumberToSelection.
        list_transactionmanagement.postDelayed(new Runnable() {
            @Override
            public void run() {
                list_transactionmanagement.setRefreshing();
            }
        }, 500L);
        getSelectListData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads page 1 when the user returns from screens opened here, such as pay, comment,
        // recharge or set password.
        list_transactionmanagement.setRefreshing();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with StatService.onPause below so Baidu Mobile Statistics can time this page.
        StatService.onResume(ServiceTransactionManagementListActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(ServiceTransactionManagementListActivity.this);
    }

    /**
     * 筛选下拉框配置
     */
    private void getSelectListData() {
        int id;

        // Each string becomes one unselected entry whose count is -1 until the first successful
        // load fills it.
        if (activityType == Constants.ActivityType.BUY_SERVICE_ACTIVITY) {
            id = R.array.array_buyservice;
        } else {
            id = R.array.array_saleservice;
        }
        String[] iconName = getResources().getStringArray(id);
        for (int i = 0; i < iconName.length; i++) {
            MoreSelectEntity entity = new MoreSelectEntity();
            entity.setSelectType(iconName[i]);
            entity.setIsSelected(false);
            entity.setNumber(-1);
            listData.add(entity);
        }
    }

    /**
     * 添加对应的任务数量
     */
    private void doAddNumberToSelection(ServiceTransactionListEntity entity) {

        // Both branches are the same and both need the array resource to give at least seven
        // entries, or get(6) throws. Counts are taken from every successful response, whatever the
        // page or filter.
        switch (activityType) {
            case Constants.ActivityType.BUY_SERVICE_ACTIVITY:
                // 全部
                listData.get(0).setNumber(entity.getTotal());
                // 托管中
                listData.get(1).setNumber(entity.getTrusteeship());
                // 待发货
                listData.get(2).setNumber(entity.getDelivery());
                // 待付款
                listData.get(3).setNumber(entity.getPayment());
                // 待评论
                listData.get(4).setNumber(entity.getEvaluation());
                // 被评论
                listData.get(5).setNumber(entity.getEndEvaluation());
                // 交易完成
                listData.get(6).setNumber(entity.getEndTransaction());
                break;
            case Constants.ActivityType.SALE_SERVICE_ACTIVITY:
                // 全部
                listData.get(0).setNumber(entity.getTotal());
                // 托管中
                listData.get(1).setNumber(entity.getTrusteeship());
                // 待发货
                listData.get(2).setNumber(entity.getDelivery());
                // 待付款
                listData.get(3).setNumber(entity.getPayment());
                // 待评论
                listData.get(4).setNumber(entity.getEvaluation());
                // 被评论
                listData.get(5).setNumber(entity.getEndEvaluation());
                // 交易完成
                listData.get(6).setNumber(entity.getEndTransaction());
                break;
            default:
                break;
        }
    }

    /**
     * 服务事务管理(买家,卖家)接口
     */
    private void getAllListData() {
        // jsonMap and requestMap are inherited fields reused by every request here, so each
        // request clears them first. The Sign is computed from the same jsonMap that is serialised
        // into ValueStr.
        jsonMap.clear();
        jsonMap.put("API", "GetMyServiceList");
        jsonMap.put("UserId", MyApplication.userId);
        jsonMap.put("ServeType", serveType);
        jsonMap.put("ServeState", state);
        jsonMap.put("NowPage", indexPage);
        // Page size is fixed at 15 rows.
        jsonMap.put("PageSize", 15);

        requestMap.clear();
        requestMap.put("Annex", "");
        requestMap.put("ValueStr", getJsonString(jsonMap));
        requestMap.put("Sign", getRequsetMsgToMD5(jsonMap));
        Request request = new Request("AppService", Request.RequestMethod.GET, requestMap);
        request.setCallBack(new JsonCallBack<ServiceTransactionListEntity>() {

            @Override
            public void onSuccess(ServiceTransactionListEntity result) {
                // Ends the spinner before the result is checked, so it also stops on an error
                // result.
                list_transactionmanagement.onRefreshComplete();
                if (result.getResult() == 1) {
                    // Page 1 replaces the list; a later page that comes back empty moves indexPage
                    // back so the next pull-up asks for the same page. Example: pulling up from
                    // page 2 asks for page 3; if it is empty, indexPage returns to 2 and the toast
                    // below is shown.
                    if (indexPage == 1) {
                        mServiceTransactionInfoEntities.clear();
                    } else {
                        if (result.getMyServeList().size() == 0) {
                            indexPage--;
                        }
                    }
                    // The empty toast is also shown on page 1, after the list has been cleared.
                    if (result.getMyServeList().size() == 0) {
                        toast("没有更多的数据");
                    }
                    mServiceTransactionInfoEntities.addAll(result.getMyServeList());
                    // The adapter gets the activity type on every successful load.
                    adapter.setActivityType(activityType);
                    adapter.notifyDataSetChanged();
                    doAddNumberToSelection(result);
                } else {
                    toast(result.getMessage());
                    // On an error result or a failure a later page is rolled back the same way;
                    // page 1 stays at 1.
                    if (indexPage != 1) {
                        indexPage--;
                    }
                }
            }

            @Override
            public void onFailure(AppException result) {
                list_transactionmanagement.onRefreshComplete();
                if (indexPage != 1) {
                    indexPage--;
                }
            }

        }.setReturnClass(ServiceTransactionListEntity.class));
        request.executeForNoDilaog(this);
    }

    /**
     * 服务托管接口
     * 
     * @param entity
     *            服务实体类
     */
    private void postTrusteeship(final ServiceTransactionInfoEntity entity, final String password,
            final String money) {
        jsonMap.clear();
        jsonMap.put("API", "PostServiceTrust");
        jsonMap.put("UserId", MyApplication.userId);
        jsonMap.put("ObjectId", entity.getOrderNo());
        // ObjectType 2 is also the OBJCET_TYPE extra doPay sends.
        jsonMap.put("ObjectType", 2);
        // The password is hashed here; callers pass it in plain text, and showMoneyIsChanged
        // passes the same plain text back when it retries.
        jsonMap.put("PayPwd", Common.getMD5Str(password));
        jsonMap.put("Money", money);

        requestMap.clear();
        requestMap.put("Annex", "");
        requestMap.put("ValueStr", getJsonString(jsonMap));
        requestMap.put("Sign", getRequsetMsgToMD5(jsonMap));
        Request request = new Request("AppService", Request.RequestMethod.POST, requestMap);
        request.setCallBack(new JsonCallBack<TrusteeshipEntity>() {

            @Override
            public void onSuccess(TrusteeshipEntity result) {
                toast(result.getMessage());
                // The list is reloaded on every reply, before the IsCheck value is looked at.
                list_transactionmanagement.setRefreshing();
                switch (result.getIsCheck()) {// 1设置密码，2充值，3修改金额
                    case 1:
                        showDialog("您尚未设置支付密码", "设置密码", new Intent(
                                ServiceTransactionManagementListActivity.this, ChangePasswordActivity.class)
                                .putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.SET_PAY_PASSWORD));
                        break;
                    case 2:
                        showDialog("您的余额不足托管赏金，请充值", "充值", new Intent(
                                ServiceTransactionManagementListActivity.this, InputRechargeAmountActivity.class));
                        break;
                    case 3:
                        // The server reported a new price; the user is asked to confirm it, and a
                        // confirm sends this request again with that price.
                        showMoneyIsChanged(result.getNewMoney(), entity, password);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(AppException result) {
            }

        }.setReturnClass(TrusteeshipEntity.class));
        request.execute(this);
    }

    /**
     * 取消订单接口
     */
    private void postCancleOrder(final ServiceTransactionInfoEntity entity) {
        jsonMap.clear();
        jsonMap.put("API", "PostServeDetailDel");
        jsonMap.put("UserId", MyApplication.userId);
        // The order number is sent as ServeDetailId.
        jsonMap.put("ServeDetailId", entity.getOrderNo());

        requestMap.clear();
        requestMap.put("Annex", "");
        requestMap.put("ValueStr", getJsonString(jsonMap));
        requestMap.put("Sign", getRequsetMsgToMD5(jsonMap));
        Request request = new Request("AppService", Request.RequestMethod.POST, requestMap);
        request.setCallBack(new JsonCallBack<PublicEntity>() {

            @Override
            public void onSuccess(PublicEntity result) {
                toast(result.getMessage());
                list_transactionmanagement.setRefreshing();
            }

            @Override
            public void onFailure(AppException result) {
            }

        }.setReturnClass(PublicEntity.class));
        request.execute(this);
    }

    /**
     * 修改金额接口
     * 
     * @param entity
     *            服务实体内容
     * @param money
     *            新的金额数
     */
    private void postChangeMoney(final ServiceTransactionInfoEntity entity, final String money) {
        jsonMap.clear();
        jsonMap.put("API", "PostServiceMoney");
        jsonMap.put("UserId", MyApplication.userId);
        jsonMap.put("ServeDetailId", entity.getOrderNo());
        jsonMap.put("Money", money);

        requestMap.clear();
        requestMap.put("Annex", "");
        requestMap.put("ValueStr", getJsonString(jsonMap));
        requestMap.put("Sign", getRequsetMsgToMD5(jsonMap));
        Request request = new Request("AppService", Request.RequestMethod.POST, requestMap);
        request.setCallBack(new JsonCallBack<PublicEntity>() {

            @Override
            public void onSuccess(PublicEntity result) {
                // On success or error result alike the message is toasted and the list reloaded;
                // onFailure does nothing.
                toast(result.getMessage());
                list_transactionmanagement.setRefreshing();
            }

            @Override
            public void onFailure(AppException result) {
            }

        }.setReturnClass(PublicEntity.class));
        request.execute(this);
    }

    /**
     * 显示对话框
     * 
     * @param content
     *            显示内容
     * @param leftBtn
     *            按钮内容
     */
    private void showDialog(String content, String leftBtn, final Intent intent) {
        // The left button runs the action and the right button only closes; a null intent makes
        // the left button close as well.
        CenterDialog dialog = new CenterDialog(this, new DialogOnClickListener() {

            @Override
            public void onClickRightBtn(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onClickLeftBtn(Dialog dialog) {
                dialog.dismiss();
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
        dialog.doSetDialog(dialog, "提示", content, leftBtn, "取消");
        dialog.show();
    }

    /**
     * 显示金额变化
     */
    private void showMoneyIsChanged(final String money, final ServiceTransactionInfoEntity entity,
            final String password) {
        // Cancel reloads the list so it shows the changed price; continue sends the escrow request
        // again with the new amount and the same password.
        CenterDialog dialog = new CenterDialog(this, new DialogOnClickListener() {

            @Override
            public void onClickRightBtn(Dialog dialog) {
                dialog.dismiss();
                list_transactionmanagement.setRefreshing();
            }

            @Override
            public void onClickLeftBtn(Dialog dialog) {
                dialog.dismiss();
                postTrusteeship(entity, password, money);
            }
        });
        dialog.doSetDialog(dialog, "提示", "您购买的服务金额已经被修改为" + money + "元！是否继续进行托管？", "继续托管", "取消");
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_rightButton:
                // 更多
                if (dialog == null) {
                    dialog = new MoreSelectDialog(this);
                    dialog.setMySelectDialogListener(this);
                    dialog.setAdapterData(listData);
                    dialog.show();
                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    } else {
                        dialog.show();
                    }
                }
                // Called on every tap so the entries show the counts from the latest load.
                dialog.notifyData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Page 1 on success replaces the whole list in getAllListData.
        indexPage = 1;
        getAllListData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Incremented before the request; getAllListData undoes it if the page is empty or the
        // request fails.
        indexPage++;
        getAllListData();
    }

    @Override
    public void selectDialogClick(int position, String label, MoreSelectDialog dialog) {
        // The entry position is used as the server's state code, and the reload starts at page 1
        // through setRefreshing.
        state = position;
        list_transactionmanagement.setRefreshing();
    }

    @Override
    public void onAdapterButtonClick(Object entity, int position) {
        // The row's object is cast to ServiceTransactionInfoEntity; the row position is not used.
        switch (activityType) {
            case Constants.ActivityType.BUY_SERVICE_ACTIVITY:
                buyServiceAction((ServiceTransactionInfoEntity) entity);
                break;
            case Constants.ActivityType.SALE_SERVICE_ACTIVITY:
                saleServiceAction((ServiceTransactionInfoEntity) entity);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancleButtonClick(ServiceTransactionInfoEntity entity, int postion) {
        // Asks for confirmation before postCancleOrder sends the cancel request.
        cancleOrder(entity);
    }

    /**
     * 买家操作类型按钮点击事件
     * 
     * @param entity
     *            操作按钮对应的服务实体类
     */
    private void buyServiceAction(ServiceTransactionInfoEntity entity) {
        // Buyer rows: state 0 opens the escrow password dialog, 2 opens payment, 3 opens comment;
        // any other state does nothing.
        switch (entity.getServeState()) {
            case 0:// 尚未进行托管
                doTrusteeship(entity);
                break;
            case 2:// 待付款
                doPay(entity);
                break;
            case 3:// 待评论
                doComment(entity);
                break;
            default:
                break;
        }
    }

    /**
     * 卖家操作类型按钮点击事件
     * 
     * @param entity
     *            操作按钮对应的服务实体类
     */
    private void saleServiceAction(ServiceTransactionInfoEntity entity) {

        // Seller rows: state 0 lets the seller change the price, 1 and 2 both open payment, 3
        // opens comment; any other state does nothing.
        switch (entity.getServeState()) {
            case 0:// 尚未进行托管
                resetMoney(entity);
                break;
            case 1:// 待发货
            case 2:// 待付款
                doPay(entity);
                break;
            case 3:// 待评论
                doComment(entity);
                break;
            default:
                break;
        }
    }

    /**
     * 取消订单
     * 
     * @param entity
     *            服务实体内容
     */
    private void cancleOrder(final ServiceTransactionInfoEntity entity) {
        CenterDialog dialog = new CenterDialog(this, new DialogOnClickListener() {

            @Override
            public void onClickRightBtn(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onClickLeftBtn(Dialog dialog) {
                dialog.dismiss();
                // The list is reloaded only when the server replies, from postCancleOrder's
                // callback.
                postCancleOrder(entity);
            }
        });
        dialog.doSetDialog(dialog, "提示", "是否确定取消订单？", "确定", "按错了");
        dialog.show();
    }

    /**
     * 修改交易金额
     * 
     * @param entity
     *            服务实体内容
     */
    private void resetMoney(final ServiceTransactionInfoEntity entity) {
        InputMoneyDialog dialog = new InputMoneyDialog(this, new InputMoneyDialog.OnInputDialogClickListenter() {

            @Override
            public void onInputDialogClickListenter(String money) {
                // The amount is sent exactly as typed into the dialog.
                postChangeMoney(entity, money);
            }
        });
        dialog.setTitleText(R.string.reset_money);
        dialog.show();
    }

    /**
     * 托管
     * 
     * @param entity
     *            服务实体内容
     */
    private void doTrusteeship(final ServiceTransactionInfoEntity entity) {
        PasswordDialog dialog = new PasswordDialog(this, new PasswordDialog.OnPasswordDialogClickListenter() {

            @Override
            public void onPasswordDialogSuccesClick(String password) {
                // The password is trimmed before it is hashed, and the amount is the row's current
                // money string; a price changed on the server comes back as IsCheck 3.
                postTrusteeship(entity, password.trim(), entity.getMoney());
            }
        });
        dialog.setTitleText(R.string.service_buy);
        dialog.show();
    }

    /**
     * 付款
     * 
     * @param entity
     *            服务实体内容
     */
    private void doPay(final ServiceTransactionInfoEntity entity) {
        Intent intent = null;
        // Buyers go to EmployerPayActivity with the activity type added; sellers go to
        // WitKeyPayActivity with no activity type extra.
        switch (activityType) {
            case Constants.ActivityType.BUY_SERVICE_ACTIVITY:
                intent = new Intent(this, EmployerPayActivity.class);
                intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.BUY_SERVICE_ACTIVITY);
                break;
            case Constants.ActivityType.SALE_SERVICE_ACTIVITY:
                intent = new Intent(this, WitKeyPayActivity.class);
                break;
            default:
                break;
        }
        intent.putExtra(Constants.IntentExtra.OBJCET_TYPE, 2);
        intent.putExtra(Constants.IntentExtra.TASK_ID_VALUE, entity.getOrderNo());
        // The list is reloaded by onRestart when this screen comes back.
        startActivity(intent);
    }

    /**
     * 评论
     * 
     * @param entity
     *            服务实体内容
     */
    private void doComment(final ServiceTransactionInfoEntity entity) {
        Intent intent = new Intent(this, CommentActivity.class);
        // The buy or sale type is passed through so the comment screen knows which side is
        // commenting.
        switch (activityType) {
            case Constants.ActivityType.BUY_SERVICE_ACTIVITY:
                intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.BUY_SERVICE_ACTIVITY);
                break;
            case Constants.ActivityType.SALE_SERVICE_ACTIVITY:
                intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.SALE_SERVICE_ACTIVITY);
                break;
            default:
                break;
        }

        intent.putExtra(Constants.IntentExtra.TASK_ID_VALUE, entity.getOrderNo());
        startActivity(intent);
    }

}
