package com.zalvotor.hse;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: starts the backend replacement (stubs/server) once on a free port,
 * points the app at it through hse.base before any app class reads it, and resets its data before
 * each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final Object server;

    static {
        try {
            Class<?> type = Class.forName("HseApiServer");
            server = type.getMethod("start", int.class).invoke(null, 0);
            System.setProperty("hse.base", (String) type.getMethod("baseUrl").invoke(server));
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("truetime.host", "localhost");
    }

    @Before
    public void resetServer() throws Exception {
        server.getClass().getMethod("reset").invoke(server);
    }

    /** Cancels the requests a test leaves unanswered, so that no late reply reaches the next test. */
    @After
    public void cancelRequests() {
        VolleyQueue.get(RuntimeEnvironment.getApplication()).cancelAll(request -> true);
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Logs in through LoginActivity as a user of the seed, leaving the session a login leaves. Waits
     * for LoginActivity to finish, so a second login waits for its own reply.
     */
    static void login(String username, String password) throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.username)).setText(username);
        ((TextView) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(activity::isFinishing);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A form body of name, value pairs. */
    static String form(String... pairs) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            b.append(i > 0 ? "&" : "").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        return b.toString();
    }

    /** The body of a GET (form null) or a form POST straight to the backend replacement. */
    static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Picks the date (month 1-12) in the date picker an app screen has just opened and presses OK. */
    static void pickDate(int year, int month, int day) {
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the dashboard has had the answer to each site list and count request it logged. */
    static boolean dashboardAnswered() {
        return logs("Count url") == logs("Count success") && logs("loadsiteurl") == logs("Site success231q");
    }

    private static int logs(String tag) {
        return ShadowLog.getLogsForTag(tag).size();
    }

    /** The Volley network dispatcher threads alive now. */
    static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }
}
