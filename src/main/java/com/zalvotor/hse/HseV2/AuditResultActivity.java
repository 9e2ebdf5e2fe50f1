/*
 * Loads the summary of the session's audit and shows per-category scores in a RecyclerView, with
 * total marks, a percentage and a performance class. onCreate sets up the toolbar and calls
 * auditresultAPI, which shows a blocking progress dialog and sends a GET request with a 30-second
 * timeout. On success each row becomes a map for AuditResultAdapter while the maximum and awarded
 * marks are summed into totals. On failure the Volley error type picks a toast, and a 404 server
 * error swaps the results layout for a "no data" card. trimMessage pulls a field out of error
 * bodies, and the options menu leads to the provisions screen.
 */
package com.zalvotor.hse.HseV2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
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
import com.zalvotor.hse.HseV2.adapter.AuditResultAdapter;
import com.zalvotor.hse.R;
import com.zalvotor.hse.SessionManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditResultActivity extends AppCompatActivity {
    private LinearLayout ll_parent;
    TextView ar_awdtotal,ar_maxtotal,ar_percentage;
    Toolbar toolbar;
    RecyclerView audit_result_recyclerview;
    AuditResultAdapter auditResultAdapter;
    TextView ar_perfclasstxt;
    LinearLayout ar_perfclasslay;
    /**
     * One map per category with keys category, maximum_score, marksgot and marksmax; handed to
     * AuditResultAdapter after each successful load.
     */
    List<HashMap<String,String>> auditresult = new ArrayList<>();
    SessionManager sessionManager;

    /**
     * Running totals summed over all rows of one response; reset at the start of auditresultAPI.
     */
    int maxmarks,awdmarks;
    /**
     * arvalue is the raw awarded/maximum ratio; arpercent is that ratio times 100, rounded to at
     * most two decimals.
     */
    Double arpercent,arvalue;
    private CardView nocard;
    private TextView tv_message;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2auditresults);
        ar_awdtotal=findViewById(R.id.ar_awdtotal);
        ar_maxtotal=findViewById(R.id.ar_maxtotal);
        ar_percentage=findViewById(R.id.ar_percentage);
        audit_result_recyclerview=findViewById(R.id.audit_result_recyclerview);
        ar_perfclasstxt=findViewById(R.id.ar_perfclasstxt);
        ar_perfclasslay=findViewById(R.id.ar_perfclasslay);
        nocard = findViewById(R.id.nocard);
        ll_parent=findViewById(R.id.ll_parent);
        tv_message = findViewById(R.id.tv_message);

        sessionManager=new SessionManager(getApplicationContext());
        // If toolbar setup throws, the stack trace is printed and the summary request is still
        // sent below.
        try {
            setToolbar();
            toolbar.setNavigationIcon(R.drawable.backarrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent ar= new Intent(AuditResultActivity.this, ProjectsList.class);
                    startActivity(ar);
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        auditresultAPI();
    }



    private void setToolbar() {

        toolbar=findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
    }
    @Override
    public void onBackPressed()
    {
        Intent ar= new Intent(AuditResultActivity.this, ProjectsList.class);
        startActivity(ar);
        finish();
    }
    private void auditresultAPI() {

        // Totals and list are reset so that a repeated call starts from zero instead of adding to
        // earlier results.
        maxmarks=0;
        awdmarks=0;
        arpercent=0.0;
        auditresult.clear();
        // The dialog cannot be cancelled by the user; it is dismissed in the success handler, in
        // its JSON catch and in the error handler.
        final ProgressDialog progressDialog = new ProgressDialog(AuditResultActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Loading..");
        progressDialog.setTitle("Please wait");
        progressDialog.show();

        String url=ConfigURl.base + "demo/hsev2/resthsev2/v1/Audit/getAuditSummary?audit_id="+sessionManager.getAuditID();

        Log.e("Audit_getAuditSummary", url);

        StringRequest arrequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response", response);
                // The results layout is made visible once a response arrives, since the 404 path
                // hides it.
                ll_parent.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
                try {
                    JSONArray ar = new JSONArray(response);
                    // Cleared again so the list holds only the rows of this response.
                    auditresult.clear();
                    for (int i = 0; i < ar.length(); i++) {

                        JSONObject auditsummary = ar.optJSONObject(i);

                        HashMap<String, String> auditresultmap = new HashMap<>();

                        // The marksgot value put here is replaced below by either the raw score or
                        // "0".
                        auditresultmap.put("category", auditsummary.getString("audit_sub_element"));
                        auditresultmap.put("maximum_score", auditsummary.getString("maximum_score"));
                        auditresultmap.put("marksgot", auditsummary.getString("score_award"));


                        // Both scores are checked as strings first, so a row such as maximum_score
                        // "10", score_award "null" adds 10 to the maximum total and 0 to the
                        // awarded total, and stores marksgot as "0".
                        String marksmax = auditsummary.getString("maximum_score");
                        String marksgot = auditsummary.getString("score_award");

                        int maxscore;
                        int maxmrk;
                        int awdmrk;

                        // A "null" score from the server counts as zero
                        if (!marksmax.contains("null")) {
                            maxmrk = Integer.parseInt(auditsummary.getString("maximum_score"));

                            auditresultmap.put("marksmax", auditsummary.getString("maximum_score"));
                        } else {
                            maxmrk = 0;
                            maxscore=0;

                            auditresultmap.put("marksmax", String.valueOf(maxscore));


                        }


                        if (!marksgot.contains("null")) {
                            awdmrk = Integer.parseInt(auditsummary.getString("score_award"));

                            auditresultmap.put("marksgot", auditsummary.getString("score_award"));
                        } else {
                            awdmrk = 0;
                            maxscore=0;

                            auditresultmap.put("marksgot", String.valueOf(maxscore));


                        }


                        // Each row's marks are added to the totals, so with rows (10, 8) and (20,
                        // 15) the totals become 30 and 23.
                        maxmarks = maxmarks + maxmrk;
                        awdmarks = awdmarks + awdmrk;

                        auditresult.add(auditresultmap);

                    }
                    Log.e(" datalist ", String.valueOf(auditresult.toString()));
                    ar_maxtotal.setText(String.valueOf(maxmarks));
                    ar_awdtotal.setText(String.valueOf(awdmarks));


                    // A percentage is computed only when both totals are non-zero; otherwise
                    // arpercent is 0.0, which falls into the last branch below and clears the
                    // class text.
                    if (maxmarks != 0 && awdmarks != 0) {

                        // The US locale makes the formatter use '.' as decimal separator, so
                        // Double.valueOf can parse its output; "###.##" keeps at most two
                        // decimals, e.g. 2/3 gives 66.666… and then "66.67".
                        DecimalFormat decimalFormat = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.US));

                        // Both totals are converted to Double so the division is not integer
                        // division; 23/30 gives 0.7666…, which becomes 76.67 and falls in the
                        // "V.Good" band.
                        arvalue = (Double.valueOf(awdmarks) / Double.valueOf(maxmarks));
                        arpercent = Double.valueOf(decimalFormat.format(arvalue * 100));
                        Log.e(" maxmarks ", String.valueOf(maxmarks));
                        Log.e(" awdmarks ", String.valueOf(awdmarks));
                        Log.e(" arvalue ", String.valueOf(arvalue));
                        Log.e(" arpercent ", String.valueOf(arpercent));

                    } else {

                        arpercent = 0.0;

                    }


                    // Bands are half-open on the left: (0,25] is "Unsatisfactory" on red, and
                    // (25,50], (50,60], (60,75], (75,90] and (90,100] are the green classes;
                    // exactly 75.0 is "Good". Values of 0 or above 100 clear the text and leave
                    // the background unchanged.
                    if (arpercent > 0.00 && arpercent <= 25.00) {

                        ar_perfclasstxt.setText("Unsatisfactory");
                        ar_perfclasslay.setBackgroundColor(getResources().getColor(R.color.red));


                    } else if (arpercent > 25.00 && arpercent <= 50.00) {

                        ar_perfclasstxt.setText("Just satisfactory");
                        ar_perfclasslay.setBackgroundColor(getResources().getColor(R.color.green));



                    } else if (arpercent > 50.00 && arpercent <= 60.00) {

                        ar_perfclasstxt.setText("Satisfactory");
                        ar_perfclasslay.setBackgroundColor(getResources().getColor(R.color.green));



                    } else if (arpercent > 60.00 && arpercent <= 75.00) {

                        ar_perfclasstxt.setText("Good");
                        ar_perfclasslay.setBackgroundColor(getResources().getColor(R.color.green));



                    } else if (arpercent > 75.00 && arpercent <= 90.00) {

                        ar_perfclasstxt.setText("V.Good");
                        ar_perfclasslay.setBackgroundColor(getResources().getColor(R.color.green));



                    } else if (arpercent > 90.00 && arpercent <= 100.00) {

                        ar_perfclasstxt.setText("Excellent");
                        ar_perfclasslay.setBackgroundColor(getResources().getColor(R.color.green));



                    }else {

                        ar_perfclasstxt.setText("");

                    }

                    ar_maxtotal.setText(String.valueOf(maxmarks));
                    ar_awdtotal.setText(String.valueOf(awdmarks));
                    ar_percentage.setText(String.valueOf(arpercent));

                    // A new adapter is built on every successful load and attached together with a
                    // vertical LinearLayoutManager.
                    auditResultAdapter=new AuditResultAdapter(AuditResultActivity.this,auditresult);
                    auditResultAdapter.notifyDataSetChanged();
                    audit_result_recyclerview.setAdapter(auditResultAdapter);
                    audit_result_recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    // A JSON failure dismisses the dialog and shows a toast; totals and the list
                    // keep whatever was parsed before the failure.
                    Toast.makeText(getApplicationContext(), "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                }
                Log.e("Length", "S " + auditresult.size());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The dialog is dismissed before any branch runs, so every error path releases the
                // screen.
                progressDialog.dismiss();

                NetworkResponse response = error.networkResponse;

                Log.e("response_error", error.toString());

                // Branches are tested in order, and the first error type that matches decides the
                // toast or layout change.
                if (error instanceof NetworkError) {

                    Toast.makeText(getApplicationContext(), "Cannot connect to internet...Please check your connection!", Toast.LENGTH_SHORT).show();

                } else if (error instanceof ServerError) {

                    Log.e("stackcheck1111","3"+error.toString());

                    // With a body, a 400 only logs the server's message and a 404 hides the
                    // results and shows the no-data card; other status codes show nothing. Without
                    // a body a generic server toast is shown.
                    if (response != null && response.data != null) {

                        int status = response.statusCode;

                        switch (status) {

                            case 400:

                                String bad_response = new String(response.data);
                                String badmessage = trimMessage(bad_response, "message");

                                Log.e("message2","" + badmessage);


                                break;

                            case 404:

                                String not_found = new String(response.data);

                                String message = trimMessage(not_found, "data");

                                ll_parent.setVisibility(View.GONE);
                                nocard.setVisibility(View.VISIBLE);
                                tv_message.setText("Data not be found");
                                break;


                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_SHORT).show();

                    }


                } else if (error instanceof AuthFailureError) {


                    Log.e("stackcheck1111","3"+error.toString());

                    // For an auth failure a 403 body's data field is logged, and the
                    // authentication toast is shown whatever the status.
                    if (response != null && response.data != null) {

                        int status = response.statusCode;
                        switch (status) {
                            case 403:

                                String bad_response = new String(response.data);

                                String badmessage = trimMessage(bad_response, "data");

                                Log.e("message3",""+ badmessage);

                                break;
                        }

                    }

                    Toast.makeText(getApplicationContext(), "Authentication failure!!", Toast.LENGTH_SHORT).show();

                } else if (error instanceof ParseError) {

                    Toast.makeText(getApplicationContext(), "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();

                } else if (error instanceof NoConnectionError) {

                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_SHORT).show();

                } else if (error instanceof TimeoutError) {

                    Toast.makeText(getApplicationContext(), "Connection timeout! Please check your internet connection.", Toast.LENGTH_SHORT).show();

                } else if (response != null && response.data != null) {

                    if (response != null && response.data != null) {

                        int status = response.statusCode;
                        String message;

                        switch (status) {
                            case 400:

                                String bad_response = new String(response.data);
                                message = trimMessage(bad_response, "data");

                                break;

                            case 404:

                                String not_found = new String(response.data);

                                message = trimMessage(not_found, "data");

                                break;

                            default:
                                message = null;

                                break;

                        }

                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(getApplicationContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_SHORT).show();

                    }

                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                // Every summary request carries a CLIENT_KEY header.
                headers.put("CLIENT_KEY", "YOUR_CLIENT_KEY");

                return headers;
            }

        };


        // 30000 ms initial timeout, with Volley's default retry count and backoff multiplier.
        arrequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Caching is off so each load reflects the current scores on the server.
        arrequest.setShouldCache(false);

        RequestQueue requestQueue = VolleyQueue.get(this);

        requestQueue.add(arrequest);

    }

    // Returns the key's field of the last object of the JSON array.
    public String trimMessage(String json, String key) {
        // Stays null unless the loop assigns it, so an empty array returns null.
        String trimmedString = null;

        try {

            // The body must be a JSON array of objects that each have the key. An empty array,
            // or a body that fails to parse, returns null.
            JSONArray array = new JSONArray(json);
            // Each object overwrites the result, so [{"data":"a"},{"data":"b"}] with key "data"
            // returns "b"; if any object lacks the key, getString throws and the whole call
            // returns null.
            for (int i = 0; i < array.length(); i++) {


                JSONObject jsonObject = array.getJSONObject(i);

                trimmedString = jsonObject.getString(key);


            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return trimmedString;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the provisions menu, whose action_Provision item is handled below.
        getMenuInflater().inflate(R.menu.provisionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The provision action opens ProvideProvisions and finishes this screen; any other item
        // goes to the default handling.
        if( id == R.id.action_Provision ) {
            Intent pro=new Intent(AuditResultActivity.this, ProvideProvisions.class);
            startActivity(pro);
            finish();

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }




}
