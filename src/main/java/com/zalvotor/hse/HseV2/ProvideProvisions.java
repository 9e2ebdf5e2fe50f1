/*
 * Loads the audit's saved provisions into a text box and posts the edited text back. onCreate
 * wires the views and locks them when the session's project status is "10", then calls
 * getProvisions, whose callback writes the returned rows into the box. A save with non-blank text
 * calls provideProvisions, which sends the audit id, the text and the user id. Its callback then
 * records status "10" in SessionManager before leaving. The audit id and user both come from
 * SessionManager, so the session must hold them before this screen opens.
 */
package com.zalvotor.hse.HseV2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalvotor.hse.R;
import com.zalvotor.hse.SessionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The provisions of the session's audit. Saving them completes the audit (project status "10"),
 * after which the screen is read-only. Saving and back both return to AuditResultActivity.
 */
public class ProvideProvisions extends AppCompatActivity {

    Toolbar toolbar;
    EditText edprovisions;
    Button btnsave;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2provisions_screen);
        edprovisions = findViewById(R.id.prov_edprovisions);
        btnsave = findViewById(R.id.prov_btnsave);
        sessionManager = new SessionManager(getApplicationContext());

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Provisions");
        toolbar.setNavigationIcon(R.drawable.backarrow);
        // The toolbar arrow goes through onBackPressed, so it also lands on AuditResultActivity
        // instead of just closing.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // A completed audit ("10") is read-only.
        if (sessionManager.getProjectStatus().equals("10")) {
            // Both views are disabled, so neither editing nor saving is possible. The status is
            // checked only once here, in onCreate.
            edprovisions.setEnabled(false);
            btnsave.setEnabled(false);
        }
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only text is refused with a toast and focus back in the box,
                // and nothing is posted.
                if (edprovisions.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Enter the provisions", Toast.LENGTH_SHORT).show();
                    edprovisions.requestFocus();
                } else {
                    provideProvisions();
                }
            }
        });
        // Called after the listeners are set, so the fetched text fills the box whether or not it
        // is disabled.
        getProvisions();
    }

    private void getProvisions() {
        // Asks ListofAudits.getRows for the provisions column of this audit, and the listener
        // receives the rows it returns.
        ListofAudits.getRows(this, "Audit/getProvisions?audit_id=" + sessionManager.getAuditID(),
                new String[]{"provisions"}, new ListofAudits.RowsListener() {
                    @Override
                    public void onRows(List<HashMap<String, String>> rows) {
                        // Each row overwrites the box, so with several rows the last one's text
                        // stays; with no rows the box is left as it was.
                        for (HashMap<String, String> row : rows) {
                            edprovisions.setText(row.get("provisions"));
                        }
                    }
                });
    }

    private void provideProvisions() {
        Map<String, String> params = new HashMap<>();
        params.put("audit_id", sessionManager.getAuditID());
        params.put("provisions", edprovisions.getText().toString().trim());
        // created_by is the user_id from the stored login details.
        params.put("created_by", sessionManager.getUserDetails().get("user_id"));
        // The Runnable is handed to ListofAudits.post. When it runs, it marks the audit complete
        // locally and leaves, and the stored "10" makes a reopened screen read-only.
        ListofAudits.post(this, "Audit/provideProvisions", params, new Runnable() {
            @Override
            public void run() {
                sessionManager.setProjectStatus("10");
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Always starts a new AuditResultActivity and finishes, instead of popping back to
        // whatever screen lies below.
        startActivity(new Intent(ProvideProvisions.this, AuditResultActivity.class));
        finish();
    }
}
