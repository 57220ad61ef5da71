/*
 * Fills each pager page from a four-cell layout with consecutive search results from the base
 * adapter's list, getDataCount() results per page. Page p covers list indices p*dataCount up to
 * p*dataCount+dataCount-1. Cells past dataCount or past the end of the list are made invisible.
 * Each shown cell gets the goods image, its name and the sell price in the current currency, and a
 * tap passes the goods URL to the base adapter's startWebActivity.
 */
package net.sytador.common.qstyle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.jsonentity.common.SytadorSearchAPIResult;
import net.sytador.common.utils.PriceUtils;
import net.sytador.common.utils.ThumbNailUtils;
import net.sytador.common.views.ViewPagerAdapter;

/**
 * Pages of search results, dataCount goods a page (the page layout has 4 cells): image, name and
 * sell price; a tap opens the goods page.
 */
public class BestValueViewPagerAdapter extends ViewPagerAdapter<SytadorSearchAPIResult> {

    /**
     * These are parallel arrays: entry i of each names the image, title and price views of cell i.
     * The cell itself is the image's parent.
     */
    private static final int[] IMAGE_IDS = {R.id.item1, R.id.item2, R.id.item3, R.id.item4};
    private static final int[] TITLE_IDS = {R.id.title1, R.id.title2, R.id.title3, R.id.title4};
    private static final int[] PRICE_IDS = {R.id.price1, R.id.price2, R.id.price3, R.id.price4};

    public BestValueViewPagerAdapter(Context context, ArrayList<SytadorSearchAPIResult> objects, int dataCount) {
        super(context, objects, dataCount);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(getContext()).inflate(R.layout.best_value_item_view, null);

        for (int i = 0; i < IMAGE_IDS.length; i++) {
            ImageView imageView = (ImageView) page.findViewById(IMAGE_IDS[i]);
            View cell = (View) imageView.getParent();
            // With dataCount 3 and position 2, cells 0–2 take indices 6, 7 and 8, and cell 3 is
            // hidden by the check below.
            int index = position * getDataCount() + i;

            // INVISIBLE keeps the empty cell's space, so shown cells stay in their grid place.
            // With 10 results and dataCount 4, page 2 shows indices 8 and 9 and hides cells 2 and
            // 3.
            if (i >= getDataCount() || index >= getList().size()) {
                cell.setVisibility(View.INVISIBLE);
                continue;
            }

            final SytadorSearchAPIResult item = getItem(index);
            ThumbNailUtils.loadImage(item.getGoodsImgPath(), CommApplication.getUniversalDisplayImageOptions(), imageView);
            ((TextView) page.findViewById(TITLE_IDS[i])).setText(item.getGoodsName());

            double sellPrice = PriceUtils.calculateSellPrice(getContext(), item, PriceUtils.GoodsType.normal);
            ((TextView) page.findViewById(PRICE_IDS[i])).setText(PriceUtils.getCurrencyPrice(getContext(), sellPrice));

            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startWebActivity(item.getGoodsUrl());
                }
            });
        }

        // The inflated page is both added to the container and returned as the key object for this
        // position.
        container.addView(page);
        return page;
    }
}
