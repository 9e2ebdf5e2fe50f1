/*
 * Exercises the observation edit screen against the server. One test makes a daily report with
 * section worker counts of 10, 8 and 6 and a high-risk observation of 4 workers, then opens it
 * from the dashboard's new list. It checks the loaded fields, tries worker counts over each risk's
 * limit, saves a new risk and repeat choice, and reopens the same intent to see the stored values.
 * The other test sets the observation's date on the server, saves it unchanged as another user,
 * and checks that the stored date is unchanged. open waits for the screen's load, and values
 * flattens the fields into one comparable string.
 */
package com.zalvotor.hse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class EditObservationTest extends ObservationAppTest {

    @Test
    public void editShowsTheSavedValuesAndAChangeIsSeenOnReload() throws Exception {
        login("admin", "admin123");
        // The report's counts 10, 8 and 6 go to risk levels 3, 2 and 1. The observation has risk 3
        // and 4 workers, so its stored deduction is 3 * 4 = 12.
        observation(report("10", "8", "6"), "WAH02", 3, 4);
        // The new tile's count reads "1" only once the dashboard has loaded this observation.
        ActivityController<MainActivity> main = dashboard(R.id.resolved_T, "1");
        View list = openTile(main.get(), R.id.new_task);
        waitFor(() -> rows(list, R.id.list_view_open).getCount() == 1);
        View edit = rows(list, R.id.list_view_open).getChildAt(0).findViewById(R.id.edit_observation);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();

        EditObservation e = open(intent);
        // "4 12 02:30 3 - High false" reads as 4 workers, deduction 12, time limit 02:30, the High
        // risk item, and not repeated.
        assertEquals("4 12 02:30 3 - High false", values(e));
        TextView workers = e.findViewById(R.id.ET_workers_e);
        // 12 is over the 10 workers the report gives for high risk, so the screen rejects it with
        // that limit.
        workers.setText("12");
        assertEquals("Allowed up to 10 only.", ShadowToast.getTextOfLatestToast());
        Spinner risk = e.findViewById(R.id.hml_selection_e);
        // 9 passes for high risk, but the medium limit is 8. Switching to index 1 re-checks the
        // entered count, warns and empties the field.
        workers.setText("9");
        risk.setSelection(1);
        // Spinner selection callbacks are posted to the main looper, so they only run after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Allowed up to 8 only.", ShadowToast.getTextOfLatestToast());
        assertEquals("", workers.getText().toString());
        risk.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Back on High (factor 3), 6 workers give a deduction of 3 * 6 = 18.
        workers.setText("6");
        assertEquals("18", text(e.findViewById(android.R.id.content), R.id.deduction_TV_e));
        ((Spinner) e.findViewById(R.id.hml_selection_e)).setSelection(1);
        ((CheckBox) e.findViewById(R.id.is_repeat_e)).setChecked(true);
        // The repeat spinner is set only after idling, so the checkbox listener has run first.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) e.findViewById(R.id.is_repeated_spinner_e)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        e.findViewById(R.id.save_TV_e).performClick();
        // The save reply arrives asynchronously, and the screen finishes only after the server
        // answers.
        waitFor(e::isFinishing);
        assertEquals("Observation updated successfully!", ShadowToast.getTextOfLatestToast());

        // Reopening with the same intent reloads from the server. Medium's factor 2 times 6
        // workers gives a stored deduction of 12, and the repeat count reads R2.
        assertEquals("6 12 02:30 2 - Medium true R2", values(open(intent)));
    }

    @Test
    public void savingWithoutTheDateRightKeepsTheObservationsDate() throws Exception {
        // The report has no section counts, and the observation has 0 workers, so the save has
        // nothing to check against a limit.
        String id = observation(report(), "WAH02", 3, 0);
        // The date is set day-first on the server before the screen opens, so the screen loads it
        // in that form.
        post("Observation/observation_edit", "ua_uc_observation_id", id, "date", "5-1-2025");
        login("ravi", "ravi123");
        EditObservation e = open(new Intent(RuntimeEnvironment.getApplication(), EditObservation.class).putExtra("obs_id", id));
        // Saving without touching the date field sends back whatever date the screen loaded.
        e.findViewById(R.id.save_TV_e).performClick();
        waitFor(e::isFinishing);
        // The stored created_on must still be the 5th of January, read from the list endpoint.
        assertTrue(http(ConfigURl.observiation_list_url + "/" + id, "").contains("\"created_on\":\"2025-01-05 "));
    }

    /**
     * Builds and resumes the activity from the given intent. It then waits until the risk spinner
     * has an adapter and the progress dialog is gone, which together show the server reply has
     * filled the form.
     */
    private static EditObservation open(Intent intent) throws Exception {
        EditObservation e = Robolectric.buildActivity(EditObservation.class, intent).setup().get();
        waitFor(() -> ((Spinner) e.findViewById(R.id.hml_selection_e)).getAdapter() != null && !e.progressDialog.isShowing());
        // Idling runs the selection callbacks the filled spinners posted, before the caller reads
        // or changes fields.
        shadowOf(Looper.getMainLooper()).idle();
        return e;
    }

    /** Workers, deduction, time limit, risk, repeat and (when repeated) its count. */
    private static String values(EditObservation e) {
        // Each field is looked up inside the activity's content root.
        View v = e.findViewById(android.R.id.content);
        boolean repeated = ((CheckBox) e.findViewById(R.id.is_repeat_e)).isChecked();
        return text(v, R.id.ET_workers_e) + " " + text(v, R.id.deduction_TV_e) + " " + text(v, R.id.ET_complete_m_e) + ":"
                + text(v, R.id.ET_complete_s_e) + " " + ((Spinner) e.findViewById(R.id.hml_selection_e)).getSelectedItem()
                + " " + repeated + (repeated ? " " + ((Spinner) e.findViewById(R.id.is_repeated_spinner_e)).getSelectedItem() : "");
    }
}
