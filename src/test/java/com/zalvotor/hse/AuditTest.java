/*
 * Drives the audit screens end to end under Robolectric against the backend replacement, each test
 * starting from the data AppTest resets before it. The helpers chain screens as a user would:
 * audits logs in and opens the audit list, dashboard picks an audit element, and opens follows
 * each started intent to build the next activity, so tests walk list, element, dashboard, score
 * and result screens in order. Replies arrive asynchronously, so every check on loaded data first
 * polls with waitFor on row counts, toasts, log tags or the session's stored audit status. row
 * measures and lays a list out by hand because Robolectric draws no frames that would create row
 * views.
 */
package com.zalvotor.hse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvotor.hse.HseV2.AOIStatusUpdateActivity;
import com.zalvotor.hse.HseV2.AreaOfImprovementActionTakenActivity;
import com.zalvotor.hse.HseV2.AreaofImprovement;
import com.zalvotor.hse.HseV2.AuditDashboard;
import com.zalvotor.hse.HseV2.AuditResultActivity;
import com.zalvotor.hse.HseV2.AuditScore;
import com.zalvotor.hse.HseV2.AuditScore2;
import com.zalvotor.hse.HseV2.ListofAudits;
import com.zalvotor.hse.HseV2.NCRActionTakenActivity;
import com.zalvotor.hse.HseV2.NCRStatusUpdateActivity;
import com.zalvotor.hse.HseV2.NonConfirmatoryReport;
import com.zalvotor.hse.HseV2.NonConfirmatoryReport2;
import com.zalvotor.hse.HseV2.PositivePoints;
import com.zalvotor.hse.HseV2.ProjectsList;
import com.zalvotor.hse.HseV2.ProvideProvisions;
import com.zalvotor.hse.HseV2.adapter.AreaofimprovementAdapter;
import com.zalvotor.hse.HseV2.adapter.NonCon2Adapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** Audits, their scores, results and provisions, NCRs, positive points and areas of improvement. */
public class AuditTest extends AppTest {

    /**
     * Checks the first audit's row text and status, that the element list hides the summary until
     * something is scored, and that a fresh element dashboard offers NCRs but neither areas of
     * improvement nor positive points.
     */
    @Test
    public void auditListLeadsThroughElementToDashboard() throws Exception {
        Activity list = audits();
        View row = row(list, R.id.v2list_recyclerview, 0);
        assertEquals("Harbour Tower safety audit", text(row, R.id.auditprojectname));
        assertEquals("Asha rao", text(row, R.id.auditor_name));
        assertEquals("YET TO AUDIT", text(row, R.id.btn_status));

        row.findViewById(R.id.auditprojectslay).performClick();
        Activity elements = opens(list, ProjectsList.class);
        assertEquals("Harbour Tower safety audit", elements.getTitle().toString());
        assertEquals(View.GONE, elements.findViewById(R.id.ad_sumlay).getVisibility());
        waitFor(() -> count(elements, R.id.projects_recyclerview) == 3);
        View element = row(elements, R.id.projects_recyclerview, 1);
        assertEquals("Work at height", text(element, R.id.projects_names));

        element.findViewById(R.id.pro_lay).performClick();
        Activity dash = opens(elements, AuditDashboard.class);
        assertEquals("Work at height", dash.getTitle().toString());
        assertEquals(View.VISIBLE, dash.findViewById(R.id.ad_ncrlay).getVisibility());
        assertEquals(View.GONE, dash.findViewById(R.id.ad_aoilay).getVisibility());
        assertEquals(View.GONE, dash.findViewById(R.id.ad_pplay).getVisibility());
    }

    /**
     * Awarding 11 is refused with a toast, then 8 is saved; the score list comes back showing 8
     * awarded, the row marked done and totals of 8 and 10, and the dashboard then offers areas of
     * improvement and positive points once the stored status reaches "3".
     */
    @Test
    public void scoringSubElementRefusesAboveMaxAndRefreshesStatus() throws Exception {
        Activity scores = scores(dashboard(0), 2);
        assertEquals("20", text(scores, R.id.as_marksmax));
        assertEquals("0", text(scores, R.id.as_marksawarded));

        row(scores, R.id.auditscore_recyclerview, 0).performClick();
        Activity s2 = fillScore(opens(scores, AuditScore2.class), "11", "Policy board faded", false);
        assertEquals("Safety policy displayed and understood", text(s2, R.id.txtdesp));
        s2.findViewById(R.id.audit_btnsave).performClick();
        assertEquals("Score awarded should be less than max score", ShadowToast.getTextOfLatestToast());

        ((TextView) s2.findViewById(R.id.as2_edawd)).setText("8");
        s2.findViewById(R.id.audit_btnsave).performClick();
        Activity after = opens(s2, AuditScore.class);
        assertEquals("Submitted successfully", ShadowToast.getTextOfLatestToast());
        waitForStatus("3");
        waitFor(() -> count(after, R.id.auditscore_recyclerview) == 2);
        View scored = row(after, R.id.auditscore_recyclerview, 0);
        assertEquals("8", text(scored, R.id.audit_gotmarks));
        assertTrue(((CheckBox) scored.findViewById(R.id.audit_chkin)).isChecked());
        assertEquals("8", text(after, R.id.as_marksawarded));
        assertEquals("10", text(after, R.id.as_marksmax));

        after.onBackPressed();
        Activity dash2 = opens(after, AuditDashboard.class);
        assertEquals(View.VISIBLE, dash2.findViewById(R.id.ad_aoilay).getVisibility());
        assertEquals(View.VISIBLE, dash2.findViewById(R.id.ad_pplay).getVisibility());
    }

    /**
     * Opens AuditScore2 for sub-element 799 with a summary id of "null", so the maximum never
     * loads (the error log tag appears instead); typing 8 must then raise the capitalised toast
     * and saving the lower-case one, rather than parsing an empty maximum.
     */
    @Test
    public void scoreTypedWithoutALoadedMaximumIsRefusedNotACrash() throws Exception {
        dashboard(0);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AuditScore2.class).putExtra("cate", "gone")
                .putExtra("pname", "Work at height").putExtra("audit_sub_elements_id", "799").putExtra("audit_summary_id", "null");
        Activity s2 = Robolectric.buildActivity(AuditScore2.class, open).setup().get();
        waitFor(() -> !ShadowLog.getLogsForTag("AuditScore2errresp").isEmpty());
        ((TextView) s2.findViewById(R.id.as2_edawd)).setText("8");
        assertEquals("Score awarded should be less than Max score", ShadowToast.getTextOfLatestToast());
        s2.findViewById(R.id.audit_btnsave).performClick();
        assertEquals("Score awarded should be less than max score", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Scores row 0 with hazard High, toggles its N/A box, reopens the row, then fetches the hazard
     * list again; the "doctor" log count rising shows that second reply arrived, and the spinner
     * must still show the saved High rather than resetting to the list's first entry.
     */
    @Test
    public void savedHazardStaysWhenTheHazardListAnswersLast() throws Exception {
        Activity scores = score(scores(dashboard(0), 2), 0, "8");
        View row = row(scores, R.id.auditscore_recyclerview, 0);
        row.findViewById(R.id.audit_chkin).performClick();
        row.performClick();
        AuditScore2 s2 = opens(scores, AuditScore2.class);
        Spinner hazard = s2.findViewById(R.id.spinner_classification_type);
        waitFor(() -> hazard.getCount() == 4 && !text(s2, R.id.as2_txtmax).isEmpty());
        assertEquals("High", hazard.getSelectedItem());
        int lists = ShadowLog.getLogsForTag("doctor").size();
        s2.getClassificationOfHazard();
        waitFor(() -> ShadowLog.getLogsForTag("doctor").size() > lists);
        assertEquals("High", hazard.getSelectedItem());
    }

    /**
     * Ticking N/A on row 0 drops the maximum from 20 to 10; a fresh AuditScore built without an
     * intent reloads the row still ticked, unticking restores 20, and the toolbar's check-all box
     * replaces the adapter, disables row 1 and zeroes both totals.
     */
    @Test
    public void notApplicableTogglesTotals() throws Exception {
        Activity scores = scores(dashboard(0), 2);
        CheckBox na = row(scores, R.id.auditscore_recyclerview, 0).findViewById(R.id.audit_chkin);
        na.performClick();
        assertEquals("10", text(scores, R.id.as_marksmax));
        assertEquals("0", text(scores, R.id.as_marksawarded));
        // Each N/A change is a server update; waiting for its logged answer keeps the next step
        // from racing the previous request.
        waitFor(() -> naUpdates() == 1);

        Activity reopened = Robolectric.buildActivity(AuditScore.class).setup().get();
        waitFor(() -> count(reopened, R.id.auditscore_recyclerview) == 2);
        CheckBox again = row(reopened, R.id.auditscore_recyclerview, 0).findViewById(R.id.audit_chkin);
        assertTrue(again.isChecked());
        assertEquals("10", text(reopened, R.id.as_marksmax));
        again.performClick();
        assertEquals("20", text(reopened, R.id.as_marksmax));
        waitFor(() -> naUpdates() == 2);

        CheckBox all = (CheckBox) ((Toolbar) reopened.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menucheck).getActionView();
        RecyclerView.Adapter<?> before = ((RecyclerView) reopened.findViewById(R.id.auditscore_recyclerview)).getAdapter();
        all.performClick();
        waitFor(() -> ((RecyclerView) reopened.findViewById(R.id.auditscore_recyclerview)).getAdapter() != before);
        assertFalse(row(reopened, R.id.auditscore_recyclerview, 1).findViewById(R.id.audit_chkin).isEnabled());
        assertEquals("0", text(reopened, R.id.as_marksmax));
        assertEquals("0", text(reopened, R.id.as_marksawarded));
    }

    /**
     * With row 0 scored 8, three N/A toggles show 20/0, 10/0, 20/0 as maximum/awarded, so the
     * scored marks never return to the awarded total; check-all then leaves both rows ticked with
     * their score area disabled.
     */
    @Test
    public void notApplicableLeavesAScoredRowsMarksOutAndLocksEveryRow() throws Exception {
        Activity scores = score(scores(dashboard(0), 2), 0, "8");
        CheckBox na = row(scores, R.id.auditscore_recyclerview, 0).findViewById(R.id.audit_chkin);
        na.performClick();
        assertEquals("20", text(scores, R.id.as_marksmax));
        assertEquals("0", text(scores, R.id.as_marksawarded));
        waitFor(() -> naUpdates() == 1);
        na.performClick();
        assertEquals("10", text(scores, R.id.as_marksmax));
        assertEquals("0", text(scores, R.id.as_marksawarded));
        waitFor(() -> naUpdates() == 2);
        na.performClick();
        assertEquals("20", text(scores, R.id.as_marksmax));
        assertEquals("0", text(scores, R.id.as_marksawarded));
        waitFor(() -> naUpdates() == 3);

        CheckBox all = (CheckBox) ((Toolbar) scores.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menucheck).getActionView();
        RecyclerView.Adapter<?> before = ((RecyclerView) scores.findViewById(R.id.auditscore_recyclerview)).getAdapter();
        all.performClick();
        waitFor(() -> ((RecyclerView) scores.findViewById(R.id.auditscore_recyclerview)).getAdapter() != before);
        for (int i = 0; i < 2; i++) {
            View locked = row(scores, R.id.auditscore_recyclerview, i);
            assertTrue(((CheckBox) locked.findViewById(R.id.audit_chkin)).isChecked());
            assertFalse(locked.findViewById(R.id.audit_scorelayout).isEnabled());
        }
    }

    /**
     * Element 1 first shows the no-data card; after scoring 12 and 9 and marking the third
     * sub-element N/A, the results list two rows, totals 30 and 21, and 21 / 30 = 70.0 percent,
     * banded Good.
     */
    @Test
    public void resultsShowPercentageAndBand() throws Exception {
        Activity dash = dashboard(1);
        Activity none = Robolectric.buildActivity(AuditResultActivity.class).setup().get();
        waitFor(() -> none.findViewById(R.id.nocard).getVisibility() == View.VISIBLE);
        assertEquals("Data not be found", text(none, R.id.tv_message));

        Activity first = scores(dash, 3);
        Activity scores = score(score(first, 0, "12"), 1, "9");
        row(scores, R.id.auditscore_recyclerview, 2).findViewById(R.id.audit_chkin).performClick();
        waitFor(() -> naUpdates() == 1);
        waitForStatus("3");

        scores.onBackPressed();
        Activity dash2 = opens(scores, AuditDashboard.class);
        dash2.onBackPressed();
        Activity elements = opens(dash2, ProjectsList.class);
        assertEquals(View.VISIBLE, elements.findViewById(R.id.ad_sumlay).getVisibility());
        elements.findViewById(R.id.ad_sumlay).performClick();
        Activity results = opens(elements, AuditResultActivity.class);
        waitFor(() -> count(results, R.id.audit_result_recyclerview) == 2);
        assertEquals("Fall arrest systems in use", text(row(results, R.id.audit_result_recyclerview, 1), R.id.audit_element_tv));
        assertEquals("30", text(results, R.id.ar_maxtotal));
        assertEquals("21", text(results, R.id.ar_awdtotal));
        assertEquals("70.0", text(results, R.id.ar_percentage));
        assertEquals("Good", text(results, R.id.ar_perfclasstxt));
    }

    /**
     * Posts four awards straight to the server: 13 + 10 + 7 + 4 = 34, shown as 75.56 percent (34 /
     * 45, rounded to two places), which must be banded V.Good.
     */
    @Test
    public void resultBetweenTwoBandsTakesTheUpperOne() throws Exception {
        String url = ConfigURl.base + "demo/hsev2/resthsev2/v1/Sub_element/AuditScore/";
        String[][] awards = {{"703", "13"}, {"704", "10"}, {"705", "7"}, {"707", "4"}};
        for (String[] a : awards) http(url, form("audit_id", "601", "audit_sub_elements_id", a[0], "score_award", a[1]));
        dashboard(0);
        Activity results = Robolectric.buildActivity(AuditResultActivity.class).setup().get();
        waitFor(() -> count(results, R.id.audit_result_recyclerview) == 4);
        assertEquals("75.56", text(results, R.id.ar_percentage));
        assertEquals("V.Good", text(results, R.id.ar_perfclasstxt));
    }

    /**
     * With the default locale German, a formatter using it would write a decimal comma; the
     * percentage for 13 awarded must still read 86.67 (13 / 15) with a point.
     */
    @Test
    public void resultPercentageReadsUnderACommaLocale() throws Exception {
        http(ConfigURl.base + "demo/hsev2/resthsev2/v1/Sub_element/AuditScore/", form("audit_id", "601", "audit_sub_elements_id", "703", "score_award", "13"));
        dashboard(0);
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity results = Robolectric.buildActivity(AuditResultActivity.class).setup().get();
            waitFor(() -> count(results, R.id.audit_result_recyclerview) == 1);
            assertEquals("86.67", text(results, R.id.ar_percentage));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * A score of 7.5 shows as 8 both in the row and in the awarded total, and the results read 8
     * of 10, i.e. 80.0 percent, instead of failing to parse the decimal.
     */
    @Test
    public void decimalScoreLeavesScoreListAndResultsReadable() throws Exception {
        Activity first = scores(dashboard(0), 2);
        Activity scores = score(first, 0, "7.5");
        waitFor(() -> count(scores, R.id.auditscore_recyclerview) == 2);
        assertEquals("8", text(row(scores, R.id.auditscore_recyclerview, 0), R.id.audit_gotmarks));
        assertEquals("8", text(scores, R.id.as_marksawarded));
        Activity results = Robolectric.buildActivity(AuditResultActivity.class).setup().get();
        waitFor(() -> count(results, R.id.audit_result_recyclerview) == 1);
        assertEquals("8", text(results, R.id.ar_awdtotal));
        assertEquals("80.0", text(results, R.id.ar_percentage));
    }

    /**
     * An empty provision is refused; once saved, the provision screen reopens filled and disabled,
     * score rows and the positive-point add button are disabled, and the audit list marks the
     * audit COMPLETED.
     */
    @Test
    public void provisionsCompleteTheAuditAndLockEditing() throws Exception {
        dashboard(0);
        Activity results = Robolectric.buildActivity(AuditResultActivity.class).setup().get();
        results.onOptionsItemSelected(((Toolbar) results.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_Provision));
        Activity prov = opens(results, ProvideProvisions.class);
        prov.findViewById(R.id.prov_btnsave).performClick();
        assertEquals("Enter the provisions", ShadowToast.getTextOfLatestToast());

        ((TextView) prov.findViewById(R.id.prov_edprovisions)).setText("Barricade the crane zone");
        prov.findViewById(R.id.prov_btnsave).performClick();
        Activity back = opens(prov, AuditResultActivity.class);
        back.onOptionsItemSelected(((Toolbar) back.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_Provision));
        Activity locked = opens(back, ProvideProvisions.class);
        waitFor(() -> text(locked, R.id.prov_edprovisions).equals("Barricade the crane zone"));
        assertFalse(locked.findViewById(R.id.prov_edprovisions).isEnabled());
        assertFalse(locked.findViewById(R.id.prov_btnsave).isEnabled());

        Activity scores = Robolectric.buildActivity(AuditScore.class).setup().get();
        waitFor(() -> count(scores, R.id.auditscore_recyclerview) == 2);
        assertFalse(row(scores, R.id.auditscore_recyclerview, 0).findViewById(R.id.audit_chkin).isEnabled());
        assertFalse(Robolectric.buildActivity(PositivePoints.class).setup().get().findViewById(R.id.v2list_btnadd).isEnabled());
        Activity list = Robolectric.buildActivity(ListofAudits.class).setup().get();
        waitFor(() -> count(list, R.id.v2list_recyclerview) == 2);
        assertEquals("COMPLETED", text(row(list, R.id.v2list_recyclerview, 0), R.id.btn_status));
    }

    /**
     * A PDF attachment is logged with its file path and is_image 0, and the listed NC text comes
     * back in sentence case.
     */
    @Test
    public void raisingNcrWithAttachmentListsIt() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "permit.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        Activity ncrs = raiseNcr("GUARD RAIL missing at level 3", Uri.fromFile(pdf));
        assertTrue(ShadowLog.getLogsForTag("params").toString().contains("upload_path " + pdf.getPath() + "is_image 0"));
        View row = row(ncrs, R.id.v2list_recyclerview, 0);
        assertEquals("Guard rail missing at level 3", text(row, R.id.what_is_nc));
        assertEquals("Open", text(row, R.id.status_complete));
    }

    /**
     * A PNG attachment is logged with is_image 1; action taken turns the NCR Complete, reopening
     * makes it Open, a second action and a close make it Close with the action icon still shown.
     */
    @Test
    public void ncrActionTakenThenReopenAndClose() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "extinguisher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An image attachment is sent as base64 through the form's image path.
        Activity ncrs = raiseNcr("Fire extinguisher expired", Uri.fromFile(png));
        assertTrue(ShadowLog.getLogsForTag("params").toString().contains("is_image 1"));
        ncrs = actionTaken(ncrs, NCRActionTakenActivity.class);
        ncrs = statusUpdate(ncrs, R.id.v2su_reopen, NCRStatusUpdateActivity.class);
        assertEquals("Open", text(row(ncrs, R.id.v2list_recyclerview, 0), R.id.status_complete));
        ncrs = actionTaken(ncrs, NCRActionTakenActivity.class);
        ncrs = statusUpdate(ncrs, R.id.v2su_close, NCRStatusUpdateActivity.class);
        View row = row(ncrs, R.id.v2list_recyclerview, 0);
        assertEquals("Close", text(row, R.id.status_complete));
        assertEquals(View.VISIBLE, row.findViewById(R.id.status_action).getVisibility());
    }

    /**
     * Clearing the clause table leaves the clause spinner empty, which the form reports with a
     * toast and answers on save by asking for a clause.
     */
    @Test
    public void ncrFormWithAnEmptyClauseListAsksForAClause() throws Exception {
        emptyTable("clause");
        Activity form = ncrForm(0);
        waitFor(() -> "No Clause of ohsas found".equals(ShadowToast.getTextOfLatestToast()));
        form.findViewById(R.id.ncreport_btnsave).performClick();
        assertEquals("Select clause of ohsas id", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Delivers the picked file through ClipData instead of the intent's data URI; the form must
     * still list it and send its path with is_image 0.
     */
    @Test
    public void ncrTakesItsAttachmentFromClipData() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "permit.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        Activity form = ncrForm(5);
        ((Spinner) form.findViewById(R.id.spinner_m_clauseof_ohsas_id)).setSelection(3);
        idle();
        form.findViewById(R.id.nc_uploadbtn).performClick();
        Intent clip = new Intent();
        clip.setClipData(ClipData.newRawUri("", Uri.fromFile(pdf)));
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, clip);
        assertEquals("permit.pdf", text(row(form, R.id.selectedFiles, 0), R.id.ncreport_selectedfilename));
        form.findViewById(R.id.ncreport_btnsave).performClick();
        opens(form, NonConfirmatoryReport2.class);
        assertTrue(ShadowLog.getLogsForTag("params").toString().contains("upload_path " + pdf.getPath() + "is_image 0"));
    }

    /**
     * Adds a positive point after an empty save is refused, checks the dialog closes and type
     * position 2 shows LOW, then edits it through a dialog prefilled with the saved text and type,
     * and position 0 shows HIGH.
     */
    @Test
    public void positivePointsAddAndEdit() throws Exception {
        dashboard(0);
        Activity points = Robolectric.buildActivity(PositivePoints.class).setup().get();
        waitFor(() -> "No records found".equals(ShadowToast.getTextOfLatestToast()));
        points.findViewById(R.id.v2list_btnadd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.pp_btnsave).performClick();
        assertEquals("Enter the positive point", ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(R.id.pp_edpoint)).setText("Daily toolbox talks held");
        ((Spinner) dialog.findViewById(R.id.pp_spinnertype)).setSelection(2);
        dialog.findViewById(R.id.pp_btnsave).performClick();
        waitFor(() -> count(points, R.id.v2list_recyclerview) == 1);
        assertFalse(dialog.isShowing());
        View row = row(points, R.id.v2list_recyclerview, 0);
        assertEquals("Daily toolbox talks held", text(row, R.id.postive_pt));
        assertEquals("LOW", text(row, R.id.classification_type));

        row.findViewById(R.id.edit_data).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Daily toolbox talks held", ((TextView) edit.findViewById(R.id.pp_edpoint)).getText().toString());
        assertEquals(2, ((Spinner) edit.findViewById(R.id.pp_spinnertype)).getSelectedItemPosition());
        ((TextView) edit.findViewById(R.id.pp_edpoint)).setText("Toolbox talks recorded");
        ((Spinner) edit.findViewById(R.id.pp_spinnertype)).setSelection(0);
        RecyclerView.Adapter<?> before = ((RecyclerView) points.findViewById(R.id.v2list_recyclerview)).getAdapter();
        edit.findViewById(R.id.pp_btnsave).performClick();
        // Saving an edit installs a new adapter; waiting for that change rather than a row count,
        // which stays 1, shows the reload has landed.
        waitFor(() -> ((RecyclerView) points.findViewById(R.id.v2list_recyclerview)).getAdapter() != before);
        row = row(points, R.id.v2list_recyclerview, 0);
        assertEquals("Toolbox talks recorded", text(row, R.id.postive_pt));
        assertEquals("HIGH", text(row, R.id.classification_type));
    }

    /**
     * Scoring row 1 with 6 and the area-of-improvement box ticked creates one open area of
     * improvement in sentence case, which action taken and a close then move to Close.
     */
    @Test
    public void areaOfImprovementFromScoreThenActionAndClose() throws Exception {
        Activity scores = scores(dashboard(0), 2);
        row(scores, R.id.auditscore_recyclerview, 1).performClick();
        Activity s2 = fillScore(opens(scores, AuditScore2.class), "6", "SITE WALKS NOT RECORDED", true);
        s2.findViewById(R.id.audit_btnsave).performClick();
        Activity after = opens(s2, AuditScore.class);
        waitForStatus("3");
        after.onBackPressed();
        Activity dash2 = opens(after, AuditDashboard.class);
        assertEquals(View.VISIBLE, dash2.findViewById(R.id.ad_aoilay).getVisibility());
        dash2.findViewById(R.id.ad_aoilay).performClick();
        Activity aois = opens(dash2, AreaofImprovement.class);
        waitFor(() -> count(aois, R.id.v2list_recyclerview) == 1);
        View row = row(aois, R.id.v2list_recyclerview, 0);
        assertEquals("Site walks not recorded", text(row, R.id.what_is_nc));
        assertEquals("Open", text(row, R.id.status_complete));

        Activity list = actionTaken(aois, AreaOfImprovementActionTakenActivity.class);
        list = statusUpdate(list, R.id.v2su_close, AOIStatusUpdateActivity.class);
        assertEquals("Close", text(row(list, R.id.v2list_recyclerview, 0), R.id.status_complete));
    }

    /**
     * Binds row 0 and then row 1 into the same holder of each adapter, as a scrolled list recycles
     * views; row 1's status of "1" must hide the first icon and show the second, and its text must
     * replace row 0's, giving "Guard rail" for NCRs and the empty remark for areas of improvement.
     */
    @Test
    public void recycledNcrAndAoiRowsShowOnlyTheirOwnIconsAndRemark() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<HashMap<String, String>> rows = Arrays.asList(new HashMap<String, String>(), new HashMap<String, String>());
        String[][] values = {{"AIR LEAKAGE", "Air leakage", "2"}, {"GUARD RAIL", "", "1"}};
        for (int i = 0; i < 2; i++) {
            rows.get(i).put("what_is_nc", values[i][0]);
            rows.get(i).put("remarks", values[i][1]);
            rows.get(i).put("status", values[i][2]);
            rows.get(i).put("aoi_status", values[i][2]);
        }
        for (RecyclerView.Adapter adapter : new RecyclerView.Adapter[]{new NonCon2Adapter(a, rows), new AreaofimprovementAdapter(a, rows)}) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(a), 0);
            adapter.onBindViewHolder(holder, 0);
            adapter.onBindViewHolder(holder, 1);
            assertEquals(View.GONE, holder.itemView.findViewById(R.id.img_status_1).getVisibility());
            assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.img_status_2).getVisibility());
            assertEquals(adapter instanceof NonCon2Adapter ? "Guard rail" : "", text(holder.itemView, R.id.what_is_nc));
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in as admin and opens the audit list from the launcher's Audits item. */
    private static Activity audits() throws Exception {
        // Login finishes LoginActivity after starting MainActivity, so the started intent is taken
        // from the application rather than from an activity.
        login("admin", "admin123");
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        main.onOptionsItemSelected(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_audits));
        Activity list = opens(main, ListofAudits.class);
        waitFor(() -> count(list, R.id.v2list_recyclerview) == 2);
        return list;
    }

    /** Chooses the first audit and the element at the given row, and returns its dashboard. */
    private static Activity dashboard(int element) throws Exception {
        Activity list = audits();
        row(list, R.id.v2list_recyclerview, 0).performClick();
        Activity elements = opens(list, ProjectsList.class);
        waitFor(() -> count(elements, R.id.projects_recyclerview) == 3);
        row(elements, R.id.projects_recyclerview, element).performClick();
        return opens(elements, AuditDashboard.class);
    }

    /** Waits for the screen the activity starts, checks its class and creates it. */
    private static <T extends Activity> T opens(Activity from, Class<T> type) throws Exception {
        // A one-element array lets the polling lambda hand the intent out; getNextStartedActivity
        // removes each intent it returns, so every started screen is read once.
        final Intent[] next = {null};
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Opens the element's score list from its dashboard and waits for its rows. */
    private static Activity scores(Activity dash, int rows) throws Exception {
        dash.findViewById(R.id.ad_aslay).performClick();
        Activity scores = opens(dash, AuditScore.class);
        waitFor(() -> count(scores, R.id.auditscore_recyclerview) == rows);
        return scores;
    }

    /**
     * A list with no adapter counts as zero rows, so waits on a count hold until the reply has set
     * one.
     */
    private static int count(Activity a, int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(list)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Lays the list out and returns the view of the row at the position. */
    private static View row(Activity a, int list, int position) {
        RecyclerView rv = a.findViewById(list);
        // A RecyclerView makes row views only when measured and laid out; 1000 by 3000 pixels is
        // enough for the rows these tests read, and a position that was not laid out gives a null
        // holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** How many N/A changes (AuditScore.isApplicable) the server has answered. */
    private static long naUpdates() {
        // Counts only messages containing "updated" under the tag, so each answered N/A change
        // adds one.
        return ShadowLog.getLogsForTag("AuditScore jdoe").stream().filter(l -> l.msg.contains("updated")).count();
    }

    /** Waits for the audit status that AuditDashboard.checkStatus stores in the session. */
    private static void waitForStatus(String status) throws Exception {
        // getProjectStatus is read on every poll, so the wait sees the status once the dashboard's
        // check has stored it.
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        waitFor(() -> session.getProjectStatus().equals(status));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for AuditScore2 to load and fills it with hazard High. */
    private static Activity fillScore(Activity s2, String award, String remarks, boolean aoi) throws Exception {
        Spinner hazard = s2.findViewById(R.id.spinner_classification_type);
        // Waits for both the four hazard entries and the loaded maximum before typing, because
        // selecting before the list loads would be undone when it arrives.
        waitFor(() -> hazard.getCount() == 4 && !text(s2, R.id.as2_txtmax).isEmpty());
        // Entry 1 is the one the hazard checks read back as High.
        hazard.setSelection(1);
        // Runs the spinner's selection callback before the fields are filled and saved.
        idle();
        ((TextView) s2.findViewById(R.id.as2_edawd)).setText(award);
        ((TextView) s2.findViewById(R.id.audit_edaoi)).setText(remarks);
        ((CheckBox) s2.findViewById(R.id.is_aoi)).setChecked(aoi);
        return s2;
    }

    /** Scores a row of the open AuditScore and returns the AuditScore that saving leads back to. */
    private static Activity score(Activity scores, int row, String award) throws Exception {
        row(scores, R.id.auditscore_recyclerview, row).performClick();
        Activity s2 = fillScore(opens(scores, AuditScore2.class), award, "Checked", false);
        s2.findViewById(R.id.audit_btnsave).performClick();
        Activity after = opens(s2, AuditScore.class);
        // Waits only for any rows, leaving callers to wait for the exact count they need.
        waitFor(() -> count(after, R.id.auditscore_recyclerview) > 0);
        return after;
    }

    /** Raises an NCR on the first element of the first audit and returns the NCR list it leads to. */
    private static Activity raiseNcr(String what, Uri file) throws Exception {
        Activity dash = dashboard(0);
        dash.findViewById(R.id.ad_ncrlay).performClick();
        Activity form = opens(dash, NonConfirmatoryReport.class);
        Spinner hazard = form.findViewById(R.id.spinner_classificationofhazards);
        Spinner clause = form.findViewById(R.id.spinner_m_clauseof_ohsas_id);
        // The form is usable once its four hazard entries and five clause entries have loaded.
        waitFor(() -> hazard.getCount() == 4 && clause.getCount() == 5);
        // Saving with no NC text is refused first, proving the form validates before it sends.
        form.findViewById(R.id.ncreport_btnsave).performClick();
        assertEquals("Enter the NC", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.ncreport_edncreport)).setText(what);
        ((TextView) form.findViewById(R.id.edcor_prev_action)).setText("Fix and recheck daily");
        ((TextView) form.findViewById(R.id.edlegal_other_req)).setText("BOCW rules");
        hazard.setSelection(2);
        clause.setSelection(3);
        idle();
        if (file != null) {
            form.findViewById(R.id.nc_uploadbtn).performClick();
            Intent pick = shadowOf(form).getNextStartedActivity();
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
            // Returns the file as the picker's data URI; the name must then show both as the
            // selected file and as the first entry of the attachment list.
            shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
            String name = new File(file.getPath()).getName();
            assertEquals(name, text(form, R.id.txtselectedfile));
            assertEquals(name, text(row(form, R.id.selectedFiles, 0), R.id.ncreport_selectedfilename));
        }
        form.findViewById(R.id.ncreport_btnsave).performClick();
        Activity ncrs = opens(form, NonConfirmatoryReport2.class);
        assertEquals("Submitted successfully", ShadowToast.getTextOfLatestToast());
        waitFor(() -> count(ncrs, R.id.v2list_recyclerview) == 1);
        return ncrs;
    }

    /** Opens the NCR form of the first element, waits for its lists and fills all but the clause. */
    private static Activity ncrForm(int clauses) throws Exception {
        // The clause count is 0 when the clause table has been emptied and 5 otherwise; the clause
        // is left unselected for the caller to choose.
        Activity dash = dashboard(0);
        dash.findViewById(R.id.ad_ncrlay).performClick();
        Activity form = opens(dash, NonConfirmatoryReport.class);
        Spinner hazard = form.findViewById(R.id.spinner_classificationofhazards);
        Spinner clause = form.findViewById(R.id.spinner_m_clauseof_ohsas_id);
        waitFor(() -> hazard.getCount() == 4 && clause.getCount() == clauses);
        ((TextView) form.findViewById(R.id.ncreport_edncreport)).setText("Loose scaffold boards");
        ((TextView) form.findViewById(R.id.edcor_prev_action)).setText("Fix and recheck daily");
        ((TextView) form.findViewById(R.id.edlegal_other_req)).setText("BOCW rules");
        hazard.setSelection(2);
        idle();
        return form;
    }

    /** Empties a table of the backend replacement until the next test's reset. */
    private static void emptyTable(String kind) throws Exception {
        // Reaches the server's private table accessor and clears the list it returns, so the
        // change lasts until the next reset.
        Method table = server.getClass().getDeclaredMethod("t", String.class);
        table.setAccessible(true);
        ((List<?>) table.invoke(server, kind)).clear();
    }

    /** Opens the action-taken screen from the first row (an empty save is refused) and saves one. */
    private static Activity actionTaken(Activity list, Class<? extends Activity> screen) throws Exception {
        // The second status icon opens action taken; after saving, the list reloads showing the
        // row Complete.
        row(list, R.id.v2list_recyclerview, 0).findViewById(R.id.img_status_2).performClick();
        Activity at = opens(list, screen);
        at.findViewById(R.id.v2at_btnsave).performClick();
        assertEquals("Enter action taken", ShadowToast.getTextOfLatestToast());
        ((TextView) at.findViewById(R.id.v2at_edaction)).setText("Fixed on site");
        at.findViewById(R.id.v2at_btnsave).performClick();
        Activity back = opens(at, list.getClass());
        waitFor(() -> count(back, R.id.v2list_recyclerview) == 1);
        assertEquals("Complete", text(row(back, R.id.v2list_recyclerview, 0), R.id.status_complete));
        return back;
    }

    /** Opens the status update from the first row (no choice is refused) and saves the choice. */
    private static Activity statusUpdate(Activity list, int choice, Class<? extends Activity> screen) throws Exception {
        // The first status icon opens the status update, whose save is refused until Close or
        // Reopen is chosen.
        row(list, R.id.v2list_recyclerview, 0).findViewById(R.id.img_status_1).performClick();
        Activity su = opens(list, screen);
        su.findViewById(R.id.v2su_btnsave).performClick();
        assertEquals("Select Close or Reopen", ShadowToast.getTextOfLatestToast());
        ((RadioButton) su.findViewById(choice)).setChecked(true);
        su.findViewById(R.id.v2su_btnsave).performClick();
        Activity back = opens(su, list.getClass());
        waitFor(() -> count(back, R.id.v2list_recyclerview) == 1);
        return back;
    }
}
