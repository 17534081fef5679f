/*
 * Wrapper drawable that reports the wrapped drawable's intrinsic size and draws it shifted
 * vertically by an offset taken from the canvas height.
 */
package com.devlomi.geekscomics.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class VerticallyCenteredDrawable extends Drawable {

    private final Drawable drawable;

    public VerticallyCenteredDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void draw(Canvas canvas) {

        // Half the canvas height minus half the intrinsic height: a canvas 100 high and a drawable
        // 40 high give 50 - 20 = 30, so the canvas is translated by -30.
        int translation = canvas.getHeight() / 2 - drawable.getIntrinsicHeight() / 2;

        // save and restore undo the translation, so later drawing on the same canvas is not
        // shifted.
        canvas.save();
        canvas.translate(0, -translation);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }
}
