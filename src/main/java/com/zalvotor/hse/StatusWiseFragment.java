/*
 * Shows a list of observations fetched from the server for one status and viewed flag, filtered by
 * site and date range and by the signed-in user's id and role. onCreateView reads the session and
 * the arguments, copies the site id into the default preferences and starts a GET request. The
 * response handler turns the first element's data array into BeanOpen rows and sets a new
 * JayBaseAdapter on the list. The status field makes onResume fetch again only after the fragment
 * has been paused or stopped once, so the first display fetches once. Each row opens the
 * observation's details on tap and offers an edit button when the user's permission strings match.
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusWiseFragment extends Fragment {

    private ListView listview;
    private JayBaseAdapter baseAdapter;
    /**
     * Rows of the current fetch; each fetch replaces this with a new list, and the adapter holds
     * the same list object it was given.
     */
    private ArrayList<BeanOpen> Bean;
    RelativeLayout cart_item_view;
    LinearLayout empty_cart_view;
    /**
     * is_viewed and status_open come from the arguments set by newInstance; user_id, auth,
     * create_o and create_s come from the session map read in onCreateView.
     */
    String is_viewed,status_open, user_id,auth,create_o,create_s, view_report;
    ProgressDialog progressDialog;
    HashMap<String, String> user;
    SessionManager session;
    SharedPreferences sharedPreferences;
    /**
     * status starts at "1" and becomes "2" after the first pause or stop; onResume fetches only
     * when it is not "1", which skips the resume that follows the fetch in onCreateView.
     */
    String site_id, f_date, t_date,status="1";

    /**
     * Puts only is_viewed and status_open in the arguments; site_id, from_date and to_date stay
     * null unless a caller adds them to the bundle, and a null value is joined into the request
     * URL as the text null.
     */
    public static StatusWiseFragment newInstance(String text,String status) {

        StatusWiseFragment f = new StatusWiseFragment();
        Bundle b = new Bundle();
        b.putString("is_viewed", text);
        b.putString("status_open",status);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments()!=null){

            is_viewed = getArguments().getString("is_viewed");
            status_open = getArguments().getString("status_open");
            site_id = getArguments().getString("site_id");
            f_date = getArguments().getString("from_date");
            t_date = getArguments().getString("to_date");

            Log.e("is_viewed",is_viewed+",status_open:"+status_open);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.status_wise_fragment, container, false);

        listview = v.findViewById(R.id.list_view_status);

        empty_cart_view = v.findViewById(R.id.empty_view_status);

        progressDialog = new ProgressDialog(getActivity());

        // A new SessionManager opens the same session file, so these values are whatever the last
        // createLoginSession stored.
        session = new SessionManager(getActivity());
        user = session.getUserDetails();
        user_id=user.get(SessionManager.KEY_USER_ID);
        auth=user.get(SessionManager.KEY_AUTH);
        create_o=user.get(SessionManager.KEY_O_CREATE);
        create_s=user.get(SessionManager.KEY_S_CREATE);
        // When arguments exist, site_id is copied into the app's default preferences, a different
        // file from the session file, and apply writes it in the background.
        if(getArguments()!=null){
            site_id = getArguments().getString("site_id");
            f_date = getArguments().getString("from_date");
            t_date = getArguments().getString("to_date");
            Log.e("site_id",site_id+",f_date:"+f_date+", t_date : "+t_date);
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putString("site_id",site_id);
            editor.apply();
        }

        // First fetch; onResume leaves this one alone until status has changed.
        getobserviation_list();
        return v;
    }

    private void getobserviation_list() {

        // A new list is made before each request, so rows from an earlier fetch are dropped rather
        // than appended to, and the old adapter keeps showing its own list until the response sets
        // a new one.
        Bean = new ArrayList<BeanOpen>();

        Log.e("rrrrrr",ConfigURl.observiation_list_url + "?user_id=" + user_id + "&role_id=" + auth + "&observation_status_id="+status_open+"&is_viewed="+is_viewed+"&from_date=" + f_date + "&to_date=" + t_date+"&sites_id="+site_id);

        progressDialog.setMessage("Creating...");
        progressDialog.show();

        // Every filter is joined into the query string as it is, without URL encoding; for example
        // status_open "1" and is_viewed "0" give "&observation_status_id=1&is_viewed=0".
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                ConfigURl.observiation_list_url + "?user_id=" + user_id + "&role_id=" + auth + "&observation_status_id="+status_open+"&is_viewed="+is_viewed+"&from_date=" + f_date + "&to_date=" + t_date+"&sites_id="+site_id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before any parsing, so the dialog closes even when the body is
                        // not valid JSON.
                        progressDialog.dismiss();

                        Log.e("createObs success", response);


                        try {

                            // The body must be a JSON array whose first element is an object
                            // holding a data array; any other shape, or a row missing one of the
                            // fields read below, throws JSONException, which is only printed, so
                            // the previous adapter stays on screen.
                            JSONArray jsonobject = new JSONArray(response);

                            JSONArray jsonArray = jsonobject.getJSONObject(0).getJSONArray("data");

                            // Zero rows shows the empty view, otherwise it is hidden. Either way a
                            // new adapter is set once all rows are parsed.
                            if(jsonArray.length()>0) {

                                empty_cart_view.setVisibility(View.GONE);

                                for (int i = 0; i < jsonArray.length(); i++) {


                                    JSONObject obj = jsonArray.getJSONObject(i);

                                    final BeanOpen bean = new BeanOpen(getActivity());
                                    bean.setUa_uc_observation_id(obj.getString("ua_uc_observation_id"));
                                    bean.setDaily_hse_report_id(obj.getString("daily_hse_report_id"));
                                    bean.setAbservation_code(obj.getString("abservation_code"));
                                    // Location is set to the literal text "null" rather than read
                                    // from the response.
                                    bean.setLocation("null");
                                    bean.setWorkers_exposed(obj.getString("workers_exposed"));
                                    bean.setRisk_factor(obj.getString("risk_factor"));
                                    bean.setTotal_deduction(obj.getString("total_deduction"));
                                    // Keeps the first five characters, so "09:45:00" becomes
                                    // "09:45". A value shorter than five characters is kept whole.
                                    bean.setTime_limit(obj.getString("time_limit").substring(0,Math.min(5,obj.getString("time_limit").length())));
                                    bean.setObservation_status_id(obj.getString("observation_status_id"));
                                    bean.setCreated_on(obj.getString("created_on"));
                                    bean.setCreated_by(obj.getString("created_by"));
                                    bean.setIs_viewed(obj.getString("is_viewed"));
                                    bean.setVendor(obj.getString("vendor_code"));
                                    bean.setSupervisor(obj.getString("Supervisor"));
                                    bean.setEnginer(obj.getString("siteEngineer"));

                                    // An is_repeat of "0" gives an empty repeat label; any other
                                    // value shows the text of the response's repeated field.
                                    if (obj.getString("is_repeat").equals("0")) {

                                        bean.setIs_repeat("");

                                    } else {

                                        bean.setIs_repeat(obj.getString("repeated"));

                                    }

                                    Bean.add(bean);

                                }

                            }else{

                                empty_cart_view.setVisibility(View.VISIBLE);
                            }
                            // A new adapter is set even when the list is empty, which clears rows
                            // shown by an earlier fetch.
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

                        // The dialog is dismissed before the activity check, so it closes even if
                        // the fragment has been detached; getActivity is null then, and the method
                        // returns before making a toast.
                        progressDialog.dismiss();
                        if (getActivity() == null) return;
                        // Each Volley error class maps to one fixed message; the checks run in
                        // order and the first matching instanceof wins.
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

                        Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Holds the user, role, status and viewed filters; site and dates travel only in
                // the URL.
                Map<String, String> params = new HashMap<String, String>();

                params.put("user_id", user_id);
                params.put("role_id", auth);
                params.put("observation_status_id", status_open);
                params.put("is_viewed", is_viewed);

                return params;
            }
        };


        // Adding the request starts it asynchronously, so this method returns before any rows
        // exist and the list is filled later by the listener.
        RequestQueue requestQueue = VolleyQueue.get(getActivity());
        requestQueue.add(stringRequest);


    }


    /**
     * Turns text in "yyyy-MM-dd HH:mm:ss" form into "dd-MMM-yyyy HH:mm". Text that does not match
     * the first pattern is returned as it is. Neither format sets a locale, so the month
     * abbreviation follows the device language.
     */
    static String getDAte(String t_date) {

        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date newDate = null;
        try {
            newDate = spf.parse(t_date);
        } catch (ParseException e) {
            e.printStackTrace();
            return t_date;
        }
        // Parsing is lenient by default, so out-of-range fields such as month 13 roll forward
        // instead of failing; the output drops the seconds and spells the month as a short name.
        spf = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
        String date = spf.format(newDate);
        return date;

    }



    @Override
    public void onPause() {
        super.onPause();
        // Both onPause and onStop set the flag, so either one makes the next onResume fetch; once
        // changed, status stays "2" for the life of the fragment.
        if(status.equals("1")){

            status="2";
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if(status.equals("1")){

            status="2";
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume after creation status is still "1" and the fetch from onCreateView
        // stands; each later resume fetches again with the same arguments.
        if(!status.equals("1")) {

            getobserviation_list();
        }

    }

    /**
     * Adapter over the list it is given, kept by reference; as an inner class it reads the
     * fragment's create_o and create_s and starts activities through the fragment.
     */
    public class JayBaseAdapter extends BaseAdapter {

        ArrayList<BeanOpen> beanlist;
        int item_possition;
        Context context;


        public JayBaseAdapter(Context context, ArrayList<BeanOpen> drarray) {

            this.context = context;

            this.beanlist = drarray;
        }

        @Override
        public int getCount() {
            return beanlist.size();
        }

        @Override
        public Object getItem(int position) {
            return beanlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position, so ids change when a fetch reorders the rows.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            ViewHolder viewHolder;

            // A null view means no row to reuse: the layout is inflated once and its child views
            // are stored in a ViewHolder tag, so reused rows skip the findViewById calls.
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.list_item_pending, null);

                viewHolder = new ViewHolder();

                viewHolder.title = view.findViewById(R.id.title);

                viewHolder.repeated = view.findViewById(R.id.repeat);

                viewHolder.time = view.findViewById(R.id.pro_text);

                viewHolder.risk_factor = view.findViewById(R.id.risk_factor);

                viewHolder.workers = view.findViewById(R.id.workers);

                viewHolder.engineer = view.findViewById(R.id.engineer_pending);

                viewHolder.sub_title = view.findViewById(R.id.sub_title);

                viewHolder.open_layout = view.findViewById(R.id.open_l);

                viewHolder.edit_observation = view.findViewById(R.id.edit_observation);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();

            }

            // The edit button is made visible when either session permission string equals the
            // exact name tested here.
            if(create_o.equals("Observation.observation_create") || create_s.equals("score.create_score_card")){

                viewHolder.edit_observation.setVisibility(View.VISIBLE);
            }


            final BeanOpen bean = (BeanOpen) getItem(position);

            item_possition = position;
            viewHolder.title.setText(bean.getAbservation_code());

            viewHolder.repeated.setText(bean.getIs_repeat());

            viewHolder.engineer.setText(bean.getEnginer());

            // The creation time goes through getDAte; text it cannot parse is shown unchanged.
            viewHolder.sub_title.setText(getDAte(bean.getCreated_on()));

            viewHolder.time.setText(bean.getTime_limit());

            // Risk codes "1", "2" and "3" become LOW, MEDIUM and HIGH; any other code sets no text
            // here.
            if(bean.getRisk_factor().equals("1")){

                viewHolder.risk_factor.setText("LOW");

            }else if(bean.getRisk_factor().equals("2")){

                viewHolder.risk_factor.setText("MEDIUM");

            }else if(bean.getRisk_factor().equals("3")){

                viewHolder.risk_factor.setText("HIGH");

            }

            // For example, workers_exposed "4" shows "4 Workers".
            viewHolder.workers.setText(bean.getWorkers_exposed()+" Workers");



            // Listeners are set again on every bind so that each one holds this row's bean; the
            // details screen gets the observation id and the extra from set to "pending".
            viewHolder.open_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i=new Intent(getActivity(),ObsDetailsActivity.class);
                    i.putExtra("ua_uc_observation_id",bean.getUa_uc_observation_id());
                    i.putExtra("from","pending");
                    startActivity(i);

                }
            });

            // The edit screen gets the same observation id under the key obs_id.
            viewHolder.edit_observation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent=new Intent(getActivity(), EditObservation.class);
                    intent.putExtra("obs_id",bean.getUa_uc_observation_id());
                    startActivity(intent);

                }
            });



            return view;
        }

        private class ViewHolder {

            TextView area;

            ImageView image;

            ImageView delete;

            RelativeLayout minus_item;

            RelativeLayout plus_item;

            ImageView plus;

            RelativeLayout add_cart;

            LinearLayout open_layout,edit_observation;

            TextView title, sub_title, time,risk_factor,engineer,workers,repeated;


        }

    }





}
