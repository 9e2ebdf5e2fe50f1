/*
 * Loads the audit's areas of improvement once in onCreate through ListofAudits.getRows, keyed by
 * the audit ID in SessionManager, and shows them with a fresh AreaofimprovementAdapter per reply.
 * The action-taken and status-update screens come back by starting this activity again, so each
 * return triggers a new fetch.
 */
package com.zalvotor.hse.HseV2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvotor.hse.HseV2.adapter.AreaofimprovementAdapter;
import com.zalvotor.hse.R;
import com.zalvotor.hse.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Areas of improvement of the session's audit. A row's icons (AreaofimprovementAdapter) lead to
 * the action-taken and status-update screens; back returns to AuditDashboard.
 */
public class AreaofImprovement extends AppCompatActivity {

    RecyclerView aoirecyclerview;
    AreaofimprovementAdapter areaofimprovementAdapter;
    Toolbar toolbar;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2list_screen);
        aoirecyclerview = findViewById(R.id.v2list_recyclerview);
        sessionManager = new SessionManager(getApplicationContext());

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(sessionManager.getSubProjectTitle());
        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        aoirecyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // An empty adapter is attached first so the list has one while the request is in flight.
        aoirecyclerview.setAdapter(new AreaofimprovementAdapter(this, new ArrayList<HashMap<String, String>>()));
        getAOI();
    }

    private void getAOI() {
        // Each row map holds exactly these four keys; a reply object lacking one ends parsing
        // inside getRows.
        ListofAudits.getRows(this, "AreaofImprovement/getAOI?audit_id=" + sessionManager.getAuditID(),
                new String[]{"audit_summary_id", "remarks", "aoi_status", "created_by"}, new ListofAudits.RowsListener() {
                    @Override
                    public void onRows(List<HashMap<String, String>> rows) {
                        areaofimprovementAdapter = new AreaofimprovementAdapter(AreaofImprovement.this, rows);
                        aoirecyclerview.setAdapter(areaofimprovementAdapter);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back does not pop the stack: it starts AuditDashboard and finishes this screen.
        startActivity(new Intent(AreaofImprovement.this, AuditDashboard.class));
        finish();
    }
}
