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

import org.json.JSONArray;
import org.json.JSONException;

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
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // A completed audit ("10") is read-only.
        if (sessionManager.getProjectStatus().equals("10")) {
            edprovisions.setEnabled(false);
            btnsave.setEnabled(false);
        }
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edprovisions.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Enter the provisions", Toast.LENGTH_SHORT).show();
                    edprovisions.requestFocus();
                } else {
                    provideProvisions();
                }
            }
        });
        getProvisions();
    }

    private void getProvisions() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("Loading..");
        dialog.setTitle("Please wait");
        dialog.show();
        String url = ConfigURl.base + "demo/hsev2/resthsev2/v1/Audit/getProvisions?audit_id=" + sessionManager.getAuditID();
        Log.e("getProvisions", url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response", response);
                        dialog.dismiss();
                        try {
                            JSONArray array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i++) {
                                edprovisions.setText(array.getJSONObject(i).getString("provisions"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, ListofAudits.errorListener(this, dialog)) {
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

    private void provideProvisions() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Submitting! Please wait...");
        dialog.show();
        final String provisions = edprovisions.getText().toString().trim();
        String url = ConfigURl.base + "demo/hsev2/resthsev2/v1/Audit/provideProvisions";
        Log.e("provideProvisions", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response", response);
                        dialog.dismiss();
                        sessionManager.setProjectStatus("10");
                        Toast.makeText(getApplicationContext(), "Submitted successfully", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                }, ListofAudits.errorListener(this, dialog)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("audit_id", sessionManager.getAuditID());
                params.put("provisions", provisions);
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
        startActivity(new Intent(ProvideProvisions.this, AuditResultActivity.class));
        finish();
    }
}
