/*
 * Subclasses call initTop after setting a layout that includes the top bar; it looks up the bar's
 * views, makes the back button finish the screen and hides the right button. setTitle then mirrors
 * the title into the bar, and the launch methods are shortcuts for starting screens.
 */
package com.yy.ppmh.yinzldemo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.yy.ppmh.R;

/**
 * Base of the screens with a top bar (layout include_top_bar): back button, title and a right-hand
 * button hidden until a screen shows it.
 */
public class VehicleNoSwipbackActivity extends Activity implements View.OnClickListener {
    protected ImageButton btn_top_back;
    protected TextView tv_top_title;
    protected Button btn_top_right;

    /**
     * Must run after setContentView; before that the lookups return null and the bar stays
     * unwired.
     */
    protected void initTop() {
        btn_top_back = (ImageButton) findViewById(R.id.btn_top_back);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        btn_top_right = (Button) findViewById(R.id.btn_top_right);
        // The null checks let a layout omit any of the bar's views.
        if (btn_top_back != null) {
            btn_top_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if (btn_top_right != null) {
            btn_top_right.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // A title set before initTop reaches only the activity and not the bar, since tv_top_title
        // is still null then.
        if (tv_top_title != null) {
            tv_top_title.setText(title);
        }
    }

    public void launch(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void launch(Intent intent) {
        startActivity(intent);
    }

    /**
     * Left empty so the class can act as a click listener; subclasses override it to handle their
     * own clicks.
     */
    @Override
    public void onClick(View v) {
    }
}
