/*
 * Shows the sub-elements of one audit element with their maximum and awarded scores, loaded from a
 * REST endpoint through Volley. onCreate binds the views, titles the toolbar from the session,
 * installs an empty adapter, stores "a" as the session's NA flag and then calls list(). list()
 * reads the audit and element ids from SessionManager, turns the JSON array response into rows for
 * the RecyclerView, adds up the totals, writes them to the session and the header through
 * setTotal, and rebuilds the adapter. The static view and session fields are assigned only in
 * onCreate, so setTotal and isApplicable depend on that having run.
 */
package com.zalvotor.hse.HseV2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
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
import com.zalvotor.hse.HseV2.adapter.AuditScoreAdapter;
import com.zalvotor.hse.R;
import com.zalvotor.hse.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditScore extends AppCompatActivity {

    RecyclerView auditScorerecyclerview;
    /**
     * Static so that the static setTotal can write the header totals; they point at the views of
     * the most recently created instance.
     */
    static TextView txtawd,txtmax;
    AuditScoreAdapter auditScoreAdapter;
    public static String TAG = "AuditScore";
    /**
     * Static so setTotal can store the totals; it is null until onCreate assigns it.
     */
    static SessionManager sessionManager;
    /**
     * Shared with the adapter; list() clears and refills this same list on every load.
     */
    List<HashMap<String, String>> datalist = new ArrayList<>();
    String projectstatus,na,pname,ptitle;
    /**
     * Running totals for one load; list() resets both to zero before each request.
     */
    int maxmarks,awdmarks;
    CheckBox checkBox;
    /**
     * These three views are static because the 404 branch of the static isApplicable error
     * listener hides or shows them as well.
     */
    private static CardView nocard;
    private static TextView tv_message;
    private static RelativeLayout rl_parent;
    Toolbar toolbar;
    private LinearLayout tablay;

    HashMap<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2auditscore);
        auditScorerecyclerview = findViewById(R.id.auditscore_recyclerview);
        txtawd = findViewById(R.id.as_marksawarded);
        txtmax = findViewById(R.id.as_marksmax);
        nocard = findViewById(R.id.nocard);
        tv_message = findViewById(R.id.tv_message);
        rl_parent = findViewById(R.id.rl_parent);

        sessionManager = new SessionManager(getApplicationContext());

        // An exception from the title, such as an empty title failing in substring, skips the
        // navigation icon and its listener, but onCreate still goes on to load the list.
        try {
            String ProjectTitle = sessionManager.getSubProjectTitle();
            setToolbar(ProjectTitle);
            toolbar.setNavigationIcon(R.drawable.backarrow);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back button returns to the audit dashboard
                    Intent intent = new Intent(AuditScore.this, AuditDashboard.class);
                    startActivity(intent);
                    finish();

                }});

        } catch (Exception e) {
            e.printStackTrace();
        }

        map = new HashMap<>();
        datalist.clear();
        Log.e(TAG,""+datalist.size());
        // An empty adapter is set first so the RecyclerView has one before the network response
        // arrives; list() replaces it once rows are parsed.
        auditScoreAdapter = new AuditScoreAdapter(this, datalist, "a", pname);

        auditScorerecyclerview.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));
        auditScorerecyclerview.setAdapter(auditScoreAdapter);

        // The NA flag is reset to "a" on each creation, so a value saved on an earlier visit does
        // not carry over into the first list() call.
        sessionManager.setKeyAuditNa("a");

        list();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.auditmenu, menu);
        MenuItem item = menu.findItem(R.id.menucheck);
        // The menu item's action view is the NA checkbox; a project status of "10" disables it,
        // and each click saves "na" or "a" before reloading.
        checkBox = (CheckBox) item.getActionView();
        checkBox.setText("NA");
        checkBox.setVisibility(View.GONE);
        projectstatus=sessionManager.getProjectStatus();
        if(projectstatus.equals("10")){
            checkBox.setEnabled(false);
        }else {
            checkBox.setEnabled(true);
        }

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    sessionManager.setKeyAuditNa("na");
                    list();
                } else {
                    sessionManager.setKeyAuditNa("a");
                    list();
                }
            }
        });
        return true;
    }

    private void list(){

        // The flag is read before the request is sent and handed to the new adapter once the
        // response arrives.
        na = sessionManager.getKeyAuditNa();

        // Clearing the rows and zeroing the totals lets repeated loads, such as checkbox toggles,
        // start fresh instead of piling up on earlier results.
        datalist.clear();
        maxmarks=0;
        awdmarks=0;

        // Both ids come from the session and are concatenated into the query string without
        // encoding.
        String URL = ConfigURl.base + "demo/hsev2/resthsev2/v1/Sub_element/getSubelement?audit_id="+sessionManager.getAuditID()+"&element_id="+sessionManager.getAuditElementId();
        Log.e(TAG+" jdoe",URL);

        StringRequest request = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // A successful load shows the main layout again, undoing the hiding done by the
                // 404 branch.
                rl_parent.setVisibility(View.VISIBLE);
                Log.e(TAG+" jdoe",response);
                try {
                    JSONArray array = new JSONArray(response);

                    // Each array element becomes one row map with the sub-element name, its id,
                    // the summary id and the two scores as strings.
                    for (int i=0; i<array.length(); i++){
                        JSONObject object = array.getJSONObject(i);
                        Log.e(TAG, "jdoe: "+object.getString("maximum_score"));
                        HashMap<String, String> map = new HashMap<>();
                        map.put("audit_sub_element", object.getString("audit_sub_element"));
                        map.put("audit_sub_elements_id", object.getString("audit_sub_elements_id"));
                        map.put("audit_summary_id", object.getString("audit_summary_id"));

                        String maximum_score = object.getString("maximum_score");
                        String score_award = object.getString("score_award");

                        // Android's org.json returns the text "null" from getString for a JSON
                        // null, so any value containing "null" is stored as 0 instead of being
                        // parsed.
                        if (!(maximum_score.contains("null"))) {
                            int maxscore = Integer.parseInt(object.getString("maximum_score"));
                            map.put("marksmax",object.getString("maximum_score") );
                        }
                        else {
                            map.put("marksmax", String.valueOf(0));
                        }
                        if (!(score_award.contains("null"))) {
                            int scoreaward = Integer.parseInt(object.getString("score_award"));
                            map.put("marksgot",object.getString("score_award") );
                        }
                        else {
                            map.put("marksgot", String.valueOf(0));
                        }
                        String sum = object.getString("audit_summary_id");
                        // Scores are read a second time here into mx and got, which are the values
                        // the totals below use; each defaults to 0 when the field holds null.
                        int mx=0,got=0;
                        if (!(maximum_score.contains("null"))) {
                            mx = Integer.parseInt(object.getString("maximum_score"));
                            map.put("marksmax",object.getString("maximum_score") );
                        }
                        else {
                            map.put("marksmax", String.valueOf(0));
                        }
                        if (!(score_award.contains("null"))) {
                             got = Integer.parseInt(object.getString("score_award"));
                            map.put("marksgot",object.getString("score_award") );
                        }
                        else {
                             got =0;
                            map.put("marksgot", String.valueOf(0));
                        }
                        // Rows without a summary add to the maximum, summarised rows add to the awarded total
                        if (sum.contains("null")) {
                            // Example: rows {summary null, max 5} and {summary 12, max 5, award 3}
                            // end with maxmarks 5 and awdmarks 3.
                            maxmarks = maxmarks + mx;
                        }
                        else{
                            awdmarks = awdmarks + got;
                        }
                        datalist.add(map);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e(TAG+" jdoe datalist ",datalist.toString());
                // The totals are saved to the session and read back before display; setTotal then
                // saves them once more.
                sessionManager.setKeyMaxtot(maxmarks);
                sessionManager.setKeyAwdtot(awdmarks);
                String maxtot = String.valueOf(sessionManager.getMaxTotal());
                String awdtot = String.valueOf(sessionManager.getAwdTotal());
                setTotal(maxtot,awdtot);
                // A new adapter is built on every load so it receives the current NA flag along
                // with the refilled list.
                auditScoreAdapter = new AuditScoreAdapter(AuditScore.this, datalist, na,pname);
                auditScorerecyclerview.setLayoutManager(new LinearLayoutManager(AuditScore.this.getApplicationContext()));
                auditScorerecyclerview.setAdapter(auditScoreAdapter);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                //Error handling
                String errorMsg = "";
                // A 404 server error is treated as an empty result: the empty-state card replaces
                // the layout and errorMsg is cleared so no toast appears. Every other listed error
                // type produces a toast.
                if (error instanceof NetworkError) {
                    errorMsg = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ServerError) {
                    errorMsg = "The server could not be found. Please try again after some time!!";
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        Log.d(TAG+" setpro err", String.valueOf(response.statusCode));
                        if (response.statusCode==404){
                            Log.d(TAG+" setpro404", " "+response.data);
                            rl_parent.setVisibility(View.GONE);
                            nocard.setVisibility(View.VISIBLE);
                            tv_message.setText("Data not be found");
                            errorMsg="";
                        }
                    }
                } else if (error instanceof AuthFailureError) {
                    errorMsg = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    errorMsg = "Parsing error! Please try again after some time!!";
                } else if (error instanceof NoConnectionError) {
                    errorMsg = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof TimeoutError) {
                    errorMsg = "Connection TimeOut! Please check your internet connection.";
                }
                Log.e(TAG+" setpro errresp", "onErrorResponse: "+error.toString());
                if (!errorMsg.isEmpty()) {
                    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                }

            }
        }

        ){


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> mapData = new HashMap<>();
                // Sent as a header on every request made from this screen.
                mapData.put("CLIENT_KEY", "YOUR_CLIENT_KEY");
                return mapData;
            }
        };

        RequestQueue requestQueue = VolleyQueue.get(this.getApplicationContext());
        // Caching is turned off so each reload, including checkbox toggles, goes to the server.
        request.setShouldCache(false);
        requestQueue.add(request);
    }


    /**
     * Capitalises only the first character, so "site audit" becomes "Site audit"; a null or empty
     * title throws, and the caller in onCreate catches it.
     */
    private void setToolbar(String title) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
         title=title.substring(0,1).toUpperCase()+title.substring(1);
        setTitle(title);

    }

    /**
     * Parses both strings back to int, so non-numeric text throws NumberFormatException; it needs
     * onCreate to have set the static session and views.
     */
    public static void setTotal(String maxscore,String awdscore){
        sessionManager.setKeyMaxtot(Integer.parseInt(maxscore));
        sessionManager.setKeyAwdtot(Integer.parseInt(awdscore));
        txtmax.setText(maxscore);
        txtawd.setText(awdscore);
    }


    /**
     * Sends one sub-element's status and maximum score to the server and only logs the reply. The
     * given context is used for the queue and toasts, but a 404 still acts on this activity's
     * static views, so an instance must already exist.
     */
    public static void isApplicable(Context context, String auditid, String auditsubElement, String NA,String maxscore){
        String URL = ConfigURl.base + "demo/hsev2/resthsev2/v1/Sub_element/editAuditSummary?audit_id="+auditid+"&audit_sub_elements_id="+auditsubElement+"&status_id="+NA+"&max_score="+maxscore;
        Log.e(TAG+" jdoe",URL);

        StringRequest request = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.e(TAG+" jdoe",response);

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                //Error handling
                String errorMsg = "";
                if (error instanceof NetworkError) {
                    errorMsg = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ServerError) {
                    errorMsg = "The server could not be found. Please try again after some time!!";
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        Log.d(TAG+" setpro err", String.valueOf(response.statusCode));
                        if (response.statusCode==404){
                            Log.d(TAG+" setpro404", " "+response.data);
                            rl_parent.setVisibility(View.GONE);
                            nocard.setVisibility(View.VISIBLE);
                            tv_message.setText("Data not be found");
                            errorMsg="";
                        }
                    }
                } else if (error instanceof AuthFailureError) {
                    errorMsg = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    errorMsg = "Parsing error! Please try again after some time!!";
                } else if (error instanceof NoConnectionError) {
                    errorMsg = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof TimeoutError) {
                    errorMsg = "Connection TimeOut! Please check your internet connection.";
                }
                Log.e(TAG+" setpro errresp", "onErrorResponse: "+error.toString());
                if (!errorMsg.isEmpty()) {
                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                }

            }
        }

        ){


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> mapData = new HashMap<>();
                mapData.put("CLIENT_KEY", "YOUR_CLIENT_KEY");
                return mapData;
            }
        };

        RequestQueue requestQueue = VolleyQueue.get(context);
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    @Override
    public void onBackPressed() {

        Intent intent = new Intent(AuditScore.this, AuditDashboard.class);
        startActivity(intent);
        finish();
    }

}
