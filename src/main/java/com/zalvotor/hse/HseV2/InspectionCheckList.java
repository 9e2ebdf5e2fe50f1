/*
 * Shows a checklist screen whose list is filled with four placeholder rows built in memory, named
 * subchecklist0 to subchecklist3 under the key "projects_names". onCreate titles the screen from
 * the "projectname" intent extra and binds an adapter over an empty list; list() then fills the
 * list and binds a new adapter. The back arrow and the back key both start InspectionList and
 * finish this screen.
 */
package com.zalvotor.hse.HseV2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvotor.hse.HseV2.adapter.InspectionChecklistAdapter;
import com.zalvotor.hse.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InspectionCheckList extends AppCompatActivity {
    Toolbar toolbar;
    public static String TAG = "InspectionCheckList";
    RecyclerView inspectionchecklist_recyclerview;
    /**
     * Shared by both adapter bindings; list() clears and refills it.
     */
    List<HashMap<String, String>> datalist = new ArrayList<>();
    HashMap<String, String> map;
    InspectionChecklistAdapter checklistAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2inspectionchecklist_screen);
        inspectionchecklist_recyclerview = findViewById(R.id.inspectionchecklist_recyclerview);
        try {
            /* get intent parameter */
            Intent getsite_intent = getIntent();
            String getsitename = getsite_intent.getStringExtra("projectname");
            // A missing or empty "projectname" makes substring throw inside setToolbar. The catch
            // prints it, and the back arrow is then left without a listener.
            setToolbar(getsitename);
            toolbar.setNavigationIcon(R.drawable.backarrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(InspectionCheckList.this, InspectionList.class);
                    startActivity(intent);
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        map = new HashMap<>();
        datalist.clear();
        Log.e(TAG, "" + datalist.size());
        // This adapter shows nothing; list() replaces it right after.
        checklistAdapter = new InspectionChecklistAdapter(this, datalist);
        inspectionchecklist_recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        inspectionchecklist_recyclerview.setAdapter(checklistAdapter);
        list();


    }

    private void list() {
        datalist.clear();
        // Builds exactly four rows, numbered 0 to 3.
        for (int i = 0; i < 4; i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("projects_names", "subchecklist" + i);
            datalist.add(map);
        }
        Log.e(TAG + " datalist ", "" + datalist.toString());
        checklistAdapter = new InspectionChecklistAdapter(InspectionCheckList.this, datalist);
        inspectionchecklist_recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        inspectionchecklist_recyclerview.setAdapter(checklistAdapter);
    }

    private void setToolbar(String getsitename) {
        toolbar = findViewById(R.id.toolbar);
        // Capitalizes only the first character; for example, "tower site" becomes "Tower site".
        setTitle(getsitename.substring(0, 1).toUpperCase() + getsitename.substring(1));
        setSupportActionBar(toolbar);

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(InspectionCheckList.this, InspectionList.class);
        startActivity(intent);
        finish();

    }
}
