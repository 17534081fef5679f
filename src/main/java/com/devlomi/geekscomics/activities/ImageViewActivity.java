/*
 * Shows one image full screen in a zoomable PhotoView inside a sliding activity, loading it with
 * Glide from the address passed in the "url" intent extra. A circular progress bar is shown until
 * the load settles, and the shared progressBar field is hidden by the Glide listener whether the
 * load succeeds or fails. On failure a short toast is also shown.
 */
package com.devlomi.geekscomics.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.devlomi.geekscomics.R;
import com.klinker.android.sliding.SlidingActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import uk.co.senab.photoview.PhotoView;

public class ImageViewActivity extends SlidingActivity {
    CircularProgressBar progressBar;


    private void setTranslucentStatus(){
        // The translucent status bar flag is applied only on API 21 and above; older devices keep
        // the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
    @Override
    public void init(Bundle savedInstanceState) {
        // The layout is set first so that the findViewById calls below can find the photo view and
        // the progress bar.
        setContent(R.layout.activity_image_view);
        disableHeader();
        enableFullscreen();

        String imageUrl=getIntent().getStringExtra("url");
        PhotoView imageView= (PhotoView) findViewById(R.id.image_view_full_screen);
        progressBar= (CircularProgressBar) findViewById(R.id.progress_image_full_screen);

        // Both callbacks return false, so Glide still does its default handling and puts the
        // loaded image into the PhotoView. fitCenter scales the image to fit inside the view while
        // keeping its aspect ratio.
        Glide.with(this).load(imageUrl).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
               //image is loaded
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception exception, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                Toast.makeText(ImageViewActivity.this, "error :(", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).fitCenter().into(imageView);


        setTranslucentStatus();
    }




}
