/*
 * Stand-in for the unserved library MediaPicker (net.alhazmy13.mediapicker), written for this
 * project's calls: UploadActivity builds a picker for one gallery image, scaled and saved as a JPEG
 * into its folder, and reads the saved path from the result of request 42141.
 */
package net.alhazmy13.mediapicker.Image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Settings of an image pick and the keys of its result. The pick itself runs in ImageActivity,
 * which answers the starting activity's onActivityResult with IMAGE_PICKER_REQUEST_CODE.
 */
public class ImagePicker {

    public static final int IMAGE_PICKER_REQUEST_CODE = 42141;
    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";

    public enum Mode {
        GALLERY
    }

    public enum ComperesLevel {
        MEDIUM(70);

        /** JPEG quality, 0 to 100, that the saved image is written with. */
        final int quality;

        ComperesLevel(int quality) {
            this.quality = quality;
        }
    }

    public enum Extension {
        JPG(".jpg", Bitmap.CompressFormat.JPEG);

        final String suffix;
        final Bitmap.CompressFormat format;

        Extension(String suffix, Bitmap.CompressFormat format) {
            this.suffix = suffix;
            this.format = format;
        }
    }

    public static class Builder {

        private final Activity activity;
        private ComperesLevel compressLevel = ComperesLevel.MEDIUM;
        private String directory;
        private Extension extension = Extension.JPG;
        private int width;
        private int height;
        private boolean allowMultipleImages;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The gallery is the one source this stand-in offers, so the mode changes nothing.
         */
        public Builder mode(Mode mode) {
            return this;
        }

        public Builder compressLevel(ComperesLevel compressLevel) {
            this.compressLevel = compressLevel;
            return this;
        }

        public Builder directory(String directory) {
            this.directory = directory;
            return this;
        }

        public Builder extension(Extension extension) {
            this.extension = extension;
            return this;
        }

        /**
         * The saved image fits inside width x height; 0 keeps the picked size.
         */
        public Builder scale(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder allowMultipleImages(boolean allowMultipleImages) {
            this.allowMultipleImages = allowMultipleImages;
            return this;
        }

        /**
         * Starts the pick; the activity gets the saved paths in onActivityResult.
         */
        public void build() {
            Intent intent = new Intent(activity, ImageActivity.class);
            intent.putExtra(ImageActivity.EXTRA_COMPRESS_LEVEL, compressLevel);
            intent.putExtra(ImageActivity.EXTRA_DIRECTORY, directory);
            intent.putExtra(ImageActivity.EXTRA_EXTENSION, extension);
            intent.putExtra(ImageActivity.EXTRA_WIDTH, width);
            intent.putExtra(ImageActivity.EXTRA_HEIGHT, height);
            intent.putExtra(ImageActivity.EXTRA_ALLOW_MULTIPLE, allowMultipleImages);
            activity.startActivityForResult(intent, IMAGE_PICKER_REQUEST_CODE);
        }
    }
}
