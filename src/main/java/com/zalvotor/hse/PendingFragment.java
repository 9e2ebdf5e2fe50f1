/*
 * Loads the observations for one site and date range from the server and shows them as rows, or an
 * empty view when the reply has none. onCreateView reads the user id and role from the session and
 * the filters from the fragment arguments, then starts the first load. Each load sends a GET
 * through the shared Volley queue under a progress dialog and turns the reply into BeanOpen items
 * behind a new OverallAdapter. The status field links the lifecycle callbacks so the first
 * onResume skips the load onCreateView already made, while every later return to view reloads.
 */
package com.zalvotor.hse;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalvotor.hse.Adapter.OverallAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists every observation of the site and date range in the arguments, whatever its status, and
 * reloads them whenever the fragment returns to view after its first load.
 */
public class PendingFragment extends Fragment {
    RecyclerView recyclerView;
    LinearLayout empty_view;
    /**
     * Rebuilt as a new list at the start of each load, so a reload replaces the rows instead of
     * appending to the previous ones.
     */
    private ArrayList<BeanOpen> Bean;
    OverallAdapter overallAdapter;
    ProgressDialog progressDialog;
    SessionManager session;
    HashMap<String, String> user;
    /**
     * Filters and credentials sent with every load; when the fragment has no arguments the three
     * filters stay null and string concatenation puts the text "null" into the URL.
     */
    String site_id, f_date, t_date, user_id, auth;
    /**
     * "1" until the fragment is first paused or stopped; after that every onResume reloads.
     */
    String status = "1";

    /**
     * Inflates the list, wires the layout manager and dialog, then reads session and arguments
     * before loading, because getobserviation_list builds its URL from those fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pending_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler_overall);
        empty_view = view.findViewById(R.id.empty_view_overall);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressDialog = new ProgressDialog(getActivity());
        session = new SessionManager(getActivity());
        user = session.getUserDetails();
        user_id = user.get("user_id");
        auth = user.get("auth");
        if (getArguments() != null) {
            site_id = getArguments().getString("site_id");
            f_date = getArguments().getString("from_date");
            t_date = getArguments().getString("to_date");
            Log.e("site_id", site_id + ",f_date:" + f_date + ", t_date : " + t_date);
        }
        // The only load before the fragment first pauses; onResume skips loading while status is
        // still "1", so opening the screen sends one request, not two.
        getobserviation_list();
        return view;
    }

    /**
     * Sends the list request and fills the RecyclerView from the reply; the reply arrives later on
     * the main thread, so the dialog stays up until either listener dismisses it.
     */
    private void getobserviation_list() {
        Bean = new ArrayList<>();
        // Empty status and viewed filters match every observation.
        String Url = ConfigURl.observiation_list_url + "?user_id=" + user_id + "&role_id=" + auth + "&observation_status_id=" + "&is_viewed=" +
                "&from_date=" + f_date + "&to_date=" + t_date +
                "&sites_id=" + site_id;
        Log.e("uuuu", Url);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("overall success", response);
                        try {
                            // The reply is a JSON array whose first object holds the rows under
                            // "data"; a missing key or malformed text throws JSONException, which
                            // is only printed, leaving the previous adapter and empty view as they
                            // were.
                            JSONArray dataArray = new JSONArray(response).getJSONObject(0).getJSONArray("data");
                            if (dataArray.length() > 0) {
                                empty_view.setVisibility(View.GONE);
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject obj = dataArray.getJSONObject(i);
                                    BeanOpen beanOpen = new BeanOpen(getActivity());
                                    beanOpen.setUa_uc_observation_id(obj.getString("ua_uc_observation_id"));
                                    beanOpen.setDaily_hse_report_id(obj.getString("daily_hse_report_id"));
                                    beanOpen.setAbservation_code(obj.getString("abservation_code"));
                                    beanOpen.setLocation("null");
                                    beanOpen.setWorkers_exposed(obj.getString("workers_exposed"));
                                    beanOpen.setRisk_factor(obj.getString("risk_factor"));
                                    beanOpen.setTotal_deduction(obj.getString("total_deduction"));
                                    // Keeps at most the first five characters of the time limit:
                                    // an eight-character value is cut to five, and a value of five
                                    // or fewer is kept whole, because Math.min stops substring
                                    // from running past the end.
                                    beanOpen.setTime_limit(obj.getString("time_limit").substring(0, Math.min(5, obj.getString("time_limit").length())));
                                    beanOpen.setObservation_status_id(obj.getString("observation_status_id"));
                                    beanOpen.setCreated_on(obj.getString("created_on"));
                                    beanOpen.setCreated_by(obj.getString("created_by"));
                                    beanOpen.setIs_viewed(obj.getString("is_viewed"));
                                    beanOpen.setVendor(obj.getString("vendor_code"));
                                    beanOpen.setSupervisor(obj.getString("Supervisor"));
                                    beanOpen.setEnginer(obj.getString("siteEngineer"));
                                    // A repeat flag of "0" shows a blank repeat field; any other
                                    // flag shows the server's "repeated" text instead.
                                    if (obj.getString("is_repeat").equals("0")) {
                                        beanOpen.setIs_repeat("");
                                    } else {
                                        beanOpen.setIs_repeat(obj.getString("repeated"));
                                    }
                                    Bean.add(beanOpen);
                                }
                            } else {
                                empty_view.setVisibility(View.VISIBLE);
                            }
                            // A new adapter is set even for an empty reply, so an earlier result
                            // never stays on screen after a reload that finds nothing.
                            overallAdapter = new OverallAdapter(getActivity(), Bean);
                            recyclerView.setAdapter(overallAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // The error can arrive after the fragment has left its activity; showError
                        // needs a live activity, so it is skipped then.
                        if (getActivity() == null) return;
                        LoginActivity.showError(getActivity(), error);
                    }
                });
        // Uses the app-wide queue, so the request is not tied to this fragment and can still
        // answer after it is gone.
        RequestQueue queue = VolleyQueue.get(getActivity());
        queue.add(stringRequest);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the first pause or stop changes the flag; from then on it stays "2" and each resume
        // reloads.
        if (status.equals("1")) {
            status = "2";
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (status.equals("1")) {
            status = "2";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reached on every resume, including the first one right after onCreateView, which is why
        // the flag must still be "1" at that point.
        if (!status.equals("1")) {
            getobserviation_list();
        }
    }
}
