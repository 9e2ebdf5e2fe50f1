/*
 * Fetches the audit's NCRs through ListofAudits.getRows using the audit ID from SessionManager and
 * shows them with a new NonCon2Adapter per reply. It reuses v2list_screen and turns on that
 * layout's add button as New NCR. The action-taken and status-update screens return here by
 * starting this activity again, so the list is fetched anew on each return.
 */
package com.zalvotor.hse.HseV2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvotor.hse.HseV2.adapter.NonCon2Adapter;
import com.zalvotor.hse.R;
import com.zalvotor.hse.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Non-conformity reports of the session's audit. A row's icons (NonCon2Adapter) lead to the
 * action-taken and status-update screens; New NCR opens the report form; back returns to
 * AuditDashboard.
 */
public class NonConfirmatoryReport2 extends AppCompatActivity {

    RecyclerView ncrrecyclerview;
    NonCon2Adapter nonCon2Adapter;
    Toolbar toolbar;
    SessionManager sessionManager;
    Button newncrbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2list_screen);
        ncrrecyclerview = findViewById(R.id.v2list_recyclerview);
        newncrbtn = findViewById(R.id.v2list_btnadd);
        // The same layout serves AreaofImprovement, which does not touch this button.
        newncrbtn.setVisibility(View.VISIBLE);
        newncrbtn.setText("New NCR");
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

        newncrbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing here means this list is not left on the back stack behind the report
                // form.
                startActivity(new Intent(NonConfirmatoryReport2.this, NonConfirmatoryReport.class));
                finish();
            }
        });

        ncrrecyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Empty adapter attached until the reply arrives.
        ncrrecyclerview.setAdapter(new NonCon2Adapter(this, new ArrayList<HashMap<String, String>>()));
        getNCR();
    }

    private void getNCR() {
        // Rows hold only these three keys; an object lacking one ends parsing in getRows.
        ListofAudits.getRows(this, "CreateNCR/getNCR?audit_id=" + sessionManager.getAuditID(),
                new String[]{"ncr_id", "what_is_nc", "status"}, new ListofAudits.RowsListener() {
                    @Override
                    public void onRows(List<HashMap<String, String>> rows) {
                        nonCon2Adapter = new NonCon2Adapter(NonConfirmatoryReport2.this, rows);
                        ncrrecyclerview.setAdapter(nonCon2Adapter);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back starts AuditDashboard and finishes instead of popping the stack.
        startActivity(new Intent(NonConfirmatoryReport2.this, AuditDashboard.class));
        finish();
    }
}
