/*
 * Pager adapter that makes one ImageView per floating event in the given list. It loads the
 * event's banner URL into the view through the shared ImageLoader and stores the event URL as the
 * view's tag. Every page shares the one click listener, which must read the tag to know which
 * event was tapped. Pages are the views themselves, so destroyItem only removes them.
 */
package net.sytador.common.qstyle.main.floatingevent;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One banner image per event; a tap reaches the listener with the event URL as the view's tag.
 */
public class FloatingAdapter extends PagerAdapter {

    private Context mContext;
    private List<FloatingEventInfoData> mList;
    private View.OnClickListener mClickListener;

    public FloatingAdapter(Context context, List<FloatingEventInfoData> list, View.OnClickListener clickListener) {
        mContext = context;
        mList = list;
        mClickListener = clickListener;
    }

    @Override
    public int getCount() {
        // The list is the one passed to the constructor, and its size is read on each call.
        return mList.size();
    }

    public int getPageCount() {
        return getCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the ImageView that instantiateItem returned.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FloatingEventInfoData data = mList.get(position);
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The tag carries the event URL to the shared click listener, which receives the tapped
        // view.
        imageView.setTag(data.getEventUrl());
        imageView.setOnClickListener(mClickListener);
        ImageLoader.getInstance().displayImage(data.getEventBannerImageUrl(), imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
