/*
 * Walks the inspection screens against the server, starting from the main toolbar menu. The paths
 * covered are list to dashboard, dashboard to the application web page, and unsatisfactory items
 * through the action-taken form back to the report. A final test goes from project checklists back
 * to the inspection list. menu logs in as admin and fires a toolbar item. next asserts which
 * activity the last intent targets and builds it from that intent. row lays out a RecyclerView so
 * its holders exist. Server state persists within a test, so submitting actions one after another
 * changes the inspection's status on later list loads.
 */
package com.zalvotor.hse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvotor.hse.HseV2.InspectionActionTaken;
import com.zalvotor.hse.HseV2.InspectionCheckList;
import com.zalvotor.hse.HseV2.InspectionDashboard;
import com.zalvotor.hse.HseV2.InspectionList;
import com.zalvotor.hse.HseV2.InspectionProjectsList;
import com.zalvotor.hse.HseV2.InspectionWebview;
import com.zalvotor.hse.HseV2.UnSatisfactoryReport;
import com.zalvotor.hse.HseV2.adapter.InspectionListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InspectionTest extends AppTest {

    @Test
    public void listRowOpensDashboardOfThatInspection() throws Exception {
        InspectionList list = menu(R.id.action_inspections, InspectionList.class);
        RecyclerView rv = list.findViewById(R.id.insp_recyclerview);
        View first = row(rv, 0);
        // The list holds two inspections, and row 0 is the Harbour Tower scaffolding one.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Scaffolding", text(first, R.id.inspcatename));
        assertEquals("Harbour Tower", text(first, R.id.inspprojectname));
        assertEquals("H", text(first, R.id.insp_chartxt));
        assertEquals("Safety team a", text(first, R.id.auditor_name));
        assertEquals("Suresh nair", text(first, R.id.auditee_name));
        assertEquals("INSPECTION ENTERED", text(first, R.id.btn_status));

        // Tapping the second row's layout finishes the list and opens that inspection's dashboard.
        row(rv, 1).findViewById(R.id.inspprojectslay).performClick();
        assertTrue(list.isFinishing());
        InspectionDashboard dashboard = next(list, InspectionDashboard.class);
        // The title keeps the project and category in mixed case, while the detail lines show them
        // upper-cased with the date.
        assertEquals("Metro Depot - Electrical", dashboard.getTitle().toString());
        assertEquals("Name of the project: METRO DEPOT", text(dashboard.getWindow().getDecorView(), R.id.txtnameofproj));
        assertEquals("Name of inspection: ELECTRICAL", text(dashboard.getWindow().getDecorView(), R.id.txtnameofinsp));
        assertEquals("Date of inspection: 2026-03-04", text(dashboard.getWindow().getDecorView(), R.id.txtdateofinsp));
    }

    @Test
    public void rowRecycledForAnUnknownStatusKeepsNoEarlierStatus() {
        // Builds two rows with the same text fields and status ids "1" and "2", without touching
        // the server.
        List<HashMap<String, String>> rows = new ArrayList<>();
        for (String status : new String[]{"1", "2"}) {
            HashMap<String, String> row = new HashMap<>();
            for (String key : new String[]{"inspection_category", "sites_name", "inspector_name", "inspected_name"}) row.put(key, "Harbour");
            row.put("status_id", status);
            rows.add(row);
        }
        InspectionListAdapter adapter = new InspectionListAdapter(RuntimeEnvironment.getApplication(), rows);
        // A bare FrameLayout serves as the parent, with view type 0.
        InspectionListAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        // Binding one holder to position 0 and then to position 1 reproduces a recycled row.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        Button status = holder.itemView.findViewById(R.id.btn_status);
        // Status "2" gets no label, so the text and colour set for "1" must not survive the second
        // bind.
        assertEquals("", status.getText().toString());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) status.getBackground()).getColor());
    }

    @Test
    public void applicationPageListsChecklistItemsAndResults() throws Exception {
        // Opens the dashboard of inspection 0, the first row of the list.
        InspectionDashboard dashboard = dashboard(0);
        dashboard.findViewById(R.id.insp_applay).performClick();
        InspectionWebview web = next(dashboard, InspectionWebview.class);
        String url = shadowOf((WebView) web.findViewById(R.id.insp_webview)).getLastLoadedUrl();
        // The web page is addressed by inspection id 501, the first inspection.
        assertTrue(url, url.endsWith("/Inspection/inspectionApplication?inspection_id=501"));
        // The page is fetched directly, because the shadow WebView records the URL but renders
        // nothing.
        String page = http(url, null);
        assertTrue(page, page.contains("Base plates and sole boards in place</td><td>Satisfactory"));
        assertTrue(page, page.contains("Guard rails fitted at all open edges</td><td>Unsatisfactory"));

        // Back from the page starts the dashboard again rather than just finishing.
        web.onBackPressed();
        next(web, InspectionDashboard.class);
    }

    @Test
    public void unsatisfactoryOpenItemOpensActionTaken() throws Exception {
        UnSatisfactoryReport report = unsatisfactory(0);
        ListView lv = report.findViewById(R.id.unsat_listview);
        // Inspection 0 has two unsatisfactory items, and the second is still open.
        assertEquals(2, lv.getAdapter().getCount());
        View second = lv.getChildAt(1);
        assertEquals("Toe boards fitted on working platforms", text(second, android.R.id.text1));
        assertEquals("Open", text(second, android.R.id.text2));

        // Tapping an open item stores its application id, 513, in the session and moves on to the
        // action screen.
        lv.performItemClick(second, 1, 1);
        assertEquals("513", new SessionManager(report).getKeyInspectionapplicationid());
        assertTrue(report.isFinishing());
        next(report, InspectionActionTaken.class);
    }

    @Test
    public void actionTakenNeedsTextAndFileThenMarksItemTaken() throws Exception {
        InspectionActionTaken action = actionTaken(0);
        // Validation goes in order: first the text is required, then an uploaded document.
        action.findViewById(R.id.unsat_btnsave).performClick();
        assertEquals("Enter action taken", ShadowToast.getTextOfLatestToast());
        ((TextView) action.findViewById(R.id.actiontaken)).setText("Rails fitted");
        action.findViewById(R.id.unsat_btnsave).performClick();
        assertEquals("Please upload document", ShadowToast.getTextOfLatestToast());

        // A valid submit returns to the report, where the first item is now marked as action
        // taken.
        UnSatisfactoryReport report = submit(action, "Rails fitted");
        ListView lv = report.findViewById(R.id.unsat_listview);
        View first = lv.getChildAt(0);
        assertEquals("Action taken", text(first, android.R.id.text2));
        // A tap on an item that already has an action does not leave the report.
        lv.performItemClick(first, 0, 0);
        assertFalse(report.isFinishing());
    }

    @Test
    public void inspectionCompletesOnceEveryUnsatisfactoryItemHasAnAction() throws Exception {
        // Each submission changes server state, and status re-reads the list from the server after
        // each one.
        submit(actionTaken(0), "Rails fitted");
        // One of the two items handled puts the inspection in progress; both handled complete it.
        // Inspection 1 is unaffected.
        assertEquals("WORK IN PROGRESS", status(0));
        submit(actionTaken(1), "Toe boards added");
        assertEquals("COMPLETED", status(0));
        assertEquals("INSPECTION ENTERED", status(1));
    }

    @Test
    public void inspectionProjectsOpenTheirChecklists() throws Exception {
        // Opens the projects screen from its own toolbar item.
        InspectionProjectsList projects = menu(R.id.action_inspection_projects, InspectionProjectsList.class);
        assertEquals("Inspection projects", projects.getTitle().toString());
        RecyclerView rv = projects.findViewById(R.id.inspectionprojects_recyclerview);
        View second = row(rv, 1);
        // There are four projects, and row 1 is named checklist1; its screen title shows it as
        // Checklist1.
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("checklist1", text(second, R.id.inspprojects_names));

        second.findViewById(R.id.inspprojectsclicked).performClick();
        InspectionCheckList checklist = next(projects, InspectionCheckList.class);
        assertEquals("Checklist1", checklist.getTitle().toString());
        RecyclerView items = checklist.findViewById(R.id.inspectionchecklist_recyclerview);
        // row(items, 3) needs the checklist to have at least four items, which the fourth one's
        // name confirms.
        assertEquals("Subchecklist3", text(row(items, 3), R.id.inspchecklist_names));
        // Back from a checklist goes to the inspection list, not to the projects screen.
        checklist.onBackPressed();
        next(checklist, InspectionList.class);
    }

    /**
     * Logs in as admin, starts the main screen and fires the toolbar item directly, without
     * opening the overflow menu. It returns the activity that item starts.
     */
    private static <T extends Activity> T menu(int item, Class<T> type) throws Exception {
        login("admin", "admin123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(item));
        return next(main, type);
    }

    /**
     * The started intent is reused, so extras pass to the new activity. setup runs it through
     * create, start and resume.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Waits for the server data to reach the adapter before laying out the list.
     */
    private static View row(RecyclerView rv, int i) throws Exception {
        waitFor(() -> rv.getAdapter().getItemCount() > i);
        // Robolectric does no layout, so the list is measured and laid out by hand at 1000 by
        // 4000. Without this, findViewHolderForAdapterPosition returns no holder; the height fits
        // the rows up to index 3 used here.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Opens the dashboard of the inspection at list position i.
     */
    private static InspectionDashboard dashboard(int i) throws Exception {
        InspectionList list = menu(R.id.action_inspections, InspectionList.class);
        row(list.findViewById(R.id.insp_recyclerview), i).findViewById(R.id.inspprojectslay).performClick();
        return next(list, InspectionDashboard.class);
    }

    /**
     * Opens the unsatisfactory report of the given inspection from its dashboard.
     */
    private static UnSatisfactoryReport unsatisfactory(int inspection) throws Exception {
        InspectionDashboard dashboard = dashboard(inspection);
        dashboard.findViewById(R.id.insp_unsatlay).performClick();
        return shown(next(dashboard, UnSatisfactoryReport.class));
    }

    /**
     * Waits until the reply sets the adapter, then populates the ListView so getChildAt returns
     * row views.
     */
    private static UnSatisfactoryReport shown(UnSatisfactoryReport report) throws Exception {
        ListView lv = report.findViewById(R.id.unsat_listview);
        waitFor(() -> lv.getAdapter() != null);
        shadowOf(lv).populateItems();
        return report;
    }

    /** The action screen for the given unsatisfactory item of the first inspection. */
    private static InspectionActionTaken actionTaken(int item) throws Exception {
        // Always starts from inspection 0, logging in again each time.
        UnSatisfactoryReport report = unsatisfactory(0);
        ListView lv = report.findViewById(R.id.unsat_listview);
        lv.performItemClick(lv.getChildAt(item), item, item);
        return next(report, InspectionActionTaken.class);
    }

    /** Enters the text, picks a small image through the document picker and saves. */
    private static UnSatisfactoryReport submit(InspectionActionTaken action, String text) throws Exception {
        ((TextView) action.findViewById(R.id.actiontaken)).setText(text);
        // The upload button starts an ACTION_OPEN_DOCUMENT picker, which the test answers itself.
        action.findViewById(R.id.unsat_uploadbtn).performClick();
        Intent pick = shadowOf(action).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // A real 4 by 4 JPEG at quality 90 is written to the app's files directory, so the screen
        // can read the returned URI.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "site.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picker's reply comes back as RESULT_OK with a file URI; the screen shows the file's
        // name.
        shadowOf(action).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals("site.jpg", text(action.getWindow().getDecorView(), R.id.txtselectedfile));

        action.findViewById(R.id.unsat_btnsave).performClick();
        // The screen finishes only after the server accepts the submission.
        waitFor(action::isFinishing);
        assertEquals("Submitted successfully", ShadowToast.getTextOfLatestToast());
        // Saving starts the report again, and it is returned with its rows populated.
        return shown(next(action, UnSatisfactoryReport.class));
    }

    /**
     * Going through the menu each time reloads the list, so the status reflects the latest server
     * state.
     */
    private static String status(int i) throws Exception {
        InspectionList list = menu(R.id.action_inspections, InspectionList.class);
        return text(row(list.findViewById(R.id.insp_recyclerview), i), R.id.btn_status);
    }
}
