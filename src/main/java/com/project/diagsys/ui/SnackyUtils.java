/*
 * Drawable helpers: one tints a drawable through DrawableCompat, and the other wraps a new, fully
 * transparent bitmap of a given size.
 */
package com.project.diagsys.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public class SnackyUtils {

    static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable newDrawable = DrawableCompat.wrap(drawable);
        if (newDrawable != null) {
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            newDrawable = newDrawable.mutate();
            DrawableCompat.setTint(newDrawable, color);
        }
        return newDrawable;
    }

    static Drawable makeTransparentDrawable(Context context, int width, int height) {
        // A freshly created ARGB_8888 bitmap has all pixels transparent. A width or height of zero
        // or less makes createBitmap throw.
        Bitmap transparentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        return new BitmapDrawable(context.getResources(), transparentBitmap);
    }
}
