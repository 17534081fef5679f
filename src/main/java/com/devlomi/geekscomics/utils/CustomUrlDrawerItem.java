/*
 * Drawer item that inflates the primary drawer row layout and adds a badge, bound through
 * CustomUrlViewHolder. getViewHolder creates the holder through createViewHolder, and bindView binds it. Binding runs
 * the base binding first, then the shared bindViewHelper row setup, then sets the badge
 * visibility, color and typeface.
 */
package com.devlomi.geekscomics.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.devlomi.geekscomics.R;

import java.util.List;

public class CustomUrlDrawerItem extends AbstractDrawerItem<CustomUrlDrawerItem, CustomUrlDrawerItem.CustomUrlViewHolder> {


    protected com.mikepenz.materialdrawer.holder.BadgeStyle badgeStyler = new com.mikepenz.materialdrawer.holder.BadgeStyle();

    protected com.mikepenz.materialdrawer.holder.StringHolder badge;


    public CustomUrlViewHolder createViewHolder(View v) {
        return new CustomUrlViewHolder(v);
    }

    @Override
    public void bindView(CustomUrlViewHolder holder, List payloads) {
        // The cast assumes the holder was made by getViewHolder; a holder of any other type throws
        // ClassCastException here.
        bindCustomUrlViewHolder((CustomUrlViewHolder) holder, payloads);
    }

    public void bindCustomUrlViewHolder(CustomUrlViewHolder viewHolder, List payloads) {
        // The base binding runs before the shared row setup, and the badge steps come last.
        super.bindView(viewHolder, payloads);
        Context ctx = viewHolder.itemView.getContext();
        bindViewHelper(viewHolder);
        // The badge container is shown only when this call returns true for the badge view;
        // otherwise it is set to GONE so it takes no layout space.
        if (com.mikepenz.materialdrawer.holder.StringHolder.applyToOrHide(badge, viewHolder.badge)) {
            this.badgeStyler.style(viewHolder.badge,
                    getTextColorStateList(getColor(ctx), getSelectedTextColor(ctx)));
            viewHolder.badgeContainer.setVisibility(View.VISIBLE);
        } else {
            viewHolder.badgeContainer.setVisibility(View.GONE);
        }

        if (getTypeface() != null) {
            viewHolder.badge.setTypeface(getTypeface());
        }

        onPostBindView(this, viewHolder.itemView);
    }


    @Override
    public CustomUrlViewHolder getViewHolder(View v) {
        return createViewHolder(v);

    }

    @Override
    public int getType() {
        // Returns a resource id that is fixed for this item class.
        return R.id.material_drawer_item_custom_url_item;
    }

    @Override
    public int getLayoutRes() {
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
