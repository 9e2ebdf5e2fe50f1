/*
 * Runs a daily safety scoring screen: the user picks a site, then an area, then an engineer from
 * spinners filled by server requests, chooses a date, and creates a daily report record on the
 * server. The report id that comes back starts three loads, for risk levels, credits and
 * deductions, which fill three on-screen sections. Each section has its own update control that
 * joins that section's values into comma-separated strings, in row order, and posts them with the
 * report id. The fields act as shared state between the loaders, the text watchers and the submit
 * methods. A section submit therefore depends on the ids and factors stored by the earlier loads
 * of the same report.
 */
package com.zalvotor.hse;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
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

/**
 * One activity holds every view reference and every value as a field, so the network callbacks,
 * text watchers and click handlers all read and write the same state rather than passing values
 * between each other.
 */
public class Score extends AppCompatActivity {
    /**
     * Label views filled from the server loads. The credit_max_scoreN texts are also parsed as
     * integers by the credit score watchers and by the section B submit check, so the values
     * getCredits writes into them need to be plain digits.
     */
    TextView risk_level1, risk_level2, risk_level3, risk_mark1, risk_mark2, risk_mark3, credit_category2, credit_category1,
            credit_category3, credit_category4, credit_category5, credit_max_score1, credit_max_score2, credit_max_score3, credit_max_score4
            , credit_max_score5,fatal;
    /**
     * risk_ET_N hold the exposed-worker count for each of the three risk rows, and scored_ET_N
     * hold the score entered for each of the five credit categories.
     */
    EditText risk_ET_1,risk_ET_2,risk_ET_3,scored_ET_1,scored_ET_2,scored_ET_3,scored_ET_4,scored_ET_5;
    /**
     * deduction_scoreN show the deduction amounts that the section C submit reads. Two of them can
     * also be set by the checkboxes. total_scored and wxrf_et_total show totals taken from server
     * responses.
     */
    TextView deductions1, deductions2, deductions3, deduction_score1, deduction_score2, deduction_score3,  total_scored, wxrf_et_total;
    /**
     * The update_sec_* views and create_id_T act as buttons through their click listeners. dates
     * holds the chosen day as d-M-yyyy text, which createID parses back into a date.
     */
    TextView update_sec_a, update_sec_b, update_sec_c, create_id_T,risk_level_id1, risk_level_id2, risk_level_id3,dates,credits_id1, credits_id2, credits_id3, credits_id4, credits_id5;
    LinearLayout calendarlays;

    Calendar calendar;
    /**
     * Containers for sections A, B and C. createID switches their visibility according to the
     * user's two create permissions.
     */
    LinearLayout section_a, section_b, section_c;
    /**
     * Per-row score fields. The exposed-worker watchers write exposed count times risk mark into
     * these, and getRiskLevel writes server scores into them. Section A submits whatever they
     * hold.
     */
    EditText risk_WXRFET1, risk_WXRFET2, risk_WXRFET3;
    Spinner site_spinner, area_spinner, engineer_spinner;
    CheckBox c1, c2, c3;
    /**
     * Permission values taken from the session map: auth is sent as role_id when loading sites,
     * and the two create values decide in createID which sections become visible.
     */
    String auth, create_sco_auth, create_obser_auth;
    /**
     * str_fatal starts as "0" and becomes "1" only when the dialog raised by the third checkbox is
     * accepted; deduction_score sends it as the fatal parameter. str_rfactorN hold each row's risk
     * mark from getRiskLevel and stay null until that load succeeds, which the exposed-worker
     * watchers check before multiplying.
     */
    String o_eod,user_id, str_site, str_area, str_engineer, str_fatal = "0", str_ew_1, str_ew_2, str_ew_3, str_score1, str_score2,
            str_score3,str_rfactor1, str_rfactor2, str_rfactor3, str_risk_level_id1, str_risk_level_id2, str_risk_level_id3;
    /**
     * str_tsN are read from the five credit score fields and str_d_scoreN from the three deduction
     * score views, just before the matching submit.
     */
    String str_d_score1, str_d_score2, str_d_score3, str_ts1, str_ts2, str_ts3, str_ts4, str_ts5;
    /**
     * daily_hse_report_id stays null until createID succeeds. It is then appended to the credit
     * and deduction load URLs and sent with each of the three section submits.
     */
    String daily_hse_report_id = null, risk_level_id, exposed_worker,total_risk_score,risk_factor, score,str_hml;
    /**
     * Credit ids captured by getCredits in row order, so that credits_score can send them aligned
     * with the entered scores.
     */
    String str_credits_id1, str_credits_id2, str_credits_id3, str_credits_id4, str_credits_id5;
    /**
     * str_msN keep each credit's maximum as received from the server. credits_id,
     * credit_max_score, total_score and total_credit_score hold the joined strings and the
     * returned total.
     */
    String str_ms1, str_ms2, str_ms3, str_ms4, str_ms5, credits_id,
            credit_max_score, total_score, total_credit_score;
    /**
     * Joined deduction ids and scores built in deduction_score just before posting.
     */
    String deductions_id, deductions_score;
    /**
     * str_d_idN are the deduction ids from getDeductions, in row order.
     */
    String str_d_id1, str_d_id2, str_d_id3,str_observation;
    /**
     * A single dialog is shared by every request. Each loader shows it and its callbacks dismiss
     * it, so overlapping requests share one visible dialog.
     */
    ProgressDialog progressDialog;
    SessionManager session;
    HashMap<String, String> user;
    /**
     * Each name list is paired with an id list. Index i of site_list names the site whose id is at
     * index i of site_list_id, so a spinner position maps straight to a server id. The same
     * pairing holds for areas and engineers.
     */
    ArrayList<String> site_list;
    ArrayList<String> site_list_id;
    ArrayList<String> area_list;
    ArrayList<String> area_list_id;
    ArrayList<String> engineer_list;
    ArrayList<String> engnieer_list_id;
    HashMap<String, String> userDetails;
    /**
     * input reads the d-M-yyyy text in dates (numeric fields separated by dashes parse without
     * zero padding), and output turns the parsed date into the yyyy-MM-dd form that createID sends
     * as the date parameter.
     */
    SimpleDateFormat input = new SimpleDateFormat("dd-MM-yyyy");
    SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd");
    String dateValue;
    /**
     * Today's date, captured once in onCreate. Month is zero-based as returned by Calendar, hence
     * the +1 when it is displayed.
     */
    int Year, Month, Day;
    /**
     * The date click handler sets this to 1 before opening the picker, and ondate writes the
     * picked date into dates only while it equals 1.
     */
    int mth = 1;


    @SuppressLint({"WrongViewCast", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        session = new SessionManager(getApplicationContext());

        // The session map supplies user_id, auth and the two create permissions that later
        // requests and the section visibility rules depend on.
        user = session.getUserDetails();
        user_id = user.get("user_id");
        auth = user.get("auth");
        // create_sco_auth
        create_sco_auth = user.get("create_s");
        create_obser_auth = user.get("create_o");
        Log.e("user id ", user_id + " auth :" + auth);
        progressDialog = new ProgressDialog(this);
        site_spinner = findViewById(R.id.site_selection_s);
        area_spinner = findViewById(R.id.area_selection_s);
        engineer_spinner = findViewById(R.id.engineer_selection_s);
        update_sec_a = findViewById(R.id.update_section_a);
        update_sec_b = findViewById(R.id.update_section_b);
        update_sec_c = findViewById(R.id.update_section_c);
        create_id_T = findViewById(R.id.create_id_s);

        risk_level1 = findViewById(R.id.risk_level1);
        risk_level2 = findViewById(R.id.risk_level2);
        risk_level3 = findViewById(R.id.risk_level3);
        risk_mark1 = findViewById(R.id.risk_mark1);
        risk_mark2 = findViewById(R.id.risk_mark2);
        risk_mark3 = findViewById(R.id.risk_mark3);
        risk_ET_1 = findViewById(R.id.w1_et);
        risk_ET_2 = findViewById(R.id.w1_et2);
        risk_ET_3 = findViewById(R.id.w1_et3);
        risk_WXRFET1 = findViewById(R.id.wxrf_et);
        risk_WXRFET2 = findViewById(R.id.wxrf_et2);
        risk_WXRFET3 = findViewById(R.id.wxrf_et3);
        wxrf_et_total = findViewById(R.id.wxrf_et_total);
        credit_category1 = findViewById(R.id.credit_category1);
        credit_category2 = findViewById(R.id.credit_category2);
        credit_category3 = findViewById(R.id.credit_category3);
        credit_category4 = findViewById(R.id.credit_category4);
        credit_category5 = findViewById(R.id.credit_category5);
        credit_max_score1 = findViewById(R.id.credit_max_score1);
        credit_max_score2 = findViewById(R.id.credit_max_score2);
        credit_max_score3 = findViewById(R.id.credit_max_score3);
        credit_max_score4 = findViewById(R.id.credit_max_score4);
        credit_max_score5 = findViewById(R.id.credit_max_score5);
        scored_ET_1 = findViewById(R.id.scored1);
        scored_ET_2 = findViewById(R.id.scored2);
        scored_ET_3 = findViewById(R.id.scored3);
        scored_ET_4 = findViewById(R.id.scored4);
        scored_ET_5 = findViewById(R.id.scored5);
        total_scored = findViewById(R.id.total_scored);
        deductions1 = findViewById(R.id.deduction_T1);
        deductions2 = findViewById(R.id.deduction_T2);
        deductions3 = findViewById(R.id.deduction_T3);
        fatal = findViewById(R.id.deduction_T4);
        deduction_score1 = findViewById(R.id.deduction_score1);
        deduction_score2 = findViewById(R.id.deduction_score2);
        deduction_score3 = findViewById(R.id.deduction_score3);
        section_a = findViewById(R.id.activity_plan_layout);
        section_b = findViewById(R.id.credits_layout);
        section_c = findViewById(R.id.deductions_layout);
        c1 = findViewById(R.id.box_one);
        c2 = findViewById(R.id.box_two);
        c3 = findViewById(R.id.box_three);

        //--calendar--//
        dates = findViewById(R.id.dates);
        // Calendar.MONTH is zero-based (January is 0), while YEAR and DAY_OF_MONTH are used as
        // they are.
        calendar = Calendar.getInstance();
        Year = calendar.get(Calendar.YEAR);
        Month = calendar.get(Calendar.MONTH);
        Day = calendar.get(Calendar.DAY_OF_MONTH);

        userDetails = session.getUserDetails();
        // The value stored under edit_o_date decides whether the date chooser row is shown at all.
        o_eod = userDetails.get("edit_o_date");

        Log.d("vvvvv3","o_eod: "+o_eod);

        calendarlays = findViewById(R.id.calendarlays);

        // If the session has no edit_o_date value, o_eod is null and equals throws; the catch then
        // leaves calendarlays with the visibility set in the layout.
        try {
            if (o_eod.equals(AuthLevel.OBSERVATION_EDIT_OBSERVATION_DATE)) {
                Log.d("vvvvv4", "Observation.edit_observation_date is enabled");
                calendarlays.setVisibility(View.VISIBLE);
            } else {
                calendarlays.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The parseInt of String.valueOf(Day) gives back Day unchanged. For example, Day 7 with
        // Month 0 gives "7-1-" followed by the year, the same unpadded form that ondate writes.
        dates.setText(Integer.parseInt(String.valueOf(Day)) + "-" + (Month + 1) + "-" + Year);


        // Tapping the date text opens the picker. The new value only changes the text in dates; it
        // reaches the server when createID parses that text.
        dates.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View arg0) {
                mth = 1;
                showDateDialog();

            }
        });

        // Starts the chain of selections: site choice loads areas, area choice loads engineers.
        // Once an adapter with items is set on a spinner, the spinner reports its first item as
        // selected, so each load usually triggers the next one without a tap.
        loadSiteList();
        site_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes site_list_id, which is filled in step with the site names
                // shown in the spinner. The chosen id is kept in str_site for loadEngineer and
                // createID.
                str_site = site_list_id.get(position).toString();
                loadAreaList(site_list_id.get(position).toString());
                Log.e("str_site", site_list_id.get(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        area_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the area id for createID and asks for that area's engineers. loadEngineer
                // also sends the current str_site.
                str_area = area_list_id.get(position).toString();
                loadEngineer(area_list_id.get(position).toString());
                Log.e("str_area", str_area);
            }

            @SuppressLint("SuspiciousIndentation")
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        engineer_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The engineer's user id, not the displayed name, is kept and later sent as
                // sites_engineers_id.
                str_engineer = engnieer_list_id.get(position).toString();
                Log.e("str_engineer", str_engineer);
            }

            @SuppressLint("SuspiciousIndentation")
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // createID sends whatever str_site, str_area and str_engineer hold at the moment of the
        // click, together with the date parsed from the date text.
        create_id_T.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createID();
            }
        });
        /*
        section C
         */
        update_sec_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deduction amounts are read from the views at click time, so values written by
                // the checkboxes or by getDeductions are the ones sent.
                str_d_score1 = deduction_score1.getText().toString();
                str_d_score2 = deduction_score2.getText().toString();
                str_d_score3 = deduction_score3.getText().toString();
                if (str_d_score1.isEmpty()) {
                    str_d_score1 = " ";
                } else if (str_d_score2.isEmpty()) {
                    str_d_score2 = " ";
                } else if (str_d_score3.isEmpty()) {
                    str_d_score3 = " ";
                  } else if (TextUtils.isDigitsOnly(str_d_score1) & TextUtils.isDigitsOnly(str_d_score2) & TextUtils.isDigitsOnly(str_d_score3)) {
                    // The amounts are sent only when all three texts are non-empty and made of
                    // digits. TextUtils.isDigitsOnly does not accept a minus sign or a decimal
                    // point.
                    deduction_score();

                } else {
                    Toast.makeText(getApplicationContext(), "Please enter Numbers only.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        /*
        section B
         */
        scored_ET_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                // Checks the first credit score as it is typed. Empty text is left alone.
                // Non-digit text only shows a toast. A number above the loaded maximum resets the
                // field to "0"; that setText calls this watcher again with "0", which passes the
                // check. For example, with a maximum of 20, typing 25 turns the field into 0.
                str_ts1 = scored_ET_1.getText().toString();

                if (!str_ts1.isEmpty()) {
                    if (!TextUtils.isDigitsOnly(str_ts1)) {
                        Toast.makeText(getApplicationContext(), "Please enter numbers only!", Toast.LENGTH_SHORT).show();
                    } else {
                        // credit_max_score1 is parsed on every edit, so its text must already be
                        // numeric. getCredits sets the maximum before the score for this reason.
                        if (Integer.parseInt(str_ts1) > Integer.parseInt(credit_max_score1.getText().toString())) {
                            scored_ET_1.setText("0");
                            Toast.makeText(getApplicationContext(), "Allowed up to  "+credit_max_score1.getText().toString()+" only.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        scored_ET_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the first score field, checked against credit_max_score2.
                str_ts2 = scored_ET_2.getText().toString();

                if (!str_ts2.isEmpty()) {
                    if (!TextUtils.isDigitsOnly(str_ts2)) {
                        Toast.makeText(getApplicationContext(), "Please enter numbers only!", Toast.LENGTH_SHORT).show();
                    } else {
                        if (Integer.parseInt(str_ts2) > Integer.parseInt(credit_max_score2.getText().toString())) {
                            scored_ET_2.setText("0");
                            Toast.makeText(getApplicationContext(), "Allowed up to "+credit_max_score2.getText().toString()+" only.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        scored_ET_3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                // Same rule, checked against credit_max_score3.
                str_ts3 = scored_ET_3.getText().toString();

                if (!str_ts3.isEmpty()) {
                    if (!TextUtils.isDigitsOnly(str_ts3)) {
                        Toast.makeText(getApplicationContext(), "Please enter numbers only!", Toast.LENGTH_SHORT).show();
                    } else {
                        if (Integer.parseInt(str_ts3) > Integer.parseInt(credit_max_score3.getText().toString())) {
                            scored_ET_3.setText("0");
                            Toast.makeText(getApplicationContext(), "Allowed up to "+credit_max_score3.getText().toString()+" only.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        scored_ET_4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                // Same rule, checked against credit_max_score4.
                str_ts4 = scored_ET_4.getText().toString();

                if (!str_ts4.isEmpty()) {
                    if (!TextUtils.isDigitsOnly(str_ts4)) {
                        Toast.makeText(getApplicationContext(), "Please enter numbers only!", Toast.LENGTH_SHORT).show();
                    } else {
                        if (Integer.parseInt(str_ts4) > Integer.parseInt(credit_max_score4.getText().toString())) {
                            scored_ET_4.setText("0");
                            Toast.makeText(getApplicationContext(), "Allowed up to "+credit_max_score4.getText().toString()+" only.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        scored_ET_5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule, checked against credit_max_score5.
                str_ts5 = scored_ET_5.getText().toString();
                if (!str_ts5.isEmpty()) {
                    if (!TextUtils.isDigitsOnly(str_ts5)) {
                        Toast.makeText(getApplicationContext(), "Please enter numbers only!", Toast.LENGTH_SHORT).show();
                    } else {
                        if (Integer.parseInt(str_ts5) > Integer.parseInt(credit_max_score5.getText().toString())) {
                            scored_ET_5.setText("0");
                            Toast.makeText(getApplicationContext(), "Allowed up to "+credit_max_score5.getText().toString()+" only.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        update_sec_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The values are read again here because the watchers only validate; they do not
                // keep a value that is known to be accepted.
                str_ts1 = scored_ET_1.getText().toString();
                str_ts2 = scored_ET_2.getText().toString();
                str_ts3 = scored_ET_3.getText().toString();
                str_ts4 = scored_ET_4.getText().toString();
                str_ts5 = scored_ET_5.getText().toString();

                if (str_ts1.isEmpty() ) {
                    str_ts1 = " ";
                } else if (str_ts2.isEmpty()) {
                    str_ts2 = " ";
                } else if (str_ts3.isEmpty()) {
                    str_ts3 = " ";
                } else if (str_ts4.isEmpty()) {
                    str_ts4 = " ";
                } else if (str_ts5.isEmpty() ) {

                    str_ts5 = " ";
                } else  if (TextUtils.isDigitsOnly(str_ts1) & TextUtils.isDigitsOnly(str_ts2) & TextUtils.isDigitsOnly(str_ts3) & TextUtils.isDigitsOnly(str_ts4) & TextUtils.isDigitsOnly(str_ts5)) {

                        // Each score is compared with the maximum of its own category. Only when
                        // no score is above its maximum does credits_score post the five values.
                        if (Integer.parseInt(str_ts1) > Integer.parseInt(credit_max_score1.getText().toString()) || Integer.parseInt(str_ts2) > Integer.parseInt(credit_max_score2.getText().toString())
                        || Integer.parseInt(str_ts3) > Integer.parseInt(credit_max_score3.getText().toString())|| Integer.parseInt(str_ts4) > Integer.parseInt(credit_max_score4.getText().toString())
                                || Integer.parseInt(str_ts5) > Integer.parseInt(credit_max_score5.getText().toString())) {
                            Toast.makeText(getApplicationContext(), "Allowed up to "+credit_max_score1.getText().toString()+" only.", Toast.LENGTH_SHORT).show();
                    }else {
                        credits_score();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please enter Numbers only.", Toast.LENGTH_SHORT).show();
                }

            }
        });


        /*
        section A
         */
        update_sec_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exposed counts and computed scores for all three risk rows are read together, so
                // the joined strings sent by risk_level_score stay aligned by row.
                str_ew_1 = risk_ET_1.getText().toString();
                str_ew_2 = risk_ET_2.getText().toString();
                str_ew_3 = risk_ET_3.getText().toString();
                str_score1 = risk_WXRFET1.getText().toString();
                str_score2 = risk_WXRFET2.getText().toString();
                str_score3 = risk_WXRFET3.getText().toString();

                // A blank exposed count is sent as "0". For example, blank, 3 and blank become the
                // exposed_worker string "0,3,0".
                if (str_ew_1.isEmpty()) {
                    str_ew_1 = "0";
                }
                if (str_ew_2.isEmpty()) {
                    str_ew_2 = "0";
                }
                if (str_ew_3.isEmpty()) {
                    str_ew_3 = "0";
                }

                if (str_score1.isEmpty()) {
                    str_score1 = "0";
                } else if (str_score2.isEmpty()) {
                    str_score2 = "0";
                } else if (str_score3.isEmpty()) {
                    str_score3 = "0";
                } else {
                    risk_level_score();
                   }
            }
        });



        risk_ET_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field sets its score back to "0".
                if (!risk_ET_1.getText().toString().isEmpty()){
                // score = exposed workers x risk factor
                if (TextUtils.isDigitsOnly(risk_ET_1.getText().toString())) {
                    // The multiplication needs the row's risk mark from getRiskLevel; until a
                    // report has been created and loaded, str_rfactor1 is null and only a toast is
                    // shown. For example, 4 workers with a mark of 5 writes 20 into the score
                    // field.
                    if (str_rfactor1 != null && !str_rfactor1.isEmpty()) {
                        int hml_count = Integer.parseInt(risk_ET_1.getText().toString());
                        int scored_value = Integer.parseInt(str_rfactor1);

                        // The product is an int, and the score field is set on each keystroke, so
                        // the value shown always matches the current count.
                        risk_WXRFET1.setText("" + (hml_count * scored_value));
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Create observation Id..", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please enter Numbers only..", Toast.LENGTH_SHORT).show();
                }
            }else {risk_WXRFET1.setText("0");}}
        });
        risk_ET_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                if (!risk_ET_2.getText().toString().isEmpty()) {
                // score = exposed workers x risk factor
                if (TextUtils.isDigitsOnly(risk_ET_2.getText().toString())) {
                    // Same computation for the second row, using str_rfactor2.
                    if (str_rfactor2 != null && !str_rfactor2.isEmpty()) {
                        int hml_count = Integer.parseInt(risk_ET_2.getText().toString());
                        int scored_value = Integer.parseInt(str_rfactor2);
                        risk_WXRFET2.setText("" + (hml_count * scored_value));
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Create observation Id before this..", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please enter Numbers only..", Toast.LENGTH_SHORT).show();
                }
            }else {risk_WXRFET2.setText("0");}}
        });
        risk_ET_3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                if (!risk_ET_3.getText().toString().isEmpty()) {
                // score = exposed workers x risk factor
                if (TextUtils.isDigitsOnly(risk_ET_3.getText().toString())) {
                    // Same computation for the third row, using str_rfactor3.
                    if (str_rfactor3 != null && !str_rfactor3.isEmpty()) {
                        int hml_count = Integer.parseInt(risk_ET_3.getText().toString());
                        int scored_value = Integer.parseInt(str_rfactor3);
                        risk_WXRFET3.setText("" + (hml_count * scored_value));
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Create observation Id before this..", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please enter Numbers only..", Toast.LENGTH_SHORT).show();
                }
            }else {risk_WXRFET3.setText("0");}}
        });


        c1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking the first box sets the second deduction amount to 10, and unchecking it
                // sets the amount to 0. The section C submit then reads that text.
                if (c1.isChecked()) {
                    deduction_score2.setText("10");

                } else {
                    deduction_score2.setText("0");
                }

            }
        });
        c2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The second box drives the third deduction amount in the same way.
                if (c2.isChecked()) {
                    deduction_score3.setText("10");
                } else {
                    deduction_score3.setText("0");
                }
            }
        });
        c3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (c3.isChecked()) {
                    // Without an engineer there is no name to put in the warning, so the box is
                    // unchecked again. That setChecked call runs this listener once more through
                    // its unchecked branch, which resets str_fatal to "0".
                    if (engineer_spinner.getSelectedItem() == null) {
                        Toast.makeText(getApplicationContext(), "Please select engineer.", Toast.LENGTH_SHORT).show();
                        c3.setChecked(false);
                        return;
                    }
                    String engineer_name = engineer_spinner.getSelectedItem().toString();

                    AlertDialog.Builder builder = new AlertDialog.Builder(Score.this);
                    // The message names the engineer currently shown in the spinner, but the flag
                    // sent later is only str_fatal; the engineer id sent with the report comes
                    // from str_engineer.
                    builder.setMessage("This action will make the " + engineer_name + " 's credible score to be zero for the next one day.");
                    builder.setPositiveButton("I Accept", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Only acceptance sets the flag. Choosing No unchecks the box, and
                            // that also runs the unchecked branch below, which sets the flag to
                            // "0" as well.
                            str_fatal = "1";
                            dialog.dismiss();
                        }
                    })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    c3.setChecked(false);
                                    str_fatal = "0";
                                    dialog.dismiss();
                                }
                            });
                    builder.show();

                } else {
                    str_fatal = "0";
                }
            }
        });

    }

    /**
     * Fetches the sites visible to this user and role. The response is read as a JSON array whose
     * first object carries code, message and data. On success each data entry adds an id and a
     * name in step. Otherwise the server message is shown as a toast.
     */
    private void loadSiteList() {

        // New lists are created on every call, and the adapter built in the response wraps these
        // same instances, which keeps names and ids paired by index.
        site_list = new ArrayList<>();
        site_list_id = new ArrayList<>();

        progressDialog.setMessage("Loading...");
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST,
                ConfigURl.sites_get_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so a malformed response that ends in
                // JSONException does not leave it on screen.
                progressDialog.dismiss();
                Log.e("Engineers success", response);
                JSONArray jsonarray = null;
                try {
                    jsonarray = new JSONArray(response);
                    JSONObject obj = jsonarray.getJSONObject(0);
                    if (obj.getString("code").equals("success")) {
                        JSONArray jsonarray1 = obj.getJSONArray("data");


                        if (jsonarray1.length() > 0) {
                            for (int i = 0; i < jsonarray1.length(); i++) {
                                JSONObject json_data = jsonarray1.getJSONObject(i);
                                site_list_id.add(json_data.getString("sites_id"));
                                site_list.add(json_data.getString("sites_name"));
                            }
                        }
                        // The adapter is set even when data is empty, which clears the spinner
                        // instead of leaving earlier entries in it.
                        ArrayAdapter arrayAdapter = new ArrayAdapter(Score.this, android.R.layout.simple_spinner_item, site_list);
                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        site_spinner.setAdapter(arrayAdapter);
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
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
            // Volley calls getParams for a POST request and sends the map as form fields.
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", user_id);
                map.put("role_id", auth);
                return map;
            }
        };

        RequestQueue queue = VolleyQueue.get(getApplicationContext());
        queue.add(request);
    }

    /**
     * s is the selected site id. The response fills area_list and area_list_id by index, in the
     * same way as the site load.
     */
    private void loadAreaList(String s) {

        area_list = new ArrayList<>();
        area_list_id = new ArrayList<>();

        progressDialog.setMessage("Loading...");
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST,
                ConfigURl.sites_area_get_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("Area success", response);
                JSONArray jsonarray = null;
                try {
                    jsonarray = new JSONArray(response);
                    JSONObject obj = jsonarray.getJSONObject(0);
                    if (obj.getString("code").equals("success")) {
                        JSONArray jsonarray1 = obj.getJSONArray("data");

                        if (jsonarray1.length() > 0) {

                            for (int i = 0; i < jsonarray1.length(); i++) {
                                JSONObject json_data = jsonarray1.getJSONObject(i);
                                area_list_id.add(json_data.getString("sites_wbs_areas_id"));
                                area_list.add(json_data.getString("sites_wbs_areas_name"));
                            }
                        }
                        ArrayAdapter arrayAdapter = new ArrayAdapter(Score.this, android.R.layout.simple_spinner_item, area_list);
                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        area_spinner.setAdapter(arrayAdapter);
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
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
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("sites_id", s);
                return map;
            }
        };
        RequestQueue queue = VolleyQueue.get(getApplicationContext());
        queue.add(request);
    }
    /**
     * Opens a date picker preset to today's date through the year, month and day arguments. The
     * chosen date comes back through ondate.
     */
    @SuppressWarnings("deprecation")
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

    /**
     * Writes the chosen date in the same unpadded day-month-year form used in onCreate, adding 1
     * to the zero-based month, so createID's parser reads both forms.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            String date = String.valueOf(day)+"-"+String.valueOf(month+1)+"-"+String.valueOf(year);
            if (mth == 1) {
                dates.setText(date);
            }
        }
    };

    /**
     * Sends both str_site and the area id. str_site is set by the site listener before the areas
     * are loaded, so it matches the site the area came from.
     */
    private void loadEngineer(String sites_wbs_areas_id) {
        Log.e("sites_id", str_site + ",sites_wbs_areas_id : " + sites_wbs_areas_id);
        engineer_list = new ArrayList<>();
        engnieer_list_id = new ArrayList<>();

        progressDialog.setMessage("Loading...");
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST,
                ConfigURl.site_engineer_get_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("Engineers success", response);
                JSONArray jsonarray = null;
                try {
                    jsonarray = new JSONArray(response);
                    JSONObject obj = jsonarray.getJSONObject(0);
                    if (obj.getString("code").equals("success")) {
                        JSONArray jsonarray1 = obj.getJSONArray("data");


                        if (jsonarray1.length() > 0) {

                            for (int i = 0; i < jsonarray1.length(); i++) {
                                JSONObject json_data = jsonarray1.getJSONObject(i);
                                engnieer_list_id.add(json_data.getString("user_id"));
                                engineer_list.add(json_data.getString("sites_engineer"));
                            }
                        }
                        ArrayAdapter arrayAdapter = new ArrayAdapter(Score.this, android.R.layout.simple_spinner_item, engineer_list);
                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        engineer_spinner.setAdapter(arrayAdapter);
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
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
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("sites_id", str_site);
                map.put("sites_wbs_areas_id", sites_wbs_areas_id);

                return map;
            }
        };
        RequestQueue queue = VolleyQueue.get(getApplicationContext());
        queue.add(request);
    }

    /**
     * Creates the daily report for the chosen site, area, engineer, supervisor and date. Its
     * success response supplies the report id that every later load and submit uses.
     */
    private void createID() {
        Log.e("sites_id ", str_site + ", sites_wbs_areas_id " + str_area + ", sites_engineers_id :" + str_engineer + " , hse_supervisior_id : " + user_id);
        String inputDateStr = dates.getText().toString();
        Date date = null;
        try {
            // The date text is converted from d-M-yyyy to yyyy-MM-dd before the request is built,
            // because getParams reads dateValue when Volley sends the request.
            date = input.parse(inputDateStr);
            dateValue = output.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String create_id_score = ConfigURl.daily_hse_report_submit_url;
        Log.e("create_id_score", create_id_score);
        StringRequest request = new StringRequest(Request.Method.POST,
                create_id_score, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("CreateID success", response);
                JSONArray jsonarray = null;
                try {
                    jsonarray = new JSONArray(response);
                    JSONObject obj = jsonarray.getJSONObject(0);
                    if (obj.getString("code").equals("success")) {
                        Log.e("observation", create_obser_auth + ", Score : " + create_sco_auth);
                        Log.e("observation", AuthLevel.CREATE_OBSERVETION + ", Score : " + AuthLevel.CREATE_SCORE);
                        // A literal "null" string for the observation permission together with the
                        // score permission shows only section A. Having both permissions shows all
                        // three sections. Any other combination leaves the visibility unchanged.
                        if (create_obser_auth.equals("null") & create_sco_auth.equals(AuthLevel.CREATE_SCORE)) {
                            section_a.setVisibility(View.VISIBLE);
                            section_b.setVisibility(View.GONE);
                            section_c.setVisibility(View.GONE);

                        } else if (create_sco_auth.equals(AuthLevel.CREATE_SCORE) & create_obser_auth.equals(AuthLevel.CREATE_OBSERVETION)) {
                            section_a.setVisibility(View.VISIBLE);
                            section_b.setVisibility(View.VISIBLE);
                            section_c.setVisibility(View.VISIBLE);
                        }
                        Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                        JSONObject dta_item = obj.getJSONObject("data");
                        // The id is stored in the field before the three loads start. getRiskLevel
                        // gets it as an argument, while getCredits and getDeductions read the
                        // field, so all three use the same report.
                        daily_hse_report_id = dta_item.getString("daily_hse_report_id");
                        getRiskLevel(daily_hse_report_id);
                        getCredits();
                        getDeductions();
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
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
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("sites_id", str_site);
                map.put("sites_wbs_areas_id", str_area);
                map.put("sites_engineers_id", str_engineer);
                map.put("hse_supervisior_id", user_id);
                map.put("date", dateValue);
                return map;
            }
        };
        RequestQueue queue = VolleyQueue.get(getApplicationContext());
        queue.add(request);
    }

    /**
     * Loads the three risk rows for the report. The URL is the base path with the id appended
     * directly. data must hold at least three entries in row order; if an entry is missing,
     * getJSONObject throws, the catch prints it, and the later rows keep their previous contents.
     */
    private void getRiskLevel(String daily_id) {
        progressDialog.setMessage("Loading Risk level...");
        progressDialog.show();
        String risk_url = ConfigURl.loadris + daily_id;
        Log.e("url", risk_url);
        StringRequest request = new StringRequest(Request.Method.POST,
                risk_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("getRiskLevel success", response);
                JSONArray jsonarray = null;
                try {
                    jsonarray = new JSONArray(response);
                    JSONObject obj = jsonarray.getJSONObject(0);
                    if (obj.getString("code").equals("success")) {
                        JSONArray dta_item = obj.getJSONArray("data");
                        JSONObject risk = dta_item.getJSONObject(0);
                        str_risk_level_id1 = risk.getString("risk_level_id");
                        risk_level1.setText(risk.getString("risk_level"));
                        // The risk mark is stored before the exposed count is written. Writing
                        // risk_ET_1 fires its watcher, which needs str_rfactor1 and recomputes the
                        // score, and the server score set just after then replaces that result.
                        // For example, count 4 with mark 5 briefly shows 20 before the stored
                        // score is put in.
                        str_rfactor1 = risk.getString("risk_mark");
                        risk_mark1.setText(risk.getString("risk_mark"));
                        if (risk.isNull("exposed_worker")) {
                            risk_ET_1.setText("0");
                        } else {
                            risk_ET_1.setText(risk.getString("exposed_worker"));
                        }
                        if (risk.isNull("score")) {
                            risk_WXRFET1.setText("0");
                        } else {
                            risk_WXRFET1.setText(risk.getString("score"));
                        }

                        risk = dta_item.getJSONObject(1);
                        str_risk_level_id2 = risk.getString("risk_level_id");
                        risk_level2.setText(risk.getString("risk_level"));
                        str_rfactor2 = risk.getString("risk_mark");
                        risk_mark2.setText(risk.getString("risk_mark"));

                        if (risk.isNull("exposed_worker")) {
                            risk_ET_2.setText("0");
                        } else {
                            risk_ET_2.setText(risk.getString("exposed_worker"));
                        }
                        if (risk.isNull("score")) {
                            risk_WXRFET2.setText("0");
                        } else {
                            risk_WXRFET2.setText(risk.getString("score"));
                        }
                        risk = dta_item.getJSONObject(2);
                        str_risk_level_id3 = risk.getString("risk_level_id");
                        risk_level3.setText(risk.getString("risk_level"));
                        str_rfactor3 = risk.getString("risk_mark");
                        risk_mark3.setText(risk.getString("risk_mark"));

                        if (risk.isNull("exposed_worker")) {
                            risk_ET_3.setText("0");
                        } else {
                            risk_ET_3.setText(risk.getString("exposed_worker"));
                        }
                        if (risk.isNull("score")) {
                            risk_WXRFET3.setText("0");
                        } else {
                            risk_WXRFET3.setText(risk.getString("score"));
                        }
                        // The total risk score is taken from the third row's object only.
                        if (risk.isNull("total_risk_score")) {
                            wxrf_et_total.setText("0");
                        } else {
                            wxrf_et_total.setText(risk.getString("total_risk_score"));
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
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
        RequestQueue queue = VolleyQueue.get(getApplicationContext());
        queue.add(request);
    }

    /**
     * Loads the five credit categories for the report. For each entry the maximum text is set
     * before the score text, because setting scored_ET_N runs its watcher, which parses
     * credit_max_scoreN. A server score above the new maximum would be reset to 0.
     */
    private void getCredits() {
        progressDialog.setMessage("Loading Credits...");
        progressDialog.show();
        String credits_url = ConfigURl.credits_get_url + "/" + daily_hse_report_id;


        Log.e("getcredits url", ConfigURl.credits_get_url + "/" + daily_hse_report_id);
        StringRequest request = new StringRequest(Request.Method.POST,
                credits_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("getCredits success", response);
                JSONArray jsonarray = null;
                try {
                    jsonarray = new JSONArray(response);
                    JSONObject obj = jsonarray.getJSONObject(0);
                    if (obj.getString("code").equals("success")) {
                        JSONArray dta_item = obj.getJSONArray("data");
                        JSONObject credit = dta_item.getJSONObject(0);
                        str_credits_id1 = credit.getString("credits_id");
                        credit_category1.setText(credit.getString("credit_category"));
                        credit_max_score1.setText(credit.getString("credit_max_score"));
                        // The maximum is also kept as a string, so credits_score can send it
                        // without reading the label again.
                        str_ms1 = credit.getString("credit_max_score");
                        if(credit.isNull("total_score")){
                            scored_ET_1.setText("0");
                        }else {
                            scored_ET_1.setText(credit.getString("total_score"));
                        }

                        credit = dta_item.getJSONObject(1);
                        str_credits_id2 = credit.getString("credits_id");
                        credit_category2.setText(credit.getString("credit_category"));
                        credit_max_score2.setText(credit.getString("credit_max_score"));
                        str_ms2 = credit.getString("credit_max_score");
                        if(credit.isNull("total_score")){
                            scored_ET_2.setText("0");
                        }else {
                            scored_ET_2.setText(credit.getString("total_score"));
                        }

                        credit = dta_item.getJSONObject(2);
                        str_credits_id3 = credit.getString("credits_id");
                        credit_category3.setText(credit.getString("credit_category"));
                        credit_max_score3.setText(credit.getString("credit_max_score"));
                        str_ms3 = credit.getString("credit_max_score");
                        if(credit.isNull("total_score")){
                            scored_ET_3.setText("0");
                        }else {
                            scored_ET_3.setText(credit.getString("total_score"));
                        }

                        credit = dta_item.getJSONObject(3);
                        str_credits_id4 = credit.getString("credits_id");
                        credit_category4.setText(credit.getString("credit_category"));
                        credit_max_score4.setText(credit.getString("credit_max_score"));
                        str_ms4 = credit.getString("credit_max_score");
                        if(credit.isNull("total_score")){
                            scored_ET_4.setText("0");
                        }else {
                            scored_ET_4.setText(credit.getString("total_score"));
                        }

                        credit = dta_item.getJSONObject(4);
                        str_credits_id5 = credit.getString("credits_id");
                        credit_category5.setText(credit.getString("credit_category"));
                        credit_max_score5.setText(credit.getString("credit_max_score"));
                        str_ms5 = credit.getString("credit_max_score");
                        if(credit.isNull("total_score")){
                            scored_ET_5.setText("0");
                        }else {
                            scored_ET_5.setText(credit.getString("total_score"));
                        }

                        // the overall credit total is read from the second entry
                        credit = dta_item.getJSONObject(1);
                        if(credit.isNull("total_credit_score")){
                            total_scored.setText("0");
                        }else {
                            total_scored.setText(credit.getString("total_credit_score"));
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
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
        RequestQueue queue = VolleyQueue.get(getApplicationContext());
        queue.add(request);
    }

    /**
     * Loads the three deduction rows with a GET request. It overwrites all three amounts,
     * including those the checkboxes may have set, but leaves the checkbox states and str_fatal as
     * they were.
     */
    private void getDeductions() {
        progressDialog.setMessage("Loading Credits...");
        progressDialog.show();
        String deductions_url = ConfigURl.deduction_get_url + "/" + daily_hse_report_id;
        Log.e("getDeductions url", ConfigURl.deduction_get_url + "/" + daily_hse_report_id);
        StringRequest request = new StringRequest(Request.Method.GET,
                deductions_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("getDeductions success", response);
                JSONArray jsonarray = null;
                try {
                    jsonarray = new JSONArray(response);
                    JSONObject obj = jsonarray.getJSONObject(0);
                    if (obj.getString("code").equals("success")) {
                        JSONArray dta_item = obj.getJSONArray("data");
                        JSONObject deductions = dta_item.getJSONObject(0);
                        str_d_id1 = deductions.getString("deductions_id");
                        // deductions_score1
                        deductions1.setText(deductions.getString("deductions"));
                        // A null total shows as 0. That 0 would then be sent by the section C
                        // submit unless it is changed.
                        if(deductions.isNull("total_score")){
                            deduction_score1.setText("0");
                        }else {
                            deduction_score1.setText(deductions.getString("total_score"));
                        }

                        deductions = dta_item.getJSONObject(1);
                        str_d_id2 = deductions.getString("deductions_id");
                        // deductions_score2
                        deductions2.setText(deductions.getString("deductions"));
                        if(deductions.isNull("total_score")){
                            deduction_score2.setText("0");
                        }else {
                            deduction_score2.setText(deductions.getString("total_score"));
                        }

                        deductions = dta_item.getJSONObject(2);
                        str_d_id3 = deductions.getString("deductions_id");
                        // deductions_score3
                        deductions3.setText(deductions.getString("deductions"));
                        if(deductions.isNull("total_score")){
                            deduction_score3.setText("0");
                        }else {
                            deduction_score3.setText(deductions.getString("total_score"));
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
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
        RequestQueue queue = VolleyQueue.get(getApplicationContext());
        queue.add(request);
    }

    /**
     * Posts section A as comma-joined strings in row order: ids, exposed counts, risk marks and
     * scores. For example, counts 4, 0, 2 with marks 5, 3, 1 give exposed_worker "4,0,2",
     * risk_factor "5,3,1" and score "20,0,2". The server has to pair the values by position.
     */
    private void risk_level_score() {
        risk_level_id = str_risk_level_id1 + "," + str_risk_level_id2 + "," + str_risk_level_id3;
        Log.e("risk_level_id", risk_level_id);
        exposed_worker = str_ew_1 + "," + str_ew_2 + "," + str_ew_3;
        Log.e("exposed_worker", exposed_worker);
        risk_factor = str_rfactor1 + "," + str_rfactor2 + "," + str_rfactor3;
        Log.e("risk_factor", risk_factor);
        score = str_score1 + "," + str_score2 + "," + str_score3;
        Log.e("score", score);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST,
                ConfigURl.risk_level_score_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("risk_level success", response);
                JSONArray jsonarray = null;
                try {
                    jsonarray = new JSONArray(response);
                    JSONObject obj = jsonarray.getJSONObject(0);
                    if (obj.getString("code").equals("success")) {
                        // On success the returned total replaces the displayed total risk score,
                        // and the deductions are loaded again.
                        total_risk_score = obj.getString("total_risk_score");
                        wxrf_et_total.setText(total_risk_score);
                        Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                        getDeductions();
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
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
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("daily_hse_report_id", daily_hse_report_id);
                map.put("risk_level_id", risk_level_id);
                map.put("exposed_worker", exposed_worker);
                map.put("risk_factor", risk_factor);
                map.put("score", score);
                return map;
            }
        };
        RequestQueue queue = VolleyQueue.get(getApplicationContext());
        queue.add(request);
    }

    /**
     * Posts section B as five comma-joined strings in category order: credit ids, maximum scores
     * and entered scores. The ids and maximums come from the last getCredits response, and the
     * scores were read at click time.
     */
    private void credits_score() {
        credits_id = str_credits_id1 + "," + str_credits_id2 + "," + str_credits_id3 + "," + str_credits_id4 + "," + str_credits_id5;
        Log.e("credits_id", credits_id);
        credit_max_score = str_ms1 + "," + str_ms2 + "," + str_ms3 + "," + str_ms4 + "," + str_ms5;
        Log.e("credit_max_score", credit_max_score);
        total_score = str_ts1 + "," + str_ts2 + "," + str_ts3 + "," + str_ts4 + "," + str_ts5;
        Log.e("total_score", total_score);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST,
                ConfigURl.credits_score_get_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("credit_score success", response);
                JSONArray jsonarray = null;
                try {
                    jsonarray = new JSONArray(response);
                    JSONObject obj = jsonarray.getJSONObject(0);
                    if (obj.getString("code").equals("success")) {
                        // The deductions reload is queued first. The returned credit total is then
                        // shown and the server message displayed.
                        getDeductions();
                        total_credit_score = obj.getString("total_credit_score");
                        total_scored.setText(total_credit_score);
                        Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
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
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("daily_hse_report_id", daily_hse_report_id);
                map.put("credits_id", credits_id);
                map.put("credit_max_score", credit_max_score);
                map.put("total_score", total_score);
                return map;
            }
        };
        RequestQueue queue = VolleyQueue.get(getApplicationContext());
        queue.add(request);
    }

    /**
     * Posts the three deduction ids and amounts in row order, together with str_fatal as set
     * through the third checkbox. The response is only shown as a toast; no view is refreshed.
     */
    private void deduction_score() {
        deductions_id = str_d_id1 + "," + str_d_id2 + "," + str_d_id3;
        deductions_score = str_d_score1 + "," + str_d_score2 + "," + str_d_score3;
        Log.e("deductions_id", deductions_id);
        Log.e("deductions_score", deductions_score);
        Log.e("FATAL", str_fatal);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST,
                ConfigURl.deduction_score_submit_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("deduction_score success", response);
                JSONArray jsonarray = null;
                try {
                    jsonarray = new JSONArray(response);
                    JSONObject obj = jsonarray.getJSONObject(0);
                    if (obj.getString("code").equals("success")) {
                        Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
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
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("daily_hse_report_id", daily_hse_report_id);
                map.put("deductions_id", deductions_id);
                // The joined amounts are sent under the key total_score, the same key name the
                // credit submit uses for its scores.
                map.put("total_score", deductions_score);
                map.put("fatal", str_fatal);
                return map;
            }
        };
        RequestQueue queue = VolleyQueue.get(getApplicationContext());
        queue.add(request);
    }
}
