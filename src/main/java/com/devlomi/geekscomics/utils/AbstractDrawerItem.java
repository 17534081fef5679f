/*
 * Base class for drawer items built on the MaterialDrawer item type, adding a chainable icon
 * setter and one binding routine shared by its subclasses. A subclass bind method calls
 * bindViewHelper with its DrawerViewHolder. That routine sets the row id and selected state,
 * applies the colors, text and optional typeface, and reloads the icon. It ends with a library
 * call on the row view. T is the concrete item class, so setters can return the subclass type for
 * chaining.
 */
package com.devlomi.geekscomics.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public abstract class AbstractDrawerItem<T, VH extends RecyclerView.ViewHolder> extends com.mikepenz.materialdrawer.model.BaseDrawerItem<T, VH> {

    private com.mikepenz.materialdrawer.holder.StringHolder description;
    private com.mikepenz.materialdrawer.holder.ColorHolder descriptionTextColor;

    public com.mikepenz.materialdrawer.holder.StringHolder getDescription() {
        return description;
    }

    public com.mikepenz.materialdrawer.holder.ColorHolder getDescriptionTextColor() {
        return descriptionTextColor;
    }

    /**
     * wraps the given string in the holder that is later shown in the icon view
     *
     * @return the current drawerItem
     */
    public T withIcon(String url) {
        this.icon = new com.mikepenz.materialdrawer.holder.ImageHolder(url);
        // Unchecked cast: chaining works only when T is the concrete item class, otherwise a
        // ClassCastException appears where the caller assigns the result.
        return (T) this;
    }

    /**
     * helper method to have the logic for all ViewHolders in one place
     */
    protected void bindViewHelper(DrawerViewHolder viewHolder) {
        Context ctx = viewHolder.itemView.getContext();

        //set the identifier from the drawerItem here
        viewHolder.itemView.setId(hashCode());

        //set the item selected if it is
        viewHolder.itemView.setSelected(isSelected());

        //get the correct color for the background
        int selectedColor = getSelectedColor(ctx);
        //get the correct color for the text
        int color = getColor(ctx);
        //get the correct color for the description
        int secondaryColor = getSelectedTextColor(ctx);
        getIconColor(ctx);
        getSelectedIconColor(ctx);

        //set the selected background
        com.mikepenz.materialize.util.UIUtils.setBackground(viewHolder.view, com.mikepenz.materialize.util.UIUtils.getSelectableBackground(ctx, selectedColor, true));

        //set the name
        com.mikepenz.materialdrawer.holder.StringHolder.applyTo(getName(), viewHolder.nameView);
        //set the description
        com.mikepenz.materialdrawer.holder.StringHolder.applyToOrHide(getDescription(), viewHolder.descriptionView);

        //set the text color for the name
        viewHolder.nameView.setTextColor(getTextColorStateList(color, secondaryColor));
        //set the text color for the description
        com.mikepenz.materialdrawer.holder.ColorHolder.applyToOr(getDescriptionTextColor(), viewHolder.descriptionView, getTextColorStateList(color, secondaryColor));

        // The typeface is applied to both name and description only when one is set; otherwise the
        // views keep the font from their layout.
        if (getTypeface() != null) {
            viewHolder.nameView.setTypeface(getTypeface());
            viewHolder.descriptionView.setTypeface(getTypeface());
        }

        //reset the icon before loading the new one
        com.mikepenz.materialdrawer.util.DrawerImageLoader.getInstance().cancelImage(viewHolder.icon);
        // Clearing the bitmap as well means a recycled row never keeps its previous image when the
        // new load sets nothing.
        viewHolder.icon.setImageBitmap(null);

        com.mikepenz.materialdrawer.holder.ImageHolder.applyTo(icon, viewHolder.icon, "customUrlItem");

        com.mikepenz.materialdrawer.util.DrawerUIUtils.setDrawerVerticalPadding(viewHolder.view);
    }


}
