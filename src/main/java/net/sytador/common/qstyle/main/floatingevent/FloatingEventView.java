/*
 * Shows two kinds of floating event banner. loadEventInfo asks the contents manager for the event
 * contents. showEvents filters each answer to the events whose date range includes today and hands
 * them to the coin pager with the contents version. bindAPIEvent shows a single event as a coin
 * when it runs today and no stored hide-until time lies in the future. Closing the coin stores now
 * plus the event's hide hours, and tapping the image opens the event URL in StyleWebActivity.
 * onClick uses the event set by bindAPIEvent, so that call must come before any tap.
 */
package net.sytador.common.qstyle.main.floatingevent;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.sytador.common.R;
import net.sytador.common.newweb.StyleWebActivity;
import net.sytador.common.utils.managers.PreferenceManager;
import net.sytador.qlibrary.contents.ContentsLoadData;
import net.sytador.qlibrary.contents.ContentsManager;
import net.sytador.qlibrary.contents.OnContentsManagerListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Floating event banners: the running events of the event contents in the coin pager, and the app
 * info's event as a coin that, once closed, stays hidden for the event's close-hide hours.
 */
public class FloatingEventView extends FrameLayout implements View.OnClickListener {

    /**
     * This preference key holds the hide-until time as a string of milliseconds since the epoch.
     */
    private static final String HIDE_UNTIL_KEY = "floatingEventHideUntil";

    private ContentsCoinPager mCoinPager;
    private View mApiCoin;
    private ImageView mApiCoinImage;
    private View mApiCoinCloseBtn;
    private FloatingEventInfoData mApiEvent;

    public FloatingEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.qstyle_view_floating_event, this, true);
        mCoinPager = (ContentsCoinPager) findViewById(R.id.coin_pager);
        mApiCoin = findViewById(R.id.api_coin);
        mApiCoinImage = (ImageView) mApiCoin.findViewById(R.id.eventview_btn);
        mApiCoinCloseBtn = mApiCoin.findViewById(R.id.eventview_close_btn);
        mApiCoinImage.setOnClickListener(this);
        mApiCoinCloseBtn.setOnClickListener(this);
    }

    /**
     * The contents manager answers at once with the installed event contents (the bundled
     * contents_event_info3_json when none are installed) and again after a server update.
     */
    public void loadEventInfo() {
        try {
            ContentsManager.getInstance().getContentsDeserializeObject(this, "ContentsEventInfo3", "Contents.json",
                    FloatingEventInfoData[].class, new OnContentsManagerListener() {
                @Override
                public <T> void onContentsLoaded(boolean isLastVersionContents, int listenerCallCount, ContentsLoadData loadedData, T parsingObject) {
                    // A null parse result is ignored, and the pager keeps what it showed before.
                    if (parsingObject != null) {
                        showEvents((FloatingEventInfoData[]) parsingObject, loadedData.getContentsVersion());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showEvents(FloatingEventInfoData[] events, String version) {
        String today = today();
        List<FloatingEventInfoData> running = new ArrayList<FloatingEventInfoData>();
        // Dates compare as strings, which orders "yyyy-MM-dd" days correctly. Both ends are
        // inclusive, so an event that starts and ends today is kept.
        for (FloatingEventInfoData event : events) {
            if (event.isRunningOn(today)) {
                running.add(event);
            }
        }
        mCoinPager.showPopup(running, version);
    }

    public void bindAPIEvent(FloatingEventInfoData data) {
        mApiEvent = data;
        String hideUntil = PreferenceManager.getInstance(getContext()).getString(HIDE_UNTIL_KEY);
        // No stored value means the coin is not hidden. A stored time still in the future keeps
        // the coin gone even for a running event.
        boolean hidden = hideUntil != null && System.currentTimeMillis() < Long.parseLong(hideUntil);
        if (data.isRunningOn(today()) && !hidden) {
            ImageLoader.getInstance().displayImage(data.getEventBannerImageUrl(), mApiCoinImage);
            mApiCoin.setVisibility(View.VISIBLE);
        } else {
            mApiCoin.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mApiCoinCloseBtn) {
            // A close-hide hour of 24 hides the coin for 24*60*60*1000 = 86,400,000 ms from now.
            // The L suffixes make the product a long.
            long hideUntil = System.currentTimeMillis() + mApiEvent.getEventCloseHideHour() * 60L * 60L * 1000L;
            PreferenceManager.getInstance(getContext()).setString(HIDE_UNTIL_KEY, String.valueOf(hideUntil));
            mApiCoin.setVisibility(View.GONE);
        } else {
            // Any click other than the close button comes from the coin image, the only other view
            // given this listener.
            Intent webIntent = new Intent(getContext(), StyleWebActivity.class);
            webIntent.putExtra("url", mApiEvent.getEventUrl());
            getContext().startActivity(webIntent);
        }
    }

    private static String today() {
        // The date is today in the device's default time zone. Locale.ENGLISH keeps the digits
        // ASCII so the string compares with the event dates.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }
}
