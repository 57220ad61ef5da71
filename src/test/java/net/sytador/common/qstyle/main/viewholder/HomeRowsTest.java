/*
 * Binds each home-screen row view holder to lists built from JSON, inside a plain activity, and
 * checks the pager page counts, text formatting and click targets that result. The checks show
 * that best-value rows keep twelve goods in pages of four, theme rows keep twenty, and brand rows
 * keep three. They also show that binding again replaces the shown list without changing the
 * caller's earlier list. The premium-shop row's wallpaper is hidden for a missing image file and
 * shown for an existing one. Wallpaper checks wait on StubServerRule.idleUntil, since the image
 * load does not finish within the bind call.
 */
package net.sytador.common.qstyle.main.viewholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.StubServerRule;
import net.sytador.common.jsonentity.common.MainQspecialData;
import net.sytador.common.jsonentity.common.PremiumShopData;
import net.sytador.common.jsonentity.common.SytadorSearchAPIResult;
import net.sytador.common.jsonentity.common.TodaysBrandsData;
import net.sytador.common.jsonentity.common.TopBannerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeRowsTest {

    /**
     * A bare Activity hosts the rows, so the holders are exercised without the main screen around
     * them.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private View inflate(int layout) {
        // The throwaway FrameLayout only supplies layout parameters to the inflater; the row is
        // not attached, because attachToRoot is false.
        return LayoutInflater.from(activity).inflate(layout, new FrameLayout(activity), false);
    }

    /** n JSON objects made from the template, with %d replaced by 1..n. */
    private static <T> ArrayList<T> list(String template, int n, TypeToken<ArrayList<T>> type) {
        // With template {"title":"Theme %d"} and n = 2, the text becomes [{"title":"Theme
        // 1"},{"title":"Theme 2"}]; n = 0 yields [] and so an empty list. Every %d in the template
        // is replaced, not just the first.
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= n; i++) {
            json.append(i > 1 ? "," : "").append(template.replace("%d", Integer.toString(i)));
        }
        return new Gson().fromJson(json.append("]").toString(), type.getType());
    }

    @Test
    public void bestValueShowsTwelveResultsInPagesOfFourAndOpensTheGoods() {
        View row = inflate(R.layout.home_layout_best_value);
        // The price template 10%d0 gives 1010 for item 1 and 10120 for item 12, and the URL
        // carries the same number as the name.
        new BestValueViewHolder(row).bindData(list("{\"goodsName\":\"Goods %d\",\"goodsUrl\":\"https://www.shop.example/goods/%d\",\"sellPrice\":10%d0}",
                14, new TypeToken<ArrayList<SytadorSearchAPIResult>>() {}));

        ViewPager pager = (ViewPager) row.findViewById(R.id.best_value_view_pager);
        PagerAdapter adapter = pager.getAdapter();
        // 14 results give 3 pages, not 4, so the holder keeps only twelve and shows four per page.
        assertEquals(3, adapter.getCount());

        // Page index 2 is the third page, whose fourth slot holds item 12 (8 + 4).
        View page = (View) adapter.instantiateItem(pager, 2);
        assertEquals("Goods 12", ((TextView) page.findViewById(R.id.title4)).getText().toString());
        // 10120 is expected with a thousands separator and the app currency appended.
        assertEquals("10,120" + CommApplication.sApplicationInfo.getCurrency(), ((TextView) page.findViewById(R.id.price4)).getText().toString());

        ((View) page.findViewById(R.id.item4).getParent()).performClick();
        assertEquals("https://www.shop.example/goods/12", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void themeShowsTwentyThemesWithCounterAndSeparatedCounts() {
        View row = inflate(R.layout.home_layout_theme);
        // Of the 25 themes only 20 become pages; etc3 is expected as the separated favorite count
        // and etc2 as the view count.
        new ThemeViewHolder(row).bindData(list("{\"title\":\"Theme %d\",\"etc3\":\"1234567\",\"etc2\":\"12\",\"action\":\"https://www.shop.example/theme/%d\"}",
                25, new TypeToken<ArrayList<MainQspecialData.QspecialData>>() {}));

        ViewPager pager = (ViewPager) row.findViewById(R.id.theme_view_pager);
        assertEquals(20, pager.getAdapter().getCount());
        // The navigator is 1-based: current item 1 reads as 2 of 20.
        pager.setCurrentItem(1);
        assertEquals("2 / 20", ((TextView) row.findViewById(R.id.theme_navigator)).getText().toString());

        View page = (View) pager.getAdapter().instantiateItem(pager, 1);
        assertEquals("Theme 2", ((TextView) page.findViewById(R.id.theme_item_title)).getText().toString());
        assertEquals("1,234,567", ((TextView) page.findViewById(R.id.theme_favorite_count)).getText().toString());
        assertEquals("12", ((TextView) page.findViewById(R.id.theme_view_count)).getText().toString());
    }

    private static int pages(View row, int pagerId) {
        return ((ViewPager) row.findViewById(pagerId)).getAdapter().getCount();
    }

    @Test
    public void rowsBoundAgainShowTheNewListAndLeaveTheEarlierOneAsItWas() {
        View banner = inflate(R.layout.home_layout_banner);
        BannerViewHolder bannerHolder = new BannerViewHolder(banner);
        // A single banner is bound first, and after the rebind the navigator must count the three
        // new ones.
        bannerHolder.bindData(list("{\"imgPath\":\"\",\"url\":\"%d\"}", 1, new TypeToken<ArrayList<TopBannerData>>() {}));
        bannerHolder.bindData(list("{\"imgPath\":\"\",\"url\":\"%d\"}", 3, new TypeToken<ArrayList<TopBannerData>>() {}));
        assertEquals("1 / 3", ((TextView) banner.findViewById(R.id.home_banner_text_navi)).getText().toString());

        TypeToken<ArrayList<SytadorSearchAPIResult>> goods = new TypeToken<ArrayList<SytadorSearchAPIResult>>() {};
        View bestValue = inflate(R.layout.home_layout_best_value);
        BestValueViewHolder bestValueHolder = new BestValueViewHolder(bestValue);
        // 14 goods and then 6 goods give 2 pages (six in pages of four), so nothing of the first
        // list remains.
        bestValueHolder.bindData(list("{\"goodsName\":\"Goods %d\"}", 14, goods));
        bestValueHolder.bindData(list("{\"goodsName\":\"Goods %d\"}", 6, goods));
        assertEquals(2, pages(bestValue, R.id.best_value_view_pager));

        TypeToken<ArrayList<MainQspecialData.QspecialData>> themes = new TypeToken<ArrayList<MainQspecialData.QspecialData>>() {};
        View theme = inflate(R.layout.home_layout_theme);
        ThemeViewHolder themeHolder = new ThemeViewHolder(theme);
        // Binding 25 themes after this list must leave its size at 3, so the holder neither fills
        // nor trims the list it was given.
        ArrayList<MainQspecialData.QspecialData> threeThemes = list("{\"title\":\"Theme %d\"}", 3, themes);
        themeHolder.bindData(threeThemes);
        themeHolder.bindData(list("{\"title\":\"Theme %d\"}", 25, themes));
        assertEquals(3, threeThemes.size());
        themeHolder.bindData(list("{\"title\":\"Theme %d\"}", 2, themes));
        assertEquals(2, pages(theme, R.id.theme_view_pager));

        TypeToken<ArrayList<TodaysBrandsData>> brands = new TypeToken<ArrayList<TodaysBrandsData>>() {};
        String brand = "{\"name\":\"Brand %d\",\"brandKeywordList\":[],\"brandItemList\":[]}";
        View brandRow = inflate(R.layout.home_layout_brand);
        BrandViewHolder brandHolder = new BrandViewHolder(brandRow);
        // Five brands and then one brand must give one page, not the earlier three.
        brandHolder.bindData(list(brand, 5, brands));
        brandHolder.bindData(list(brand, 1, brands));
        assertEquals(1, pages(brandRow, R.id.brand_view_pager));
    }

    @Test
    public void premiumShopBoundAgainShowsOnlyItsOwnItemsAndItsWallpaper() throws Exception {
        View row = inflate(R.layout.home_layout_premium_shops);
        PremiumShopsViewHolder holder = new PremiumShopsViewHolder(row);
        final View wallpaper = row.findViewById(R.id.background_image_view);
        // The wallpaper path names a file that does not exist, and the wallpaper view is expected
        // to end up GONE.
        holder.bindData(new Gson().fromJson("{\"wallPaperImgPath\":\"file:///no/such.png\",\"shopMainItemList\":[{\"price\":\"980\"}]}", PremiumShopData.class));
        // idleUntil is asserted true, so the GONE state must be reached while it keeps running the
        // loop.
        assertTrue(StubServerRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return wallpaper.getVisibility() == View.GONE;
            }
        }));

        // The second data has an existing image file and no item list; afterwards the adapter must
        // hold exactly one item, and the wallpaper must turn VISIBLE.
        holder.bindData(new Gson().fromJson("{\"wallPaperImgPath\":\"" + "file://" + new File("stubs/data/img/d.png").getAbsolutePath() + "\"}", PremiumShopData.class));
        assertEquals(1, ((RecyclerView) row.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertTrue(StubServerRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return wallpaper.getVisibility() == View.VISIBLE;
            }
        }));
    }

    @Test
    public void brandRowKeepsThreeBrands() {
        View row = inflate(R.layout.home_layout_brand);
        new BrandViewHolder(row).bindData(list("{\"name\":\"Brand %d\",\"brandKeywordList\":[],\"brandItemList\":[]}",
                5, new TypeToken<ArrayList<TodaysBrandsData>>() {}));

        // Five brands are bound but only three pager pages are expected.
        assertEquals(3, ((ViewPager) row.findViewById(R.id.brand_view_pager)).getAdapter().getCount());
    }
}
