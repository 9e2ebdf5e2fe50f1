/*
 * Shows one card per inspection record, each record being a map of string fields. A tap copies
 * that inspection's category, category id, inspection id, site name and date into SessionManager,
 * then opens InspectionDashboard and finishes the current screen. onCreateViewHolder inflates the
 * card, and onBindViewHolder formats the text fields and the status button and attaches the tap
 * handler. The handler is the only place that writes to the session, and every row shares the one
 * SessionManager and context taken by the constructor.
 */
package com.zalvotor.hse.HseV2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvotor.hse.HseV2.InspectionDashboard;
import com.zalvotor.hse.R;
import com.zalvotor.hse.SessionManager;

import java.util.HashMap;
import java.util.List;

public class InspectionListAdapter extends RecyclerView.Adapter<InspectionListAdapter.MyViewHolder> {
    /**
     * Rows are read by position. Each map must hold every key read in onBindViewHolder, because a
     * missing key returns null and the string calls made on it would throw.
     */
    List<HashMap<String, String>> datalist;
    /**
     * This is cast to Activity when a row is tapped, so the caller must pass an Activity even
     * though the parameter type is Context.
     */
    Context c;
    SessionManager sessionManager;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView projects_names,inspcatename,audit_chartxt;
        TextView  auditor_name, auditee_name;
        LinearLayout auditprojectslay;
        Button btn_status;
        public MyViewHolder(View view) {
            super(view);
            projects_names = view.findViewById(R.id.inspprojectname);
            inspcatename = view.findViewById(R.id.inspcatename);
            audit_chartxt = view.findViewById(R.id.insp_chartxt);
            auditor_name =view.findViewById(R.id.auditor_name);
            auditee_name = view.findViewById(R.id.auditee_name);
            btn_status = view.findViewById(R.id.btn_status);
            auditprojectslay = view.findViewById(R.id.inspprojectslay);
        }
    }

    public InspectionListAdapter(Context c, List<HashMap<String, String>> datalist) {
        this.c = c;
        sessionManager = new SessionManager(c);
        this.datalist = datalist;
        Log.e("AuditAdapter list", "" + datalist.size());
        }

    public InspectionListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2content_inspectionelements, parent, false);
        return new InspectionListAdapter.MyViewHolder(v);
    }

    public int getItemCount() {
        return datalist.size();
    }

    public void onBindViewHolder(InspectionListAdapter.MyViewHolder holder, final int position) {
        // Only the first character is upper-cased and the rest is kept, e.g. "electrical" becomes
        // "Electrical". substring(0, 1) needs at least one character, so an empty category or site
        // name throws here.
        holder.inspcatename.setText((datalist.get(position).get("inspection_category")).substring(0, 1).toUpperCase() + (datalist.get(position)
                .get("inspection_category")).substring(1));
        holder.projects_names.setText((datalist.get(position).get("sites_name")).substring(0, 1).toUpperCase() + (datalist.get(position)
                .get("sites_name")).substring(1));
        // The avatar letter is the site name's first character alone, upper-cased, e.g. "north
        // yard" gives "N".
        holder.audit_chartxt.setText(String.valueOf(datalist.get(position).get("sites_name").charAt(0)).toUpperCase());
        // Unlike the category and site, person names are lower-cased first, so "ABC DEF" becomes
        // "Abc def" and only the very first letter stays capitalised.
        String aname = (datalist.get(position).get("inspector_name").toLowerCase()).substring(0, 1).toUpperCase() + (datalist.get(position)
                .get("inspector_name").toLowerCase()).substring(1);
        holder.auditor_name.setText(aname);

        String aenme = (datalist.get(position).get("inspected_name").toLowerCase()).substring(0, 1).toUpperCase() + (datalist.get(position)
                .get("inspected_name").toLowerCase()).substring(1);
        holder.auditee_name.setText(aenme);


        // Any id other than 0, 1, 3 or 10 clears the button, so a recycled holder does not keep
        // the text and color of the last row it showed.
        if (datalist.get(position).get("status_id").equalsIgnoreCase("0")) {
            holder.btn_status.setText("YET TO INSPECTION");
            holder.btn_status.setBackgroundColor(Color.parseColor("#FF7FB1"));
        } else if (datalist.get(position).get("status_id").equalsIgnoreCase("1")) {
            holder.btn_status.setText("INSPECTION ENTERED");
            holder.btn_status.setBackgroundColor(Color.parseColor("#00FF56"));
        } else if (datalist.get(position).get("status_id").equalsIgnoreCase("3")) {
            holder.btn_status.setText("WORK IN PROGRESS");
            holder.btn_status.setBackgroundColor(Color.parseColor("#D2671B"));
        } else if (datalist.get(position).get("status_id").equalsIgnoreCase("10")) {
            holder.btn_status.setText("COMPLETED");
            holder.btn_status.setBackgroundColor(Color.parseColor("#00FFCA"));
        } else {
            holder.btn_status.setText("");
            holder.btn_status.setBackgroundColor(Color.TRANSPARENT);
        }

        // The listener captures the position passed to this bind, so a tap reads whichever row the
        // holder was last bound to.
        holder.auditprojectslay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(c, InspectionDashboard.class);
                // No Intent extras are set. The row's data reaches the next screen only through
                // SessionManager, and all five values are written before startActivity is called.
                sessionManager.setKeyInspectioncate(datalist.get(position)
                        .get("inspection_category"));
                sessionManager.setKeyInspectioncateid(datalist.get(position)
                        .get("inspection_category_id"));
                sessionManager.setKeyInspectionid(datalist.get(position).get("inspection_id"));
                sessionManager.setKeySiteName(datalist.get(position).get("sites_name"));
                sessionManager.setKeyInspectiondate(datalist.get(position).get("inspection_date"));
                // finish() removes the list screen from the back stack. The cast needs c to be an
                // Activity; otherwise it throws ClassCastException after the dashboard has already
                // been started.
                c.startActivity(i);
                ((Activity) c).finish();
            }
        });
    }
}
