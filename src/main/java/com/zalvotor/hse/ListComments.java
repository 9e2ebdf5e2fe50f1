/*
 * Lists comments in a vertical RecyclerView and opens CommentsSingle when a row is tapped.
 * getCommentsLists builds five local items with ids "id0" to "id4", each named "Comments". It then
 * attaches a layout manager and the inner adapter and hides the empty-state view. The adapter
 * keeps a reference to that same list, binds each item's name into its row and sets the row's tap
 * handler.
 */
package com.zalvotor.hse;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListComments extends AppCompatActivity {
    SessionManager session;
    HashMap<String, String> user;
    RecyclerView project_view;
    List<CommentsListitems> project_list;
    ProjectListAdapter adapter;
    LinearLayout empty_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_comments);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        project_view = findViewById(R.id.recycler_comments_list);
        empty_view = findViewById(R.id.empty_list_c);
        getCommentsLists();
    }

    /**
     * The list is rebuilt from scratch on each call, and no server data is read here.
     */
    private void getCommentsLists() {
        project_list = new ArrayList<>();

        for (int i = 0; i < 5; i++) {
            CommentsListitems beanlist = new CommentsListitems(getApplicationContext());
            beanlist.setComments_list_id("id" + i);
            beanlist.setComments_name("Comments");
            project_list.add(beanlist);
        }
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        project_view.setLayoutManager(mLayoutManager);
        adapter = new ProjectListAdapter(project_list);
        project_view.setAdapter(adapter);
        // The empty view can be hidden without a check, because the list always holds five items
        // at this point.
        empty_view.setVisibility(View.GONE);
    }

    public class ProjectListAdapter extends RecyclerView.Adapter<ProjectListAdapter.MyviewHolder> {
        List<CommentsListitems> OrdersBeanList;

        public ProjectListAdapter(List<CommentsListitems> OrdersBeanList) {
            this.OrdersBeanList = OrdersBeanList;
        }

        @Override
        public MyviewHolder onCreateViewHolder(ViewGroup view, int i) {
            // Rows are inflated with attachToRoot false, because RecyclerView attaches them
            // itself.
            View layout = LayoutInflater.from(view.getContext()).inflate(R.layout.comments_list_items, view, false);
            return new MyviewHolder(layout);
        }

        @Override
        public void onBindViewHolder(MyviewHolder holder, int position) {
            CommentsListitems bean = OrdersBeanList.get(position);
            holder.T_1.setText(bean.getComments_name());
            // A new listener is set on every bind. It starts CommentsSingle without extras, so
            // every row opens the same screen whatever its position.
            holder.layout_click_event.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), CommentsSingle.class);
                    startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            return OrdersBeanList.size();
        }

        public class MyviewHolder extends RecyclerView.ViewHolder {
            TextView T_1, T_city_text, T_2, T_3, T_state_text, T_date_s, T_date_e;
            LinearLayout layout_click_event, lay_out;
            RelativeLayout rl;

            /**
             * The row's views are looked up once per holder, so each bind only sets the text and
             * the listener.
             */
            public MyviewHolder(View itemView) {
                super(itemView);
                T_1 = itemView.findViewById(R.id.tv_comments_list);
                T_2 = itemView.findViewById(R.id.t2);
                T_3 = itemView.findViewById(R.id.by);
                rl = itemView.findViewById(R.id.lay_out1);
                layout_click_event = itemView.findViewById(R.id.action_nav);
                lay_out = itemView.findViewById(R.id.lay_out);
            }
        }
    }

}
