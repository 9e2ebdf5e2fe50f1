/*
 * Exercises the observation details screen. One test takes a new observation through its whole
 * life. It is opened from the dashboard's new list, which marks it viewed so it leaves that list.
 * It is then reopened from the pending list and closed with remarks, and finally found in the
 * completed list with both remarks and no close controls. The other test opens a pending
 * observation directly as ravi and finds no close controls. Helpers from the shared base start the
 * dashboard, open tiles and tap the only row of a list.
 */
package com.zalvotor.hse;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ObsDetailsTest extends ObservationAppTest {

    @Test
    public void openingANewObservationMarksItViewedAndClosingItMovesItToCompleted() throws Exception {
        login("admin", "admin123");
        // PPE01 with risk 2 and 4 workers is shown as MEDIUM with a deduction of 2 * 4 = 8.
        observation(report(), "PPE01", 2, 4);
        ActivityController<MainActivity> main = dashboard(R.id.resolved_T, "1");
        MainActivity a = main.get();

        View newList = openTile(a, R.id.new_task);
        ObsDetailsActivity d = openFirstRow(main, newList, R.id.list_view_open);
        assertEquals("PPE01|Risk: MEDIUM|4 Workers|Deduction: 8|Time limit: 02:30|Engineer: Suresh Nair|Raised by: Asha Rao"
                        + "|Vendor: BRC Scaffolding|Repeat: No|Remarks: Seen on the walk",
                texts(d, R.id.obs_code_TV, R.id.obs_risk_TV, R.id.obs_workers_TV, R.id.obs_deduction_TV, R.id.obs_time_TV,
                        R.id.obs_engineer_TV, R.id.obs_supervisor_TV, R.id.obs_vendor_TV, R.id.obs_repeat_TV, R.id.obs_remarks_TV));
        // The viewed update goes to the server in the background, and its success is only visible
        // in the log.
        waitFor(() -> !ShadowLog.getLogsForTag("Status success").isEmpty());
        // Restarting and resuming the main screen reloads the new list, which now has no rows.
        main.restart().resume();
        waitFor(() -> newList.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);

        // Returns to the dashboard first, because the pending tile lives there.
        back(a);
        d = openFirstRow(main, openTile(a, R.id.pending_task), R.id.list_view_status);
        assertEquals(View.VISIBLE, d.findViewById(R.id.close_layout).getVisibility());
        d.findViewById(R.id.btn_close).performClick();
        // Closing without remarks is refused before any request is sent.
        assertEquals("Please enter remarks.", ShadowToast.getTextOfLatestToast());
        ((TextView) d.findViewById(R.id.remarks_ET)).setText("Helmets issued to the gang");
        d.findViewById(R.id.btn_close).performClick();
        // d is reassigned later, so the lambda needs its own effectively final reference.
        Activity closing = d;
        waitFor(closing::isFinishing);
        assertEquals("Observation closed successfully!", ShadowToast.getTextOfLatestToast());

        // Going back to the main screen, the dashboard reloads its counts, and the closed tile's
        // count rises to 1.
        main.restart().resume();
        back(a);
        waitFor(() -> "1".equals(text(a.findViewById(R.id.frame_container), R.id.closed_T)));
        d = openFirstRow(main, openTile(a, R.id.completed_task), R.id.list_view_completed);
        // Completed details append the closing remarks under the original remarks.
        assertEquals("Remarks: Seen on the walk\nClosing remarks: Helmets issued to the gang", texts(d, R.id.obs_remarks_TV));
        assertEquals(View.GONE, d.findViewById(R.id.close_layout).getVisibility());
    }

    @Test
    public void aUserWithoutTheClosePermissionSeesNoClose() throws Exception {
        login("ravi", "ravi123");
        String id = observation(report(), "WAH02", 3, 2);
        // Status "1" puts the observation in the pending list.
        setStatus(id, "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ObsDetailsActivity.class)
                .putExtra("ua_uc_observation_id", id).putExtra("from", "pending");
        ObsDetailsActivity d = Robolectric.buildActivity(ObsDetailsActivity.class, intent).setup().get();
        waitFor(() -> "WAH02".equals(texts(d, R.id.obs_code_TV)));
        // For ravi the close controls stay hidden.
        assertEquals(View.GONE, d.findViewById(R.id.close_layout).getVisibility());
        // Risk factor 3 is shown as HIGH.
        assertEquals("Risk: HIGH", texts(d, R.id.obs_risk_TV));
    }
}
