/*
 * A view holder base: subclasses override bindData, which does nothing here, and use the helpers,
 * all of which work through itemView and its context. Web links open StyleWebActivity with the URL
 * under the "url" extra, and images go through the application's shared Universal Image Loader.
 */
package net.sytador.common.camera;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.sytador.common.CommApplication;
import net.sytador.common.newweb.StyleWebActivity;

/**
 * Base view holder of the home rows: binds data of type T and offers the helpers the rows share.
 */
public class MainBaseRecyclerViewAdapter<T> extends RecyclerView.ViewHolder {

    public MainBaseRecyclerViewAdapter(View itemView) {
        super(itemView);
    }

    /**
     * Empty by default, so a row that does not override it keeps its layout unchanged.
     */
    public void bindData(T data) {
    }

    protected Context getContext() {
        return itemView.getContext();
    }

    protected View findViewById(int id) {
        return itemView.findViewById(id);
    }

    protected void startWebActivity(String url) {
        Intent intent = new Intent(getContext(), StyleWebActivity.class);
        intent.putExtra("url", url);
        getContext().startActivity(intent);
    }

    protected void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
        CommApplication.getUniversalImageLoader().displayImage(url, imageView, options);
    }

    protected void loadImage(String url, ImageLoadingListener listener) {
        CommApplication.getUniversalImageLoader().loadImage(url, listener);
    }
}
