/*
 * Shows the audit dashboard for the current sub-project and routes the user to its report screens.
 * onCreate reads the title and project status from SessionManager, hides the area-of-improvement
 * and positive-points tiles when the status is "0", and gives each tile a click handler that opens
 * its screen and finishes this one. The static checkStatus fetches the audit by the session's
 * audit ID and writes the returned status back into SessionManager, so the new status only shows
 * the next time onCreate runs. checkStatus depends on the static context and sessionManager
 * fields, so onCreate must have run at least once before it is called.
 */
package com.zalvotor.hse.HseV2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import com.zalvotor.hse.R;
import com.zalvotor.hse.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditDashboard extends AppCompatActivity {
    Toolbar toolbar;
    LinearLayout ncrlay,aoilay,sumlay,pplay,aslay;
    String projectstatus;
    /**
     * Static so that the static checkStatus can reach a Context for the request queue and its
     * toasts; assigned in onCreate.
     */
    static Context context;
    private static final String TAG = "AuditDashboard";

    /**
     * Static for the same reason: checkStatus reads the audit ID and writes the project status
     * through this instance.
     */
    static SessionManager sessionManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2contentauditdash);
        context = AuditDashboard.this;
        ncrlay = findViewById(R.id.ad_ncrlay);
        aoilay = findViewById(R.id.ad_aoilay);
        pplay = findViewById(R.id.ad_pplay);
        aslay = findViewById(R.id.ad_aslay);


        sessionManager = new SessionManager(getApplicationContext());
        // setToolbar assigns the toolbar field, so it must run before the navigation icon is set
        // further down.
        setToolbar(sessionManager.getSubProjectTitle());


        projectstatus=sessionManager.getProjectStatus();
        Log.e("AuditDashboard ramya3",sessionManager.getProjectStatus());
        // Status "0" hides two tiles; "1" and any other value show both, so the last two branches
        // have the same effect.
        if(projectstatus.equals("0")){

            aoilay.setVisibility(View.GONE);
            pplay.setVisibility(View.GONE);
            Log.e("projectstatus",projectstatus+"=0 ");


        }else if(projectstatus.equals("1")){


            aoilay.setVisibility(View.VISIBLE);
            pplay.setVisibility(View.VISIBLE);
            Log.e("projectstatus",projectstatus+"=1 ");


        }else{
            pplay.setVisibility(View.VISIBLE);
            aoilay.setVisibility(View.VISIBLE);
            Log.e("projectstatus",projectstatus+" ");

        }

        // The toolbar back arrow and the hardware back button both return to ProjectsList and
        // finish the dashboard.
        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent projectsintent= new Intent(AuditDashboard.this, ProjectsList.class);
                startActivity(projectsintent);
                finish();

            }
        });

        // Each tile starts its own screen and calls finish(), so the dashboard does not stay on
        // the back stack under it.
        ncrlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent projectIntent = new Intent(AuditDashboard.this, NonConfirmatoryReport.class);
                startActivity(projectIntent);
                finish();
            }
        });
        aslay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent projectIntent = new Intent(AuditDashboard.this, AuditScore.class);
                startActivity(projectIntent);
                finish();
            }
        });

        pplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent projectIntent = new Intent(AuditDashboard.this, PositivePoints.class);
                startActivity(projectIntent);
                finish();
            }
        });

        aoilay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent projectIntent = new Intent(AuditDashboard.this, AreaofImprovement.class);
                startActivity(projectIntent);
                finish();
            }
        });
    }

    // Refreshes the stored project status from the current audit record.
    public static void checkStatus(){

        // The audit ID comes from the session, so checkStatus always queries whichever audit was
        // last stored there.
        String url = ConfigURl.base + "demo/hsev2/resthsev2/v1/Audit/getIdBasedAudits?audit_id=" + sessionManager.getAuditID();
        Log.e("AuditDashboard ramya", url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("AuditDashboard ramya", response);
                try {

                    // The body is read as a JSON array; each object's status overwrites the stored
                    // one, so with several objects the last one wins, and an empty array leaves
                    // the stored status as it was.
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String status = (object.getString("status"));

                        Log.e("AuditDashboard ramya1", sessionManager.getProjectStatus());
                        sessionManager.setProjectStatus(status);
                        Log.e("AuditDashboard ramya2", sessionManager.getProjectStatus());

                    }
                } catch (JSONException e) {
                    // On a parse failure the stack trace is printed and the stored status keeps
                    // its earlier value.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The message is picked by Volley error type; a 404 ServerError clears it, and
                // unmatched types leave it empty, and an empty message shows no toast.
                String mesage = "";
                if (error instanceof NetworkError) {
                    mesage = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ServerError) {
                    NetworkResponse networkResponse = error.networkResponse;
                    mesage = "The server could not be found. Please try again after some time!!";
                    if (networkResponse != null) {
                        Log.d(TAG, String.valueOf(networkResponse.statusCode));
                        if (networkResponse.statusCode == 404) {
                            Log.d(TAG + " ", " " + networkResponse.data);
                            mesage = "";
                        }
                    }

                } else if (error instanceof AuthFailureError) {
                    mesage = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    mesage = "Parsing error! Please try again after some time!!";
                } else if (error instanceof NoConnectionError) {
                    mesage = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof TimeoutError) {
                    mesage = "Connection TimeOut! Please check your internet connection.";
                }
                Log.e(TAG+" ", "onErrorResponse: " +error.toString());
                if (!mesage.isEmpty()){
                    Toast.makeText(context, mesage, Toast.LENGTH_SHORT).show();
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
        RequestQueue requestQueue = VolleyQueue.get(context);
        // Caching is off, so each call reads the current status from the server.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);



    }
    private void setToolbar(String projectlisttitle) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Upper-cases only the first letter, for example "site a" becomes "Site a"; an empty title
        // makes substring(0, 1) throw StringIndexOutOfBoundsException.
        projectlisttitle = projectlisttitle.substring(0, 1).toUpperCase() + projectlisttitle.substring(1);
        setTitle(projectlisttitle);
    }

    @Override
    public void onBackPressed() {
        // Back always returns to ProjectsList instead of the previous activity on the stack.
        Intent ad = new Intent(AuditDashboard.this, ProjectsList.class);
        startActivity(ad);
        finish();
    }
}
