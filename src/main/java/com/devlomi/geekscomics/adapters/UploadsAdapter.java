/*
 * Shows the user's comic uploads as cards with image, name, submission date and a colored status
 * label. Response-date and reason rows appear depending on the upload's ApprovalStatus. Tapping a
 * card opens ComicDetailsActivity: approved uploads are passed by id only, while every other
 * status gets a Comic built from the upload's own fields, together with flags describing its
 * review state. Row visibility is set on each bind, because holders are reused across uploads with
 * different statuses.
 */
package com.devlomi.geekscomics.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.activities.ComicDetailsActivity;
import com.devlomi.geekscomics.utils.ExtraKeys;
import com.devlomi.geekscomics.utils.UserPreferences;
import com.devlomi.geekscomics.model.Comic;
import com.devlomi.geekscomics.model.ComicUpload;
import com.devlomi.geekscomics.status.ApprovalStatus;

import java.util.List;

public class UploadsAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ComicUpload> uploads;


    public UploadsAdapter(Context context, List<ComicUpload> uploads) {
        this.context = context;
        this.uploads = uploads;
    }

    /**
     * Maps a status to its label background: one color for APPROVED, a shared one for DISAPPROVED
     * and DELETED, and a third for everything else, which includes PENDING. A switch on a null
     * enum throws NullPointerException, so the status must be set.
     */
    private int getStatusColor(ApprovalStatus status) {
        switch (status) {

            case APPROVED:
                return Color.parseColor("#388e3c");

            case DISAPPROVED:
            case DELETED:
                return Color.parseColor("#b71c1c");

            default:
                return Color.parseColor("#3949ab");

        }
    }

    /**
     * Checks PENDING, APPROVED and DISAPPROVED in turn; any other value, DELETED or null alike,
     * falls through to the deleted text.
     */
    private String getStatusText(ApprovalStatus status) {


        return status == ApprovalStatus.PENDING ? context.getString(R.string.spinner_pending)

                : status == ApprovalStatus.APPROVED ? context.getString(R.string.spinner_approved)
                : status == ApprovalStatus.DISAPPROVED ? context.getString(R.string.spinner_disapproved)
                : context.getString(R.string.spinner_deleted);


    }

    @Override
    public int getItemCount() {
        return uploads.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ComicUpload upload = uploads.get(position);
        UploadViewHolder uploadViewHolder = (UploadViewHolder) holder;


        Glide
                .with(context)
                .load(upload.getImgLink())
                .placeholder(R.drawable.placeholder_wide)
                .into(uploadViewHolder.comicImage);


        uploadViewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, ComicDetailsActivity.class);

                // For an approved upload, only the id and the "approved" flag are sent to the
                // details screen.
                if (upload.getStat() == ApprovalStatus.APPROVED) {
                    i.putExtra("approved", true);
                    i.putExtra(ExtraKeys.comicIdExtra, upload.getId());

                } else {

                    // Other statuses send a whole Comic copied field by field from the upload
                    // instead of an id; any Comic field not copied here is left unset by this
                    // code.
                    Comic comic = new Comic();
                    comic.setId(upload.getId());
                    comic.setImgLink(upload.getImgLink());
                    comic.setSource(upload.getSource());
                    comic.setSourceLink(upload.getSourceLink());
                    comic.setBy(upload.getBy());
                    comic.setName(upload.getName());
                    comic.setCategory(upload.getCategory());
                    comic.setDate(upload.getDate());
                    // The loc value follows the user's Arabic-comics preference at tap time, not
                    // anything stored on the upload.
                    if (UserPreferences.isArabicComics())
                        comic.setLoc("arcommunity");
                    else
                        comic.setLoc("encommunity");

                    i.putExtra("comic", comic);

                    i.putExtra("pending", true);
                    // Disapproved and deleted uploads also carry the "disapproved" flag and the
                    // upload's disapprove reason, alongside "pending".
                    if (upload.getStat() == ApprovalStatus.DISAPPROVED || upload.getStat() == ApprovalStatus.DELETED) {
                        i.putExtra("disapproved", true);
                        i.putExtra("reason", upload.getDisapproveReason());
                    }
                }

                context.startActivity(i);
            }
        });

        // Both optional rows are set visible or gone in every branch, so a recycled holder never
        // keeps the rows of a previous upload. Disapproved and deleted show the response date and
        // reason, approved shows only the response date, and any other status hides both.
        if (upload.getStat() == ApprovalStatus.DISAPPROVED || upload.getStat() == ApprovalStatus.DELETED) {

            uploadViewHolder.responseDateText.setText(upload.getResponseDate());
            uploadViewHolder.reasonText.setText(upload.getDisapproveReason());
            uploadViewHolder.responseLayout.setVisibility(View.VISIBLE);
            uploadViewHolder.reasonLayout.setVisibility(View.VISIBLE);

        } else {
            if (upload.getStat() == ApprovalStatus.APPROVED) {
                uploadViewHolder.responseLayout.setVisibility(View.VISIBLE);
                uploadViewHolder.responseDateText.setText(upload.getResponseDate());
                uploadViewHolder.reasonLayout.setVisibility(View.GONE);
            } else {

                uploadViewHolder.responseLayout.setVisibility(View.GONE);
                uploadViewHolder.reasonLayout.setVisibility(View.GONE);
            }
        }

        uploadViewHolder.nameText.setText(upload.getName());
        // Text and color come from the same status. For example, DELETED gets the deleted text and
        // the color shared with DISAPPROVED.
        uploadViewHolder.statusText.setText(getStatusText(upload.getStat()));
        uploadViewHolder.statusText.setBackgroundColor(getStatusColor(upload.getStat()));
        uploadViewHolder.dateText.setText(upload.getDate());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        final View view = inflater.inflate(R.layout.user_uploads_row, viewGroup, false);

        return new UploadViewHolder(view);
    }


    class UploadViewHolder extends RecyclerView.ViewHolder {

        ImageView comicImage;
        private TextView nameText;
        private TextView statusText;
        private TextView dateText;
        private LinearLayout responseLayout;
        private TextView responseDateText;
        private LinearLayout reasonLayout;
        private TextView reasonText;
        private LinearLayout mainLayout;

        public UploadViewHolder(View itemView) {
            super(itemView);
            comicImage = (ImageView) itemView.findViewById(R.id.comic_image_row);
            nameText = (TextView) itemView.findViewById(R.id.comic_name_upload);
            statusText = (TextView) itemView.findViewById(R.id.comic_stat_upload_tv);
            dateText = (TextView) itemView.findViewById(R.id.date_uploads_row);
            responseLayout = (LinearLayout) itemView.findViewById(R.id.response_linear);
            responseDateText = (TextView) itemView.findViewById(R.id.response_date);
            reasonLayout = (LinearLayout) itemView.findViewById(R.id.reason_linear);
            reasonText = (TextView) itemView.findViewById(R.id.reason);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.main_linear_uploads);

        }
    }

}
