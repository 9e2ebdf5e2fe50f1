/*
 * Records one HSE observation: the user picks a site, area, section in-charge and engineer through
 * chained server lookups, then an observation code, risk level, contractor and worker count,
 * attaches photos, and posts everything as a new observation. Choosing a site loads its areas, an
 * area loads its in-charges, and an in-charge loads its engineers. Choosing an engineer posts the
 * report header and receives a daily report id, which then loads three risk levels and their
 * exposed-worker caps. The chosen values live in string fields shared by the spinner listeners,
 * the workers text watcher and the save handler. Each of those listeners must have run before save
 * can send a complete record. Picked photos are held as one comma-separated string of Base64 JPEGs
 * until save.
 */
package com.zalvotor.hse;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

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
import com.instacart.library.truetime.TrueTime;
import com.zalvotor.hse.Adapter.PhotoAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPickerActivity;
import me.iwf.photopicker.utils.PhotoPickerIntent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the add-photo and save views itself. Every lookup goes through the shared
 * queue from VolleyQueue; only the final save uses the asynchronous HTTP client instead.
 */
public class CreateObservation extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    EditText location_ET, num_workers_ET, remark_ET, time_complete_ET_m, time_complete_ET_s;
    TextView add_photo, save, observation_cat, deduction;
    private final int REQUEST_READ_PERMISSION = 786;
    private final int MY_CAMERA_REQUEST_CODE = 100;
    PhotoAdapter photoAdapter;
    /**
     * Each spinner is filled from a server list, and its selected position indexes the matching id
     * list below. A label list and its id list must therefore be filled in the same order and
     * replaced together.
     */
    Spinner area_spinner, engineer_spinner, contractor_spinner, hml_spinner, observation_code_spinner, site_spinner, site_inchage_spinner, is_repeated_spinner;
    /**
     * These are parallel label and id lists: for each index i, the label at i is shown in a
     * spinner and the id at i is what gets sent. obs_r_L_id and obser_cat_name run parallel to
     * observation_list, and hml_list_id runs parallel to hml_list.
     */
    ArrayList<String> site_list, site_list_id, auto_view, observation_list, observation_list_id, obser_cat_id, obser_cat_name, repeat_list, site_inch_list, site_inch_id;
    ArrayList<String> area_list, area_list_id, engineer_list, engnieer_list_id, incharge_id_list, contractor_list, contractor_list_id, hml_list, hml_list_id, obs_r_L_id;
    ArrayList<String> dis_id;
    /**
     * str_is_repeat starts as No and pairs with is_repeat below; both are sent with every
     * observation, whether or not the repeat box was touched.
     */
    String str_site, str_area, str_engineer, str_hml, str_location, str_is_repeat = "No";
    AutoCompleteTextView location;
    RecyclerView recyclerView;
    SessionManager session;
    List<KeyPairBoolData> listArray1;
    HashMap<String, String> user, userDetails;
    /**
     * daily_hse_report_id is set only by createID's response. obs_r_level holds the selected
     * observation's risk_level_id, which decides the risk entry the hml spinner is forced to.
     */
    String auth, user_id, str_obsercode, str_obs_code, daily_hse_report_id, str_section_incharge, str_in_charge_id, obs_r_level, str_contractor;
    /**
     * String copies of the form inputs, read from the views when save is tapped. str_t_limit joins
     * the minute and second fields.
     */
    String str_e_workers, dateValue, str_t_limit, str_t_limit_m, str_t_limit_s, str_tot_dduc, str_remarks, o_eod;
    List<String> list;
    ProgressDialog progressDialog;
    Bitmap bitmap;
    ImageView image;
    /**
     * allpath and allimages stay null until photos are picked. allimages is the value
     * createObservation sends as images.
     */
    String allpath = null;
    String allimages = null;
    int recyclerViewItemcount = 0;
    List<String> images_String = new ArrayList<>();
    int Month, Day, Year;
    TextView date;
    LinearLayout calendarlay;
    /**
     * Exposed-worker caps for the first, second and third entries of the risk reply, read by the
     * workers watcher. They are empty until a risk lookup succeeds and become "0" when the server
     * sends a null exposed_worker.
     */
    String level_one = "", level_two = "", level_three = "";

    String str_discipline = "";
    CheckBox repeat;
    LinearLayout is_repeat_container;

    int PICK_IMAGE_REQUEST = 111;
    MultiSpinnerSearch searchMultiSpinnerUnlimited;
    Calendar calendar;

    /**
     * "0" while no repetition is marked, and "1" once a code is chosen in is_repeated_spinner.
     */
    String is_repeat = "0";
    private String[] en;
    /**
     * Gate for ondate: the picked date is written to the date view only while this equals 1. The
     * date view's click listener sets it before opening the picker.
     */
    int mth = 1;
    private Uri fileUri;
    String[] p;

    /**
     * The date view shows day-month-year. Before every request that carries a date, its text is
     * parsed with input and resent with output as year-month-day.
     */
    SimpleDateFormat input = new SimpleDateFormat("dd-MM-yyyy");
    SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Backing list of photoAdapter. It is passed in by reference, so onActivityResult refills this
     * same list and then notifies the adapter rather than building a new one.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();

    /**
     * Binds the views, reads the session, prepares the date row and toolbar, then lets
     * initialize() start the first three lookups. The listeners registered afterwards drive the
     * rest of the site-to-report chain. Registering them after initialize() still works because
     * Volley delivers responses on the main thread, which happens only after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_observation);

        // Starts the TrueTime sync early so getTrueTime can use it later. Without a network the
        // sync is skipped and the device clock is used instead.
        initTrueTime(this);

        site_spinner = findViewById(R.id.site_selection);
        observation_cat = findViewById(R.id.observation_cat);
        area_spinner = findViewById(R.id.area_selection);
        engineer_spinner = findViewById(R.id.engineer_selection);
        site_inchage_spinner = findViewById(R.id.s_incharge_selection);
        contractor_spinner = findViewById(R.id.contractor_selection);
        observation_code_spinner = findViewById(R.id.observation_selection);
        hml_spinner = findViewById(R.id.hml_selection);
        add_photo = findViewById(R.id.add_photo_TV);
        save = findViewById(R.id.save_TV);
        deduction = findViewById(R.id.deduction_TV);
        num_workers_ET = findViewById(R.id.ET_workers);
        time_complete_ET_m = findViewById(R.id.ET_complete_m);
        time_complete_ET_s = findViewById(R.id.ET_complete_s);
        repeat = findViewById(R.id.is_repeat);
        is_repeated_spinner = findViewById(R.id.is_repeated_spinner);
        is_repeat_container = findViewById(R.id.repeated_container);
        remark_ET = findViewById(R.id.ET_remark);
        recyclerView = findViewById(R.id.recycler_view);

        session = new SessionManager(getApplicationContext());
        user = session.getUserDetails();
        // user_id is sent as the HSE supervisor in createID and as the login user in
        // createObservation. auth is sent as role_id when loading sites.
        user_id = user.get("user_id");
        auth = user.get("auth");

        Log.e("user id ", user_id + " auth :" + auth);

        date = findViewById(R.id.date);
        calendar = Calendar.getInstance();
        Year = calendar.get(Calendar.YEAR);
        Month = calendar.get(Calendar.MONTH);
        Day = calendar.get(Calendar.DAY_OF_MONTH);

        userDetails = session.getUserDetails();
        // edit_o_date is the session flag that decides whether the date row is offered. It is read
        // from a second getUserDetails call.
        o_eod = userDetails.get("edit_o_date");

        Log.d("vvvvv3", "o_eod: " + o_eod);

        calendarlay = findViewById(R.id.calendarlay);
        // Only an exact match with AuthLevel.OBSERVATION_EDIT_OBSERVATION_DATE shows the picker
        // row. A missing flag makes equals throw a NullPointerException; the catch then leaves
        // calendarlay at the visibility the layout declares.
        try {
            if (o_eod.equals(AuthLevel.OBSERVATION_EDIT_OBSERVATION_DATE)) {
                Log.d("vvvvv4", "Observation.edit_observation_date is enabled");
                calendarlay.setVisibility(View.VISIBLE);
            }else{
                calendarlay.setVisibility(View.GONE);
            }
        }catch (Exception e1){
            e1.printStackTrace();
        }

        // The default date is today in d-M-yyyy without zero padding; Calendar.MONTH is
        // zero-based, hence the +1. The dd-MM-yyyy parser still accepts single-digit fields, so
        // createID and createObservation can reformat this text.
        date.setText(Integer.parseInt(String.valueOf(Day)) + "-" + (Month + 1) + "-" + Year);
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the mth gate before opening the picker so that ondate writes the result
                // back into this view.
                mth = 1;
                showDateDialog();
            }
        });

        // One dialog serves every load. Each request shows it with its own message, and each
        // response or error dismisses it, so the first reply to arrive closes it even while other
        // requests are still pending.
        progressDialog = new ProgressDialog(this);


        Calendar cal = Calendar.getInstance();
        System.out.println("Current time => " + cal.getTimeInMillis());
        Long utcTime = System.currentTimeMillis();
        System.out.println("Current time1 => " + utcTime);

        try {
            // The toolbar's navigation arrow simply closes the screen. If setting up the toolbar
            // throws, the exception is printed and onCreate carries on.
            setToolbar();
            toolbar.setNavigationIcon(R.drawable.backarrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        initialize();

        // Round-trips the current time: getTrueTime().toString() is parsed back to millis by
        // Getmillis, formatted by getDate and printed. If parsing fails, Getmillis yields "0" and
        // the epoch start is printed.
        System.out.println(getDate(Long.parseLong(Getmillis(getTrueTime().toString())), "dd-MMM-yyyy HH:mm"));

        photoAdapter = new PhotoAdapter(getApplicationContext(), selectedPhotos);
        // The adapter shares selectedPhotos, and the grid shows the thumbnails seven columns
        // across in a vertical scroll.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(7, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(photoAdapter);

        observation_code_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // All four observation lists are indexed by the same spinner position, so
                // obs_r_level, the category text and the code always describe one entry.
                obs_r_level = obs_r_L_id.get(position);
                Log.e("obs_r_level", "" + obs_r_level);

                // Reloads the risk levels for the current report id each time a code is chosen.
                // The id is null until createID's response has arrived. The reply rebuilds the hml
                // spinner, whose listener then forces the entry matching obs_r_level.
                loadrisk(daily_hse_report_id);

                // Labels are built as "code - category", so the part before the first hyphen is
                // the observation code that gets submitted.
                String[] obser_code = observation_list.get(position).split("-");

                observation_cat.setText(obser_cat_name.get(position));
                str_obsercode = obser_code[0];
                Log.e("str_obsercode", str_obsercode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        site_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the site id and starts the area load. Every later step depends on
                // str_site, which loadSiteIncharge, loadEngineer and createID send again.
                str_site = site_list_id.get(position).toString();
                loadAreaList(site_list_id.get(position).toString());

                Log.e("str_site", site_list_id.get(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        area_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The area id feeds loadSiteIncharge, which posts it together with the current
                // str_site.
                str_area = area_list_id.get(position).toString();
                loadSiteIncharge(area_list_id.get(position).toString());
                Log.e("str_area", str_area);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        site_inchage_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The in-charge's user_id serves twice: as the section_incharge_id sent at save,
                // and as the filter for the engineer list.
                str_section_incharge = site_inch_id.get(position).toString();
                loadEngineer(site_inch_id.get(position).toString());

                Log.e("str_section_incharge", str_section_incharge);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        engineer_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing an engineer is the last step of the chain and posts the report header
                // through createID. Any new engineer selection, including the automatic one after
                // a site or area change, requests a report id again.
                str_engineer = engnieer_list_id.get(position).toString();
                createID();
                Log.e("str_engineer", str_engineer);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        contractor_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Contractor ids are vendor_id values. Save refuses to proceed while this is still
                // null or empty.
                str_contractor = contractor_list_id.get(position).toString();
                Log.e("str_contractor", str_contractor);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        hml_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // str_hml is the risk_mark of the reported position. It is both the multiplier for
                // the deduction and the risk_factor sent at save.
                str_hml = hml_list_id.get(position);

                // The selection is forced to the entry matching the observation's risk level
                if ("3".equals(obs_r_level)) {
                    // Calling setSelection with a different position makes the spinner call this
                    // listener again for that position, so str_hml ends up as the forced entry's
                    // mark. An obs_r_level outside "1" to "3" leaves the user's own choice in
                    // place.
                    hml_spinner.setSelection(0);

                } else if ("2".equals(obs_r_level)) {
                    hml_spinner.setSelection(1);

                } else if ("1".equals(obs_r_level)) {
                    hml_spinner.setSelection(2);

                }


                // The deduction is risk mark times workers: mark 2 with 5 workers shows 10.
                // Nothing is computed while the workers field is empty, and a non-numeric mark or
                // count is caught and ignored.
                if (!num_workers_ET.getText().toString().isEmpty()) {

                    try {
                        int hml = Integer.parseInt(str_hml);
                        Log.e("hml", "" + hml);

                        int time = Integer.parseInt(num_workers_ET.getText().toString());
                        Log.e("time", "" + time);

                        int total_deduct = hml * time;
                        deduction.setText("" + total_deduct);
                        // Once the forced level is the one selected, re-entering the workers
                        // watcher refuses a count above that level's cap.
                        if (hml_spinner.getSelectedItemPosition() == position) {
                            // Rewriting the same text fires afterTextChanged. For example, mark 3
                            // with level_one at 4 and 6 workers then clears the field and resets
                            // the deduction to 0.
                            num_workers_ET.setText(num_workers_ET.getText().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                Log.e("str_hml", str_hml);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        num_workers_ET.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                try {

                    // str_hml is null until a risk level is selected, so parseInt throws and the
                    // catch turns the watcher into a no-op. The same happens when the field is
                    // emptied, including by the setText("") calls below, which re-enter this
                    // watcher.
                    int hml = Integer.parseInt(str_hml);
                    Log.e("hml", "" + hml);

                    int time = Integer.parseInt(num_workers_ET.getText().toString());


                    // Each mark is checked against one cap: mark 1 against level_three, mark 2
                    // against level_two, and mark 3 against level_one. For example, mark 2 with
                    // level_two at 4 and a count of 5 gives a deduction of 0, an empty field and
                    // "Allowed up to 4 only."; a count of 3 gives a deduction of 6. Any other mark
                    // skips the check and leaves the deduction unchanged.
                    if (hml == 1) {

                        if (time > Integer.parseInt(level_three)) {
                            deduction.setText("0");
                            num_workers_ET.setText("");
                            if (time == 0) {
                                Toast.makeText(getApplicationContext(), "Please create score card.", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "Allowed up to "+level_three+ " only.", Toast.LENGTH_SHORT).show();
                            }
                        } else {

                            // A cap of 0, which is also what a null exposed_worker becomes, lets
                            // through only counts no greater than 0. In that case it shows a
                            // scorecard reminder while still computing the deduction.
                            if (Integer.parseInt(level_three)==0){
                                Toast.makeText(getApplicationContext(), "Please create scorecard", Toast.LENGTH_SHORT).show();
                            }

                            Log.e("time", "" + time);

                            int total_deduct = hml * time;
                            deduction.setText("" + total_deduct);
                        }

                    } else if (hml == 2) {
                        // Mark 2 is bounded by level_two, the cap of the second risk entry.
                        if (time > Integer.parseInt(level_two)) {
                            deduction.setText("0");
                            num_workers_ET.setText("");
                            if (time == 0) {
                                Toast.makeText(getApplicationContext(), "Please create score card.", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "Allowed up to "+level_two + " only.", Toast.LENGTH_SHORT).show();
                            }
                        } else {

                            if (Integer.parseInt(level_two)==0){
                                Toast.makeText(getApplicationContext(), "Please Create Scorecard", Toast.LENGTH_SHORT).show();
                            }

                            Log.e("time", "" + time);

                            int total_deduct = hml * time;
                            deduction.setText("" + total_deduct);
                        }

                    } else if (hml == 3) {

                        // Mark 3 is bounded by level_one, the cap of the first risk entry.
                        if (time > Integer.parseInt(level_one)) {
                            deduction.setText("0");
                            num_workers_ET.setText("");
                            if (time == 0) {
                                Toast.makeText(getApplicationContext(), "Please create score card.", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "Allowed up to "+level_one + " only.", Toast.LENGTH_SHORT).show();
                            }
                        } else {

                            if (Integer.parseInt(level_one)==0){
                                Toast.makeText(getApplicationContext(), "Please Create Scorecard", Toast.LENGTH_SHORT).show();
                            }

                            Log.e("time", "" + time);

                            int total_deduct = hml * time;
                            deduction.setText("" + total_deduct);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        repeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box only reveals the spinner; the values change when a code is
                // selected there. Unchecking resets both repeat fields, so the earlier choice is
                // not sent after the box is cleared.
                if (repeat.isChecked()) {
                    is_repeat_container.setVisibility(View.VISIBLE);
                } else {
                    is_repeat_container.setVisibility(View.GONE);
                    is_repeat = "0";
                    str_is_repeat = "No";
                    Log.e("Repeated", str_is_repeat + " , is_repeat:" + is_repeat);
                }
            }
        });

        is_repeated_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any selection from R1 to R5 marks the observation as repeated and sends the
                // chosen label as repeated.
                str_is_repeat = is_repeated_spinner.getSelectedItem().toString();
                is_repeat = "1";
                Log.e("Repeated", is_repeated_spinner.getSelectedItem().toString() + " , is_repeat:" + is_repeat);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Fetches the three risk levels for a report id with a GET and rebuilds the hml spinner,
     * parsing the same reply shape as getRiskLevel, which uses POST. The lists are replaced with
     * new objects, so the old adapter keeps showing its old data until the new adapter is
     * attached.
     */
    private void loadrisk(String risk_id) {

        hml_list = new ArrayList<>();
        hml_list_id = new ArrayList<>();

        progressDialog.setMessage("Loading Risk level...");
        progressDialog.show();

        String loc_url1 = ConfigURl.loadris + risk_id;
        Log.e("Riskurl", loc_url1);
        StringRequest postRequest1 = new StringRequest(Request.Method.GET, loc_url1,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("getRiskLevel success", response);
                        try {
                            JSONArray json = new JSONArray(response);
                            // Only the first element of the reply array is read. Its data must
                            // hold at least three entries; otherwise getJSONObject throws, the
                            // catch prints it, and the spinner keeps its previous levels while any
                            // caps already read stay updated.
                            JSONObject mainJson = json.getJSONObject(0);
                            if (mainJson.getString("code").equals("success")) {

                                JSONArray dataArray = mainJson.getJSONArray("data");

                                JSONObject level = dataArray.getJSONObject(0);

                                // A null exposed_worker becomes a cap of "0", which the workers
                                // watcher answers with a scorecard reminder.
                                if (level.isNull("exposed_worker")){
                                    level_one = "0";
                                }else {
                                    level_one = level.getString("exposed_worker");
                                }
                                Log.e("level_one", level_one);

                                Log.e("risk_mark", level.getString("risk_mark"));
                                Log.e("risk_level", level.getString("risk_level"));


                                hml_list_id.add(level.getString("risk_mark"));
                                // The label is "mark - level" while hml_list_id keeps only the
                                // mark, so position i maps to the numeric mark used in the
                                // deduction.
                                hml_list.add(level.getString("risk_mark") + " - " + level.getString("risk_level"));

                                JSONObject level_2 = dataArray.getJSONObject(1);
                                if (level_2.isNull("exposed_worker")){
                                    level_two = "0";
                                }else {
                                    level_two = level_2.getString("exposed_worker");
                                }

                                Log.e("level_two", level_two);

                                Log.e("risk_mark", level_2.getString("risk_mark"));
                                Log.e("risk_level", level_2.getString("risk_level"));


                                hml_list_id.add(level_2.getString("risk_mark"));
                                hml_list.add(level_2.getString("risk_mark") + " - " + level_2.getString("risk_level"));

                                JSONObject level_3 = dataArray.getJSONObject(2);
                                if (level_3.isNull("exposed_worker")){
                                    level_three = "0";
                                }else {
                                    level_three = level_3.getString("exposed_worker");
                                }
                                Log.e("level_three", level_three);


                                hml_list_id.add(level_3.getString("risk_mark"));
                                hml_list.add(level_3.getString("risk_mark") + " - " + level_3.getString("risk_level"));

                                Log.e("risk_mark", level_3.getString("risk_mark"));
                                Log.e("risk_level", level_3.getString("risk_level"));

                                Log.e("hml_list", "" + hml_list);
                                // Attaching the new adapter makes the spinner report a selection
                                // again, so the hml listener runs and reapplies the forced level.
                                ArrayAdapter<String> miniqualification = new ArrayAdapter<String>(CreateObservation.this, android.R.layout.simple_spinner_item, hml_list);
                                miniqualification.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                hml_spinner.setAdapter(miniqualification);
                            } else {
                                Toast.makeText(getApplicationContext(), mainJson.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("CreateID error", error.toString());
                // A failed risk load only closes the dialog; the hml spinner and caps keep their
                // previous values.
                progressDialog.dismiss();
            }
        });
        RequestQueue requestQueue = VolleyQueue.get(getApplicationContext());
        // Caching is switched off so each code selection asks the server again instead of reusing
        // an earlier reply for the same URL.
        postRequest1.setShouldCache(false);
        requestQueue.add(postRequest1);

    }

    /**
     * Opens the date picker fragment preset to the device's current date, not the date currently
     * shown. The chosen date comes back through ondate.
     */
    private void showDateDialog() {
        DatePickerFragment date = new DatePickerFragment();
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        date.setCallBack(ondate);
        date.show(getFragmentManager(), "Date Picker");
    }

    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            // Builds the same unpadded d-M-yyyy text as onCreate, adding 1 to the zero-based
            // month, so createID and createObservation can parse it with the same format.
            String fdate = String.valueOf(dayOfMonth + "-" + (month + 1) + "-" + year);

            if (mth == 1) {
                // Only the view text changes here. The report id from createID keeps the date that
                // was shown when the engineer was selected, while createObservation reads the new
                // text at save.
                date.setText(fdate);
            }

        }
    };

    /**
     * Formats epoch millis with the given pattern, using the device's default time zone and
     * locale.
     */
    public String getDate(long milliSeconds, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Returns TrueTime's synced clock once it is initialised and the device clock otherwise, so
     * callers get a Date either way.
     */
    public Date getTrueTime() {
        return TrueTime.isInitialized() ? TrueTime.now() : new Date();
    }

    /**
     * Starts initialisation only when a network is connected or connecting and TrueTime does not
     * yet report itself initialised.
     */
    public void initTrueTime(Context cx) {
        if (isNetworkConnected(cx)) {
            if (!TrueTime.isInitialized()) {
                InitTrueTimeAsyncTask initTrueTimeAsyncTask = new InitTrueTimeAsyncTask(cx);
                initTrueTimeAsyncTask.execute();
            }
        }
    }

    /**
     * True when an active network exists and is connected or connecting; no active network gives
     * false.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Creates the list fields before any request can write to them, hooks up the click handlers,
     * then starts the independent lookups for observation codes, sites and contractors. Areas,
     * in-charges, engineers and risk levels arrive later through the selection chain.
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

        obs_r_L_id = new ArrayList<>();

        incharge_id_list = new ArrayList<>();
        auto_view = new ArrayList<>();

        observation_list = new ArrayList<>();
        observation_list_id = new ArrayList<>();
        obser_cat_id = new ArrayList<>();
        obser_cat_name = new ArrayList<>();

        repeat_list = new ArrayList<>();

        site_inch_list = new ArrayList<>();
        site_inch_id = new ArrayList<>();

        click();

        loadObservations();
        loadSiteList();
        loadContractors();

        loadHMLlist();

        // Builds the repetition labels R1 through R5, since i runs from 1 to 5.
        for (int i = 1; i < 6; i++) {
            repeat_list.add("R" + i);
        }
        final ArrayAdapter<String> areaAdapter = new ArrayAdapter<String>(CreateObservation.this, android.R.layout.simple_spinner_item, repeat_list);
        areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        is_repeated_spinner.setAdapter(areaAdapter);

    }

    /**
     * Loads the section in-charges for the chosen site and area into site_inchage_spinner. Both
     * lists are cleared before the request, so the spinner's old labels are gone while the reply
     * is pending.
     */
    private void loadSiteIncharge(final String str_area) {
        final String[] CompareValue = {null};
        Log.e("sites_id", str_site);

        site_inch_id.clear();
        site_inch_list.clear();

        progressDialog.setMessage("Loading...");
        progressDialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, ConfigURl.site_Incharge_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("Incharge success", response);
                        try {
                            JSONArray json = new JSONArray(response);
                            JSONObject mainJson = json.getJSONObject(0);
                            if (mainJson.getString("code").equals("success")) {

                                JSONArray dataArray = mainJson.getJSONArray("data");
                                int i = 0;
                                if (dataArray.length() > 0) {
                                    for (i = 0; i < dataArray.length(); i++) {
                                        JSONObject areaobj = dataArray.getJSONObject(i);
                                        // Entries missing either user_id or section_engineer are
                                        // dropped, so the label and id lists stay the same length.
                                        // The single & evaluates both checks, which gives the same
                                        // result as && here.
                                        if (!areaobj.isNull("user_id") & !areaobj.isNull("section_engineer")) {
                                            site_inch_id.add(areaobj.getString("user_id"));
                                            site_inch_list.add(areaobj.getString("section_engineer"));
                                        }

                                    }
                                }

                                // Attaching a non-empty list reports its first in-charge as
                                // selected, which starts loadEngineer without user input.
                                final ArrayAdapter<String> areaAdapter = new ArrayAdapter<String>(CreateObservation.this, android.R.layout.simple_spinner_item, site_inch_list);
                                areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                site_inchage_spinner.setAdapter(areaAdapter);

                                if(CompareValue[0] != null) {
                                    Log.e("CompareValue", CompareValue[0]);
                                    int spinnerPosition = areaAdapter.getPosition(CompareValue[0]);
                                    site_inchage_spinner.setSelection(spinnerPosition);
                                }


                            } else {
                                Toast.makeText(getApplicationContext(), mainJson.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The area comes from the parameter, while the site is read from str_site when
                // Volley asks for the body, not when this method is called.
                Map<String, String> params = new HashMap<String, String>();
                params.put("sites_id", str_site);
                params.put("sites_wbs_areas_id", str_area);
                return params;
            }
        };
        RequestQueue requestQueue = VolleyQueue.get(getApplicationContext());
        requestQueue.add(postRequest);

    }

    /**
     * Fills the observation code spinner. For each entry the id, risk_level_id, the "code - broad
     * category" label and the description are appended in step, which lets the code listener index
     * all of them by one position.
     */
    private void loadObservations() {

        observation_list.clear();
        observation_list_id.clear();
        obser_cat_id.clear();
        obser_cat_name.clear();

        progressDialog.setMessage("Loading...");
        progressDialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, ConfigURl.abservation_code_get_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("Observations success", response);
                        try {
                            JSONArray json = new JSONArray(response);
                            JSONObject mainJson = json.getJSONObject(0);
                            if (mainJson.getString("code").equals("success")) {

                                JSONArray dataArray = mainJson.getJSONArray("data");
                                int i = 0;
                                if (dataArray.length() > 0) {
                                    for (i = 0; i < dataArray.length(); i++) {
                                        JSONObject category = dataArray.getJSONObject(i);
                                        observation_list_id.add(category.getString("abservation_id"));
                                        obs_r_L_id.add(category.getString("risk_level_id"));
                                        observation_list.add(category.getString("abservation_code") + " - " + category.getString("broad_category_name"));
                                        obser_cat_name.add(category.getString("abservation_desc"));
                                    }
                                }
                                // Attaching the codes reports the first code as selected, which
                                // runs loadrisk and sets the category text before the user
                                // chooses.
                                final ArrayAdapter<String> assetsCateogryAdapter = new ArrayAdapter<String>(CreateObservation.this, android.R.layout.simple_spinner_item, observation_list);
                                assetsCateogryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                observation_code_spinner.setAdapter(assetsCateogryAdapter);

                            } else {
                                Toast.makeText(getApplicationContext(), mainJson.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        });
        RequestQueue requestQueue = VolleyQueue.get(getApplicationContext());
        requestQueue.add(postRequest);
    }

    /**
     * Loads the engineers for the site and the selected in-charge. Only entries with both user_id
     * and sites_engineer are kept, so the label and id lists stay aligned.
     */
    private void loadEngineer(final String str_in_charge_id) {
        Log.e("sites_id", str_site + "," + "sites_wbs_areas_id : " + str_in_charge_id);

        engineer_list.clear();
        engnieer_list_id.clear();

        progressDialog.setMessage("Loading...");
        progressDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, ConfigURl.site_engineer_get_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("Engineers success", response);
                        try {
                            JSONArray json = new JSONArray(response);
                            JSONObject mainJson = json.getJSONObject(0);
                            if (mainJson.getString("code").equals("success")) {

                                JSONArray dataArray = mainJson.getJSONArray("data");
                                int i = 0;
                                if (dataArray.length() > 0) {
                                    for (i = 0; i < dataArray.length(); i++) {
                                        JSONObject areaobj = dataArray.getJSONObject(i);
                                        if (!areaobj.isNull("user_id") & !areaobj.isNull("sites_engineer")) {
                                            engnieer_list_id.add(areaobj.getString("user_id"));
                                            engineer_list.add(areaobj.getString("sites_engineer"));
                                            incharge_id_list.add(areaobj.getString("sites_in_charge_id"));
                                        }
                                    }
                                }
                                // A non-empty engineer list auto-selects its first engineer, which
                                // posts createID right away.
                                final ArrayAdapter<String> assetsCateogryAdapter = new ArrayAdapter<String>(CreateObservation.this, android.R.layout.simple_spinner_item, engineer_list);
                                assetsCateogryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                engineer_spinner.setAdapter(assetsCateogryAdapter);
                            } else {
                                Toast.makeText(getApplicationContext(), mainJson.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // str_site is read when the body is built; the in-charge id is the value passed in
                // at call time.
                params.put("sites_id", str_site);
                params.put("sites_in_charge_id", str_in_charge_id);
                return params;
            }
        };
        RequestQueue requestQueue = VolleyQueue.get(getApplicationContext());
        requestQueue.add(postRequest);
    }

    /**
     * Converts the shown date to yyyy-MM-dd and posts the site, area, engineer, logged-in
     * supervisor and that date. A successful reply supplies daily_hse_report_id, under which every
     * observation is saved, and immediately loads its risk levels.
     */
    private void createID() {

        String given = date.getText().toString();
        Date temp = null;

        try {
            // On a ParseException the stack trace is printed and dateValue keeps its previous
            // value, which is null the first time.
            temp = input.parse(given);
            dateValue = output.format(temp);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Log.e("sites_id ", str_site + ", sites_wbs_areas_id " + str_area + ", sites_engineers_id :" + str_engineer + " , hse_supervisior_id : " + user_id);
        Log.e("create_id_url", ConfigURl.daily_hse_report_submit_url);
        StringRequest postRequest = new StringRequest(Request.Method.POST, ConfigURl.daily_hse_report_submit_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("CreateID success", response);
                        try {
                            JSONArray json = new JSONArray(response);
                            JSONObject mainJson = json.getJSONObject(0);
                            if (mainJson.getString("code").equals("success")) {
                                JSONObject report = mainJson.getJSONObject("data");
                                // The report arrives as an object under data, not as an array like
                                // the list lookups.
                                daily_hse_report_id = report.getString("daily_hse_report_id");
                                // Both getRiskLevel and loadrisk overwrite the caps and the hml
                                // spinner, so whichever reply arrives last decides the levels.
                                getRiskLevel(daily_hse_report_id);
                                Log.e("daily_hse_report_id", daily_hse_report_id);
                            } else {
                                Toast.makeText(getApplicationContext(), mainJson.getString("message"), Toast.LENGTH_SHORT).show();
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
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("sites_id", str_site);
                params.put("sites_wbs_areas_id", str_area);
                params.put("sites_engineers_id", str_engineer);
                params.put("hse_supervisior_id", user_id);
                params.put("datetime", dateValue);
                return params;
            }
        };
        RequestQueue requestQueue = VolleyQueue.get(getApplicationContext());
        requestQueue.add(postRequest);
    }

    /**
     * Parses the same three-entry risk reply as loadrisk but is sent as a POST with the report id
     * appended to the URL. It runs only after createID succeeds.
     */
    private void getRiskLevel(String report_id) {

        hml_list = new ArrayList<>();
        hml_list_id = new ArrayList<>();

        progressDialog.setMessage("Loading Risk level...");
        progressDialog.show();

        String loc_url1 = ConfigURl.loadris + report_id;
        Log.e("Riskurl", loc_url1);
        StringRequest postRequest1 = new StringRequest(Request.Method.POST, loc_url1,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("getRiskLevel success", response);
                        try {
                            JSONArray json = new JSONArray(response);
                            JSONObject mainJson = json.getJSONObject(0);
                            if (mainJson.getString("code").equals("success")) {

                                JSONArray dataArray = mainJson.getJSONArray("data");

                                JSONObject level = dataArray.getJSONObject(0);

                                if (level.isNull("exposed_worker")){
                                    level_one = "0";
                                }else {
                                    level_one = level.getString("exposed_worker");
                                }
                                Log.e("level_one", level_one);

                                Log.e("risk_mark", level.getString("risk_mark"));
                                Log.e("risk_level", level.getString("risk_level"));


                                hml_list_id.add(level.getString("risk_mark"));
                                hml_list.add(level.getString("risk_mark") + " - " + level.getString("risk_level"));

                                JSONObject level_2 = dataArray.getJSONObject(1);
                                if (level_2.isNull("exposed_worker")){
                                    level_two = "0";
                                }else {
                                    level_two = level_2.getString("exposed_worker");
                                }

                                Log.e("level_two", level_two);

                                Log.e("risk_mark", level_2.getString("risk_mark"));
                                Log.e("risk_level", level_2.getString("risk_level"));


                                hml_list_id.add(level_2.getString("risk_mark"));
                                hml_list.add(level_2.getString("risk_mark") + " - " + level_2.getString("risk_level"));

                                JSONObject level_3 = dataArray.getJSONObject(2);
                                if (level_3.isNull("exposed_worker")){
                                    level_three = "0";
                                }else {
                                    level_three = level_3.getString("exposed_worker");
                                }
                                Log.e("level_three", level_three);


                                hml_list_id.add(level_3.getString("risk_mark"));
                                hml_list.add(level_3.getString("risk_mark") + " - " + level_3.getString("risk_level"));

                                Log.e("risk_mark", level_3.getString("risk_mark"));
                                Log.e("risk_level", level_3.getString("risk_level"));

                                ArrayAdapter<String> miniqualification = new ArrayAdapter<String>(CreateObservation.this, android.R.layout.simple_spinner_item, hml_list);
                                miniqualification.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                hml_spinner.setAdapter(miniqualification);

                                Log.e("hml_list", "" + hml_list);

                                ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(CreateObservation.this, android.R.layout.simple_spinner_item, hml_list);
                                myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                hml_spinner.setAdapter(myAdapter);
                            } else {
                                Toast.makeText(getApplicationContext(), mainJson.getString("message"), Toast.LENGTH_SHORT).show();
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
        requestQueue.add(postRequest1);
    }

    /**
     * Loads every vendor with no request body; ids are vendor_id values and labels are vendor_code
     * values.
     */
    private void loadContractors() {

        contractor_list.clear();
        contractor_list_id.clear();


        progressDialog.setMessage("Loading...");
        progressDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, ConfigURl.vendor_get_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("loadContractors success", response);
                        try {
                            JSONArray json = new JSONArray(response);
                            JSONObject mainJson = json.getJSONObject(0);
                            if (mainJson.getString("code").equals("success")) {

                                JSONArray dataArray = mainJson.getJSONArray("data");
                                int i = 0;
                                if (dataArray.length() > 0) {
                                    for (i = 0; i < dataArray.length(); i++) {
                                        JSONObject areaobj = dataArray.getJSONObject(i);
                                        contractor_list_id.add(areaobj.getString("vendor_id"));
                                        contractor_list.add(areaobj.getString("vendor_code"));
                                    }
                                }
                                final ArrayAdapter<String> areaAdapter = new ArrayAdapter<String>(CreateObservation.this, android.R.layout.simple_spinner_item, contractor_list);
                                areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                // Setting the adapter reports the first vendor as selected, so
                                // str_contractor is filled without the user touching this spinner.
                                contractor_spinner.setAdapter(areaAdapter);
                            } else {
                                Toast.makeText(getApplicationContext(), mainJson.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        });
        RequestQueue requestQueue = VolleyQueue.get(getApplicationContext());
        requestQueue.add(postRequest);
    }

    /**
     * Clears the area lists and posts the given site id. The reply's adapter makes area_spinner
     * report its first area, which starts loadSiteIncharge.
     */
    private void loadAreaList(String site_id) {
        area_list.clear();
        area_list_id.clear();

        progressDialog.setMessage("Loading...");
        progressDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, ConfigURl.sites_area_get_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("Area success", response);

                        try {
                            JSONArray json = new JSONArray(response);
                            JSONObject mainJson = json.getJSONObject(0);
                            if (mainJson.getString("code").equals("success")) {

                                JSONArray dataArray = mainJson.getJSONArray("data");
                                int i = 0;
                                if (dataArray.length() > 0) {
                                    for (i = 0; i < dataArray.length(); i++) {
                                        JSONObject areaobj = dataArray.getJSONObject(i);
                                        area_list_id.add(areaobj.getString("sites_wbs_areas_id"));
                                        area_list.add(areaobj.getString("sites_wbs_areas_name"));
                                    }
                                }
                                final ArrayAdapter<String> areaAdapter = new ArrayAdapter<String>(CreateObservation.this, android.R.layout.simple_spinner_item, area_list);
                                areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                area_spinner.setAdapter(areaAdapter);
                            } else {
                                Toast.makeText(getApplicationContext(), mainJson.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("sites_id", site_id);
                return params;
            }
        };
        RequestQueue requestQueue = VolleyQueue.get(getApplicationContext());
        requestQueue.add(postRequest);
    }

    /**
     * Lists the sites available to this user by sending user_id and the session's auth value as
     * role_id. The lists are filled without clearing because this runs once, from initialize.
     */
    private void loadSiteList() {

        progressDialog.setMessage("Loading...");
        progressDialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, ConfigURl.sites_get_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("loadSiteList success", response);
                        try {
                            JSONArray json = new JSONArray(response);
                            JSONObject mainJson = json.getJSONObject(0);
                            if (mainJson.getString("code").equals("success")) {

                                JSONArray dataArray = mainJson.getJSONArray("data");
                                int i = 0;
                                if (dataArray.length() > 0) {
                                    for (i = 0; i < dataArray.length(); i++) {
                                        JSONObject areaobj = dataArray.getJSONObject(i);
                                        site_list_id.add(areaobj.getString("sites_id"));
                                        site_list.add(areaobj.getString("sites_name"));
                                    }
                                }
                                final ArrayAdapter<String> assetsCateogryAdapter = new ArrayAdapter<String>(CreateObservation.this, android.R.layout.simple_spinner_item, site_list);
                                assetsCateogryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                // The site adapter selects its first site, which starts the area
                                // load and thereby the whole chain down to createID.
                                site_spinner.setAdapter(assetsCateogryAdapter);
                            } else {
                                Toast.makeText(getApplicationContext(), mainJson.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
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
        RequestQueue requestQueue = VolleyQueue.get(getApplicationContext());
        requestQueue.add(postRequest);
    }

    private void loadDisciplineLists() {
        listArray1 = new ArrayList<>();
        String discipline_url = "https://portal.example/demo/productivity/api/Discipline_List/discipline_get";
        StringRequest postRequest = new StringRequest(Request.Method.GET, discipline_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Discipline success", response);
                        try {
                            JSONArray json = new JSONArray(response);
                            JSONObject mainJson = json.getJSONObject(0);
                            if (mainJson.getString("code").equals("success")) {

                                JSONArray dataArray = mainJson.getJSONArray("data");
                                int i = 0;
                                if (dataArray.length() > 0) {
                                    for (i = 0; i < dataArray.length(); i++) {
                                        JSONObject areaobj = dataArray.getJSONObject(i);

                                        KeyPairBoolData obj = new KeyPairBoolData();
                                        obj.setId(areaobj.getString("discipline_id"));
                                        obj.setName(areaobj.getString("discipline"));
                                        obj.setSelected(false);
                                        listArray1.add(obj);

                                    }
                                }


                            } else {
                                Toast.makeText(getApplicationContext(), mainJson.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String message = null;
                String SERVER_ERROR = "The server could not be found. Please try again after some time!!";
                if (error instanceof NetworkError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ServerError) {
                    message = SERVER_ERROR;
                } else if (error instanceof AuthFailureError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    message = "Parsing error! Please try again after some time!!";
                } else if (error instanceof NoConnectionError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof TimeoutError) {
                    message = "Connection TimeOut! Please check your internet connection.";
                }
                Log.e("getLists", "onErrorResponse: " + error.toString());
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
        RequestQueue requestQueue = VolleyQueue.get(getApplicationContext());
        requestQueue.add(postRequest);
    }

    /**
     * Both views route to this activity's onClick, which switches on the view id.
     */
    private void click() {
        add_photo.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    private void loadAutoView(String site_id) {

        auto_view.clear();

        progressDialog.setMessage("Loading...");
        progressDialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://hse.example/api/Site_Engineer_List/site_area_get",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("Areaone  success", response);
                        try {
                            JSONArray json = new JSONArray(response);
                            JSONObject mainJson = json.getJSONObject(0);
                            if (mainJson.getString("code").equals("success")) {

                                JSONObject areaobj = mainJson.getJSONObject("sites_data");
                                auto_view.add(areaobj.getString("sites_wbs_areas_id"));
                                ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(CreateObservation.this, android.R.layout.select_dialog_item, auto_view);
                                location.setThreshold(1);
                                location.setAdapter(adapter1);
                            } else {
                                Toast.makeText(getApplicationContext(), mainJson.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                params.put("role_id", auth);
                params.put("sites_id", site_id);
                return params;
            }
        };
        RequestQueue requestQueue = VolleyQueue.get(getApplicationContext());
        requestQueue.add(postRequest);
    }

    /**
     * Must run before toolbar is used, because this is the only place that assigns the field.
     */
    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Add-photo starts the permission and picker flow. Save copies the form fields into the string
     * fields and validates them before posting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_photo_TV:
                requestPermission();
                break;
            case R.id.save_TV:

                str_remarks = remark_ET.getText().toString();
                str_e_workers = num_workers_ET.getText().toString();
                str_tot_dduc = deduction.getText().toString();
                str_t_limit_m = time_complete_ET_m.getText().toString();
                str_t_limit_s = time_complete_ET_s.getText().toString();


                // Required fields are the workers count, a contractor, a risk level, remarks, and
                // both the minute and second fields; any empty one shows a single toast and
                // nothing is sent.
                if (str_e_workers.isEmpty() || str_contractor == null || str_contractor.isEmpty() || str_hml == null || str_hml.isEmpty() || str_remarks.isEmpty() || str_t_limit_m.isEmpty() || str_t_limit_s.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please fill all details.", Toast.LENGTH_SHORT).show();
                } else {
                    createObservation();
                }
                break;
        }
    }

    private void createObserWithhttp() {
        DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());

        RequestQueue queue = VolleyQueue.get(this);
        Log.e("imagetoserver", images_String.get(0));
        StringRequest sr = new StringRequest(Request.Method.POST, "https://hse.example/api/Observation/testImagesUpload", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("VOLLEY success", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("observation_image", images_String.get(0));

                return params;
            }
        };
        queue.add(sr);
    }

    /**
     * Parses the Date.toString() layout back into epoch millis and returns them as a string. A
     * parse failure is printed and "0" is returned.
     */
    private String Getmillis(String dateString) {
        long millis = 0;
        SimpleDateFormat parser = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
        Date date = null;
        try {
            date = parser.parse(dateString);
            millis = date.getTime();
            System.out.println("Date in milli :: " + millis);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return String.valueOf(millis);
    }

    /**
     * Posts the observation with the async HTTP client rather than Volley. Every value comes from
     * fields set earlier by the spinners, the watcher, the photo picker and onClick.
     */
    private void createObservation() {
        progressDialog.setMessage("Creating...");
        progressDialog.show();

        String given = date.getText().toString();
        Date temp = null;

        try {
            temp = input.parse(given);
            // Same conversion as in createID, so the saved datetime follows the date text shown at
            // the moment of saving.
            dateValue = output.format(temp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Minutes and seconds are joined without padding: 5 and 30 give "5:30", and 5 and 0 give
        // "5:0".
        str_t_limit = str_t_limit_m + ":" + str_t_limit_s;
        Log.e("daily_hse_report_id", daily_hse_report_id + ",abservation_code:" + str_obsercode + ", vendor_id:" + str_contractor + ", workers_exposed:" + str_e_workers + ",risk_factor:" + str_hml + ", total_deduction:" + str_tot_dduc + ", time_limit:" + str_t_limit + ", login_user_id:" + user_id + ",observation_status_id:1, observation_remarks:" + str_remarks + ", datetime:" + dateValue + "images:" + allimages + ", is_repeat:" + is_repeat + ", repeated:" + str_is_repeat +", section_incharge_id"+str_section_incharge);
        Log.e("create_observation_url", ConfigURl.new_observation_url);

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("daily_hse_report_id", daily_hse_report_id);
        params.put("abservation_code", str_obsercode);
        params.put("vendor_id", str_contractor);
        params.put("workers_exposed", str_e_workers);
        params.put("risk_factor", str_hml);
        params.put("total_deduction", str_tot_dduc);
        params.put("time_limit", str_t_limit);
        params.put("login_user_id", user_id);
        params.put("observation_status_id", "1");
        params.put("observation_remarks", str_remarks);
        params.put("datetime", dateValue);
        // images carries the comma-separated Base64 list built in onActivityResult, or null when
        // no photo was picked.
        params.put("images", allimages);
        params.put("is_repeat", is_repeat);
        params.put("repeated", str_is_repeat);
        params.put("section_incharge_id", str_section_incharge);
        client.post(ConfigURl.new_observation_url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressDialog.dismiss();
                Log.e("ttttt: ", "" + new String(responseBody));
                try {
                    JSONObject mainJson = new JSONArray(new String(responseBody)).getJSONObject(0);
                    if (!mainJson.getString("code").equals("success")) {
                        Toast.makeText(getApplicationContext(), mainJson.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // After a success reply the toast is shown and finish closes the form.
                Toast.makeText(getApplicationContext(), "Observation Created.", Toast.LENGTH_SHORT).show();

                finish();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                // A failed connection delivers no response body
                String message = responseBody != null ? new String(responseBody) : String.valueOf(error);
                // The raw body or the error text is shown as-is, and the screen stays open with
                // the form intact.
                Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_SHORT).show();
                Log.e("tttttt:", "" + message);

            }

        });

    }

    /**
     * From Android 6 on, storage read permission is requested at runtime and the picker opens from
     * onRequestPermissionsResult. On older versions the install-time grant lets the picker open at
     * once.
     */
    private void requestPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, REQUEST_READ_PERMISSION);
        } else {
            getGallery();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_READ_PERMISSION) {
            // A denial, or an empty result array from an interrupted request, leaves the picker
            // closed without any message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getGallery();
            }
        }
    }

    /**
     * Opens the photo picker with camera capture enabled and a limit of 500 photos. Request code
     * 233 is the one onActivityResult matches; a failure to start the picker is swallowed.
     */
    public void getGallery() {
        try {
            Intent intent = new Intent(this, PhotoPickerActivity.class);
            PhotoPickerIntent.setPhotoCount(intent, 500);
            PhotoPickerIntent.setShowCamera(intent, true);
            startActivityForResult(intent, 233);
        } catch (Exception ex) {

        }
    }

    /**
     * Handles a successful pick by replacing the shown photos, joining their paths into allpath
     * and building allimages. A cancelled pick leaves the earlier selection untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && (requestCode == 233 || requestCode == 666)) {
            try {
                // Nothing is done once the screen is already closing, so no views that are going
                // away get updated.
                if (isFinishing()) return;
                List<String> photos = null;
                if (data != null) {
                    photos = data.getStringArrayListExtra("SELECTED_PHOTOS");

                }
                StringBuilder stringBuilder=new StringBuilder();
                // Clearing and refilling the adapter's own list keeps the reference that
                // photoAdapter holds.
                selectedPhotos.clear();
                en = new String[photos.size()];
                p = new String[photos.size()];

                if (photos != null) {
                    selectedPhotos.addAll(photos);
                    StringBuffer stringBuffer = new StringBuffer();
                    String separator = "";
                    String separator1 = "";

                    for (int i = 0, l = photos.size(); i < l; i++) {

                        // Paths are joined with commas, so two picks a and b give allpath "a,b".
                        stringBuffer.append(separator).append(photos.get(i));
                        separator = ",";
                        p[i] = photos.get(i);
                        stringBuilder.append(separator1).append(p[i]);
                        separator1=",";
                    }
                    allpath = String.valueOf(stringBuilder);
                    Log.e("allpath",allpath);
                }
                photoAdapter.notifyDataSetChanged();
                Bitmap myBitmap;

                // Each picked photo is compressed and Base64-encoded into a comma-separated list
                StringBuilder x = new StringBuilder();
                String separator = "";
                try {
                    for (int f = 0, j = photos.size(); f < j; f++) {
                        myBitmap = BitmapFactory.decodeFile(String.valueOf(photos.get(f)));
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The quality value is 50 on JPEG's 0 to 100 scale. Base64.DEFAULT output
                        // contains line breaks but never commas, so the comma separator stays
                        // unambiguous.
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                        byte[] byte_arr = stream.toByteArray();

                        en[f] = Base64.encodeToString(byte_arr, Base64.DEFAULT);

                        x.append(separator).append(en[f]);
                        separator = ",";
                    }

                } catch (Exception e) {

                    // A file that cannot be decoded makes decodeFile return null and compress
                    // throw. The loop stops there, so allimages keeps only the photos encoded
                    // before it.
                    e.printStackTrace();
                }
                allimages = String.valueOf(x);


                // The grid is made visible once the adapter holds at least one photo.
                recyclerViewItemcount = recyclerView.getAdapter().getItemCount();
                if (recyclerViewItemcount >= 1) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
            } catch (Exception E) {

                E.printStackTrace();
            }


        }
    }

    private void bitmapTOstring(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);

        byte[] byte_arr = stream.toByteArray();

        images_String.add(Base64.encodeToString(byte_arr, Base64.DEFAULT));
        Log.e("encoded", Base64.encodeToString(byte_arr, Base64.DEFAULT).replace(" ", "+"));
        Log.e("byte", byte_arr.toString());

    }

    private void loadHMLlist() {
    }


}
