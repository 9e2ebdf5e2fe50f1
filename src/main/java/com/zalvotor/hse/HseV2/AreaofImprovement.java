package com.zalvotor.hse.HseV2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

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
import com.zalvotor.hse.HseV2.adapter.AreaofimprovementAdapter;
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
 * Areas of improvement of the session's audit. A row's icons (AreaofimprovementAdapter) lead to
 * the action-taken and status-update screens; back returns to AuditDashboard.
 */
public class AreaofImprovement extends AppCompatActivity {

    RecyclerView aoirecyclerview;
    List<HashMap<String, String>> datalist = new ArrayList<>();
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
        aoirecyclerview.setAdapter(new AreaofimprovementAdapter(this, datalist));
        getAOI();
    }

    private void getAOI() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("Loading..");
        dialog.setTitle("Please wait");
        dialog.show();
        String url = ConfigURl.base + "demo/hsev2/resthsev2/v1/AreaofImprovement/getAOI?audit_id=" + sessionManager.getAuditID();
        Log.e("getAOI", url);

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
                                map.put("audit_summary_id", ob.getString("audit_summary_id"));
                                map.put("remarks", ob.getString("remarks"));
                                map.put("aoi_status", ob.getString("aoi_status"));
                                map.put("created_by", ob.getString("created_by"));
                                datalist.add(map);
                            }
                            areaofimprovementAdapter = new AreaofimprovementAdapter(AreaofImprovement.this, datalist);
                            aoirecyclerview.setAdapter(areaofimprovementAdapter);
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
        startActivity(new Intent(AreaofImprovement.this, AuditDashboard.class));
        finish();
    }
}
