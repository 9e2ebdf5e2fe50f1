package com.zalvotor.hse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Observation screens' tests: today's daily report and observations made on the server, and the dashboard's tiles. */
abstract class ObservationAppTest extends AppTest {

    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * Lets the replies still on their way land before the next test: one that came later would
     * dismiss a dialog of this test's windows there.
     */
    @After
    public void settle() throws Exception {
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing()) return false;
            }
            return dashboardAnswered();
        });
    }

    static String post(String path, String... kv) throws Exception {
        String reply = http(ConfigURl.base_api + path, form(kv));
        Matcher m = Pattern.compile("\"(?:daily_hse_report_id|ua_uc_observation_id)\":\"(\\d+)\"").matcher(reply);
        return m.find() ? m.group(1) : reply;
    }

    /** Admin's daily report of Harbour Tower, Basement, engineer Suresh, today; section A's workers when given. */
    static String report(String... highMediumLow) throws Exception {
        String id = post("Daily_hse_report/daily_hse_report_submit", "sites_id", "101", "sites_wbs_areas_id", "201",
                "sites_engineers_id", "14", "hse_supervisior_id", "11", "datetime", TODAY);
        if (highMediumLow.length == 3) {
            post("Risk_level/risk_level_score_submit", "daily_hse_report_id", id, "risk_level_id", "3,2,1",
                    "exposed_worker", String.join(",", highMediumLow), "risk_factor", "3,2,1", "score", "");
        }
        return id;
    }

    static String observation(String report, String code, int risk, int workers) throws Exception {
        return post("observation/new_observation", "daily_hse_report_id", report, "abservation_code", code,
                "vendor_id", "301", "workers_exposed", "" + workers, "risk_factor", "" + risk,
                "total_deduction", "" + risk * workers, "time_limit", "02:30", "login_user_id", "11",
                "observation_status_id", "1", "observation_remarks", "Seen on the walk", "datetime", TODAY,
                "is_repeat", "0", "repeated", "No");
    }

    static void setStatus(String id, String status) throws Exception {
        post("Observation/observation_status_update", "ua_uc_observation_id", id, "observation_status_id", status,
                "is_viewed", "1", "user_id", "11");
    }

    /** Starts the launcher and waits until the dashboard shows the count (a tile's text view) of its first site. */
    static ActivityController<MainActivity> dashboard(int countId, String count) throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> dashboardAnswered() && count.equals(text(main.get().findViewById(R.id.frame_container), countId)));
        return main;
    }

    /** Taps a dashboard tile and returns the list screen's view. */
    static View openTile(MainActivity a, int tile) {
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(tile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return a.getFragmentManager().findFragmentById(R.id.frame_container).getView();
    }

    /**
     * Back from a list to the dashboard, as Activity.onBackPressed does (Robolectric's back only
     * finishes), then waits for the dashboard's replies: the dashboard makes a new progress dialog
     * each time it comes back, and a reply still on its way would close the new one, not its own.
     */
    static void back(MainActivity a) throws Exception {
        a.getFragmentManager().popBackStackImmediate();
        waitFor(AppTest::dashboardAnswered);
    }

    /** The rows a list screen's ListView shows. */
    static ListView rows(View list, int id) {
        ListView lv = list.findViewById(id);
        shadowOf(lv).populateItems();
        return lv;
    }

    /** Taps a list's only row, as the user would, and opens the details screen it starts. */
    static ObsDetailsActivity openFirstRow(ActivityController<MainActivity> main, View list, int listId) throws Exception {
        waitFor(() -> rows(list, listId).getCount() == 1);
        View row = rows(list, listId).getChildAt(0);
        View open = row.findViewById(R.id.open_l);
        (open != null ? open : row).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        ObsDetailsActivity d = Robolectric.buildActivity(ObsDetailsActivity.class, intent).setup().get();
        waitFor(() -> !text(d.getWindow().getDecorView(), R.id.obs_code_TV).isEmpty());
        return d;
    }

    /** The texts of the given views, joined by "|". */
    static String texts(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            b.append(b.length() > 0 ? "|" : "").append(text(a.findViewById(android.R.id.content), id));
        }
        return b.toString();
    }
}
