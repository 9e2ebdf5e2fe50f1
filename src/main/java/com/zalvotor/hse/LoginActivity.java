/*
 * Handles the two actions of the login screen, each a Volley POST whose JSON reply is an array
 * whose first object carries a code field. login sends the username and password. When code is
 * "success", it stores the data object's fields in SessionManager and replaces itself with
 * MainActivity. requestAccess sends only the username and, on success, opens VerificationAccess
 * with the user id, message and OTP from the reply. Any other code toasts the server's message,
 * and a failed request goes through showError. Both requests share one progress dialog and the
 * queue from VolleyQueue, and showError is static so other screens reuse its wording.
 */
package com.zalvotor.hse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the user in and stores the session, or requests access, which leads to VerificationAccess
 * with the OTP the server sent.
 */
public class LoginActivity extends AppCompatActivity {
    EditText username_ET, password_ET;
    Button btn_login, btn_request_access;
    /**
     * One dialog serves both requests; each sets its own message before showing it and dismisses
     * it first in either callback.
     */
    ProgressDialog progressDialog;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        username_ET = findViewById(R.id.username);
        password_ET = findViewById(R.id.password);
        btn_login = findViewById(R.id.btn_login);
        btn_request_access = findViewById(R.id.btn_request_access);
        progressDialog = new ProgressDialog(LoginActivity.this);
        session = new SessionManager(getApplicationContext());

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is trimmed but the password is sent exactly as typed, so leading or
                // trailing spaces count in it.
                String username = username_ET.getText().toString().trim();
                String password = password_ET.getText().toString();
                // Either field empty stops here with a toast. A password of only spaces still
                // passes, since it is not trimmed.
                if (username.isEmpty() || password.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter username and password.", Toast.LENGTH_SHORT).show();
                } else {
                    login(username, password);
                }
            }
        });

        btn_request_access.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request access needs only the username; the password box is ignored.
                String username = username_ET.getText().toString().trim();
                if (username.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter username.", Toast.LENGTH_SHORT).show();
                } else {
                    requestAccess(username);
                }
            }
        });
    }

    private void login(final String username, final String password) {
        progressDialog.setMessage("Logging in...");
        progressDialog.show();
        // The body is form-encoded from getParams below, and the address comes from ConfigURl.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConfigURl.Login_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so the dialog closes even when the reply
                        // cannot be read.
                        progressDialog.dismiss();
                        Log.e("Login Success", response);
                        try {
                            // Only the first element of the reply array is read. A reply that is
                            // not an array, or is empty, throws JSONException, which is only
                            // printed, so the user sees nothing.
                            JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                            if (jsonObject.getString("code").equals("success")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // getString stores a JSON null as the text "null".
                                session.createLoginSession(data.getString("name"), data.getString("role_id"), data.getString("user_id"),
                                        data.getString("create_o"), data.getString("close_o"), data.getString("create_s"),
                                        data.getString("view_report"), data.getString("pro_pic"), data.getString("edit_o_date"));
                                // finish removes the login screen, so back from MainActivity does
                                // not return to it.
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                finish();
                            } else {
                                // Any code other than "success" shows the reply's own message
                                // field.
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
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
                        // Request failures reported by Volley get the shared wording of showError.
                        showError(LoginActivity.this, error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                return params;
            }
        };

        // Adding the request to the queue from VolleyQueue is what starts it; the callbacks run
        // later.
        RequestQueue requestQueue = VolleyQueue.get(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    private void requestAccess(final String username) {
        progressDialog.setMessage("Requesting...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConfigURl.requestAccess_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("Request access Success", response);
                        try {
                            JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                            if (jsonObject.getString("code").equals("success")) {
                                // Unlike login, this screen is not finished, so back from
                                // VerificationAccess returns here.
                                Intent intent = new Intent(LoginActivity.this, VerificationAccess.class);
                                intent.putExtra("user_id", jsonObject.getString("user_id"));
                                intent.putExtra("message", jsonObject.getString("message"));
                                // All three fields must be in the reply; a missing one throws
                                // before startActivity, and nothing opens.
                                intent.putExtra("otp", jsonObject.getString("otp"));
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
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
                        showError(LoginActivity.this, error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                return params;
            }
        };

        RequestQueue requestQueue = VolleyQueue.get(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /** Toasts the message for a failed request, as the other screens word it. */
    static void showError(Context context, VolleyError error) {
        // Stays null for an error type not listed below, and the toast is still shown.
        String message = null;
        // Checks run in order, so the first matching type picks the message; AuthFailureError gets
        // the same connection wording as a network failure.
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
        // The full error is logged under the calling screen's class name, so the log shows which
        // screen failed.
        Log.e(context.getClass().getSimpleName(), "onErrorResponse: " + error.toString());
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
