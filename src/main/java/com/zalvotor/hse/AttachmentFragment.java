/*
 * Shows a dashboard of observation counts (overall, new, open, closed) for one site over a from–to
 * date range, and opens list or create screens from its tiles. On view creation it reads the
 * session, hides the create tiles the user lacks permission for, sets the range to yesterday
 * through today, and posts for the user's site list. That reply fills the spinner and asks for
 * counts for the site id stored in preferences. Selecting a site, picking a date or resuming calls
 * getCountHSC, whose reply fills the labels, stores the site id and sets the badge count on
 * MainActivity. site_str and the two date labels are the shared state that every count request and
 * tile click reads.
 */
package com.zalvotor.hse;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the six tiles; the date labels and the spinner get their own
 * listeners in onCreateView.
 */
public class AttachmentFragment extends Fragment implements View.OnClickListener{

    TextView status, observation;
    /**
     * Count labels written by the count replies from the keys "overall", "new", "open" and
     * "close", in that order.
     */
    TextView over_all_T, resolved_T, pending_T, closed_T;
    ProgressDialog progressDialog;
    public static String TAG = "AttachmentFragment";
    /**
     * pushFragment applies title to the action bar after onClick sets it. site_str is the id at
     * the spinner's selected position and stays null until the first selection; stale count
     * replies are discarded by comparing against it.
     */
    String title = "", site_str;
    SessionManager session;
    HashMap<String, String> user;
    String user_id;
    String from_date_str, to_date_str, from_date_save, to_date_save;
    /**
     * auth is sent as role_id on every request; chechAuthLevel matches the two create values
     * against AuthLevel strings.
     */
    String auth, create_obser_auth, create_sco_auth;
    Spinner spinner;
    Spinner site_spinner;
    ImageView img;
    LinearLayout overall, new_task, pending, completed, create_observtion, create_score;
    TextView from_Tto_T;
    Context context;
    /** preference */
    SharedPreferences pref;
    /**
     * Written only by getCountHSC, to store the id of the site whose counts were shown, so the
     * next site list load can restore that selection.
     */
    SharedPreferences.Editor editor;
    private static final String PREF_NAME = "hse";
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    /**
     * Site id read from preferences under "site_id"; it is "" when none has been stored.
     */
    String site_id_value = "";

    /**
     * Parallel lists filled in the same loop, so spinner position i (site_list) maps to id i in
     * site_list_id.
     */
    ArrayList<String> site_list_id;
    ArrayList<String> site_list;
    /**
     * Tells the date picker which label to write: 1 for from, 2 for to. The label's click listener
     * sets it just before the dialog opens.
     */
    int mth = 1;
    /**
     * Date label texts saved in onPause and put back in onResume.
     */
    String f,t;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;

        // Views are looked up from this fresh layout each time, so a return from the back stack
        // rebinds them and resets the labels before onResume restores them.
        rootView = inflater.inflate(R.layout.attachment_fragment, container, false);
        s_from_T = rootView.findViewById(R.id.from);
        s_to_T = rootView.findViewById(R.id.to);
        over_all_T = rootView.findViewById(R.id.over_all_T);
        resolved_T = rootView.findViewById(R.id.resolved_T);
        pending_T = rootView.findViewById(R.id.pending_T);
        closed_T= rootView.findViewById(R.id.closed_T);
        site_spinner = rootView.findViewById(R.id.spinner_a);
        overall = rootView.findViewById(R.id.overall_task);
        new_task =  rootView.findViewById(R.id.new_task);
        pending = rootView.findViewById(R.id.pending_task);
        completed = rootView.findViewById(R.id.completed_task);
        create_observtion = rootView.findViewById(R.id.create_observation);
        create_score = rootView.findViewById(R.id.create_score);

        progressDialog = new ProgressDialog(getActivity());
        session = new SessionManager(getActivity());
        // The session map supplies user_id, auth and the two create permission values under the
        // keys read below.
        user = session.getUserDetails();
        user_id = user.get("user_id");
        auth = user.get("auth");
        create_obser_auth = user.get("create_o");
        create_sco_auth = user.get("create_s");

        ((MainActivity)getActivity()).setActionBarTitle(title = getString(R.string.nav_item_attachment));

        // Kept so the network callbacks can open shared preferences.
        context = getActivity();

        // Needs the create tiles bound and both create values read first, so it must stay after
        // those lines.
        chechAuthLevel();

        overall.setOnClickListener(this);
        pending.setOnClickListener(this);
        new_task.setOnClickListener(this);
        completed.setOnClickListener(this);
        create_observtion.setOnClickListener(this);
        create_score.setOnClickListener(this);

        /** Current date */
        calendar = Calendar.getInstance();
        // Today's date, captured before the calendar is moved back. Month is zero-based, so it is
        // shown as Month+1.
        Year = calendar.get(Calendar.YEAR) ;
        Month = calendar.get(Calendar.MONTH);
        Day = calendar.get(Calendar.DAY_OF_MONTH);

        title = getString(R.string.nav_item_attachment);

        // Moves the calendar back one day for the from label and lets Calendar roll the month and
        // year, so day 1 of a month gives the last day of the previous month. Labels use d-M-yyyy
        // without padding: day 5 of month index 2 shows as 5-3- followed by the year.
        calendar.add(Calendar.DATE, -1);
        s_from_T.setText(calendar.get(Calendar.DAY_OF_MONTH)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.YEAR));
        // Parsing String.valueOf(Day) gives back Day itself, so the to label is today in the same
        // format.
        s_to_T.setText((Integer.parseInt(String.valueOf(Day)))+"-"+(Month+1)+"-"+Year);

        // Loading site list from api
        loadSiteList();

        // Also fires when the adapter is first set, so the first site's counts are requested
        // without a user tap.
        site_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Log.e("Selected", "" + parent.getItemAtPosition(position).toString()+ " id :"+site_list_id.get(position));
                // Updated before the request goes out, so the stale-reply check in getCountHSC
                // compares against this new site.
                site_str = site_list_id.get(position);

                getCountHSC(site_str);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        // Both labels share one dialog and callback; mth tells ondate which label to write.
        s_from_T.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mth = 1;
                showDateDialog();
            }
        });
        s_to_T.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mth = 2;
                showDateDialog();
            }
        });

        return rootView;

    }

    /**
     * Each create tile is visible only when its session permission string exactly equals the
     * matching AuthLevel constant. Otherwise it is GONE and takes no layout space.
     */
    private void chechAuthLevel() {
        Log.e("Create Obser", create_obser_auth + ",Create Score" + create_score);
        if(create_obser_auth.equals(AuthLevel.CREATE_OBSERVETION))
            create_observtion.setVisibility(View.VISIBLE);
        else
            create_observtion.setVisibility(View.GONE);

        if(create_sco_auth.equals(AuthLevel.CREATE_SCORE))
            create_score.setVisibility(View.VISIBLE);
        else
            create_score.setVisibility(View.GONE);


    }

    /* Load Site List in spinner to view*/
    private void loadSiteList(){
        // Posts user_id and role_id as form parameters. It expects a JSON array whose first object
        // has "code" and a "data" array of sites_id/sites_name pairs.
        String url = ConfigURl.sites_get_url;
        progressDialog.setMessage("Loading...");
        // Dismissed by both the success and the error listener.
        progressDialog.show();
        // Fresh lists each call, so repeated loads do not append duplicate sites.
        site_list = new ArrayList<String>();
        site_list_id = new ArrayList<String>();
        Log.e("user id", user_id +", auth " + auth);
        Log.e("loadsiteurl", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("Site success231q", response);
                        // Stops once the fragment is detached, since the adapter below needs the
                        // activity.
                        if (getActivity() == null) return;

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                                if (jsonObject.getString("code").equals("success")) {
                                    JSONArray branch = jsonObject.getJSONArray("data");
                                    if (branch.length() > 0) {
                                        for (int i = 0; i < branch.length(); i++) {
                                            JSONObject obj = branch.getJSONObject(i);
                                            site_list_id.add(obj.getString("sites_id"));
                                            site_list.add(obj.getString("sites_name"));

                                            /** get site id from Preference */
                                            pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
                                            // Read inside the loop, so each pass gets the same
                                            // stored id; it is used only after the loop.
                                            site_id_value = pref.getString("site_id", "");
                                            Log.e("site_id_pref", site_id_value);
                                            Log.e("site_list345", "" + site_list);

                                        }
                                        // Runs only when data held at least one site. With nothing
                                        // stored, the id sent is "" and no spinner entry matches
                                        // it.
                                        if(site_id_value != null) {
                                            getCountHSC_pref(site_id_value);
                                        }
                                    }
                                    // The adapter is set even for an empty data array, leaving the
                                    // spinner with no entries.
                                    site_spinner.setPrompt("--Select--");
                                    ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, site_list);
                                    dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                    try {
                                        // Setting the adapter makes the spinner select position 0,
                                        // which triggers onItemSelected and a second count request
                                        // alongside the one from getCountHSC_pref.
                                        site_spinner.setAdapter(dataAdapter1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        if ( error instanceof NetworkError) {
                        } else if ( error instanceof ServerError) {
                        } else if ( error instanceof AuthFailureError) {
                        } else if ( error instanceof ParseError) {
                        } else if ( error instanceof NoConnectionError) {
                        } else if ( error instanceof TimeoutError) {
                        }
                        // Every error type ends here: the dialog is dismissed, the error logged
                        // and the labels left as they were.
                        Log.e("Login", "onErrorResponse: " + error.toString());

                    }
                }){
            // Volley sends this map as the form-encoded POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                params.put("role_id",auth);
                Log.e("paramsu", ""+params);
                return params;
            }
        };

        // The request runs asynchronously, and Volley delivers both listeners later on the main
        // thread.
        RequestQueue requestQueueProcess = VolleyQueue.get(getActivity());
        requestQueueProcess.add(stringRequest);
    }

    /**
     * Fetches counts for one site over the dates in the two labels; the reply is applied only if
     * site still equals site_str.
     */
    private void getCountHSC(final String site){
        String url = ConfigURl.countsHSE_url;
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        // Locals read from the labels at call time, so a date just picked is included.
        String from_date_str = s_from_T.getText().toString();
        String to_date_str = s_to_T.getText().toString();

        Log.e("Count url", url);
        Log.e("user_id", url+"?user_id="+user_id+"&role_id="+auth+"&from_date="+from_date_str+"&to_date="+to_date_str+"&sites_id="+site);
        // Query values are appended as they are, e.g. from_date=5-3- plus the year, then
        // &sites_id= plus the site id.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url+"?user_id="+user_id+"&role_id="+auth+"&from_date="+from_date_str+"&to_date="+to_date_str+"&sites_id="+site,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("Count success", response);
                        // A reply for a site no longer selected lands late and writes nothing.
                        if (!TextUtils.equals(site, site_str)) return;

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            over_all_T.setText(jsonObject.getString("overall"));
                            resolved_T.setText(jsonObject.getString("new"));
                            // The "new" count doubles as the badge total.
                            int total = Integer.parseInt(jsonObject.getString("new"));

                            // Stores the site only after a reply for the selected site has parsed,
                            // so loadSiteList later restores the last site shown.
                            pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
                            editor = pref.edit();
                            editor.putString("site_id",site);
                            editor.apply();

                            try {
                                // Sets the shared static count, then asks the activity to rebuild
                                // its options menu. The try catches the failure when getActivity()
                                // returns null after detach.
                                MainActivity.count = total;
                                getActivity().invalidateOptionsMenu();
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                            // Parsing and then reformatting normalises the text, so "07" shows as
                            // 7.
                            int pen = Integer.parseInt(jsonObject.getString("open"));
                            pending_T.setText(String.valueOf(pen));
                            closed_T.setText(jsonObject.getString("close"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        progressDialog.dismiss();
                        if ( error instanceof NetworkError) {
                        } else if ( error instanceof ServerError) {
                        } else if ( error instanceof AuthFailureError) {
                        } else if ( error instanceof ParseError) {
                        } else if ( error instanceof NoConnectionError) {
                        } else if ( error instanceof TimeoutError) {
                        }
                        Log.e("Count", "onErrorResponse: " + error.toString());

                    }
                });

        RequestQueue requestQueueProcess = VolleyQueue.get(getActivity());
        requestQueueProcess.add(stringRequest);
    }

    /**
     * Sends the same request as getCountHSC, for the stored site once the site list loads; its
     * reply also moves the spinner to that site.
     */
    private void getCountHSC_pref(final String site){
        String url = ConfigURl.countsHSE_url;
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        String from_date_str = s_from_T.getText().toString();
        String to_date_str = s_to_T.getText().toString();

        Log.e("Count url", url);
        Log.e("user_id", url+"?user_id="+user_id+"&role_id="+auth+"&from_date="+from_date_str+"&to_date="+to_date_str+"&sites_id="+site);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url+"?user_id="+user_id+"&role_id="+auth+"&from_date="+from_date_str+"&to_date="+to_date_str+"&sites_id="+site,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("Count success", response);

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            // Only while its site is the selected one does this reply write the
                            // counts and the badge; it selects the stored site either way.
                            boolean selected = TextUtils.equals(site, site_str);
                            if (selected) over_all_T.setText(jsonObject.getString("overall"));
                            if (selected) resolved_T.setText(jsonObject.getString("new"));
                            int total = Integer.parseInt(jsonObject.getString("new"));

                            Log.e("site_list_id", ""+site_list_id);
                            // Select the spinner entry matching the site id stored when this
                            // request went out; the first item's count reply may store another.
                            for (int i = 0; i < site_list_id.size(); i++)
                            {
                                String site_id = site_list_id.get(i);

                                // Ids are compared ignoring case. If several match, the last one
                                // wins; if none matches, for example with an empty stored id, the
                                // spinner keeps its position. Moving the spinner fires
                                // onItemSelected, which requests counts again through getCountHSC.
                                if(site.equalsIgnoreCase(site_id))
                                {
                                    Log.e("site_id987", ""+pref.getString("site_id",""));
                                    Log.e("site_id987", ""+site_id);
                                    site_spinner.setSelection(i);
                                }

                            }
                            if (!selected) return;

                            try {
                                MainActivity.count = total;
                                getActivity().invalidateOptionsMenu();
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                            int pen = Integer.parseInt(jsonObject.getString("open"));
                            pending_T.setText(String.valueOf(pen));
                            closed_T.setText(jsonObject.getString("close"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        progressDialog.dismiss();
                        if ( error instanceof NetworkError) {
                        } else if ( error instanceof ServerError) {
                        } else if ( error instanceof AuthFailureError) {
                        } else if ( error instanceof ParseError) {
                        } else if ( error instanceof NoConnectionError) {
                        } else if ( error instanceof TimeoutError) {
                        }
                        Log.e("Count", "onErrorResponse: " + error.toString());

                    }
                });

        RequestQueue requestQueueProcess = VolleyQueue.get(getActivity());
        requestQueueProcess.add(stringRequest);
    }

    /**
     * Each list tile passes site_str and both label texts. site_str is null if no site has been
     * selected yet.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.overall_task:
                Bundle b = new Bundle();
                // "tag" is "1" for the overall tile and "2" for the new tile.
                b.putString("tag", "1");
                title = "Observations";
                b.putString("site_id", site_str);
                b.putString("from_date", s_from_T.getText().toString());
                b.putString("to_date", s_to_T.getText().toString());
                pushFragment(new PendingFragment(), b);
                 break;
            case R.id.new_task:
                title = "Observations";
                Bundle b1 = new Bundle();
                b1.putString("tag", "2");
                b1.putString("site_id", site_str);
                b1.putString("from_date", s_from_T.getText().toString());
                b1.putString("to_date", s_to_T.getText().toString());
                pushFragment(new OpenFragment(), b1);
                break;
            case R.id.pending_task:
                title = "Observations";
                Bundle b2 = new Bundle();
                b2.putString("is_viewed", "1");
                // "status_open" is "1" for the pending tile and "3" for the completed tile.
                b2.putString("status_open", "1");
                b2.putString("site_id", site_str);
                b2.putString("from_date", s_from_T.getText().toString());
                b2.putString("to_date", s_to_T.getText().toString());
                pushFragment(new StatusWiseFragment(), b2);
                break;
            case R.id.completed_task:
                title = "Observations";
                Bundle b3 = new Bundle();
                b3.putString("is_viewed", "1");
                b3.putString("status_open", "3");
                b3.putString("site_id", site_str);
                b3.putString("from_date", s_from_T.getText().toString());
                b3.putString("to_date", s_to_T.getText().toString());
                pushFragment(new CompleteFragment(), b3);
                break;
            case R.id.create_observation:

                // The create tiles start activities instead of pushing a fragment, so the title
                // and back stack are untouched.
                startActivity(new Intent(getActivity(), CreateObservation.class));
                break;
            case R.id.create_score:

                startActivity(new Intent(getActivity(), Score.class));
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the fragment in frame_container and adds the change to the back stack, so Back
     * returns here. The action bar title then comes from title, which onClick assigns beforehand.
     */
    protected void pushFragment(Fragment fragment, Bundle b) {
        if (fragment == null)
            return;
        fragment.setArguments(b);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    /**
     * The dialog always opens on today's date, not on the date already in the label; the chosen
     * date arrives in ondate.
     */
    private void showDateDialog(){
        DatePickerFragment fragment = new DatePickerFragment();

        Calendar calendar = Calendar.getInstance();
        Bundle dateBundle = new Bundle();
        dateBundle.putInt("year",calendar.get(Calendar.YEAR));
        dateBundle.putInt("month",calendar.get(Calendar.MONTH));
        dateBundle.putInt("day",calendar.get(Calendar.DATE));
        fragment.setArguments(dateBundle);
        fragment.setCallBack(ondate);
        fragment.show(getFragmentManager(),"Date Picker");

    }


    int Day, Year, Month;
    Calendar calendar;

    /**
     * Writes the picked date in the same d-M-yyyy form as the initial labels, then refetches
     * counts for the current site.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet (DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String date = dayOfMonth+"-"+(monthOfYear+1)+"-"+year;
            if(mth == 1) {
                s_from_T.setText(date);
            }
            if(mth == 2) {
                s_to_T.setText(date);
            }
            // Runs after either label changes, with both label texts read inside getCountHSC.
            getCountHSC(site_str);

        }
    };
    /**
     * Declared here, but bound in onCreateView and read by every count request and tile click.
     */
    TextView s_from_T,s_to_T;
    /**
     * Stays 0 until the first pause, so the first onResume after creation does not refetch; the
     * site list load drives the first counts instead.
     */
    int p = 0;

    @Override
    public void onPause() {
        super.onPause();
        // Saves the labels because the view is rebuilt with default dates when this fragment comes
        // back from the back stack.
        f = (s_from_T.getText().toString());
        t = (s_to_T.getText().toString());
        p = 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a pause, restores the user's dates over the defaults and refetches counts for
        // site_str.
        if(p == 1){
            s_from_T.setText(f);
            s_to_T.setText(t);
            getCountHSC(site_str);
        }
    }
}
