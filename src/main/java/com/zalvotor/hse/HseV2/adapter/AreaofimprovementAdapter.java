/*
 * Shows one row per area-of-improvement entry from a list of string maps, with its remark text and
 * a status picked from "aoi_status". The project status is read from SessionManager once, in the
 * constructor, and decides for every row whether the two status icons can be tapped. Tapping the
 * plus icon opens AreaOfImprovementActionTakenActivity. Tapping the tick opens
 * AOIStatusUpdateActivity. Both taps pass the row's ids as extras and then finish the hosting
 * activity.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvotor.hse.HseV2.AOIStatusUpdateActivity;
import com.zalvotor.hse.HseV2.AreaOfImprovementActionTakenActivity;
import com.zalvotor.hse.R;
import com.zalvotor.hse.SessionManager;

import java.util.HashMap;
import java.util.List;

//dual_action, after action taken, if needed Status Update Activity.
public class AreaofimprovementAdapter extends RecyclerView.Adapter<AreaofimprovementAdapter.MyViewHolder>{
    /**
     * Held as a Context, but the constructor only accepts an Activity, so the cast in the click
     * listeners always holds.
     */
    Context c;
    List<HashMap<String,String>> datalist;
    String projectstatus;
    SessionManager sessionManager;

    public AreaofimprovementAdapter(Activity activity, List<HashMap<String, String>> datalist) {
        this.c = activity;
        this.datalist = datalist;
        this.sessionManager = new SessionManager(c);
        // Read once, so a later change to the session's project status is not seen until a new
        // adapter is built; a null value would throw at equals when a row is bound.
        projectstatus = sessionManager.getProjectStatus();//for disable
        Log.e("NonCon2Adapter datalist",datalist.size()+"");
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2noncon2items,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return datalist.size();
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {


        // The value is the same for every row, so with "10" all icons in the list are locked, and
        // with any other value they are all unlocked.
        if(projectstatus.equals("10")){
            holder.img_status_2.setEnabled(false);
            holder.img_status_1.setEnabled(false);
            holder.img_status_2.setClickable(false);
            holder.img_status_1.setClickable(false);
        }else {
            holder.img_status_2.setEnabled(true);
            holder.img_status_1.setEnabled(true);
            holder.img_status_2.setClickable(true);
            holder.img_status_1.setClickable(true);
        }

        // An empty remark is cleared rather than capitalised because substring(0, 1) would throw
        // on it. For example, "AIR LEAKAGE AT BOILER" shows as "Air leakage at boiler".
        if(!datalist.get(position).get("remarks").equals("")) {
            holder.what_is_nc.setText(datalist.get(position).get("remarks").toLowerCase().substring(0, 1).toUpperCase() +
                    datalist.get(position).get("remarks").toLowerCase().substring(1));
        }else {
            holder.what_is_nc.setText("");
        }

        // "1" and "3" both show the plus icon as Open, "2" shows the tick as Complete, and "10"
        // and "0" show the status label with Close. Icons and label are hidden first, so a
        // recycled row shows only its own; any other value leaves the Open/Complete/Close text as
        // it was.
        holder.img_status_1.setVisibility(View.GONE);
        holder.img_status_2.setVisibility(View.GONE);
        holder.status_action.setVisibility(View.GONE);
        // Each row's map must hold "aoi_status", or equalsIgnoreCase is called on null and throws.
        if (datalist.get(position).get("aoi_status").equalsIgnoreCase("1")){
            //plus icon visible. Status = open.
            holder.img_status_2.setVisibility(View.VISIBLE);
            holder.status_complete.setText("Open");
        } else if(datalist.get(position).get("aoi_status").equalsIgnoreCase("2")) {
            //tick mark visible. Status = completed.
            holder.img_status_1.setVisibility(View.VISIBLE);
            holder.status_complete.setText("Complete");
        }else if (datalist.get(position).get("aoi_status").equalsIgnoreCase("3")){
            holder.img_status_2.setVisibility(View.VISIBLE);
            holder.status_complete.setText("Open");
        }else if(datalist.get(position).get("aoi_status").equalsIgnoreCase("10")){
            // "10" shows the status label with empty text, while "0" below fills it with
            // "Unknown"; both set the completion text to "Close".
            holder.status_action.setVisibility(View.VISIBLE);
            holder.status_action.setText("");
            holder.status_complete.setText("Close");
        }else if(datalist.get(position).get("aoi_status").equalsIgnoreCase("0")){
            holder.status_action.setVisibility(View.VISIBLE);
            holder.status_action.setText("Unknown");
            holder.status_complete.setText("Close");
        }
        // A new listener is set on every bind, replacing the one left by the holder's previous
        // row; it reads the position passed to this bind.
        holder.img_status_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(c, AreaOfImprovementActionTakenActivity.class);
                // Passes the row's audit_summary_id and created_by under those same keys.
                intent.putExtra("audit_summary_id",datalist.get(position).get("audit_summary_id"));
                intent.putExtra("created_by", datalist.get(position).get("created_by"));
                // startActivity comes before finish, so the new screen opens first and then the
                // list screen is closed.
                c.startActivity(intent);
                ((Activity)c).finish();
            }
        });

        // Unlike the plus icon, the tick passes the row's current aoi_status instead of
        // created_by.
        holder.img_status_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //if status update 1 click then going to StatusUpdate page
                Intent intent = new Intent(c,AOIStatusUpdateActivity.class);
                intent.putExtra("audit_summary_id",datalist.get(position).get("audit_summary_id"));
                intent.putExtra("aoi_status",datalist.get(position).get("aoi_status"));
                c.startActivity(intent);
                ((Activity)c).finish();
            }
        });
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView status_action,what_is_nc,status_complete;
        LinearLayout noncon2layout;
        ImageView img_status_1,img_status_2;
        public MyViewHolder(@NonNull View itemview) {
            super(itemview);

            status_action = itemview.findViewById(R.id.status_action);//status label, e.g. unknown
            what_is_nc =itemview.findViewById(R.id.what_is_nc);//displays non-con remarks eg. air leakage at boiler
            // Holds the Open, Complete or Close text chosen in onBindViewHolder.
            status_complete = itemview.findViewById(R.id.status_complete);
            noncon2layout = itemview.findViewById(R.id.noncon2layout);

            // img_status_1 is the tick shown for "2", and img_status_2 is the plus icon shown for
            // "1" and "3".
            img_status_1 = itemview.findViewById(R.id.img_status_1);
            img_status_2 = itemview.findViewById(R.id.img_status_2);

        }
    }

}
