package com.devlomi.geekscomics.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.a.a.d.d.b.b_2;
import com.a.a.g_2;
import com.a.a.h.b.j;
import com.a.a.h.f;
import com.devlomi.geekscomics.R;
import com.klinker.android.sliding.d;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import uk.co.senab.photoview.PhotoView;

/**
 * Full-screen viewer for the image whose address arrives in the "url" extra; a spinner shows until
 * the load ends either way.
 */
public class ImageViewActivity extends d {
    CircularProgressBar progressBar;


    private void setTranslucentStatus(){
        if (Build.VERSION.SDK_INT >= 21) {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
    @Override
    public void a(Bundle savedInstanceState) {
        c(R.layout.activity_image_view);
        l();
        m();

        String imageUrl=getIntent().getStringExtra("url");
        PhotoView imageView= (PhotoView) findViewById(R.id.image_view_full_screen);
        progressBar= (CircularProgressBar) findViewById(R.id.progress_image_full_screen);

        g_2.a(this).a(imageUrl).a(new f<String, b_2>() {
            @Override
            public boolean a(b_2 resource, String model, j<b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {
               //image is loaded
                progressBar.setVisibility(View.GONE);
                // Returning false leaves the loader to put the image into the view itself.
                return false;
            }

            @Override
            public boolean a(Exception exception, String model, j<b_2> target, boolean isFirstResource) {
                // On failure the spinner is hidden too, so the user is never left waiting on an
                // endless spinner.
                Toast.makeText(ImageViewActivity.this, "error :(", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).b().a(imageView);


        // Runs after the load is started; the translucent status flag is only set on API 21 and
        // above.
        setTranslucentStatus();
    }




}
