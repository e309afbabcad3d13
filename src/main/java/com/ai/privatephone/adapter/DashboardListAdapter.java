/*
 * Shows online users as rows of full names and reports which row was tapped. Each holder registers
 * itself as its row's click listener and forwards the adapter position. That position equals the
 * index in userList, since no header offset is applied.
 */
package com.ai.privatephone.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ai.privatephone.R;
import com.ai.privatephone.callback.OnlineUserSelect;
import com.ai.privatephone.model.UserInfo;

import java.util.List;

public class DashboardListAdapter extends RecyclerView.Adapter<DashboardListAdapter.MyViewHolder>{

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView txtView_userName;

        public MyViewHolder(View view) {
            super(view);
            txtView_userName = view.findViewById(R.id.txtView_userName);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            int position = getAdapterPosition();
            // The adapter position is passed on unchanged as the tapped row's index.
            callback.onUserSelect(position);

        }
    }
    private OnlineUserSelect callback;
    private List<UserInfo> userList;

    public DashboardListAdapter(List<UserInfo> userList, OnlineUserSelect callback) {
        this.userList = userList;
        this.callback = callback;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_online_user, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        UserInfo user =  userList.get(position);
        // Joins the first and last names with one space, so "Ann" and "Lee" show as "Ann Lee".
        // String concatenation turns a null part into the text null.
        holder.txtView_userName.setText(user.getFirstName()+" "+user.getLastName());
    }
}
