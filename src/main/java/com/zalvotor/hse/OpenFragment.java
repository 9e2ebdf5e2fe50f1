/*
 * Fetches observation records for one site and date range from a web service and shows them in a
 * list. onCreateView reads the user's id, role and permission strings from the session and the
 * site and dates from the fragment arguments, then calls getobserviation_list. That method sends a
 * Volley GET, and its callback parses the JSON reply into BeanOpen objects for the inner adapter.
 * The adapter fills each row and starts a detail or edit activity when a row is tapped. The status
 * field makes onResume reload the list once the fragment has been paused or stopped. getTimeAgo
 * and getDAte turn timestamps into display text.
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenFragment extends Fragment {
    private JayBaseAdapter baseAdapter;
    RelativeLayout cart_item_view;
    LinearLayout empty_cart_view;
    /**
     * Rebuilt as a new list on every fetch, so a reload replaces the rows instead of appending to
     * them.
     */
    private ArrayList<BeanOpen> Bean;
    private ListView listview;
    ProgressDialog progressDialog;
    SessionManager session;
    HashMap<String, String> user;
    String site_id;
    String f_date;
    String t_date;
    String user_id;
    String auth;
    String create_o;
    String create_s;
    String view_report;
    SharedPreferences sharedPreferences;
    /**
     * Stays "1" until the first onPause or onStop sets it to "2" and is never reset, so onResume
     * skips only the resume that follows creation, which onCreateView has already loaded.
     */
    String status="1";
    /**
     * The constants are in milliseconds: a minute is 60000, an hour 3600000 and a day 86400000,
     * which still fits in an int.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       View view= inflater.inflate(R.layout.home_fragment, container, false);
        listview=view.findViewById(R.id.list_view_open);
        //empty view for listview
        empty_cart_view=view.findViewById(R.id.empty_view);
        //progresss diologue
        progressDialog = new ProgressDialog(getActivity());
        session =new SessionManager(getActivity());
        user =session.getUserDetails();
        // These values come from the session map; the two permission strings are compared later in
        // getView to decide whether the edit control is shown.
        user_id=user.get("user_id");
        auth=user.get("auth");
        create_o=user.get("create_o");
        create_s=user.get("create_s");
        // Without arguments, site_id and both dates stay null, and string concatenation puts the
        // text "null" into the request URL.
        if (getArguments() != null) {
            site_id=getArguments().getString("site_id");
            f_date=getArguments().getString("from_date");
            t_date=getArguments().getString("to_date");

            Log.e("site_id",site_id+",f_date:"+f_date+", t_date : "+t_date);
            // Saves the chosen site id in the default shared preferences under "site_id"; apply()
            // writes it in the background.
            sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putString("site_id",site_id);
            editor.apply();
        }
        getobserviation_list();
        return view;
    }

    private void getobserviation_list() {

        Bean = new ArrayList<>();
        // The status id 1 and is_viewed=0 are fixed in the query, so only the user, role, dates
        // and site vary between calls.
        String Url=ConfigURl.observiation_list_url + "?user_id="+user_id+"&role_id="+auth+"&observation_status_id="+1+"&is_viewed="+"0"+
                "&from_date="+f_date+"&to_date="+t_date+
                "&sites_id="+site_id;
        Log.e("uuuu",Url);
        progressDialog.setMessage("Creating...");
        // The dialog stays up until one of the two Volley callbacks dismisses it.
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("createObs success",response);
                        try {
                            // Expects a JSON array whose first element is an object with a "data"
                            // array. A missing key or a wrong type throws JSONException, which is
                            // caught below, so the adapter is not replaced and the rows parsed so
                            // far are not shown.
                            JSONArray companyDataArray = new JSONArray(response).getJSONObject(0).getJSONArray("data");
                            if(companyDataArray.length()>0){
                                empty_cart_view.setVisibility(View.GONE);
                                for (int i = 0; i < companyDataArray.length(); i++) {
                                    JSONObject companyjson = companyDataArray.getJSONObject(i);
                                    BeanOpen beanOpen = new BeanOpen(getActivity());
                                    beanOpen.setUa_uc_observation_id(companyjson.getString("ua_uc_observation_id"));
                                    beanOpen.setDaily_hse_report_id(companyjson.getString("daily_hse_report_id"));
                                    beanOpen.setAbservation_code(companyjson.getString("abservation_code"));
                                    beanOpen.setLocation("null");
                                    beanOpen.setWorkers_exposed(companyjson.getString("workers_exposed"));
                                    beanOpen.setRisk_factor(companyjson.getString("risk_factor"));
                                    beanOpen.setTotal_deduction(companyjson.getString("total_deduction"));
                                    // Keeps the first five characters, so "12:30:00" becomes
                                    // "12:30"; a shorter value is kept whole.
                                    beanOpen.setTime_limit(companyjson.getString("time_limit").substring(0,Math.min(5,companyjson.getString("time_limit").length())));
                                    beanOpen.setObservation_status_id(companyjson.getString("observation_status_id"));
                                    beanOpen.setCreated_on(companyjson.getString("created_on"));
                                    beanOpen.setCreated_by(companyjson.getString("created_by"));
                                    beanOpen.setIs_viewed(companyjson.getString("is_viewed"));
                                    beanOpen.setVendor(companyjson.getString("vendor_code"));
                                    beanOpen.setSupervisor(companyjson.getString("Supervisor"));
                                    beanOpen.setEnginer(companyjson.getString("siteEngineer"));
                                    // A repeat flag of "0" shows an empty label; any other flag
                                    // shows the server's "repeated" text.
                                    if (companyjson.getString("is_repeat").equals("0")) {
                                        beanOpen.setIs_repeat("");
                                    }
                                    else{
                                        beanOpen.setIs_repeat(companyjson.getString("repeated"));
                                    }
                                    Bean.add(beanOpen);
                                }

                            }else {
                                empty_cart_view.setVisibility(View.VISIBLE);
                            }
                            // A new adapter is set even when the data array is empty, so the list
                            // is cleared and only the empty view is left visible.
                            baseAdapter = new JayBaseAdapter(getActivity(), Bean);
                            listview.setAdapter(baseAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // The dialog is dismissed first. The early return skips the toast when the
                        // fragment has no activity, because the toast needs that activity as its
                        // context.
                        if (getActivity() == null) return;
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
        // Volley runs the request off the main thread and calls the listeners above on the main
        // thread, so they can touch the views directly.
        RequestQueue queue = VolleyQueue.get(getActivity());
        queue.add(stringRequest);
    }
    private  String DateToMillis(String longdate) {
        long time = Long.parseLong("1312828200000");
        String date=getTimeAgo(time);
        return date;
    }
    public static String getTimeAgo(long time) {
        // Values below 10^12 are read as seconds, so 1600000000 becomes 1600000000000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }
        long now = System.currentTimeMillis();
        // A time in the future, or one that is zero or negative after the seconds check, gives
        // null rather than a phrase.
        if (time > now || time <= 0) {
            return null;
        }
        // For example, a diff of 30 minutes gives "30 minutes ago", 75 minutes gives "an hour
        // ago", 5 hours gives "5 hours ago", 30 hours gives "yesterday" and 72 hours gives "3 days
        // ago". The long division drops the remainder.
        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            return diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "yesterday";
        } else {
            return diff / DAY_MILLIS + " days ago";
        }
    }
    private String getDAte(String date){
        // Converts "yyyy-MM-dd HH:mm:ss" to "dd-MMM-yyyy HH:mm", which drops the seconds and shows
        // the month as a short name in the default locale. Other text is returned as it is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date2 = null;
        try {
            date2 = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }

        SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
        String dateString2 = sdf2.format(date2);
        return dateString2;

    }
    /**
     * Binds the BeanOpen list to rows of the list_item_open layout. Positions serve as item ids.
     */
    public class JayBaseAdapter extends BaseAdapter {
        Context context;
        int item_possition;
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

        @Override
        public View getView(final int possition, View view, final ViewGroup viewGroup) {
            final ViewHolder viewHoldernetwork_main;
            final BeanOpen bean = (BeanOpen) getItem(possition);
            item_possition=possition;
            // A new row is inflated only when the ListView has none to recycle. Its child views
            // are found once and kept in a ViewHolder stored as the view's tag, so recycled rows
            // skip findViewById.
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.list_item_open, null);
                viewHoldernetwork_main = new ViewHolder();
                viewHoldernetwork_main.title = view.findViewById(R.id.title);
                viewHoldernetwork_main.repeated = view.findViewById(R.id.repeat);
                viewHoldernetwork_main.time = view.findViewById(R.id.pro_text);
                viewHoldernetwork_main.risk_factor = view.findViewById(R.id.risk_factor);
                viewHoldernetwork_main.workers = view.findViewById(R.id.workers);
                viewHoldernetwork_main.engineer = view.findViewById(R.id.engineer_open);
                viewHoldernetwork_main.sub_title=view.findViewById(R.id.sub_title);
                viewHoldernetwork_main.open_layout=view.findViewById(R.id.open_l);
                viewHoldernetwork_main.edit_observation=view.findViewById(R.id.edit_observation);
                view.setTag(viewHoldernetwork_main);
            } else {
                viewHoldernetwork_main = (ViewHolder) view.getTag();
            }
            // The condition depends only on the session's permission strings, so it gives the same
            // result for every row. When it is false, the edit control keeps the visibility set in
            // the layout.
            if(create_o.equals("Observation.observation_create") || create_s.equals("score.create_score_card")){
                viewHoldernetwork_main.edit_observation.setVisibility(View.VISIBLE);}
            viewHoldernetwork_main.title.setText(bean.getAbservation_code());
            viewHoldernetwork_main.repeated.setText(bean.getIs_repeat());
            viewHoldernetwork_main.engineer.setText(bean.getEnginer());
            // Shows created_on through getDAte, e.g. "2021-03-05 14:07:09" becomes "05-Mar-2021
            // 14:07" in an English locale.
            viewHoldernetwork_main.sub_title.setText(getDAte(bean.getCreated_on()));
            viewHoldernetwork_main.time.setText(bean.getTime_limit());
            // The risk marks 1, 2 and 3 are mapped; any other value leaves the text unchanged by
            // this method.
            if(bean.getRisk_factor().equals("1")){
                viewHoldernetwork_main.risk_factor.setText("LOW");
            }
            else if(bean.getRisk_factor().equals("2")){
                viewHoldernetwork_main.risk_factor.setText("MEDIUM");
            }
            else if(bean.getRisk_factor().equals("3")){
                viewHoldernetwork_main.risk_factor.setText("HIGH");
            }
            viewHoldernetwork_main.workers.setText(bean.getWorkers_exposed()+" Workers");
            // Both click listeners are set again on every bind, so a recycled row opens the
            // observation it now shows, not the one it was first built for. The id goes to
            // ObsDetailsActivity as "ua_uc_observation_id" together with from="new".
            viewHoldernetwork_main.open_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(getActivity(),ObsDetailsActivity.class);
                    intent.putExtra("ua_uc_observation_id",bean.getUa_uc_observation_id());
                    intent.putExtra("from","new");
                    startActivity(intent);
                }
            });
            viewHoldernetwork_main.edit_observation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The edit screen gets the same observation id, but under the key "obs_id".
                    Intent intent=new Intent(getActivity(),EditObservation.class);
                    intent.putExtra("obs_id",bean.getUa_uc_observation_id());
                    startActivity(intent);
                }
            });

            return view;
        }

        /**
         * Only some of these fields are assigned in getView; the others stay null.
         */
        private class ViewHolder {
            RelativeLayout add_cart,minus_item,plus_item;
            TextView title,repeated,area,time,risk_factor,workers,engineer,sub_title;
            LinearLayout open_layout,edit_observation;
            ImageView image,plus,delete;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // onPause and onStop make the same change, so whichever runs first marks the fragment as
        // needing a reload on its next resume.
        if(status.equals("1")) {
            status = "2";
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        if(status.equals("1")) {
            status = "2";
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Fetching again shows the dialog and rebuilds the list, so the rows reflect changes made
        // in the detail or edit screens.
        if(!status.equals("1")){
         getobserviation_list();
        }
    }
}
