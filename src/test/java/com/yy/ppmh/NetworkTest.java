/*
 * Exercises the app's request framework directly. run builds a Request from a method, URL, parser
 * and parameters, hands it to an Action bound to the launcher with the error dialog on, and
 * reports which of the four listener methods was called. The tests map an HTTP error or refused
 * connection, a parser failure and a plain success to those callbacks and to the dialog text. They
 * also check that POST parameters are form-encoded and that the details screen's loading dialog
 * closes once its data arrives.
 */
package com.yy.ppmh;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.yy.ppmh.activity.CartoonDetailsActivity;
import com.yy.ppmh.framework.net.exception.DataException;
import com.yy.ppmh.framework.net.fgview.Action;
import com.yy.ppmh.framework.net.fgview.BaseParser;
import com.yy.ppmh.framework.net.fgview.OnResponseListener;
import com.yy.ppmh.framework.net.fgview.Request;
import com.yy.ppmh.framework.net.fgview.Response;
import com.yy.ppmh.view.HorizontalListView;
import com.yy.ppmh.yinzldemo.FragmentTabActivity2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's network framework (Action) as its screens use it, on the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private FragmentTabActivity2 a;

    @Before
    public void open() throws Exception {
        a = Phone.launcher();
        // Settling here keeps the launcher's own start-up requests from still running while a test
        // checks its request.
        Phone.settle();
    }

    @After
    public void close() {
        Phone.closeAll();
    }

    /** Runs the request as the screens do (error dialog on) and tells which listener method it reached. */
    private String run(int method, String url, BaseParser<String> parser, HashMap<String, String> params) throws Exception {
        Request<String> req = new Request<String>();
        req.setRequestMethod(method);
        req.setUrl(url);
        req.setBaseParser(parser);
        req.setRequestParams(params);
        Action action = new Action(a);
        action.setShowErrorDialog(true);
        // A one-element array so the anonymous listener can record its answer; null means no
        // callback has run yet.
        String[] got = {null};
        action.execute(req, new OnResponseListener<String>() {
            public void onResponseFinished(Request<String> r, Response<String> res) {
                got[0] = "finished " + res.getT();
            }

            public void onResponseDataError(Request<String> r) {
                got[0] = "data error";
            }

            public void onResponseConnectionError(Request<String> r, int status) {
                got[0] = "connection error " + status;
            }

            public void onResponseOtherError(Request<String> r, Response.ErrorMsg e) {
                got[0] = "error " + e.getMessage();
            }
        });
        // waitFor idles the main looper between checks, so a callback posted there from the
        // request thread gets to run.
        Phone.waitFor("an answer", () -> got[0] != null);
        return got[0];
    }

    private static String errorDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert must still be showing, so a dialog dismissed after an earlier call
        // fails here.
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Passes the body through unchanged, so a success reads as "finished " followed by the raw
     * body.
     */
    private static final BaseParser<String> BODY = new BaseParser<String>() {
        public String parseResData(String body) {
            return body;
        }
    };

    @Test
    public void httpErrorOrNoConnectionIsAConnectionError() throws Exception {
        // The call path is unknown to the server reached through the JVM proxy. Its 404 arrives as
        // the status of a connection error and appears in the dialog text.
        assertEquals("connection error 404", run(Request.METHOD_GET, "http://203.0.113.10:8080/yycomic/noSuchCall", BODY, null));
        assertEquals("网络连接失败（404）", errorDialog());
        // the JVM reaches 127.* directly, not through the proxy; nothing listens on port 1
        assertEquals("connection error 0", run(Request.METHOD_GET, "http://127.0.0.1:1/yycomic/loadChannelList", BODY, null));
        // With no HTTP status at all, the callback gets 0 and the dialog drops the bracketed code.
        assertEquals("网络连接失败", errorDialog());
    }

    @Test
    public void aParsersDataExceptionIsADataError() throws Exception {
        assertEquals("data error", run(Request.METHOD_GET, "http://203.0.113.10:8080/yycomic/loadChannelList", new BaseParser<String>() {
            public String parseResData(String body) throws DataException {
                // Any DataException from the parser becomes a data error, whatever the body was.
                throw new DataException("not a channel list: " + body);
            }
        }, null));
        assertEquals("数据解析失败", errorDialog());
    }

    @Test
    public void postSendsItsParamsFormEncoded() throws Exception {
        // The test's own server on a free loopback port, reached directly rather than through the
        // proxy, records exactly what arrives.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String[] seen = {null};
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            // Reads the request body to its end before answering, so the whole form is captured.
            for (int b; (b = in.read()) != -1; ) body.write(b);
            seen[0] = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + exchange.getRequestURI() + " " + body.toString("UTF-8");
            byte[] ok = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        server.start();
        try {
            HashMap<String, String> params = new HashMap<>();
            // There is only one parameter, so the encoded body has no ordering question; its
            // space, ampersand and Chinese text show the encoding.
            params.put("content", "好看 & 的");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/yycomic/insertFeedbackInfo";
            assertEquals("finished ok", run(Request.METHOD_POST, url, BODY, params));
            // The value is sent as UTF-8 percent-encoding, with the space as + and & as %26, under
            // a form content type that names UTF-8.
            assertEquals("POST application/x-www-form-urlencoded; charset=UTF-8 /yycomic/insertFeedbackInfo "
                    + "content=%E5%A5%BD%E7%9C%8B+%26+%E7%9A%84", seen[0]);
        } finally {
            // Stopped even when an assertion fails, so its port and thread do not outlive the
            // test.
            server.stop(0);
        }
    }

    @Test
    public void detailsShowTheLoadingDialogWhileTheyLoad() throws Exception {
        HorizontalListView serials = (HorizontalListView) a.findViewById(R.id.hlv_home_serial);
        Phone.tap(serials, serials.getChildAt(0));
        CartoonDetailsActivity d = Phone.follow(a, CartoonDetailsActivity.class);
        // The loading dialog must already exist right after the details screen starts, before its
        // request answers.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        Phone.settle();
        // Once the request is done, the dialog is hidden and the name field shows the serial's
        // title.
        assertFalse(loading.isShowing());
        assertEquals("山海行记", ((TextView) d.findViewById(R.id.tv_detail_name)).getText().toString());
    }
}
