/*
 * Lets a user send written feedback together with a contact value. The top-right button checks, in
 * order, that the feedback text, the contact text and the stored user id are non-empty, and shows
 * a toast at the first one that is missing. Only when all three are present does querydata POST
 * them. A response body of "success" closes the screen; anything else shows a failure toast.
 */
package com.yy.ppmh.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.yy.ppmh.R;
import com.yy.ppmh.dhutils.MyToast;
import com.yy.ppmh.framework.net.exception.DataException;
import com.yy.ppmh.framework.net.fgview.Action;
import com.yy.ppmh.framework.net.fgview.BaseParser;
import com.yy.ppmh.framework.net.fgview.OnResponseListener;
import com.yy.ppmh.framework.net.fgview.Request;
import com.yy.ppmh.framework.net.fgview.Response;
import com.yy.ppmh.xutils.sample.utils.Preference;
import com.yy.ppmh.xutils.view.ViewUtils;
import com.yy.ppmh.xutils.view.annotation.ViewInject;
import com.yy.ppmh.yinzldemo.VehicleNoSwipbackActivity;

import java.util.HashMap;

public class FeedbackActivity extends VehicleNoSwipbackActivity {
	
	@ViewInject(R.id.et_feedback_q)
	private EditText et_feedback_q;
	@ViewInject(R.id.et_feedback_phone)
	private EditText et_feedback_phone;
	
	/**
	 * Read once in onCreate, so a user id stored after the screen opens is not seen until the
	 * screen is recreated.
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// Sets up the inherited top bar; initview then turns its right button into the submit
		// button.
		super.initTop();
		ViewUtils.inject(this);
		// Reads the stored "user_id" value. If it is empty, submitting only shows a failure
		// toast and sends nothing.
		userId = Preference.getString("user_id");
		setTitle("使用反馈");
		initview();
	}

	private void initview() {
		btn_top_right.setVisibility(View.VISIBLE);
		btn_top_right.setText("提交");
		btn_top_right.setTextColor(getResources().getColor(R.color.yyq_text_black_light));
		btn_top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are checked after trimming, the same trimmed values querydata sends,
				// so input made only of whitespace counts as empty.
				if (TextUtils.isEmpty(et_feedback_q.getText().toString().trim())) {
					MyToast.show(FeedbackActivity.this, "你还没留下反馈", 1500);
					return;
				}
				if (TextUtils.isEmpty(et_feedback_phone.getText().toString().trim())) {
					MyToast.show(FeedbackActivity.this, "你还没留下联系方式", 1500);
					return;
				}
				if (!TextUtils.isEmpty(userId)) {
					querydata();
				}else{
					MyToast.show(FeedbackActivity.this, "反馈失败", 1500);
				}
			}
		});
	}
	
	// 提交反馈信息
    public void querydata() {
		Request<Object> req = new Request<Object>();
        req.setRequestMethod(Request.METHOD_POST);
		req.setBaseParser(new BaseParser<Object>() {
			@Override
			public String parseResData(String resBody) throws DataException {
				if (resBody != null && !resBody.equals("")) {
					return resBody;
				}
				return null;
			}
		});
		HashMap<String,String> params = new HashMap<String,String>();
		// The contact field is sent under the "qq" key.
		params.put("userid", userId);
		params.put("content", et_feedback_q.getText().toString().trim());
		params.put("qq", et_feedback_phone.getText().toString().trim());
        try {
			req.setUrl("http://203.0.113.10:8080/yycomic/insertFeedbackInfo");
			req.setRequestParams(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
        Action action = new Action(this);
        action.setDefaultLoadingTipOpen(false);
        action.setShowErrorDialog(true);
        action.execute(req, new OnResponseListener<Object>() {
			
			@Override
			public void onResponseFinished(Request<Object> request, Response<Object> response) {
				// String.valueOf turns a null result into the text "null", so an empty body falls
				// into the failure branch.
				String result = String.valueOf(response.getT());
				if ("success".equals(result)) {
					finish();
				}else{
					MyToast.show(FeedbackActivity.this, "反馈失败", 1500);
				}
			}
			
			// The error callbacks add no handling of their own.
			@Override
			public void onResponseOtherError(Request<Object> request, Response.ErrorMsg errorMsg) {
			}
			
			@Override
			public void onResponseDataError(Request<Object> request) {
			}
			
			@Override
			public void onResponseConnectionError(Request<Object> request, int statusCode) {
			}
		});
    }
}
