/*
 * Binds a list of BeanOpen observation records to rows inflated from over_all_items in a
 * RecyclerView. Each bind picks a status badge from the observation status and viewed flag. It
 * then fills in the code, repeat flag, engineer, raiser, formatted creation time, risk label and
 * worker count. It also makes the row's open layout start ObsDetailsActivity with the observation
 * id and a "from" tag. Every position reports its own view type, so a holder is rebound only to
 * the position it was created for. The list given to the constructor is kept by reference and read
 * on every count and bind.
 */
package com.zalvotor.hse.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvotor.hse.BeanOpen;
import com.zalvotor.hse.ObsDetailsActivity;
import com.zalvotor.hse.PendingFragment;
import com.zalvotor.hse.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OverallAdapter extends RecyclerView.Adapter<OverallAdapter.MyViewHolder> {
    ArrayList<BeanOpen> beanlist;
    Context context;
    PendingFragment pendingFragment;

    /**
     * Looks up the views that binding writes to; image, plus, delete, open, time, area,
     * minus_item, plus_item and add_cart are left null by this constructor.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView createdby_tv, open, time, repeated, risk_factor, workers, sub_title, area, pending_time, new_time, engineer;
        public ImageView image, plus, delete;
        public RelativeLayout minus_item, plus_item, add_cart;
        public LinearLayout open_layout, pending, complete, unread;

        public MyViewHolder(View view) {
            super(view);

            title = itemView.findViewById(R.id.title);
            repeated = itemView.findViewById(R.id.repeat);
            pending_time = itemView.findViewById(R.id.pro_text_pending);
            new_time = itemView.findViewById(R.id.pro_text_new);
            engineer = itemView.findViewById(R.id.engineer_all);
            createdby_tv = itemView.findViewById(R.id.createdby_tv);
            risk_factor = itemView.findViewById(R.id.risk_factor);
            workers = itemView.findViewById(R.id.workers);
            open_layout = itemView.findViewById(R.id.open_l);
            pending = itemView.findViewById(R.id.pending_layout);
            unread = itemView.findViewById(R.id.new_layout);
            complete = itemView.findViewById(R.id.complete_layout);
            sub_title = itemView.findViewById(R.id.sub_title);
        }
    }


    public OverallAdapter(Context context, ArrayList<BeanOpen> beanlist) {
        this.context = context;
        this.beanlist = beanlist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.over_all_items, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final BeanOpen bean = beanlist.get(position);
        // The badge comes from two string flags. Status "1" and viewed shows the pending layout
        // with the time limit, status "1" and not viewed shows the new layout, and status "3"
        // shows the complete layout whatever the viewed flag. Any other status leaves the badges
        // as inflated; since holders are not shared between positions, no badge carries over from
        // another row.
        if (bean.getObservation_status_id().equals("1") & bean.getIs_viewed().equals("1")) {
            holder. pending.setVisibility(View.VISIBLE);
            // Keeps the first five characters of the time limit, so "12:30:00" shows as "12:30". A
            // value shorter than five characters is kept whole.
            holder.pending_time.setText(bean.getTime_limit().substring(0,Math.min(5,bean.getTime_limit().length())));
        }else  if (bean.getObservation_status_id().equals("1") & bean.getIs_viewed().equals("0")) {
            // Pending is hidden before the new badge is shown, so the row carries one badge; the
            // time limit gets the same five-character cut as the pending branch.
            holder.pending.setVisibility(View.GONE);
            holder.unread.setVisibility(View.VISIBLE);
            holder.new_time.setText(bean.getTime_limit().substring(0,Math.min(5,bean.getTime_limit().length())));
        }else  if (bean.getObservation_status_id().equals("3") & bean.getIs_viewed().equals("1")) {
            holder.pending.setVisibility(View.GONE);
            holder.complete.setVisibility(View.VISIBLE);
        }else  if (bean.getObservation_status_id().equals("3") & bean.getIs_viewed().equals("0")) {
            holder.pending.setVisibility(View.GONE);
            holder.complete.setVisibility(View.VISIBLE);
        }
        holder.title.setText(bean.getAbservation_code());
        holder.repeated.setText(bean.getIs_repeat());
        holder.engineer.setText("Engineer: "+bean.getEnginer());
        holder.createdby_tv.setText("Raised by:"+bean.getSupervisor());
        // Creation time goes through getDAte; text that does not parse is shown raw.
        holder.sub_title.setText(getDAte(bean.getCreated_on()));
        // Risk marks other than 1, 2 and 3 leave the risk text as inflated.
        if (bean.getRisk_factor().equals("1")){
            holder.risk_factor.setText("LOW");
        }else if (bean.getRisk_factor().equals("2")){
            holder.risk_factor.setText("MEDIUM");
        }else if  (bean.getRisk_factor().equals("3")) {
            holder.risk_factor.setText("HIGH");
        }
        // The count is shown as given with a fixed label, so "4" shows as "4 Workers" and "1" as
        // "1 Workers".
        holder.workers.setText(bean.getWorkers_exposed()+" Workers");
        holder.open_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent obeservation = new Intent(context, ObsDetailsActivity.class);
                obeservation.putExtra("ua_uc_observation_id", bean.getUa_uc_observation_id());
                // The "from" extra tells the details screen how the row was reached. Status "3"
                // gives "complete" whatever the viewed flag, and status "1" not viewed gives
                // "unread". Every other case, including status "1" viewed and unknown statuses,
                // gives "open".
                if (bean.getObservation_status_id().equals("3") & bean.getIs_viewed().equals("1")) {
                    obeservation.putExtra("from", "complete");
                    context.startActivity(obeservation);
                }else  if (bean.getObservation_status_id().equals("3") & bean.getIs_viewed().equals("0")) {
                    obeservation.putExtra("from", "complete");
                    context.startActivity(obeservation);
                }else if (bean.getObservation_status_id().equals("1") & bean.getIs_viewed().equals("0")) {
                    obeservation.putExtra("from", "unread");
                    context.startActivity(obeservation);
                }
                else {
                    obeservation.putExtra("from", "open");
                    context.startActivity(obeservation);
                }
            }
        });

    }


    /**
     * Reformats "yyyy-MM-dd HH:mm:ss" to "dd-MMM-yyyy HH:mm"; other text is returned as it is. Both
     * formats use the default locale, so the month abbreviation follows the device language.
     */
    private String getDAte(String date) {
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formatted_date="";
        Date cvirrentdate=null;
        try {
            cvirrentdate=simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
        SimpleDateFormat formatter=new SimpleDateFormat("dd-MMM-yyyy HH:mm");
        formatted_date = formatter.format(cvirrentdate);
        return formatted_date;
    }


    @Override
    public int getItemCount() {
        // The size is read live from the shared list, so changes to it appear once the adapter is
        // notified.
        return beanlist.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the
        // position it was made for, and visibility set in onBindViewHolder never leaks between
        // rows.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it changes when rows are inserted or removed before it.
        return position;
    }
}
