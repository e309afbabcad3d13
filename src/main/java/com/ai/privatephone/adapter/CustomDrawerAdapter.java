/*
 * Binds a list of drawer menu entries to rows inflated from a layout the caller supplies, each row
 * showing the entry's title. Row clicks are debounced. Each click is turned from an adapter
 * position into a list index by subtracting a fixed header offset, then passed to the menu
 * listener.
 */
package com.ai.privatephone.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ai.privatephone.Constants;
import com.ai.privatephone.DebouncedOnClickListener;
import com.ai.privatephone.R;
import com.ai.privatephone.callback.OnMenuItemClickListener;
import com.ai.privatephone.model.DrawerMenuItemModel;

import java.util.List;

public class CustomDrawerAdapter extends RecyclerView.Adapter<CustomDrawerAdapter.ViewHolder>{

    private List<DrawerMenuItemModel> drawer_list;
    private int resource;
    private Activity mActivity;
    private OnMenuItemClickListener listener;
    /**
     * Offset subtracted from the adapter position on click. With an offset of 1, a click on
     * adapter position 3 reports list index 2.
     */
    private int default_item_position = Constants.ITEM_POSITION_WITH_ONE_HEADER;

    public CustomDrawerAdapter(Activity activity, int resource, List<DrawerMenuItemModel> drawer_list,OnMenuItemClickListener listener) {
        this.drawer_list = drawer_list;
        this.mActivity = activity;
        this.resource = resource;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(resource, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DrawerMenuItemModel drawerItem = drawer_list.get(position);
        holder.drawer_textView_menu_title.setText(drawerItem.getMenu_title());
    }

    @Override
    public int getItemCount() {
        return drawer_list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView drawer_textView_menu_title;

        ViewHolder(View convertView) {
            super(convertView);
            drawer_textView_menu_title = convertView.findViewById(R.id.drawer_textView_menu_title);
            // The listener field is already set at this point, because Java runs instance field
            // initializers before the constructor body.
            convertView.setOnClickListener(debouncedOnClickListener);
        }

        /**
         * Each holder owns its own debounced listener, so the click interval is tracked separately
         * for each row view.
         */
        DebouncedOnClickListener debouncedOnClickListener = new DebouncedOnClickListener(Constants.CLICK_INTERVAL_DURATION) {
            @Override
            public void onDebouncedClick(View view) {
                int position = getAdapterPosition() - default_item_position;
                // Discards indices outside the list. This covers RecyclerView's NO_POSITION (-1)
                // for a holder that is no longer bound, and adapter positions smaller than the
                // offset.
                if(position >= 0 && position < drawer_list.size())
                listener.onItemClick(position);
            }
        };
    }
}
