/*
 * Lists tag strings as tappable cards; tapping one opens SearchActivity with that tag under the
 * "tag" extra. The caller's list is used directly for both the count and each row's text.
 */
package com.devlomi.geekscomics.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.activities.SearchActivity;

import java.util.List;

public class TagsAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> tags;
    private Context context;

    public TagsAdapter(List<String> tags, Context context) {
        this.tags = tags;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      final String tag=tags.get(position);
        final TagViewHolder tagViewHolder= (TagViewHolder) holder;
        tagViewHolder.tagText.setText(tag);


        // The listener is replaced on each bind and captures the final tag of this position, so
        // recycled cards search for the tag they currently show.
        tagViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(context, SearchActivity.class);
                i.putExtra("tag",tag);
                context.startActivity(i);

            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        final View view = inflater.inflate(R.layout.row_tags, viewGroup, false);

        return new TagViewHolder(view);
    }

    class TagViewHolder extends RecyclerView.ViewHolder {

        TextView tagText;
        private CardView cardView;

        public TagViewHolder(View itemView) {
            super(itemView);
            tagText=(TextView)itemView.findViewById(R.id.tag_tv);
            cardView=(CardView)itemView.findViewById(R.id.card_view_tag);

        }
    }
}
