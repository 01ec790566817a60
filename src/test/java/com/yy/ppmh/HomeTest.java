/*
 * Checks the launcher's home tab: the banner pager's autoplay and its dot indicator, the
 * horizontal rows and what a tap on them starts, the "more" links, and the three top tabs kept in
 * step with the inner pager. Each test gets a fresh launcher in open, and Phone.closeAll tears it
 * down. Time is moved by running the main looper's clock forward, so autoplay steps can be checked
 * at exact 2000 ms marks. The shelf string shows which comics an opening recorded, and in what
 * order.
 */
package com.yy.ppmh;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.yy.ppmh.activity.CartoonDetailsActivity;
import com.yy.ppmh.activity.NewSortlistActivity;
import com.yy.ppmh.activity.ReadActivity;
import com.yy.ppmh.activity.SearchActiviry;
import com.yy.ppmh.activity.SerialSortListActivity;
import com.yy.ppmh.activity.SortListActivity;
import com.yy.ppmh.dhutils.SaveUtil;
import com.yy.ppmh.entity.CommonCartoonBean;
import com.yy.ppmh.fragment.HomeFragment;
import com.yy.ppmh.fragment.RankFragment;
import com.yy.ppmh.fragment.SortFragment;
import com.yy.ppmh.view.HorizontalListView;
import com.yy.ppmh.yinzldemo.FragmentTabActivity2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home page: banners, rows, "more" links and the 推荐 / 分类 / 排行 tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The launcher under test, recreated before every test.
     */
    private FragmentTabActivity2 a;

    @Before
    public void open() throws Exception {
        a = Phone.launcher();
    }

    @After
    public void close() {
        Phone.closeAll();
    }

    private static void elapse(int millis) {
        // Runs every main-looper task that falls due within the next millis, so the banner's timed
        // page turns fire without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The shelf's entries as "id type". */
    static String shelf() {
        StringBuilder s = new StringBuilder();
        // Entries are joined in stored order, so "152 null;201 type_serial_cartoon;" means comic
        // 152 was recorded first and with no type.
        for (CommonCartoonBean b : SaveUtil.getDataList("my_shelf_collect")) s.append(b.getId()).append(' ').append(b.getType()).append(';');
        return s.toString();
    }

    private void assertPage(ViewPager pager, ViewGroup dots, int item) {
        assertEquals(item, pager.getCurrentItem());
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Dot i must use the selected drawable exactly when i equals the page modulo the dot
            // count. With 7 dots and page 3 only dot 3 is dot_p, and page 9 would select dot 2.
            int dot = shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
            assertEquals("dot " + i, i == item % dots.getChildCount() ? R.drawable.dot_p : R.drawable.dot_n, dot);
        }
    }

    @Test
    public void bannersPlayPauseAndOpen() throws Exception {
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager_home);
        ViewGroup dots = (ViewGroup) a.findViewById(R.id.dots_container);
        // the 5 bundled banners, then the server's 103 and 131
        Phone.waitFor("server banners", () -> dots.getChildCount() == 5 + 2);
        assertPage(pager, dots, 0);
        float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The finger goes down at the pager's centre and stays down for five seconds, during which
        // autoplay must not turn the page.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        elapse(5000);
        assertPage(pager, dots, 0);
        // Lifting at the same spot counts as a tap on banner 0. It opens the reader for comic 318
        // and records that comic on the shelf with no type.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, y, 0));
        Phone.idle();
        assertEquals("318", Phone.started(a, ReadActivity.class).getStringExtra("detail_id"));
        assertEquals("318 null;", shelf());
        // After the tap, each 2000 ms moves the pager on one page: first to 1, then to 2.
        elapse(2000);
        assertPage(pager, dots, 1);
        elapse(2000);
        assertPage(pager, dots, 2);
        // Six seconds pass with no turn while the activity is paused; after resume, the next 2000
        // ms step goes on to page 3.
        Phone.controller(a).pause();
        elapse(6000);
        assertPage(pager, dots, 2);
        Phone.controller(a).resume();
        elapse(2000);
        assertPage(pager, dots, 3);
    }

    @Test
    public void rowsFillAndOpen() throws Exception {
        int[] ids = {R.id.hlv_home_newest, R.id.hlv_home_serial, R.id.hlv_home_girl, R.id.hlv_home_hot_blood,
                R.id.hlv_home_laugh, R.id.hlv_home_baozou, R.id.hlv_home_kongbu};
        // ids, counts and firsts are parallel: row i must reach counts[i] children and show
        // firsts[i] as its first text.
        int[] counts = {22, 2, 6, 3, 3, 3, 3};
        String[] firsts = {"图书馆的第三排", "山海行记", "图书馆的第三排", "老街的伙伴", "食堂大作战", "外卖小哥传说", "镜中人"};
        for (int i = 0; i < ids.length; i++) {
            HorizontalListView row = (HorizontalListView) a.findViewById(ids[i]);
            // Copied into a local so the lambda captures a fixed value; the loop index itself is
            // not effectively final.
            int count = counts[i];
            Phone.waitFor("row " + i, () -> row.getChildCount() == count);
            assertEquals(firsts[i], Phone.texts(row).get(0));
        }
        HorizontalListView kongbu = (HorizontalListView) a.findViewById(R.id.hlv_home_kongbu);
        // A tap on the second horror entry opens the reader directly, while the first serial entry
        // below opens the details screen instead.
        Phone.tap(kongbu, kongbu.getChildAt(1));
        assertEquals("152", Phone.started(a, ReadActivity.class).getStringExtra("detail_id"));
        HorizontalListView serial = (HorizontalListView) a.findViewById(R.id.hlv_home_serial);
        Phone.tap(serial, serial.getChildAt(0));
        assertEquals("201", Phone.started(a, CartoonDetailsActivity.class).getStringExtra("detail_id"));
        // Both taps add to the shelf in tap order, and only the serial one is stored with a type.
        assertEquals("152 null;201 type_serial_cartoon;", shelf());
    }

    @Test
    public void moreLinksOpenTheLists() {
        a.findViewById(R.id.tv_more_newest).performClick();
        NewSortlistActivity newest = Phone.follow(a, NewSortlistActivity.class);
        assertEquals("最新漫画", ((TextView) newest.findViewById(R.id.tv_top_title)).getText().toString());
        a.findViewById(R.id.tv_more_serial).performClick();
        SerialSortListActivity serial = Phone.follow(a, SerialSortListActivity.class);
        assertEquals("连载漫画", ((TextView) serial.findViewById(R.id.tv_top_title)).getText().toString());
        int[] links = {R.id.tv_more_girl, R.id.tv_more_hot_blood, R.id.tv_more_laugh, R.id.tv_more_baozou, R.id.tv_more_kongbu};
        String[] types = {"1 爱情", "2 友情", "3 搞笑漫画", "4 暴走漫画", "12 恐怖漫画"};
        for (int i = 0; i < links.length; i++) {
            a.findViewById(links[i]).performClick();
            // Phone.started consumes the intent each time, so every pass checks the activity that
            // its own link started.
            Intent intent = Phone.started(a, SortListActivity.class);
            assertEquals(types[i], intent.getStringExtra("typeId") + " " + intent.getStringExtra("sort_name"));
        }
    }

    /** The fragment the home pager shows. */
    private Class<?> shown() {
        // The tab fragment's child manager holds the pager's pages under the tags
        // FragmentPagerAdapter gives them ("android:switcher:", then the pager id and the
        // position), so the current item maps to the fragment shown.
        FragmentManager fm = a.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
        return fm.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + pager.getCurrentItem()).getClass();
    }

    @Test
    public void tabsFollowThePagerAndSearchOpens() {
        assertEquals(HomeFragment.class, shown());
        // Checking a radio button must move the pager to its page.
        a.findViewById(R.id.rb_newhome_sort).performClick();
        Phone.idle();
        assertEquals(SortFragment.class, shown());
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(2);
        Phone.idle();
        assertEquals(RankFragment.class, shown());
        assertEquals(R.id.rb_newhome_rank, ((RadioGroup) a.findViewById(R.id.rg_tab)).getCheckedRadioButtonId());
        a.findViewById(R.id.rb_newhome_recommend).performClick();
        Phone.idle();
        assertEquals(HomeFragment.class, shown());
        a.findViewById(R.id.imb_home_search).performClick();
        // Only checks that the search screen was started; nothing about that screen is asserted.
        Phone.started(a, SearchActiviry.class);
    }
}
