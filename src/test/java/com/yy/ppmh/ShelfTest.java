/*
 * Robolectric tests of the launcher's shelf tab, driven through the screen as a user would drive
 * it. Each test first calls shelfAfterOpening. That call gets the launcher from Phone.launcher(),
 * taps chosen items of the home rows with touch events, switches to the shelf tab, and pauses and
 * resumes the launcher before returning the shelf grid. It also sets the launcher field that
 * label() and the assertions read, so it must run before either. The tests then check the grid's
 * titles and the record-count label, the delete mode with its saved list under "my_shelf_collect",
 * and which activity a tapped entry starts.
 */
package com.yy.ppmh;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.yy.ppmh.activity.CartoonDetailsActivity;
import com.yy.ppmh.activity.ReadActivity;
import com.yy.ppmh.dhutils.SaveUtil;
import com.yy.ppmh.view.HorizontalListView;
import com.yy.ppmh.yinzldemo.FragmentTabActivity2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
    /**
     * Set only by shelfAfterOpening; until that runs in a test it is null, and label() would
     * throw.
     */
    private FragmentTabActivity2 launcher;

    @After
    public void close() {
        Phone.closeAll();
    }

    /** Taps home rows as a user does (each tap opens a comic), then comes back to the shelf tab. */
    private GridView shelfAfterOpening(int... rowsAndPositions) throws Exception {
        launcher = Phone.launcher();
        // Arguments come in pairs of row view id and item position, so an odd count throws on
        // rowsAndPositions[i + 1]; for example (hlv_home_newest, 0, hlv_home_girl, 0) makes two
        // taps.
        for (int i = 0; i < rowsAndPositions.length; i += 2) {
            final HorizontalListView row = (HorizontalListView) launcher.findViewById(rowsAndPositions[i]);
            final int position = rowsAndPositions[i + 1];
            // Waits until the item is laid out with a width; before that its bounds are zero and
            // the computed tap point would miss it.
            Phone.waitFor("home row", () -> row.getChildCount() > position && row.getChildAt(position).getWidth() > 0);
            View item = row.getChildAt(position);
            // The item's left is in the row's scrolled content, so the scroll is subtracted: left
            // 300, width 100 and scrollX 250 give x = 100. y needs no such shift because the row
            // only scrolls sideways.
            float x = item.getLeft() + item.getWidth() / 2f - row.getScrollX(), y = item.getTop() + item.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            // A down and an up at the same time and place form a tap for the row.
            row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            Phone.idle();
        }
        launcher.findViewById(R.id.rb_tab_shelf).performClick();
        // back from the reader: the launcher pauses and resumes
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(launcher);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(launcher);
        Phone.idle();
        return (GridView) launcher.findViewById(R.id.gv_shelf);
    }

    /**
     * Reads the count label, asserted as "当前浏览记录N本" with N the number of shelf entries.
     */
    private String label() {
        return ((TextView) launcher.findViewById(R.id.tv_recrder)).getText().toString();
    }

    @Test
    public void comicsOpenedAreListedOnceWithTheirCount() throws Exception {
        // newest[0] and girl[0] are the same comic
        GridView grid = shelfAfterOpening(R.id.hlv_home_newest, 0, R.id.hlv_home_girl, 0,
                R.id.hlv_home_kongbu, 0, R.id.hlv_home_serial, 0);
        // Four taps with one duplicate leave three entries, listed once each in the order they
        // were first opened.
        assertEquals(Arrays.asList("图书馆的第三排", "镜中人", "山海行记"), Phone.texts(grid));
        assertEquals("当前浏览记录3本", label());
    }

    @Test
    public void deleteModeRemovesAnItemAndCancelLeavesIt() throws Exception {
        GridView grid = shelfAfterOpening(R.id.hlv_home_newest, 0, R.id.hlv_home_kongbu, 0);
        // Entering delete mode must show the delete button on every item in the grid.
        launcher.findViewById(R.id.ib_delete_collect).performClick();
        Phone.idle();
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals(View.VISIBLE, grid.getChildAt(i).findViewById(R.id.ib_item_shelf_delete).getVisibility());
        }
        // Deleting the first entry updates the grid, the saved list (only id 153 is left) and the
        // label together.
        grid.getChildAt(0).findViewById(R.id.ib_item_shelf_delete).performClick();
        Phone.idle();
        assertEquals(Arrays.asList("镜中人"), Phone.texts(grid));
        assertEquals("153", SaveUtil.getDataList("my_shelf_collect").get(0).getId());
        assertEquals(1, SaveUtil.getDataList("my_shelf_collect").size());
        assertEquals("当前浏览记录1本", label());

        // Cancel hides the item buttons again and swaps the cancel control back for the delete
        // one.
        launcher.findViewById(R.id.tv_cancel_delete).performClick();
        Phone.idle();
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.ib_item_shelf_delete).getVisibility());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.ib_delete_collect).getVisibility());
        assertEquals(View.GONE, launcher.findViewById(R.id.tv_cancel_delete).getVisibility());
    }

    @Test
    public void tapOpensDetailsForASerialAndTheReaderForOthers() throws Exception {
        GridView grid = shelfAfterOpening(R.id.hlv_home_serial, 0, R.id.hlv_home_kongbu, 0);
        // The serial entry, opened first, is child 0 and starts the details screen with its id
        // 201; the plain comic is child 1 and starts the reader with 153.
        grid.getChildAt(0).performClick();
        assertEquals("201", Phone.follow(launcher, CartoonDetailsActivity.class).getIntent().getStringExtra("detail_id"));
        grid.getChildAt(1).performClick();
        assertEquals("153", Phone.follow(launcher, ReadActivity.class).getIntent().getStringExtra("detail_id"));
    }
}
