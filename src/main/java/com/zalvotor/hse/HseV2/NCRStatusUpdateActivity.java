/*
 * Reads the record ID and its current status from the intent under idKey and statusKey, asks for
 * Close or Reopen through a radio group, and posts the ID with the new status value to path
 * through ListofAudits.post. On success, as on back, listScreen is started and this screen
 * finishes. AOIStatusUpdateActivity swaps path, idKey, statusKey and listScreen in an instance
 * initializer that runs before onCreate reads them.
 */
package com.zalvotor.hse.HseV2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalvotor.hse.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Closes ("10") or reopens ("3") one NCR whose action was taken (extras ncr_id, status). Saving
 * and back both return to NonConfirmatoryReport2. AOIStatusUpdateActivity does the same for an
 * area of improvement through the fields below.
 */
public class NCRStatusUpdateActivity extends AppCompatActivity {

    Toolbar toolbar;
    RadioGroup radiogroup;
    Button btnsave;
    String id, status;
    String path = "CreateNCR/ncrStatusUpdate", idKey = "ncr_id", statusKey = "status";
    Class<?> listScreen = NonConfirmatoryReport2.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2statusupdate_screen);
        radiogroup = findViewById(R.id.v2su_radiogroup);
        btnsave = findViewById(R.id.v2su_btnsave);
        id = getIntent().getStringExtra(idKey);
        // The incoming status is only logged; the posted value comes from the radio choice.
        status = getIntent().getStringExtra(statusKey);
        Log.e(getClass().getSimpleName(), id + " status " + status);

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
                // -1 means no button is checked.
                if (checked == -1) {
                    Toast.makeText(getApplicationContext(), "Select Close or Reopen", Toast.LENGTH_SHORT).show();
                } else {
                    // The close button sends "10"; any other checked button sends "3".
                    statusUpdate(checked == R.id.v2su_close ? "10" : "3");
                }
            }
        });
    }

    private void statusUpdate(String newstatus) {
        Map<String, String> params = new HashMap<>();
        params.put(idKey, id);
        // statusKey names both the extra read above and the posted field, so the AOI screen posts
        // aoi_status.
        params.put(statusKey, newstatus);
        ListofAudits.post(this, path, params, new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, listScreen));
        finish();
    }
}
