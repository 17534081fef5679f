/*
 * Drawer item that inflates the primary drawer row layout and adds a badge, bound through
 * CustomUrlViewHolder. b creates the holder through createViewHolder, and a binds it. Binding runs
 * the base binding first, then the shared bindViewHelper row setup, then sets the badge
 * visibility, color and typeface.
 */
package com.devlomi.geekscomics.e;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.devlomi.geekscomics.R;

import java.util.List;

public class CustomUrlDrawerItem extends AbstractDrawerItem {


    protected com.mikepenz.materialdrawer.a.a_2 badgeStyler = new com.mikepenz.materialdrawer.a.a_2();

    protected com.mikepenz.materialdrawer.a.e nameHolder;


    public CustomUrlViewHolder createViewHolder(View v) {
        return new CustomUrlViewHolder(v);
    }

    @Override
    public void a(RecyclerView.ViewHolder holder, List payloads) {
        // The cast assumes the holder was made by b; a holder of any other type throws
        // ClassCastException here.
        bindCustomUrlViewHolder((CustomUrlViewHolder) holder, payloads);
    }

    public void bindCustomUrlViewHolder(CustomUrlViewHolder viewHolder, List payloads) {
        // The base binding runs before the shared row setup, and the badge steps come last.
        super.a(viewHolder, payloads);
        Context ctx = viewHolder.itemView.getContext();
        bindViewHelper(viewHolder);
        // The badge container is shown only when this call returns true for the badge view;
        // otherwise it is set to GONE so it takes no layout space.
        if (com.mikepenz.materialdrawer.a.e.b(nameHolder, viewHolder.badge)) {
            this.badgeStyler.a(viewHolder.badge,
                    a(b(ctx), c(ctx)));
            viewHolder.badgeContainer.setVisibility(View.VISIBLE);
        } else {
            viewHolder.badgeContainer.setVisibility(View.GONE);
        }

        if (y() != null) {
            viewHolder.badge.setTypeface(y());
        }

        a(this, viewHolder.itemView);
    }


    @Override
    public RecyclerView.ViewHolder b(View v) {
        return createViewHolder(v);

    }

    @Override
    public int c() {
        // Returns a resource id that is fixed for this item class.
        return R.id.material_drawer_item_custom_url_item;
    }

    @Override
    public int d() {
        // The inflated layout must contain the badge container and badge views that
        // CustomUrlViewHolder looks up, or they stay null.
        return R.layout.material_drawer_item_primary;
    }


    public static class CustomUrlViewHolder extends DrawerViewHolder {

        private View badgeContainer;
        private TextView badge;


        public CustomUrlViewHolder(View view) {
            super(view);
            this.badgeContainer = view.findViewById(R.id.material_drawer_badge_container);
            this.badge = (TextView) view.findViewById(R.id.material_drawer_badge);
        }
    }


}
