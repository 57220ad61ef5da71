/*
 * Checks the main screen's top category tabs: clicking a tab must show its web fragment, load the
 * site URL plus the tab's page path with extra HTTP headers, and reload once on refresh. It must
 * also set the header title and search views and mark the tab selected and bold. The home button
 * must then bring back the home fragment with the all tab selected and the search layout shown
 * again. Every check runs against one fully set-up activity per test, and every click is followed
 * by draining the main looper.
 */
package net.sytador.common.qstyle.main.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.qstyle.activitys.StyleMainActivity;
import net.sytador.common.qstyle.views.CategoryBar;
import net.sytador.common.qstyle.views.CategoryBar.TabIndex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    /**
     * JUnit creates a new test instance per test method, so each test gets a freshly created,
     * started and resumed activity.
     */
    private final StyleMainActivity activity = Robolectric.buildActivity(StyleMainActivity.class).setup().get();

    /**
     * Draining the main looper after the click lets posted work, such as fragment changes, finish
     * before any assertion reads the views.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each tab page must show its title with the search text visible and the search layout gone,
     * the reverse of the home screen checked at the end.
     */
    private void assertTabShown(int tabId, TabIndex index, int titleRes, String path) {
        click(tabId);
        MenuFragment fragment = ((CategoryBar) activity.findViewById(R.id.category_bar)).getCurrentFragment(index);
        assertTrue(fragment.getFragment().isVisible());

        ShadowWebView web = shadowOf((WebView) fragment.getFragment().getView().findViewById(R.id.webview));
        assertEquals(CommApplication.sApplicationInfo.getSiteUrl() + path, web.getLastLoadedUrl());
        assertNotNull(web.getLastAdditionalHttpHeaders());
        // Exactly one reload is expected, so nothing may have reloaded this tab's WebView before
        // the refresh.
        fragment.refresh();
        assertEquals(1, web.getReloadInvocations());

        TextView title = (TextView) activity.findViewById(R.id.textTitle);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(activity.getString(titleRes), title.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search_layout).getVisibility());

        TextView tab = (TextView) activity.findViewById(tabId);
        assertTrue(tab.isSelected());
        assertEquals(Typeface.BOLD, tab.getTypeface().getStyle());
    }

    @Test
    public void tabsShowTheirPagesWithHeaderTitleAndLogoReturnsHome() {
        assertTabShown(R.id.all_list_btn1, TabIndex.BRAND, R.string.auction, "/gmkt.inc/Mobile/qsquare/brand.aspx?&_ar=Y");
        // Only the first tab is followed by a check that the market logo button holds an image.
        assertNotNull(((ImageView) activity.findViewById(R.id.btnMarket)).getDrawable());
        assertTabShown(R.id.all_list_btn2, TabIndex.CURATION, R.string.main_category_curation, "/gmkt.inc/Mobile/Special/Special.aspx?sid=19008&&__ar=Y");
        assertTabShown(R.id.all_list_btn4, TabIndex.STORE, R.string.main_category_store, "/gmkt.inc/Mobile/store/storeplus.aspx?Premium_display=Y");

        // Returning home should undo what the tabs set: the home fragment visible, the all button
        // selected and the search layout visible.
        click(R.id.btnHomeQ);
        CategoryBar bar = (CategoryBar) activity.findViewById(R.id.category_bar);
        assertTrue(bar.getFragment(TabIndex.HOME).isVisible());
        assertTrue(activity.findViewById(R.id.all_btn).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_layout).getVisibility());
    }
}
