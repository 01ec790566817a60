/*
 * Collects an account name and a password, rejects either one if it is empty after trimming, and
 * posts both to the server's register endpoint through Action. The password goes out only as its
 * MD5 hex digest. Action runs the request off the main thread and calls back on it; only a parsed
 * LoginBean with status "1" counts as success, which toasts and closes the screen, while any other
 * parsed result toasts a failure.
 */
package com.yy.ppmh.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.yy.ppmh.R;
import com.yy.ppmh.alibaba.fastjson.JSON;
import com.yy.ppmh.dhutils.MD5;
import com.yy.ppmh.entity.LoginBean;
import com.yy.ppmh.framework.net.exception.DataException;
import com.yy.ppmh.framework.net.fgview.Action;
import com.yy.ppmh.framework.net.fgview.BaseParser;
import com.yy.ppmh.framework.net.fgview.OnResponseListener;
import com.yy.ppmh.framework.net.fgview.Request;
import com.yy.ppmh.framework.net.fgview.Response;
import com.yy.ppmh.xutils.sample.utils.ToastUtil;
import com.yy.ppmh.yinzldemo.VehicleNoSwipbackActivity;

import java.util.HashMap;

/**
 * Sign-up: account and password (sent as MD5) posted to the server's register.
 */
public class RegisterActivity extends VehicleNoSwipbackActivity {
    private EditText et_register_name;
    private EditText et_register_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        super.initTop();
        setTitle("注册");
        et_register_name = (EditText) findViewById(R.id.et_register_name);
        et_register_password = (EditText) findViewById(R.id.et_register_password);
        Button btn_register = (Button) findViewById(R.id.btn_register);
        // The activity is the click listener itself, so onClick filters by view id.
        btn_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_register) {
            return;
        }
        // Both values are trimmed, so input made only of spaces counts as empty and is rejected
        // below.
        String name = et_register_name.getText().toString().trim();
        String password = et_register_password.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToastOnly(getApplicationContext(), "账号不能为空");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.showToastOnly(getApplicationContext(), "密码不能为空");
        } else {
            register(name, password);
        }
    }

    private void register(String name, String password) {
        Request<LoginBean> req = new Request<LoginBean>();
        req.setRequestMethod(Request.METHOD_POST);
        req.setBaseParser(new BaseParser<LoginBean>() {
            @Override
            public LoginBean parseResData(String resBody) throws DataException {
                // A null or empty body gives null instead of throwing, so onResponseFinished sees
                // no bean and shows 注册失败 (registration failed).
                if (resBody != null && !resBody.equals("")) {
                    return JSON.parseObject(resBody, LoginBean.class);
                }
                return null;
            }
        });
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", name);
        // For example, a password of "abc" is sent as the 32-character hex MD5 of its UTF-8 bytes,
        // never as typed.
        params.put("passwd", MD5.stringMD5(password));
        req.setUrl("http://203.0.113.10:8080/yycomic/register");
        req.setRequestParams(params);
        Action action = new Action(this);
        // Shows a non-cancellable loading dialog until the callback; Action skips it if this
        // activity is already finishing.
        action.setDefaultLoadingTipOpen(true);
        action.setShowErrorDialog(true);
        action.execute(req, new OnResponseListener<LoginBean>() {
            @Override
            public void onResponseFinished(Request<LoginBean> request, Response<LoginBean> response) {
                LoginBean bean = response == null ? null : response.getT();
                // Only the string "1" is success; a null bean, a null status or any other value
                // falls to the failure toast, and comparing from the literal keeps a null status
                // from throwing.
                if (bean != null && "1".equals(bean.getStatus())) {
                    ToastUtil.showToastOnly(getApplicationContext(), "注册成功");
                    finish();
                } else {
                    ToastUtil.showToastOnly(getApplicationContext(), "注册失败");
                }
            }

            // By the time these run, Action has dismissed the loading dialog and, while this
            // activity is alive, shown its own error dialog.
            @Override
            public void onResponseDataError(Request<LoginBean> request) {
            }

            @Override
            public void onResponseConnectionError(Request<LoginBean> request, int statusCode) {
            }

            @Override
            public void onResponseOtherError(Request<LoginBean> request, Response.ErrorMsg errorMsg) {
            }
        });
    }
}
