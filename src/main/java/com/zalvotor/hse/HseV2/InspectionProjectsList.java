/*
 * Shows four rows built locally, named checklist0 to checklist3, under a toolbar titled with the
 * projectname extra from the starting intent. onCreate attaches an adapter over the empty
 * datalist, then list() fills the list and attaches a new adapter; no network call is made. The
 * toolbar arrow and system back both open InspectionList and finish this screen.
 */
package com.zalvotor.hse.HseV2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvotor.hse.HseV2.adapter.InspectionProjectsAdapter;
import com.zalvotor.hse.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InspectionProjectsList extends AppCompatActivity {
    RecyclerView projectsrecyclerview;
    List<HashMap<String, String>> datalist=new ArrayList<>();
    HashMap<String, String> map;
    InspectionProjectsAdapter projectsAdapter;
    Toolbar toolbar;
    public static String TAG = "ProjectsList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2inspectionprojects_screen);

        projectsrecyclerview = findViewById(R.id.inspectionprojects_recyclerview);
        // A missing toolbar view throws inside this block; the exception is printed and the list
        // is still built.
        try {
            String projectname=getIntent().getStringExtra("projectname");
            setToolbar(projectname);
            toolbar.setNavigationIcon(R.drawable.backarrow);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    Intent intent = new Intent(InspectionProjectsList.this, InspectionList.class);
                    startActivity(intent);
                    finish();

                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        map =new HashMap<>();
        datalist.clear();
        Log.e(TAG,""+datalist.size());
        projectsAdapter=new InspectionProjectsAdapter(InspectionProjectsList.this,datalist);
        projectsrecyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        projectsrecyclerview.setAdapter(projectsAdapter);
        list();
    }
    /**
     * Each row map holds only projects_names; index 2 gives checklist2. Clearing first means
     * repeated calls still leave exactly four rows.
     */
    private void list() {
        datalist.clear();
        for (int i=0;i<4;i++)
        {
            HashMap<String,String> map=new HashMap<>();
            map.put("projects_names","checklist"+i);
            datalist.add(map);
        }
        Log.e(TAG+" datalist ",datalist.toString());
        projectsAdapter=new InspectionProjectsAdapter(this,datalist);
        projectsrecyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        projectsrecyclerview.setAdapter(projectsAdapter);
    }
    private void setToolbar(String projectname) {
        toolbar = findViewById(R.id.toolbar);
        // The title is set on the activity before setSupportActionBar, which shows the activity
        // title on the toolbar once it becomes the action bar.
        setTitle(projectname);
        setSupportActionBar(toolbar);
    }

    @Override
    public void onBackPressed() {
        // Same route as the toolbar arrow: starts InspectionList and finishes, so this screen is
        // not kept behind it.
        startActivity(new Intent(InspectionProjectsList.this, InspectionList.class));
        finish();
    }
}
