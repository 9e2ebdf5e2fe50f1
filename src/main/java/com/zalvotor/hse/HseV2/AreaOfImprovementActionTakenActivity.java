package com.zalvotor.hse.HseV2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalvotor.hse.ConfigURl;
import com.zalvotor.hse.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the action taken on one area of improvement (extras audit_summary_id, created_by).
 * Saving and back both return to AreaofImprovement.
 */
public class AreaOfImprovementActionTakenActivity extends AppCompatActivity {

    Toolbar toolbar;
    EditText edaction;
    Button btnsave;
    String audit_summary_id, created_by;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2actiontaken_screen);
        edaction = findViewById(R.id.v2at_edaction);
        btnsave = findViewById(R.id.v2at_btnsave);
        audit_summary_id = getIntent().getStringExtra("audit_summary_id");
        created_by = getIntent().getStringExtra("created_by");

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Action taken");
        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edaction.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Enter action taken", Toast.LENGTH_SHORT).show();
                    edaction.requestFocus();
                } else {
                    actionTaken();
                }
            }
        });
    }

    private void actionTaken() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Submitting! Please wait...");
        dialog.show();
        final String action_taken = edaction.getText().toString().trim();
        String url = ConfigURl.base + "demo/hsev2/resthsev2/v1/AreaofImprovement/aoiActionTaken";
        Log.e("aoiActionTaken", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response", response);
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Submitted successfully", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                }, ListofAudits.errorListener(this, dialog)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("audit_summary_id", audit_summary_id);
                params.put("action_taken", action_taken);
                params.put("created_by", created_by);
                Log.e("params", "" + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("CLIENT_KEY", "YOUR_CLIENT_KEY");
                return headers;
            }
        };
        stringRequest.setShouldCache(false);
        Volley.newRequestQueue(this).add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(AreaOfImprovementActionTakenActivity.this, AreaofImprovement.class));
        finish();
    }
}
