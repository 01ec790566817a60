/*
 * Drives the feedback form end to end. submit signs a reader in, opens the form from the mine tab,
 * fills both fields and taps the top-right button. Each test then checks the toast, whether the
 * screen finished, and what the shared server recorded. The server is started before each test
 * because the first test reads its feedback list before any screen is launched.
 */
package com.yy.ppmh;

import com.sun.net.httpserver.HttpContext;
import com.yy.ppmh.activity.FeedbackActivity;
import com.yy.ppmh.yinzldemo.FragmentTabActivity2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubs.server.ComicServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @Before
    public void server() throws Exception {
        Phone.startServer();
    }

    @After
    public void close() {
        Phone.closeAll();
    }

    /** Signs in, opens 使用反馈 from the 我的 tab, fills it and taps 提交. */
    private FeedbackActivity submit(String content, String contact) throws Exception {
        FragmentTabActivity2 launcher = AccountTest.mineTab();
        AccountTest.signIn(launcher, "reader", "123456");
        launcher.findViewById(R.id.ll_mine_feedbak).performClick();
        FeedbackActivity feedback = Phone.follow(launcher, FeedbackActivity.class);
        AccountTest.type(feedback, R.id.et_feedback_q, content);
        AccountTest.type(feedback, R.id.et_feedback_phone, contact);
        // Returns right after the tap without waiting, so each caller decides whether to wait for
        // the request or to check that none was sent.
        feedback.findViewById(R.id.btn_top_right).performClick();
        return feedback;
    }

    @Test
    public void emptyTextOrContactIsRefusedAndNothingSent() throws Exception {
        // Counted before submitting, so the check below holds however many entries earlier tests
        // left on the shared server.
        int before = ComicServer.feedbackOf(Phone.server).size();
        // A single space counts as no feedback, so the first rule refuses it even though a contact
        // is given.
        FeedbackActivity feedback = submit(" ", "12345");
        assertEquals("你还没留下反馈", ShadowToast.getTextOfLatestToast());
        AccountTest.type(feedback, R.id.et_feedback_q, "翻页太慢");
        AccountTest.type(feedback, R.id.et_feedback_phone, "");
        feedback.findViewById(R.id.btn_top_right).performClick();
        assertEquals("你还没留下联系方式", ShadowToast.getTextOfLatestToast());
        // Lets any request that did start finish before counting, so a stray send would show up as
        // a larger list.
        Phone.settle();
        assertEquals(before, ComicServer.feedbackOf(Phone.server).size());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void filledFormReachesTheServerAndCloses() throws Exception {
        final FeedbackActivity feedback = submit("翻页太慢", "12345");
        Phone.waitFor("sent", feedback::isFinishing);
        List<Map<String, String>> got = ComicServer.feedbackOf(Phone.server);
        // The newest entry holds the signed-in reader's id 1001, the content from the first field
        // and the contact from the second as qq.
        assertEquals("{userid=1001, content=翻页太慢, qq=12345}", got.get(got.size() - 1).toString());
    }

    @Test
    public void aReplyOtherThanSuccessShowsTheFailure() throws Exception {
        // the stand-in answers "fail" only to empty content, which the screen never sends
        HttpContext fail = Phone.server.createContext("/yycomic/insertFeedbackInfo", exchange -> {
            // The length 4 matches the bytes of the body written next.
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("fail".getBytes());
            exchange.close();
        });
        try {
            FeedbackActivity feedback = submit("翻页太慢", "12345");
            Phone.waitFor("answer", () -> "反馈失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(feedback.isFinishing());
        } finally {
            // The server is shared by every test in the JVM, so this context is removed even when
            // an assertion fails.
            Phone.server.removeContext(fail);
        }
    }
}
