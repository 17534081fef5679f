/*
 * View holder for drawer rows that looks up the icon, name and description views once, so binding
 * code reuses them without calling findViewById again.
 */
package com.devlomi.geekscomics.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.devlomi.geekscomics.R;

class DrawerViewHolder extends RecyclerView.ViewHolder {
    /**
     * Kept alongside itemView so binding helpers reach the row root under this name.
     */
    protected View view;

    protected ImageView icon;
    protected TextView nameView;
    protected TextView descriptionView;

    public DrawerViewHolder(View view) {
        super(view);
        this.view = view;
        //cache the views in our view holder
        this.icon = (ImageView) view.findViewById(R.id.material_drawer_icon);
        this.nameView = (TextView) view.findViewById(R.id.material_drawer_name);
        this.descriptionView = (TextView) view.findViewById(R.id.material_drawer_description);
    }
}
