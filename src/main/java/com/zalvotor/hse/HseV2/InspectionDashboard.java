/*
 * Landing screen for the selected inspection. It reads the site name, inspection category and
 * inspection date from SessionManager and shows them in the title and three header lines. Two
 * tiles lead on: one opens UnSatisfactoryReport and the other opens InspectionWebview. Every
 * navigation starts the target and finishes this screen, and the back arrow and back key both
 * return to InspectionList.
 */
package com.zalvotor.hse.HseV2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalvotor.hse.R;
import com.zalvotor.hse.SessionManager;

public class InspectionDashboard extends AppCompatActivity {
    LinearLayout insp_applay, insp_unsatlay;
    private static final String TAG = "InspectionDashboard";
    /**
     * Static, so every instance shares it; each onCreate assigns it before it is read.
     */
    static SessionManager sessionManager;
    Toolbar toolbar;
    Context context;
    TextView txtdateofinsp, txtnameofinsp, txtnameofproj;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2content_inspectiondashboard);
        // This field holds this activity instance.
        context = this;
        insp_unsatlay = findViewById(R.id.insp_unsatlay);
        insp_applay = findViewById(R.id.insp_applay);
        sessionManager = new SessionManager(getApplicationContext());

        txtdateofinsp = findViewById(R.id.txtdateofinsp);
        txtnameofinsp = findViewById(R.id.txtnameofinsp);
        txtnameofproj = findViewById(R.id.txtnameofproj);

        // The title joins site name and category; for example, "north yard" and "fire" give "North
        // yard - fire" after setToolbar capitalizes the first character.
        setToolbar(sessionManager.getKeySiteName() + " - " + sessionManager.getKeyInspectioncate());
        // The header lines show the stored values in upper case, so the date string is shown as
        // stored apart from letter case.
        txtnameofproj.setText("Name of the project: " + sessionManager.getKeySiteName().toUpperCase());
        txtnameofinsp.setText("Name of inspection: " + sessionManager.getKeyInspectioncate().toUpperCase());
        txtdateofinsp.setText("Date of inspection: " + sessionManager.getKeyInspectiondate().toUpperCase());


        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InspectionDashboard.this, InspectionList.class);
                startActivity(intent);
                finish();
            }
        });
        insp_unsatlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InspectionDashboard.this, UnSatisfactoryReport.class);
                startActivity(intent);
                finish();
            }
        });
        insp_applay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InspectionDashboard.this, InspectionWebview.class);
                startActivity(intent);
                finish();
            }
        });

    }

    private void setToolbar(String control_name) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Set after setSupportActionBar, so the activity title is what the action bar shows.
        setTitle(control_name.substring(0, 1).toUpperCase() + control_name.substring(1));
    }

    @Override
    public void onBackPressed() {

        // Starts a new InspectionList rather than returning to whatever screen opened this one.
        Intent i = new Intent(InspectionDashboard.this, InspectionList.class);
        startActivity(i);
        finish();
    }
}
