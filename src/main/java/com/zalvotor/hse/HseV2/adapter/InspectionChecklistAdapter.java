/*
 * Lists inspection checklist names from the "projects_names" value of each map, with the first
 * letter upper-cased. Each row has a text view for the name and an image view.
 */
package com.zalvotor.hse.HseV2.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvotor.hse.R;

import java.util.HashMap;
import java.util.List;

public class InspectionChecklistAdapter extends RecyclerView.Adapter<InspectionChecklistAdapter.MyViewHolder>{

    Context c;
    List<HashMap<String,String>> datalist;

    /**
     * The activity is stored but is not used when rows are bound.
     */
    public InspectionChecklistAdapter(Activity activity, List<HashMap<String, String>> datalist) {
        this.c = activity;
        this.datalist = datalist;
        Log.e("InspectionCheckAd list",""+datalist.size());
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2inspectionchecklistitems,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The count follows the list passed in, so rows added later show only after a notify call.
        return datalist.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {

        // Only the first character is raised, so "fire extinguisher" shows as "Fire extinguisher";
        // an empty or missing name throws.
        holder.projects_names.setText(datalist.get(i).get("projects_names").substring(0, 1).toUpperCase()+
                datalist.get(i).get("projects_names").substring(1));

        holder.projectsclicked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    public class MyViewHolder extends RecyclerView.ViewHolder { //item names only

        TextView projects_names;
        ImageView projectsclicked;

        public MyViewHolder(@NonNull View itemview) {
            super(itemview);

            // The name is bound to the view with id inspchecklist_names and the image to
            // inspchecklistclicked.
            projects_names = itemview.findViewById(R.id.inspchecklist_names);
            projectsclicked = itemview.findViewById(R.id.inspchecklistclicked);

        }

    }
}
