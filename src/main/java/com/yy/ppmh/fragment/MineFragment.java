/*
 * Shows the profile tab and switches between a logged-in set of panels and a logged-out set.
 * initdata picks the set from the stored user_name in Preference, then fills the avatar and money
 * from the UserBean held by VehicleApp. The fragment listens on EventBus for PersonEvent: type 1
 * redraws, and type 2 re-checks the stored credentials with the server through querylogin. A
 * successful check refreshes the cached user and redraws. Logging out clears the stored
 * credentials and the app user, then redraws through the same initdata.
 */
package com.yy.ppmh.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yy.ppmh.R;
import com.yy.ppmh.VehicleApp;
import com.yy.ppmh.activity.AboutActivity;
import com.yy.ppmh.activity.FeedbackActivity;
import com.yy.ppmh.activity.LoginActivity;
import com.yy.ppmh.activity.PayCentActivity;
import com.yy.ppmh.activity.RegisterActivity;
import com.yy.ppmh.alibaba.fastjson.JSON;
import com.yy.ppmh.dhutils.MD5;
import com.yy.ppmh.entity.LoginBean;
import com.yy.ppmh.entity.PersonEvent;
import com.yy.ppmh.entity.UserBean;
import com.yy.ppmh.event.EventBus;
import com.yy.ppmh.framework.net.exception.DataException;
import com.yy.ppmh.framework.net.fgview.Action;
import com.yy.ppmh.framework.net.fgview.BaseParser;
import com.yy.ppmh.framework.net.fgview.OnResponseListener;
import com.yy.ppmh.framework.net.fgview.Request;
import com.yy.ppmh.framework.net.fgview.Response;
import com.yy.ppmh.view.MyDialog;
import com.yy.ppmh.xutils.sample.utils.Preference;
import com.yy.ppmh.xutils.view.ViewUtils;
import com.yy.ppmh.xutils.view.annotation.ViewInject;
import com.yy.ppmh.yinzldemo.VehicleFragment;

import java.util.HashMap;

public class MineFragment extends VehicleFragment implements View.OnClickListener {
    @ViewInject(R.id.ll_mine_pay)
    private LinearLayout ll_mine_pay;
    @ViewInject(R.id.ll_mine_feedbak)
    private LinearLayout ll_mine_feedbak;
    @ViewInject(R.id.ll_mine_about)
    private LinearLayout ll_mine_about;
    @ViewInject(R.id.iv_mine_logined)
    private SimpleDraweeView iv_mine_logined;
    @ViewInject(R.id.btn_mine_exit)
    private Button btn_mine_exit;
    @ViewInject(R.id.rl_mine_logined)
    private RelativeLayout rl_mine_logined;
    @ViewInject(R.id.rl_mine_unlogin)
    private RelativeLayout rl_mine_unlogin;
    @ViewInject(R.id.iv_mine_unlogin)
    private SimpleDraweeView iv_mine_unlogin;

    @ViewInject(R.id.ll_mine_all)
    private LinearLayout ll_mine_all;
    @ViewInject(R.id.ll_mine_all_un)
    private LinearLayout ll_mine_all_un;
    /**
     * Copy of the app's UserBean. initdata only overwrites it when the app holds a non-null user.
     */
    private UserBean userBean;
    @ViewInject(R.id.tv_mine_money)
    private TextView tv_mine_money;
    @ViewInject(R.id.login_bt)
    private Button login_bt;
    @ViewInject(R.id.tv_register)
    private Button tv_register;
    @ViewInject(R.id.ll_login)
    private LinearLayout ll_login;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        ViewUtils.inject(this, view);
        // Unregistering first keeps a recreated view from leaving this fragment registered twice.
        // onDestroy undoes the registration.
        if (EventBus.getDefault() != null) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);
        // Both calls use the fields injected just above, so they must run after ViewUtils.inject.
        initview();
        initdata();
        return view;
    }

    private void initdata() {
        if (VehicleApp.getInstance().getUserBean() != null) {
            userBean = VehicleApp.getInstance().getUserBean();
        }
        // The choice of panels rests on the stored user_name, not on userBean. With a name stored
        // but no user loaded, the logged-in panels show without an avatar or money.
        if (!TextUtils.isEmpty(Preference.getString("user_name"))) {
            rl_mine_logined.setVisibility(View.VISIBLE);
            ll_mine_all.setVisibility(View.VISIBLE);
            rl_mine_unlogin.setVisibility(View.GONE);
            ll_mine_all_un.setVisibility(View.GONE);
            if (userBean != null) {
                // An empty face leaves whatever image the view already had.
                if (!TextUtils.isEmpty(userBean.getFace())) {
                    iv_mine_logined.setImageURI(Uri.parse(userBean.getFace()));
                }
                // Money is shown with an x prefix, so a money value of 120 appears as x120.
                tv_mine_money.setText("x" + userBean.getMoney());
            }
        } else {
            rl_mine_logined.setVisibility(View.GONE);
            ll_mine_all.setVisibility(View.GONE);
            rl_mine_unlogin.setVisibility(View.VISIBLE);
            ll_mine_all_un.setVisibility(View.VISIBLE);

        }
    }

    private void initview() {
        ll_mine_pay.setOnClickListener(this);
        ll_mine_feedbak.setOnClickListener(this);
        ll_mine_about.setOnClickListener(this);
        iv_mine_unlogin.setOnClickListener(this);
        btn_mine_exit.setOnClickListener(this);
        login_bt.setOnClickListener(this);
        tv_register.setOnClickListener(this);
    }

    /**
     * Pay and feedback need a logged-in app user and otherwise open LoginActivity. About opens for
     * anyone.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_mine_pay:
            	if(VehicleApp.getInstance().getUserBean() != null){
            		launch(PayCentActivity.class);
            	}else {
                    launch(LoginActivity.class);
            	}
                
                break;
            case R.id.ll_mine_feedbak:
            	if(VehicleApp.getInstance().getUserBean() != null){
                    launch(FeedbackActivity.class);
            	}else {
                    launch(LoginActivity.class);
            	}
                
                break;
            case R.id.ll_mine_about:
                launch(AboutActivity.class);
                break;
            case R.id.btn_mine_exit:

                // Logout is confirmed through a two-button dialog. Only the first button clears
                // data, and both buttons dismiss the dialog.
                final MyDialog myDialog = new MyDialog(getActivity());
                myDialog.showMidDialogTwoBtn("是否退出登录?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearUserData();
                        myDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                    }
                });
                break;
            case R.id.iv_mine_unlogin:
                launch(LoginActivity.class);
                break;
            case R.id.login_bt:
                launch(LoginActivity.class);
                break;
            case R.id.tv_register:
                launch(RegisterActivity.class);
                break;
            case R.id.ll_login:
                launch(LoginActivity.class);
                break;
            default:
                break;
        }

    }

    /**
     * Wipes the cached UserBean table, the three stored login keys and the app user, then redraws.
     * With user_name gone, initdata shows the logged-out panels.
     */
    private void clearUserData() {
        //清除DB中的数据库缓存
        afeiDb.dropTableIfTableExist(UserBean.class);
        Preference.putString("user_id", null);
        Preference.putString("user_name", null);
        Preference.putString("user_password", null);
        VehicleApp.getInstance().setUserBean(null);
        //更新登录状态
        initdata();
    }


    /**
     * Any other type, or a null event, is ignored.
     */
    public void onEventMainThread(PersonEvent event) {
        if (event != null && event.getType() == 1) {
            initdata();
        } else if (event != null && event.getType() == 2) {
            querylogin();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Re-verifies the stored user_name and password with a POST request and, on success, refreshes
     * the cached user.
     */
    public void querylogin() {
        Request<LoginBean> req = new Request<LoginBean>();
        req.setRequestMethod(Request.METHOD_POST);
        req.setBaseParser(new BaseParser<LoginBean>() {
            @Override
            public LoginBean parseResData(String resBody) throws DataException {
                LoginBean bean = null;
                // A null or empty body parses to null, which onResponseFinished treats as no
                // login.
                if (resBody != null && !resBody.equals("")) {
                    bean = JSON.parseObject(resBody, LoginBean.class);
                }
                return bean;
            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", Preference.getString("user_name"));
        // The stored password is sent as its MD5 hash, not as stored.
        params.put("passwd", MD5.stringMD5(Preference.getString("user_password")));
        try {
            req.setUrl("http://203.0.113.10:8080/yycomic/checkLogin");
            req.setRequestParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }


        Action action = new Action(getActivity());
        action.setDefaultLoadingTipOpen(false);
        //print error msg
        action.setShowErrorDialog(true);
        action.execute(req, new OnResponseListener<LoginBean>() {
            @Override
            public void onResponseConnectionError(Request<LoginBean> request, int statusCode) {

            }

            @Override
            public void onResponseDataError(Request<LoginBean> request) {

            }

            @Override
            public void onResponseFinished(Request<LoginBean> request, Response<LoginBean> response) {
                if (response != null) {
                    LoginBean bean = response.getT();
                    // Only status 1 counts as success. Any other status leaves the stored data and
                    // panels untouched.
                    if (bean != null && "1".equals(bean.getStatus())) {
                        // Dropping the table first means the saved user replaces the cached one
                        // instead of adding to it, before the app user and panels are refreshed.
                        afeiDb.dropTableIfTableExist(UserBean.class);
                        afeiDb.save(bean.getUserInfo());
                        VehicleApp.getInstance().setUserBean(bean.getUserInfo());
                        initdata();
                    }
                }

            }

            @Override
            public void onResponseOtherError(Request<LoginBean> request, Response.ErrorMsg errorMsg) {

            }
        });
    }

}
