/*
 * Checks that without a server rule the home feed falls back to its bundled contents and lays all
 * of them out. The tall screen qualifier makes room for every row at once, and drawing the decor
 * view into a bitmap forces a real layout pass.
 */
package net.sytador.common.qstyle.main.fragments;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.sytador.common.R;
import net.sytador.common.qstyle.activitys.StyleMainActivity;
import net.sytador.common.qstyle.views.CategoryBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class HomeFragmentOfflineTest {

    @Test
    public void withNoServerTheBundledContentsShowAndLayOut() {
        StyleMainActivity activity = Robolectric.buildActivity(StyleMainActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the decor size, so the full 3000dp height is drawn.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));

        View home = ((CategoryBar) activity.findViewById(R.id.category_bar)).getFragment(CategoryBar.TabIndex.HOME).getView();
        RecyclerView feed = (RecyclerView) home.findViewById(R.id.recycler_view);
        // Six attached children means every row of the bundled contents was laid out, not only the
        // first screenful.
        assertEquals(6, feed.getChildCount());
        // The first row is the banner, starting on page 1 of its 3 banners.
        assertEquals("1 / 3", ((TextView) feed.getChildAt(0).findViewById(R.id.home_banner_text_navi)).getText().toString());
    }
}
