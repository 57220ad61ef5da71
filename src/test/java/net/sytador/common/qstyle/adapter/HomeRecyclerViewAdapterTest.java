/*
 * Checks the row layout HomeRecyclerViewAdapter builds from HomeContentsData: which view type sits
 * at each position, and which premium shop a shop row shows. Data comes either from the bundled
 * raw JSON resource or from small inline JSON, both parsed with Gson. Each call to bind makes a
 * fresh adapter.
 */
package net.sytador.common.qstyle.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import net.sytador.common.R;
import net.sytador.common.jsonentity.common.HomeContentsData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeRecyclerViewAdapterTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private HomeRecyclerViewAdapter bind(HomeContentsData data) {
        HomeRecyclerViewAdapter adapter = new HomeRecyclerViewAdapter(activity);
        adapter.bindContentsData(data);
        return adapter;
    }

    /**
     * Collects the view type of every position, so a whole layout can be compared as one list.
     */
    private static List<Integer> types(HomeRecyclerViewAdapter adapter) {
        List<Integer> types = new ArrayList<Integer>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        return types;
    }

    private HomeContentsData bundled() throws Exception {
        // Reads the contents bundled in res/raw, decoded as UTF-8.
        return new Gson().fromJson(new InputStreamReader(activity.getResources().openRawResource(R.raw.main_integration_contents3), "UTF-8"), HomeContentsData.class);
    }

    @Test
    public void rowsFollowBannerBrandTrendTitleThenOneRowPerShopAndSkipEmptySections() throws Exception {
        // Bundled data gives banner 0, brand 1, trend 2 and title 6, then two shop rows of type 5.
        assertEquals(Arrays.asList(0, 1, 2, 6, 5, 5), types(bind(bundled())));

        HomeContentsData partial = new Gson().fromJson("{\"topBannerList\":[],\"todaysBrandsList\":[{}],\"premiumShopList\":[{},{},{}]}", HomeContentsData.class);
        // An empty banner list and an absent trend list drop types 0 and 2; three shops give the
        // title plus three type 5 rows.
        assertEquals(Arrays.asList(1, 6, 5, 5, 5), types(bind(partial)));
    }

    @Test
    public void shopRowShowsTheShopAtItsIndexAfterTheTitle() throws Exception {
        HomeContentsData data = bundled();
        HomeRecyclerViewAdapter adapter = bind(data);
        // View type 5 is a shop row, and a bare FrameLayout is enough of a parent to inflate it.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 5);
        // Position 5 is the second shop row in the bundled layout (title at 3, shops from 4), so
        // it must show premium shop index 1.
        adapter.bindViewHolder(holder, 5);

        assertEquals(data.getPremiumShopList().get(1).getName(), ((TextView) holder.itemView.findViewById(R.id.title_text)).getText().toString());
    }
}
