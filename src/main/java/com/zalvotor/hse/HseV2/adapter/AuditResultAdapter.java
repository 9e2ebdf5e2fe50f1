/*
 * Shows audit results one row per map, copying "category", "marksmax" and "marksgot" into three
 * text views as they stand. It does no formatting or arithmetic and sets no click handling.
 */
package com.zalvotor.hse.HseV2.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvotor.hse.R;

import java.util.HashMap;
import java.util.List;

public class AuditResultAdapter extends RecyclerView.Adapter<AuditResultAdapter.MyViewHolder> {

    Context c;
    List<HashMap<String,String>> auditresult;

    /**
     * The context is stored but is not used when rows are bound.
     */
    public AuditResultAdapter(Activity c, List<HashMap<String, String>> auditresult) {
        this.c = c;
        this.auditresult = auditresult;
        Log.e("AuditScore datalist",""+auditresult.size());
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audit_result_items_hsev2,parent,false);
        return new MyViewHolder(view);
    }



    @Override
    public int getItemCount() {
        // The count follows the list passed in, so a change to that list shows only after the
        // matching notify call.
        return auditresult.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {

        holder.audit_element_tv.setText(auditresult.get(i).get("category"));
        holder.max_marks_tv.setText(auditresult.get(i).get("marksmax"));
        // The awarded marks ("marksgot") go into max_award_tv, beside the maximum in max_marks_tv.
        holder.max_award_tv.setText(auditresult.get(i).get("marksgot"));

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView audit_element_tv,max_marks_tv, max_award_tv;
        public MyViewHolder(@NonNull View itemview) {
            super(itemview);

            audit_element_tv = itemview.findViewById(R.id.audit_element_tv);
            max_marks_tv = itemview.findViewById(R.id.max_marks_tv);
            max_award_tv = itemview.findViewById(R.id.max_award_tv);
        }
    }
}
