/*
 * Shows a server-generated report in a WebView, filtered by site and date range. Setup reads the
 * user id and auth value from the session, fills both date fields, and posts a request for the
 * site list. When the site list arrives it fills the spinner. Choosing a site, or picking a new
 * date once a site is chosen, rebuilds a report URL from the site id, the two dates and the
 * session values, and loads it. The intent extra "type" picks which of five report loaders runs;
 * the shared fields site_id, fromValue and toValue carry the current selection between callbacks.
 */
package com.zalvotor.hse;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EngineerReport extends AppCompatActivity {
    /**
     * Report kind from the intent extra "type"; matched without regard to case against five fixed
     * names, and any other value loads no report.
     */
    String type;
    Calendar calendar;
    int Year;
    int Month;
    int Day;
    /**
     * Last dates converted to yyyy-MM-dd; they keep their previous value when a field fails to
     * parse.
     */
    String fromValue, toValue;
    /**
     * Reads the date text shown in the two fields; lenient numeric parsing also accepts
     * single-digit day and month such as "5-3-2024".
     */
    SimpleDateFormat input = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Server-side format, so "5-3-2024" becomes "2024-03-05".
     */
    SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Which field the next picked date goes to: 1 for the from field, 2 for the to field; set by
     * each field's click listener before the dialog opens.
     */
    int mth = 1;
    Spinner site_apinner;
    String site_id;
    TextView from_date, to_date;
    /**
     * Parallel lists filled in the same loop, so a spinner position indexes both the display name
     * and its site id.
     */
    ArrayList<String> site_list, site_list_id;
    ProgressDialog progressDialog;
    SessionManager session;
    HashMap<String, String> user;
    /**
     * auth is sent as role_id when fetching sites and as the last path segment of every report
     * URL.
     */
    String user_id, auth;
    Toolbar toolbar;
    WebView myWebView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_engineer_report);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        from_date = findViewById(R.id.from_report);
        to_date = findViewById(R.id.to_report);
        site_apinner = findViewById(R.id.spinner_report);
        myWebView = findViewById(R.id.report_web);
        progressBar = findViewById(R.id.progress_web);
        progressDialog = new ProgressDialog(this);
        session = new SessionManager(getApplicationContext());
        // The map's "user_id" and "auth" entries feed every request this screen makes.
        user = session.getUserDetails();
        user_id = user.get("user_id");
        auth = user.get("auth");
        type = getIntent().getStringExtra("type");
        Log.d("type", type);
        // Started before the dates are set, but its response is delivered later, so the fields
        // already hold text when the first report loads.
        loadSiteList();
        calendar = Calendar.getInstance();
        Year = calendar.get(Calendar.YEAR);
        Month = calendar.get(Calendar.MONTH);
        Day = calendar.get(Calendar.DAY_OF_MONTH);

        // Only the from field moves back a day; Year, Month and Day were read first, so the to
        // field still shows today. If today is 1-3-2024, from shows 29-2-2024 and to shows
        // 1-3-2024.
        calendar.add(Calendar.DATE, -1);
        // Calendar months run from 0, hence the +1; day and month are not zero-padded.
        from_date.setText(calendar.get(Calendar.DAY_OF_MONTH) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR));
        to_date.setText(Integer.parseInt(String.valueOf(Day)) + "-" + (Month + 1) + "-" + Year);
        from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mth = 1;
                showDateDialog();
            }
        });
        to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mth = 2;
                showDateDialog();
            }
        });
        // Runs on each site choice, including the first item the spinner selects once the adapter
        // is set, so the first site's report loads as soon as the site list arrives.
        site_apinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.e("Selected", parent.getItemAtPosition(position).toString() + " id :" + site_list_id.get(position));
                // Stored so later date picks can reload the report for the same site.
                site_id = site_list_id.get(position);
                if (type.equalsIgnoreCase("EngineerReport")) {
                    toolbar.setTitle("ENGINEER REPORT");
                    loadEngineerScorelist();
                } else if (type.equalsIgnoreCase("VendorReport")) {
                    toolbar.setTitle("VENDOR REPORT");
                    loadVendorScorelist();
                } else if (type.equalsIgnoreCase("InchargeReport")) {
                    toolbar.setTitle("INCHARGE REPORT");
                    loadInchargeScorelist();
                } else if (type.equalsIgnoreCase("InchargeScoreReportChart")) {
                    toolbar.setTitle("INCHARGE SCORE REPORT");
                    loadInchargeScoreChart();
                } else if (type.equalsIgnoreCase("EnginneerScoreReportChart")) {
                    toolbar.setTitle("ENGINEER SCORE REPORT");
                    loadEngineerScoreChart();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Converts both fields, then loads the engineer-wise report. The URL path here carries the
     * date text exactly as displayed (d-M-yyyy) followed by site, user and auth, while the other
     * loaders send converted dates with site after them.
     */
    private void loadEngineerScorelist() {
        String from_date_pass = from_date.getText().toString();
        try {
            Date date = input.parse(from_date_pass);
            fromValue = String.valueOf(output.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String to_date_pass = to_date.getText().toString();
        try {
            Date date = input.parse(to_date_pass);
            toValue = String.valueOf(output.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Logged and loaded URLs are built from the same parts.
        Log.e("url", ConfigURl.base_api + "Report/get_Engineerwise_Report/" + site_id + "/" + from_date_pass + "/" + to_date_pass + "/" + user_id + "/" + auth);
        myWebView.loadUrl(ConfigURl.base_api + "Report/get_Engineerwise_Report/" + site_id + "/" + from_date_pass + "/" + to_date_pass + "/" + user_id + "/" + auth);
        // JavaScript is enabled and the client set after loadUrl has been called; the load runs
        // asynchronously, so this page load still uses them.
        WebSettings settings = myWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        final Activity activity = this;
        // Each call installs a fresh client that replaces the one before. Load errors appear as a
        // short toast with the WebView's description, and the progress bar is hidden once the new
        // page is about to be drawn.
        myWebView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        // An intent "url" extra, when present, is loaded right after and replaces the report page
        // in the same WebView.
        if (getIntent().getStringExtra("url") != null) {
            myWebView.loadUrl(getIntent().getStringExtra("url"));
        }

    }

    /**
     * Loads the vendor report, path order: from, to, site, user, auth. If a date field fails to
     * parse, the previous fromValue/toValue is reused, and it is null if none has parsed yet.
     */
    private void loadVendorScorelist() {
        String from_date_pass = from_date.getText().toString();
        try {
            Date date = input.parse(from_date_pass);
            fromValue = String.valueOf(output.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String to_date_pass = to_date.getText().toString();
        try {
            Date date = input.parse(to_date_pass);
            toValue = String.valueOf(output.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String url = ConfigURl.base_api + "Report/get_vendor_Report/" + fromValue + "/" + toValue + "/" + site_id + "/" + user_id + "/" + auth;
        Log.e("vendor_Report_url", ConfigURl.base_api + "Report/get_vendor_Report/" + fromValue + "/" + toValue + "/" + site_id + "/" + user_id + "/" + auth);
        myWebView.loadUrl(url);
        WebSettings settings = myWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        final Activity activity = this;
        myWebView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        if (getIntent().getStringExtra("url") != null) {
            myWebView.loadUrl(getIntent().getStringExtra("url"));
        }
    }

    /**
     * Same steps as the vendor loader, aimed at the incharge report endpoint.
     */
    private void loadInchargeScorelist() {
        String from_date_pass = from_date.getText().toString();
        try {
            Date date = input.parse(from_date_pass);
            fromValue = String.valueOf(output.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String to_date_pass = to_date.getText().toString();
        try {
            Date date = input.parse(to_date_pass);
            toValue = String.valueOf(output.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String url = ConfigURl.base_api + "Report/get_incharge_Report/" + fromValue + "/" + toValue + "/" + site_id + "/" + user_id + "/" + auth;
        Log.e("incharge_Report_url", ConfigURl.base_api + "Report/get_incharge_Report/" + fromValue + "/" + toValue + "/" + site_id + "/" + user_id + "/" + auth);
        myWebView.loadUrl(url);
        WebSettings settings = myWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        final Activity activity = this;
        myWebView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        if (getIntent().getStringExtra("url") != null) {
            myWebView.loadUrl(getIntent().getStringExtra("url"));
        }
    }

    /**
     * Chart variant built on ConfigURl.base_image with an "api/" prefix rather than base_api.
     */
    private void loadInchargeScoreChart() {
        String from_date_pass = from_date.getText().toString();
        try {
            Date date = input.parse(from_date_pass);
            fromValue = String.valueOf(output.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String to_date_pass = to_date.getText().toString();
        try {
            Date date = input.parse(to_date_pass);
            toValue = String.valueOf(output.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String url = ConfigURl.base_image + "api/Report/getInchargeScoreReport/" + fromValue + "/" + toValue + "/" + site_id + "/" + user_id + "/" + auth;
        Log.e("incharge_Report_chart", ConfigURl.base_image + "api/Report/getInchargeScoreReport/" + fromValue + "/" + toValue + "/" + site_id + "/" + user_id + "/" + auth);
        myWebView.loadUrl(url);
        WebSettings settings = myWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Wide viewport with overview mode lets the page's own viewport width apply and zooms out
        // to fit it on screen.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        final Activity activity = this;
        myWebView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        if (getIntent().getStringExtra("url") != null) {
            myWebView.loadUrl(getIntent().getStringExtra("url"));
        }
    }

    /**
     * Engineer-wise chart; same URL layout and WebView settings as the incharge chart.
     */
    private void loadEngineerScoreChart() {
        String from_date_pass = from_date.getText().toString();
        try {
            Date date = input.parse(from_date_pass);
            fromValue = String.valueOf(output.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String to_date_pass = to_date.getText().toString();
        try {
            Date date = input.parse(to_date_pass);
            toValue = String.valueOf(output.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String url = ConfigURl.base_image + "api/Report/getEngineerwiseScoreReport/" + fromValue + "/" + toValue + "/" + site_id + "/" + user_id + "/" + auth;
        Log.e("engineer_Report_chart", ConfigURl.base_image + "api/Report/getEngineerwiseScoreReport/" + fromValue + "/" + toValue + "/" + site_id + "/" + user_id + "/" + auth);
        myWebView.loadUrl(url);
        WebSettings settings = myWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        final Activity activity = this;
        myWebView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        if (getIntent().getStringExtra("url") != null) {
            myWebView.loadUrl(getIntent().getStringExtra("url"));
        }
    }

    /**
     * Posts user_id and role_id to the sites URL and fills the spinner from the reply. A modal
     * progress dialog shows until either listener runs. The lists are replaced with new empty ones
     * first, so a repeat call does not keep old entries.
     */
    private void loadSiteList() {

        progressDialog.setMessage("Loading...");
        progressDialog.show();
        site_list = new ArrayList<>();
        site_list_id = new ArrayList<>();

        StringRequest strReq = new StringRequest(Request.Method.POST, ConfigURl.sites_get_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("Site success", response);

                        try {
                            // Expects a JSON array whose first object holds "code" and "data"; an
                            // empty array or a missing key throws JSONException, which is only
                            // printed, leaving the spinner without an adapter.
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            // Any code other than "success" also leaves the spinner unset, so no
                            // report is ever loaded on this screen.
                            if (jsonObject.getString("code").equals("success")) {
                                JSONArray jsonArrayData = jsonObject.getJSONArray("data");

                                // An empty data array still sets an empty adapter; no item is
                                // selected, so no report loads.
                                if (jsonArrayData.length() > 0) {
                                    for (int i = 0; i < jsonArrayData.length(); i++) {
                                        JSONObject obj = jsonArrayData.getJSONObject(i);
                                        site_list_id.add(obj.getString("sites_id"));
                                        site_list.add(obj.getString("sites_name"));
                                    }
                                }
                                // Built over site_list, so spinner positions match site_list_id
                                // indexes.
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(EngineerReport.this, android.R.layout.simple_spinner_item, site_list);
                                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                site_apinner.setAdapter(dataAdapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if (error instanceof NetworkError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                }
                // Every failure, whatever its kind, ends up logged here; the only other effect is
                // dismissing the dialog.
                Log.e("Login", "onErrorResponse: " + error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                params.put("role_id", auth);
                return params;
            }

        };
        // Shared request queue from the application context, so it is not tied to this activity.
        RequestQueue queue = VolleyQueue.get(getApplicationContext());
        queue.add(strReq);
    }


    /**
     * Opens the date picker preset to today every time, not to the date already shown in the
     * field; the picked date comes back through ondate.
     */
    private void showDateDialog() {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        Calendar calendarDFT = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calendarDFT.get(Calendar.YEAR));
        args.putInt("month", calendarDFT.get(Calendar.MONTH));
        args.putInt("day", calendarDFT.get(Calendar.DAY_OF_MONTH));
        datePickerFragment.setArguments(args);
        // The fragment reports the chosen date to this listener.
        datePickerFragment.setCallBack(ondate);
        datePickerFragment.show(getFragmentManager(), "Date Picker");
    }

    /**
     * Writes the picked date into the field chosen by mth and reloads the current report, using
     * the same type-to-loader mapping as the spinner listener.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, so picking 5 March 2024 gives "5-3-2024", the same
            // unpadded form used in onCreate.
            String dateValue = String.valueOf(dayOfMonth) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(year);
            // Two separate checks, so any mth value other than 1 or 2 updates neither field.
            if (mth == 1) {
                from_date.setText(dateValue);
            }
            if (mth == 2) {
                to_date.setText(dateValue);
            }
            // The report loads once a site has been selected.
            if (site_id == null) return;
            if (type.equalsIgnoreCase("EngineerReport")) {
                toolbar.setTitle("ENGINEER REPORT");
                loadEngineerScorelist();
            } else if (type.equalsIgnoreCase("VendorReport")) {
                toolbar.setTitle("VENDOR REPORT");
                loadVendorScorelist();
            } else if (type.equalsIgnoreCase("InchargeReport")) {
                toolbar.setTitle("INCHARGE REPORT");
                loadInchargeScorelist();
            } else if (type.equalsIgnoreCase("InchargeScoreReportChart")) {
                toolbar.setTitle("INCHARGE SCORE REPORT");
                loadInchargeScoreChart();
            } else if (type.equalsIgnoreCase("EnginneerScoreReportChart")) {
                toolbar.setTitle("ENGINEER SCORE REPORT");
                loadEngineerScoreChart();
            }
        }

    };
}
