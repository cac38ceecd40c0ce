/*
 * Fades an image in the first time a given URI finishes loading in the process, and shows it
 * without animation on later loads. The URI list is static and shared by every instance, so one
 * fade per URI across all screens.
 */
package com.pelranor.mobconnector.listener;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片加载渐入动画监听器
 */
public final class FadeInImageListener extends SimpleImageLoadingListener {
    // 已经加载过图片的uri
    static final List loadedUris = Collections.synchronizedList(new LinkedList());

    /**
     * The view passed in must be an ImageView, since the cast is unchecked. A null bitmap does
     * nothing and does not record the URI.
     */
    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        if (bitmap != null) {
            ImageView imageView = (ImageView) view;
            // The URI is added only after its first fade. The list is never cleared and grows by
            // one entry per new URI.
            if (!loadedUris.contains(imageUri)) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                loadedUris.add(imageUri);
                return;
            }
        }
    }
}
