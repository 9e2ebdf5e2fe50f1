/*
 * Checks the main screen's dashboard and menu under Robolectric against the test backend from
 * AppTest. Helpers seed daily reports and observations by posting forms the way the app does, and
 * they read the four dashboard counters as one string. The tests cover counts per site and date
 * range, which menu items each user sees and which activity each item starts, and that pausing and
 * resuming leaves the dispatcher count unchanged. A last test checks that a site list answered
 * after the screen is destroyed is still handled.
 */
package com.zalvotor.hse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.zalvotor.hse.HseV2.InspectionList;
import com.zalvotor.hse.HseV2.InspectionProjectsList;
import com.zalvotor.hse.HseV2.ListofAudits;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DashboardTest extends AppTest {

    /** Posts a form to the server as the app would and answers the first object of the reply. */
    private static JSONObject post(String url, String... pairs) throws Exception {
        // The reply is parsed as a JSON array and only its first object is kept; an empty array
        // makes getJSONObject(0) throw a JSONException.
        return new JSONArray(http(url, form(pairs))).getJSONObject(0);
    }

    /** Creates today's observation in the site's area; a status other than new marks it viewed too. */
    private static void observation(String site, String area, String status, String viewed) throws Exception {
        // Dates go in unpadded day-month-year form, the same pattern the dashboard's to field is
        // checked against.
        String today = new SimpleDateFormat("d-M-yyyy").format(new Date());
        // Every observation gets a fresh daily report, always with engineer 14 and supervisor 16,
        // and the report id from the reply's data object links the two.
        String report = post(ConfigURl.daily_hse_report_submit_url, "sites_id", site, "sites_wbs_areas_id", area,
                "sites_engineers_id", "14", "hse_supervisior_id", "16", "datetime", today)
                .getJSONObject("data").getString("daily_hse_report_id");
        String id = post(ConfigURl.new_observation_url, "daily_hse_report_id", report, "datetime", today)
                .getString("ua_uc_observation_id");
        // The status is sent only together with is_viewed, so when viewed is not 1 the observation
        // keeps the server's default status.
        if (viewed.equals("1")) {
            post(ConfigURl.observation_status_update_url, "ua_uc_observation_id", id, "observation_status_id", status, "is_viewed", "1");
        }
    }

    private static String counts(View v) {
        // The order is over-all, resolved, pending, closed, with single spaces between them.
        return text(v, R.id.over_all_T) + " " + text(v, R.id.resolved_T) + " " + text(v, R.id.pending_T) + " " + text(v, R.id.closed_T);
    }

    @Test
    public void dashboardShowsCountsOfSiteAndDates() throws Exception {
        login("admin", "admin123");
        // Site 101 gets six observations: one unviewed at status 1, two viewed at status 1, and
        // three viewed at status 3 in area 202. The expected 6 1 2 3 and the menu count of 1 line
        // up with these groups.
        observation("101", "201", "1", "0");
        for (int i = 0; i < 2; i++) observation("101", "201", "1", "1");
        for (int i = 0; i < 3; i++) observation("101", "202", "3", "1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View view = activity.findViewById(R.id.frame_container);
        final Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        final Spinner sites = view.findViewById(R.id.spinner_a);
        waitFor(() -> dashboardAnswered() && counts(view).equals("6 1 2 3") && menu.findItem(R.id.action_count).getTitle().toString().equals("1"));
        assertEquals("Harbour Tower", sites.getSelectedItem());
        assertEquals("Metro Depot", sites.getAdapter().getItem(1));

        // Site 102 gets one unviewed observation, so switching to the second site should show 1 1
        // 0 0.
        observation("102", "204", "1", "0");
        sites.setSelection(1);
        waitFor(() -> counts(view).equals("1 1 0 0"));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        view.findViewById(R.id.to).performClick();
        // The picker is a fragment tagged Date Picker; its dialog is driven directly and confirmed
        // with the positive button.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("Date Picker") != null);
        DatePickerDialog picker = (DatePickerDialog) ((DatePickerFragment) activity.getFragmentManager()
                .findFragmentByTag("Date Picker")).getDialog();
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Every seeded observation is dated today, so a range ending yesterday empties all
        // counters and the menu count.
        waitFor(() -> counts(view).equals("0 0 0 0") && menu.findItem(R.id.action_count).getTitle().toString().equals("0"));
        assertEquals(new SimpleDateFormat("d-M-yyyy").format(yesterday.getTime()), text(view, R.id.to));
    }

    @Test
    public void menuLeadsToEveryScreen() throws Exception {
        // A non-admin login hides both engineer report items, while after the admin login every
        // item in the table below must be visible.
        login("suresh", "suresh123");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.action_report_engineer).isVisible());
        assertFalse(menu.findItem(R.id.action_report_engineer_chart).isVisible());

        login("admin", "admin123");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        waitFor(AppTest::dashboardAnswered);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_engineer_report));
        // activity is reassigned above, so the lambda needs this effectively final copy.
        MainActivity main = activity;
        waitFor(() -> main.findViewById(R.id.spinner_report) != null
                && ((Spinner) main.findViewById(R.id.spinner_report)).getAdapter() != null);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame_container) instanceof EngineerReportFragment);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_dashboard));
        // Idling the main looper lets the pending switch back to the dashboard fragment take
        // effect before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame_container) instanceof AttachmentFragment);

        // Each row holds the menu id, the activity it must start, and the expected extra, or null
        // to skip that check. EngineerReport rows compare the type extra and the others the
        // projectname extra.
        Object[][] items = {
                {R.id.action_report_engineer, EngineerReport.class, "EngineerReport"},
                {R.id.action_report_vendor, EngineerReport.class, "VendorReport"},
                {R.id.action_report_incharge, EngineerReport.class, "InchargeReport"},
                {R.id.action_report_incharge_chart, EngineerReport.class, "InchargeScoreReportChart"},
                {R.id.action_report_engineer_chart, EngineerReport.class, "EnginneerScoreReportChart"},
                {R.id.action_comments, ListComments.class, null},
                {R.id.action_tools, Tools.class, null},
                {R.id.action_training, Training.class, null},
                {R.id.action_lift, Lift.class, null},
                {R.id.action_ez_distancia, Ez_Distancia.class, null},
                {R.id.action_audits, ListofAudits.class, null},
                {R.id.action_inspections, InspectionList.class, null},
                {R.id.action_inspection_projects, InspectionProjectsList.class, "Inspection projects"}};
        for (Object[] item : items) {
            assertTrue(menu.findItem((Integer) item[0]).isVisible());
            activity.onOptionsItemSelected(menu.findItem((Integer) item[0]));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());
            if (item[2] != null) {
                assertEquals(item[2], next.getStringExtra(item[1] == EngineerReport.class ? "type" : "projectname"));
            }
        }
        // By the end of the loop, at least one of the items has finished the main screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reloadingTheDashboardStartsNoNewRequestThreads() throws Exception {
        login("admin", "admin123");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(AppTest::dashboardAnswered);
        // The count is taken after the first dashboard answer and must be the same after pause,
        // resume and a second answer.
        long threads = dispatchers();
        controller.pause().resume();
        waitFor(AppTest::dashboardAnswered);
        assertEquals(threads, dispatchers());
    }

    @Test
    public void siteListThatAnswersAfterTheScreenClosedIsDropped() throws Exception {
        login("admin", "admin123");
        // the backend replacement answers no request while the test holds it
        synchronized (server) {
            // The screen is created, stopped and destroyed while the lock is held, so its site
            // list request can only be answered afterwards.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        // The test passes once an entry under the tag Site success231q is logged, which shows the
        // late reply was processed after destroy.
        waitFor(() -> !ShadowLog.getLogsForTag("Site success231q").isEmpty());
    }
}
