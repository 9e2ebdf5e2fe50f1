package com.zalvotor.hse.HseV2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The checklist items of the session's inspection that were found unsatisfactory, each marked
 * Open or Action taken. Tapping an open item opens InspectionActionTaken for it; back returns to
 * InspectionDashboard.
 */
public class UnSatisfactoryReport extends AppCompatActivity {

    ListView unsatlistview;
    List<HashMap<String, String>> datalist = new ArrayList<>();
    Toolbar toolbar;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2unsatisfactory_screen);
        unsatlistview = findViewById(R.id.unsat_listview);
        sessionManager = new SessionManager(getApplicationContext());

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Unsatisfactory report");
        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        unsatlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only an open item ("1") takes an action.
                if (datalist.get(position).get("status").equals("1")) {
                    sessionManager.setKeyInspectionapplicationid(datalist.get(position).get("inspection_application_id"));
                    startActivity(new Intent(UnSatisfactoryReport.this, InspectionActionTaken.class));
                    finish();
                }
            }
        });
        getUnsatisfactory();
    }

    private void getUnsatisfactory() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("Loading..");
        dialog.setTitle("Please wait");
        dialog.show();
        String url = ConfigURl.base + "demo/hsev2/resthsev2/v1/Unstatisfactory/getUnsatisfactory?inspection_id=" + sessionManager.getKeyInspectionid();
        Log.e("getUnsatisfactory", url);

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
                                map.put("inspection_application_id", ob.getString("inspection_application_id"));
                                map.put("checklist_item", ob.getString("checklist_item"));
                                map.put("status", ob.getString("status"));
                                map.put("status_text", ob.getString("status").equals("1") ? "Open" : "Action taken");
                                datalist.add(map);
                            }
                            unsatlistview.setAdapter(new SimpleAdapter(UnSatisfactoryReport.this, datalist,
                                    android.R.layout.simple_list_item_2,
                                    new String[]{"checklist_item", "status_text"},
                                    new int[]{android.R.id.text1, android.R.id.text2}));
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
        startActivity(new Intent(UnSatisfactoryReport.this, InspectionDashboard.class));
        finish();
    }
}
