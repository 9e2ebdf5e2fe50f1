/*
 * Lists audit elements as project rows, each with a capitalised name and an initial letter. A tap
 * stores the formatted name as the sub-project title and the row's "audit_element_id" in
 * SessionManager, then opens AuditDashboard and finishes the current activity. The arrow icon and
 * the surrounding row layout run the same steps, so a tap on either gives the same result.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvotor.hse.HseV2.AuditDashboard;
import com.zalvotor.hse.R;
import com.zalvotor.hse.SessionManager;

import java.util.HashMap;
import java.util.List;

public class ProjectsAdapter extends RecyclerView.Adapter<ProjectsAdapter.MyViewHolder> {
    List<HashMap<String, String>> datalist;
    Context c;
    SessionManager sessionManager;
    String pname;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView projects_names, pro_chartxt;
        ImageView projectsclicked;
        RelativeLayout pro_lay;

        public MyViewHolder(View view) {
            super(view);
            projects_names = view.findViewById(R.id.projects_names);
            projectsclicked = view.findViewById(R.id.projectsclicked);
            pro_lay = view.findViewById(R.id.pro_lay);
            pro_chartxt = view.findViewById(R.id.pro_chartxt);
        }
    }

    public ProjectsAdapter(Activity c, List<HashMap<String, String>> datalist, String pname) {
        this.c = c;
        sessionManager = new SessionManager(c);
        this.datalist = datalist;
        this.pname = pname;
        Log.e("ProjectsAdapter list", "" + datalist.size());
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2projectsitems, parent, false);
        return new MyViewHolder(v);
    }

    public int getItemCount() {
        return datalist.size();
    }

    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Only the first character is upper-cased and the rest is kept, e.g. "site office" becomes
        // "Site office". An empty name makes substring(0, 1) throw.
        holder.projects_names.setText((datalist.get(position).get("projects_names")).substring(0, 1).toUpperCase() + (datalist.get(position).get("projects_names")).substring(1));
        // The badge shows only that first character, upper-cased.
        holder.pro_chartxt.setText(String.valueOf(datalist.get(position).get("projects_names").charAt(0)).toUpperCase());
        holder.projectsclicked.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The title is rebuilt with the same capitalising as the displayed text, so the
                // stored title matches what the row shows. Both session values are written before
                // the dashboard is started.
                sessionManager.setSubProjectTitle((datalist.get(position).get("projects_names")).substring(0, 1).toUpperCase() + (datalist.get(position).get("projects_names")).substring(1));
                sessionManager.setAuditElementId(datalist.get(position).get("audit_element_id"));
                Intent auditdashboard = new Intent(c, AuditDashboard.class);
                c.startActivity(auditdashboard);
                ((Activity) c).finish();
            }
        });
        // This repeats the icon handler for the whole row, so any change to one must be copied to
        // the other to keep both taps alike.
        holder.pro_lay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sessionManager.setSubProjectTitle((datalist.get(position).get("projects_names")).substring(0, 1).toUpperCase() + (datalist.get(position).get("projects_names")).substring(1));
                sessionManager.setAuditElementId(datalist.get(position).get("audit_element_id"));
                Intent auditdashboard = new Intent(c, AuditDashboard.class);
                c.startActivity(auditdashboard);
                ((Activity) c).finish();
            }
        });
    }
}
