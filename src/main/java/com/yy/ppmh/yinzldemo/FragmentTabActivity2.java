/*
 * Builds the three tab pages in a fixed order and hands them, with the pager and the radio group,
 * to FragmentTabUtils. When a user name was saved earlier, it posts a PersonEvent once the pager
 * has laid out. The offscreen limit is set before the pages are attached, so all three are created
 * together.
 */
package com.yy.ppmh.yinzldemo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.RadioGroup;

import com.yy.ppmh.R;
import com.yy.ppmh.dhutils.FragmentTabUtils;
import com.yy.ppmh.entity.PersonEvent;
import com.yy.ppmh.event.EventBus;
import com.yy.ppmh.fragment.MineFragment;
import com.yy.ppmh.fragment.NewHomeFragment;
import com.yy.ppmh.fragment.ShelfFragment;
import com.yy.ppmh.xutils.sample.utils.Preference;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: 首页 / 书架 / 我的 tabs over a pager.
 */
public class FragmentTabActivity2 extends FragmentActivity {
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_tab);
        viewPager = (ViewPager) findViewById(R.id.vp_main_tab);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_main_tab);
        // List order is page order: home at index 0, shelf at 1, mine at 2.
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new NewHomeFragment());
        fragments.add(new ShelfFragment());
        fragments.add(new MineFragment());
        // All three pages are kept, so MineFragment exists (and listens for events) from the start.
        viewPager.setOffscreenPageLimit(2);
        // The instance is not stored; only what its constructor does is relied on.
        new FragmentTabUtils(viewPager, getSupportFragmentManager(), fragments, radioGroup);
        // TextUtils.isEmpty covers both an unset name (null) and an empty one, so a signed-out
        // launch posts nothing.
        if (!TextUtils.isEmpty(Preference.getString("user_name"))) {
            // Runs after the first layout, when the pager has created MineFragment, which then
            // signs in again with the saved name.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new PersonEvent(2));
                }
            });
        }
    }
}
