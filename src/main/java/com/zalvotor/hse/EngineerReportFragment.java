/*
 * Shows an engineer-wise report for a chosen site and date range inside a WebView. onCreate reads
 * the user id and role from the session. onCreateView fills both date fields with yesterday and
 * today, then posts a request for the user's sites; their names fill the spinner and their ids go
 * into a parallel list. Picking a site stores its id and calls loadScorelist, which builds the
 * report URL from the site id, both date texts, the user id and the role. Dates set through the
 * picker reload the same URL once a site is set, and the shared field mth tells the date callback
 * which field was tapped.
 */
package com.zalvotor.hse;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EngineerReportFragment extends Fragment {
    ProgressDialog progressDialog;
    SessionManager session;
    HashMap<String, String> user;
    /**
     * site_id stays null until the spinner reports a selection, so date changes made before that
     * only update the text.
     */
    String user_id, site_id;
    /**
     * Parallel lists: the spinner shows site_list, and the same position in site_list_id gives the
     * id sent to the server.
     */
    ArrayList<String> site_list;
    ArrayList<String> site_list_id;
    String auth;
    TextView from_date, to_date;
    WebView myWebView;
    ProgressBar progressBar;
    Spinner site_apinner;
    Calendar calendar;
    /**
     * mth is 1 when the from field opened the picker and 2 when the to field did; it starts at 1.
     */
    int Year, Month, Day, mth = 1;
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker months are zero-based, so day 5, month 2 and year Y yield "5-3-Y"; no
            // zero padding is added, matching the default texts set in onCreateView.
            String str_fdate = String.valueOf(dayOfMonth) +
                    "-" + String.valueOf(month + 1) + "-" +
                    String.valueOf(year);
            if (mth == 1)
                from_date.setText(str_fdate);
            if (mth == 2)
                to_date.setText(str_fdate);
            // Every date change reloads the report with the current text of both fields, once a
            // site has been selected.
            if (site_id != null)
                loadScorelist();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session is read once here, so both requests use the user_id and auth captured when
        // the fragment was created.
        progressDialog = new ProgressDialog(getActivity());
        session = new SessionManager(getActivity());
        user = session.getUserDetails();
        user_id = user.get("user_id");
        auth = user.get("auth");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_engineer_report, container, false);
        from_date = view.findViewById(R.id.from_report);
        to_date = view.findViewById(R.id.to_report);
        site_apinner = view.findViewById(R.id.spinner_report);
        myWebView = view.findViewById(R.id.report_web);
        progressBar = view.findViewById(R.id.progress_web);
        // The site request runs asynchronously and Volley delivers its reply on the main thread
        // after this method returns, so the date defaults below are already in place when the
        // first report loads.
        loadSiteList();

        calendar = Calendar.getInstance();
        Year = calendar.get(Calendar.YEAR);
        Month = calendar.get(Calendar.MONTH);
        Day = calendar.get(Calendar.DAY_OF_MONTH);

        // default range starts yesterday, across month and year boundaries
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        from_date.setText(yesterday.get(Calendar.DAY_OF_MONTH) + "-" + (yesterday.get(Calendar.MONTH) + 1) + "-" + yesterday.get(Calendar.YEAR));
        // To date is today from the fields read above; Integer.parseInt(String.valueOf(Day))
        // yields Day unchanged, so day 7 of month index 0 gives "7-1-" followed by the year.
        to_date.setText(Integer.parseInt(String.valueOf(Day)) + "-" + (Month + 1) + "-" + Year);

        from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mth = 1;
                showDateDialog();
            }
        });
        to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mth = 2;
                showDateDialog();
            }
        });

        site_apinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes site_list_id because both lists were filled in the same loop
                // order.
                Log.e("Selected", adapterView.getItemAtPosition(i).toString() + " id :" + site_list_id.get(i));
                site_id = site_list_id.get(i);
                // A Spinner normally reports its first item once an adapter is set, so the first
                // site's report loads without a tap.
                loadScorelist();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        return view;

    }

    private void loadSiteList() {
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        // Fresh lists are made on each call; the adapter built in the response wraps site_list
        // itself.
        site_list = new ArrayList<>();
        site_list_id = new ArrayList<>();
        StringRequest postRequest = new StringRequest(Request.Method.POST, ConfigURl.sites_get_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("Site success", response);
                        // Returns when the fragment is no longer attached, because the adapter and
                        // the toast below need an Activity.
                        if (getActivity() == null) return;
                        try {
                            JSONArray arr = new JSONArray(response);
                            // The reply must be a JSON array whose first object carries "code"
                            // and, on success, a "data" array of sites. Any other code leaves the
                            // spinner without an adapter, so no site can be chosen and no report
                            // loads.
                            JSONObject jsonObject = arr.getJSONObject(0);
                            String msg = jsonObject.getString("code");
                            if (msg.equals("success")) {
                                JSONArray array = jsonObject.getJSONArray("data");
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        site_list_id.add(object.getString("sites_id"));
                                        site_list.add(object.getString("sites_name"));
                                    }
                                }
                                // With an empty data array the adapter is still set, which gives
                                // an empty spinner.
                                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                                        android.R.layout.simple_spinner_item, site_list);
                                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                site_apinner.setAdapter(arrayAdapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // A network failure only dismisses the dialog and logs, which also leaves
                        // the spinner empty.
                        Log.e("Login", "onErrorResponse: " + error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // role_id is sent the auth value read from the session.
                params.put("user_id", user_id);
                params.put("role_id", auth);
                return params;
            }
        };
        RequestQueue requestQueue = VolleyQueue.get(getActivity());
        requestQueue.add(postRequest);
    }

    private void showDateDialog() {
        // The picker is seeded with today's date, not with the date already shown in the tapped
        // field; ondate receives the chosen date.
        DatePickerFragment fragment = new DatePickerFragment();
        Calendar calendar = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        fragment.setArguments(args);
        fragment.setCallBack(ondate);
        fragment.show(getFragmentManager(), "Date Picker");

    }

    private void loadScorelist() {
        // Both date fields are read at call time, so the report covers whatever range they show,
        // in d-m-yyyy form.
        String f_date = from_date.getText().toString();
        String t_date = to_date.getText().toString();
        Log.e("url", ConfigURl.base_api + "Report/get_Engineerwise_Report/" + site_id + "/" + f_date + "/" + t_date + "/" + user_id + "/" + auth);
        // The path order is site, from date, to date, user id, auth; site 4 with the default dates
        // gives get_Engineerwise_Report/4/yesterday/today/user/auth.
        myWebView.loadUrl(ConfigURl.base_api + "Report/get_Engineerwise_Report/" + site_id + "/" + f_date + "/" + t_date + "/" + user_id + "/" + auth);
        myWebView.setWebViewClient(new MyWebViewClient());
        myWebView.getSettings().setJavaScriptEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Keeps navigation from the report page inside this fragment's WebView.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Loading the link here and returning true keeps every followed link in this WebView
            // instead of handing it to another app.
            webView.loadUrl(url);
            progressBar.setVisibility(View.GONE);
            return true;
        }
    }

}
