/*
 * Shows a list of NotificationModel entries as notification_row cards, one per list element, with
 * title, message and date texts and a message icon beside the title and message. The adapter keeps
 * the list reference it was given, so the caller's changes to that list appear only after the
 * caller notifies the adapter.
 */
package com.devlomi.geekscomics.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.utils.AppUtils;
import com.devlomi.geekscomics.utils.VerticallyCenteredDrawable;
import com.devlomi.geekscomics.model.NotificationModel;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<NotificationModel> notifications;


    public NotificationAdapter(Context context, List<NotificationModel> notifications) {
        this.context = context;
        this.notifications = notifications;
    }


    @Override
    public int getItemCount() {
        // The row count comes straight from the list, and there is a single view type, so position
        // maps one to one onto list index.
        return notifications.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NotificationModel notification = notifications.get(position);

        NotificationViewHolder notificationHolder = (NotificationViewHolder) holder;
        notificationHolder.titleText.setText(notification.getTitle());
        notificationHolder.messageText.setText(notification.getMessage());
        notificationHolder.dateText.setText(notification.getDate());


        // A fresh drawable is fetched and wrapped on every bind. setCompoundDrawables draws with
        // the bounds already set, so both the inner icon and the wrapper get the icon's intrinsic
        // size first.
        Drawable icon = AppUtils.getDrawableCompat(context,R.drawable.ic_message_black);
        VerticallyCenteredDrawable  verticallyCenteredDrawable = new VerticallyCenteredDrawable(icon);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        verticallyCenteredDrawable.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        notificationHolder.messageText.setCompoundDrawables(verticallyCenteredDrawable,null,null,null);
        // The same wrapper instance is placed beside both the title and the message.
        notificationHolder.titleText.setCompoundDrawables(verticallyCenteredDrawable,null,null,null);


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        final View view = inflater.inflate(R.layout.notification_row, viewGroup, false);
        return new NotificationViewHolder(view);
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView messageText;
        TextView dateText;
        private CardView cardView;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_title_notification);
            messageText = (TextView) itemView.findViewById(R.id.tv_message_notification);
            dateText = (TextView) itemView.findViewById(R.id.tv_date_notification);
            cardView = (CardView) itemView.findViewById(R.id.card_view_notification_row);
        }


    }

}
