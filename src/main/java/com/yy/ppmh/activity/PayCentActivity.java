/*
 * Shows the signed-in user's balance, read from the in-memory UserBean that VehicleApp holds.
 */
package com.yy.ppmh.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.yy.ppmh.R;
import com.yy.ppmh.VehicleApp;
import com.yy.ppmh.entity.UserBean;
import com.yy.ppmh.yinzldemo.VehicleNoSwipbackActivity;

/**
 * 充值中心: shows the signed-in user's balance. There is no billing service to call.
 */
public class PayCentActivity extends VehicleNoSwipbackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_cent);
        super.initTop();
        setTitle("充值中心");
        TextView tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
        UserBean userBean = VehicleApp.getInstance().getUserBean();
        // With no signed-in user the layout's default text stays; otherwise the balance follows an
        // x, so money "20" shows as x20.
        if (userBean != null) {
            tv_pay_money.setText("x" + userBean.getMoney());
        }
    }
}
