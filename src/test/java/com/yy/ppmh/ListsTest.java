/*
 * Checks the category grid and the list screens it and the home tab lead to: channel, newest,
 * serial, the rank tab and search. Every list is read through titles, which waits for the app's
 * requests and then reads the laid-out rows. Pulls go through Phone.pull: a top pull reloads and a
 * bottom pull fetches the next page. The tests check page order, that a reload replaces rows
 * instead of doubling them, that a tap opens the right screen, and that pulls against a failing
 * server stop their indicator and keep the page.
 */
package com.yy.ppmh;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.yy.ppmh.activity.CartoonDetailsActivity;
import com.yy.ppmh.activity.NewSortlistActivity;
import com.yy.ppmh.activity.ReadActivity;
import com.yy.ppmh.activity.SearchActiviry;
import com.yy.ppmh.activity.SerialSortListActivity;
import com.yy.ppmh.activity.SortListActivity;
import com.yy.ppmh.yinzldemo.FragmentTabActivity2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection.BOTTOM;
import static com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection.TOP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The category grid and the lists behind it: channel, newest, serial, rank and search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class ListsTest {
    /**
     * The launcher, recreated before every test; one test replaces it after redirecting the app's
     * requests.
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

    /** The titles the list shows once the app's requests have answered. */
    private static List<String> titles(View screen) throws Exception {
        // Settling first means the rows read are those of the answered request, not of a list
        // still loading.
        Phone.settle();
        ListView list = (ListView) screen.findViewById(R.id.recyclerview);
        List<String> out = new ArrayList<>();
        // Only rows the ListView has laid out are counted. The tall h2400dp screen set on the
        // class leaves room for every loaded row, which failedPull checks by comparing child and
        // adapter counts.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_sort_lsit_name)).getText().toString());
        }
        return out;
    }

    private static void tapRow(View screen, int row) {
        ListView list = (ListView) screen.findViewById(R.id.recyclerview);
        // Taps through the list so its item click handling runs as it would for a finger.
        Phone.tap(list, list.getChildAt(row));
    }

    private static SwipyRefreshLayout swipy(View screen) {
        return (SwipyRefreshLayout) screen.findViewById(R.id.swipyrefreshlayout);
    }

    @Test
    public void sortGridOpensAChannel() throws Exception {
        a.findViewById(R.id.rb_newhome_sort).performClick();
        GridView grid = (GridView) a.findViewById(R.id.gv_sort);
        // Waits for the six channels from the server before reading labels and icons by position.
        Phone.waitFor("channels", () -> grid.getChildCount() == 6);
        assertEquals(Arrays.asList("爱情", "友情", "搞笑漫画", "暴走漫画", "星座", "恐怖漫画"), Phone.texts(grid));
        int[] icons = {R.drawable.icon_sort_ai, R.drawable.icon_sort_you, R.drawable.icon_sort_gao,
                R.drawable.icon_sort_mo, R.drawable.icon_sort_xing, R.drawable.icon_sort_kong};
        for (int i = 0; i < 6; i++) {
            ImageView icon = (ImageView) grid.getChildAt(i).findViewById(R.id.iv_item_sort);
            // Icons follow grid order, so the cell at index 4 shows icon_sort_xing, and tapping it
            // sends typeId 5.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        Phone.tap(grid, grid.getChildAt(4));
        Intent intent = Phone.started(a, SortListActivity.class);
        assertEquals("5 星座", intent.getStringExtra("typeId") + " " + intent.getStringExtra("sort_name"));
    }

    @Test
    public void channelListPagesReloadsAndOpens() throws Exception {
        a.findViewById(R.id.tv_more_girl).performClick();
        SortListActivity s = Phone.follow(a, SortListActivity.class);
        View screen = s.getWindow().getDecorView();
        List<String> page1 = Arrays.asList("图书馆的第三排", "月台告白", "海边的夏天", "星期三的情书");
        assertEquals(page1, titles(screen));
        Phone.pull(swipy(screen), BOTTOM);
        // A bottom pull appends page 2, so its three titles sit at positions 4 to 6, after page
        // 1's four.
        assertEquals(Arrays.asList("风筝与少年", "雨伞与咖啡馆", "樱花树下的约定"), titles(screen).subList(4, 7));
        // A top pull reloads page 1 alone: the list must equal page 1 again, with page 2 dropped.
        Phone.pull(swipy(screen), TOP);
        assertEquals(page1, titles(screen));
        tapRow(screen, 1);
        assertEquals("105", Phone.started(s, ReadActivity.class).getStringExtra("detail_id"));
        // Opening from a channel list records the comic on the shelf with no type, as opening from
        // the home rows does.
        assertEquals("105 null;", HomeTest.shelf());
    }

    @Test
    public void newestListReloadsWithoutDoublingAndOpens() throws Exception {
        a.findViewById(R.id.tv_more_newest).performClick();
        NewSortlistActivity s = Phone.follow(a, NewSortlistActivity.class);
        View screen = s.getWindow().getDecorView();
        assertEquals("外卖小哥传说", titles(screen).get(1));
        Phone.pull(swipy(screen), TOP);
        Phone.settle();
        // After a top reload the list still holds 22 rows, the same count the home row showed, so
        // the reload replaced the rows rather than appending them.
        assertEquals(22, ((ListView) screen.findViewById(R.id.recyclerview)).getCount());
        tapRow(screen, 1);
        assertEquals("133", Phone.started(s, ReadActivity.class).getStringExtra("detail_id"));
    }

    @Test
    public void serialListReloadsWithoutDoublingAndOpens() throws Exception {
        a.findViewById(R.id.tv_more_serial).performClick();
        SerialSortListActivity s = Phone.follow(a, SerialSortListActivity.class);
        View screen = s.getWindow().getDecorView();
        assertEquals(Arrays.asList("山海行记", "机甲少女"), titles(screen));
        Phone.pull(swipy(screen), TOP);
        assertEquals(Arrays.asList("山海行记", "机甲少女"), titles(screen));
        tapRow(screen, 1);
        // Serial items open the details screen, not the reader.
        assertEquals("202", Phone.started(s, CartoonDetailsActivity.class).getStringExtra("detail_id"));
    }

    @Test
    public void rankByClicksPagesOn() throws Exception {
        a.findViewById(R.id.rb_newhome_rank).performClick();
        // The rank list sits inside the launcher, so its refresh layout is found there and used as
        // the screen passed to the helpers.
        View screen = a.findViewById(R.id.swipyrefreshlayout);
        assertEquals(Arrays.asList("我家的猫是社长", "暴走上班族", "星期三的情书", "午夜的走廊"), titles(screen));
        Phone.pull(swipy(screen), BOTTOM);
        // Page 2 of the rank adds four rows, at positions 4 to 7.
        assertEquals(Arrays.asList("图书馆的第三排", "纸飞机俱乐部", "食堂大作战", "樱花树下的约定"), titles(screen).subList(4, 8));
    }

    private static List<String> search(SearchActiviry s, String term) throws Exception {
        ((EditText) s.findViewById(R.id.et_search)).setText(term);
        s.findViewById(R.id.imb_search).performClick();
        return titles(s.getWindow().getDecorView());
    }

    @Test
    public void searchListsPagesAndSaysWhenNothingMatches() throws Exception {
        a.findViewById(R.id.imb_home_search).performClick();
        SearchActiviry s = Phone.follow(a, SearchActiviry.class);
        List<String> page1 = Arrays.asList("图书馆的第三排", "老街的伙伴", "海边的夏天", "星期三的情书");
        assertEquals(page1, search(s, "的"));
        Phone.pull(swipy(s.getWindow().getDecorView()), BOTTOM);
        // Unlike the channel list, a bottom pull here leaves only page 2's four titles on screen.
        assertEquals(Arrays.asList("天蝎座的秘密", "同桌的奇葩日常", "樱花树下的约定", "双子座的烦恼"), titles(s.getWindow().getDecorView()));
        // Repeating the same term must start over at page 1 rather than continue from page 2.
        assertEquals("a new search starts at page 1", page1, search(s, "的"));
        a.findViewById(R.id.imb_home_search).performClick();
        // A second search screen is opened from home, so the empty result is not mixed with the
        // earlier search.
        SearchActiviry none = Phone.follow(a, SearchActiviry.class);
        // No match leaves the list empty and shows the 暂无内容 toast.
        assertEquals(0, search(none, "zzz").size());
        assertEquals("暂无内容", ShadowToast.getTextOfLatestToast());
    }

    /** A pull while the server fails: the list shows what its adapter holds, the indicator stops and touches reach the list again. */
    private static void failedPull(View screen, SwipyRefreshLayoutDirection direction) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.recyclerview);
        Phone.pull(swipy(screen), direction);
        Phone.settle();
        // Every item the adapter holds must be laid out as a row, so the list does not show fewer
        // rows than it holds.
        assertEquals("rows", list.getAdapter().getCount(), list.getChildCount());
        assertFalse(swipy(screen).isRefreshing());
        View.OnTouchListener blocker = shadowOf(list).getOnTouchListener();
        // A touch listener may remain, but it must not consume a press; if it did, the list would
        // stay blocked after the failed refresh.
        assertTrue(blocker == null || !blocker.onTouch(list, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
    }

    @Test
    public void pullsThatFailEndTheirRefreshAndKeepThePage() throws Exception {
        a.findViewById(R.id.tv_more_girl).performClick();
        // All five screens are opened and loaded against the normal server first, so each holds a
        // page before the failures start.
        View sort = Phone.follow(a, SortListActivity.class).getWindow().getDecorView();
        a.findViewById(R.id.tv_more_serial).performClick();
        View serial = Phone.follow(a, SerialSortListActivity.class).getWindow().getDecorView();
        a.findViewById(R.id.tv_more_newest).performClick();
        View newest = Phone.follow(a, NewSortlistActivity.class).getWindow().getDecorView();
        a.findViewById(R.id.imb_home_search).performClick();
        SearchActiviry s = Phone.follow(a, SearchActiviry.class);
        search(s, "的");
        a.findViewById(R.id.rb_newhome_rank).performClick();
        View rank = a.findViewById(R.id.swipyrefreshlayout);
        Phone.settle();
        // From here on, every request gets an empty 500 answer from Phone's own server.
        Phone.serve(500, "");
        // Top pulls are tried on all five screens; bottom pulls only on the three that page.
        for (View screen : Arrays.asList(sort, serial, newest, s.getWindow().getDecorView(), rank)) failedPull(screen, TOP);
        for (View paged : Arrays.asList(sort, s.getWindow().getDecorView(), rank)) failedPull(paged, BOTTOM);
        // Pointing the proxy back at the normal server by hand lets the channel list load again
        // now, before closeAll would restore it.
        System.setProperty("http.proxyPort", System.getProperty("comic.port"));
        Phone.pull(swipy(sort), BOTTOM);
        // The failed bottom pull did not move the page counter on, so the next pull fetches page
        // 2, not page 3.
        assertEquals("page 2 again", Arrays.asList("风筝与少年", "雨伞与咖啡馆", "樱花树下的约定"), titles(sort));
    }

    @Test
    public void itemsWithoutCoverOrKnownChannelStillShow() throws Exception {
        // Every request now gets this one-item array with only id, typename and title. The grid
        // and the newest list therefore both get an entry with no cover and a channel name outside
        // the known six.
        Phone.serve(200, "[{\"id\":\"7\",\"typename\":\"新\",\"title\":\"无封面\"}]");
        // A new launcher is needed because the one from open already loaded its data from the
        // normal server; both stay on the started list for closeAll.
        a = Phone.launcher();
        a.findViewById(R.id.rb_newhome_sort).performClick();
        GridView grid = (GridView) a.findViewById(R.id.gv_sort);
        Phone.waitFor("the channel", () -> grid.getChildCount() == 1);
        assertEquals(Arrays.asList("新"), Phone.texts(grid));
        a.findViewById(R.id.tv_more_newest).performClick();
        assertEquals(Arrays.asList("无封面"), titles(Phone.follow(a, NewSortlistActivity.class).getWindow().getDecorView()));
    }
}
