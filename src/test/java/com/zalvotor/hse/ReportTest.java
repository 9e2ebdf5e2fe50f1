/*
 * Checks the report pages against data posted to the HTTP backend for site 101 before each report
 * test. The first test opens each report from MainActivity's toolbar menu. It reads the URL each
 * report logs, checks the WebView loaded that URL, and fetches the page itself to look for
 * expected HTML rows. The second test does the same for the engineer report fragment inside
 * MainActivity, where picking an earlier from date brings in the older card. The last test leaves
 * that fragment before its site list arrives and checks the dashboard stays in place.
 */
package com.zalvotor.hse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ReportTest extends AppTest {

    private static Calendar daysAgo(int days) {
        // Uses the default time zone; subtracting from DAY_OF_MONTH rolls back across month and
        // year ends.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c;
    }

    private static String day(int days) {
        // d-M-yyyy has no leading zeros, so 5 March 2026 gives "5-3-2026", the same form the app's
        // date fields show.
        return new SimpleDateFormat("d-M-yyyy").format(daysAgo(days).getTime());
    }

    /**
     * Site 101 over HTTP: today Suresh Nair's card 1001 (credits 60) with observations of 5 (BRC
     * Scaffolding) and 10 (Volt Electricals, closed); three days ago Kiran Das's card 1002 with one of 7.
     */
    private static void seed() throws Exception {
        // card ends with the area key, so each submit appends the area id first, then engineer and
        // date.
        String api = ConfigURl.base_api, card = "sites_id=101&hse_supervisior_id=11&sites_wbs_areas_id=";
        http(api + "Daily_hse_report/daily_hse_report_submit", card + "201&sites_engineers_id=14&date=" + day(0));
        http(api + "Daily_hse_report/daily_hse_report_submit", card + "203&sites_engineers_id=15&date=" + day(3));
        String observation = "section_incharge_id=16&daily_hse_report_id=";
        // The report ids 1001 and 1002 match the cards in submit order, as the doc comment states;
        // deductions are 5, 10 and 7.
        http(api + "observation/new_observation", observation + "1001&vendor_id=301&total_deduction=5&datetime=" + day(0));
        http(api + "observation/new_observation", observation + "1001&vendor_id=302&total_deduction=10&datetime=" + day(0));
        http(api + "observation/new_observation", observation + "1002&vendor_id=303&total_deduction=7&datetime=" + day(3));
        http(api + "Observation/observation_status_update", "ua_uc_observation_id=5002&observation_status_id=3&is_viewed=1&user_id=16");
        // The five credit scores add up to 20+10+10+10+10 = 60, the credit total expected in the
        // chart rows.
        http(api + "Credits/credits_score", "daily_hse_report_id=1001&credits_id=31,32,33,34,35&total_score=20,10,10,10,10");
    }

    private static Menu menu(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void reportMenuPagesListTheSitesData() throws Exception {
        seed();
        login("vikram", "vikram123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // menu item, type, the Log tag carrying the URL, a row of its page (yesterday to today)
        Object[][] reports = {
                {R.id.action_report_engineer, "EngineerReport", "url", "<td>Suresh Nair</td><td>2</td><td>1</td><td>1</td><td>15</td>"},
                {R.id.action_report_vendor, "VendorReport", "vendor_Report_url", "<td>Volt Electricals</td><td>1</td><td>0</td><td>1</td><td>10</td>"},
                {R.id.action_report_incharge, "InchargeReport", "incharge_Report_url", "<td>Vikram Singh</td><td>2</td><td>1</td><td>1</td><td>15</td>"},
                {R.id.action_report_incharge_chart, "InchargeScoreReportChart", "incharge_Report_chart", "<td>Vikram Singh</td><td>1</td><td>60</td><td>15</td><td>45</td>"},
                {R.id.action_report_engineer_chart, "EnginneerScoreReportChart", "engineer_Report_chart", "<td>Suresh Nair</td><td>1</td><td>60</td><td>15</td><td>45</td>"}};
        // Holds the last report opened, the engineer chart, for the date check after the loop.
        Activity report = null;
        for (Object[] r : reports) {
            MenuItem item = menu(main).findItem((Integer) r[0]);
            assertTrue(item.isVisible());
            main.onOptionsItemSelected(item);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(r[1], next.getStringExtra("type"));
            // Every row is built as EngineerReport; only the intent's type extra differs between
            // the five pages.
            report = Robolectric.buildActivity(EngineerReport.class, next).setup().get();
            // The URL is logged only after the report's background work, so the test polls for the
            // tag before reading it.
            waitFor(() -> !ShadowLog.getLogsForTag((String) r[2]).isEmpty());
            // The test fetches the same URL the WebView loaded, since the shadow WebView renders
            // nothing to inspect.
            String url = lastLog((String) r[2]), page = http(url, null);
            assertTrue(url, url.contains("/101/"));
            assertEquals(url, shadowOf((WebView) report.findViewById(R.id.report_web)).getLastLoadedUrl());
            assertTrue(page, page.contains((String) r[3]));
        }
        // a picked from date reloads the open report for the wider range
        report.findViewById(R.id.from_report).performClick();
        Calendar from = daysAgo(3);
        pickDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH) + 1, from.get(Calendar.DAY_OF_MONTH));
        // The open report is the engineer chart, so its tag carries the reloaded URL.
        String page = http(lastLog("engineer_Report_chart"), null);
        // Kiran Das scored no credits and lost 7, so the last column is 0 − 7 = −7; in the chart
        // rows above it is 60 − 15 = 45.
        assertTrue(page, page.contains("<td>Kiran Das</td><td>1</td><td>0</td><td>7</td><td>-7</td>"));
    }

    @Test
    public void engineerReportFragmentFollowsPickedDates() throws Exception {
        seed();
        login("vikram", "vikram123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This menu item swaps a fragment into MainActivity instead of starting an activity, so
        // the WebView is searched in main.
        main.onOptionsItemSelected(menu(main).findItem(R.id.action_engineer_report));
        // Waits for both the view to exist and a URL to be loaded, as the fragment builds its URL
        // after loading asynchronously.
        waitFor(() -> main.findViewById(R.id.report_web) != null
                && shadowOf((WebView) main.findViewById(R.id.report_web)).getLastLoadedUrl() != null);
        WebView web = main.findViewById(R.id.report_web);
        String page = http(shadowOf(web).getLastLoadedUrl(), null);
        assertTrue(page, page.contains("<td>Suresh Nair</td><td>2</td><td>1</td><td>1</td><td>15</td>"));
        // Kiran's card is three days old, outside the default yesterday-to-today range.
        assertTrue(page, !page.contains("Kiran Das"));

        main.findViewById(R.id.from_report).performClick();
        Calendar from = daysAgo(3);
        pickDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH) + 1, from.get(Calendar.DAY_OF_MONTH));
        assertEquals(day(3), text(main.findViewById(R.id.frame_container), R.id.from_report));
        String url = shadowOf(web).getLastLoadedUrl();
        // The site id precedes the from date in the URL path.
        assertTrue(url, url.contains("/101/" + day(3) + "/"));
        page = http(url, null);
        // Kiran's single observation is still open, unlike Suresh Nair's closed one.
        assertTrue(page, page.contains("<td>Kiran Das</td><td>1</td><td>1</td><td>0</td><td>7</td>"));
    }

    @Test
    public void engineerReportFragmentLeftBeforeItsSiteListDropsIt() throws Exception {
        login("vikram", "vikram123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the dashboard's own requests finish first so they are not caught by the held lock.
        waitFor(AppTest::dashboardAnswered);
        // the backend replacement answers no request while the test holds it
        synchronized (server) {
            main.onOptionsItemSelected(menu(main).findItem(R.id.action_engineer_report));
            // Idling runs the queued fragment transaction before the next menu choice replaces it.
            shadowOf(Looper.getMainLooper()).idle();
            main.onOptionsItemSelected(menu(main).findItem(R.id.action_dashboard));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After release the site list reply still arrives; the check is that the dashboard
        // fragment survives it.
        waitFor(() -> dashboardAnswered() && !ShadowLog.getLogsForTag("Site success").isEmpty());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof AttachmentFragment);
    }
}
