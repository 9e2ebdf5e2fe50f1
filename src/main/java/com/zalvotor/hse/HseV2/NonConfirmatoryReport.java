/*
 * Collects a non-conformity report for the audit id kept in the session and posts it as form
 * fields to the insertNCR endpoint. onCreate wires the views, presets both date fields to today,
 * and locks part of the form when the project status is "10". It also enqueues two GET requests
 * whose responses fill the hazard-classification and OHSAS-clause spinners, and the spinner
 * listeners keep the chosen ids in static fields. A file picked through the document picker is
 * recorded in image and is_image: a PDF or Word file as its path, anything else as Base64 JPEG
 * text. Save checks the fields in order, then calls insertNCRAPI_Image or insertNCRAPI depending
 * on is_image; a successful response moves to NonConfirmatoryReport2 and finishes this screen.
 */
package com.zalvotor.hse.HseV2;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalvotor.hse.VolleyQueue;
import com.zalvotor.hse.ConfigURl;
import com.zalvotor.hse.HseV2.adapter.NCRSelectedFileAdapter;
import com.zalvotor.hse.HseV2.model.modelclass;
import com.zalvotor.hse.R;
import com.zalvotor.hse.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NonConfirmatoryReport extends AppCompatActivity {

    public static final int PICK_IMAGE_REQUEST = 787;
    private static final String TAG = "NonConfirmatoryReport";
    int mth = 1;
    /**
     * image holds what goes out as upload_path: the device path of a picked PDF or Word file, or
     * the Base64 JPEG text of a picked image. is_image is "1" only after an image was converted,
     * "0" after a document, and "" before any pick. The save handler uses is_image to choose
     * between the two submit methods.
     */
    String image = "", is_image = "";
    Toolbar toolbar;
    /**
     * Every write to currentdate also writes the same text to both date views, so the three stay
     * equal. create_on holds the session user_id and is sent as cteated_by.
     */
    String currentdate, create_on, projectstatus;
    Button ncreport_btnncreport, ncreport_btnsave, nc_uploadbtn;
    EditText ncreport_edncreport, edcor_prev_action, edlegal_other_req;
    TextView txtselectedfile, date, date1;
    SessionManager session;
    Calendar calendar;
    SimpleDateFormat input = new SimpleDateFormat("dd-MM-yyyy");
    SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd");
    ProgressDialog progressDialog;
    /**
     * Month comes from Calendar and is zero-based, so the display code adds one. These are
     * captured once in onCreate and are not updated by the date picker.
     */
    int Year, Month, Day;
    HashMap<String, String> userDetails;
    /**
     * Parallel lists: the label at a spinner position and the id at the same index belong to one
     * clause. Index 0 is the "--Select--" entry with id "0", which the selection listener skips.
     */
    private ArrayList<String> m_clauseof_ohsas_id, m_clauseof_ohsas_value;
    /**
     * Labels and ids for the hazard spinner, filled in parallel like the clause lists. The
     * selection listener derives its id from the label text rather than reading
     * classification_ofhazardsid.
     */
    private ArrayList<String> classification_ofhazards, classification_ofhazardsid;
    /**
     * Request code for the document picker; onActivityResult acts only on results that carry it.
     */
    private static final int RQS_OPEN = 1;
    private static final int FILE_SELECT_CODE = 0;
    HashMap<String, String> filesmap;
    RecyclerView selectedfilesrecyclerview;
    NCRSelectedFileAdapter ncrSelectedFileAdapter;
    List<HashMap<String, String>> selectedlist = new ArrayList<>();
    /**
     * Last URI read from a picker result; when there are several items it ends as the final one.
     */
    Uri uri1;
    /**
     * One map per picked file, with keys selectedimg (file name) and selectedfile (path), shown
     * through NCRSelectedFileAdapter. It is cleared at the start of each accepted pick, so a new
     * pick replaces the list rather than adding to it.
     */
    List<HashMap<String, String>> fileslist = new ArrayList<>();
    /**
     * Static, so these views and the chosen ids outlive a single instance of the screen within the
     * process. Each id stays null until a matching selection is made, and keeps its last value
     * when a later selection does not set it.
     */
    static Spinner sp_classificationofhazards;
    static Spinner sp_m_clauseof_ohsas_id;
    static String spm_clauseof_ohsas_id_idvalue;
    static String sp_classification_ofhazards_id_value;

    /**
     * Reassigned twice in onCreate; it supplies the audit id, the project status and the toolbar
     * title.
     */
    static SessionManager sessionManager;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.v2nonconfirmityreport);

        ncreport_btnncreport = findViewById(R.id.ncreport_btnncreport);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //Init Button
        ncreport_btnsave = findViewById(R.id.ncreport_btnsave);
        nc_uploadbtn = findViewById(R.id.nc_uploadbtn);
        // This single instance is used only by insertNCRAPI_Image; the other network calls create
        // their own dialogs.
        progressDialog = new ProgressDialog(this);

        ncreport_edncreport = findViewById(R.id.ncreport_edncreport);
        txtselectedfile = findViewById(R.id.txtselectedfile);
        date = findViewById(R.id.ncdate);
        date1 = findViewById(R.id.edcompletion_date);
        sessionManager = new SessionManager(getApplicationContext());
        sp_classificationofhazards = findViewById(R.id.spinner_classificationofhazards);
        sp_m_clauseof_ohsas_id = findViewById(R.id.spinner_m_clauseof_ohsas_id);
        m_clauseof_ohsas_id = new ArrayList<>();
        m_clauseof_ohsas_value = new ArrayList<>();
        classification_ofhazards = new ArrayList<>();
        classification_ofhazardsid = new ArrayList<>();
        edlegal_other_req = findViewById(R.id.edlegal_other_req);
        edcor_prev_action = findViewById(R.id.edcor_prev_action);

        Log.e("getAuditID", "" + sessionManager.getAuditID());
        //create On
        session = new SessionManager(getApplicationContext());
        // calendar starts at now and is the shared state of the date picker: showDateDialog opens
        // on its value, and onDateSet writes the picked date back into it.
        calendar = Calendar.getInstance();
        Year = calendar.get(Calendar.YEAR);
        Month = calendar.get(Calendar.MONTH);
        Day = calendar.get(Calendar.DAY_OF_MONTH);
        userDetails = session.getUserDetails();
        // The logged-in user id becomes the creator field of every submission from this screen.
        create_on = userDetails.get("user_id");

        selectedfilesrecyclerview = findViewById(R.id.selectedFiles);
        filesmap = new HashMap<>();
        selectedlist.clear();

        //get classification ofHazard loading in a spinner
        getClassificationOfHazard();

        //get clauseof ohsas loading in a spinner
        LOADm_clauseof_ohsas();

        //Until the list is loaded, the spinner shows a default --Select--
        classification_ofhazards.add("--Select--");
        // The response handler clears and refills this same list, then installs its own adapter,
        // so this adapter serves only until then. If the request fails, the spinner keeps only
        // "--Select--" and the save check on "Select" blocks submission.
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.spinner_item, classification_ofhazards);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        sp_classificationofhazards.setAdapter(arrayAdapter);

        // Get the ID of Classification of hazards(Risk level)
        sp_classificationofhazards.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Get the selected item from the spinner
                String selectedItem = parent.getItemAtPosition(position).toString();

                // The id comes from substring matches on the label, tried in the order Serious,
                // High, Medium, Low, so a label such as "High risk activities" gives "2". A label
                // containing none of these words, including "--Select--", leaves the previous
                // static value unchanged.
                if (selectedItem.contains("Serious")) {
                    sp_classification_ofhazards_id_value = "1";
                    Log.e("High risk activities", sp_classification_ofhazards_id_value);
                } else if (selectedItem.contains("High")) {
                    sp_classification_ofhazards_id_value = "2";
                    Log.e("Medium risk activities", sp_classification_ofhazards_id_value);
                } else if (selectedItem.contains("Medium")) {
                    sp_classification_ofhazards_id_value = "3";
                    Log.e("Medium risk activities", sp_classification_ofhazards_id_value);

                } else if (selectedItem.contains("Low")) {
                    sp_classification_ofhazards_id_value = "4";
                    Log.e("Low risk activities", sp_classification_ofhazards_id_value);

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing here
            }
        });

        // Keep the ID of the selected clause of OHSAS
        sp_m_clauseof_ohsas_id.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Position 0 is the "--Select--" entry, so choosing it keeps the previously
                    // stored id rather than clearing it. The position can index
                    // m_clauseof_ohsas_id because the adapter was built from the list kept
                    // parallel to it.
                    if (position != 0) {
                        spm_clauseof_ohsas_id_idvalue = m_clauseof_ohsas_id.get(position);
                        Log.e(TAG, "m_clauseof_ohsas_id: " + spm_clauseof_ohsas_id_idvalue);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Exception in clauseid():\n" + e.getMessage());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        projectstatus = session.getProjectStatus();

        //Project status 10 makes the form read-only
        if (projectstatus.equals("10")) {
            // Only the NC text, the first date, upload and save are locked. The corrective action,
            // legal requirement and completion date fields and both spinners stay editable, but
            // with save disabled nothing can be submitted.
            ncreport_edncreport.setEnabled(false);
            date.setEnabled(false);
            nc_uploadbtn.setEnabled(false);
            ncreport_btnsave.setEnabled(false);
        } else {
            ncreport_edncreport.setEnabled(true);
            date.setEnabled(true);
            nc_uploadbtn.setEnabled(true);
            ncreport_btnsave.setEnabled(true);
        }


        //Page Header
        sessionManager = new SessionManager(getApplicationContext());
        // setToolbar upper-cases the first character of the title, so an empty title throws in
        // substring. The catch then skips the navigation icon and the back-arrow listener, while
        // the toolbar installed before the throw stays in place.
        try {
            //Sub-Project Name
            setToolbar(sessionManager.getSubProjectTitle());
            toolbar.setNavigationIcon(R.drawable.backarrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back arrow goes to AuditDashboard and finishes this screen, the same as
                    // onBackPressed.
                    Intent intent = new Intent(NonConfirmatoryReport.this, AuditDashboard.class);
                    startActivity(intent);
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Button Action
        ncreport_btnncreport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves for the second report screen without saving; finish() drops whatever was
                // entered here.
                Intent in = new Intent(NonConfirmatoryReport.this, NonConfirmatoryReport2.class);
                startActivity(in);
                finish();
            }
        });
        // Integer.parseInt(String.valueOf(Day)) yields Day itself, so the text is unpadded: day 5
        // with Calendar month 2 gives "5-3-" followed by the year. Both views and currentdate
        // start with this same text.
        date.setText(Integer.parseInt(String.valueOf(Day)) + "-" + (Month + 1) + "-" + Year);
        date1.setText(Integer.parseInt(String.valueOf(Day)) + "-" + (Month + 1) + "-" + Year);
        currentdate = Integer.parseInt(String.valueOf(Day)) + "-" + (Month + 1) + "-" + Year;

        // Both date views open the same dialog, and its handler writes both views, so choosing
        // either date sets the other to the same value.
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mth = 1;
                showDateDialog();
            }
        });
        date1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mth = 1;
                showDateDialog();
            }
        });


        ncreport_btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first empty field, moving focus there.
                // Spinners count as unset while they have no item (their list failed or came back
                // empty) or their label contains "Select", which matches the placeholder.
                if (ncreport_edncreport.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Enter the NC", Toast.LENGTH_SHORT).show();
                    ncreport_edncreport.requestFocus();
                } else if (edcor_prev_action.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Enter the cor_prev_action", Toast.LENGTH_SHORT).show();
                    edcor_prev_action.requestFocus();
                } else if (edlegal_other_req.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Enter the legal_other_req", Toast.LENGTH_SHORT).show();
                    edlegal_other_req.requestFocus();

                } else if (sp_classificationofhazards.getSelectedItem() == null || sp_classificationofhazards.getSelectedItem().toString().trim().contains("Select")) {
                    Toast.makeText(getApplicationContext(), "Select classification of hazards", Toast.LENGTH_SHORT).show();
                } else if (sp_m_clauseof_ohsas_id.getSelectedItem() == null || sp_m_clauseof_ohsas_id.getSelectedItem().toString().trim().contains("Select")) {
                    Toast.makeText(getApplicationContext(), "Select clause of ohsas id", Toast.LENGTH_SHORT).show();
                } else {
                    // The image variant sends currentdate as date_action, uses the shared
                    // progressDialog and shows only generic error text. The other variant sends
                    // the date view's text, which holds the same value, and reads error bodies for
                    // 400 and 404.
                    if (is_image.equals("1")) {
                        insertNCRAPI_Image();//IT will call only when we attached any image.
                    } else {
                        insertNCRAPI();
                    }
                }

            }
        });

        nc_uploadbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Let the user pick an image, PDF or Word document.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf", "application/msword"});
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                startActivityForResult(intent, RQS_OPEN);
            }
        });
    }

    /**
     * Fetches the hazard classifications and rebuilds the hazard spinner from them. The dialog
     * cannot be cancelled and is dismissed by both the success and error listeners, so it stays up
     * until the request ends one way or the other.
     */
    public void getClassificationOfHazard() {
        //Now lets Intilize the ProgressDialog to show the progress on screen.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("Loading..");
        dialog.setTitle("Please wait");
        dialog.show();
        final String url = ConfigURl.base + "demo/hsev2/resthsev2/v1/Audit/getClasshazard//";
        Log.e("ClassificationOfHazard", url);
        StringRequest jsObjRequest = new StringRequest
                (Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        try {
                            // The body must be a JSON array. It is parsed before the lists are
                            // cleared, so a non-array body throws here and leaves the earlier
                            // "--Select--" list in place.
                            JSONArray jsonArray = new JSONArray(response);
                            classification_ofhazards.clear();
                            classification_ofhazardsid.clear();
                            Log.e("response", "response: " + response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.optJSONObject(i);
                                // The "--Select--" entry with id "0" is added only when the first
                                // element is seen. An empty array therefore leaves both lists
                                // empty; the spinner then has no selected item, and the save check
                                // rejects it.
                                if (i == 0) {
                                    classification_ofhazards.add("--Select--");
                                    classification_ofhazardsid.add("0");
                                }


                                // optString gives "" for a missing key, so an element without
                                // these fields still adds an entry and keeps the two lists
                                // aligned.
                                String value = object.optString("classification_of_hazard_id");
                                String label = object.optString("classification_of_hazard");

                                classification_ofhazardsid.add(value);
                                classification_ofhazards.add(label);

                            }
                            Log.e("doctor", "doctor list: " + classification_ofhazards);
                            ArrayAdapter dataAdapter = new ArrayAdapter(getApplicationContext(), R.layout.spinner_item, classification_ofhazards);
                            dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                            sp_classificationofhazards.setAdapter(dataAdapter);

                            Log.e("doctor_id", "" + classification_ofhazards);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        // networkResponse is null when no HTTP response was received, such as on a
                        // timeout, so each use checks it first.
                        NetworkResponse response = error.networkResponse;
                        String errorMsg = null;
                        Log.e("response_error", error.toString());
                        // Branch order matters: Volley's NoConnectionError is a NetworkError
                        // subclass, so it takes this first branch. Outcomes differ by type: some
                        // branches show a toast, others only set errorMsg.
                        if (error instanceof NetworkError) {
                            errorMsg = "Cannot connect to internet...Please check your connection!";
                            Toast.makeText(getApplicationContext(), "Cannot connect to internet...Please check your connection!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError) {
                            Log.e("stackcheck1111", "3" + error.toString());
                            // With a body, a 404 takes the "data" field and a 400 the "message"
                            // field through PositivePoints.trimMessage. That text is only kept in
                            // errorMsg or logged, and no toast appears. Without a body, a generic
                            // server message is shown.
                            if (response != null && response.data != null) {
                                switch (response.statusCode) {
                                    case 404:
                                        errorMsg = PositivePoints.trimMessage(new String(response.data), "data");
                                        break;
                                    case 400:
                                        errorMsg = PositivePoints.trimMessage(new String(response.data), "message");
                                        Log.e("message2", "" + errorMsg);
                                        break;

                                }
                            } else {
                                errorMsg = "The server could not be found. Please try again after some time!!";
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();

                            }
                        } else if (error instanceof AuthFailureError) {
                            Log.e("stackcheck1111", "3" + error.toString());
                            // Any 403 body text is only logged; the user always sees the same
                            // authentication toast.
                            if (response != null && response.data != null) {
                                switch (response.statusCode) {
                                    case 403:
                                        errorMsg = PositivePoints.trimMessage(new String(response.data), "data");
                                        Log.e("message3", "" + errorMsg);
                                        break;

                                }
                            }
                            Toast.makeText(getApplicationContext(), "Authentication failure!!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError) {
                            errorMsg = "Parsing error! Please try again after some time!!";
                            Toast.makeText(getApplicationContext(), "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NoConnectionError) {
                            errorMsg = "Cannot connect to Internet...Please check your connection!";
                            Toast.makeText(getApplicationContext(), "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof TimeoutError) {
                            errorMsg = "Connection timeout! Please check your internet connection.";
                            Toast.makeText(getApplicationContext(), "Connection timeout! Please check your internet connection.", Toast.LENGTH_SHORT).show();
                        } else if (response != null && response.data != null) {

                            if (response != null && response.data != null) {
                                switch (response.statusCode) {
                                    case 404:
                                        errorMsg = ListofAudits.trimMessage(new String(response.data), "data");
                                        break;
                                    case 400:
                                        errorMsg = ListofAudits.trimMessage(new String(response.data), "data");
                                        break;
                                }
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            } else {
                                errorMsg = "The server could not be found. Please try again after some time!!";
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request from this screen sends the CLIENT_KEY header; each getHeaders
                // override puts in the same value.
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("CLIENT_KEY", "YOUR_CLIENT_KEY");
                return headers;
            }
        };

        // The first attempt may take up to 30000 ms, with Volley's default retry count and backoff
        // multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The response is not stored in Volley's cache, so each call fetches the list from the
        // server again.
        jsObjRequest.setShouldCache(false);
        RequestQueue requestQueue = VolleyQueue.get(this);
        requestQueue.add(jsObjRequest);


    }


    /**
     * Fetches the OHSAS clauses and builds the clause spinner. No adapter is set on that spinner
     * before the response, so until it arrives, or if it fails, getSelectedItem returns null and
     * the save check blocks submission.
     */
    private void LOADm_clauseof_ohsas() {
        try {
            // The lists are cleared when the request is made, not when the response arrives, so a
            // failed or malformed response leaves both lists empty.
            m_clauseof_ohsas_value.clear();
            m_clauseof_ohsas_id.clear();
            final String url = ConfigURl.base + "demo/hsev2/resthsev2/v1/Clauseof_ohsas/get_clauseof_ohsas";
            Log.d(TAG, url);
            StringRequest strRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e(TAG, response);
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                //Success! Now Lets add the values to it.

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // As with the hazard list, the "--Select--" entry with id "0"
                                    // is prepended only when at least one element exists. Position
                                    // 0 is the one the clause listener ignores.
                                    if (i == 0) {
                                        m_clauseof_ohsas_value.add("--Select--");
                                        m_clauseof_ohsas_id.add("0");

                                    }
                                    JSONObject obj = jsonArray.optJSONObject(i);

                                    // Label and id go in at the same index of the two lists, and
                                    // the selection listener depends on that alignment.
                                    String a_label = obj.optString("clauseof_ohsas_type");
                                    String a_value = obj.optString("m_clauseof_ohsas_id");

                                    m_clauseof_ohsas_value.add(a_label);
                                    m_clauseof_ohsas_id.add(a_value);


                                }
                                ArrayAdapter arrayAdapter = new ArrayAdapter(NonConfirmatoryReport.this, R.layout.spinner_item, m_clauseof_ohsas_value);
                                // The closed spinner uses the app's spinner_item layout, while the
                                // open list uses the platform's dropdown layout.
                                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                sp_m_clauseof_ohsas_id.setAdapter(arrayAdapter);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            String message = "";
                            // Unlike the hazard loader, this handler builds one message and shows
                            // it once. A 404 from the server becomes "No Clause of ohsas found",
                            // and an error of a type not listed gets no toast.
                            if (error instanceof NetworkError) {
                                message = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ServerError) {
                                Log.e("stackcheck1111", "3" + error.toString());

                                NetworkResponse response = error.networkResponse;
                                message = "The server could not be found. Please try again after some time!!";
                                if (response != null) {
                                    Log.d("qqqqqqqqqqq", "" + response.statusCode);
                                    switch (response.statusCode) {
                                        case 404:
                                            Log.d("qqqqqq", " " + response.data);
                                            message = "No Clause of ohsas found";
                                            break;

                                    }
                                }
                            } else if (error instanceof AuthFailureError) {
                                message = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ParseError) {
                                message = "Parsing error! Please try again after some time!!";
                            } else if (error instanceof NoConnectionError) {
                                message = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof TimeoutError) {
                                message = "Connection TimeOut! Please check your internet connection.";
                            }
                            Log.e("eeeee", "onErrorResponse: " + error.toString());
                            if (!message.isEmpty()) {
                                Toast.makeText(NonConfirmatoryReport.this, message, Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("CLIENT_KEY", "YOUR_CLIENT_KEY");

                    return headers;
                }

            };

            // No retry policy is set here, so Volley's defaults apply. The surrounding try covers
            // only building and enqueueing the request; response errors arrive in the listener
            // above.
            RequestQueue queue = VolleyQueue.get(this);
            strRequest.setShouldCache(false);
            queue.add(strRequest);

        } catch (Exception e) {
            Log.d(TAG, "Exception in loadISPList():\n" + e.getMessage());
        }
    }


    /**
     * Submits the NC form without an image. Form values are captured into finals before the
     * request is built, so edits made while it is in flight do not change what is sent. image,
     * is_image, create_on and the static spinner ids are read later, when getParams runs.
     */
    private void insertNCRAPI() {
        //Now lets Intilize the ProgressDialog to show the progress on screen.
        ProgressDialog dialog = new ProgressDialog(NonConfirmatoryReport.this);
        // Unlike the lookup dialog, this one keeps the default cancelable setting.
        dialog.setIndeterminate(true);
        dialog.setMessage("Submitting! Please wait...");
        // show it
        dialog.show();
        final String cor_prev_action = edcor_prev_action.getText().toString().trim();
        final String legal_other_req = edlegal_other_req.getText().toString().trim();
        final String date_action = date.getText().toString().trim();
        final String completion_date = date1.getText().toString().trim();
        final String what_is = ncreport_edncreport.getText().toString().trim();
        final String audit_id = sessionManager.getAuditID();

        final String url = ConfigURl.base + "demo/hsev2/resthsev2/v1/CreateNCR/insertNCR";
        Log.e("CreateNCR_insertNCR", url);

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        dialog.dismiss();
                        try {
                            Log.e("response", response);
                            Toast.makeText(NonConfirmatoryReport.this, "Submitted successfully", Toast.LENGTH_SHORT).show();
                            Intent in = new Intent(NonConfirmatoryReport.this, NonConfirmatoryReport2.class);
                            startActivity(in);
                            finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Try again Later!" + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismiss the progress dialog
                        dialog.dismiss();
                        String message = "";
                        NetworkResponse networkResponse = error.networkResponse;
                        if (error instanceof NetworkError) {
                            message = "Cannot connect to Internet...Please check your connection!";
                        } else if (error instanceof ServerError) {
                            Log.e("stackcheck1111", "3" + error.toString());
                            // A ServerError with a 400 body shows the "data" text from
                            // ListofAudits.trimMessage. Any other status with a body sets the
                            // message to "", which suppresses the toast. Without a body, the
                            // generic server message is kept.
                            NetworkResponse response = error.networkResponse;
                            message = "The server could not be found. Please try again after some time!!";
                            if (response != null && response.data != null) {
                                switch (response.statusCode) {
                                    case 400:
                                        //handle 400 code
                                        message = ListofAudits.trimMessage(new String(response.data), "data");
                                        if (message == null) {
                                            message = "";
                                        }
                                        break;
                                    default:
                                        message = "";
                                        break;

                                }
                            }
                        } else if (error instanceof AuthFailureError) {
                            message = "Cannot connect to Internet...Please check your connection!";
                        } else if (error instanceof ParseError) {
                            message = "Parsing error! Please try again after some time!!";
                        } else if (error instanceof NoConnectionError) {
                            message = "Cannot connect to Internet...Please check your connection!";
                        } else if (error instanceof TimeoutError) {
                            message = "Cannot connect to Internet...Please check your connection!";
                        } else if (networkResponse != null && networkResponse.data != null) {
                            if (networkResponse != null && networkResponse.data != null) {
                                switch (networkResponse.statusCode) {
                                    case 404:
                                        //handle 404
                                        message = ListofAudits.trimMessage(new String(networkResponse.data), "data");
                                        if (message == null) {
                                            message = "";
                                        }
                                        break;
                                    case 400:
                                        //handle 400
                                        message = ListofAudits.trimMessage(new String(networkResponse.data), "data");
                                        if (message == null) {
                                            message = "";
                                        }
                                        break;
                                }
                            }
                        }

                        // An empty message means nothing is shown, so some failures only close the
                        // dialog.
                        if (!message.equals("")) {
                            Toast.makeText(NonConfirmatoryReport.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();


                params.put("CLIENT_KEY", "YOUR_CLIENT_KEY");
                // Declares a form-encoded body, matching the key-value pairs from getParams.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;

            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();

                // These keys are the field names the server receives. date_action is the date
                // view's text; the log line below prints currentdate, which holds the same text.
                map.put("what_is_nc", what_is);
                map.put("audit_id", audit_id);
                map.put("date_action", date_action);
                map.put("cteated_by", create_on);
                map.put("upload_path", image);
                map.put("is_image", is_image);
                map.put("cor_prev_action", cor_prev_action);
                map.put("legal_other_req", legal_other_req);
                map.put("completion_date", completion_date);
                map.put("m_clauseof_ohsas_id", spm_clauseof_ohsas_id_idvalue);
                map.put("classification_of_hazard_id", sp_classification_ofhazards_id_value);

                Log.e("params", "what_is_nc " + what_is + "audit_id " + audit_id + "date_action " + currentdate + "cteated_by " + create_on + "upload_path " + image + "is_image " + is_image);

                return map;
            }

        };
        RequestQueue requestQueue = VolleyQueue.get(this);
        // Empties the whole cache of this queue before sending, not only the entries for this URL.
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);


    }

    /**
     * Submits the NC form when an image was attached, carrying the Base64 JPEG in upload_path with
     * is_image "1". It uses the activity's single progressDialog, so its message replaces any
     * message set before.
     */
    private void insertNCRAPI_Image() {
        //Now lets Intilize the ProgressDialog to show the progress on screen.
        progressDialog.setMessage("Authenticating...");
        progressDialog.show();
        final String what_is = ncreport_edncreport.getText().toString().trim();
        final String audit_id = sessionManager.getAuditID();
        final String cor_prev_action = edcor_prev_action.getText().toString().trim();
        final String legal_other_req = edlegal_other_req.getText().toString().trim();
        final String date_action = date.getText().toString().trim();
        final String completion_date = date1.getText().toString().trim();

        final String url = ConfigURl.base + "demo/hsev2/resthsev2/v1/CreateNCR/insertNCR";
        Log.e("CreateNCR_insertNCR", url);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // As in insertNCRAPI, any successful response counts as success, and the
                        // body is only logged.
                        progressDialog.dismiss();
                        Log.e("response", response);
                        Toast.makeText(NonConfirmatoryReport.this, "Submitted successfully", Toast.LENGTH_SHORT).show();
                        Intent in = new Intent(NonConfirmatoryReport.this, NonConfirmatoryReport2.class);
                        startActivity(in);
                        finish();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // message starts as null and is set only for the listed Volley error
                        // types. A ServerError shows the generic text without reading the response
                        // body.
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
                            message = "Cannot connect to Internet...Please check your connection!";
                        }
                        Log.e("Login", "onErrorResponse: " + error.toString());
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("what_is_nc", what_is);
                params.put("audit_id", audit_id);
                // currentdate is written together with the date view everywhere, so this equals
                // the date view text that insertNCRAPI sends.
                params.put("date_action", currentdate);
                params.put("cteated_by", create_on);
                params.put("upload_path", image);
                params.put("is_image", is_image);
                params.put("cor_prev_action", cor_prev_action);
                params.put("legal_other_req", legal_other_req);
                params.put("completion_date", completion_date);
                params.put("m_clauseof_ohsas_id", spm_clauseof_ohsas_id_idvalue);
                params.put("classification_of_hazard_id", sp_classification_ofhazards_id_value);
                Log.e("params", params + "what_is_nc " + what_is + "audit_id " + audit_id + "date_action " + currentdate + "cteated_by " + create_on + "upload_path " + image + "is_image " + is_image);

                return params;

            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();


                params.put("CLIENT_KEY", "YOUR_CLIENT_KEY");

                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;

            }
        };
        RequestQueue requestQueue = VolleyQueue.get(this);
        requestQueue.getCache().clear();
        requestQueue.add(postRequest);


    }

    /**
     * Handles the document picker result. Only an accepted RQS_OPEN result rebuilds fileslist and
     * sets image and is_image. Any other result, including a cancelled pick, still reaches the
     * code after the if and blanks the file name label, while image, is_image and the list from an
     * earlier pick remain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri_fromdata;
        String filename = "";
        if (resultCode == RESULT_OK && requestCode == RQS_OPEN) {
            fileslist.clear();
            ClipData clipData = data.getClipData();
            Log.e("clipData3e", "" + clipData);
            // With no ClipData, the single pick arrives through getData.
            if (clipData == null) {
                uri1 = data.getData();
                Log.e("uri1", "" + uri1);
                // modelclass.getPath turns the URI into a file path, and File.getName keeps the
                // part after the last separator as the displayed name.
                String filePath = modelclass.getPath(this, uri1);
                Log.e("PdfPathHolder", "" + filePath);

                File file = new File(filePath);
                Log.e("alex file", file.getName());
                filename += file.getName();

                HashMap<String, String> map = new HashMap<>();
                map.put("selectedimg", file.getName());
                map.put("selectedfile", filePath);
                fileslist.add(map);

                // The kind is decided first from the ending of the URI text, then from whether the
                // resolved path contains "pdf" or "doc" anywhere, so an image inside a folder
                // named "docs" counts as a document. For a document only its path text is stored
                // in image, not the file's bytes, and is_image becomes "0".
                if (data.getData().toString().endsWith(".pdf")) {
                    image = modelclass.getPath(this, uri1);
                    Log.e("imagesespdf", "" + image);
                    is_image = "0";

                } else if (data.getData().toString().endsWith(".doc") || data.getData().toString().endsWith(".docx")) {
                    image = modelclass.getPath(this, uri1);
                    Log.e("imagesesdoc", "" + image);
                    is_image = "0";
                } else {
                    String filename1 = modelclass.getPath(this, data.getData());
                    if (filename1.contains("pdf")) {
                        image = filename1;
                        is_image = "0";
                        Log.e("pdf", "" + image);
                    } else if (filename1.contains("doc") || filename1.contains("docx")) {
                        image = filename1;
                        is_image = "0";
                        Log.e("doc", "" + image);
                    } else {
                        // Anything else is decoded as an image and re-encoded to Base64. is_image
                        // becomes "1" even when convertToString returns "" for an undecodable
                        // file.
                        image = convertToString(filePath);
                        is_image = "1";
                        Log.e("imageses", "" + image);
                    }
                }

            } else {
                // Each item goes through the same checks and overwrites image and is_image, so
                // after several items they describe the last one. fileslist and filename collect
                // all of them, with names separated by newlines.
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uri1 = clipData.getItemAt(i).getUri();
                    String filePath = modelclass.getPath(this, uri1);
                    Log.e("PdfPathHolder", "" + filePath);

                    File file = new File(filePath);
                    Log.d("NonConfirmatoryReport", "filepath2: " + i + " " + file.getName());
                    filename += file.getName() + "\n";

                    HashMap<String, String> map = new HashMap<>();
                    map.put("selectedimg", file.getName());
                    map.put("selectedfile", filePath);
                    fileslist.add(map);

                    if (uri1.toString().endsWith(".pdf")) {
                        image = modelclass.getPath(this, uri1);
                        Log.e("imagesespdf", "" + image);
                        is_image = "0";


                    } else if (uri1.toString().endsWith(".doc") || uri1.toString().endsWith(".docx")) {
                        image = modelclass.getPath(this, uri1);
                        Log.e("imagesesdoc", "" + image);
                        is_image = "0";
                    } else {

                        String filename1 = modelclass.getPath(this, uri1);
                        if (filename1.contains("pdf")) {
                            image = filename1;
                            is_image = "0";
                            Log.e("pdf", "" + image);
                        } else if (filename1.contains("doc") || filename1.contains("docx")) {
                            image = filename1;
                            is_image = "0";
                            Log.e("doc", "" + image);
                        } else {
                            image = convertToString(filePath);
                            is_image = "1";
                            Log.e("imageses", "" + image);
                        }
                    }

                }

            }
            Log.e("NonConfirmatoryReportfm", filesmap.toString());
            // A new adapter is built over fileslist on every accepted pick, so the RecyclerView
            // shows exactly the files of the latest pick.
            ncrSelectedFileAdapter = new NCRSelectedFileAdapter(this, fileslist);
            selectedfilesrecyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

            selectedfilesrecyclerview.setAdapter(ncrSelectedFileAdapter);
        }
        Log.d(TAG, "" + filename);
        // filename is "" when no file was accepted, which blanks the label.
        txtselectedfile.setText(filename);
        // Splitting on "=" and parsing each piece as a Uri feeds only the log. File names without
        // "=" give a single piece.
        String[] f = filename.split("=");
        for (int i = 0; i < f.length; i++) {
            uri_fromdata = Uri.parse(f[i]);
            Log.d(TAG, "file: " + i + " " + uri_fromdata);
        }
    }


    /**
     * Decodes the file at full size and re-encodes it as JPEG at quality 50. Base64.DEFAULT
     * inserts a line break every 76 characters of output. A file that cannot be read or decoded
     * gives "", so nothing is attached.
     */
    private String convertToString(String path) {
        Bitmap bm = BitmapFactory.decodeFile(path);
        if (bm == null) return "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 50, baos); //bm is the bitmap object
        byte[] byteArrayImage = baos.toByteArray();

        String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Resolves a URI to a file path. For a content URI it reads the MediaStore DATA column of the
     * first row; a provider without that column, an empty result or any exception gives null. A
     * file URI returns its path part directly, and any other scheme gives null.
     */
    public static String getFilePath(Context context, Uri uri) throws URISyntaxException {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = new String[]{
                    MediaStore.Images.Media.DATA
            };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver()
                        .query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Runs the same query as getRealPathFromURI. Any failure is logged and turned into "",
     * including a missing DATA column or an empty cursor, where moveToFirst returning false makes
     * getString throw. The cursor is closed in both cases.
     */
    private String getRealPathFroURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            Log.e(TAG, "getRealPathFromURI Exception : " + e.toString());
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the MediaStore DATA column of the first row. Exceptions, including those from an
     * empty result or a provider without that column, reach the caller; the cursor is closed
     * either way.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Opens a date picker on calendar's current value, which is today at first and the last picked
     * date afterwards.
     */
    private void showDateDialog() {
        DatePickerDialog DatePicker = new DatePickerDialog(NonConfirmatoryReport.this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Writing back into the shared calendar makes the next dialog open on this date.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DATE, dayOfMonth);
                String myFormat = "dd-MM-yyyy";
                // Unlike the unpadded starting text, dd-MM-yyyy pads day and month: day 5 with
                // month index 2 formats as "05-03-" plus the year.
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                currentdate = sdf.format(calendar.getTime());
                date.setText(currentdate);
                date1.setText(currentdate);

            }
        }, calendar.get(Calendar.YEAR), calendar
                .get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));

        // The minimum is now minus 10000 ms, so today stays selectable while earlier days are
        // blocked.
        DatePicker.getDatePicker().setMinDate(new Date().getTime() - 10000);
        DatePicker.show();
    }


    /**
     * Sets the toolbar as the action bar and uses the given text as the title, with its first
     * character upper-cased. An empty or null text throws, which onCreate catches.
     */
    private void setToolbar(String a) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(a.substring(0, 1).toUpperCase() + a.substring(1));
    }

    @Override
    public void onBackPressed() {
        // Back always leads to AuditDashboard and finishes this screen, instead of returning to
        // whatever opened it.
        Intent intent = new Intent(NonConfirmatoryReport.this, AuditDashboard.class);
        startActivity(intent);
        finish();
    }

    //    this is for keeyboard issue handled the dispatch method
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before dispatch, so the check below runs only when an EditText had focus
        // as the touch arrived. super runs first so the touch still reaches its target.
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (view instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen position into the coordinate space of the view's parent. For
            // a view whose left is 20 and whose screen x is 100, a touch at raw x 90 gives x = 90
            // + 20 - 100 = 10, which is left of 20 and so outside the view.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // The keyboard closes only when a finger lifts outside the focused field's bounds;
            // touches inside the field leave it open.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);

            }
        }
        return ret;
    }


}
