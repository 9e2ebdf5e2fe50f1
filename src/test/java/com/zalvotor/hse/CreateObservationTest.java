/*
 * Drives the observation form under Robolectric against the test backend from ObservationAppTest.
 * The first test opens the form from the main screen with a prepared daily report and checks how
 * the chosen observation sets the risk level and the worker cap. It then attaches a photo through
 * the picker, saves, and reads the observation back from the main screen's open list. The second
 * test switches site and checks that the spinner chain makes its own report and refuses workers
 * when there is no score card. Both tests log in first and wait for the form's loading to finish
 * before touching it.
 */
package com.zalvotor.hse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import me.iwf.photopicker.PhotoPickerActivity;

public class CreateObservationTest extends ObservationAppTest {

    @Test
    public void anObservationPickedAfterTheEngineerKeepsTheScoreCardCapAndListsAsNew() throws Exception {
        login("admin", "admin123");
        // The form must settle on this report id; the first and last of the three numbers reappear
        // below as the worker caps for high and low risk.
        String report = report("10", "8", "6");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.create_observation).performClick();
        // The form is built from the exact intent the click produced, and the main screen is
        // paused and stopped so it can be restarted once the observation is saved.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        CreateObservation c = Robolectric.buildActivity(CreateObservation.class, intent).setup().get();
        waitForReport(c);
        assertEquals(report, c.daily_hse_report_id);
        assertEquals("Suresh Nair", spinner(c, R.id.engineer_selection).getSelectedItem());

        TextView workers = c.findViewById(R.id.ET_workers);
        workers.setText("8");
        spinner(c, R.id.observation_selection).setSelection(3);
        // The fourth observation drops the level to low, and the 8 already typed is over its cap
        // of 6. The form clears the field and toasts, and the wait checks both together.
        waitFor(() -> "1 - Low".equals(spinner(c, R.id.hml_selection).getSelectedItem()) && workers.getText().length() == 0);
        assertEquals("Allowed up to 6 only.", ShadowToast.getTextOfLatestToast());
        spinner(c, R.id.observation_selection).setSelection(1);
        waitFor(() -> "3 - High".equals(spinner(c, R.id.hml_selection).getSelectedItem()));
        // At high risk the cap is 10, so 12 is refused and cleared, while 4 is kept and gives a
        // deduction of 12.
        workers.setText("12");
        assertEquals("Allowed up to 10 only.", ShadowToast.getTextOfLatestToast());
        assertEquals("", workers.getText().toString());
        workers.setText("4");
        assertEquals("12", text(c.findViewById(android.R.id.content), R.id.deduction_TV));

        // A small PNG is written into the public pictures folder so the picker has an image to
        // list.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "edge.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        c.findViewById(R.id.add_photo_TV).performClick();
        // The permission answer is fed in by hand with request code 786, after which the form
        // starts the picker for a result.
        c.onRequestPermissionsResult(786, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().get();
        // Goes two levels below the picker's content view to a group whose second child, a check
        // box, is ticked before its first child is clicked.
        ViewGroup boxes = (ViewGroup) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ((CheckBox) boxes.getChildAt(1)).setChecked(true);
        boxes.getChildAt(0).performClick();
        // The picker's result code and intent are handed back to the form, which must then list
        // one photo in a visible list.
        shadowOf(c).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        RecyclerView photos = c.findViewById(R.id.recycler_view);
        assertEquals(1, photos.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, photos.getVisibility());

        ((TextView) c.findViewById(R.id.ET_complete_m)).setText("02");
        ((TextView) c.findViewById(R.id.ET_complete_s)).setText("30");
        ((TextView) c.findViewById(R.id.ET_remark)).setText("Open edge at grid C4");
        // The test polls until the form is finishing and only then expects the success toast.
        c.findViewById(R.id.save_TV).performClick();
        Activity created = c;
        waitFor(created::isFinishing);
        assertEquals("Observation Created.", ShadowToast.getTextOfLatestToast());

        main.restart().resume();
        waitFor(() -> "1".equals(text(main.get().findViewById(R.id.frame_container), R.id.resolved_T)));
        // Opens the new-task tile and then the first row of its open list; the detail fields are
        // joined with | in view order so one assertion covers them all.
        ObsDetailsActivity d = openFirstRow(main, openTile(main.get(), R.id.new_task), R.id.list_view_open);
        assertEquals("WAH02|Risk: HIGH|4 Workers|Deduction: 12|Engineer: Suresh Nair|Vendor: BRC Scaffolding|Repeat: No"
                        + "|Remarks: Open edge at grid C4", texts(d, R.id.obs_code_TV, R.id.obs_risk_TV, R.id.obs_workers_TV,
                R.id.obs_deduction_TV, R.id.obs_engineer_TV, R.id.obs_vendor_TV, R.id.obs_repeat_TV, R.id.obs_remarks_TV));
    }

    /** Waits until the spinner chain has chosen an engineer and the screen has its daily report and risk levels. */
    private static void waitForReport(CreateObservation c) throws Exception {
        waitFor(() -> c.daily_hse_report_id != null && !c.progressDialog.isShowing());
    }

    private static Spinner spinner(Activity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void anotherSitesChainMakesItsOwnReportAndWithoutAScoreCardNoWorkerIsAllowed() throws Exception {
        login("admin", "admin123");
        CreateObservation c = Robolectric.buildActivity(CreateObservation.class).setup().get();
        waitForReport(c);
        // Choosing the second site makes the chain create another report, expected as 1002, and
        // refill the engineer, area and site-in-charge spinners.
        spinner(c, R.id.site_selection).setSelection(1);
        waitFor(() -> "1002".equals(c.daily_hse_report_id) && !c.progressDialog.isShowing());
        assertEquals("Kiran Das", spinner(c, R.id.engineer_selection).getSelectedItem());
        assertEquals("Rail yard", spinner(c, R.id.area_selection).getSelectedItem());
        assertEquals("Priya Menon", spinner(c, R.id.s_incharge_selection).getSelectedItem());

        c.findViewById(R.id.save_TV).performClick();
        assertEquals("Please fill all details.", ShadowToast.getTextOfLatestToast());
        TextView workers = c.findViewById(R.id.ET_workers);
        workers.setText("3");
        // With no score card the cap is 0, so 3 is refused, and even 0 brings a prompt to create a
        // score card.
        assertEquals("Allowed up to 0 only.", ShadowToast.getTextOfLatestToast());
        workers.setText("0");
        assertEquals("Please Create Scorecard", ShadowToast.getTextOfLatestToast());
    }
}
