/*
 * Lets a user enter a one-time code and posts it through Volley to the ConfigURl verification
 * address, together with the user id from the launching intent. A progress dialog covers the
 * request, and both the reply and error callbacks dismiss it. If the first object of the reply has
 * code "success", its message appears in a dialog whose OK button closes the activity. Any other
 * code is toasted, and a reply that cannot be parsed toasts a parsing error.
 */
package com.zalvotor.hse;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerificationAccess extends AppCompatActivity {
    Button btn_verify;
    ProgressDialog progressDialog;
    String user_id, create_s, str_otp;
    EditText otp_ET;
    SessionManager session;
    HashMap<String, String> userDetails;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_access);
        Toolbar toolbar = findViewById(R.id.toolbar);
        btn_verify = findViewById(R.id.btn_verify);
        otp_ET = findViewById(R.id.otp_ET);
        setSupportActionBar(toolbar);
        progressDialog = new ProgressDialog(VerificationAccess.this);
        // Without extras, user_id stays null and the message text keeps its layout value.
        if (getIntent().getExtras() != null) {
            user_id                 =   getIntent().getStringExtra("user_id");
            TextView message_TV         =   findViewById(R.id.message_TV);
            message_TV.setText(getIntent().getStringExtra("message"));
            str_otp                 =   getIntent().getStringExtra("otp");
        }

        btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is refused; spaces or a code of any length go to the server
                // unchanged.
                if (otp_ET.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please Enter OTP.", Toast.LENGTH_SHORT).show();;
                }else {
                    verifyOTP(otp_ET.getText().toString());
                }

            }
        });


    }

    private void verifyOTP(String otp) {
        progressDialog.setMessage("Requesting...");
        // Shown before the request is queued; the reply listener and the error listener each
        // dismiss it.
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConfigURl.checkVerificationCode_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Verification Success", response);
                        try {
                            // Dismissed before parsing, so the dialog closes even when the reply
                            // is not valid JSON.
                            progressDialog.dismiss();
                            // The reply must be a JSON array whose first object holds code and
                            // message. Anything else ends in the catch, which toasts a parsing
                            // error.
                            JSONArray objArray = new JSONArray(response);
                            JSONObject jsonObject = objArray.getJSONObject(0);
                            if (jsonObject.getString("code").equals("success")) {
                                String message = jsonObject.getString("message");
                                AlertDialog.Builder builder = new AlertDialog.Builder(VerificationAccess.this);
                                builder.setMessage(message);
                                builder.setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                dialogInterface.dismiss();
                                                // The activity closes only after OK, which lets the
                                                // user read the success message first.
                                                finish();
                                            }
                                        });
                                builder.show();
                            } else {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                Log.e("response Logerroe", jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures only log and dismiss the dialog; the user gets
                        // no message.
                        Log.e("Verification Error", error.toString());
                        progressDialog.dismiss();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("otp", otp);
                return params;
            }
        };

        // Adding the request starts it; the listeners above run once the reply or error arrives.
        RequestQueue requestQueue = VolleyQueue.get(getApplicationContext());
        requestQueue.add(stringRequest);
    }
}
