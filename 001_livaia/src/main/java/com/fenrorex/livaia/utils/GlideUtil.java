package com.fenrorex.livaia.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class GlideUtil {

    // Corner radius of the channel and album icons, in dp.
    private static final int CORNER_RADIUS_DP = 8;

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * The placeholder shows while loading and stays when the load fails.
     */
    public static void loadImage(Context context, String url, ImageView imageView, int placeholder) {
        Glide.with(context).load(url).apply(RequestOptions.placeholderOf(placeholder)).into(imageView);
    }

    public static void loadCornerImage(Context context, String url, ImageView imageView, int placeholder) {
        int radius = Math.round(CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density);
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(radius)).placeholder(placeholder);
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    /**
     * Loads past the caches, for images (the payment QR code) that the server may change under
     * the same url.
     */
    public static void loadImageFromURL(Context context, String url, ImageView imageView) {
        RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).skipMemoryCache(true);
        Glide.with(context).load(url).apply(options).into(imageView);
    }
}
