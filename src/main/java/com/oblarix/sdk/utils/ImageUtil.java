/*
 * Wraps one Picasso instance built on the application context and offers two loading paths.
 * getBitmap posts to the main thread, requests a persistable read grant for the URI, and reports a
 * Bitmap or a failure through TargetCallback. loadImage waits until an ImageView has a size, then
 * loads a URL into it resized to that width and height. Each anonymous Target lives in the targets
 * set from the moment it is created until it reports success or failure.
 */
package com.oblarix.sdk.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

public class ImageUtil {
    private static ImageUtil mInstance;
    private final Picasso picasso;
    // Picasso holds a Target only weakly: each one stays here until it has reported.
    private final Set<Target> targets = new HashSet<>();

    private ImageUtil() {
        picasso = new Picasso.Builder(Utils.getApp())
                .build();
    }

    public static ImageUtil getInstance() {
        if (mInstance == null) {
            mInstance = new ImageUtil();
        }
        return mInstance;
    }

    private void takePersistableUriPermission(Uri uri) {
        // takePersistableUriPermission throws SecurityException when the URI carries no
        // persistable grant; the exception is caught and printed so that the load below is still
        // attempted.
        try {
            Utils.getApp().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
            //失败
            e.printStackTrace();
        }
    }

    public void getBitmap(Uri uri, TargetCallback callback) {
        // Picasso requires into(Target) to be called on the main thread. Its callbacks also arrive
        // there, so the targets HashSet is only touched from that one thread.
        ThreadUtils.getMainHandler().post(() -> {
            takePersistableUriPermission(uri);
            picasso.load(uri)
                    .into(new Target() {
                        {
                            // Instance initializer: the Target joins the set before into()
                            // receives it, so no callback can arrive before it is held.
                            targets.add(this);
                        }

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // Dropped from the set before the callback runs, so each finished load
                            // releases its Target.
                            targets.remove(this);
                            callback.onBitmapLoaded(true, bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            targets.remove(this);
                            // A failed load always reports false together with a null bitmap;
                            // callers should check isSuccess before using the bitmap.
                            callback.onBitmapLoaded(false, null);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
        });
    }

    public void loadImage(String url, ImageView imageView, Callback callback) {
        // Measures with UNSPECIFIED specs first, so the view has measured dimensions before its
        // size is read.
        imageView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The load starts inside this callback, once a size is known, and is resized to exactly
        // the view's width and height.
        SizeUtils.forceGetViewSize(imageView, v -> {
            picasso.load(url)
                    .resize(v.getWidth(), v.getHeight())
                    .into(imageView, callback);
        });
    }

    public interface TargetCallback {
        void onBitmapLoaded(boolean isSuccess, Bitmap bitmap);
    }
}
