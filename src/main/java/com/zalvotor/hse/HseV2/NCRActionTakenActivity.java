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
import com.zalvotor.hse.SessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the action taken on one NCR (extras ncr_id, status) as the session's user. Saving and
 * back both return to NonConfirmatoryReport2.
 */
public class NCRActionTakenActivity extends AppCompatActivity {

    Toolbar toolbar;
    EditText edaction;
    Button btnsave;
    String ncr_id, status;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2actiontaken_screen);
        edaction = findViewById(R.id.v2at_edaction);
        btnsave = findViewById(R.id.v2at_btnsave);
        ncr_id = getIntent().getStringExtra("ncr_id");
        status = getIntent().getStringExtra("status");
        Log.e("NCRActionTaken", ncr_id + " status " + status);
        sessionManager = new SessionManager(getApplicationContext());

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
        String url = ConfigURl.base + "demo/hsev2/resthsev2/v1/CreateNCR/ncrActionTaken";
        Log.e("ncrActionTaken", url);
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
                params.put("ncr_id", ncr_id);
                params.put("action_taken", action_taken);
                params.put("created_by", sessionManager.getUserDetails().get("user_id"));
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
        startActivity(new Intent(NCRActionTakenActivity.this, NonConfirmatoryReport2.class));
        finish();
    }
}
