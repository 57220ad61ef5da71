/*
 * Builds a bottom bar of four MainBottomBadgeImageButton tabs, giving each a tab number and an
 * icon, and keeps the qbox and cart badges current. Counts are read once at the end of init
 * through setCurrentCount, and again whenever the event bus delivers a qbox or cart badge change
 * event. A listener passed to setTabClickListener goes to all four tabs, so tab clicks pass
 * straight from the buttons to the owner.
 */
package net.sytador.common.qstyle.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import net.sytador.common.R;
import net.sytador.common.utils.EventBusUtils.QstyleEventObj;
import net.sytador.qlibrary.eventbus.EventBus;

/**
 * Home Bottom bar view.
 */
public class HomeBottomNavigationView extends LinearLayout {
    private MainBottomBadgeImageButton mCartMenu;
    private MainBottomBadgeImageButton mQboxMenu;
    private MainBottomBadgeImageButton mRankingMenu;
    private MainBottomBadgeImageButton mRewardMenu;
    private MainBottomBadgeImageButton.OnTabClickListener listener;
    private int[] arr = new int[2];

    public HomeBottomNavigationView(Context context) {
        super(context);

        init();
    }

    public HomeBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        // Registration comes before inflation, so badge events can arrive from construction on,
        // before the view is ever attached; onAttachedToWindow registers it again on each attach.
        EventBus.getDefault().register(this);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.qsquare_view_home_bottom_navigation, this, true);

        mRankingMenu = (MainBottomBadgeImageButton) findViewById(R.id.ranking_badge);
        mRewardMenu = (MainBottomBadgeImageButton) findViewById(R.id.reward_bagde);
        mCartMenu = (MainBottomBadgeImageButton) findViewById(R.id.cart_badge);
        mQboxMenu = (MainBottomBadgeImageButton) findViewById(R.id.qbox_badge);
        // Tab numbers are strings; this bar assigns 1, 2, 4 and 5.
        mRankingMenu.setTabNumber("1");
        mRewardMenu.setTabNumber("2");
        mCartMenu.setTabNumber("4");
        mQboxMenu.setTabNumber("5");
        mRankingMenu.setImageResource(R.drawable.main_bottom_tab_ranking);
        mRewardMenu.setImageResource(R.drawable.main_bottom_tab_reward);
        mCartMenu.setImageResource(R.drawable.main_bottom_tab_cart);
        mQboxMenu.setImageResource(R.drawable.main_bottom_tab_qbox);

        setCurrentCount();
    }

    /**
     * Each tab keeps its own reference, so replacing the listener means calling this again, which
     * updates all four; null is passed on as it is.
     */
    public void setTabClickListener(MainBottomBadgeImageButton.OnTabClickListener listener) {
        this.listener = listener;
        mRankingMenu.setOnTabClickListener(listener);
        mRewardMenu.setOnTabClickListener(listener);
        mCartMenu.setOnTabClickListener(listener);
        mQboxMenu.setOnTabClickListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A view taken off its screen gets no more events, and the bus no longer keeps it.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * The qbox and cart badge change events both refresh the qbox and the cart
     * badge. The refresh is posted to the looper of the thread delivering the event, so it runs
     * after the current dispatch returns.
     */
    public void onEvent(QstyleEventObj obj) {
        if (obj.getmEventMethodName().equals("event_action_qbox_badge_change") || obj.getmEventMethodName().equals("event_action_cart_badge_change")) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Both badges are refreshed whichever of the two events arrived, so a cart
                    // change also re-reads the qbox count.
                    if (mQboxMenu != null) {
                        mQboxMenu.setBadgeCount();
                    }
                    if (mCartMenu != null) {
                        mCartMenu.setCartBadgeCount();
                    }
                }
            });
        }
    }

    /**
     * Public so an owner can force a refresh; the cart button uses setCartBadgeCount and the qbox
     * button setBadgeCount, the same pair that onEvent calls.
     */
    public void setCurrentCount() {
        if (mCartMenu != null) {
            mCartMenu.setCartBadgeCount();
        }
        if (mQboxMenu != null) {
            mQboxMenu.setBadgeCount();
        }

    }
}
