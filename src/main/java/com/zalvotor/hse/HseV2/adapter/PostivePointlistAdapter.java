/*
 * Lists the positive points noted for a project, each with a coloured risk badge. A tap hands the
 * card's text, classification and id to PositivePoints.editdata as an "update". The project status
 * is read from SessionManager on every bind, so when it is "10" each card is disabled as it is
 * bound, and re-enabled once the status changes.
 */
package com.zalvotor.hse.HseV2.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvotor.hse.HseV2.PositivePoints;
import com.zalvotor.hse.R;
import com.zalvotor.hse.SessionManager;

import java.util.HashMap;
import java.util.List;

public class PostivePointlistAdapter extends RecyclerView.Adapter<PostivePointlistAdapter.MyViewHolder> {

    /**
     * Static, so every instance shares this one field, and onBindViewHolder replaces it with a new
     * SessionManager each time it binds a row.
     */
    static SessionManager session;
    List<HashMap<String, String>> positivepointlist;
    /**
     * Refreshed on each bind rather than fixed in the constructor, so newly bound rows follow the
     * current session value.
     */
    String projectstatus;
    Context c;

    public PostivePointlistAdapter(Activity c, List<HashMap<String, String>> positivepointlist) {
        this.c = c;
        this.positivepointlist = positivepointlist;
        Log.e("positivepointlist", "" + positivepointlist.size());

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2hse_postive_point_items, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return positivepointlist.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        session = new SessionManager(c);
        projectstatus = session.getProjectStatus();

        // A locked project ("10") disables the card; any other status enables it again, so a
        // recycled holder follows the current status.
        if (projectstatus.equals("10")) {
            holder.edit_data.setEnabled(false);
            Log.e("projectstatus", projectstatus + "=10 ");
        } else {
            holder.edit_data.setEnabled(true);
        }
        holder.postive_pt.setText(positivepointlist.get(position)
                .get("postive_point"));
        // Case is ignored, but the full label must match, e.g. "high risk activities" shows as
        // "HIGH". Any other label shows an empty badge without colour.
        if (positivepointlist.get(position).get("ClassificationType").equalsIgnoreCase("High risk activities")) {
            holder.classification_type.setText("HIGH");
            holder.classification_type.setBackgroundColor(Color.parseColor("#dd2c00"));
        } else if (positivepointlist.get(position).get("ClassificationType").equalsIgnoreCase("Medium risk activities")) {
            holder.classification_type.setText("MEDIUM");
            holder.classification_type.setBackgroundColor(Color.parseColor("#ff6d00"));
        } else if (positivepointlist.get(position).get("ClassificationType").equalsIgnoreCase("Low risk activities")) {
            holder.classification_type.setText("LOW");
            holder.classification_type.setBackgroundColor(Color.parseColor("#4CAF50"));
        } else {
            holder.classification_type.setText("");
            holder.classification_type.setBackgroundColor(Color.TRANSPARENT);
        }
        // Passes the row's point text, its full classification label (not the HIGH/MEDIUM/LOW
        // badge text), the mode "update", the row's "positive_point_id" and the context. A
        // disabled card does not deliver this click.
        holder.edit_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PositivePoints.editdata(positivepointlist.get(position)
                                .get("postive_point"), positivepointlist.get(position)
                                .get("ClassificationType"), "update",
                        positivepointlist.get(position)
                                .get("positive_point_id"), c);

            }
        });
    }

    /**
     * edit_data is the CardView whose enabled state, set in onBindViewHolder, decides whether a
     * tap reaches editdata.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        CardView edit_data;
        TextView postive_pt, classification_type;

        public MyViewHolder(View view) {
            super(view);
            edit_data = view.findViewById(R.id.edit_data);
            postive_pt = view.findViewById(R.id.postive_pt);
            classification_type = view.findViewById(R.id.classification_type);
        }
    }
}
