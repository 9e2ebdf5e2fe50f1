/*
 * Shows the list of audit elements for the project held in the session, fetched from the server.
 * onCreate reads the project title and status from SessionManager, sets the toolbar, shows or
 * hides the summary layout, and binds an empty list to the RecyclerView before elementList sends a
 * Volley GET. On success the JSON array becomes rows in datalist, which is shared with every
 * adapter built here and cleared before each fill. Error callbacks turn Volley error types into
 * toasts, using trimMessage to pull a field out of error bodies.
 */
package com.zalvotor.hse.HseV2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalvotor.hse.VolleyQueue;
import com.zalvotor.hse.ConfigURl;
import com.zalvotor.hse.HseV2.adapter.ProjectsAdapter;
import com.zalvotor.hse.R;
import com.zalvotor.hse.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectsList extends AppCompatActivity {

    public static String TAG="ProjectsList";
    RecyclerView projectsrecyclerview;
    LinearLayout sumlay;
    /**
     * Each row is a map with keys "projects_names" and, for server rows, "audit_element_id"; the
     * same list instance is handed to every ProjectsAdapter, so it is cleared and refilled rather
     * than replaced.
     */
    List<HashMap<String, String>> datalist = new ArrayList<HashMap<String, String>>();
    ProjectsAdapter projectsAdapter;
    Toolbar toolbar;
    /**
     * pname comes from the session and is both the toolbar title and an adapter argument;
     * projectstatus only decides whether sumlay is shown.
     */
    String pname,projectstatus;
    SessionManager sessionManager;
    /**
     * Reassigned to a new map on every loop pass in the response handler, so each row in datalist
     * is a distinct object.
     */
    HashMap<String, String> map;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2projects_screen);
        projectsrecyclerview=findViewById(R.id.projects_recyclerview);
        sumlay=findViewById(R.id.ad_sumlay);

        sessionManager = new SessionManager(this);
        // Any exception is caught and printed, so the rest of this block is skipped but the screen
        // still loads; for example a null or empty title makes setToolbar's substring throw before
        // the status and navigation icon are handled.
        try {
            pname = sessionManager.getProjectTitle();
            setToolbar(pname);
            projectstatus = sessionManager.getProjectStatus();
            // Only the exact string "0" hides the summary; "1" and any other value show it.
            if (projectstatus.equals("0")) {
                sumlay.setVisibility(View.GONE);
                Log.e("projectstatus", projectstatus + "=0 ");
            } else if (projectstatus.equals("1")) {
                sumlay.setVisibility(View.VISIBLE);
                Log.e("projectstatus", projectstatus + "=1 ");
            } else {
                sumlay.setVisibility(View.VISIBLE);
                Log.e("projectstatus", projectstatus + " ");
            }
            toolbar.setNavigationIcon(R.drawable.backarrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The toolbar arrow does the same as onBackPressed: it opens ListofAudits and
                    // finishes this screen.
                    Intent i = new Intent(ProjectsList.this, ListofAudits.class);
                    startActivity(i);
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter is bound to the still empty list so the RecyclerView has one before the
        // network result arrives; the log prints 0.
        map = new HashMap<>();
        datalist.clear();
        Log.e(TAG,""+ datalist.size());
        projectsAdapter =new ProjectsAdapter(ProjectsList.this,datalist,pname);
        projectsrecyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        projectsrecyclerview.setAdapter(projectsAdapter);

        // Tapping the summary opens AuditResultActivity and finishes this screen.
        sumlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(ProjectsList.this,AuditResultActivity.class);
                startActivity(i);
                finish();
            }
        });

        // Starts the asynchronous request; rows appear only when its callback runs.
        elementList();

    }

    /**
     * Builds four rows named subproject0 to subproject3 under "projects_names" and binds a new
     * adapter over them.
     */
    private void list() {
        datalist.clear();
        int k=4;
        for(int i=0;i<k;i++){
            HashMap<String,String> temp=new HashMap<>();
            temp.put("projects_names","subproject"+i);
            datalist.add(temp);
        }
        Log.e(TAG+" datalist ",datalist.toString());
        projectsAdapter =new ProjectsAdapter(ProjectsList.this,datalist,pname);
        projectsrecyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        projectsrecyclerview.setAdapter(projectsAdapter);
    }

    /**
     * Capitalises the first character, e.g. "audit" becomes "Audit"; the title must have at least
     * one character or substring throws. The toolbar is looked up here, which the navigation setup
     * in onCreate depends on.
     */
    private void setToolbar(String s) {
        toolbar = findViewById(R.id.toolbar);
        s=s.substring(0,1).toUpperCase()+s.substring(1);
        setTitle(s);
        setSupportActionBar(toolbar);
    }

    /**
     * Back opens ListofAudits explicitly and finishes, instead of returning to whatever was below
     * in the task.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(ProjectsList.this, ListofAudits.class));
        finish();
    }

    private void elementList() {
        datalist.clear();
        // The dialog cannot be cancelled by the user, so both the success and the error callback
        // must dismiss it.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("Loading..");
        dialog.setTitle("Please wait");
        dialog.show();
        String url = ConfigURl.base + "demo/hsev2/resthsev2/v1/ElementList/getElementList/";
        Log.e("auditList_url", ConfigURl.base + "demo/hsev2/resthsev2/v1/ElementList/getElementList/");

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response", response);
                        dialog.dismiss();
                        try {
                            // The body must be a JSON array of objects that each have
                            // "audit_element" and "audit_element_id"; a missing key throws
                            // JSONException, leaving any rows parsed so far in datalist, which the
                            // onCreate adapter also holds, without setting a new adapter.
                            JSONArray array = new JSONArray(response);
                            datalist.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject ob = array.optJSONObject(i);
                                map = new HashMap<>();
                                map.put("projects_names", ob.getString("audit_element"));
                                map.put("audit_element_id",ob.getString("audit_element_id"));
                                datalist.add(map);
                            }
                            // A new adapter over the refilled list replaces the one from onCreate,
                            // and the layout manager is set again.
                            projectsAdapter=new ProjectsAdapter(ProjectsList.this,datalist,pname);
                            projectsAdapter.notifyDataSetChanged();
                            projectsrecyclerview.setAdapter(projectsAdapter);
                            projectsrecyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

                            dialog.dismiss();
                        }catch (JSONException e) {
                            dialog.dismiss();
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                        }
                        // Logs the row count after parsing, e.g. 0 when the first element fails.
                        Log.e("Length", "S " + datalist.size());
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        // networkResponse can be null, for example when no connection was made,
                        // hence the null checks before reading status or body.
                        NetworkResponse response = error.networkResponse;
                        Log.e("response_error", error.toString());
                        // In Volley NoConnectionError extends NetworkError, so connection failures
                        // take this branch.
                        if (error instanceof NetworkError) {
                            String errorMessage = "Cannot connect to internet...Please check your connection!";
                            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError) {
                            Log.e("stackcheck1111", "3" + error.toString());
                            if (response != null && response.data != null) {
                                String errorMsg="";
                                // With a body present, a 400 extracts "message" and a 404 extracts
                                // "data", but the result is only logged or kept locally and no
                                // toast is shown; other codes leave errorMsg empty.
                                switch (response.statusCode) {
                                    case 400: {
                                        errorMsg = new String(response.data);
                                        errorMsg = trimMessage(errorMsg, "message");

                                        Log.e("message2", "" + errorMsg);
                                    }
                                    break;
                                    case 404: {
                                        errorMsg = new String(response.data);
                                        errorMsg = trimMessage(errorMsg, "data");
                                    }
                                    break;
                                }
                            } else {
                                // No body: a generic server message is shown instead.
                                String errorMessage = "The server could not be found. Please try again after some time!!";
                                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        } else if (error instanceof AuthFailureError) {
                            Log.e("stackcheck1111", "3" + error.toString());
                            // A 403 body is parsed for "data" and logged; the toast below is shown
                            // for every auth failure whatever the status or body.
                            if (response != null && response.data != null) {
                                String errorMsg = "";
                                switch (response.statusCode) {
                                    case 403: {
                                        errorMsg = new String(response.data);
                                        errorMsg = trimMessage(errorMsg, "data");

                                        Log.e("message3", "" + errorMsg);
                                    }
                                    break;
                                }
                            }
                            String errorMessage = "Authentication failure!!";
                            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError) {
                            String errorMessage = "Parsing error! Please try again after some time!!";
                            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();

                        } else if (error instanceof NoConnectionError) {
                            String errorMessage = "Cannot connect to Internet...Please check your connection!";
                            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();

                        } else if (error instanceof TimeoutError) {
                            String errorMessage = "Connection timeout! Please check your internet connection.";
                            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();

                        } else if (response != null && response.data != null) {
                            String errorMsg = null;
                            if (response != null && response.data != null) {

                                switch (response.statusCode) {
                                    case 400:
                                        errorMsg = new String(response.data);
                                        errorMsg = trimMessage(errorMsg, "data");
                                        break;
                                    case 404:
                                        errorMsg = new String(response.data);
                                        errorMsg = trimMessage(errorMsg, "data");
                                        break;
                                }
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            } else {
                                String errorMessage = "The server could not be found. Please try again after some time!!";
                                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }) {

            // Client key header sent with the request
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("CLIENT_KEY", "YOUR_CLIENT_KEY");
                return params;
            }


        };
        // Each attempt waits 30 s; with Volley's default of one retry and a backoff multiplier of
        // 1, the second attempt waits 60 s, so a TimeoutError can take about 90 s to arrive.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so every visit fetches the list again.
        stringRequest.setShouldCache(false);
        // The request is added to the queue from VolleyQueue; Volley delivers the listener
        // callbacks on the main thread, which lets them touch views.
        RequestQueue requestQueue = VolleyQueue.get(this);
        requestQueue.add(stringRequest);
    }



    /**
     * Expects a JSON array. It returns the key's field of the last object. It returns null when
     * the text is not an array, the array is empty or the field is missing.
     */
    public String trimMessage(String json, String key) {
        // Stays null when the array is empty, since the loop never runs.
        String trimmedString = null;

        try {
            JSONArray array = new JSONArray(json);

            // Each pass overwrites the result, so the last object wins; any element lacking the
            // key throws and yields null, e.g. [{"data":"a"},{}] with key "data" returns null
            // rather than "a".
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                trimmedString = obj.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return trimmedString;
    }
}
