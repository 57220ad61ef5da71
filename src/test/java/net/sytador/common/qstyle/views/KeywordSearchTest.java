/*
 * Exercises the keyword search overlay of the main activity against a stub server. It covers
 * search history ordering, case-insensitive filtering with highlighted matches followed by
 * recommended keywords, and the search URL that gets opened. It also covers empty searches,
 * history taps, closing the view and repeated words. Each test opens the overlay first via the
 * search text view. search() reopens the overlay when a previous search closed it and returns the
 * launched page's url extra, or null when nothing was started.
 */
package net.sytador.common.qstyle.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.StubServerRule;
import net.sytador.common.qstyle.activitys.StyleMainActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KeywordSearchTest {
    @ClassRule
    public static StubServerRule stub = new StubServerRule();

    private StyleMainActivity mActivity;
    private KeywordSearchView mSearch;
    private KeywordHistoryListView mList;

    @Before
    public void start() {
        mActivity = Robolectric.buildActivity(StyleMainActivity.class).setup().get();
        mSearch = (KeywordSearchView) mActivity.findViewById(R.id.keywordSearch);
        mList = mSearch.getmKeywordListView();
        mActivity.findViewById(R.id.search_text).performClick();
        // The 600 ms idle gives the overlay time to open before a test types into it.
        idle(600);
    }

    private void idle(long millis) {
        // Unlike the drawer tests, this only advances the clock and runs due tasks, with no extra
        // idle afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Searches the word and returns the URL of the page it opened, or null. */
    private String search(String word) {
        // A search that opened a page hides the overlay, so it is reopened before the next word is
        // typed.
        if (!mSearch.isShown()) {
            mActivity.findViewById(R.id.search_text).performClick();
            idle(600);
        }
        mSearch.getmSearchEdit().setText(word);
        mSearch.getmGoSearchButton().performClick();
        idle(1000);
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        return next == null ? null : next.getStringExtra("url");
    }

    private String row(int position) {
        return ((TextView) mList.getAdapter().getView(position, null, mList)).getText().toString();
    }

    @Test
    public void typedKeywordListsMatchingHistoryHighlightedThenRecommendations() {
        // After these five searches, typing SH must list matching history newest first: shoes,
        // T-Shirt, shirt; jacket and t have no sh and are left out.
        search("shirt");
        search("jacket");
        search("T-Shirt");
        search("shoes");
        search("t");
        mActivity.findViewById(R.id.search_text).performClick();
        idle(600);
        mSearch.getmSearchEdit().setText("SH");

        assertEquals(View.VISIBLE, mList.getVisibility());
        ListAdapter adapter = mList.getAdapter();
        assertEquals("shoes", row(0));
        assertEquals("T-Shirt", row(1));
        assertEquals("shirt", row(2));
        // the match "sh" is highlighted at its own offset in each row
        Spanned tShirt = (Spanned) ((TextView) adapter.getView(1, null, mList)).getText();
        ForegroundColorSpan span = tShirt.getSpans(0, tShirt.length(), ForegroundColorSpan.class)[0];
        // In T-Shirt the match starts at offset 2 and the span ends at 4, exclusive, so the
        // highlight is found case-insensitively at its own position.
        assertEquals(2, tShirt.getSpanStart(span));
        assertEquals(4, tShirt.getSpanEnd(span));
        // recommended keywords with "sh" follow as their own rows
        assertEquals(6, adapter.getCount());
        assertEquals("shirt dress", row(3));
        assertEquals("shoulder bag", row(4));
        assertEquals("short pants", row(5));
        assertEquals(1, adapter.getItemViewType(3));
    }

    @Test
    public void searchOpensResultsPageAndPutsWordFirst() {
        search("shoes");
        // The space in the word is encoded as %20 in the keyword parameter, and opening the page
        // hides the overlay.
        assertEquals(CommApplication.sApplicationInfo.getSiteUrl() + "/gmkt.inc/Mobile/Search/Default.aspx?keyword=red%20shoes", search("red shoes"));
        assertFalse(mSearch.isShown());

        mActivity.findViewById(R.id.search_text).performClick();
        idle(600);
        // The newest search comes first in the history, ahead of the older word.
        assertEquals("red shoes", row(0));
        assertEquals("shoes", row(1));

        // An empty word opens no page, so the history rows stay as they were for the tap that
        // follows.
        assertNull(search(""));
        // Tapping history row 1, the older word, must search it again.
        mList.performItemClick(mList.getAdapter().getView(1, null, mList), 1, 1);
        idle(1000);
        assertTrue(shadowOf(mActivity).getNextStartedActivity().getStringExtra("url").endsWith("keyword=shoes"));

        // The close button must hide the overlay once its 1000 ms idle has passed.
        mSearch.getmCloseButton().performClick();
        idle(1000);
        assertFalse(mSearch.isShown());

        // while the view stays open (no closing animation) the same word twice in a row searches once
        mSearch.setAnimate(false);
        assertTrue(search("cap").endsWith("keyword=cap"));
        assertNull(search("cap"));
    }
}
