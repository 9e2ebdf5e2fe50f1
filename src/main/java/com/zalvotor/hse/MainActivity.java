/*
 * Entry screen that checks the session, shows the dashboard fragment and routes options-menu
 * choices. onCreate leaves through checkLogin when no one is logged in, so the menu and fragments
 * only run with a session. user is read once and decides whether the report items show. A menu
 * choice either swaps a fragment into frame_container on the back stack, opens EngineerReport with
 * a type extra, or starts another screen. The audit and inspection lists replace this activity,
 * while the comments, tools and report screens open on top of it.
 */
package com.zalvotor.hse;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalvotor.hse.HseV2.InspectionList;
import com.zalvotor.hse.HseV2.InspectionProjectsList;
import com.zalvotor.hse.HseV2.ListofAudits;

import java.util.HashMap;

/**
 * Launcher. Sends a logged-out user to LoginActivity; otherwise hosts the dashboard
 * (AttachmentFragment) in frame_container, and its options menu leads to the other screens.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The count of new observations, shown in the options menu. AttachmentFragment sets it.
     */
    public static int count;
    Toolbar toolbar;
    SessionManager session;
    /**
     * Read once in onCreate, so a permission change shows only after the activity is created
     * again.
     */
    HashMap<String, String> user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(getApplicationContext());
        // finish and return stop onCreate before setContentView, so no views or fragment are built
        // for a logged-out user.
        if (!session.isLoggedIn()) {
            session.checkLogin();
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        user = session.getUserDetails();

        // Only on a first start: after recreation the fragment manager has already restored its
        // fragments, and replacing here would discard them.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, new AttachmentFragment())
                    .commit();
        }
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // count is read when the menu is built, so a later change shows only once the menu is
        // built again.
        menu.findItem(R.id.action_count).setTitle(String.valueOf(count));
        // One permission, compared with AuthLevel.VIEW_REPORT, shows or hides all five report
        // items together.
        boolean view_report = AuthLevel.VIEW_REPORT.equals(user.get(SessionManager.KEY_R_VIEW));
        menu.findItem(R.id.action_report_engineer).setVisible(view_report);
        menu.findItem(R.id.action_report_vendor).setVisible(view_report);
        menu.findItem(R.id.action_report_incharge).setVisible(view_report);
        menu.findItem(R.id.action_report_incharge_chart).setVisible(view_report);
        menu.findItem(R.id.action_report_engineer_chart).setVisible(view_report);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_count) {
            // The count item only displays a number; a tap is consumed with no action.
            return true;
        } else if (id == R.id.action_dashboard) {
            // The dashboard is the bottom of the stack: popping everything shows it again.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return true;
        } else if (id == R.id.action_engineer_report) {
            // Added to the back stack so back or the dashboard item returns to the dashboard; the
            // title follows the menu text.
            getFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, new EngineerReportFragment())
                    .addToBackStack(null)
                    .commit();
            setActionBarTitle(item.getTitle().toString());
            return true;
        } else if (id == R.id.action_report_engineer) {
            // The five report items all open EngineerReport, and only the type extra differs.
            openReport("EngineerReport");
            return true;
        } else if (id == R.id.action_report_vendor) {
            openReport("VendorReport");
            return true;
        } else if (id == R.id.action_report_incharge) {
            openReport("InchargeReport");
            return true;
        } else if (id == R.id.action_report_incharge_chart) {
            openReport("InchargeScoreReportChart");
            return true;
        } else if (id == R.id.action_report_engineer_chart) {
            openReport("EnginneerScoreReportChart");
            return true;
        } else if (id == R.id.action_audits) {
            // Back from the audit and inspection screens leads to a new MainActivity, so this one closes.
            startActivity(new Intent(MainActivity.this, ListofAudits.class));
            finish();
            return true;
        } else if (id == R.id.action_inspections) {
            startActivity(new Intent(MainActivity.this, InspectionList.class));
            finish();
            return true;
        } else if (id == R.id.action_inspection_projects) {
            Intent intent = new Intent(MainActivity.this, InspectionProjectsList.class);
            // The menu item's own text is passed as the projectname extra.
            intent.putExtra("projectname", item.getTitle().toString());
            startActivity(intent);
            finish();
            return true;
        } else if (id == R.id.action_comments) {
            startActivity(new Intent(MainActivity.this, ListComments.class));
            return true;
        } else if (id == R.id.action_tools) {
            startActivity(new Intent(MainActivity.this, Tools.class));
            return true;
        } else if (id == R.id.action_training) {
            startActivity(new Intent(MainActivity.this, Training.class));
            return true;
        } else if (id == R.id.action_lift) {
            startActivity(new Intent(MainActivity.this, Lift.class));
            return true;
        } else if (id == R.id.action_ez_distancia) {
            startActivity(new Intent(MainActivity.this, Ez_Distancia.class));
            return true;
        } else if (id == R.id.action_logout) {
            // The activity finishes after logoutUser so it does not stay below the next screen.
            session.logoutUser();
            finish();
            return true;
        }
        // Ids not handled above go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void openReport(String type) {
        Intent intent = new Intent(MainActivity.this, EngineerReport.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }
}
