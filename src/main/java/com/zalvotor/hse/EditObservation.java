/*
 * Lets a user edit one saved observation. onCreate reads the user id and role from SessionManager
 * and the observation id from the intent, then requests that observation's details. The details
 * response fills the workers, deduction, date, time and repeat fields, then starts a second
 * request for the risk levels, which fill the risk spinner and the per-level worker caps. The risk
 * spinner and the workers field share str_hml and those caps to keep the deduction equal to mark
 * times workers. Save checks the required fields, posts every value to the edit endpoint and
 * closes the screen once the server reports success.
 */
package com.zalvotor.hse;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalvotor.hse.Adapter.PhotoAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that click() can register the activity itself as the save
 * view's listener, sending taps to onClick.
 */
public class EditObservation extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    TextView save, date, deduction,observation_cat;

    /**
     * The code shown fills only hml_list, hml_list_id and repeat_list. hml_list and hml_list_id
     * are parallel, so index i holds a spinner label such as "2 - Medium" in one and its bare mark
     * "2" in the other.
     */
    ArrayList<String> site_list, site_list_id, area_list, area_list_id, engineer_list, engnieer_list_id, contractor_list, contractor_list_id,dis_id,
            hml_list, hml_list_id, observation_list, observation_list_id, obser_cat_id, obser_cat_name,repeat_list,auto_view;

    private String[] en;
    String[] p;
    List<String> list;
    List<KeyPairBoolData> listArray1;
    MultiSpinnerSearch searchMultiSpinnerUnlimited;

    SessionManager session;
    Spinner site_spinner, area_spinner, engineer_spinner, contractor_spinner, hml_spinner, observation_code_spinner,discipline_spinner;

    EditText num_workers_ET, time__ET_m, time_complete_ET_s, location_ET, remark_ET;

    /**
     * risk_factor holds the observation's saved mark from the details response, and
     * getSelectedPosition matches it to preselect the risk spinner. workers and obs_code keep the
     * loaded worker count and code.
     */
    String risk_factor, workers, obs_code;

    /**
     * str_hml is set only by the risk spinner's selection callback. It stays null until the risk
     * levels load, and onClick refuses to save while it is null.
     */
    String str_site, str_area, str_engineer, str_deduction, str_contractor,
            str_location, str_hml, str_e_workers, str_tot_dduc, str_t_limit_m,
            str_t_limit_s, str_obsercode, str_remarks,str_obs_code,str_t_limit;

    ImageView image;
    TextView add_photo;
    final private static int REQUEST_READ_PERMISSION = 786;
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    PhotoAdapter photoAdapter;
    Bitmap bitmap;

    RecyclerView recyclerView;
    String allpath = null, allimages = null;
    int recyclerViewItemcount = 0;
    List<String> images_String = new ArrayList<>();
    /**
     * level_one, level_two and level_three hold worker caps read from the first, second and third
     * risk entries. They stay empty until getRiskLevel succeeds, so an earlier parseInt on them
     * throws and the watcher's catch absorbs it.
     */
    String level_one = "", level_two = "", level_three = "", str_discipline = "";

    ProgressDialog progressDialog;

    int PICK_IMAGE_REQUEST = 111;
    private Uri fileUri;

    CheckBox repeat;
    LinearLayout is_repeat_container,calendarlay;
    Spinner is_repeated_spinner;

    /**
     * is_repeat is the "0"/"1" flag and str_is_repeat the label sent as "repeated". They start at
     * "0" and "No", and unchecking the repeat box restores those values.
     */
    String user_id,auth,str_is_repeat="No",is_repeat="0",repeated;
    /**
     * daily_hse_report_id is read from the details response and posted back unchanged on save.
     * o_eod is the session value that decides whether the date row is shown.
     */
    String process_time,daily_hse_report_id,o_eod,obs_id,obs_status_id;


    Calendar calendar;
    int Year,Month,Day;
    /**
     * The date callback writes to the date row only while mth is 1, and the date row's click
     * handler sets it to 1 just before opening the picker.
     */
    int mth=1;

    /**
     * user and userDetails both come from session.getUserDetails(); user supplies the id and role,
     * userDetails the date-edit level.
     */
    HashMap<String, String> user, userDetails;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_observation);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        hml_spinner = findViewById(R.id.hml_selection_e);
        save = findViewById(R.id.save_TV_e);

        deduction = findViewById(R.id.deduction_TV_e);

        num_workers_ET = findViewById(R.id.ET_workers_e);
        time__ET_m = findViewById(R.id.ET_complete_m_e);
        time_complete_ET_s = findViewById(R.id.ET_complete_s_e);

        repeat= findViewById(R.id.is_repeat_e);
        is_repeated_spinner = findViewById(R.id.is_repeated_spinner_e);
        is_repeat_container = findViewById(R.id.repeated_container_e);


        session = new SessionManager(getApplicationContext());
        user = session.getUserDetails();

        user_id = user.get("user_id");
        auth = user.get("auth");
        Log.e("user id ", user_id + " auth :" + auth);

        // obs_id comes from the launching intent. It forms the URL of both requests and is posted
        // as ua_uc_observation_id on save.
        obs_id = getIntent().getStringExtra("obs_id");
        Log.d("obs_id",obs_id);
        // The details request starts before progressDialog and the lists exist. Volley delivers
        // its response on the main thread, which cannot happen until onCreate returns, so both are
        // ready when the callback uses them.
        getObservationDetails();

        progressDialog = new ProgressDialog(this);

        Calendar c = Calendar.getInstance();
        System.out.println("Current time => "+c.getTimeInMillis());
        Long current_time = System.currentTimeMillis();
        System.out.println("Current time1 => "+current_time);

        date=findViewById(R.id.datee);
        calendar = Calendar.getInstance();
        Year = calendar.get(Calendar.YEAR);
        Month = calendar.get(Calendar.MONTH);
        Day = calendar.get(Calendar.DAY_OF_MONTH);

        userDetails = session.getUserDetails();
        o_eod= userDetails.get("edit_o_date");
        calendarlay = findViewById(R.id.calendarlaye);
        Log.d("vvvvv3","o_eod: "+o_eod);
        // The date row is shown only when the session's edit_o_date value equals the edit-date
        // level. The date text is still sent on save either way, so a hidden row submits the
        // observation's own date once the details have loaded.
        if(o_eod.equals(AuthLevel.OBSERVATION_EDIT_OBSERVATION_DATE)){
            Log.d("vvvvv4","Observation.edit_observation_date is enabled");
            calendarlay.setVisibility(View.VISIBLE);
        }else{
            calendarlay.setVisibility(View.GONE);
        }

        // Calendar.MONTH counts from zero, hence the +1, so a MONTH value of 2 shows as 3. This is
        // today's date, shown only until the details response replaces it.
        date.setText(Integer.parseInt(String.valueOf(Day))+"-"+(Month+1)+"-"+Year);
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mth=1;
                showDateDialog();
            }
        });

        toolbar.setNavigationIcon(R.drawable.backarrow);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // initialize creates repeat_list and wires the save click. The details callback builds the
        // repeat spinner from that list, so this must run inside onCreate.
        initialize();

        hml_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Recomputes the deduction as risk mark times workers exposed, then re-enters the
                // text watcher, which refuses a count above the new level's cap. For example, mark
                // 2 with 6 workers gives 12.
                str_hml = hml_list_id.get(i);
                if(!num_workers_ET.getText().toString().isEmpty()) {
                    try {
                        int hml = Integer.parseInt(str_hml);
                        Log.e("hml", "" + hml);
                        int time = Integer.parseInt(num_workers_ET.getText().toString());
                        Log.e("time", "" + time);
                        int ded = hml * time;
                        deduction.setText("" + ded);
                        num_workers_ET.setText(num_workers_ET.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.e("str_hml",str_hml);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        num_workers_ET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // While str_hml is still null, this call throws and the catch absorbs it, so
                    // the deduction loaded from the server stays. An empty field makes parseInt
                    // throw in the same way, including the re-entry caused by clearing the field
                    // below.
                    if(!str_hml.equals("null")) {
                        int hml = Integer.parseInt(str_hml);
                        Log.e("hml", "" + hml);
                        int time = Integer.parseInt(num_workers_ET.getText().toString());
                        // Each mark is checked against its own cap: mark 1 against level_three,
                        // mark 2 against level_two and mark 3 against level_one. Another mark
                        // leaves the deduction as it was. For example, mark 2 with level_two "10"
                        // and 12 typed clears the field, sets the deduction to 0 and shows
                        // "Allowed up to 10 only.".
                        if (hml == 1) {
                            if (time > Integer.parseInt(level_three)) {
                                deduction.setText("0");
                                num_workers_ET.setText("");
                                Toast.makeText(getApplicationContext(), "Allowed up to " + level_three + " only.", Toast.LENGTH_SHORT).show();
                            } else {
                                Log.e("time", "" + time);
                                int ded = hml * time;
                                deduction.setText("" + ded);
                            }
                        } else if (hml == 2) {
                            if (time > Integer.parseInt(level_two)) {
                                deduction.setText("0");
                                num_workers_ET.setText("");
                                Toast.makeText(getApplicationContext(), "Allowed up to " + level_two + " only.", Toast.LENGTH_SHORT).show();
                            } else {
                                Log.e("time", "" + time);
                                int ded = hml * time;
                                deduction.setText("" + ded);
                            }
                        } else if (hml == 3) {
                            if (time > Integer.parseInt(level_one)) {
                                deduction.setText("0");
                                num_workers_ET.setText("");
                                Toast.makeText(getApplicationContext(), "Allowed up to " + level_one + " only.", Toast.LENGTH_SHORT).show();
                            } else {
                                Log.e("time", "" + time);
                                int ded = hml * time;
                                deduction.setText("" + ded);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Checking the box only reveals the repeat spinner. The flag becomes "1" when a spinner
        // item is selected, and unchecking resets both values so save posts "0" and "No".
        repeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (repeat.isChecked()) {
                    is_repeat_container.setVisibility(View.VISIBLE);
                } else {
                    is_repeat_container.setVisibility(View.GONE);
                    is_repeat= "0";
                    str_is_repeat = "No";
                    Log.e("Repeated", str_is_repeat + " , is_repeat:" + is_repeat);

                }
            }
        });

        // Any selection, including the one made from the saved value, marks the observation as
        // repeated and takes the label, for example "R3", as the repeated value.
        is_repeated_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                str_is_repeat = is_repeated_spinner.getSelectedItem().toString();
                is_repeat="1";
                Log.e("Repeated", is_repeated_spinner.getSelectedItem().toString() + " , is_repeat:" + is_repeat);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

//get observation details for editing the observation
    private void getObservationDetails() {
        // The reply is expected to be a JSON array whose first object holds a "data" array. Its
        // first entry carries the observation's fields. A malformed reply is caught and logged,
        // and the form stays as onCreate left it.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConfigURl.observiation_list_url + "/" + obs_id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Obs success",response);
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject main = jsonArray.getJSONObject(0);
                            JSONObject json_data = main.getJSONArray("data").getJSONObject(0);

                            daily_hse_report_id = json_data.getString("daily_hse_report_id");

                            // The field name is spelled as the server returns it. The code also
                            // becomes the toolbar title.
                            obs_code=json_data.getString("abservation_code");
                            getSupportActionBar().setTitle(json_data.getString("abservation_code"));
                            workers = json_data.getString("workers_exposed");
                            num_workers_ET.setText(workers);
                            risk_factor = json_data.getString("risk_factor");
                            str_deduction=json_data.getString("total_deduction");
                            deduction.setText(str_deduction);

                            // The date row starts at the observation's own day, so saving keeps it
                            // unless another day is picked.
                            try {
                                date.setText(new SimpleDateFormat("d-M-yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(json_data.getString("created_on"))));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // time_limit such as "02:30:00" becomes "02:30", split into "02" for
                            // the first field and "30" for the second. A null or shorter value
                            // leaves both fields blank.
                            process_time=json_data.getString("time_limit");
                            // A null time_limit comes back as the text "null", which is only four
                            // characters long and so is skipped by this length check.
                            if (process_time.length() >= 5) {
                                process_time=process_time.substring(0,5);
                                time__ET_m.setText(process_time.substring(0,2));
                                time_complete_ET_s.setText(process_time.substring(3,5));
                            }

                            // repeated takes the server's value only when is_repeat is "1".
                            // Otherwise it becomes "0", which leaves the checkbox unchecked below.
                            if(json_data.getString("is_repeat").equals("1")){
                                repeated=json_data.getString("repeated");
                            }else{
                                repeated="0";
                            }
                            obs_status_id=json_data.getString("observation_status_id");

                            // The repeat spinner gets its adapter here rather than in onCreate, so
                            // that the saved label can be selected as soon as it is known.
                            ArrayAdapter<String> repeatadapter = new ArrayAdapter<String>(EditObservation.this, android.R.layout.simple_spinner_item, repeat_list);
                            repeatadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            is_repeated_spinner.setAdapter(repeatadapter);
                            // getPosition finds the saved label among "R1" to "R5". Checking the
                            // box reveals the spinner, and the selection then fires the spinner
                            // callback that sets is_repeat.
                            if(!repeated.equals("0")) {
                                repeat.setChecked(true);
                                int spinnerPosition = repeatadapter.getPosition(repeated);
                                is_repeated_spinner.setSelection(spinnerPosition);
                            }

                            // The risk request is chained here so that risk_factor is already set
                            // when getSelectedPosition picks the initial risk entry.
                            getRiskLevel(obs_id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("role_id",auth);
                return params;
            }
        };

        RequestQueue requestQueue = VolleyQueue.get(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Only repeat_list is filled here, with "R1" to "R5". The other lists are created empty.
     */
    private void initialize() {

        site_list = new ArrayList<>();
        site_list_id = new ArrayList<>();
        area_list = new ArrayList<>();
        area_list_id = new ArrayList<>();
        engineer_list = new ArrayList<>();
        engnieer_list_id = new ArrayList<>();
        contractor_list = new ArrayList<>();
        contractor_list_id = new ArrayList<>();
        hml_list = new ArrayList<>();
        hml_list_id = new ArrayList<>();
        auto_view = new ArrayList<>();
        observation_list = new ArrayList<>();
        observation_list_id = new ArrayList<>();

        obser_cat_id = new ArrayList<>();
        obser_cat_name = new ArrayList<>();

        repeat_list= new ArrayList<String>();

        click();

        // The loop runs for i = 1 to 5, giving the labels "R1", "R2", "R3", "R4" and "R5" in that
        // order.
        for (int i=1;i<6;i++) {
            repeat_list.add("R"+i);
        }

    }

    private void click() {
        save.setOnClickListener(this);
    }

    /**
     * The URL is the risk endpoint with the observation id appended. The reply must list at least
     * three risk entries, read by index 0, 1 and 2. With fewer, getJSONObject throws, the catch
     * logs it and the spinner gets no adapter.
     */
    private void getRiskLevel(final String obsid) {
        // The lists are cleared first so that a repeated call does not append a second set of
        // three entries.
        hml_list.clear();
        hml_list_id.clear();
        progressDialog.setMessage("Loading Risk level...");
        progressDialog.show();

        String url= ConfigURl.loadris+obsid;
        Log.e("url",url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("getRiskLevel success", response);
                        try {
                            JSONArray main = new JSONArray(response);
                            JSONObject jsonObject = main.getJSONObject(0);

                            // Only a "success" code fills the spinner. Any other code shows the
                            // server's message and leaves the caps empty.
                            if (jsonObject.getString("code").equals("success")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                // A null exposed_worker becomes a cap of "0", so any positive
                                // worker count is refused for that risk mark.
                                if (jsonObject1.isNull("exposed_worker")) {
                                    level_one = "0";
                                } else {
                                    level_one = jsonObject1.getString("exposed_worker");
                                }
                                hml_list_id.add(jsonObject1.getString("risk_mark"));
                                String risk = jsonObject1.getString("risk_mark") + " - " + jsonObject1.getString("risk_level");
                                hml_list.add(risk);

                                JSONObject jsonObject2 = jsonArray.getJSONObject(1);
                                if (jsonObject2.isNull("exposed_worker")) {
                                    level_two = "0";
                                } else {
                                    level_two = jsonObject2.getString("exposed_worker");
                                }
                                hml_list_id.add(jsonObject2.getString("risk_mark"));
                                String risk1 = jsonObject2.getString("risk_mark") + " - " + jsonObject2.getString("risk_level");
                                hml_list.add(risk1);

                                JSONObject jsonObject3 = jsonArray.getJSONObject(2);
                                if (jsonObject3.isNull("exposed_worker")) {
                                    level_three = "0";
                                } else {
                                    level_three = jsonObject3.getString("exposed_worker");
                                }
                                hml_list_id.add(jsonObject3.getString("risk_mark"));
                                String risk2 = jsonObject3.getString("risk_mark") + " - " + jsonObject3.getString("risk_level");
                                hml_list.add(risk2);

                                ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(EditObservation.this, android.R.layout.simple_spinner_item, hml_list);
                                adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                hml_spinner.setAdapter(adapter1);

                                // Setting the adapter and the selection fires the spinner
                                // callback. That sets str_hml and recomputes the deduction from
                                // the loaded worker count.
                                hml_spinner.setSelection(getSelectedPosition(hml_list_id));
                            } else {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("CreateID error", error.toString());
                progressDialog.dismiss();
            }
        });

        RequestQueue requestQueue = VolleyQueue.get(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Returns the index of the last mark equal to risk_factor, or 0 when none matches. For
     * example, marks ["3","2","1"] with risk_factor "2" give 1.
     */
    private int getSelectedPosition(ArrayList<String> hml_list_id) {
        int current=0;
        for (int i = 0; i < hml_list_id.size(); i++) {
            if(hml_list_id.get(i).equals(risk_factor)){
                current = i;
            }
        }
        return current;
    }

    @Override
    public void onClick(View view) {
        // Only the save view is registered with this listener, through click().
        if (view.getId() == R.id.save_TV_e) {

            str_e_workers = num_workers_ET.getText().toString();
            str_tot_dduc = deduction.getText().toString();
            str_t_limit_m = time__ET_m.getText().toString();
            str_t_limit_s = time_complete_ET_s.getText().toString();

            // Save needs a worker count, a chosen risk mark and both time fields. The deduction
            // and date are not checked, so an empty deduction is posted as is.
            if (str_e_workers.isEmpty() || str_hml == null || str_hml.isEmpty() || str_t_limit_m.isEmpty() || str_t_limit_s.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Please fill all details.", Toast.LENGTH_SHORT).show();
            } else {
                UpdateObservation();
            }
        }
    }

    /**
     * The picked date is written as day-month-year without zero padding, so the ninth day of month
     * index 4 becomes "9-5-" followed by the year.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            String closing_date = String.valueOf(dayOfMonth)+ "-" + String.valueOf(month + 1) + "-" +  String.valueOf(year);
            if (mth==1) {
                date.setText(closing_date);
            }
        }
    };

    /**
     * The picker always opens on today's date, not on the date currently in the row. The chosen
     * date comes back through ondate.
     */
    private void showDateDialog() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        // getFragmentManager is the framework fragment manager, so the picker is shown through it
        // rather than the support manager.
        date.show(getFragmentManager(), "Date Picker");
    }

//send request for updating the observation, page closes on success
    private void UpdateObservation() {

        // The dialog stays up until one of the two response handlers below dismisses it.
        progressDialog.setMessage("Updating...");

        progressDialog.show();

        // The date is sent in the displayed d-M-yyyy form, either the observation's own date or
        // the one picked, whether or not the row is visible.
        String date1 = date.getText().toString().trim();


        // The two time fields are joined with a colon, so "02" and "30" are sent as "02:30".
        str_t_limit = str_t_limit_m+":"+str_t_limit_s;

        Log.e("ua_uc_observation_id", obs_id+", workers_exposed:" + str_e_workers + ",risk_factor:" + str_hml + ", total_deduction:" +
                str_tot_dduc + ", time_limit:" + str_t_limit +", is_repeat:" + is_repeat + ", repeated:" + str_is_repeat);

        Log.d("observation_url", ConfigURl.observation_edit_url);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("date", date1);
        params.put("daily_hse_report_id", daily_hse_report_id);
        params.put("ua_uc_observation_id", obs_id);
        params.put("risk_factor", str_hml);
        params.put("workers_exposed", str_e_workers);
        params.put("total_deduction", str_tot_dduc);
        params.put("time_limit", str_t_limit);
        params.put("is_repeat",is_repeat);
        params.put("repeated",str_is_repeat);



        // A 2xx reply closes the screen unless its body carries a failure code. On failure the
        // screen stays open with the entered values, so saving can be tried again.
        client.post(ConfigURl.observation_edit_url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressDialog.dismiss();
                Log.e("Success: ", new String(responseBody));
                try {
                    // A reply that is not the expected JSON array is logged, and the code then
                    // carries on as if the update succeeded.
                    JSONObject main = new JSONArray(new String(responseBody)).getJSONObject(0);
                    if (!main.getString("code").equals("success")) {
                        Toast.makeText(getApplicationContext(), main.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(getApplicationContext(), "Observation updated successfully!", Toast.LENGTH_SHORT).show();
                finish();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                Log.e("Failure:", responseBody != null ? new String(responseBody) : String.valueOf(error));
                Toast.makeText(getApplicationContext(), "Observation not updated", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
