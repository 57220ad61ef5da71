/*
 * Checks the home feed against the server StubServerRule runs. It covers what each row shows,
 * which URL each tap opens in StyleWebActivity, and whether pull to refresh picks up a newer
 * contents version. Rows are made by calling the feed adapter directly, so off-screen positions
 * can be checked without scrolling. withDataCopy gives the server a data directory of its own. The
 * refresh test writes a version 2 file into it and then removes it, which keeps the other tests on
 * version 1.
 */
package net.sytador.common.qstyle.main.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import net.sytador.common.R;
import net.sytador.common.StubServerRule;
import net.sytador.common.newweb.StyleWebActivity;
import net.sytador.common.qstyle.activitys.StyleMainActivity;
import net.sytador.common.qstyle.views.CategoryBar;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Base of every URL the feed opens; tap results are matched against paths under it.
     */
    private static final String SITE = "https://www.shop.example/gmkt.inc/Mobile";

    @ClassRule
    public static StubServerRule stub = StubServerRule.withDataCopy();

    /**
     * Built anew for each test, since JUnit makes a fresh instance per test method.
     */
    private final StyleMainActivity activity = Robolectric.buildActivity(StyleMainActivity.class).setup().get();

    private View homeView() {
        return ((CategoryBar) activity.findViewById(R.id.category_bar)).getFragment(CategoryBar.TabIndex.HOME).getView();
    }

    private RecyclerView feed() {
        return (RecyclerView) homeView().findViewById(R.id.recycler_view);
    }

    /** Creates and binds the feed row at pos, as the list does when it scrolls there. */
    private View row(int pos) {
        RecyclerView.Adapter adapter = feed().getAdapter();
        // The holder type comes from the adapter for that position, so the same row kind is
        // inflated as in the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(feed(), adapter.getItemViewType(pos));
        adapter.bindViewHolder(holder, pos);
        return holder.itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String tap(View view) {
        view.performClick();
        // Each tap must start StyleWebActivity, and its url extra is what the tests compare.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StyleWebActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    private View page(View row, int pagerId, int position) {
        ViewPager pager = (ViewPager) row.findViewById(pagerId);
        // instantiateItem creates and adds the page at that position as the pager would, without
        // swiping to it.
        return (View) pager.getAdapter().instantiateItem(pager, position);
    }

    @Test
    public void feedShowsBannerCounterBrandsHotTrendAndPremiumShops() {
        // Rows 0 to 4 are used below as banner, brands, trend, premium title and first shop.
        assertEquals(6, feed().getAdapter().getItemCount());
        assertEquals("1 / 3", text(row(0), R.id.home_banner_text_navi));

        View brand = row(1);
        assertEquals(3, ((ViewPager) brand.findViewById(R.id.brand_view_pager)).getAdapter().getCount());
        View brandPage = page(brand, R.id.brand_view_pager, 0);
        assertTrue(text(brandPage, R.id.brand_item_title).length() > 0);
        // Brand tags are shown with a leading #.
        assertTrue(text(brandPage, R.id.tag1).startsWith("#"));

        GridView grid = (GridView) row(2).findViewById(R.id.grid_view);
        assertEquals(6, grid.getAdapter().getCount());
        // Trend cells show hashtags too; getView with a null convert view builds cell 0 fresh.
        assertTrue(text(grid.getAdapter().getView(0, null, grid), R.id.title_text).startsWith("#"));

        assertEquals(activity.getString(R.string.home_premium_shops), text(row(3), R.id.title_text));
        View shop = row(4);
        assertTrue(text(shop, R.id.title_text).length() > 0);
        RecyclerView items = (RecyclerView) shop.findViewById(R.id.recycler_view);
        // Inside a shop row, type 1 is a product item, and its price starts with digits and
        // commas.
        RecyclerView.ViewHolder item = items.getAdapter().createViewHolder(items, 1);
        items.getAdapter().bindViewHolder(item, 0);
        assertTrue(text(item.itemView, R.id.price_view).matches("[0-9,]+.*"));
    }

    @Test
    public void tapsOpenTheWebScreenWithTheItemUrl() {
        assertTrue(tap(page(row(0), R.id.home_banner_pager, 0)).startsWith(SITE + "/Event/Default.aspx?banner_no="));

        View brandPage = page(row(1), R.id.brand_view_pager, 0);
        assertTrue(tap(brandPage.findViewById(R.id.brand_item_layout)).startsWith(SITE + "/qsquare/brand.aspx?brand_no="));
        String tag = text(brandPage, R.id.tag1);
        // The tag's search URL drops the leading #, so #cap would search keyword=cap.
        assertEquals(SITE + "/Search/Default.aspx?keyword=" + tag.substring(1), tap(brandPage.findViewById(R.id.tag1)));

        GridView grid = (GridView) row(2).findViewById(R.id.grid_view);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals(SITE + "/Search/Default.aspx?keyword=" + text(cell, R.id.title_text).substring(1), tap(cell));

        View shop = row(4);
        // Tapping the shop row itself opens the shop page, and that URL is kept for the more cell.
        String shopUrl = tap(shop);
        assertTrue(shopUrl.startsWith(SITE + "/store/storeplus.aspx?shop_no="));
        RecyclerView items = (RecyclerView) shop.findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = items.getAdapter();
        RecyclerView.ViewHolder item = adapter.createViewHolder(items, 1);
        adapter.bindViewHolder(item, 0);
        assertTrue(tap(item.itemView).startsWith(SITE + "/Goods/Goods.aspx?goodscode="));
        // Type 0 is the more cell at the last position, and it opens the same shop page.
        RecyclerView.ViewHolder more = adapter.createViewHolder(items, 0);
        adapter.bindViewHolder(more, adapter.getItemCount() - 1);
        assertEquals(shopUrl, tap(more.itemView));
    }

    @Test
    public void pullToRefreshShowsTheNewerContentsVersion() throws Exception {
        final File installed = new File(activity.getFilesDir(), "contents/QStyleMainIntegrationContents3/main_integration_contents3");
        // The wait ensures the first download is installed under the files directory before a
        // newer version is offered.
        assertTrue(StubServerRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return installed.exists();
            }
        }));
        shadowOf(Looper.getMainLooper()).idle();
        // Version 1 is the server's copy, and version 2 goes in a sibling directory named 2.
        File v1 = new File(StubServerRule.dataDir(), "contents/QStyleMainIntegrationContents3/1/main_integration_contents3");
        File v2 = new File(v1.getParentFile().getParentFile(), "2/main_integration_contents3");
        v2.getParentFile().mkdirs();
        String json = new String(Files.readAllBytes(v1.toPath()), "UTF-8");
        // Inserting one banner at the head of topBannerList gives four banners. This relies on the
        // exact text "topBannerList": [ appearing in version 1; otherwise nothing changes and the
        // wait below times out.
        Files.write(v2.toPath(), json.replace("\"topBannerList\": [", "\"topBannerList\": [\n  {\"imgPath\": \"{{base}}/img/d.png\", \"url\": \"" + SITE + "/Event/Default.aspx?banner_no=4\"},").getBytes("UTF-8"));
        try {
            RecyclerView.Adapter before = feed().getAdapter();

            SwipeRefreshLayout refresh = (SwipeRefreshLayout) homeView().findViewById(R.id.swipe_refresh_layout);
            // The refresh listener is private, so it is read by reflection and called directly
            // instead of simulating a pull gesture.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);

            // A refresh swaps in a new adapter rather than updating the old one.
            assertNotSame(before, feed().getAdapter());
            assertTrue(StubServerRule.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The counter reaching 1 / 4 shows that version 2, with its extra banner, is
                    // now displayed.
                    return "1 / 4".equals(text(row(0), R.id.home_banner_text_navi));
                }
            }));
        } finally {
            // Removing version 2 and its directory keeps the shared data copy at version 1 for the
            // other tests.
            v2.delete();
            v2.getParentFile().delete();
        }
    }
}
