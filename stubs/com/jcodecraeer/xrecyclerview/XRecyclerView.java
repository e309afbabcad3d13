/*
 * Stand-in for XRecyclerView, a pull-to-refresh RecyclerView library that no registry serves.
 * It keeps the library's adapter positions, on which CustomDrawerAdapter counts: position 0 is the
 * refresh row, then the header views, then the items of the adapter that was set. The stand-in
 * neither refreshes nor loads more, so its refresh row stays empty.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {
    private static final int TYPE_REFRESH_HEADER = -1;
    // header i has the view type TYPE_FIRST_HEADER - i
    private static final int TYPE_FIRST_HEADER = -2;

    private final List<View> headerViews = new ArrayList<>();
    private WrapAdapter wrapAdapter;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        // nothing to switch: the stand-in's refresh row never shows
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        // nothing to switch: the stand-in has no load-more footer
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    private static class RowHolder extends ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        private int getItemOffset() {
            return 1 + headerViews.size();
        }

        @Override
        public int getItemCount() {
            return getItemOffset() + adapter.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < getItemOffset()) {
                return TYPE_FIRST_HEADER - (position - 1);
            }
            return adapter.getItemViewType(position - getItemOffset());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new RowHolder(new View(parent.getContext()));
            }
            if (viewType <= TYPE_FIRST_HEADER) {
                return new RowHolder(headerViews.get(TYPE_FIRST_HEADER - viewType));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position >= getItemOffset()) {
                adapter.onBindViewHolder(holder, position - getItemOffset());
            }
        }
    }
}
