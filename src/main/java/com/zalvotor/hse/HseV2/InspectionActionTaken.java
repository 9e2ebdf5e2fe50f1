/*
 * Lets the user record the action taken on an unsatisfactory inspection item, attach a document
 * chosen through the system document picker, and post both to the server. onCreate wires two
 * buttons: upload opens the picker with request code RQS_OPEN, and save calls
 * insertInspectionActionTakenAPI. onActivityResult turns the picked Uri into a path, fills
 * fileslist for the recycler view, and sets the shared fields image and is_image. Save sends
 * nothing until the text is non-empty and fileslist holds at least one entry, so a pick must come
 * first. After a successful submit, and on every back navigation, the screen starts
 * UnSatisfactoryReport and finishes itself.
 */
package com.zalvotor.hse.HseV2;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.zalvotor.hse.VolleyQueue;
import com.zalvotor.hse.ConfigURl;
import com.zalvotor.hse.HseV2.adapter.NCRSelectedFileAdapter;
import com.zalvotor.hse.HseV2.model.modelclass;
import com.zalvotor.hse.R;
import com.zalvotor.hse.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InspectionActionTaken extends AppCompatActivity {
    Button unsat_uploadbtn, unsat_btnsave;
    SessionManager session;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    private static final int FILE_SELECT_CODE = 0;
    public static final int PICK_IMAGE_REQUEST = 787;
    HashMap<String, String> userDetails;
    public static final int PICK_PDF_REQUEST = 788;
    HashMap<String, String> filesmap;
    RecyclerView selectedfilesrecyclerview;
    NCRSelectedFileAdapter ncrSelectedFileAdapter;
    /**
     * Request code the upload button passes to startActivityForResult; onActivityResult acts only
     * on results carrying this code.
     */
    private static final int RQS_OPEN = 1;
    private static final String TAG = "InspectionActionTaken";
    String currentdate;
    TextView txtselectedfile, date;
    int mth = 1;
    SimpleDateFormat input = new SimpleDateFormat("dd-MM-yyyy");
    SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd");
    List<HashMap<String, String>> selectedlist = new ArrayList<>();
    /**
     * One map per picked file, with "selectedimg" holding the file name and "selectedfile" holding
     * the resolved path. Each pick replaces the list, and the save button checks its size.
     */
    List<HashMap<String, String>> fileslist = new ArrayList<>();
    Uri uri1;
    /**
     * image holds the resolved path when the pick is a PDF, or Base64 JPEG text otherwise; it is
     * sent as file_upload.
     */
    String create_on, image;
    /**
     * is_image is "0" after a PDF pick and "1" after an image pick; it stays empty until the first
     * pick.
     */
    String status, ncr_id, is_image = "";
    EditText actiontaken;
    /**
     * Static, so every instance of this screen shares it; each onCreate reassigns it. It is
     * separate from the session field below, though both are built on the application context.
     */
    static SessionManager sessionManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2content_inspactiontaken);
        // Keeps the soft keyboard hidden when the screen first opens, even though actiontaken is
        // an EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        unsat_btnsave = findViewById(R.id.unsat_btnsave);
        unsat_uploadbtn = findViewById(R.id.unsat_uploadbtn);
        progressDialog = new ProgressDialog(this);
        txtselectedfile = findViewById(R.id.txtselectedfile);
        actiontaken = findViewById(R.id.actiontaken);
        sessionManager = new SessionManager(getApplicationContext());
        Log.e("getAuditID", "" + sessionManager.getAuditID());

        session = new SessionManager(getApplicationContext());

        userDetails = session.getUserDetails();
        create_on = userDetails.get("user_id");

        selectedfilesrecyclerview = findViewById(R.id.unsat_selectedFiles);
        filesmap = new HashMap<>();
        selectedlist.clear();
        // If toolbar setup throws, the exception is only printed. The screen still works, but the
        // back arrow gets no listener.
        try {
            setToolbar();
            toolbar.setNavigationIcon(R.drawable.backarrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going back starts a new UnSatisfactoryReport and finishes this screen,
                    // rather than just popping the back stack.
                    Intent intent = new Intent(InspectionActionTaken.this, UnSatisfactoryReport.class);
                    startActivity(intent);
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        unsat_btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: the action text first, then at least one picked file. The
                // request is built only when both pass.
                if (actiontaken.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Enter action taken", Toast.LENGTH_SHORT).show();
                    actiontaken.requestFocus();
                } else if (fileslist.size() == 0) {
                    Toast.makeText(getApplicationContext(), "Please upload document", Toast.LENGTH_SHORT).show();
                } else {
                    insertInspectionActionTakenAPI();
                }
            }
        });

        unsat_uploadbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                startActivityForResult(intent, RQS_OPEN);
            }
        });


    }


    /**
     * Shows a blocking progress dialog and POSTs the form to createActionTaken through the shared
     * Volley queue. Both listeners dismiss the dialog; success navigates away, and failure shows a
     * toast and leaves the screen open for a retry.
     */
    private void insertInspectionActionTakenAPI() {
        progressDialog.setMessage("Submitting...");
        progressDialog.show();
        Log.e("insp app id3", sessionManager.getKeyInspectionapplicationid());
        // Read once here so the anonymous request can capture it; edits made after tapping save
        // are not sent.
        String action_taken = actiontaken.getText().toString().trim();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ConfigURl.base + "demo/hsev2/resthsev2/v1/Unstatisfactory/createActionTaken",
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any success response counts as submitted; the body is only logged, never parsed.
                progressDialog.dismiss();
                Log.e(TAG, response);
                Toast.makeText(InspectionActionTaken.this, "Submitted successfully", Toast.LENGTH_SHORT).show();
                Intent i1 = new Intent(getApplicationContext(), UnSatisfactoryReport.class);
                startActivity(i1);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                String errorMsg = null;
                // In Volley, NoConnectionError is a subclass of NetworkError, so this branch
                // catches it first; both give the same text. Any error type not listed leaves
                // errorMsg null.
                if (error instanceof NetworkError) {
                    errorMsg = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ServerError) {
                    errorMsg = "The server could not be found. Please try again after some time!!";
                } else if (error instanceof AuthFailureError) {
                    errorMsg = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    errorMsg = "Parsing error! Please try again after some time!!";
                } else if (error instanceof NoConnectionError) {
                    errorMsg = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof TimeoutError) {
                    errorMsg = "Connection TimeOut! Please check your internet connection.";
                }
                Log.e("Login", "onErrorResponse: " + error.toString());
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("inspection_application_id", sessionManager.getKeyInspectionapplicationid());
                params.put("action_taken", action_taken);
                params.put("created_by", sessionManager.getUserDetails().get("user_id"));
                params.put("file_upload", image);
                Log.e(TAG, "" + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("CLIENT_KEY", "YOUR_CLIENT_KEY");
                // Form-urlencoded matches how Volley encodes the map from getParams into the POST
                // body.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // Caching is off so a POST response is never served from cache.
        RequestQueue requestQueue = VolleyQueue.get(getApplicationContext());
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        File file;
        String fileListName = "";
        if (resultCode == RESULT_OK) {
            if (requestCode == RQS_OPEN) {
                // Clears the old list so each pick replaces, rather than extends, the current
                // selection.
                fileslist.clear();
                String PATn = null;
                ClipData clipData = data.getClipData();
                Log.e("clipData3e", "" + clipData);
                if (clipData == null) {  // only single file selected
                    uri1 = data.getData();
                    Log.e("uri1", "" + uri1);
                    // Resolves the content Uri to a file-system path through modelclass.getPath;
                    // the displayed name is that path's last segment.
                    String Path1 = modelclass.getPath(this, uri1);
                    Log.e("PdfPathHolder", "" + Path1);
                    file = new File(Path1);
                    Log.e("alex file", file.getName());
                    fileListName += file.getName();
                    HashMap<String, String> filesmap1 = new HashMap<>();
                    filesmap1.put("selectedimg", file.getName());
                    filesmap1.put("selectedfile", Path1);
                    fileslist.add(filesmap1);
                    // The file kind is decided first by the Uri text ending in ".pdf", then by the
                    // resolved path ending in ".pdf". Anything else is treated as an image and
                    // Base64-encoded.
                    String str = data.getData().toString();
                    if (str.endsWith(".pdf")) {
                        image = modelclass.getPath(this, uri1);
                        Log.e("imagesespdf", "" + image);
                        is_image = "0";
                    } else {
                        String path1 = modelclass.getPath(this, data.getData());
                        if (path1.endsWith(".pdf")) {
                            image = path1;
                            is_image = "0";
                            Log.e("pdf", "" + image);
                        } else {
                            // Anything not recognised as a PDF is decoded and re-encoded as JPEG
                            // text; for example, a path ending in photo.png ends up as Base64
                            // JPEG, not PNG.
                            image = convertToString(Path1);
                            is_image = "1";
                            Log.e("imageses", "" + image);
                        }
                    }
                } else { // multiple file selected
                    // Each clip item is resolved, named and added to fileslist. image and is_image
                    // are reassigned on every pass, so only the last item's values reach the
                    // request.
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        PATn = modelclass.getPath(this, clipData.getItemAt(i).getUri());
                        Log.e("PdfPathHolder", "" + PATn);
                        file = new File(PATn);
                        Log.d(TAG, "filepath2: " + i + " " + file.getName());
                        // Names are joined with a trailing newline each; picking a.jpg and b.jpg
                        // gives "a.jpg\nb.jpg\n" in txtselectedfile.
                        fileListName += file.getName() + "\n";
                        HashMap<String, String> filesmap1 = new HashMap<>();
                        filesmap1.put("selectedimg", file.getName());
                        filesmap1.put("selectedfile", PATn);
                        fileslist.add(filesmap1);

                        String str = data.getData().toString();
                        if (str.endsWith(".pdf")) {
                            image = modelclass.getPath(this, uri1);
                            Log.e("imagesespdf", "" + image);
                            is_image = "0";
                        } else {
                            String path1 = modelclass.getPath(this, data.getData());
                            if (path1.endsWith(".pdf")) {
                                image = path1;
                                is_image = "0";
                                Log.e("pdf", "" + image);
                            } else {
                                image = convertToString(PATn);
                                is_image = "1";
                                Log.e("imageses", "" + image);
                            }
                        }
                    }
                }
                Log.e("InspectionActionTakenfm", filesmap.toString());
                // A new adapter and layout manager are attached after each pick, so the list
                // always shows the current fileslist.
                ncrSelectedFileAdapter = new NCRSelectedFileAdapter(this, fileslist);
                selectedfilesrecyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                selectedfilesrecyclerview.setAdapter(ncrSelectedFileAdapter);
            }
        }
        Log.d(TAG, "" + fileListName);
        txtselectedfile.setText(fileListName);
        // Only logs; a name with no "=" yields one part, the whole text.
        String[] parts = fileListName.split("=");
        for (int i = 0; i < parts.length; i++) {
            Log.d(TAG, "file: " + i + " " + Uri.parse(parts[i]));
        }
    }

    /**
     * Decodes the file into a full-size bitmap, compresses it as JPEG at quality 50, and returns
     * Base64 text. Android's Base64.DEFAULT inserts line breaks into the output.
     */
    private String convertToString(String filePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        byte[] b = byteArrayOutputStream.toByteArray();
        String str = Base64.encodeToString(b, Base64.DEFAULT);

        return str;
    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        // The title comes from the inspection category stored in the session.
        this.toolbar.setTitle(session.getKeyInspectioncate());
        setSupportActionBar(toolbar);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(InspectionActionTaken.this, UnSatisfactoryReport.class);
        startActivity(i);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];
            if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }


}
