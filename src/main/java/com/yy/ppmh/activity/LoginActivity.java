/*
 * Shows a login form that can prefill a remembered account, checks both fields, and posts the
 * account with an MD5 hash of the password; on a status of "1" it stores the user locally and
 * closes. onCreate injects the views, opens the database and calls initdata, which restores the
 * remembered fields from the "userinfo" preferences and ties each clear icon to its field's
 * length. The login button runs onclickRemember before querylogin, so the checkbox choice is saved
 * for every attempt that passes validation. On success the returned user replaces the stored
 * UserBean table and becomes the app's current user, and a PersonEvent is posted from a background
 * thread after finish().
 */
package com.yy.ppmh.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.ppmh.R;
import com.yy.ppmh.VehicleApp;
import com.yy.ppmh.alibaba.fastjson.JSON;
import com.yy.ppmh.dhutils.MD5;
import com.yy.ppmh.entity.LoginBean;
import com.yy.ppmh.entity.PersonEvent;
import com.yy.ppmh.entity.UserBean;
import com.yy.ppmh.event.EventBus;
import com.yy.ppmh.framework.db.AfeiDb;
import com.yy.ppmh.framework.net.exception.DataException;
import com.yy.ppmh.framework.net.fgview.Action;
import com.yy.ppmh.framework.net.fgview.BaseParser;
import com.yy.ppmh.framework.net.fgview.OnResponseListener;
import com.yy.ppmh.framework.net.fgview.Request;
import com.yy.ppmh.framework.net.fgview.Response;
import com.yy.ppmh.xutils.sample.utils.Preference;
import com.yy.ppmh.xutils.sample.utils.ToastUtil;
import com.yy.ppmh.xutils.view.ViewUtils;
import com.yy.ppmh.xutils.view.annotation.ViewInject;
import com.yy.ppmh.xutils.view.annotation.event.OnClick;
import com.yy.ppmh.yinzldemo.FragmentTabActivity2;
import com.yy.ppmh.yinzldemo.VehicleNoSwipbackActivity;

import java.util.HashMap;

public class LoginActivity extends VehicleNoSwipbackActivity  {

	@ViewInject(R.id.et_name)
	private EditText et_name;

	@ViewInject(R.id.et_password)
	private EditText et_password;

	@ViewInject(R.id.tv_register)
	private TextView tv_register;

	@ViewInject(R.id.login_bt)
	private Button bt;

	@ViewInject(R.id.checkBoxLogin)
	private CheckBox rememberUser;

	@ViewInject(R.id.login_clearname)
	private ImageView clearname;

	@ViewInject(R.id.login_clearpass)
	private ImageView clearpass;

	SharedPreferences sp = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// sp must be assigned before initdata and onclickRemember read or write it, so it is set
		// before anything else in setup uses it.
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		// Fills every @ViewInject field; all view access below depends on this running after
		// setContentView.
		ViewUtils.inject(this);
		super.initTop();
		// Reuses the application's database and creates "DH_DB.db" only when the app has none;
		// querylogin later writes the logged-in user into it.
		afeiDb = VehicleApp.getInstance().getAfeiDb();
		if (afeiDb == null) {
			afeiDb = AfeiDb
					.create(LoginActivity.this, "DH_DB.db", true);
		}
		setTitle("登录");
		initdata();
	}

	public AfeiDb afeiDb;
	/**
	 * Only the value "exit" changes back-key handling; it starts empty and nothing shown assigns
	 * it, so back normally falls through to the default.
	 */
	private String login_type = "";
	private Double longitude = 0.0;
	private Double latitude = 0.0;

	public void initdata() {
		// Saved values are restored only when the last remember choice was checked; otherwise the
		// form starts empty.
		if (sp.getBoolean("checkboxBoolean", false)) {
			et_name.setText(sp.getString("uname", null));
			et_password.setText(sp.getString("upswd", null));
			rememberUser.setChecked(true);
		}
		et_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon is visible only while the field holds text; GONE hides it without
				// keeping its space.
				if (s.length() > 0) {
					clearname.setVisibility(View.VISIBLE);
				} else {
					clearname.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					clearpass.setVisibility(View.VISIBLE);
				} else {
					clearpass.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * When the box is checked, the current name, password and a true flag are committed; when it
	 * is unchecked, both values are set to null with a false flag, so unticking forgets the saved
	 * account. It runs on checkbox clicks and again before each login.
	 */
	@OnClick(R.id.checkBoxLogin)
	public void onclickRemember(View v) {
		String name = et_name.getText().toString();

		String pswd = et_password.getText().toString();

		if (rememberUser.isChecked()) {
			// 实例化SharedPreferences.Editor对象
			SharedPreferences.Editor editor = sp.edit();

			// 用putString的方法保存数据
			editor.putString("uname", name);
			editor.putString("upswd", pswd);
			editor.putBoolean("checkboxBoolean", true);

			// 提交当前数据
			editor.commit();
		} else {
			// 实例化SharedPreferences.Editor对象
			SharedPreferences.Editor editor = sp.edit();

			// 用putString的方法保存数据
			editor.putString("uname", null);
			editor.putString("upswd", null);
			editor.putBoolean("checkboxBoolean", false);

			// 提交当前数据
			editor.commit();
		}
	}

	@OnClick(R.id.login_clearname)
	public void onclickloginclearname(View v) {
		et_name.setText("");
	}

	@OnClick(R.id.login_clearpass)
	public void onclickloginclearpassword(View v) {
		et_password.setText("");
	}

	@OnClick(R.id.tv_register)
	public void onclickregister(View v) {
		launch(RegisterActivity.class);
	}

	@OnClick(R.id.login_bt)
	public void onclickbtnlogin(View v) {

		// The name is tested as typed, while the password is trimmed first, so a password of only
		// spaces counts as empty.
		if (TextUtils.isEmpty(et_name.getText().toString())) {
			ToastUtil.showToastOnly(getApplicationContext(),
					"账号不能为空");
		} else if (TextUtils.isEmpty(et_password.getText().toString().trim())) {
			ToastUtil.showLong(getApplicationContext(),
					"密码不能为空");
		} else {
			// Saving comes first so the remember choice matches the values being sent, whatever
			// the request's outcome.
			onclickRemember(rememberUser);// 记住本次登录所用的账号
			querylogin();// 发送请求
		}
	}

	public void querylogin() {
		Request<LoginBean> req = new Request<LoginBean>();
		req.setRequestMethod(Request.METHOD_POST);
		req.setBaseParser(new BaseParser<LoginBean>() {
			public LoginBean parseResData(String resBody) throws DataException {
				// A null or empty body parses to null, which onResponseFinished treats the same as
				// a failed login.
				if (resBody != null && !resBody.equals("")) {
					return JSON.parseObject(resBody,
							LoginBean.class);
				}
				return null;
			}
		});
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", et_name.getText().toString().trim());
		// The trimmed password is sent only as its MD5 hash, never as raw text.
		params.put("passwd",
				MD5.stringMD5(et_password.getText().toString().trim()));
		try {
			req.setUrl("http://203.0.113.10:8080/yycomic/checkLogin");
			req.setRequestParams(params);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Action action = new Action(this);
		// Action shows its own error dialog, which is why the error callbacks below are left
		// empty.
		action.setDefaultLoadingTipOpen(false);
		action.setShowErrorDialog(true);
		action.execute(req, new OnResponseListener<LoginBean>() {

			@Override
			public void onResponseConnectionError(Request<LoginBean> request,
					int statusCode) {
			}

			@Override
			public void onResponseDataError(Request<LoginBean> request) {
			}

			@Override
			public void onResponseFinished(Request<LoginBean> request,
					Response<LoginBean> response) {
				if (response != null) {
					LoginBean loginBean = response.getT();
					// Only status "1" counts as success; a null bean or any other status shows a
					// failure toast, and a null response does nothing.
					if (loginBean != null && "1".equals(loginBean.getStatus())) {
						Preference.putString("user_name", et_name.getText()
								.toString().trim());
						if (loginBean.getUserInfo()!=null) {
							Preference.putString("user_id", loginBean.getUserInfo().getUserid());
						}
						Preference.putString("user_password",
								et_password.getText().toString().trim());
						// Dropping the table before saving leaves exactly one stored user.
						afeiDb.dropTableIfTableExist(UserBean.class);
						afeiDb.save(loginBean.getUserInfo());
						VehicleApp.getInstance().setUserBean(
								loginBean.getUserInfo());
						// The activity closes first; the event announcing the login is then posted
						// from a new thread so listeners can refresh their UI.
						finish();
						new Thread(new Runnable() { // 登录成功后通知更新UI
							public void run() {
								EventBus.getDefault().post(new PersonEvent(1));
							}
						}).start();

					} else {
						ToastUtil.showLong(LoginActivity.this, "登录失败");
					}
				}
			}

			@Override
			public void onResponseOtherError(Request<LoginBean> request,
					Response.ErrorMsg errorMsg) {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			// With login_type "exit", back returns to the tab screen's home tab and clears
			// activities above it instead of only closing this one.
			if (!TextUtils.isEmpty(login_type)) {
				if (login_type.equals("exit")) {
					Intent mIntent = new Intent();
					mIntent.setClass(LoginActivity.this,
							FragmentTabActivity2.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mIntent.putExtra("tab_type", "首页");
					launch(mIntent);
					return true;
				}
			}

		}
		// Every other key and case falls through to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
