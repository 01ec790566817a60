/*
 * Robolectric tests that drive the launcher's 我的 tab through sign-in, registration, the pay,
 * feedback and about entries, logout, and a restart with a saved user. The helpers login() and
 * register() also store the launcher in a field, so a test can return to the tab after leaving a
 * child screen. Results are checked through toasts, the views of both screens, Preference values,
 * VehicleApp's user bean and the app's SQLite file. Waiting and served answers go through the
 * Phone helper, and every test ends with Phone.closeAll.
 */
package com.yy.ppmh;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.yy.ppmh.activity.AboutActivity;
import com.yy.ppmh.activity.FeedbackActivity;
import com.yy.ppmh.activity.LoginActivity;
import com.yy.ppmh.activity.PayCentActivity;
import com.yy.ppmh.activity.RegisterActivity;
import com.yy.ppmh.xutils.sample.utils.Preference;
import com.yy.ppmh.yinzldemo.FragmentTabActivity2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private FragmentTabActivity2 launcher;

    @After
    public void close() {
        Phone.closeAll();
    }

    /**
     * The id must name a TextView, or a subclass of it, in the activity's layout; otherwise the
     * cast or the null lookup throws.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, as typing would leave it, without sending key events.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The launcher on its 我的 tab. */
    static FragmentTabActivity2 mineTab() throws Exception {
        FragmentTabActivity2 launcher = Phone.launcher();
        launcher.findViewById(R.id.rb_tab_mine).performClick();
        // Lets the click's tab switch finish before the caller looks up views on that tab.
        Phone.idle();
        return launcher;
    }

    /** Opens the login screen from the 我的 tab, signs in and waits until the tab shows the balance. */
    static LoginActivity signIn(FragmentTabActivity2 launcher, String name, String password) throws Exception {
        launcher.findViewById(R.id.login_bt).performClick();
        // Declared final so the waitFor lambda below can capture it.
        final LoginActivity login = Phone.follow(launcher, LoginActivity.class);
        type(login, R.id.et_name, name);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.login_bt).performClick();
        // Both conditions are needed, because the login screen closing does not by itself mean the
        // tab has switched to its signed-in panel.
        Phone.waitFor("sign-in", () -> login.isFinishing() && launcher.findViewById(R.id.rl_mine_logined).isShown());
        return login;
    }

    private LoginActivity login() throws Exception {
        // Kept in the field so the test can come back to the tab after leaving the login screen.
        launcher = mineTab();
        launcher.findViewById(R.id.login_bt).performClick();
        return Phone.follow(launcher, LoginActivity.class);
    }

    private RegisterActivity register(String name, String password) throws Exception {
        launcher = mineTab();
        launcher.findViewById(R.id.tv_register).performClick();
        RegisterActivity register = Phone.follow(launcher, RegisterActivity.class);
        type(register, R.id.et_register_name, name);
        type(register, R.id.et_register_password, password);
        // Clicked straight away; the caller checks the toast or the finish that follows.
        register.findViewById(R.id.btn_register).performClick();
        return register;
    }

    @Test
    public void loginRefusesEmptyFieldsWithoutSending() throws Exception {
        LoginActivity login = login();
        type(login, R.id.et_password, "123456");
        login.findViewById(R.id.login_bt).performClick();
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_name, "reader");
        type(login, R.id.et_password, "");
        login.findViewById(R.id.login_bt).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        Phone.settle();
        // Exactly the two validation toasts: an answered request would add a third after settle,
        // so nothing was sent.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongPasswordOrAnEmptyAnswerShowsLoginFailed() throws Exception {
        LoginActivity login = login();
        type(login, R.id.et_name, "reader");
        // A password other than the one that succeeds in the other tests, so the sign-in is
        // refused.
        type(login, R.id.et_password, "654321");
        login.findViewById(R.id.login_bt).performClick();
        Phone.waitFor("answer", () -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        // The next answer is an empty 200 body, which must also count as a failed sign-in.
        Phone.serve(200, "");
        // Clears the earlier failure toast, so the wait below can only match a new one.
        ShadowToast.reset();
        login.findViewById(R.id.login_bt).performClick();
        Phone.waitFor("empty answer", () -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A failed sign-in must not save the user.
        assertNull(Preference.getString("user_name"));
    }

    @Test
    public void rightPasswordSignsInAndSavesTheUser() throws Exception {
        launcher = mineTab();
        signIn(launcher, "reader", "123456");
        // The balance of 100 is shown with an x prefix.
        assertEquals("x100", text(launcher, R.id.tv_mine_money));
        assertEquals("reader", Preference.getString("user_name"));
        assertEquals("1001", Preference.getString("user_id"));
        assertEquals("123456", Preference.getString("user_password"));
        assertEquals("1001", VehicleApp.getInstance().getUserBean().getUserid());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(launcher.getDatabasePath("DH_DB.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor row = db.rawQuery("SELECT userid, money FROM UserBean", null);
        // Exactly one row, so signing in writes the user once.
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("1001", row.getString(0));
        assertEquals("100", row.getString(1));
        row.close();
        db.close();
    }

    @Test
    public void rememberedAccountRefillsTheFieldsNextTime() throws Exception {
        LoginActivity login = login();
        type(login, R.id.et_name, "reader");
        type(login, R.id.et_password, "123456");
        login.findViewById(R.id.checkBoxLogin).performClick();
        // Leaves without signing in, so the refill below depends on the check box alone.
        login.findViewById(R.id.btn_top_back).performClick();
        // launcher was set by login() above.
        launcher.findViewById(R.id.login_bt).performClick();
        LoginActivity again = Phone.follow(launcher, LoginActivity.class);
        assertEquals("reader", text(again, R.id.et_name));
        assertEquals("123456", text(again, R.id.et_password));
        assertTrue(((CheckBox) again.findViewById(R.id.checkBoxLogin)).isChecked());
    }

    @Test
    public void clearButtonsEmptyTheirField() throws Exception {
        LoginActivity login = login();
        type(login, R.id.et_name, "reader");
        type(login, R.id.et_password, "123456");
        // Each clear button empties only its own field.
        login.findViewById(R.id.login_clearname).performClick();
        assertEquals("", text(login, R.id.et_name));
        assertEquals("123456", text(login, R.id.et_password));
        login.findViewById(R.id.login_clearpass).performClick();
        assertEquals("", text(login, R.id.et_password));
    }

    @Test
    public void registerRefusesAnEmptyField() throws Exception {
        // register clicks straight away, so this first toast is for the empty name.
        RegisterActivity register = register("", "abc123");
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_register_name, "someone");
        type(register, R.id.et_register_password, "");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        Phone.settle();
        // Two toasts and no more after settle, so no registration request was answered.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(register.isFinishing());
    }

    @Test
    public void newAccountIsCreatedAndCanSignIn() throws Exception {
        final RegisterActivity register = register("newreader", "abc123");
        Phone.waitFor("registration", register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // launcher was set by register(), so the new account can sign in from the same tab.
        signIn(launcher, "newreader", "abc123");
        // A new account starts with a balance of 0.
        assertEquals("x0", text(launcher, R.id.tv_mine_money));
    }

    @Test
    public void existingAccountShowsTheFailure() throws Exception {
        // "reader" already exists, so registration fails and the screen stays open.
        RegisterActivity register = register("reader", "abc123");
        Phone.waitFor("answer", () -> "注册失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
    }

    @Test
    public void signedOutPayAndFeedbackOpenLogin() throws Exception {
        launcher = mineTab();
        launcher.findViewById(R.id.ll_mine_pay).performClick();
        // Signed out, both entries lead to the login screen instead of their own screens.
        Phone.follow(launcher, LoginActivity.class);
        launcher.findViewById(R.id.ll_mine_feedbak).performClick();
        Phone.follow(launcher, LoginActivity.class);
    }

    @Test
    public void signedInPayShowsTheBalanceAndFeedbackOpens() throws Exception {
        launcher = mineTab();
        signIn(launcher, "reader", "123456");
        launcher.findViewById(R.id.ll_mine_pay).performClick();
        // The pay screen shows the same balance as the tab.
        assertEquals("x100", text(Phone.follow(launcher, PayCentActivity.class), R.id.tv_pay_money));
        launcher.findViewById(R.id.ll_mine_feedbak).performClick();
        Phone.follow(launcher, FeedbackActivity.class);
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        launcher = mineTab();
        launcher.findViewById(R.id.ll_mine_about).performClick();
        assertEquals("版本 3.2.2", text(Phone.follow(launcher, AboutActivity.class), R.id.tv_about_version));
    }

    @Test
    public void logoutAsksAndClearsTheUserOnlyWhenConfirmed() throws Exception {
        launcher = mineTab();
        signIn(launcher, "reader", "123456");
        launcher.findViewById(R.id.btn_mine_exit).performClick();
        // Each exit click builds a new dialog, so the latest one is fetched each time; its button
        // ids are those MyDialog's two-button layout uses.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_cancel).performClick();
        // Cancel closes the dialog but keeps the user and the signed-in panel.
        assertFalse(dialog.isShowing());
        assertEquals("reader", Preference.getString("user_name"));
        assertTrue(launcher.findViewById(R.id.rl_mine_logined).isShown());

        launcher.findViewById(R.id.btn_mine_exit).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Only confirming clears the saved name, id and password and the app's user bean, and
        // switches to the signed-out panel.
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        assertNull(Preference.getString("user_name"));
        assertNull(Preference.getString("user_id"));
        assertNull(Preference.getString("user_password"));
        assertNull(VehicleApp.getInstance().getUserBean());
        assertEquals(View.GONE, launcher.findViewById(R.id.rl_mine_logined).getVisibility());
        assertTrue(launcher.findViewById(R.id.rl_mine_unlogin).isShown());
    }

    @Test
    public void restartWithASavedUserSignsInAgain() throws Exception {
        // Saved before the launcher starts, so its onCreate sees the name and the sign-in repeats
        // without any clicks.
        Preference.putString("user_name", "reader");
        Preference.putString("user_password", "123456");
        // A local final copy for the lambda; the launcher field stays unset in this test.
        final FragmentTabActivity2 launcher = mineTab();
        Phone.waitFor("sign-in again", () -> "x100".equals(text(launcher, R.id.tv_mine_money)));
        assertEquals("1001", VehicleApp.getInstance().getUserBean().getUserid());
    }
}
