/*
 * Decodes an image resource into a bitmap on the calling thread and sets that bitmap on the view.
 */
package com.evvora.ethionews;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Shows an image resource in a view.
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    public static void setImage(ImageView view, Resources resources, int resId) {
        view.setImageBitmap(BitmapFactory.decodeResource(resources, resId));
    }
}
