/*
 * Loads an image through the app's universal image loader and shows a square crop of it in the
 * given view. A loading placeholder is shown while loading, on failure and when no bitmap arrives.
 */
package net.sytador.common.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.sytador.common.CommApplication;
import net.sytador.common.R;

public class ThumbNailUtils {

    public static void loadImage(String imgUrl, DisplayImageOptions options, final ImageView imageView) {
        // The listener sets the ImageView directly instead of passing it to the loader, so the
        // view is updated only from these callbacks.
        CommApplication.getUniversalImageLoader().loadImage(imgUrl, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                imageView.setImageResource(R.drawable.qsquare_loading_bg);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                imageView.setImageResource(R.drawable.qsquare_loading_bg);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    changeBitmap(loadedImage, imageView);
                } else {
                    imageView.setImageResource(R.drawable.qsquare_loading_bg);
                }

            }
        });
    }

    // crops the top-left square of the bitmap
    private static void changeBitmap(Bitmap loadedImage, ImageView mainImg) {
        int w = loadedImage.getWidth();
        int h = loadedImage.getHeight();
        Bitmap newBitmap = null;
        // The side of the square is the shorter dimension, so a 300x200 bitmap gives a 200x200
        // crop taken from (0,0).
        if (w > h) {
            newBitmap = Bitmap.createBitmap(loadedImage, 0, 0, h, h);
        } else {
            newBitmap = Bitmap.createBitmap(loadedImage, 0, 0, w, w);
        }

        mainImg.setImageBitmap(newBitmap);
    }
}
