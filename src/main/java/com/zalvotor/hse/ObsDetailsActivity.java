/*
 * Loads one observation, fills the detail views and, where allowed, posts closing remarks.
 * onCreate reads the user and both extras, then getObservationDetails posts to the list URL with
 * the id appended. Its reply sets the texts and keeps observation_status_id, which decides both
 * the viewed update and whether the close section shows. A close first posts the remarks through
 * sendRemarks and, only on success, calls updateStatus with status "3", which toasts and finishes.
 * The viewed update reuses updateStatus silently, and updateStatus shows no progress dialog,
 * unlike the other two requests.
 */
package com.zalvotor.hse;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one observation, given by the "ua_uc_observation_id" extra. "from" names the list it was
 * opened from: an unread one ("new", "unread") is marked viewed, and an open one can be closed with
 * remarks by a user holding the close permission.
 */
public class ObsDetailsActivity extends AppCompatActivity {
    Toolbar toolbar;
    TextView code_TV, date_TV, risk_TV, workers_TV, deduction_TV, time_TV, engineer_TV, supervisor_TV, vendor_TV, repeat_TV, remarks_TV;
    LinearLayout close_layout;
    EditText remarks_ET;
    Button btn_close;
    ProgressDialog progressDialog;
    SessionManager session;
    HashMap<String, String> user;
    /**
     * obs_status_id is set only when the details reply parses; until then it is null.
     */
    String user_id, auth, close_o, obs_id, from, obs_status_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obs_details);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow only finishes, returning to the screen that opened this one.
                finish();
            }
        });

        code_TV = findViewById(R.id.obs_code_TV);
        date_TV = findViewById(R.id.obs_date_TV);
        risk_TV = findViewById(R.id.obs_risk_TV);
        workers_TV = findViewById(R.id.obs_workers_TV);
        deduction_TV = findViewById(R.id.obs_deduction_TV);
        time_TV = findViewById(R.id.obs_time_TV);
        engineer_TV = findViewById(R.id.obs_engineer_TV);
        supervisor_TV = findViewById(R.id.obs_supervisor_TV);
        vendor_TV = findViewById(R.id.obs_vendor_TV);
        repeat_TV = findViewById(R.id.obs_repeat_TV);
        remarks_TV = findViewById(R.id.obs_remarks_TV);
        close_layout = findViewById(R.id.close_layout);
        remarks_ET = findViewById(R.id.remarks_ET);
        btn_close = findViewById(R.id.btn_close);

        progressDialog = new ProgressDialog(this);
        session = new SessionManager(getApplicationContext());
        user = session.getUserDetails();
        user_id = user.get("user_id");
        // The value read as "auth" is sent as role_id with the details request.
        auth = user.get("auth");
        // close_o is compared with AuthLevel.CLOSE_OBSERVETION once the details arrive.
        close_o = user.get("close_o");

        // Either extra may be null; a null id is appended to the URL as the text "null".
        obs_id = getIntent().getStringExtra("ua_uc_observation_id");
        from = getIntent().getStringExtra("from");
        Log.d("obs_id", obs_id + ", from: " + from);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank remarks are refused before any request; the trimmed text is what gets
                // sent.
                if (remarks_ET.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter remarks.", Toast.LENGTH_SHORT).show();
                } else {
                    sendRemarks(remarks_ET.getText().toString().trim());
                }
            }
        });

        getObservationDetails();
    }

    private void getObservationDetails() {
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        // POST with the id as a path segment; the body carries user_id and role_id from getParams.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConfigURl.observiation_list_url + "/" + obs_id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("Obs success", response);
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // The details are the first element of the data array inside the first
                            // reply object. A missing level throws and leaves the views empty.
                            JSONObject json_data = jsonArray.getJSONObject(0).getJSONArray("data").getJSONObject(0);

                            getSupportActionBar().setTitle(json_data.getString("abservation_code"));
                            code_TV.setText(json_data.getString("abservation_code"));
                            // StatusWiseFragment.getDAte formats created_on for display.
                            date_TV.setText("Created on: " + StatusWiseFragment.getDAte(json_data.getString("created_on")));
                            // Risk codes 1 to 3 become LOW, MEDIUM and HIGH, and any other value
                            // is shown as received; for example, "4" shows as "Risk: 4".
                            String risk = json_data.getString("risk_factor");
                            if (risk.equals("1")) {
                                risk = "LOW";
                            } else if (risk.equals("2")) {
                                risk = "MEDIUM";
                            } else if (risk.equals("3")) {
                                risk = "HIGH";
                            }
                            risk_TV.setText("Risk: " + risk);
                            workers_TV.setText(json_data.getString("workers_exposed") + " Workers");
                            deduction_TV.setText("Deduction: " + json_data.getString("total_deduction"));
                            // Shows at most the first five characters of time_limit; for example,
                            // "12:30:00" gives "12:30". Math.min keeps substring in range, so a
                            // shorter string is shown whole.
                            time_TV.setText("Time limit: " + json_data.getString("time_limit").substring(0, Math.min(5, json_data.getString("time_limit").length())));
                            engineer_TV.setText("Engineer: " + json_data.getString("siteEngineer"));
                            supervisor_TV.setText("Raised by: " + json_data.getString("Supervisor"));
                            vendor_TV.setText("Vendor: " + json_data.getString("vendor_code"));
                            // is_repeat "0" reads No; any other value shows the repeated field
                            // instead.
                            if (json_data.getString("is_repeat").equals("0")) {
                                repeat_TV.setText("Repeat: No");
                            } else {
                                repeat_TV.setText("Repeat: " + json_data.getString("repeated"));
                            }
                            String remarks = "Remarks: " + json_data.getString("observation_remarks");
                            // Closing remarks are appended only when the field is present, not
                            // JSON null and not empty. getString alone would turn a null into the
                            // text "null".
                            if (!json_data.isNull("closing_remarks") && !json_data.getString("closing_remarks").isEmpty()) {
                                remarks = remarks + "\nClosing remarks: " + json_data.getString("closing_remarks");
                            }
                            remarks_TV.setText(remarks);

                            obs_status_id = json_data.getString("observation_status_id");

                            // Opening an unread observation marks it as viewed, its status unchanged.
                            if ("new".equals(from) || "unread".equals(from)) {
                                // Passing the current status back with close false changes only
                                // the viewed flag, and its reply is ignored.
                                updateStatus(obs_status_id, false);
                            }
                            // The close section shows only when all three hold: not opened from
                            // the complete list, status "1", and close_o equal to the close
                            // permission. A null from still passes the first test.
                            if (!"complete".equals(from) && obs_status_id.equals("1") && AuthLevel.CLOSE_OBSERVETION.equals(close_o)) {
                                close_layout.setVisibility(View.VISIBLE);
                            } else {
                                close_layout.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            // A parse failure partway through leaves the views set so far filled
                            // and the rest unchanged, with no message to the user.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                LoginActivity.showError(ObsDetailsActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("role_id", auth);
                return params;
            }
        };

        RequestQueue requestQueue = VolleyQueue.get(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Closing takes two requests: only a "success" code from this one goes on to set status "3"
     * through updateStatus. The dialog is dismissed before that second request, so the second step
     * shows no progress.
     */
    private void sendRemarks(final String remarks) {
        progressDialog.setMessage("Closing...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConfigURl.observation_remarks_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("Remarks success", response);
                        try {
                            JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                            if (jsonObject.getString("code").equals("success")) {
                                // Status "3" with close true makes updateStatus toast and finish
                                // when its reply succeeds.
                                updateStatus("3", true);
                            } else {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                LoginActivity.showError(ObsDetailsActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ua_uc_observation_id", obs_id);
                params.put("remarks", remarks);
                params.put("user_id", user_id);
                return params;
            }
        };

        RequestQueue requestQueue = VolleyQueue.get(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the status with is_viewed "1". When close is true, a success toasts and finishes.
     */
    private void updateStatus(final String status_id, final boolean close) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConfigURl.observation_status_update_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Status success", response);
                        try {
                            JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                            // For the viewed update the reply is parsed but not checked; returning
                            // here keeps this screen open and silent.
                            if (!close) {
                                return;
                            }
                            if (jsonObject.getString("code").equals("success")) {
                                Toast.makeText(getApplicationContext(), "Observation closed successfully!", Toast.LENGTH_SHORT).show();
                                // The screen closes only after both the remarks and the status
                                // update succeed.
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure is logged, but only the close step tells the user; a failed viewed
                // update is silent.
                Log.e("Status error", error.toString());
                if (close) {
                    LoginActivity.showError(ObsDetailsActivity.this, error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ua_uc_observation_id", obs_id);
                params.put("observation_status_id", status_id);
                // is_viewed is always "1", so a close also marks the observation viewed.
                params.put("is_viewed", "1");
                params.put("user_id", user_id);
                return params;
            }
        };

        RequestQueue requestQueue = VolleyQueue.get(getApplicationContext());
        requestQueue.add(stringRequest);
    }
}
