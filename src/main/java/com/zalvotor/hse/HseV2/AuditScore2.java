/*
 * Shows one audit sub-element for scoring and posts back the awarded score, a hazard
 * classification, remarks and an area-of-improvement flag. onCreate starts two separate GET
 * requests, one for the hazard classification labels and one for the sub-element's saved values.
 * Both answers write into the same spinner and share hazard_position, so either may arrive first.
 * The loaded maximum goes into max, which both the text watcher and the save button compare the
 * award against. The spinner listener turns the chosen label into the static code that saveScores
 * sends, and a successful save or a back action starts AuditScore again with the project name.
 */
package com.zalvotor.hse.HseV2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalvotor.hse.VolleyQueue;
import com.zalvotor.hse.ConfigURl;
import com.zalvotor.hse.R;
import com.zalvotor.hse.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one sub-element, named by intent extras, and holds the form state between
 * the two loads and the save.
 */
public class AuditScore2 extends AppCompatActivity {
    private static final String TAG = "AuditScore2";
    CheckBox is_aoi;
    LinearLayout aoi_lay;
    TextView txtdesp, as2_txtmax;
    EditText as2_edawd;
    Button audit_btnsave;
    EditText audit_edaoi, audit_edhaz;
    /**
     * Static, so all instances share it; each onCreate replaces it with a new manager on the
     * application context, and every request here reads the audit ID from it.
     */
    static SessionManager sessionManager;
    ProgressDialog progressDialog;
    /**
     * cate, pname, audit_sub_elements_id and audit_summary_id come from intent extras; maxmarks,
     * gotmarks and is_aoistr come from the sub-element load, where maxmarks and gotmarks become
     * "0" when the server sent null.
     */
    String audit_sub_elements_id, cate, pname, audit_summary_id, maxmarks, gotmarks, is_aoistr;
    /**
     * max holds the loaded maximum score and awd the last parsed award; the watcher and the save
     * button compare the two.
     */
    Double max = 0.0, awd;
    Toolbar toolbar;
    /**
     * Spinner labels and their server ids, filled by getClassificationOfHazard; the placeholder at
     * index 0 is paired with id "0".
     */
    private ArrayList<String> classification_hazard = new ArrayList<>();
    private ArrayList<String> classification_hazard_id = new ArrayList<>();
    private Spinner spinner_classification_hazard;
    /**
     * Spinner position derived from the loaded hazard text; it is 0, the placeholder, until the
     * sub-element load answers.
     */
    private int hazard_position;
    /**
     * Static code "1" to "4" set from the selected label and sent as Classification_of_hazard; it
     * is shared across instances and keeps whatever an earlier selection set, or null if none
     * matched yet.
     */
    static String sp_classification_hazard_value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2auditscore2);

        is_aoi = findViewById(R.id.is_aoi);
        aoi_lay = findViewById(R.id.aoi_lay);
        txtdesp = findViewById(R.id.txtdesp);
        as2_txtmax = findViewById(R.id.as2_txtmax);
        as2_edawd = findViewById(R.id.as2_edawd);
        audit_btnsave = findViewById(R.id.audit_btnsave);
        audit_edaoi = findViewById(R.id.audit_edaoi);
        spinner_classification_hazard = findViewById(R.id.spinner_classification_type);
        sessionManager = new SessionManager(getApplicationContext());
        Log.e("getAuditID", "" + sessionManager.getAuditID());
        // This dialog is never shown in this class; it is dismissed when the save answers and is
        // passed to the save's error listener.
        progressDialog = new ProgressDialog(getApplicationContext());

        classification_hazard = new ArrayList<>();
        classification_hazard_id = new ArrayList<>();

        // Queued before the extras are read; Volley delivers its answer on the main thread only
        // after onCreate returns, so the placeholder adapter set up below is already in place.
        getClassificationOfHazard();

        try {
            Intent intent = getIntent();
            cate = intent.getStringExtra("cate");
            pname = intent.getStringExtra("pname");
            audit_sub_elements_id = intent.getStringExtra("audit_sub_elements_id");
            audit_summary_id = intent.getStringExtra("audit_summary_id");
            Log.e("audit_summary_id", "" + audit_summary_id);
            // Queued inside the try, before setToolbar, so the load still runs if the toolbar
            // setup throws.
            load_audit_sub_elements(audit_sub_elements_id);

            // A null or empty cate makes setToolbar throw, and the catch then skips the navigation
            // icon and its listener.
            setToolbar(cate);

            toolbar.setNavigationIcon(R.drawable.backarrow);

            // Same return as onBackPressed: AuditScore is started with projectname and this
            // activity finishes.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AuditScore2.this, AuditScore.class);
                    intent.putExtra("projectname", pname);
                    startActivity(intent);
                    finish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The spinner shows only the placeholder until the hazard list arrives, and the save
        // button refuses to save while the placeholder is selected.
        classification_hazard.add("--Select--");
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, classification_hazard);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner_classification_hazard.setAdapter(spinnerArrayAdapter);

        spinner_classification_hazard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Labels map to codes by substring, checked in this order, so a label containing
                // both "Serious" and "High" gives "1". Example: "Low risk activities" gives "4".
                // The placeholder and any other label match nothing and leave the earlier code
                // unchanged.
                String name = parent.getItemAtPosition(position).toString();
                if (name.contains("Serious")) {
                    sp_classification_hazard_value = "1";
                    Log.e("High risk activities", sp_classification_hazard_value);
                } else if (name.contains("High")) {
                    sp_classification_hazard_value = "2";
                    Log.e("Medium risk activities", sp_classification_hazard_value);
                } else if (name.contains("Medium")) {
                    sp_classification_hazard_value = "3";
                    Log.e("Medium risk activities", sp_classification_hazard_value);
                } else if (name.contains("Low")) {
                    sp_classification_hazard_value = "4";
                    Log.e("Low risk activities", sp_classification_hazard_value);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        as2_edawd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("s", "" + s);
                // A lone dot is cleared; the setText call re-enters this watcher with empty text,
                // which no branch acts on, so it does not loop.
                if (as2_edawd.getText().toString().equals(".")) {
                    Toast.makeText(getApplicationContext(), "Not allowed", Toast.LENGTH_LONG).show();
                    as2_edawd.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The empty check lets a cleared field, such as after the dot rule or a zero award
                // at load, skip parsing.
                if (!as2_edawd.getText().toString().isEmpty()) {
                    awd = Double.parseDouble(as2_edawd.getText().toString().trim());
                    // The award may equal the maximum; only a larger value warns. Example: max 10
                    // and "10.5" warns, "10" does not. Until the load answers, or if it fails or
                    // maximum_score came back null, max is 0, so any positive award warns.
                    if (awd > max) {
                        Toast.makeText(getApplicationContext(), "Score awarded should be less than Max score", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        audit_btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure: award present, award not the
                // text "0", award not above max, a hazard chosen, remarks present. Only the exact
                // text "0" is refused; "0.0" passes on to the max check.
                if (as2_edawd.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Enter score awarded", Toast.LENGTH_SHORT).show();
                    as2_edawd.requestFocus();
                } else if (as2_edawd.getText().toString().trim().equals("0")) {
                    Toast.makeText(getApplicationContext(), "Score awarded should be more than 0", Toast.LENGTH_SHORT).show();
                    as2_edawd.requestFocus();
                } else if (as2_edawd.getText().toString().trim().equals("0")) {
                    Toast.makeText(getApplicationContext(), "Score awarded should be more than 0", Toast.LENGTH_SHORT).show();
                    as2_edawd.requestFocus();
                } else {
                    awd = Double.parseDouble(as2_edawd.getText().toString().trim());
                    // The same comparison as the watcher, but here it blocks the save; the field
                    // keeps its text and focus does not move.
                    if (awd > max) {
                        Toast.makeText(getApplicationContext(), "Score awarded should be less than max score", Toast.LENGTH_SHORT).show();
                    } else if (spinner_classification_hazard.getSelectedItem().toString().trim().equals("--Select--")) {
                        Toast.makeText(getApplicationContext(), "Please select classification of hazards", Toast.LENGTH_SHORT).show();
                    } else if (audit_edaoi.getText().toString().trim().isEmpty()) {
                        Toast.makeText(getApplicationContext(), "Enter remarks", Toast.LENGTH_SHORT).show();
                        audit_edaoi.requestFocus();
                    } else {
                        saveScores();
                    }
                }
            }
        });

    }

    /**
     * Fetches the saved values for one sub-element of the session's audit, passing both ids in the
     * query string, and writes the answer into the form.
     */
    public void load_audit_sub_elements(String audit_sub_elements_id) {
        sessionManager.getAuditID();
        String url = ConfigURl.base + "demo/hsev2/resthsev2/v1/Sub_element/getSubelementIDbase?audit_id=" + sessionManager.getAuditID() + "&audit_sub_elements_id=" + audit_sub_elements_id;
        Log.e("AuditScore2 jdoe", "" + url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("AuditScore2 jdoe", "" + response);
                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            // Each array element overwrites the same fields, so when several
                            // elements come back the form shows the last one.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject api_response = jsonArray.getJSONObject(i);

                                // getString returns "null" for a JSON null, which this check turns
                                // into "0". A missing key throws JSONException; the catch then
                                // ends the loop, and fields set before that stay set.
                                if (!api_response.getString("maximum_score").contains("null")) {
                                    maxmarks = api_response.getString("maximum_score");
                                } else {
                                    maxmarks = String.valueOf(0);
                                }
                                if (!api_response.getString("score_award").contains("null")) {
                                    gotmarks = api_response.getString("score_award");
                                } else {
                                    gotmarks = String.valueOf(0);
                                }

                                // max is set before the award field is filled below, so the
                                // watcher fired by that setText compares against this maximum.
                                // Example: maximum_score "20" and score_award "15" give max 20 and
                                // no warning.
                                max = Double.parseDouble(maxmarks);
                                txtdesp.setText(api_response.getString("audit_sub_element"));

                                if (!api_response.getString("Classification_of_hazard").contains("null")) {
                                    String hazard = api_response.getString("Classification_of_hazard");
                                    // Matching is case-sensitive and looks for lowercase words,
                                    // while the spinner entries are matched by capitalised words
                                    // in onItemSelected. Positions assume index 0 is the
                                    // "--Select--" placeholder, then high, medium, low. Any other
                                    // text, including one with no match, selects the placeholder.
                                    // The position is selected now if the hazard list is already
                                    // there, else once it arrives.
                                    if (hazard.contains("low")) {
                                        hazard_position = 3;
                                    } else if (hazard.contains("high")) {
                                        hazard_position = 1;
                                    } else if (hazard.contains("medium")) {
                                        hazard_position = 2;
                                    } else {
                                        hazard_position = 0;
                                    }
                                    if (hazard_position < classification_hazard.size()) {
                                        spinner_classification_hazard.setSelection(hazard_position);
                                    }
                                }

                                // A null remark clears the field, so the save check asks for
                                // remarks again.
                                if (!api_response.getString("remarks").contains("null")) {
                                    audit_edaoi.setText(api_response.getString("remarks"));
                                } else {
                                    audit_edaoi.setText("");
                                }

                                is_aoistr = api_response.getString("is_aoi");
                                // Only "0" and "1" change the checkbox; any other value leaves it
                                // as it was.
                                if (is_aoistr.equals("0")) {
                                    is_aoi.setChecked(false);
                                } else if (is_aoistr.equals("1")) {
                                    is_aoi.setChecked(true);
                                }


                                // A zero award leaves the field empty so the user enters one; the
                                // save button would refuse "0" in any case.
                                if (gotmarks.equals("0")) {
                                    as2_edawd.setText("");
                                } else {
                                    as2_edawd.setText(gotmarks);
                                }
                                // This displayed text, not max, is what saveScores later sends as
                                // maximum_score.
                                as2_txtmax.setText(maxmarks);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Starts empty, so a 404 from the server, or an error type not listed below, ends
                // with only the log line and no toast.
                String errormsg = "";
                if (error instanceof NetworkError) {
                    errormsg = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ServerError) {
                    NetworkResponse response = error.networkResponse;
                    errormsg = "The server could not be found. Please try again after some time!!";
                    if (response != null) {
                        Log.d("AuditScore2 setpro err", String.valueOf(response.statusCode));
                        // A 404 is logged and its message is cleared, so the user sees nothing.
                        if (response.statusCode == 404) {
                            Log.d("AuditScore2 setpro404", " " + response.data);
                            errormsg = "";
                        }
                    }
                } else if (error instanceof AuthFailureError) {
                    errormsg = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    errormsg = "Parsing error! Please try again after some time!!";
                } else if (error instanceof NoConnectionError) {
                    errormsg = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof TimeoutError) {
                    errormsg = "Connection TimeOut! Please check your internet connection.";
                }
                Log.e("AuditScore2errresp", "onErrorResponse: " + error.toString());
                if (!errormsg.isEmpty()) {
                    Toast.makeText(getApplicationContext(), errormsg, Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request in this class sends the same CLIENT_KEY header.
                Map<String, String> headers = new HashMap<>();
                headers.put("CLIENT_KEY", "YOUR_CLIENT_KEY");

                return headers;
            }
        };

        RequestQueue requestQueue = VolleyQueue.get(getApplicationContext());
        // Caching is off, so each load asks the server rather than reusing a stored answer.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Sends the form as POST parameters. The values are copied into finals here, at click time,
     * because getParams runs later when Volley builds the request body; only the hazard code is
     * read at that later point, from the static field.
     */
    public void saveScores() {
        final String p_audit_id = sessionManager.getAuditID();
        final String p_audit_sub_elements_id = audit_sub_elements_id;
        final String p_maximum_score = as2_txtmax.getText().toString().trim();
        final String p_score_award = as2_edawd.getText().toString().trim();
        final String p_audit_summary_id;
        // An audit_summary_id containing "null" is sent as empty text; any other value is sent as
        // it came in the extra.
        if (audit_summary_id.contains("null")) {
            p_audit_summary_id = "";
        } else {
            p_audit_summary_id = audit_summary_id;
        }
        final String p_remarks = audit_edaoi.getText().toString().trim();
        final String p_is_aoi;
        // The checkbox, set from is_aoi at load and changed by the user, is sent back as "1" or
        // "0".
        if (is_aoi.isChecked()) {
            p_is_aoi = "1";
        } else {
            p_is_aoi = "0";
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConfigURl.base + "demo/hsev2/resthsev2/v1/Sub_element/AuditScore/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("AuditScore2", "jdoe " + response);
                        // On success the dashboard status is refreshed, then the user returns to
                        // AuditScore with the project name, and this screen is finished. On error
                        // the dialog is dismissed, the error is shown and the form stays as filled.
                        AuditDashboard.checkStatus();
                        Toast.makeText(getApplicationContext(), "Submitted successfully", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(AuditScore2.this, AuditScore.class);
                        i.putExtra("projectname", pname);
                        startActivity(i);
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The handling itself lives in the listener that ListofAudits.errorListener builds
                // from this activity and the progressDialog field.
                ListofAudits.errorListener(AuditScore2.this, progressDialog).onErrorResponse(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Keys are the server's field names; maximum_score is the displayed text from the
                // load, not max.
                Map<String, String> params = new HashMap<>();
                params.put("audit_id", p_audit_id);
                params.put("audit_sub_elements_id", p_audit_sub_elements_id);
                params.put("maximum_score", p_maximum_score);
                params.put("score_award", p_score_award);
                params.put("audit_summary_id", p_audit_summary_id);
                params.put("remarks", p_remarks);
                params.put("is_aoi", p_is_aoi);
                // The code set by the last matching spinner selection, "1" to "4".
                params.put("Classification_of_hazard", sp_classification_hazard_value);
                Log.e("params121", "" + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("CLIENT_KEY", "YOUR_CLIENT_KEY");
                return headers;
            }
        };
        RequestQueue queue = VolleyQueue.get(getApplicationContext());
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    /**
     * Loads the hazard labels into the spinner behind a modal dialog. The dialog is local to this
     * call, uses the activity context, and is dismissed in both listeners so it does not stay up.
     */
    public void getClassificationOfHazard() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        // Neither back nor a tap outside dismisses it; only the response or the error listener
        // does.
        progressDialog.setCancelable(false); // set cancelable to false
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Loading..");
        progressDialog.setTitle("Please wait");
        progressDialog.show();

        String url = ConfigURl.base + "demo/hsev2/resthsev2/v1/Audit/getClasshazard//";
        Log.e("ClassificationOfHazard", "" + url);

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {

                            JSONArray jsonArray = new JSONArray(response);
                            // The list is cleared and refilled in place. It is the same list the
                            // placeholder adapter from onCreate was built on, and a new adapter
                            // then replaces that one, selecting the position that a sub-element
                            // load answered first has kept.
                            classification_hazard.clear();
                            Log.e("response", "response: " + response);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);

                                // The placeholder is added only when the array has at least one
                                // entry, so an empty answer leaves the label list empty after the
                                // clear.
                                if (i == 0) {
                                    classification_hazard.add("--Select--");
                                    classification_hazard_id.add("0");
                                }
                                // optString returns empty text for a missing key, so an entry
                                // without a label still takes a spinner slot, keeping label and id
                                // at matching positions.
                                String id = jsonObject.optString("classification_of_hazard_id");
                                String priority_value = jsonObject.optString("classification_of_hazard");
                                classification_hazard_id.add(id);
                                classification_hazard.add(priority_value);
                            }
                            Log.e("doctor", "doctor list: " + classification_hazard);
                            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, classification_hazard);
                            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
                            spinner_classification_hazard.setAdapter(spinnerArrayAdapter);
                            spinner_classification_hazard.setSelection(hazard_position);

                            Log.e("doctor_id", "" + classification_hazard);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Fixed texts are toasted for network, parse and timeout errors, and for server
                // errors without a body. For a server error with a body, the message extracted by
                // PositivePoints.trimMessage is only logged or kept, not shown. An auth failure
                // always shows the same text, whatever status it carried.
                NetworkResponse response = error.networkResponse;
                String errormsg;
                Log.e("response_error", error.toString());
                if (error instanceof NetworkError) {
                    errormsg = "Cannot connect to internet...Please check your connection!";
                    Toast.makeText(getApplicationContext(), errormsg, Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    Log.e("stackcheck1111", "3" + error.toString());
                    if (response != null && response.data != null) {
                        switch (response.statusCode) {
                            case 400:
                                errormsg = PositivePoints.trimMessage(new String(response.data), "message");
                                Log.e("message2", "" + errormsg);
                                break;
                            case 404:
                                errormsg = PositivePoints.trimMessage(new String(response.data), "data");
                                break;
                        }
                    } else {
                        errormsg = "The server could not be found. Please try again after some time!!";
                        Toast.makeText(getApplicationContext(), errormsg, Toast.LENGTH_SHORT).show();
                    }
                } else if (error instanceof AuthFailureError) {
                    Log.e("stackcheck1111", "3" + error.toString());
                    if (response != null && response.data != null) {
                        switch (response.statusCode) {
                            case 403:
                                errormsg = PositivePoints.trimMessage(new String(response.data), "data");
                                Log.e("message3", "" + errormsg);
                                break;
                        }
                    }
                    Toast.makeText(getApplicationContext(), "Authentication failure!!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    errormsg = "Parsing error! Please try again after some time!!";
                    Toast.makeText(getApplicationContext(), errormsg, Toast.LENGTH_SHORT).show();
                } else if (error instanceof NoConnectionError) {
                    errormsg = "Cannot connect to Internet...Please check your connection!";
                    Toast.makeText(getApplicationContext(), errormsg, Toast.LENGTH_SHORT).show();
                } else if (error instanceof TimeoutError) {
                    errormsg = "Connection timeout! Please check your internet connection.";
                    Toast.makeText(getApplicationContext(), errormsg, Toast.LENGTH_SHORT).show();
                } else if (response != null && response.data != null) {
                    if (response != null && response.data != null) {
                        switch (response.statusCode) {
                            case 400:
                                errormsg = PositivePoints.trimMessage(new String(response.data), "data");
                                break;
                            case 404:
                                errormsg = PositivePoints.trimMessage(new String(response.data), "data");
                                break;
                            default:
                                errormsg = null;
                                break;
                        }
                        Toast.makeText(getApplicationContext(), errormsg, Toast.LENGTH_SHORT).show();
                    } else {
                        errormsg = "The server could not be found. Please try again after some time!!";
                        Toast.makeText(getApplicationContext(), errormsg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("CLIENT_KEY", "YOUR_CLIENT_KEY");
                return headers;
            }
        };
        // The first attempt times out after 30000 ms, with Volley's default retry count and
        // backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        // Uses the activity context for the queue, while the other two requests pass the
        // application context.
        VolleyQueue.get(this).add(request);
    }

    /**
     * Uses cate as the title with its first letter upper-cased, so "electrical" becomes
     * "Electrical"; a one-letter title also works.
     */
    private void setToolbar(String title) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(title.substring(0, 1).toUpperCase() + title.substring(1));
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(AuditScore2.this, AuditScore.class);
        intent.putExtra("projectname", pname);
        startActivity(intent);
        finish();
    }

}
