/*
 * Lists the inspection's unsatisfactory checklist items and lets the user follow up an open one.
 * onCreate sets a tap listener and calls getUnsatisfactory. That method asks ListofAudits.getRows
 * for three columns of the inspection stored in SessionManager, adds a readable status_text to
 * each row and binds the rows to a two-line SimpleAdapter. datalist backs that adapter, so a tap
 * position indexes straight into it. A tap on an open item stores its inspection_application_id in
 * the session before moving on.
 */
package com.zalvotor.hse.HseV2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalvotor.hse.R;
import com.zalvotor.hse.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The checklist items of the session's inspection that were found unsatisfactory, each marked
 * Open or Action taken. Tapping an open item opens InspectionActionTaken for it; back returns to
 * InspectionDashboard.
 */
public class UnSatisfactoryReport extends AppCompatActivity {

    ListView unsatlistview;
    /**
     * Shared by the adapter and the tap listener; positions match because the adapter is built
     * over this same list.
     */
    List<HashMap<String, String>> datalist = new ArrayList<>();
    Toolbar toolbar;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2unsatisfactory_screen);
        unsatlistview = findViewById(R.id.unsat_listview);
        sessionManager = new SessionManager(getApplicationContext());

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Unsatisfactory report");
        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        unsatlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only an open item ("1") takes an action.
                if (datalist.get(position).get("status").equals("1")) {
                    // The item's id travels through the session rather than as an Intent extra, so
                    // it is stored before the next screen starts.
                    sessionManager.setKeyInspectionapplicationid(datalist.get(position).get("inspection_application_id"));
                    startActivity(new Intent(UnSatisfactoryReport.this, InspectionActionTaken.class));
                    finish();
                }
            }
        });
        getUnsatisfactory();
    }

    private void getUnsatisfactory() {
        ListofAudits.getRows(this, "Unstatisfactory/getUnsatisfactory?inspection_id=" + sessionManager.getKeyInspectionid(),
                new String[]{"inspection_application_id", "checklist_item", "status"}, new ListofAudits.RowsListener() {
                    @Override
                    public void onRows(List<HashMap<String, String>> rows) {
                        // Cleared first so a repeated load replaces the list instead of adding to
                        // it.
                        datalist.clear();
                        for (HashMap<String, String> map : rows) {
                            // Status "1" shows as Open, and any other value shows as Action taken;
                            // for example, "2" becomes Action taken.
                            map.put("status_text", map.get("status").equals("1") ? "Open" : "Action taken");
                            datalist.add(map);
                        }
                        // A new adapter is set on each load: text1 shows the checklist item and
                        // text2 shows the status_text added above.
                        unsatlistview.setAdapter(new SimpleAdapter(UnSatisfactoryReport.this, datalist,
                                android.R.layout.simple_list_item_2,
                                new String[]{"checklist_item", "status_text"},
                                new int[]{android.R.id.text1, android.R.id.text2}));
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Always starts a new InspectionDashboard and finishes, instead of returning to the screen
        // below.
        startActivity(new Intent(UnSatisfactoryReport.this, InspectionDashboard.class));
        finish();
    }
}
