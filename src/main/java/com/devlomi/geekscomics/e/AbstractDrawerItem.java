/*
 * Base class for drawer items built on the MaterialDrawer item type, adding a chainable name
 * setter and one binding routine shared by its subclasses. A subclass bind method calls
 * bindViewHelper with its DrawerViewHolder. That routine sets the row id and selected state,
 * applies the colors, text and optional typeface, and reloads the icon. It ends with a library
 * call on the row view. T is the concrete item class, so setters can return the subclass type for
 * chaining.
 */
package com.devlomi.geekscomics.e;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public abstract class AbstractDrawerItem<T, VH extends RecyclerView.ViewHolder> extends com.mikepenz.materialdrawer.d.d<T, VH> {

    private com.mikepenz.materialdrawer.a.e nameHolder;
    private com.mikepenz.materialdrawer.a.b_2 descriptionHolder;

    public com.mikepenz.materialdrawer.a.e getNameHolder() {
        return nameHolder;
    }

    public com.mikepenz.materialdrawer.a.b_2 getDescriptionHolder() {
        return descriptionHolder;
    }

    /**
     * wraps the given string in the holder that is later shown in the icon view
     *
     * @return the current drawerItem
     */
    public T withName(String name) {
        this.l = new com.mikepenz.materialdrawer.a.d(name);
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
        viewHolder.itemView.setSelected(j());

        //get the correct color for the background
        int selectedColor = a(ctx);
        //get the correct color for the text
        int color = b(ctx);
        //get the correct color for the description
        int secondaryColor = c(ctx);
        d(ctx);
        e(ctx);

        //set the selected background
        com.mikepenz.materialize.c.b_2.a(viewHolder.view, com.mikepenz.materialize.c.b_2.a(ctx, selectedColor, true));

        //set the name
        com.mikepenz.materialdrawer.a.e.a(u(), viewHolder.nameView);
        //set the description
        com.mikepenz.materialdrawer.a.e.b(getNameHolder(), viewHolder.descriptionView);

        //set the text color for the name
        viewHolder.nameView.setTextColor(a(color, secondaryColor));
        //set the text color for the description
        com.mikepenz.materialdrawer.a.b_2.a(getDescriptionHolder(), viewHolder.descriptionView, a(color, secondaryColor));

        // The typeface is applied to both name and description only when one is set; otherwise the
        // views keep the font from their layout.
        if (y() != null) {
            viewHolder.nameView.setTypeface(y());
            viewHolder.descriptionView.setTypeface(y());
        }

        //reset the icon before loading the new one
        com.mikepenz.materialdrawer.e.b_2.a().a(viewHolder.icon);
        // Clearing the bitmap as well means a recycled row never keeps its previous image when the
        // new load sets nothing.
        viewHolder.icon.setImageBitmap(null);

        com.mikepenz.materialdrawer.a.d.a(l, viewHolder.icon, "customUrlItem");

        com.mikepenz.materialdrawer.e.c.a(viewHolder.view);
    }


}
