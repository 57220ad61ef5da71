/*
 * Builds the pages of a brand carousel. Each page is inflated from brand_item_view and filled from
 * one TodaysBrandsData with a title, up to three keyword tags and a grid of goods images.
 * instantiateItem inflates and binds a page through setView and setImage, then records the page by
 * position in a map of weak references; destroyItem clears that entry. notifyDataSetChanged
 * rebinds every recorded page in place before calling the base adapter, so pages on screen show
 * new data without being recreated. The two-argument constructor shuffles each brand's goods list
 * once.
 */
package net.sytador.common.qstyle.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.jsonentity.common.TodaysBrandsData;
import net.sytador.common.newweb.StyleWebActivity;
import net.sytador.common.qstyle.views.SquareImageView;
import net.sytador.common.utils.ThumbNailUtils;
import net.sytador.common.views.ViewPagerAdapter;

public class BrandViewPagerAdapter extends ViewPagerAdapter<TodaysBrandsData> {

    /**
     * Holds the live pages keyed by pager position. Weak references mean this map does not keep a
     * page alive, and an entry is removed when the pager destroys its page.
     */
    private SparseArray<WeakReference<View>> views = new SparseArray<WeakReference<View>>();

    public BrandViewPagerAdapter(Context context, ArrayList<TodaysBrandsData> objects) {
        super(context, objects);

        // Only this constructor shuffles. The one taking dataCount keeps the goods lists in the
        // order they were given.
        shuffleData();
    }

    public BrandViewPagerAdapter(Context context, ArrayList<TodaysBrandsData> objects, int dataCount) {
        super(context, objects, dataCount);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The view is inflated without a parent and then added to the container by hand, which is
        // what a pager page needs.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.brand_item_view, null);
        setView(view, position);

        container.addView(view);

        views.put(position, new WeakReference<View>(view));

        return view;
    }

    private void setView(View view, int position) {
        // Binds one brand into an existing page, so it serves both new pages and rebinding of
        // pages already shown. Each call replaces the click listeners with ones that capture the
        // current item.
        final TodaysBrandsData item = getItem(position);

        LinearLayout imageLayout = (LinearLayout) view.findViewById(R.id.brand_item_layout);
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), StyleWebActivity.class);
                intent.putExtra("url", item.getUrl());
                getContext().startActivity(intent);
            }
        });

        TextView titleTxt = (TextView) view.findViewById(R.id.brand_item_title);
        titleTxt.setText(item.getName());

        // Keyword i goes into the tag view returned by getTag(i). Only three tag ids exist, and
        // any index past 2 maps back to tag1.
        for (int i = 0; i < item.getBrandKeywordList().size(); i++) {
            final TodaysBrandsData.BrandKeyword keyword = item.getBrandKeywordList().get(i);
            TextView tagTxt = (TextView) view.findViewById(getTag(i));
            tagTxt.setText("#" + keyword.getKeyowrd());
            tagTxt.setVisibility(View.VISIBLE);

            tagTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), StyleWebActivity.class);
                    intent.putExtra("url", keyword.getUrl());
                    getContext().startActivity(intent);
                }
            });
        }
        // Tags left over from a brand with more keywords are hidden.
        for (int i = item.getBrandKeywordList().size(); i < 3; i++) {
            view.findViewById(getTag(i)).setVisibility(View.GONE);
        }

        setImage(imageLayout, item);
    }

    private void setImage(LinearLayout parent, TodaysBrandsData item) {
        // Four goods slots are used while the brand has a logo. Without a logo the limit becomes
        // five, and getItemImageView(4) returns the logo view, so the fifth goods image takes the
        // logo's place. For example, with no logo and six goods, goods 0 to 4 fill item1 to item4
        // and logo, and goods 5 is skipped.
        int viewCnt = 4;
        final SquareImageView mainImg = (SquareImageView) parent.findViewById(R.id.main_image);
        final SquareImageView logoImg = (SquareImageView) parent.findViewById(R.id.logo);
        // An empty or null path skips loading and leaves the image view untouched.
        if (!TextUtils.isEmpty(item.getMainImgPath())) {
            ThumbNailUtils.loadImage(item.getMainImgPath(), CommApplication.getUniversalDisplayImageOptions(), mainImg);
        }

        if (!TextUtils.isEmpty(item.getLogoImgPath())) {
            ThumbNailUtils.loadImage(item.getLogoImgPath(), CommApplication.getUniversalDisplayImageOptions(), logoImg);
        } else {
            viewCnt = 5;
        }

        for (int i = 0; i < item.getBrandItemList().size(); i++) {
            if (i < viewCnt) {
                SquareImageView goodImg = (SquareImageView) parent.findViewById(getItemImageView(i));
                if (!TextUtils.isEmpty(item.getBrandItemList().get(i).getGoodsImgPath())) {
                    ThumbNailUtils.loadImage(item.getBrandItemList().get(i).getGoodsImgPath(), CommApplication.getUniversalDisplayImageOptions(), goodImg);
                }
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the entry keeps notifyDataSetChanged from rebinding a page that is no longer in
        // the pager.
        views.remove(position);

        super.destroyItem(container, position, object);
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebinding happens before the base call so that already instantiated pages reflect the
        // new data.
        for (int i = 0; i < views.size(); i++) {
            int viewPosition = views.keyAt(i);
            View view = views.get(viewPosition).get();

            setView(view, viewPosition);
        }

        super.notifyDataSetChanged();
    }

    private void shuffleData() {
        // Collections.shuffle reorders each item's goods list in place.
        for (TodaysBrandsData item : getList()) {
            Collections.shuffle(item.getBrandItemList());
        }
    }

    /**
     * Maps a keyword index to one of the three tag view ids. Any index outside 0 to 2 returns
     * tag1.
     */
    private int getTag(int position) {
        switch (position) {
            case 0:
                return R.id.tag1;

            case 1:
                return R.id.tag2;

            case 2:
                return R.id.tag3;
        }

        return R.id.tag1;
    }

    /**
     * Maps a goods index to an image slot: 0 to 3 give item1 to item4, 4 gives the logo view, and
     * anything else gives item1.
     */
    private int getItemImageView(int position) {
        switch (position) {
            case 0:
                return R.id.item1;

            case 1:
                return R.id.item2;

            case 2:
                return R.id.item3;

            case 3:
                return R.id.item4;

            case 4:
                return R.id.logo;
        }

        return R.id.item1;
    }
}
