/*
 * Reads the record ID from the intent under idKey, requires a non-blank action text, and posts it
 * with created_by to path through ListofAudits.post, whose success callback calls onBackPressed to
 * open listScreen. The fields path, idKey and listScreen and the createdBy method are what a
 * subclass changes; AreaOfImprovementActionTakenActivity sets them in an instance initializer,
 * which runs after these field initializers and before onCreate, so its values win.
 */
package com.zalvotor.hse.HseV2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalvotor.hse.R;
import com.zalvotor.hse.SessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the action taken on one NCR (extras ncr_id, status) as the session's user. Saving and
 * back both return to NonConfirmatoryReport2. AreaOfImprovementActionTakenActivity does the same
 * for an area of improvement through the fields below and createdBy().
 */
public class NCRActionTakenActivity extends AppCompatActivity {

    Toolbar toolbar;
    EditText edaction;
    Button btnsave;
    String id;
    String path = "CreateNCR/ncrActionTaken", idKey = "ncr_id";
    Class<?> listScreen = NonConfirmatoryReport2.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2actiontaken_screen);
        edaction = findViewById(R.id.v2at_edaction);
        btnsave = findViewById(R.id.v2at_btnsave);
        // Read with idKey, so a subclass's key name picks the extra.
        id = getIntent().getStringExtra(idKey);
        Log.e(getClass().getSimpleName(), idKey + " " + id);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Action taken");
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
                // Whitespace-only text counts as empty.
                if (edaction.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Enter action taken", Toast.LENGTH_SHORT).show();
                    edaction.requestFocus();
                } else {
                    actionTaken();
                }
            }
        });
    }

    /**
     * Defaults to the user_id from SessionManager's user details.
     */
    String createdBy() {
        return new SessionManager(getApplicationContext()).getUserDetails().get("user_id");
    }

    private void actionTaken() {
        Map<String, String> params = new HashMap<>();
        params.put(idKey, id);
        // Sent trimmed, the same text the empty check tested.
        params.put("action_taken", edaction.getText().toString().trim());
        params.put("created_by", createdBy());
        ListofAudits.post(this, path, params, new Runnable() {
            @Override
            public void run() {
                // onBackPressed opens listScreen and finishes, so the list is started again after
                // a save.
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
