/*
 * Besides listing audits, the class holds the V2 network helpers the other HseV2 screens call:
 * getRows for GETs that turn a JSON array into row maps, post for form submits, and errorListener
 * with trimMessage for turning Volley errors into toasts. Both helpers show a ProgressDialog that
 * only their response or error callback dismisses, send the same CLIENT_KEY header, disable
 * caching and queue on VolleyQueue. Results arrive on the listener passed in, so callers replace
 * their adapter there.
 */
package com.zalvotor.hse.HseV2;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalvotor.hse.VolleyQueue;
import com.zalvotor.hse.ConfigURl;
import com.zalvotor.hse.HseV2.adapter.AuditAdapter;
import com.zalvotor.hse.MainActivity;
import com.zalvotor.hse.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the audits. Tapping one (AuditAdapter) stores it in the session and opens ProjectsList;
 * back always returns to MainActivity.
 */
public class ListofAudits extends AppCompatActivity {

    RecyclerView auditrecyclerview;
    /**
     * Shared with auditAdapter; auditList clears and refills this same list.
     */
    List<HashMap<String, String>> datalist = new ArrayList<>();
    AuditAdapter auditAdapter;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2list_screen);
        auditrecyclerview = findViewById(R.id.v2list_recyclerview);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Audits");
        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Bound to the empty list so the screen has an adapter before the reply arrives.
        auditAdapter = new AuditAdapter(ListofAudits.this, datalist);
        auditrecyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        auditrecyclerview.setAdapter(auditAdapter);
        auditList();
    }

    private void auditList() {
        // Each row is a map of exactly these five keys.
        getRows(this, "Audit/getAudits", new String[]{"audit_id", "audit_name", "Auditor", "Auditee", "status"}, new RowsListener() {
            @Override
            public void onRows(List<HashMap<String, String>> rows) {
                // Clearing first keeps a repeated call from doubling the rows.
                datalist.clear();
                for (HashMap<String, String> map : rows) {
                    // The audit name is copied under projects_names, so each map handed to
                    // AuditAdapter carries it under that key too.
                    map.put("projects_names", map.get("audit_name"));
                    datalist.add(map);
                }
                // A new adapter over the same list replaces the first one rather than notifying it
                // of the change.
                auditAdapter = new AuditAdapter(ListofAudits.this, datalist);
                auditrecyclerview.setAdapter(auditAdapter);
                Log.e("Length", "S " + datalist.size());
            }
        });
    }

    /** Receives the rows of a V2 list. */
    interface RowsListener {
        void onRows(List<HashMap<String, String>> rows);
    }

    /**
     * GETs a V2 list (path below v1/, with the CLIENT_KEY header) behind a progress dialog and hands
     * its rows, each a map of the given keys, to the listener. Errors go through errorListener.
     */
    static void getRows(Context c, String path, final String[] keys, final RowsListener listener) {
        // The dialog cannot be cancelled by back or an outside touch, so it stays up until
        // onResponse or the error listener dismisses it.
        final ProgressDialog dialog = new ProgressDialog(c);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("Loading..");
        dialog.setTitle("Please wait");
        dialog.show();
        // path may carry a query string, as in "CreateNCR/getNCR?audit_id=" plus the ID; it is
        // appended as is.
        String url = ConfigURl.base + "demo/hsev2/resthsev2/v1/" + path;
        Log.e("getRows", url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response", response);
                        dialog.dismiss();
                        List<HashMap<String, String>> rows = new ArrayList<>();
                        // A JSONException stops parsing, but the rows already built are still
                        // passed on: if the third object lacks a requested key, the listener gets
                        // the first two. A body that is not an array gives an empty list.
                        try {
                            JSONArray array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject ob = array.optJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();
                                for (String key : keys) {
                                    // getString throws when the key is absent and turns a
                                    // non-string value such as a number into its text.
                                    map.put(key, ob.getString(key));
                                }
                                rows.add(map);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Called for every successful reply, even with an empty list, so callers
                        // always get to replace their adapter.
                        listener.onRows(rows);
                    }
                }, errorListener(c, dialog)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return clientKey();
            }
        };
        // 30-second timeout per attempt, with Volley's default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Cache off, so each call reaches the server.
        stringRequest.setShouldCache(false);
        VolleyQueue.get(c).add(stringRequest);
    }

    /**
     * POSTs a V2 form (path below v1/, with the CLIENT_KEY header) behind a progress dialog; on
     * success it toasts and runs onDone. Errors go through errorListener.
     */
    static void post(final Context c, String path, final Map<String, String> params, final Runnable onDone) {
        // This dialog keeps the default cancel behaviour, unlike the one in getRows, so back can
        // close it while the request still runs.
        final ProgressDialog dialog = new ProgressDialog(c);
        dialog.setMessage("Submitting! Please wait...");
        dialog.show();
        String url = ConfigURl.base + "demo/hsev2/resthsev2/v1/" + path;
        Log.e("post", url + " " + params);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response", response);
                        dialog.dismiss();
                        // Any successful HTTP reply counts as success; the body is only logged.
                        Toast.makeText(c, "Submitted successfully", Toast.LENGTH_SHORT).show();
                        // onDone runs after the dialog is dismissed; callers use it to leave the
                        // screen or reload a list.
                        onDone.run();
                    }
                }, errorListener(c, dialog)) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as a form-encoded body.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return clientKey();
            }
        };
        stringRequest.setShouldCache(false);
        VolleyQueue.get(c).add(stringRequest);
    }

    private static Map<String, String> clientKey() {
        Map<String, String> headers = new HashMap<>();
        headers.put("CLIENT_KEY", "YOUR_CLIENT_KEY");
        return headers;
    }

    /**
     * Dismisses the dialog and toasts the error; a 404 (empty list) or 400 shows the server's
     * message.
     */
    static Response.ErrorListener errorListener(final Context c, final ProgressDialog dialog) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // Error types not matched below leave this empty, and an empty or null message
                // shows no toast.
                String message = "";
                NetworkResponse response = error.networkResponse;
                if (error instanceof NetworkError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ServerError) {
                    message = "The server could not be found. Please try again after some time!!";
                    // Volley reports most 4xx and 5xx status codes as ServerError. When a body is
                    // present the generic text is replaced by trimMessage's "data" field: a body
                    // [{"data":"No audits"}] toasts "No audits", while a body that is not such an
                    // array yields null and no toast.
                    if (response != null && response.data != null) {
                        message = trimMessage(new String(response.data), "data");
                    }
                } else if (error instanceof AuthFailureError) {
                    message = "Authentication failure!!";
                } else if (error instanceof ParseError) {
                    message = "Parsing error! Please try again after some time!!";
                } else if (error instanceof TimeoutError) {
                    message = "Connection timeout! Please check your internet connection.";
                }
                // Logged under the calling context's class name, such as NonConfirmatoryReport2.
                Log.e(c.getClass().getSimpleName(), "onErrorResponse: " + error.toString());
                if (message != null && !message.isEmpty()) {
                    Toast.makeText(c, message, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Back starts MainActivity and finishes this screen instead of popping the stack.
        startActivity(new Intent(ListofAudits.this, MainActivity.class));
        finish();
    }

    /**
     * Expects a JSON array. It returns the key's field of the last object. It returns null when
     * the text is not an array, the array is empty or the field is missing.
     */
    public static String trimMessage(String json, String key) {
        String trimmedString = null;

        try {
            JSONArray array = new JSONArray(json);

            // Each object overwrites trimmedString, so the last one wins:
            // [{"data":"a"},{"data":"b"}] with key "data" gives "b".
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                trimmedString = obj.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing key in any object, not only the last, lands here and returns null.
            return null;
        }

        return trimmedString;
    }
}
