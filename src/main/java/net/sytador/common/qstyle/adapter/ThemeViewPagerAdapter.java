/*
 * Builds the pages of a theme carousel, one per QspecialData entry, each inflated from
 * theme_item_view. A page shows the entry's icon image, a seller image loaded asynchronously and
 * drawn with rounded corners, a title, a handle name and two counts formatted with thousands
 * separators. Tapping a page opens StyleWebActivity with the entry's action URL.
 */
package net.sytador.common.qstyle.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.jsonentity.common.MainQspecialData;
import net.sytador.common.newweb.StyleWebActivity;
import net.sytador.common.utils.QstyleUtils;
import net.sytador.common.views.ViewPagerAdapter;

public class ThemeViewPagerAdapter extends ViewPagerAdapter<MainQspecialData.QspecialData> {


    public ThemeViewPagerAdapter(Context context, ArrayList<MainQspecialData.QspecialData> objects) {
        super(context, objects);
    }

    public ThemeViewPagerAdapter(Context context, ArrayList<MainQspecialData.QspecialData> objects, int dataCount) {
        super(context, objects, dataCount);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent; the page is added to the container after binding.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.theme_item_view, null);
        final MainQspecialData.QspecialData item = getItem(position);

        final ImageView bannerImageView = (ImageView)rootView.findViewById(R.id.theme_item_image);
        final ImageView sellerImageView = (ImageView)rootView.findViewById(R.id.theme_seller_image);
        TextView themeTitleTextView = (TextView)rootView.findViewById(R.id.theme_item_title);
        TextView themeTitleHandleName = (TextView)rootView.findViewById(R.id.theme_seller_title);
        TextView followerCnt = (TextView)rootView.findViewById(R.id.theme_favorite_count);
        TextView viewCnt = (TextView)rootView.findViewById(R.id.theme_view_count);

        // An empty or null icon path skips loading and leaves the layout's default image.
        if(!TextUtils.isEmpty(item.getIconImage()))
            CommApplication.getUniversalImageLoader().displayImage(item.getIconImage(), bannerImageView, CommApplication.getUniversalDisplayImageOptions());

        if(!TextUtils.isEmpty(item.getEtc4())) {
            // The seller image is loaded rather than displayed so the bitmap can be wrapped in a
            // rounded drawable with a 36 dp corner radius and no margin. A failed or cancelled
            // load leaves the view as it was inflated.
            CommApplication.getUniversalImageLoader().loadImage(item.getEtc4(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (bitmap != null) {
                        RoundedBitmapDisplayer.RoundedDrawable sellerImg = new RoundedBitmapDisplayer.RoundedDrawable(bitmap, QstyleUtils.dipToPx(getContext(), 36), 0);
                        sellerImageView.setImageDrawable(sellerImg);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });

        } else {
            // With no seller image path, a bundled profile placeholder is shown.
            sellerImageView.setImageResource(R.drawable.img_thm_profile50);
        }

        themeTitleTextView.setText(item.getTitle());
        themeTitleHandleName.setText(item.getEtc12());

        // etc3 fills the favorite count and etc2 the view count, both passed through
        // getCheckedCount.
        followerCnt.setText(getCheckedCount(item.getEtc3()));
        viewCnt.setText(getCheckedCount(item.getEtc2()));

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), StyleWebActivity.class);
                intent.putExtra("url", item.getAction());
                getContext().startActivity(intent);
            }
        });

        container.addView(rootView);

        return rootView;
    }

    /**
     * Inserts a comma every three characters counted from the right, and returns "0" for a null or
     * empty string. For "1234567", loopCnt is 2: location 1 gives "1,234567", then location 5 on
     * the longer string gives "1,234,567". For "123456" the first location is 0 and is skipped,
     * giving "123,456".
     */
    private String getCheckedCount(String count) {
        String result = "0";
        if(!TextUtils.isEmpty(count)) {
            StringBuilder sf = new StringBuilder(count);
            int loopCnt = count.length() / 3;

            for(int i=loopCnt; i > 0; i--) {
                // Offsets are measured from the end of the growing builder, so commas already
                // inserted to the left do not shift the later positions.
                int location = sf.length() - i * 3;
                if(location > 0 && location < sf.length() - 1)
                    sf.insert(location, ",");
            }
            result = sf.toString();
        }
        return result;
    }
}
