/*
 * Base RecyclerView adapter that mirrors a PagedList. It subscribes to the list's changes and
 * turns each one into the matching insert, change, remove, move or full-refresh notification,
 * shifted by headerCount rows. Subclasses create the views and bind items, reading the list
 * through the protected pagedList.
 */
package com.galvovik.list;

import android.support.v7.widget.RecyclerView;

public abstract class PagedAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected PagedList<T> pagedList;

    protected int headerCount;

    protected int footerCount;

    public PagedAdapter(PagedList<T> pagedList, int headerCount, int footerCount) {
        this.pagedList = pagedList;
        this.headerCount = headerCount;
        this.footerCount = footerCount;

        // PagedList keeps one change listener, so this replaces any earlier one. List indexes are
        // shifted by headerCount; for example, headerCount 2 and an item added at index 0 notify
        // position 2.
        this.pagedList.setChangeListener(new PagedList.ChangeListener() {
            @Override
            public void onChange(ChangeType changeType, int index, int oldIndex) {
                switch (changeType) {
                    case Added:
                        notifyItemInserted(PagedAdapter.this.headerCount + index);
                        break;
                    case Changed:
                        notifyItemChanged(PagedAdapter.this.headerCount + index);
                        break;
                    case Removed:
                        notifyItemRemoved(PagedAdapter.this.headerCount + index);
                        break;
                    case Moved:
                        notifyItemMoved(PagedAdapter.this.headerCount + oldIndex, PagedAdapter.this.headerCount + index);
                        break;
                    case Reset:
                        notifyDataSetChanged();
                        break;
                    default:
                        throw new IllegalStateException("Incomplete case statement");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return pagedList.size() + headerCount + footerCount;
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so an id does not follow its item when the item moves.
        return i;
    }

}
