/*
 * Stand-in for the unserved library MediaPicker (net.alhazmy13.mediapicker), written for this
 * project's calls: the screen that ImagePicker.Builder.build starts. It lets the device's gallery
 * pick the image, then scales it and saves it as ImagePicker's settings say.
 */
package net.alhazmy13.mediapicker.Image;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the gallery, then answers its caller: RESULT_OK with the saved paths under
 * ImagePicker.EXTRA_IMAGE_PATH, or RESULT_CANCELED when nothing was picked or saved.
 */
public class ImageActivity extends Activity {

    static final String EXTRA_COMPRESS_LEVEL = "net.alhazmy13.mediapicker.COMPRESS_LEVEL";
    static final String EXTRA_DIRECTORY = "net.alhazmy13.mediapicker.DIRECTORY";
    static final String EXTRA_EXTENSION = "net.alhazmy13.mediapicker.EXTENSION";
    static final String EXTRA_WIDTH = "net.alhazmy13.mediapicker.WIDTH";
    static final String EXTRA_HEIGHT = "net.alhazmy13.mediapicker.HEIGHT";
    static final String EXTRA_ALLOW_MULTIPLE = "net.alhazmy13.mediapicker.ALLOW_MULTIPLE";

    private static final int GALLERY_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the gallery is already open and its result is still to come.
        if (savedInstanceState == null) {
            Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
            gallery.setType("image/*");
            gallery.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(EXTRA_ALLOW_MULTIPLE, false));
            startActivityForResult(gallery, GALLERY_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != GALLERY_REQUEST_CODE)
            return;

        ArrayList<String> paths = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            try {
                List<Uri> picked = pickedUris(data);
                for (int i = 0; i < picked.size(); i++) {
                    paths.add(save(picked.get(i), i));
                }
            } catch (IOException e) {
                Log.e("ImageActivity", "the picked image could not be saved", e);
                paths.clear();
            }
        }

        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(ImagePicker.EXTRA_IMAGE_PATH, paths);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private List<Uri> pickedUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /**
     * Decodes the image, scales it down to fit inside the asked size keeping its aspect ratio,
     * and writes it into the asked folder. Returns the written file's path.
     */
    private String save(Uri uri, int index) throws IOException {
        Intent settings = getIntent();
        int width = settings.getIntExtra(EXTRA_WIDTH, 0);
        int height = settings.getIntExtra(EXTRA_HEIGHT, 0);
        ImagePicker.ComperesLevel compressLevel = (ImagePicker.ComperesLevel) settings.getSerializableExtra(EXTRA_COMPRESS_LEVEL);
        ImagePicker.Extension extension = (ImagePicker.Extension) settings.getSerializableExtra(EXTRA_EXTENSION);
        String directory = settings.getStringExtra(EXTRA_DIRECTORY);

        // A first pass reads only the size, so a large photo is decoded at a reduced size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, options);
        options.inSampleSize = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (options.inSampleSize * 2) >= width
                    && options.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(uri, options);
        if (bitmap == null)
            throw new IOException("not an image: " + uri);

        if (width > 0 && height > 0) {
            float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            if (ratio < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap,
                        Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                        Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
            }
        }

        File dir = directory != null ? new File(directory) : getCacheDir();
        if (!dir.exists() && !dir.mkdirs())
            throw new IOException("cannot create " + dir);
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + index + extension.suffix);
        OutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(extension.format, compressLevel.quality, out))
                throw new IOException("cannot write " + file);
        } finally {
            out.close();
        }
        return file.getPath();
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null)
            throw new IOException("cannot open " + uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
