package com.zalvotor.hse.HseV2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalvotor.hse.ConfigURl;
import com.zalvotor.hse.HseV2.adapter.NonCon2Adapter;
import com.zalvotor.hse.R;
import com.zalvotor.hse.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Non-conformity reports of the session's audit. A row's icons (NonCon2Adapter) lead to the
 * action-taken and status-update screens; New NCR opens the report form; back returns to
 * AuditDashboard.
 */
public class NonConfirmatoryReport2 extends AppCompatActivity {

    RecyclerView ncrrecyclerview;
    List<HashMap<String, String>> datalist = new ArrayList<>();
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
                startActivity(new Intent(NonConfirmatoryReport2.this, NonConfirmatoryReport.class));
                finish();
            }
        });

        ncrrecyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        ncrrecyclerview.setAdapter(new NonCon2Adapter(this, datalist));
        getNCR();
    }

    private void getNCR() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("Loading..");
        dialog.setTitle("Please wait");
        dialog.show();
        String url = ConfigURl.base + "demo/hsev2/resthsev2/v1/CreateNCR/getNCR?audit_id=" + sessionManager.getAuditID();
        Log.e("getNCR", url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response", response);
                        dialog.dismiss();
                        try {
                            JSONArray array = new JSONArray(response);
                            datalist.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject ob = array.optJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("ncr_id", ob.getString("ncr_id"));
                                map.put("what_is_nc", ob.getString("what_is_nc"));
                                map.put("status", ob.getString("status"));
                                datalist.add(map);
                            }
                            nonCon2Adapter = new NonCon2Adapter(NonConfirmatoryReport2.this, datalist);
                            ncrrecyclerview.setAdapter(nonCon2Adapter);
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

    @Override
    public void onBackPressed() {
        startActivity(new Intent(NonConfirmatoryReport2.this, AuditDashboard.class));
        finish();
    }
}
