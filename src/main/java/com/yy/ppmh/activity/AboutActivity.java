/*
 * Shows an about screen: after the layout and the shared top bar are set up, it fills in the app
 * name from resources and the build's version name after 版本 (version).
 */
package com.yy.ppmh.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.yy.ppmh.BuildConfig;
import com.yy.ppmh.R;
import com.yy.ppmh.yinzldemo.VehicleNoSwipbackActivity;

/**
 * 关于我们: the app's name and version.
 */
public class AboutActivity extends VehicleNoSwipbackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        super.initTop();
        setTitle("关于我们");
        ((TextView) findViewById(R.id.tv_about_name)).setText(getString(R.string.app_name));
        ((TextView) findViewById(R.id.tv_about_version)).setText("版本 " + BuildConfig.VERSION_NAME);
    }
}
