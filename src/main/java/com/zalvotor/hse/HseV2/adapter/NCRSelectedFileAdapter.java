/*
 * Previews the files the user has picked, showing each one's label with an icon chosen from its
 * path: a PDF icon, a Word icon, or the decoded image itself. Each row map pairs "selectedimg",
 * the text shown, with "selectedfile", the path that decides the icon.
 */
package com.zalvotor.hse.HseV2.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvotor.hse.R;

import java.util.HashMap;
import java.util.List;

public class NCRSelectedFileAdapter extends RecyclerView.Adapter<NCRSelectedFileAdapter.MyViewHolder> {
    List<HashMap<String, String>> datalist;
    Context c;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView files_name;
        ImageView files;

        public MyViewHolder(View view) {
            super(view);
            files_name = view.findViewById(R.id.ncreport_selectedfilename);
            files = view.findViewById(R.id.ncreport_selectedfile);
        }
    }

    public NCRSelectedFileAdapter(Activity c, List<HashMap<String, String>> datalist) {
        this.c = c;
        this.datalist = datalist;
        Log.e("NCRSelectedFiles list", "" + datalist.size());
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2ncrselectedfiles, parent, false);
        return new MyViewHolder(v);
    }

    public int getItemCount() {
        return datalist.size();
    }

    public void onBindViewHolder(MyViewHolder holder, int position) {
        Log.e("NCRSelectedFiles list", "" + datalist.get(position).get("selectedimg"));
        Log.e("NCRSelectedFiles list", "" + datalist.get(position).get("selectedfile"));
        holder.files_name.setText(datalist.get(position).get("selectedimg"));
        // The tests are substring checks on the whole path, run in order, so "pdf" anywhere in the
        // path is matched first. For example, "/x/report.docx" has no "pdf" but contains "doc", so
        // it gets the Word icon.
        if (datalist.get(position).get("selectedfile").contains("pdf")) {
            holder.files.setImageResource(R.drawable.ic_pdf);
            return;
        } else if (datalist.get(position).get("selectedfile").contains("doc") || datalist.get(position).get("selectedfile").contains("docx")) {
            holder.files.setImageResource(R.drawable.word);
            return;
        } else {
            // Any other path is read from disk as a full-size bitmap. decodeFile returns null for
            // an unreadable or non-image file, and setImageBitmap(null) leaves the view with no
            // image.
            Bitmap pic = BitmapFactory.decodeFile(datalist.get(position).get("selectedfile"));
            holder.files.setImageBitmap(pic);
            return;
        }
    }
}
