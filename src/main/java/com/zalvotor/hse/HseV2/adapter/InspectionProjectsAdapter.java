/*
 * Lists project names. When a row's icon is tapped, it opens InspectionCheckList with that name as
 * the "projectname" extra and finishes the current activity. Only the icon carries a click
 * listener, so a tap on the row text does nothing.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvotor.hse.HseV2.InspectionCheckList;
import com.zalvotor.hse.R;

import java.util.HashMap;
import java.util.List;

public class InspectionProjectsAdapter extends RecyclerView.Adapter<InspectionProjectsAdapter.MyViewHolder> {
    List<HashMap<String, String>> datalist;
    Context c;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView projects_names;
        ImageView projectsclicked;

        public MyViewHolder(View view) {
            super(view);
            projects_names = view.findViewById(R.id.inspprojects_names);
            projectsclicked = view.findViewById(R.id.inspprojectsclicked);
        }
    }

    /**
     * Takes an Activity but stores it as Context. The tap handler casts it back in order to finish
     * the screen.
     */
    public InspectionProjectsAdapter(Activity c, List<HashMap<String, String>> datalist) {
        this.c = c;
        this.datalist = datalist;
        Log.e("ProjectsAdapter list", "" + datalist.size());
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2inspectionprojectsitems, parent, false);
        return new MyViewHolder(v);
    }

    public int getItemCount() {
        return datalist.size();
    }

    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The name is shown exactly as stored, with no capitalising, unlike the other project
        // list.
        holder.projects_names.setText(datalist.get(position).get("projects_names"));
        holder.projectsclicked.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent inspectionchecklist = new Intent(c, InspectionCheckList.class);
                // The name, not an id, is the only value handed to the checklist screen, so names
                // must be unique enough for that screen to tell projects apart.
                inspectionchecklist.putExtra("projectname", datalist.get(position).get("projects_names"));
                c.startActivity(inspectionchecklist);
                ((Activity) c).finish();
            }
        });
    }
}
