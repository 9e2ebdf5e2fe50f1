/*
 * Loads and lists observations for the signed-in user. onCreateView reads the user id and auth
 * from the session, and the site and date range from the arguments. getobserviation_list then
 * sends one GET request through the shared Volley queue. The response listener turns each entry of
 * the returned data array into a BeanOpen, collects them in Bean and hands that list to
 * JayBaseAdapter, or shows the empty view when the array has no entries. Each row opens
 * ObsDetailsActivity for its observation, and the fields must be set before the request is built
 * because the URL is made from them.
 */
package com.zalvotor.hse;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteFragment extends Fragment {
    LinearLayout empty_cart_view;
    RelativeLayout cart_item_view;
    /**
     * Rebuilt on every load and passed by reference to the adapter, which reads rows straight from
     * this list.
     */
    private ArrayList<BeanOpen> Bean;
    private JayBaseAdapter baseAdapter;
    private ListView listview;
    ProgressDialog progressDialog;
    SessionManager session;
    HashMap<String, String> user;
    String user_id, auth;
    SharedPreferences sharedPreferences;
    /**
     * site_id, f_date and t_date go into the request URL. A null one appears there as the text
     * null, because Java string concatenation renders null that way.
     */
    String status_open, is_viewed, site_id, from, to, t_date, f_date;

    /**
     * The values are put in the arguments under the keys is_viewed, status_open, from_date and
     * to_date.
     */
    public static CompleteFragment newInstance(String completed, String s, String from, String to) {
        CompleteFragment fragmentFirst = new CompleteFragment();
        Bundle args = new Bundle();
        args.putString("is_viewed", completed);
        args.putString("status_open", s);
        args.putString("from_date", from);
        args.putString("to_date", to);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_fragment, container, false);
        listview = view.findViewById(R.id.list_view_completed);

        empty_cart_view = view.findViewById(R.id.empty_view_completed);
        progressDialog = new ProgressDialog(getActivity());
        session = new SessionManager(getActivity());
        // From this map, user_id is sent as user_id and auth is sent as role_id in the list
        // request.
        user = session.getUserDetails();
        user_id = user.get("user_id");
        auth = user.get("auth");

        // Without arguments, site_id and both dates stay null and the preference is not written.
        if (getArguments() != null) {
            site_id = getArguments().getString("site_id");
            f_date = getArguments().getString("from_date");
            t_date = getArguments().getString("to_date");

            Log.e("site_id", site_id + ",f_date:" + f_date + ", t_date : " + t_date);
            // apply writes asynchronously, so the value is visible in memory at once while the
            // disk write may finish later.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("site_id", site_id);
            editor.apply();
        }
        // Called only after the fields above are filled, since the request URL is assembled from
        // them.
        getobserviation_list();
        return view;
    }

    private void getobserviation_list() {
        // A fresh list on each call, so a reload does not append to rows from an earlier response.
        Bean = new ArrayList<>();
        progressDialog.setMessage("Loading...");
        // Dismissed again in both the success listener and the error listener.
        progressDialog.show();
        Log.e("completed Url", ConfigURl.observiation_list_url + "?user_id=" + user_id + "&role_id=" + auth + "&observation_status_id=3&is_viewed=1&from_date=" + f_date +
                "&to_date=" + t_date + "&sites_id=" + site_id);
        // observation_status_id=3 and is_viewed=1 are fixed in the query; only the user, role,
        // dates and site vary between calls.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ConfigURl.observiation_list_url + "?user_id=" + user_id + "&role_id=" + auth + "&observation_status_id=3&is_viewed=1&from_date=" + f_date +
                "&to_date=" + t_date + "&sites_id=" + site_id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("Completed success", response);

                        JSONArray jsonResponse, jsonaddr = null;

                        try {
                            // The body must be a JSON array whose first element holds a data
                            // array. Any other shape throws JSONException, which is caught below.
                            jsonResponse = new JSONArray(response);
                            JSONObject jsonobj = jsonResponse.getJSONObject(0);
                            jsonaddr = jsonobj.getJSONArray("data");
                            if (jsonaddr.length() > 0) {
                                empty_cart_view.setVisibility(View.GONE);
                                for (int i = 0; i < jsonaddr.length(); i++) {
                                    JSONObject jsonObject = jsonaddr.getJSONObject(i);
                                    BeanOpen bean = new BeanOpen(getActivity());
                                    bean.setUa_uc_observation_id(jsonObject.getString("ua_uc_observation_id"));
                                    bean.setDaily_hse_report_id(jsonObject.getString("daily_hse_report_id"));
                                    bean.setAbservation_code(jsonObject.getString("abservation_code"));
                                    // Location is not read from the entry; every bean gets the
                                    // literal text null.
                                    bean.setLocation("null");
                                    bean.setWorkers_exposed(jsonObject.getString("workers_exposed"));
                                    bean.setRisk_factor(jsonObject.getString("risk_factor"));
                                    bean.setTotal_deduction(jsonObject.getString("total_deduction"));
                                    // Only the first five characters are kept, so "08:30:00" shows
                                    // as "08:30". A shorter value is kept whole.
                                    bean.setTime_limit(jsonObject.getString("time_limit").substring(0, Math.min(5, jsonObject.getString("time_limit").length())));
                                    bean.setObservation_status_id(jsonObject.getString("observation_status_id"));
                                    bean.setCreated_on(jsonObject.getString("created_on"));
                                    bean.setCreated_by(jsonObject.getString("created_by"));
                                    bean.setIs_viewed(jsonObject.getString("is_viewed"));
                                    bean.setVendor(jsonObject.getString("vendor_code"));
                                    bean.setSupervisor(jsonObject.getString("Supervisor"));
                                    bean.setEnginer(jsonObject.getString("siteEngineer"));
                                    // An is_repeat of exactly "0" leaves the repeat label blank.
                                    // Any other value shows the entry's repeated text instead.
                                    if (jsonObject.getString("is_repeat").equals("0")) {
                                        bean.setIs_repeat("");
                                    } else {
                                        bean.setIs_repeat(jsonObject.getString("repeated"));
                                    }

                                    Bean.add(bean);
                                }
                                // The adapter is attached only after the loop ends. An entry
                                // missing a key throws before this point, so no rows are shown at
                                // all rather than a partial list.
                                baseAdapter = new JayBaseAdapter(getActivity(), Bean);
                                listview.setAdapter(baseAdapter);

                            } else {
                                empty_cart_view.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // On a parse failure the dialog is already dismissed, and neither the
                            // list nor the empty view changes.
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // The dialog is dismissed first. A detached fragment then returns before building
                // a Toast, which needs a Context.
                if (getActivity() == null) return;
                // Stays null when the error matches none of the types checked below.
                String message = null;
                if (error instanceof NetworkError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ServerError) {
                    message = "The server could not be found. Please try again after some time!!";
                } else if (error instanceof AuthFailureError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    message = "Parsing error! Please try again after some time!!";
                } else if (error instanceof NoConnectionError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof TimeoutError) {
                    message = "Connection TimeOut! Please check your internet connection.";
                }
                Log.e("Login", "onErrorResponse: " + error.toString());
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

            }
        });
        VolleyQueue.get(getActivity()).add(stringRequest);
    }

    /**
     * Parses created_on with the pattern below and returns the epoch milliseconds as a decimal
     * string, or null when parsing throws.
     */
    private String DateToMillis(String created_on) {
        DateFormat dateFormat = new SimpleDateFormat("YYYY-MM-DD HH:MM:SS");
        Date date;
        String spesificTimeInMillis = null;
        try {
            date = dateFormat.parse(created_on);
            spesificTimeInMillis = String.valueOf(date.getTime());
            Log.e("Today is ", String.valueOf(date.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return spesificTimeInMillis;
    }

    /**
     * Backs the list view with the BeanOpen rows; an item's position doubles as its id.
     */
    public class JayBaseAdapter extends BaseAdapter {
        Context context;
        ArrayList<BeanOpen> beanlist;

        public JayBaseAdapter(Context context, ArrayList<BeanOpen> beanlist) {
            this.context = context;
            this.beanlist = beanlist;
        }

        @Override
        public int getCount() {
            return beanlist.size();
        }

        @Override
        public Object getItem(int i) {
            return beanlist.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Overwritten on every getView call, so it holds the last bound position, not the position
         * of a tapped row.
         */
        int item_possition;

        @Override
        public View getView(int possition, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is offered. Its child views are cached
            // in a ViewHolder stored as the view's tag, so reuse skips findViewById.
            if (view == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_item_complete, null);
                viewHolder.nav_to = view.findViewById(R.id.click_to_nav);
                viewHolder.title = view.findViewById(R.id.title);
                viewHolder.repeated = view.findViewById(R.id.repeat);
                viewHolder.engineer = view.findViewById(R.id.engineer_complete);

                viewHolder.sub_title = view.findViewById(R.id.sub_title);

                view.setTag(viewHolder);


            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Declared final so the click listener below captures this row's bean.
            final BeanOpen bean = (BeanOpen) getItem(possition);
            item_possition = possition;
            viewHolder.title.setText(bean.getAbservation_code());
            viewHolder.repeated.setText(bean.getIs_repeat());
            // The creation time goes through getDAte, so unparseable text is shown exactly as
            // received.
            viewHolder.sub_title.setText(getDAte(bean.getCreated_on()));
            viewHolder.engineer.setText(bean.getEnginer());


            // The listener is replaced on each bind, so a recycled row opens the observation it
            // currently shows.
            viewHolder.nav_to.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ObsDetailsActivity.class);
                    // Sends the observation id, plus the fixed from value complete, as extras.
                    intent.putExtra("ua_uc_observation_id", bean.getUa_uc_observation_id());
                    intent.putExtra("from", "complete");
                    startActivity(intent);

                }
            });

            return view;
        }

        /**
         * Holds the row's child views that getView looks up once and reuses.
         */
        private class ViewHolder {
            ImageView image, delete, plus;
            TextView repeated;
            TextView title, area, time, sub_title, engineer;
            RelativeLayout add_cart, plus_item, minus_item;

            LinearLayout nav_to;
        }
    }

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" into "dd-MMM-yyyy HH:mm". Seconds are dropped, and the month
     * appears as an abbreviated name in the default locale. Other text is returned as it is.
     */
    private String getDAte(String created_on) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date value = null;
        try {
            // A ParseException returns the original text unchanged, so the caller always gets a
            // non-empty display value for non-empty input.
            value = formatter.parse(created_on);
        } catch (ParseException e) {
            e.printStackTrace();
            return created_on;
        }

        // Seconds are dropped, so an input ending in 13:45:10 comes out ending in 13:45.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm"); //this format changeable
        String dateString = dateFormatter.format(value);
        return dateString;
    }
}
