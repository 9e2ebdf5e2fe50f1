/*
 * Shows a list of inspections fetched from the server. onCreate sets up the toolbar and attaches
 * an adapter over the shared, still empty datalist. It then calls getInspectionList, which sends
 * one GET request through the app's Volley queue while a blocking progress dialog is shown. On
 * success each JSON object becomes a string map in datalist and a fresh adapter is attached; on
 * failure the error class and, where present, the status code and body choose the toast text, with
 * trimMessage pulling a field out of the body. Requests are tagged with the activity so onDestroy
 * can cancel them, and both the toolbar arrow and system back return to MainActivity and finish
 * this screen.
 */
package com.zalvotor.hse.HseV2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalvotor.hse.VolleyQueue;
import com.zalvotor.hse.ConfigURl;
import com.zalvotor.hse.HseV2.adapter.InspectionListAdapter;
import com.zalvotor.hse.MainActivity;
import com.zalvotor.hse.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionList extends AppCompatActivity {

    RecyclerView insp_recyclerview;
    /**
     * Rows shown by the list; the same list object is handed to every adapter created here, so
     * clearing or filling it changes what the current adapter reads.
     */
    List<HashMap<String, String>> datalist = new ArrayList<>();
    /**
     * Scratch map; the parsing loop assigns a new instance for each row, so rows already added are
     * not overwritten.
     */
    HashMap<String, String> map;
    InspectionListAdapter inspectionListAdapter;
    Toolbar toolbar;
    public static String TAG = "InspectionList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2content_inspection);

        insp_recyclerview = findViewById(R.id.insp_recyclerview);
        // If the layout has no toolbar view, the exception is caught and printed here, so the list
        // still loads without the back arrow.
        try {
            setToolbar();
            toolbar.setNavigationIcon(R.drawable.backarrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts MainActivity explicitly and finishes instead of popping the back
                    // stack, so the same screen is reached whatever opened this one.
                    Intent intent = new Intent(InspectionList.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        map = new HashMap<>();
        datalist.clear();
        Log.e(TAG, "" + datalist.size());
        // An adapter over the empty list gives the RecyclerView something to lay out until the
        // server reply replaces it.
        inspectionListAdapter = new InspectionListAdapter(this, datalist);
        insp_recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        insp_recyclerview.setAdapter(inspectionListAdapter);
        getInspectionList();
    }

    /**
     * Reloads datalist from the server. The list is emptied first, so rows from an earlier load
     * are gone even if this request then fails.
     */
    private void getInspectionList() {
        datalist.clear();
        final ProgressDialog progressDialog = new ProgressDialog(InspectionList.this);
        // Neither back nor an outside touch closes the dialog; only the response and error
        // listeners dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Loading..");
        progressDialog.setTitle("Please wait");
        progressDialog.show();

        // The endpoint is fixed under ConfigURl.base and takes no query parameters or request
        // body.
        String auditList_url = ConfigURl.base + "demo/hsev2/resthsev2/v1/Inspection/getInspection";
        Log.e("auditList_url", auditList_url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, auditList_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("response", response);
                        // Dismissed before parsing so the dialog closes even when the body cannot
                        // be parsed.
                        progressDialog.dismiss();
                        try {
                            // The body must be a top-level JSON array; an object or plain text
                            // throws JSONException and leads to the parsing-error toast.
                            JSONArray jsonArray = new JSONArray(response);
                            datalist.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                map = new HashMap<>();
                                // getString throws if any of these fields is missing, which stops
                                // the loop; rows added before that stay in datalist, but no new
                                // adapter is attached.
                                String inspection_category = jsonObject.getString("inspection_category");
                                map.put("inspection_category", inspection_category);
                                String inspection_category_id = jsonObject.getString("inspection_category_id");
                                map.put("inspection_category_id", inspection_category_id);
                                String inspection_id = jsonObject.getString("inspection_id");
                                map.put("inspection_id", inspection_id);
                                String sites_name = jsonObject.getString("sites_name");
                                map.put("sites_name", sites_name);
                                // The server's inspection_team and compliance_by values are stored
                                // under inspector_name and inspected_name, the keys the adapter
                                // receives.
                                String inspector_name = jsonObject.getString("inspection_team");
                                map.put("inspector_name", inspector_name);
                                String inspected_name = jsonObject.getString("compliance_by");
                                map.put("inspected_name", inspected_name);
                                String inspection_date = jsonObject.getString("inspection_date");
                                map.put("inspection_date", inspection_date);
                                String status_id = jsonObject.getString("status_id");
                                map.put("status_id", status_id);
                                // Rows keep the array order, so a reply of three objects shows
                                // three rows in the server's order.
                                datalist.add(map);
                            }
                            // A new adapter is attached rather than notifying the old one; both
                            // wrap the same datalist.
                            inspectionListAdapter = new InspectionListAdapter(InspectionList.this, datalist);
                            insp_recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                            insp_recyclerview.setAdapter(inspectionListAdapter);
                            progressDialog.dismiss();
                        } catch (JSONException e1) {
                            progressDialog.dismiss();
                            e1.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                        }
                        Log.e("Length", "S " + datalist.size());

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stays null unless a status-specific branch extracts text from the body; while
                // null, each toast below uses its own generic text.
                String errorMessage = null;
                progressDialog.dismiss();
                String message;
                String key;
                NetworkResponse response = error.networkResponse;
                Log.e("response_error", error.toString());
                // The error classes are tested in this order and the first match decides the
                // message.
                if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Cannot connect to internet...Please check your connection!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    Log.e("stackcheck1111", "3" + error.toString());
                    // For a 400 the text comes from the body's message field, for a 404 from its
                    // data field; for example a 404 body of [{"data":"a"},{"data":"b"}] shows b.
                    // Any other status shows the generic server text.
                    if (response != null && response.data != null) {
                        switch (response.statusCode) {
                            case 400:
                                key = "message";
                                message = trimMessage(new String(response.data), key);
                                if (message != null) errorMessage = message;
                                Log.e("message2", "" + errorMessage);
                                break;
                            case 404:
                                key = "data";
                                message = trimMessage(new String(response.data), key);
                                errorMessage = message;
                                break;
                            default:
                                break;
                        }
                        Toast.makeText(getApplicationContext(), errorMessage != null ? errorMessage : "The server could not be found. Please try again after some time!!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_SHORT).show();
                    }

                } else if (error instanceof AuthFailureError) {
                    Log.e("stackcheck1111", "3" + error.toString());
                    // Only a 403 body is read, using its data field; any other status, or no body,
                    // shows the generic authentication text.
                    if (response != null && response.data != null) {
                        switch (response.statusCode) {
                            case 403:
                                key = "data";
                                message = trimMessage(new String(response.data), key);
                                Log.e("message3", "" + message);
                                if (message != null) errorMessage = message;
                                break;
                            default:
                                break;
                        }
                        Toast.makeText(getApplicationContext(), errorMessage != null ? errorMessage : "Authentication failure!!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Authentication failure!!", Toast.LENGTH_SHORT).show();
                    }
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Connection timeout! Please check your internet connection.", Toast.LENGTH_SHORT).show();
                } else if (response != null && response.data != null) {
                    if (response != null && response.data != null) {
                        switch (response.statusCode) {
                            case 400:
                                key = "data";
                                message = trimMessage(new String(response.data), key);
                                if (message != null) errorMessage = message;
                                break;
                            case 404:
                                key = "data";
                                message = trimMessage(new String(response.data), key);
                                if (message != null) errorMessage = message;
                                break;
                            default:
                                break;
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_SHORT).show();
                    }
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request from this screen carries the CLIENT_KEY header and no other custom
                // header.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("CLIENT_KEY", "YOUR_CLIENT_KEY");
                return headers;
            }
        };
        // 30000 ms initial timeout, with Volley's default retry count and backoff multiplier for
        // later attempts.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Responses are not stored in Volley's cache, so each load goes to the server.
        stringRequest.setShouldCache(false);
        // The activity itself is the tag, the same object onDestroy passes to cancelAll.
        stringRequest.setTag(this);
        VolleyQueue.get(this).add(stringRequest);

    }

    // Returns the key's value in the last object of the JSON array, or null if it can't be parsed.
    public String trimMessage(String json, String key) {
        String trimmedString = null;

        // An empty array leaves trimmedString null. If any object lacks the key, null is
        // returned even when earlier objects had one.
        try {
            // A body that is a JSON object rather than an array throws here and yields null, so
            // such error bodies fall back to the generic toast text.
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                trimmedString = jsonObject.getString(key);
            }

        } catch (JSONException e) {
            e.printStackTrace();

            return null;
        }
        return trimmedString;
    }

    private void list() {
        datalist.clear();
        for (int i = 0; i < 4; i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("projects_names", "inspection project" + i);
            datalist.add(map);
        }
        Log.e(TAG + " datalist ", datalist.toString());
        inspectionListAdapter = new InspectionListAdapter(this, datalist);
        insp_recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        insp_recyclerview.setAdapter(inspectionListAdapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reply that arrives after this no longer reaches the destroyed screen or its dialog.
        VolleyQueue.get(this).cancelAll(this);
    }

    /**
     * Assigns the toolbar field, so it must run before onCreate sets the navigation icon.
     */
    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public void onBackPressed() {
        // System back takes the same route as the toolbar arrow: a fresh MainActivity, then this
        // screen finishes.
        startActivity(new Intent(InspectionList.this, MainActivity.class));
        finish();
    }
}
