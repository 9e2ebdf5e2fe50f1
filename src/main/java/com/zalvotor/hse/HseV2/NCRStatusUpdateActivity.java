package com.zalvotor.hse.HseV2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalvotor.hse.ConfigURl;
import com.zalvotor.hse.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Closes ("10") or reopens ("3") one NCR whose action was taken (extras ncr_id, status). Saving
 * and back both return to NonConfirmatoryReport2.
 */
public class NCRStatusUpdateActivity extends AppCompatActivity {

    Toolbar toolbar;
    RadioGroup radiogroup;
    Button btnsave;
    String ncr_id, status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2statusupdate_screen);
        radiogroup = findViewById(R.id.v2su_radiogroup);
        btnsave = findViewById(R.id.v2su_btnsave);
        ncr_id = getIntent().getStringExtra("ncr_id");
        status = getIntent().getStringExtra("status");
        Log.e("NCRStatusUpdate", ncr_id + " status " + status);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Status update");
        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int checked = radiogroup.getCheckedRadioButtonId();
                if (checked == -1) {
                    Toast.makeText(getApplicationContext(), "Select Close or Reopen", Toast.LENGTH_SHORT).show();
                } else {
                    statusUpdate(checked == R.id.v2su_close ? "10" : "3");
                }
            }
        });
    }

    private void statusUpdate(final String newstatus) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Submitting! Please wait...");
        dialog.show();
        String url = ConfigURl.base + "demo/hsev2/resthsev2/v1/CreateNCR/ncrStatusUpdate";
        Log.e("ncrStatusUpdate", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response", response);
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Submitted successfully", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                }, ListofAudits.errorListener(this, dialog)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ncr_id", ncr_id);
                params.put("status", newstatus);
                Log.e("params", "" + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("CLIENT_KEY", "YOUR_CLIENT_KEY");
                return headers;
            }
        };
        stringRequest.setShouldCache(false);
        Volley.newRequestQueue(this).add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(NCRStatusUpdateActivity.this, NonConfirmatoryReport2.class));
        finish();
    }
}
