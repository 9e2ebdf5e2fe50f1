/*
 * Drives the Score activity. openScore starts it from the dashboard tile and selects site, area
 * and engineer by name, createId picks a date and creates or reloads that day's report, and submit
 * saves one section. Each step waits on toasts, logs or view text because results arrive
 * asynchronously. One test fills sections A to C, reopens the same choice to see the saved values,
 * and checks the score chart. Another types worker counts before any report id exists. The third
 * shows how a user's permissions hide the tile and the credit and deduction sections.
 */
package com.zalvotor.hse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ScoreTest extends AppTest {

    /** Opens Score from the dashboard's create_score tile, picks site, area and engineer by name. */
    private static Score openScore(String site, String area, String engineer) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tile = main.findViewById(R.id.create_score);
        // The tile's visibility follows the logged-in user's permissions, as the last test shows
        // for a user without them.
        assertEquals(View.VISIBLE, tile.getVisibility());
        tile.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        Score score = Robolectric.buildActivity(Score.class, next).setup().get();
        // Selections run in order, each waiting until its name is in the list and shown as
        // selected.
        choose(score.findViewById(R.id.site_selection_s), site);
        choose(score.findViewById(R.id.area_selection_s), area);
        choose(score.findViewById(R.id.engineer_selection_s), engineer);
        return score;
    }

    private static void choose(Spinner spinner, String name) throws Exception {
        // Spinner items load asynchronously, so the name is awaited before its position is used.
        waitFor(() -> position(spinner, name) >= 0);
        spinner.setSelection(position(spinner, name));
        // Waits until the selection has actually registered before the next spinner is handled.
        waitFor(() -> name.equals(String.valueOf(spinner.getSelectedItem())));
    }

    private static int position(Spinner spinner, String name) {
        // String.equals matches only String items equal to name; the adapter is rechecked each
        // pass, and -1 covers both a missing adapter and a missing name.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++)
            if (name.equals(spinner.getAdapter().getItem(i))) return i;
        return -1;
    }

    /** Picks 5-3-2026 and creates (or reloads) the report id; waits for all three sections. */
    private static void createId(Score score) throws Exception {
        score.findViewById(R.id.dates).performClick();
        // The month is 1-based here, so (2026, 3, 5) is 5 March 2026.
        pickDate(2026, 3, 5);
        assertEquals("5-3-2026", text(score, R.id.dates));
        score.findViewById(R.id.create_id_s).performClick();
        // One field from each of the three sections must show its loaded value before the report
        // counts as ready.
        waitFor(() -> text(score, R.id.risk_level3).equals("Low") && text(score, R.id.credit_category5).equals("Housekeeping")
                && text(score, R.id.deduction_T3).equals("Fatal or serious accident"));
    }

    private static String text(Score score, int id) {
        // Searching from the decor view reaches views anywhere in the window.
        return text(score.getWindow().getDecorView(), id);
    }

    private static void set(Score score, int id, String value) {
        ((TextView) score.findViewById(id)).setText(value);
    }

    /** Saves a section and waits for its toast and for the deductions it reloads. */
    private static void submit(Score score, int button, String toast) throws Exception {
        score.findViewById(button).performClick();
        // Also requires every logged deductions request to have a matching success log, so no
        // reload is still pending when the test reads totals.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()) && ShadowLog.getLogsForTag("getDeductions url").size()
                == ShadowLog.getLogsForTag("getDeductions success").size());
    }

    @Test
    public void scoreCardSectionsAreSavedAndTotalled() throws Exception {
        login("admin", "admin123");
        Score score = openScore("Harbour Tower", "Basement", "Suresh Nair");
        createId(score);
        assertEquals("Daily report created", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, score.findViewById(R.id.credits_layout).getVisibility());
        // Risk mark 3 is the first multiplier: 4 workers × 3 = 12 below.
        assertEquals("3", text(score, R.id.risk_mark1));

        // A: workers x risk factor, then the server's total
        set(score, R.id.w1_et, "4");
        set(score, R.id.w1_et2, "2");
        assertEquals("12", text(score, R.id.wxrf_et));
        assertEquals("4", text(score, R.id.wxrf_et2));
        submit(score, R.id.update_section_a, "Section A saved");
        // The server's total is 12 + 4 = 16.
        assertEquals("16", text(score, R.id.wxrf_et_total));

        // B: a score above its max is refused on the spot
        set(score, R.id.scored1, "30");
        // 30 exceeds the field's maximum of 25, so the field is reset to 0 at once with a toast
        // naming the limit.
        assertEquals("0", text(score, R.id.scored1));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("25"));
        String[] credits = {"20", "15", "10", "10", "5"};
        int[] fields = {R.id.scored1, R.id.scored2, R.id.scored3, R.id.scored4, R.id.scored5};
        // These credits add to 20+15+10+10+5 = 60.
        for (int i = 0; i < 5; i++) set(score, fields[i], credits[i]);
        submit(score, R.id.update_section_b, "Section B saved");
        assertEquals("60", text(score, R.id.total_scored));

        // C: a box sets its deduction; the fatal box asks first, "No" clears it, "I Accept" keeps it
        ((CheckBox) score.findViewById(R.id.box_one)).setChecked(true);
        assertEquals("10", text(score, R.id.deduction_score2));
        CheckBox fatal = score.findViewById(R.id.box_three);
        fatal.setChecked(true);
        // Checking the fatal box opens a confirmation naming the selected engineer.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(android.R.id.message)).getText().toString().contains("Suresh Nair"));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The box is unchecked after "No" asynchronously, hence the wait.
        waitFor(() -> !fatal.isChecked());
        fatal.setChecked(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted main-thread work from "I Accept" before checking that the box stayed ticked.
        shadowOf(getMainLooper()).idle();
        assertTrue(fatal.isChecked());
        submit(score, R.id.update_section_c, "Section C saved");

        // The same choice later loads the saved card; the fatal day scores 0 in the score chart
        Score again = openScore("Harbour Tower", "Basement", "Suresh Nair");
        createId(again);
        // Reloaded sections fill in asynchronously, so the credit and deduction totals are
        // awaited.
        waitFor(() -> text(again, R.id.total_scored).equals("60") && text(again, R.id.deduction_score2).equals("10"));
        assertEquals("Daily report loaded", ShadowToast.getTextOfLatestToast());
        assertEquals("4", text(again, R.id.w1_et));
        assertEquals("16", text(again, R.id.wxrf_et_total));
        assertEquals("15", text(again, R.id.scored2));
        assertEquals("10", text(again, R.id.deduction_score2));
        String chart = http(ConfigURl.base_image + "api/Report/getEngineerwiseScoreReport/2026-03-05/2026-03-05/101/11/1", null);
        // Credits 60 and deductions 10 would give 50, but the checked fatal box makes the day's
        // score 0.
        assertTrue(chart, chart.contains("<td>Suresh Nair</td><td>1</td><td>60</td><td>10</td><td>0</td>"));
    }

    @Test
    public void exposedWorkersTypedBeforeTheReportIsMadeAskForIt() throws Exception {
        login("admin", "admin123");
        // Built without the dashboard intent, so no report id exists when the worker fields are
        // typed.
        Score score = Robolectric.buildActivity(Score.class).setup().get();
        set(score, R.id.w1_et, "4");
        // The first worker field has its own wording; the next two share a different toast.
        assertEquals("Please Create observation Id..", ShadowToast.getTextOfLatestToast());
        set(score, R.id.w1_et2, "4");
        assertEquals("Please Create observation Id before this..", ShadowToast.getTextOfLatestToast());
        set(score, R.id.w1_et3, "4");
        assertEquals("Please Create observation Id before this..", ShadowToast.getTextOfLatestToast());
        // Waits until the engineer list has loaded and the progress dialog is closed, so the
        // startup requests finish before the test ends.
        waitFor(() -> score.engineer_spinner.getSelectedItem() != null && !score.progressDialog.isShowing());
    }

    @Test
    public void scorePermissionsDecideTileAndSections() throws Exception {
        login("kiran", "kiran123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.create_score).getVisibility());

        login("priya", "priya123");
        Score score = openScore("Metro Depot", "Rail yard", "Kiran Das");
        // This user gets no date picker, so create_id is clicked with no date chosen.
        assertEquals(View.GONE, score.findViewById(R.id.calendarlays).getVisibility());
        score.findViewById(R.id.create_id_s).performClick();
        waitFor(() -> text(score, R.id.risk_level1).equals("High"));
        assertEquals(View.VISIBLE, score.findViewById(R.id.activity_plan_layout).getVisibility());
        // The activity plan section shows while the credit and deduction sections are hidden for
        // this user.
        assertEquals(View.GONE, score.findViewById(R.id.credits_layout).getVisibility());
        assertEquals(View.GONE, score.findViewById(R.id.deductions_layout).getVisibility());
    }
}
