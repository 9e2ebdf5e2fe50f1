/*
 * Lists audits, one row per map, showing the project name, its first letter, the auditor, the
 * auditee and a coloured status button. Tapping a row stores that row's audit id, status and
 * formatted project title through SessionManager. It then opens ProjectsList and finishes the
 * hosting activity.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvotor.hse.HseV2.ProjectsList;
import com.zalvotor.hse.R;
import com.zalvotor.hse.SessionManager;

import java.util.HashMap;
import java.util.List;

public class AuditAdapter extends RecyclerView.Adapter<AuditAdapter.MyViewHolder> {
    /**
     * The row click casts this to Activity, so the adapter must be given an Activity even though
     * the constructor accepts any Context.
     */
    Context c;
    List<HashMap<String,String>> datalist;
    SessionManager sessionManager;

    public AuditAdapter(Context c, List<HashMap<String, String>> datalist) {
        this.c = c;
        sessionManager = new SessionManager(c);
        this.datalist = datalist;
        Log.e("AuditAdapter list",""+datalist.size());
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2content_auditelements,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount(){
        return datalist.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Only the first character is raised and the rest is kept as it is, so "bOILER house"
        // shows as "BOILER house"; an empty name makes substring throw.
        String nameofproject = datalist.get(position).get("projects_names").substring(0, 1).toUpperCase()+
                datalist.get(position).get("projects_names").substring(1);
        holder.projects_names.setText(nameofproject);

        // Gives the same letter that starts nameofproject, for example "B" for "boiler house".
        String chartext =  String.valueOf(datalist.get(position).get("projects_names").charAt(0)).toUpperCase();
        holder.audit_chartxt.setText(chartext);

        // Auditor and auditee are lowercased before the first letter is raised, so "SITE LEAD"
        // shows as "Site lead"; an empty value throws.
        String auditorname = datalist.get(position).get("Auditor").toLowerCase().substring(0, 1).toUpperCase() +
                datalist.get(position).get("Auditor").toLowerCase().substring(1);
        holder.auditor_name.setText(auditorname);

        String audieename = datalist.get(position).get("Auditee").toLowerCase().substring(0, 1).toUpperCase() +
                datalist.get(position).get("Auditee").toLowerCase().substring(1);
        holder.auditee_name.setText(audieename);

        // Only "0", "1", "3" and "10" set a label and a background colour; any other value, such
        // as "2", leaves whatever text and colour the recycled button last had.
        if (datalist.get(position).get("status").equalsIgnoreCase("0")){
            holder.btn_status.setText("YET TO AUDIT");
            holder.btn_status.setBackgroundColor(Color.parseColor("#FF7FB1"));

        }else if (datalist.get(position).get("status").equalsIgnoreCase("1")){
            holder.btn_status.setText("AUDIT SCORE ENTERED");
            holder.btn_status.setBackgroundColor(Color.parseColor("#00FF56"));

        }else if (datalist.get(position).get("status").equalsIgnoreCase("3")){
            holder.btn_status.setText("WORK IN PROGRESS");
            holder.btn_status.setBackgroundColor(Color.parseColor("#D2671B"));

        }else if (datalist.get(position).get("status").equalsIgnoreCase("10")){
            holder.btn_status.setText("COMPLETED");
            holder.btn_status.setBackgroundColor(Color.parseColor("#00FFCA"));

        }

        holder.auditprojectslay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The session values are written before ProjectsList starts, so that screen can
                // read them; the status is saved as the project status.
                sessionManager.setAuditID(datalist.get(position).get("audit_id"));
                sessionManager.setProjectStatus(datalist.get(position).get("status"));
                // The title is built the same way as the row text, so the saved title matches what
                // was tapped.
                sessionManager.setProjectTitle(datalist.get(position).get("projects_names").substring(0, 1).toUpperCase()+
                        datalist.get(position).get("projects_names").substring(1));
                Intent intent = new Intent(c, ProjectsList.class);
                // Starting ProjectsList and then finishing this activity replaces the audit list.
                c.startActivity(intent);
                ((Activity)c).finish();
            }
        });

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView projects_names,audit_chartxt,auditor_name,auditee_name;
        Button btn_status;
        LinearLayout auditprojectslay;
        public MyViewHolder(@NonNull View itemview) {
            super(itemview);

            // projects_names is bound to the view with id auditprojectname.
            projects_names = itemview.findViewById(R.id.auditprojectname);
            audit_chartxt = itemview.findViewById(R.id.audit_chartxt);
            auditor_name = itemview.findViewById(R.id.auditor_name);
            auditee_name = itemview.findViewById(R.id.auditee_name);
            btn_status = itemview.findViewById(R.id.btn_status);
            auditprojectslay = itemview.findViewById(R.id.auditprojectslay);
        }
    }
}
