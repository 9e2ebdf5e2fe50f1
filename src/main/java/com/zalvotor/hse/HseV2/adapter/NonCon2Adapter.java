/*
 * Lists non-conformance reports, each with its description, a status label and at most one of two
 * action icons, and sends a tap to the screen that matches the report's status. The project status
 * is read once from SessionManager in the constructor; when it is "10", both icons are disabled on
 * every row. The action-taken icon opens NCRActionTakenActivity and the status-update icon opens
 * NCRStatusUpdateActivity. Each is given the report's "ncr_id" and "status" as extras, and either
 * tap finishes the current activity.
 */
package com.zalvotor.hse.HseV2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvotor.hse.HseV2.NCRActionTakenActivity;
import com.zalvotor.hse.HseV2.NCRStatusUpdateActivity;
import com.zalvotor.hse.R;
import com.zalvotor.hse.SessionManager;

import java.util.HashMap;
import java.util.List;

public class NonCon2Adapter extends RecyclerView.Adapter<NonCon2Adapter.MyViewHolder> {

    List<HashMap<String, String>> datalist;
    Context c;
    /**
     * Cached at construction, so a later status change in the session only takes effect once a new
     * adapter is created.
     */
    String projectstatus;
    SessionManager sessionManager;

    public NonCon2Adapter(Activity c, List<HashMap<String, String>> datalist) {
        this.c = c;
        this.datalist = datalist;
        sessionManager = new SessionManager(c);
        projectstatus = sessionManager.getProjectStatus();

        Log.e("NonCon2Adapter datalist", "" + datalist.size());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2noncon2items, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return datalist.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Enabled and clickable are set in both branches so a recycled holder never keeps another
        // row's state. A disabled view does not fire its click listener, so a locked project
        // cannot reach either action screen.
        if (projectstatus.equals("10")) {
            holder.img_status_2.setEnabled(false);
            holder.img_status_1.setEnabled(false);
            holder.img_status_2.setClickable(false);
            holder.img_status_1.setClickable(false);
        } else {
            holder.img_status_2.setEnabled(true);
            holder.img_status_1.setEnabled(true);
            holder.img_status_2.setClickable(true);
            holder.img_status_1.setClickable(true);
        }
        // The empty check guards substring(0, 1). An empty description clears the text this
        // recycled holder showed last.
        if (!datalist.get(position).get("what_is_nc").equals("")){
            // The text is lower-cased and then its first letter capitalised, e.g. "MISSING GUARD
            // RAIL" becomes "Missing guard rail".
            holder.what_is_nc.setText((datalist.get(position)
                    .get("what_is_nc").toLowerCase()).substring(0, 1).toUpperCase() +
                    (datalist.get(position).get("what_is_nc").toLowerCase()).substring(1));
        } else {
            holder.what_is_nc.setText("");
        }

        // Statuses 1 and 3 both show "Open" with the action-taken icon, 2 shows "Complete" with
        // the status-update icon, and 10 shows "Close". Icons and label are hidden first, so a
        // recycled holder shows only the ones of its current row.
        holder.img_status_1.setVisibility(View.GONE);
        holder.img_status_2.setVisibility(View.GONE);
        holder.status_action.setVisibility(View.GONE);
        if (datalist.get(position).get("status").equalsIgnoreCase("1")) {
            holder.img_status_2.setVisibility(View.VISIBLE);
            holder.status_complete.setText("Open");
        } else if (datalist.get(position).get("status").equalsIgnoreCase("2")) {
            holder.img_status_1.setVisibility(View.VISIBLE);
            holder.status_complete.setText("Complete");
        } else if (datalist.get(position).get("status").equalsIgnoreCase("3")) {
            holder.img_status_2.setVisibility(View.VISIBLE);
            holder.status_complete.setText("Open");
        } else if (datalist.get(position).get("status").equalsIgnoreCase("10")) {
            holder.status_action.setVisibility(View.VISIBLE);
            holder.status_complete.setText("Close");
        }

        // img_status_2 is visible for open reports (statuses 1 and 3) and leads to the screen for
        // recording the action taken.
        holder.img_status_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ActionTaken = new Intent(c, NCRActionTakenActivity.class);
                ActionTaken.putExtra("ncr_id", datalist.get(position)
                        .get("ncr_id"));
                ActionTaken.putExtra("status", datalist.get(position)
                        .get("status"));
                c.startActivity(ActionTaken);
                ((Activity) c).finish();
            }
        });

        // img_status_1 is visible only for status 2 and leads to the status update screen.
        holder.img_status_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openstatus = new Intent(c, NCRStatusUpdateActivity.class);
                openstatus.putExtra("ncr_id", datalist.get(position)
                        .get("ncr_id"));
                openstatus.putExtra("status", datalist.get(position)
                        .get("status"));
                c.startActivity(openstatus);
                ((Activity) c).finish();
            }
        });
    }


    /**
     * status_complete shows the Open, Complete or Close label, while status_action is shown only
     * for closed reports in place of the icons.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView status_action, what_is_nc, status_complete;
        LinearLayout noncon2layout;
        ImageView img_status_1, img_status_2;
        public MyViewHolder(View view) {
            super(view);
            status_action = view.findViewById(R.id.status_action);
            what_is_nc = view.findViewById(R.id.what_is_nc);
            status_complete = view.findViewById(R.id.status_complete);
            noncon2layout = view.findViewById(R.id.noncon2layout);
            img_status_1 = view.findViewById(R.id.img_status_1);
            img_status_2 = view.findViewById(R.id.img_status_2);
        }
    }
}
