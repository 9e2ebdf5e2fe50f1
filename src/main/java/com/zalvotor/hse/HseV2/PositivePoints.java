/*
 * Loads the audit's positive points through ListofAudits.getRows and shows them with a new
 * PostivePointlistAdapter per reply. The static editdata builds an AlertDialog around
 * v2positivepoint_dialog, checks the text, and posts either an insert or an update through
 * ListofAudits.post; on success it dismisses the dialog and, when its context is this activity,
 * calls getPositivePoints again so the list reflects the change. The project status and audit ID
 * come from SessionManager.
 */
package com.zalvotor.hse.HseV2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvotor.hse.HseV2.adapter.PostivePointlistAdapter;
import com.zalvotor.hse.R;
import com.zalvotor.hse.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Positive points of the session's audit. Add (off when the project status is "10") and a tap on
 * a card (PostivePointlistAdapter) both open the editdata dialog.
 */
public class PositivePoints extends AppCompatActivity {

    /**
     * Spinner order; editdata finds a stored type here by case-insensitive match, and the selected
     * text is what gets posted.
     */
    static final String[] CLASSIFICATION_TYPES = {"High risk activities", "Medium risk activities", "Low risk activities"};
    RecyclerView pprecyclerview;
    Button addbtn;
    PostivePointlistAdapter postivePointlistAdapter;
    Toolbar toolbar;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2list_screen);
        pprecyclerview = findViewById(R.id.v2list_recyclerview);
        addbtn = findViewById(R.id.v2list_btnadd);
        addbtn.setVisibility(View.VISIBLE);
        addbtn.setText("Add positive point");
        sessionManager = new SessionManager(getApplicationContext());

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(sessionManager.getSubProjectTitle());
        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // A completed audit ("10") takes no new points.
        addbtn.setEnabled(!sessionManager.getProjectStatus().equals("10"));
        addbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty point and type open a blank dialog; the empty type matches no entry, so
                // the spinner stays on its first item. The id is not used for inserts.
                editdata("", "", "insert", "", PositivePoints.this);
            }
        });

        pprecyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        pprecyclerview.setAdapter(new PostivePointlistAdapter(this, new ArrayList<HashMap<String, String>>()));
        getPositivePoints();
    }

    /**
     * Also called by editdata after a successful save; each call replaces the adapter.
     */
    void getPositivePoints() {
        // Requests only these three keys; the spelling postive_point is the one editdata also
        // posts.
        ListofAudits.getRows(this, "PositivePoints/getPositivePoints?audit_id=" + sessionManager.getAuditID(),
                new String[]{"positive_point_id", "postive_point", "ClassificationType"}, new ListofAudits.RowsListener() {
                    @Override
                    public void onRows(List<HashMap<String, String>> rows) {
                        postivePointlistAdapter = new PostivePointlistAdapter(PositivePoints.this, rows);
                        pprecyclerview.setAdapter(postivePointlistAdapter);
                    }
                });
    }

    /**
     * Opens the add/edit dialog filled from the arguments. mode "insert" posts a new point for the
     * session's audit; any other mode updates the point with the given id. On success the list of
     * the PositivePoints screen behind the dialog is reloaded.
     */
    public static void editdata(String point, String classificationType, final String mode, final String id, final Context c) {
        // Null root since the dialog, not a parent view, hosts the layout.
        View view = LayoutInflater.from(c).inflate(R.layout.v2positivepoint_dialog, null);
        final EditText edpoint = view.findViewById(R.id.pp_edpoint);
        final Spinner sptype = view.findViewById(R.id.pp_spinnertype);
        Button btnsave = view.findViewById(R.id.pp_btnsave);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(c, R.layout.spinner_item, CLASSIFICATION_TYPES);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        sptype.setAdapter(arrayAdapter);
        edpoint.setText(point);
        // With no match the spinner keeps position 0, "High risk activities"; a stored "low risk
        // activities" selects index 2.
        for (int i = 0; i < CLASSIFICATION_TYPES.length; i++) {
            if (CLASSIFICATION_TYPES[i].equalsIgnoreCase(classificationType)) {
                sptype.setSelection(i);
            }
        }
        // Besides the title, mode decides only the posted fields and the endpoint.
        final AlertDialog alertDialog = new AlertDialog.Builder(c)
                .setTitle(mode.equals("insert") ? "Add positive point" : "Edit positive point")
                .setView(view)
                .create();

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String p_point = edpoint.getText().toString().trim();
                final String p_type = sptype.getSelectedItem().toString();
                // A blank point keeps the dialog open and posts nothing.
                if (p_point.isEmpty()) {
                    Toast.makeText(c, "Enter the positive point", Toast.LENGTH_SHORT).show();
                    edpoint.requestFocus();
                    return;
                }
                // SessionManager is read at save time, so the audit ID and user are the current
                // session's.
                SessionManager session = new SessionManager(c);
                Map<String, String> params = new HashMap<>();
                // An insert ties the point to the audit and its creator; an update sends only the
                // point's ID with the new values.
                if (mode.equals("insert")) {
                    params.put("audit_id", session.getAuditID());
                    params.put("created_by", session.getUserDetails().get("user_id"));
                } else {
                    params.put("positive_point_id", id);
                }
                params.put("postive_point", p_point);
                params.put("ClassificationType", p_type);
                // The endpoint is chosen by the same mode test as the title.
                ListofAudits.post(c, "PositivePoints/" + (mode.equals("insert") ? "insertPositivePoint" : "updatePositivePoint"),
                        params, new Runnable() {
                            @Override
                            public void run() {
                                // Dismissed only on success; after an error the dialog stays open
                                // with its text, ready to save again.
                                alertDialog.dismiss();
                                // For any other context the save still posts but no list is
                                // reloaded.
                                if (c instanceof PositivePoints) {
                                    ((PositivePoints) c).getPositivePoints();
                                }
                            }
                        });
            }
        });
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back starts AuditDashboard and finishes instead of popping the stack.
        startActivity(new Intent(PositivePoints.this, AuditDashboard.class));
        finish();
    }

    /** As ListofAudits.trimMessage: the key's field of the last object of a JSON array, else null. */
    public static String trimMessage(String json, String key) {
        // Delegates unchanged, so it too returns null on any parse failure.
        return ListofAudits.trimMessage(json, key);
    }
}
