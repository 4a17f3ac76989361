/*
 * Starts Glide loads either into an ImageView tied to a Fragment or into a custom Target tied to a
 * Context, so the fragment's lifecycle governs the request.
 */
package com.android.base.helper;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

/**
 * Image loading through Glide, tied to the page's lifecycle.
 */
public class ImageLoader {

    public static void load(Fragment fragment, String url, ImageView view) {
        // Defaults to animate true, which keeps Glide's cross-fade.
        load(fragment, url, view, true);
    }

    /**
     * animate false shows the image at once, without Glide's cross-fade.
     */
    public static void load(Fragment fragment, String url, ImageView view, boolean animate) {
        DrawableTypeRequest<String> request = Glide.with(fragment).load(url);
        if (animate) {
            request.into(view);
        } else {
            request.dontAnimate().into(view);
        }
    }

    public static void loadBitmap(Context context, String url, Target<Bitmap> target) {
        // asBitmap makes the target receive a decoded Bitmap rather than a Drawable.
        Glide.with(context).load(url).asBitmap().into(target);
    }
}
