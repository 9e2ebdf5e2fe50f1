package com.zalvotor.hse.HseV2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvotor.hse.HseV2.AuditScore;
import com.zalvotor.hse.HseV2.AuditScore2;
import com.zalvotor.hse.R;
import com.zalvotor.hse.SessionManager;

import java.util.HashMap;
import java.util.List;

/**
 * Scores the sub-elements of the audit held in the session. The checkbox marks a row N/A and
 * adjusts the running totals.
 */
public class AuditScoreAdapter extends RecyclerView.Adapter<AuditScoreAdapter.MyViewHolder> {

    Context c;
    List<HashMap<String,String>> datalist;
    String pname,na,projectstatus;
    SessionManager sessionManager;

    /**
     * na applies to every row, and "na" checks and locks all the boxes. c must be an Activity
     * because the click handlers cast it.
     */
    public AuditScoreAdapter(Activity c, List<HashMap<String, String>> datalist, String na, String pname) {
        this.c = c;
        this.sessionManager = new SessionManager(c);
        this.datalist = datalist;
        this.na = na;
        this.pname = pname;
        projectstatus = sessionManager.getProjectStatus();

        Log.e("AuditScore datalist",""+datalist.size());
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2auditscoreitems,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return datalist.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Status "10" locks the checkbox and the score layout but leaves the checked state as it
        // was bound.
        if (projectstatus.equals("10")){
            Log.e("projectstatus1",""+projectstatus+" ");
            holder.audit_chkin.setEnabled(false);
            holder.audit_scorelayout.setEnabled(false);
            holder.audit_chkin.setClickable(false);
            holder.audit_scorelayout.setClickable(false);

        }else {
            Log.e("projectstatus2",""+projectstatus);
            if (na.equals("na")){
                holder.audit_chkin.setChecked(true);
                holder.audit_chkin.setEnabled(false);
                holder.audit_scorelayout.setEnabled(false);

                // This runs on every bind of every row while na is "na", and each time it resets
                // both totals to 0.
                AuditScore.setTotal(String.valueOf(0),String.valueOf(0));

            }else {
                holder.audit_chkin.setEnabled(true);
                holder.audit_scorelayout.setEnabled(true);
            }


            // This runs after the na branch and decides the final checked state and the layout
            // lock. With na "na", or for a row whose id text contains no "null" (already
            // entered), the row is checked and its score layout is locked.
            if (na.equals("na") || !datalist.get(position).get("audit_summary_id").contains("null")){
                holder.audit_chkin.setChecked(true);
                holder.audit_scorelayout.setEnabled(false);

            }else {

                holder.audit_chkin.setChecked(false);
                holder.audit_scorelayout.setEnabled(true);
            }

        }

        // "audit_sub_element" must be non-empty, or substring(0, 1) throws.
        String content = datalist.get(position).get("audit_sub_element").substring(0, 1).toUpperCase()+
                datalist.get(position).get("audit_sub_element").substring(1);
        holder.audit_category.setText(content);

        holder.audit_maxmarks.setText(datalist.get(position).get("marksmax"));
        holder.audit_gotmarks.setText(datalist.get(position).get("marksgot"));

        holder.audit_scorelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(c, AuditScore2.class);
                intent.putExtra("pname",pname);
                intent.putExtra("cate",datalist.get(position).get("audit_sub_element").substring(0, 1).toUpperCase()+
                        datalist.get(position).get("audit_sub_element").substring(1));
                intent.putExtra("audit_sub_elements_id",datalist.get(position).get("audit_sub_elements_id"));
                intent.putExtra("audit_summary_id",datalist.get(position).get("audit_summary_id"));
                Log.e("audit_summary_id1q1",""+datalist.get(position).get("audit_summary_id"));

                c.startActivity(intent);
                ((Activity)c).finish();

            }
        });

        holder.audit_chkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isChecked already reflects the new state when the click arrives. "marksmax" and
                // "marksgot" must parse as integers, or parseInt throws. For example, totals of
                // 100 max and 60 awarded with a row of 10 and 4 become 90 and 60 when the box is
                // checked: an unchecked row's marks are not in the awarded total, and an N/A row
                // is saved with none.
                if (holder.audit_chkin.isChecked()){

                    //Checking N/A. it will change and set Maxscore and awardedscore

                    int maxScore = sessionManager.getMaxTotal();
                    int awardedScore = sessionManager.getAwdTotal();

                    int maxmarks = Integer.parseInt(datalist.get(position).get("marksmax"));
                    int awdmarks = Integer.parseInt(datalist.get(position).get("marksgot"));

                    int updatedmax = maxScore-maxmarks;
                    int updatedawd = awardedScore;
                    datalist.get(position).put("marksgot", String.valueOf(0));

                    AuditScore.setTotal(String.valueOf(updatedmax),String.valueOf(updatedawd));

                    // Flag "1" sends the row as N/A. The max total passed here is read from the
                    // session after setTotal has run.
                    AuditScore.isApplicable(c,sessionManager.getAuditID(),
                            datalist.get(position).get("audit_sub_elements_id"),"1",String.valueOf(sessionManager.getMaxTotal()));

                    holder.audit_scorelayout.setEnabled(false);

                }else {

                    // This takes the row back into the maximum and its marks out of the awarded
                    // total: with a row of 10 and 4, totals of 90 and 64 become 100 and 60.
                    int maxScore = sessionManager.getMaxTotal();
                    int awardedScore = sessionManager.getAwdTotal();

                    int maxmarks = Integer.parseInt(datalist.get(position).get("marksmax"));
                    int awdmarks = Integer.parseInt(datalist.get(position).get("marksgot"));

                    // unchecking N/A restores the totals
                    int updatedmax = maxScore+maxmarks;
                    int updatedawd = awardedScore-awdmarks;

                    AuditScore.setTotal(String.valueOf(updatedmax),String.valueOf(updatedawd));
                    AuditScore.isApplicable(c,sessionManager.getAuditID(),
                            datalist.get(position).get("audit_sub_elements_id"),"0",String.valueOf(sessionManager.getMaxTotal()));//enters score is not N/A

                    holder.audit_scorelayout.setEnabled(true);
                }
            }
        });
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView audit_category,audit_gotmarks,audit_maxmarks;
        LinearLayout audit_scorelayout;
        CheckBox audit_chkin;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            audit_category = itemView.findViewById(R.id.audit_category);
            audit_gotmarks = itemView.findViewById(R.id.audit_gotmarks);
            audit_maxmarks = itemView.findViewById(R.id.audit_maxmarks);
            audit_scorelayout = itemView.findViewById(R.id.audit_scorelayout);
            audit_chkin = itemView.findViewById(R.id.audit_chkin);
        }
    }
}
