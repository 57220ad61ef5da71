package net.sytador.common.qstyle.main.viewholder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.jsonentity.common.MainQspecialData;
import net.sytador.common.jsonentity.common.SytadorSearchAPIResult;
import net.sytador.common.jsonentity.common.TodaysBrandsData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeRowsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private View inflate(int layout) {
        return LayoutInflater.from(activity).inflate(layout, new FrameLayout(activity), false);
    }

    /** n JSON objects made from the template, with %d replaced by 1..n. */
    private static <T> ArrayList<T> list(String template, int n, TypeToken<ArrayList<T>> type) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= n; i++) {
            json.append(i > 1 ? "," : "").append(template.replace("%d", Integer.toString(i)));
        }
        return new Gson().fromJson(json.append("]").toString(), type.getType());
    }

    @Test
    public void bestValueShowsTwelveResultsInPagesOfFourAndOpensTheGoods() {
        View row = inflate(R.layout.home_layout_best_value);
        new BestValueViewHolder(row).bindData(list("{\"goodsName\":\"Goods %d\",\"goodsUrl\":\"https://www.shop.example/goods/%d\",\"sellPrice\":10%d0}",
                14, new TypeToken<ArrayList<SytadorSearchAPIResult>>() {}));

        ViewPager pager = (ViewPager) row.findViewById(R.id.best_value_view_pager);
        PagerAdapter adapter = pager.getAdapter();
        assertEquals(3, adapter.getCount());

        View page = (View) adapter.instantiateItem(pager, 2);
        assertEquals("Goods 12", ((TextView) page.findViewById(R.id.title4)).getText().toString());
        assertEquals("10,120" + CommApplication.sApplicationInfo.getCurrency(), ((TextView) page.findViewById(R.id.price4)).getText().toString());

        ((View) page.findViewById(R.id.item4).getParent()).performClick();
        assertEquals("https://www.shop.example/goods/12", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void themeShowsTwentyThemesWithCounterAndSeparatedCounts() {
        View row = inflate(R.layout.home_layout_theme);
        new ThemeViewHolder(row).bindData(list("{\"title\":\"Theme %d\",\"etc3\":\"1234567\",\"etc2\":\"12\",\"action\":\"https://www.shop.example/theme/%d\"}",
                25, new TypeToken<ArrayList<MainQspecialData.QspecialData>>() {}));

        ViewPager pager = (ViewPager) row.findViewById(R.id.theme_view_pager);
        assertEquals(20, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals("2 / 20", ((TextView) row.findViewById(R.id.theme_navigator)).getText().toString());

        View page = (View) pager.getAdapter().instantiateItem(pager, 1);
        assertEquals("Theme 2", ((TextView) page.findViewById(R.id.theme_item_title)).getText().toString());
        assertEquals("1,234,567", ((TextView) page.findViewById(R.id.theme_favorite_count)).getText().toString());
        assertEquals("12", ((TextView) page.findViewById(R.id.theme_view_count)).getText().toString());
    }

    @Test
    public void brandRowKeepsThreeBrands() {
        View row = inflate(R.layout.home_layout_brand);
        new BrandViewHolder(row).bindData(list("{\"name\":\"Brand %d\",\"brandKeywordList\":[],\"brandItemList\":[]}",
                5, new TypeToken<ArrayList<TodaysBrandsData>>() {}));

        assertEquals(3, ((ViewPager) row.findViewById(R.id.brand_view_pager)).getAdapter().getCount());
    }
}
