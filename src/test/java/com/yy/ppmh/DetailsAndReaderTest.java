/*
 * Each test starts from the launcher, waits until the home page's serial row holds two items, taps
 * the first one and keeps the details screen it opens, along with that screen's chapter grid. The
 * h2400dp qualifier gives a tall screen, so the rows of the grid and the list can all be laid out
 * as children for getChildAt and Phone.texts to read. The tests then check the details texts and
 * the intents they start, the shape of the reader's row images, a page whose image does not load,
 * and details that came back empty.
 */
package com.yy.ppmh;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yy.ppmh.activity.CartoonDetailsActivity;
import com.yy.ppmh.activity.ReadActivity;
import com.yy.ppmh.activity.SortListActivity;
import com.yy.ppmh.view.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A serial's details, opened from the home page's serial row, and the reader of its chapters. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class DetailsAndReaderTest {
    private CartoonDetailsActivity d;
    private GridView chapters;

    @Before
    public void openSerial() throws Exception {
        android.app.Activity a = Phone.launcher();
        HorizontalListView serials = (HorizontalListView) a.findViewById(R.id.hlv_home_serial);
        // HorizontalListView keeps one child per item, so two children mean both serials have
        // arrived.
        Phone.waitFor("serials", () -> serials.getChildCount() == 2);
        // HorizontalListView resolves a tap by hit-testing its children, so tapping child 0 clicks
        // the first serial.
        Phone.tap(serials, serials.getChildAt(0));
        d = Phone.follow(a, CartoonDetailsActivity.class);
        Phone.settle();
        chapters = (GridView) d.findViewById(R.id.gv_details_list);
    }

    @After
    public void close() {
        Phone.closeAll();
    }

    private String text(int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTheSerialAndOpenOn() throws Exception {
        assertEquals("山海行记 青木 少年背着行囊，去寻找古书里记载的异兽。 点击：793",
                text(R.id.tv_detail_name) + " " + text(R.id.tv_detail_writer) + " " + text(R.id.tv_detail_type) + " " + text(R.id.tv_detail_click));
        assertEquals(Arrays.asList("第1话 出发", "第2话 青丘之狐", "第3话 昆仑的雪"), Phone.texts(chapters));
        // Index 1 is the second chapter, whose id the reader receives as detail_id.
        Phone.tap(chapters, chapters.getChildAt(1));
        assertEquals("2012", Phone.started(d, ReadActivity.class).getStringExtra("detail_id"));
        d.findViewById(R.id.tv_detail_type).performClick();
        Intent sort = Phone.started(d, SortListActivity.class);
        assertEquals("201 山海行记", sort.getStringExtra("typeId") + " " + sort.getStringExtra("sort_name"));
        d.findViewById(R.id.ibtn_details_back).performClick();
        assertTrue(d.isFinishing());
    }

    @Test
    public void readerRowsTakeTheirImagesShape() throws Exception {
        Phone.tap(chapters, chapters.getChildAt(0));
        ReadActivity r = Phone.follow(d, ReadActivity.class);
        ListView rows = (ListView) r.findViewById(android.R.id.list);
        Phone.waitFor("three measured pages", () -> {
            int measured = 0;
            for (int i = 0; i < rows.getChildCount(); i++) {
                SimpleDraweeView page = (SimpleDraweeView) rows.getChildAt(i).findViewById(R.id.iv_item_imglsit);
                // 720f / 1280f = 0.5625, a width-over-height ratio; a row counts only once its
                // image view has taken that shape.
                if (page.getAspectRatio() == 720f / 1280f) measured++;
            }
            // Both parts must hold: three rows, and all three of them measured.
            return rows.getCount() == 3 && measured == 3;
        });
    }

    @Test
    public void readerListsPagesWhoseImagesDoNotLoad() throws Exception {
        // The served chapter lists a single image address that does not load.
        Phone.serve(200, "{\"imgList\":[\"http://203.0.113.10:8080/uploads/none.png\"]}");
        Phone.tap(chapters, chapters.getChildAt(0));
        ListView rows = (ListView) Phone.follow(d, ReadActivity.class).findViewById(android.R.id.list);
        Phone.settle();
        // The row is still listed even though its image failed to load.
        assertEquals(1, rows.getChildCount());
    }

    @Test
    public void detailsThatCameEmptyTakeATapOnTheType() throws Exception {
        // An empty 200 body as the details answer.
        Phone.serve(200, "");
        CartoonDetailsActivity empty = Phone.start(CartoonDetailsActivity.class, new Intent().putExtra("detail_id", "201"));
        Phone.settle();
        // There is no assertion: the test passes if the tap on the empty details does not throw.
        empty.findViewById(R.id.tv_detail_type).performClick();
    }
}
