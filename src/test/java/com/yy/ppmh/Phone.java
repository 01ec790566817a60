/*
 * Shared helpers for the Robolectric tests. One static server, started once per JVM on the port
 * that the JVM's HTTP proxy setting names, answers the app's requests; serve can point that proxy
 * at a throwaway server until closeAll runs. Activities are started through start or follow, which
 * record their controllers so closeAll can wait for pending requests and then tear every activity
 * down. waitFor and settle idle the main looper between polls, which lets tests wait on the app's
 * background requests. tap, pull and texts drive and read views the way a user would.
 */
package com.yy.ppmh;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.sun.net.httpserver.HttpServer;
import com.yy.ppmh.yinzldemo.FragmentTabActivity2;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.ComicServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the comic server stand-in, starting screens as the app does, waiting. */
public final class Phone {
    /**
     * Shared by every test in the JVM and never stopped here; tests read its recorded data and may
     * add contexts to it.
     */
    static HttpServer server;
    /**
     * Set only while serve is in effect; closeAll stops it and points the proxy back.
     */
    private static HttpServer answering;
    /**
     * Every controller that start created, in start order, kept for controller lookup and for
     * teardown.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private Phone() {
    }

    /** Starts the stand-in once on the port the JVM proxy points at (see pom.xml). */
    public static synchronized void startServer() throws Exception {
        // Later calls return at once, so tests can call this from @Before and through launcher
        // alike.
        if (server != null) return;
        try {
            // The port and the data directory come from the comic.port and comic.data system
            // properties.
            server = ComicServer.start(Integer.getInteger("comic.port"), new File(System.getProperty("comic.data")));
        } catch (BindException e) {
            // another sandbox of this JVM already serves that port
        }
    }

    public static FragmentTabActivity2 launcher() throws Exception {
        startServer();
        return start(FragmentTabActivity2.class, new Intent());
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible; the
        // controller is kept so closeAll can destroy it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        // Idling runs whatever the activity posted while starting, so callers see its first state.
        idle();
        return controller.get();
    }

    /** The activity that {@code from} started last, which must be of {@code type}, started in turn. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // The intent is consumed from the queue of from and started unchanged, so its extras reach
        // the new activity.
        return start(type, started(from, type));
    }

    /**
     * Lets the requests in flight answer, then destroys every activity a test started, so nothing
     * stays registered with EventBus and no answer reaches the next test.
     */
    public static void closeAll() {
        try {
            // Settling first lets in-flight requests answer while their activities still exist,
            // instead of during the next test.
            settle();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        for (ActivityController<?> controller : started) {
            try {
                // Each controller is paused, stopped and destroyed in start order; one the test
                // already finished may throw, and the rest are still torn down.
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by the test
            }
        }
        started.clear();
        // The throwaway server is stopped and the proxy port is reset to comic.port, so the next
        // test talks to the shared server again.
        if (answering != null) {
            answering.stop(0);
            answering = null;
            System.setProperty("http.proxyPort", System.getProperty("comic.port"));
        }
    }

    /** Until closeAll, every request of the app gets this status and body from a server of the test's own. */
    public static void serve(int status, String body) throws IOException {
        // Port 0 picks a free port, which is then written into http.proxyPort so the app's proxied
        // requests land here.
        answering = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answering.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer to send no body, so an empty body gives a response
            // with no content; a length of 0 would mean chunked.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        answering.start();
        System.setProperty("http.proxyPort", String.valueOf(answering.getAddress().getPort()));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Gives up after 15 seconds of wall-clock time, checking about every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling before each check lets callbacks that other threads posted to the main looper
            // run, so the condition sees their effect.
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** The intent of the activity {@code from} started last, which must be of {@code type}. */
    public static Intent started(Activity from, Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so calling this twice needs two
        // starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The controller of an activity a test started, to pause or resume it as Android would. */
    public static ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> controller : started) {
            // Compared by identity, since the controller's get returns the very activity object it
            // built.
            if (controller.get() == activity) return controller;
        }
        throw new AssertionError("not started by Phone: " + activity);
    }

    /** A finger's tap (down, then up) on {@code child}, delivered through {@code parent}. */
    public static void tap(View parent, View child) {
        int[] p = new int[2], c = new int[2];
        parent.getLocationInWindow(p);
        child.getLocationInWindow(c);
        // The coordinates are relative to parent and aim at the child's centre. A child at window
        // position (40,160) of size 80x60, inside a parent at (0,100), gets x=80 and y=90.
        float x = c[0] - p[0] + child.getWidth() / 2f, y = c[1] - p[1] + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, well inside the long-press timeout,
        // so the pair counts as a tap.
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A pull on the layout: it shows its indicator and calls its refresh listener, as at the end of a drag. */
    public static void pull(SwipyRefreshLayout layout, SwipyRefreshLayoutDirection direction) {
        // Only the indicator and the listener run; no drag is simulated.
        layout.setRefreshing(true);
        // The listener is read by reflection from the layout's private mListener field, so the
        // screen must have set one before the pull.
        SwipyRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(layout, "mListener");
        listener.onRefresh(direction);
    }

    /** Waits until no request of the app's network framework (its "Action-request" threads) is in flight. */
    public static void settle() throws Exception {
        waitFor("the app's requests", () -> {
            // A request counts as in flight while any live thread is named Action-request.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().equals("Action-request") && t.isAlive()) return false;
            }
            return true;
        });
        // One more idle runs what the last request posted just before its thread ended.
        idle();
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, so blank labels do not appear in the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth first in child index order.
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
