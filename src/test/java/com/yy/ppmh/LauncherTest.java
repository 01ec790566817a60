/*
 * Smoke test that the launcher comes up with its bottom tabs and its home rows filled from the
 * server. It waits until the horror row holds three items, then looks for a set of labels and
 * titles anywhere among the visible texts of the whole window.
 */
package com.yy.ppmh;

import android.view.View;

import com.yy.ppmh.view.HorizontalListView;
import com.yy.ppmh.yinzldemo.FragmentTabActivity2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @After
    public void close() {
        Phone.closeAll();
    }

    @Test
    public void launcherShowsTabsAndHomeRows() throws Exception {
        final FragmentTabActivity2 activity = Phone.launcher();
        final HorizontalListView kongbu = (HorizontalListView) activity.findViewById(R.id.hlv_home_kongbu);
        Phone.waitFor("home rows", new Callable<Boolean>() {
            public Boolean call() {
                return kongbu.getChildCount() == 3;
            }
        });
        List<String> texts = Phone.texts(activity.getWindow().getDecorView());
        // The failure message prints every collected text, so a miss shows what was actually on
        // screen.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("首页", "书架", "我的",
                "最新漫画", "连载漫画", "图书馆的第三排", "山海行记", "镜中人", "外卖小哥传说")));
    }
}
